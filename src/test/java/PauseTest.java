/*
 * Checks that the left soft key opens the pause menu only during play and is ignored on the help
 * screen. The pause menu's second item resumes, its first item quits to the title, and the right
 * soft key resumes even mid-roll, after which the throw still reaches the after-shot state. Each
 * test begins and ends on the title screen, so both can share the one game started once for the
 * class.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {

    static BowlingGame game;

    @BeforeClass
    public static void start() {
        game = GameDriver.start("memory");
    }

    @Test
    public void theLeftSoftKeyPausesOnlyDuringPlayAndThePauseMenuResumesOrQuits() {
        // Three moves right from the first title item select the help entry that FIRE then opens.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.key(Canvas.RIGHT));
        }
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_HELP);
        GameDriver.press(GameDriver.SOFT_LEFT);
        // On the help screen the left soft key is no pause, so the state is unchanged.
        assertEquals(BowlingGame.STATE_HELP, game.gameState);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(BowlingGame.STATE_TITLE);

        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_AIM);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(BowlingGame.STATE_PAUSE_MENU);
        // DOWN picks the second pause item, which resumes; pressing FIRE without moving, as done
        // later, picks the first item, which quits to the title.
        GameDriver.press(GameDriver.key(Canvas.DOWN));
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_AIM);
        // After resuming, previousState reads 0.
        assertEquals(0, game.previousState);

        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(BowlingGame.STATE_PAUSE_MENU);
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_TITLE);
    }

    @Test
    public void resumingMidRollWithTheRightSoftKeyStillRecordsTheThrow() {
        GameDriver.waitForState(BowlingGame.STATE_TITLE);
        GameDriver.pressFire();
        // The states from AIM up to ROLL are consecutive numbers, so the loop presses FIRE once in
        // each of them to launch the ball.
        for (int state = BowlingGame.STATE_AIM; state < BowlingGame.STATE_ROLL; state++) {
            GameDriver.waitForState(state);
            GameDriver.pressFire();
        }
        GameDriver.waitForState(BowlingGame.STATE_ROLL);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(BowlingGame.STATE_PAUSE_MENU);
        // The right soft key resumes from the pause menu, and the interrupted roll still finishes
        // into the after-shot state.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(BowlingGame.STATE_AFTER_SHOT);

        GameDriver.waitForState(BowlingGame.STATE_AIM);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(BowlingGame.STATE_PAUSE_MENU);
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_TITLE);
    }
}
