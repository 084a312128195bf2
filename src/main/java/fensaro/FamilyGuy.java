package fensaro;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Constants;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.GameUtil;

/**
 * FamilyGuy game — MIDlet entry point.
 */
public class FamilyGuy extends MIDlet {

    /** The single GameCanvas instance that drives the game loop and rendering. */
    public static GameCanvas canvas;

    /** MIDlet constructor — register this MIDlet with GameUtil. */
    public FamilyGuy() {
        GameUtil.setMidlet(this);
    }

    /**
     * MIDlet lifecycle: called when the MIDlet enters the ACTIVE state.
     * On first launch, creates the GameCanvas, initialises the opening scene
     * (GameScreen), and starts the game thread.  Subsequent calls resume a
     * previously paused canvas.
     */
    public final void startApp() {
        // The null check separates first launch from a resume; the canvas is cleared again when
        // the game loop exits, so a later start builds a fresh one.
        if (canvas == null) {
            canvas = new GameCanvas();
            Constants.gameScreen = new GameScreen(true);
            canvas.nextScene = Constants.gameScreen;
            Display.getDisplay(this).setCurrent(canvas);
            // The thread is started last so the loop first sees a canvas that is already current
            // with its opening scene set.
            new Thread(canvas).start();
            return;
        }
        canvas.setPaused(false, true);
    }

    /** MIDlet lifecycle: called when the MIDlet enters the PAUSED state. */
    public final void pauseApp() {
        // This assumes startApp has run; with no canvas this call would throw.
        canvas.setPaused(true, true);
    }

    /**
     * MIDlet lifecycle: called when the MIDlet is destroyed.
     * No cleanup is done here.
     */
    public final void destroyApp(boolean unconditional) {
    }
}
