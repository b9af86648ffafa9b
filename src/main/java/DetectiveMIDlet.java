/*
 * Sets up the game's entry point: the constructor clears the quit flag, stores the instance and
 * builds the canvas, startApp shows that canvas, and quit shuts everything down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DetectiveMIDlet
        extends MIDlet {

    public  MainCanvas canvas;
    public static DetectiveMIDlet instance;
    
    /** Creates a new instance of DetectiveMIDlet */
    public DetectiveMIDlet() {
        MainCanvas.quitting = false;
        instance=this;
        canvas =new MainCanvas();
    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void pauseApp() {
    }

    public final void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public static final void quit() {
        MainCanvas.quitting=true;
        GameAssets.releaseMenuImages();
        // Runs before instance is cleared, because notifyDestroyed is called through that stored
        // instance.
        instance.notifyDestroyed();
        instance = null;
    }
}
