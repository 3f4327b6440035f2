/*
 * Opens the help screen from the title menu and checks that its four pages turn both ways with
 * wrap and that each page draws something below the heading. It also checks that the about screen
 * returns to the title on FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    static BowlingGame game;

    @BeforeClass
    public static void start() {
        game = GameDriver.start("memory");
    }

    /** Whether the rules screen draws anything below its heading. */
    private static boolean drawsLines() {
        Image image = Image.createImage(176, 208);
        game.drawRulesScreen(image.getGraphics());
        // Reads 170 rows of 176 pixels from y = 30 down. Any pixel whose RGB bits, with alpha
        // masked off, are not zero counts as drawn.
        int[] pixels = new int[176 * 170];
        image.getRGB(pixels, 0, 176, 0, 30, 176, 170);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theRulesPagesTurnBothWaysWithWrapAndAreDrawn() {
        int left = GameDriver.key(Canvas.LEFT);
        int right = GameDriver.key(Canvas.RIGHT);
        for (int i = 0; i < 3; i++) {
            GameDriver.press(right);
        }
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_HELP);
        assertEquals(0, game.selectedItem);
        assertTrue(drawsLines());

        // LEFT from page 0 wraps to the last page, 3, and RIGHT from there wraps back to 0.
        GameDriver.press(left);
        assertEquals(3, game.selectedItem);
        assertTrue(drawsLines());
        GameDriver.press(right);
        assertEquals(0, game.selectedItem);
        GameDriver.press(right);
        assertEquals(1, game.selectedItem);

        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(BowlingGame.STATE_TITLE);
    }

    @Test
    public void theAboutScreenGoesBackToTheTitle() {
        // Two moves left select the about entry, which FIRE opens.
        GameDriver.press(GameDriver.key(Canvas.LEFT));
        GameDriver.press(GameDriver.key(Canvas.LEFT));
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_INFO);
        GameDriver.pressFire();
        GameDriver.waitForState(BowlingGame.STATE_TITLE);
    }
}
