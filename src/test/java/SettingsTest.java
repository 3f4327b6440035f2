/*
 * Toggles sound and vibration on the settings screen, checking that the background music stops and
 * restarts with the sound setting. It then checks that saveSettings and loadSettings round-trip
 * both flags along with the high score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void soundAndVibrationToggleAndAreKeptWithTheHighScore() {
        final BowlingGame game = GameDriver.start("memory");
        GameDriver.waitUntil("the music", () -> game.bgmPlayer != null);
        GameDriver.press(GameDriver.key(Canvas.RIGHT));
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_SETTINGS);

        // The first FIRE sets soundEnabled to 1 and stops the music, so 1 means sound off; the
        // second FIRE sets it back to 0 and the music returns.
        GameDriver.pressFire();
        assertEquals(1, game.soundEnabled);
        assertNull("music stopped", game.bgmPlayer);
        GameDriver.pressFire();
        assertEquals(0, game.soundEnabled);
        GameDriver.waitUntil("the music again", () -> game.bgmPlayer != null);

        GameDriver.press(GameDriver.key(Canvas.DOWN));
        GameDriver.pressFire();
        assertEquals(1, game.vibrationEnabled);
        GameDriver.press(GameDriver.key(Canvas.UP));
        GameDriver.pressFire();
        assertEquals(1, game.soundEnabled);

        game.highScore = 250;
        // The values are saved, overwritten in memory, then loaded, so only the stored copy can
        // bring back 1, 1 and 250.
        game.saveSettings();
        game.soundEnabled = 0;
        game.vibrationEnabled = 0;
        game.highScore = 0;
        game.loadSettings();
        assertEquals(1, game.soundEnabled);
        assertEquals(1, game.vibrationEnabled);
        assertEquals(250, game.highScore);

        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(BowlingGame.STATE_TITLE);
    }
}
