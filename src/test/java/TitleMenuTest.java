/*
 * Moves right six times over the title menu, checking that the index wraps from 5 back to 0, then
 * left once to item 5. Selecting that item ends the MIDlet, and the settings record must then hold
 * the vibration flag and the high score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void movingWrapsOverTheSixItemsAndExitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        BowlingGame game = GameDriver.start("memory");
        int left = GameDriver.key(Canvas.LEFT);
        int right = GameDriver.key(Canvas.RIGHT);
        for (int i = 1; i <= 6; i++) {
            GameDriver.press(right);
            assertEquals(i % 6, game.selectedItem);
        }
        GameDriver.press(left);
        assertEquals(5, game.selectedItem);

        game.vibrationEnabled = 1;
        game.highScore = 123;
        // Only a press is sent, because the MIDlet ends on it; Main.instance becoming null marks
        // that end.
        game.keyPressed(GameDriver.key(Canvas.FIRE));
        GameDriver.waitUntil("the MIDlet to end", () -> Main.instance == null);
        RecordStore store = RecordStore.openRecordStore("bowling3D", false);
        assertArrayEquals(new byte[] {0, 1, 0, 123}, store.getRecord(1));
        store.closeRecordStore();
    }
}
