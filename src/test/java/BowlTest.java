/*
 * Drives one real ball through the full shot sequence with FIRE presses: it stops the power meter
 * once it reaches 450 and the direction arrow at index 3. It then checks that the roll knocked
 * pins down and that play moved on to the next ball.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BowlTest {

    @Test
    public void aStraightBallAtFullPowerKnocksPinsDownAndIsRecorded() {
        final BowlingGame game = GameDriver.start("memory");
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_AIM);
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_POWER);
        GameDriver.waitUntil("full power", () -> game.powerMeter >= 450);
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_DIRECTION);
        GameDriver.waitUntil("a straight arrow", () -> game.aimIndex == 3);
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_THROW);
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_ROLL);

        GameDriver.waitForState(BowlingGame.STATE_AFTER_SHOT);
        assertTrue("pins down: " + game.frameScores[0][0], game.frameScores[0][0] > 0);
        GameDriver.waitForState(BowlingGame.STATE_AIM);
        // Either a strike moved play to frame 2, or the frame is now at throwIndex 2.
        assertTrue(game.currentFrame == 2 || game.throwIndex == 2);
    }
}
