/*
 * Runs the game on a full-screen canvas. One thread repeats a loop: it swaps in a pending scene,
 * measures the frame time, feeds queued key events to the scene and requests a repaint. It then
 * waits until paint has drawn the frame and notified it. Key callbacks from the platform turn key
 * codes into single-bit masks and append them to a fixed queue under the canvas lock. The loop
 * drains that queue into the static keyState bitmask, a direction pair for the four arrow bits,
 * and handleKey calls for other masked keys. The boolean returned by the scene's render decides
 * whether the loop goes on or the MIDlet is destroyed.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import fensaro.FamilyGuy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static int tickCount = 0;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Run state bits: 1 after init or a full resume, 2 plus 32 or 64 while paused, 4 once the loop
     * has ended. Bit 16, when set, holds back a scene switch in run.
     */
    private int stateFlags = 0;
    private boolean needsLayout = true;
    private boolean running = true;
    public static int frameDelta;
    public static long lastFrameTime;
    public static int frameCount;
    /**
     * Fixed-size queue of mapped key masks. Entries arriving while it already holds queueSize
     * events are dropped until processEvents empties it.
     */
    private int[] eventQueue;
    private int queueSize = 30;
    private int eventCount;
    /**
     * Bitmask of key bits forwarded to the scene's handleKey; the low four direction bits are handled
     * separately.
     */
    public int keyMask = 31588351;
    /**
     * Bitmask of every key currently held, one bit per mapped key after the scene's translation.
     */
    public static int keyState;
    /**
     * -1, 0 or 1 on each axis, passed to the scene's handleScroll after every arrow event.
     */
    private int directionX;
    private int directionY;
    /**
     * Only created when the platform does not double-buffer; paint then draws into it and copies
     * it to the screen.
     */
    private Image backImage;
    private Graphics backBuffer;
    private Scene activeScene;
    public Scene nextScene;
    public Scene scene;

    public GameCanvas() {
        init();
    }

    /**
     * The screen size is read only after switching to full-screen mode, so the static width and
     * height cover the whole display.
     */
    private void init() {
        this.stateFlags = 1;
        allocateQueue();
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        GameUtil.init();
        lastFrameTime = System.currentTimeMillis();
        if (!isDoubleBuffered()) {
            this.backImage = Image.createImage(screenWidth, screenHeight);
            this.backBuffer = this.backImage.getGraphics();
        }
    }

    /**
     * Forces paint to reset translation and clip on the next frame after the canvas becomes
     * visible again.
     */
    public final void showNotify() {
        if (this.activeScene != null) {
            this.activeScene.onEnter();
        }
        this.needsLayout = true;
    }

    public final void hideNotify() {
        if (this.activeScene != null) {
            this.activeScene.onPause();
        }
    }

    private void allocateQueue() {
        this.eventQueue = new int[this.queueSize];
    }

    /**
     * The two pause sources are counted separately, so play resumes only when both have resumed.
     * Example: a MIDlet pause (64) plus another pause (32) gives 2|64|32 = 98; a MIDlet resume
     * leaves 34, still paused; the other resume leaves 2, and with neither 32 nor 64 set the state
     * becomes 1.
     */
    public final void setPaused(boolean pause, boolean fromMidlet) {
        if (pause) {
            if ((this.stateFlags & 2) == 0) {
                this.stateFlags = 2;
            }
            this.stateFlags |= fromMidlet ? 64 : 32;
        } else if ((this.stateFlags & 2) != 0) {
            this.stateFlags &= fromMidlet ? ~64 : ~32;
            if ((this.stateFlags & 96) == 0) {
                this.stateFlags = 1;
            }
        }
    }

    // Keys come on the phone's event thread; holding the canvas keeps them out of the queue while
    // the loop drains it and clears its count.
    public final synchronized void keyPressed(int keyCode) {
        int gameAction = 0;
        // In engine state 22, presses are ignored while the level has input disabled; releases are
        // still queued.
        if (Engine.getState() == 22 && !Level.inputEnabled) {
            return;
        }
        // getGameAction can throw for codes the platform does not know; the action then stays 0,
        // which mapKey maps to nothing.
        try {
            gameAction = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        int mappedKey = mapKey(gameAction, keyCode);
        if (this.eventCount < this.queueSize) {
            // The high bit marks a press; released keys are queued without it
            this.eventQueue[this.eventCount++] = Integer.MIN_VALUE | mappedKey;
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        int mappedKey = mapKey(gameAction, keyCode);
        if (this.eventCount < this.queueSize) {
            this.eventQueue[this.eventCount++] = mappedKey;
        }
    }

    public final int translateKey(int keyCode) {
        int translated = keyCode;
        if (this.activeScene != null) {
            translated = this.activeScene.mapKey(keyCode);
        }
        return translated;
    }

    /**
     * Runs on the game thread inside run's lock, so no key callback can add to the queue while it
     * is read and reset.
     */
    public final void processEvents() {
        for (int i = 0; i < this.eventCount; i++) {
            // A mapped value of 0 (unknown key) is skipped entirely.
            int keyCode = this.eventQueue[i] & Integer.MAX_VALUE;
            boolean pressed = (this.eventQueue[i] & Integer.MIN_VALUE) != 0;
            if (keyCode != 0) {
                int translated = translateKey(keyCode);
                if (pressed) {
                    keyState |= translated;
                } else {
                    keyState &= ~translated;
                }
                // The low four bits are the arrows; they update the direction pair instead of
                // going to handleKey.
                if ((translated & 15) != 0) {
                    if (pressed) {
                        switch (translated & 15) {
                            case Keys.LEFT:
                                this.directionX = -1;
                                break;
                            case Keys.RIGHT:
                                this.directionX = 1;
                                break;
                            case Keys.UP:
                                this.directionY = -1;
                                break;
                            case Keys.DOWN:
                                this.directionY = 1;
                                break;
                        }
                    } else {
                        // Releasing one arrow zeroes its axis only if the opposite arrow is not
                        // still held in keyState.
                        switch (translated & 15) {
                            case Keys.LEFT:
                                if ((keyState & Keys.RIGHT) == 0) {
                                    this.directionX = 0;
                                }
                                break;
                            case Keys.RIGHT:
                                if ((keyState & Keys.LEFT) == 0) {
                                    this.directionX = 0;
                                }
                                break;
                            case Keys.UP:
                                if ((keyState & Keys.DOWN) == 0) {
                                    this.directionY = 0;
                                }
                                break;
                            case Keys.DOWN:
                                if ((keyState & Keys.UP) == 0) {
                                    this.directionY = 0;
                                }
                                break;
                        }
                    }
                    this.scene.handleScroll(this.directionX, this.directionY);
                } else if ((translated & this.keyMask) != 0) {
                    this.scene.handleKey(translated, pressed);
                }
            }
        }
        this.eventCount = 0;
    }

    /**
     * Turns a platform key code into one bit. Codes -1 to -4 give bits 0 to 3; digit keys give
     * bits 4 to 13; '*' and '#' give bits 14 and 15; game actions 8 to 12 give bits 16 to 20;
     * anything else gives 0.
     */
    private int mapKey(int gameAction, int keyCode) {
        switch (keyCode) {
            case -7:
                return Keys.SOFT_RIGHT;
            case -6:
                return Keys.SOFT_LEFT;
            case -4:
            case -3:
            case -2:
            case -1:
                // Example: code -3 gives 1 << 2 = 4.
                return 1 << (-keyCode - 1);
            default:
                if (keyCode >= 48 && keyCode <= 57) {
                    // Example: '0' (48) gives 1 << 4 = 16 and '9' (57) gives 1 << 13 = 8192.
                    return 1 << ((keyCode - 48) + 4);
                }
                if (keyCode == 42) {
                    return 16384;
                }
                if (keyCode == 35) {
                    return 32768;
                }
                if (gameAction < 8 || gameAction > 12) {
                    return 0;
                }
                return 1 << (gameAction + 8);
        }
    }

    /**
     * Holds the canvas lock for the whole loop; the lock is released only inside wait(), which is
     * when key callbacks and paint can run.
     */
    public final void run() {
        synchronized (this) {
            while (true) {
                try {
                    // A new scene is taken only between frames, and not while state bit 16 is set.
                    if (this.activeScene != this.nextScene && (this.stateFlags & 16) == 0) {
                        if (this.activeScene != null) {
                            // Dropping the old scene before System.gc lets the collector reclaim
                            // it before the new scene starts running.
                            this.activeScene = null;
                        }
                        System.gc();
                        this.activeScene = this.nextScene;
                        this.scene = this.activeScene;
                    }
                    long prevFrameTime = lastFrameTime;
                    lastFrameTime = System.currentTimeMillis();
                    // Clamped so a clock that goes backwards gives 0, not a negative delta.
                    // Example: frames at 1000 and 1040 ms give 40.
                    frameDelta = Math.max((int) (lastFrameTime - prevFrameTime), 0);
                    frameCount++;
                    processEvents();
                    // running is set by the last render; false ends the game, and clearing
                    // FamilyGuy.canvas makes a later startApp build a fresh canvas.
                    if (!this.running) {
                        this.stateFlags = 4;
                        GameUtil.getMidlet().notifyDestroyed();
                        FamilyGuy.canvas = null;
                        break;
                    }
                    repaint();
                } finally {
                    // Wait until paint() signals that the frame has been drawn
                    try {
                        // The loop sleeps until paint calls notify, so each frame is processed at
                        // most once per paint. Once the loop has ended no paint will come.
                        if (this.running) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Synchronized with run, so drawing happens only while the loop is waiting. Every exit path
     * calls notify to let the loop continue.
     */
    public final synchronized void paint(Graphics g) {
        Graphics displayGraphics = null;
        if (this.backBuffer != null) {
            displayGraphics = g;
            g = this.backBuffer;
        }
        try {
            // On the first frame and after showNotify, any leftover translation is undone and the
            // clip is reset to the full screen.
            if (this.needsLayout) {
                this.needsLayout = false;
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                GameUtil.setClip(g, 0, 0, screenWidth, screenHeight);
                DirectUtils.getDirectGraphics(g);
            }
            // With no scene yet, the frame is skipped but the loop is still woken.
            if (this.activeScene == null) {
                notify();
                return;
            }
            // The scene's render result is the flag run checks to keep going or to shut down.
            this.running = this.activeScene.render(g);
            GameUtil.paintCounter--;
        } finally {
            if (this.backBuffer != null) {
                // The off-screen image is copied only when the platform lacks double buffering.
                displayGraphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            notify();
        }
    }

    public static final int screenWidth() {
        return screenWidth;
    }

    public static final int screenHeight() {
        return screenHeight;
    }
}
