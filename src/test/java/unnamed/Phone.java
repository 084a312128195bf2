package unnamed;

import static org.junit.Assert.fail;

import fensaro.FamilyGuy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The phone for a test: MicroEmulator's headless mode in this JVM running the MIDlet, its keys
 * and its screen.
 */
final class Phone {
    /**
     * Key codes the emulated device sends for its arrows, select and soft keys.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int SPLASH = 0xE67814;
    /** The centre of the first frame the phone showed, -1 before it. */
    static volatile int firstFrame = -1;

    /** Starts the suite, once a JVM, with these lines in its .jad besides its version. */
    static void start(String... jadLines) throws Exception {
        // The MIDlet runs once a JVM, so jadLines of any later call are ignored.
        if (FamilyGuy.canvas != null) {
            return;
        }
        File jad = File.createTempFile("suite", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        // About shows this version.
        writer.write("MIDlet-Version: 1.0.0\n");
        for (String line : jadLines) {
            writer.write(line + "\n");
        }
        writer.close();
        // The watcher is started before the emulator, so the first repaint is not missed.
        Thread watcher = new Thread(Phone::watchFirstFrame);
        watcher.setDaemon(true);
        watcher.start();
        // Memory record stores survive restart() but not the JVM.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad.getPath(),
                "fensaro.FamilyGuy"});
        waitFor("the canvas", () -> FamilyGuy.canvas != null);
    }

    /** Starts the MIDlet again in the same emulator, with the record stores it left. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the canvas", () -> FamilyGuy.canvas != null);
        waitState(1);
    }

    /** Starts the suite and goes through the logos with select to the main menu. */
    static void startToMenu(String... jadLines) throws Exception {
        start(jadLines);
        skipToMenu();
    }

    static void skipToMenu() {
        // Select is pressed on every poll to skip each logo as it comes.
        waitFor("the main menu", () -> {
            press(SELECT);
            return Engine.getState() == 133;
        });
    }

    // Hooks the display as soon as the emulator has one, so that the MIDlet's first frame is seen.
    private static void watchFirstFrame() {
        try {
            while (!(DeviceFactory.getDevice() != null
                    && DeviceFactory.getDevice().getDeviceDisplay() instanceof J2SEDeviceDisplay)) {
                Thread.yield();
            }
            // The display context is private, so it is reached by reflection.
            Field field = J2SEDeviceDisplay.class.getDeclaredField("context");
            field.setAccessible(true);
            EmulatorContext context = (EmulatorContext) field.get(DeviceFactory.getDevice().getDeviceDisplay());
            context.getDisplayComponent().addDisplayRepaintListener(image -> {
                if (firstFrame == -1) {
                    firstFrame = centre();
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A pixel of the screen, read between two frames. */
    static int pixel(int x, int y) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
        // Locking the canvas keeps a read from landing in the middle of a frame. Without a canvas
        // there is nothing to lock.
        Object canvas = FamilyGuy.canvas == null ? new Object() : FamilyGuy.canvas;
        synchronized (canvas) {
            // The mask drops alpha, so colours compare as 0xRRGGBB.
            return image.getRGB(x, y) & 0xFFFFFF;
        }
    }

    static int centre() {
        return pixel(Game.screenWidth / 2, Game.screenHeight / 2);
    }

    /**
     * Presses and releases a key (phone key codes) on the canvas between two frames, then lets the
     * game take it.
     */
    static void press(int keyCode) {
        key(keyCode, true);
        key(keyCode, false);
        // The frames let the game act on the key before the test looks.
        frames(3);
    }

    static void key(int keyCode, boolean pressed) {
        GameCanvas canvas = FamilyGuy.canvas;
        // The same lock as pixel(), so keys arrive between frames.
        synchronized (canvas) {
            if (pressed) {
                canvas.keyPressed(keyCode);
            } else {
                canvas.keyReleased(keyCode);
            }
        }
    }

    /** Presses each key of a text: digits, '*' and '#'. */
    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // MIDP key codes for digits, '*' and '#' equal their characters.
            press(keys.charAt(i));
        }
    }

    /** The value of a field that the game keeps to itself. */
    static Object field(Object owner, String name) throws Exception {
        // A Class owner reads a static field; get() ignores the owner for statics.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** How many pixels of the screen have this colour. */
    static int count(int color) {
        int found = 0;
        // One lock over the whole scan makes every pixel come from the same frame. pixel() takes
        // the same lock again.
        synchronized (FamilyGuy.canvas) {
            for (int y = 0; y < Game.screenHeight; y++) {
                for (int x = 0; x < Game.screenWidth; x++) {
                    found += pixel(x, y) == color ? 1 : 0;
                }
            }
        }
        return found;
    }

    /** Opens Settings from the main menu of a fresh start. */
    static void openSettings() {
        // Without Continue, Settings is the third row.
        press(DOWN);
        press(DOWN);
        press(SELECT);
        waitState(146);
    }

    /** Ends the MIDlet through its exit dialog and starts it again, to its main menu. */
    static void exitAndRestart() {
        exit();
        restart();
        skipToMenu();
    }

    /** Goes through the exit dialog and the goodbye screen until the MIDlet has ended. */
    static void exit() {
        press(SOFT_RIGHT);
        waitState(20);
        press(SELECT);
        waitState(23);
        // Select ends the goodbye screen without waiting its 3500 ms.
        press(SELECT);
        waitFor("the end", () -> FamilyGuy.canvas == null);
    }

    /** From a fresh start's main menu through the story to character select. */
    static void newGameToCharacterSelect() {
        press(SELECT);
        // The story's states, each passed with select, lead to character select, 134.
        for (int state : new int[] {139, 140, 13}) {
            waitState(state);
            press(SELECT);
        }
        waitState(134);
        frames(3);
    }

    /** The player of a sound slot. */
    static javax.microedition.media.Player sound(int id) throws Exception {
        return (javax.microedition.media.Player) ((Object[]) field(SoundManager.class, "players"))[id];
    }

    /** The name of the sound played last. */
    static String soundPlayed() throws Exception {
        // names is indexed by the id of the sound played last.
        return ((String[]) field(SoundManager.class, "names"))[(Integer) field(SoundManager.class, "currentId")];
    }

    /** Waits for the level to take input. */
    static Level level() {
        // Waiting for inputEnabled, past INPUT_DELAY, keeps later presses from being dropped.
        waitFor("the level", () -> FamilyGuy.canvas.scene instanceof Level && Level.inputEnabled);
        return (Level) FamilyGuy.canvas.scene;
    }

    static void frames(int count) {
        // A null canvas also ends the wait, since an ended MIDlet draws no more frames.
        int target = GameCanvas.frameCount + count;
        waitFor("frames", () -> GameCanvas.frameCount >= target || FamilyGuy.canvas == null);
    }

    /** Waits for a state and for its first frames, which build the screen and drop keys. */
    static void waitState(int state) {
        waitFor("state " + state, () -> Engine.getState() == state);
        // Keys sent during a state's first frames are dropped.
        frames(2);
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        // After 30 seconds the test fails with the state it was in. That AssertionError is not an
        // Exception, so the catch below passes it through.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("waited in vain for " + what + "; state " + Engine.getState());
                }
                Thread.sleep(2);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
