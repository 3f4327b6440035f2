import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet as its host does, in MicroEmulator headless in this JVM, and plays it through
 * the canvas's keyPressed and keyReleased.
 */
class GameDriver {

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static BowlingGame game;

    /** rms is "memory", or "file" for stores kept under user.home. */
    static BowlingGame start(String rms) {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Main"});
        waitUntil("the title menu", () -> Main.instance != null
                && Main.instance.canvas.gameState == BowlingGame.STATE_TITLE);
        game = Main.instance.canvas;
        return game;
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (gameState " + state() + ")");
            }
            sleep(5);
        }
    }

    private static int state() {
        return game != null ? game.gameState : -1;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static int key(int gameAction) {
        return game.getKeyCode(gameAction);
    }

    /** Waits for n ticks of the game loop to start; each sets nowTime first. */
    static void waitTicks(int n) {
        for (int i = 0; i < n; i++) {
            long before = game.nowTime;
            waitUntil("a tick", () -> game.nowTime != before);
        }
    }

    /** Presses and releases a key; returns once the tick that read the press has finished. */
    static void press(int keyCode) {
        hold(keyCode, 2);
    }

    /** Holds a key down over the given number of ticks, at least 2, then releases it. */
    static void hold(int keyCode, int ticks) {
        game.keyPressed(keyCode);
        waitTicks(ticks);
        game.keyReleased(keyCode);
        waitTicks(1);
    }

    static void pressFire() {
        press(key(Canvas.FIRE));
    }

    static void waitForState(int state) {
        waitUntil("gameState " + state, () -> game.gameState == state);
    }

    /** Starts a game at the given frame, as if the frames before it had scored nothing. */
    static void startGameAt(int frame) {
        game.startNewGame();
        game.currentFrame = frame;
    }

    /** Knocks down that many standing pins, as the physics leaves them, and records the throw. */
    static void bowl(int pins) {
        waitForState(BowlingGame.STATE_AIM);
        for (int i = 1; i <= 10 && pins > 0; i++) {
            if (!game.pinDown[i]) {
                game.pinDown[i] = true;
                pins--;
            }
        }
        game.recordThrow();
        if (game.gameState == BowlingGame.STATE_AFTER_SHOT) {
            pressFire();
        }
    }

    /** Ends a game with a tenth frame of these two balls, then selects on the scoreboard. */
    static void finishGameAndSelect(int first, int second) {
        startGameAt(10);
        bowl(first);
        bowl(second);
        waitForState(BowlingGame.STATE_GAME_END);
        pressFire();
    }

    static Form nameForm() {
        waitUntil("name entry", () -> current() instanceof Form);
        return (Form) current();
    }

    static Displayable current() {
        return Display.getDisplay(Main.instance).getCurrent();
    }
}
