/*
 * MIDlet entry point: startApp starts the game canvas on its own thread and shows it, and loads
 * resources when the canvas is in state 100; exitApp ends the application through the stored
 * instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet  {

    static Main instance;

    BowlingGame canvas = new BowlingGame();

    Thread thread;

    public Main() {
        super();
        instance = this;
    }
    public void startApp() {
		thread = new Thread(canvas);
		thread.start();

		Display.getDisplay(this).setCurrent(canvas);

		if (canvas.gameState == 100) {
			canvas.loadResourcesSafely();
		}
	}
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
    }
    /**
     * Relies on the instance stored by the constructor, and clears it afterwards.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
