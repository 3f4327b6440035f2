/*
 * Scores games through GameDriver.bowl, which lays pins down directly and calls recordThrow
 * instead of rolling. It checks the running totals in frameScores and when the game ends: a
 * perfect game, the three tenth-frame cases, strike and spare bonuses in earlier frames, and the
 * high score saved when the player selects on the final scoreboard.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoringTest {

    static BowlingGame game;

    @BeforeClass
    public static void start() {
        game = GameDriver.start("memory");
    }

    private static void assertPlaying() {
        assertEquals(BowlingGame.STATE_AIM, game.gameState);
    }

    private static void assertGameOver(int total) {
        assertEquals(BowlingGame.STATE_GAME_END, game.gameState);
        // frameScores[f][2] is the running total through frame f, so frame 10's value is the game
        // score.
        assertEquals(total, game.frameScores[9][2]);
    }

    @Test
    public void aPerfectGameIs300AndEndsAfterTheTwelfthBall() {
        GameDriver.startGameAt(1);
        // Eleven strikes leave the game running; the twelfth ball, the tenth frame's last bonus
        // ball, ends it.
        for (int ball = 1; ball <= 11; ball++) {
            GameDriver.bowl(10);
            assertPlaying();
        }
        GameDriver.bowl(10);
        assertGameOver(300);
        // A strike followed by two strikes scores 10 + 10 + 10 = 30.
        assertEquals(30, game.frameScores[0][2]);
    }

    @Test
    public void aTenthFrameSpareAllowsExactlyOneMoreBall() {
        GameDriver.startGameAt(10);
        GameDriver.bowl(7);
        GameDriver.bowl(3);
        assertPlaying();
        // A tenth-frame spare gives one ball more: 7 + 3 + 4 = 14, and the game ends after it.
        GameDriver.bowl(4);
        assertGameOver(14);

        GameDriver.startGameAt(10);
        GameDriver.bowl(7);
        GameDriver.bowl(3);
        // 7 + 3 + 10 = 20; a strike on the bonus ball gives no further ball.
        GameDriver.bowl(10);
        assertGameOver(20);
    }

    @Test
    public void aTenthFrameStrikeAllowsTwoMoreBalls() {
        GameDriver.startGameAt(10);
        GameDriver.bowl(10);
        GameDriver.bowl(3);
        assertPlaying();
        GameDriver.bowl(4);
        assertGameOver(17);

        GameDriver.startGameAt(10);
        // 10 + 6 + 4 = 20; the two bonus balls end the game even when they add up to 10.
        GameDriver.bowl(10);
        GameDriver.bowl(6);
        GameDriver.bowl(4);
        assertGameOver(20);
    }

    @Test
    public void anOpenTenthFrameEndsTheGame() {
        GameDriver.startGameAt(10);
        GameDriver.bowl(3);
        assertPlaying();
        GameDriver.bowl(4);
        assertGameOver(7);
    }

    @Test
    public void earlierStrikesAndSparesTakeTheirBonusBalls() {
        GameDriver.startGameAt(1);
        // The balls give a strike, a strike, 5 and 4, a 7 and 3 spare, then 4 and 0. Frame 1 is
        // 10+10+5 = 25, frame 2 adds 10+5+4 for 44, frame 3 adds 9 for 53, frame 4 adds 10+4 for
        // 67, and frame 5 adds 4 for 71, so play moves to frame 6.
        GameDriver.bowl(10);
        GameDriver.bowl(10);
        GameDriver.bowl(5);
        GameDriver.bowl(4);
        GameDriver.bowl(7);
        GameDriver.bowl(3);
        GameDriver.bowl(4);
        GameDriver.bowl(0);
        assertPlaying();
        assertEquals(25, game.frameScores[0][2]);
        assertEquals(44, game.frameScores[1][2]);
        assertEquals(53, game.frameScores[2][2]);
        assertEquals(67, game.frameScores[3][2]);
        assertEquals(71, game.frameScores[4][2]);
        assertEquals(6, game.currentFrame);
    }

    @Test
    public void selectAtTheEndSavesAHigherScoreAndOpensNameEntry() throws Exception {
        // Starts below the 7 this game scores, so the end of the game raises the high score.
        game.highScore = 5;
        GameDriver.finishGameAndSelect(3, 4);
        Form form = GameDriver.nameForm();
        assertEquals(7, game.frameScores[9][2]);
        assertEquals(7, game.highScore);
        // Record 1 of the bowling3D store now ends with the new high score, 7.
        RecordStore store = RecordStore.openRecordStore("bowling3D", false);
        assertArrayEquals(new byte[] {0, 0, 0, 7}, store.getRecord(1));
        store.closeRecordStore();
        game.commandAction(new Command("Back", Command.BACK, 1), form);
        GameDriver.waitUntil("the game", () -> GameDriver.current() == game);

        // a lower score keeps the high score
        GameDriver.finishGameAndSelect(1, 1);
        form = GameDriver.nameForm();
        assertEquals(2, game.frameScores[9][2]);
        assertEquals(7, game.highScore);
        // pendingScore still holds 2 for name entry even though that score does not beat the high
        // score.
        assertEquals(2, game.pendingScore);
        game.commandAction(new Command("Back", Command.BACK, 1), form);
    }
}
