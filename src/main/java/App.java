/*
 * Builds and initializes the one GameCanvas, shows it and starts its game thread on the first
 * startApp, forwards pause and resume to the canvas, and signals exit through static flags its
 * loop polls.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class App extends MIDlet {

    public static App instance;
    public static GameCanvas canvas;

    public static boolean paused;
    public static boolean started;
    public static boolean exiting;

    public App() {
        instance = this;
        exiting = false;
        paused = false;
        started = false;
        canvas = new GameCanvas();
        canvas.initialize();
    }

    public final void startApp() throws MIDletStateChangeException {
        // Later startApp calls, after a pause, skip display setup and thread start.
        if (!started) {
            started = true;
            GameCanvas.started = true;
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
        if (GameCanvas.started) {
            canvas.showNotify();
        }
    }

    public final void pauseApp() {
        if (GameCanvas.started) {
            canvas.hideNotify();
        }
    }

    public final void destroyApp(boolean forced) throws MIDletStateChangeException {
        // The canvas loop sees this flag, stops, and calls notifyDestroyed.
        exiting = true;
    }
  
}
