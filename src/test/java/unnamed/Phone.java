package unnamed;

import static org.junit.Assert.fail;

import fensaro.FamilyGuy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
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

    /** Starts the suite with these lines in its .jad besides its version. */
    static void start(String... jadLines) throws Exception {
        File jad = File.createTempFile("suite", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        writer.write("MIDlet-Version: 1.0.0\n");
        for (String line : jadLines) {
            writer.write(line + "\n");
        }
        writer.close();
        Thread watcher = new Thread(Phone::watchFirstFrame);
        watcher.setDaemon(true);
        watcher.start();
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad.getPath(),
                "fensaro.FamilyGuy"});
        waitFor("the canvas", () -> FamilyGuy.canvas != null);
    }

    /** Starts the MIDlet again in the same emulator, with the record stores it left. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the canvas", () -> FamilyGuy.canvas != null);
    }

    /** Starts the suite and goes through the logos with select to the main menu. */
    static void startToMenu(String... jadLines) throws Exception {
        start(jadLines);
        skipToMenu();
    }

    static void skipToMenu() {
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
        Object canvas = FamilyGuy.canvas == null ? new Object() : FamilyGuy.canvas;
        synchronized (canvas) {
            return image.getRGB(x, y) & 0xFFFFFF;
        }
    }

    static int centre() {
        return pixel(Game.screenWidth / 2, Game.screenHeight / 2);
    }

    /** Presses and releases a key (phone key codes), then lets the game take it. */
    static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        frames(3);
    }

    static void hold(int keyCode, int millis) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(millis);
        display.keyReleased(keyCode);
        frames(3);
    }

    static void frames(int count) {
        int target = GameCanvas.frameCount + count;
        waitFor("frames", () -> GameCanvas.frameCount >= target || FamilyGuy.canvas == null);
    }

    static void waitState(int state) {
        waitFor("state " + state, () -> Engine.getState() == state);
    }

    static void waitFor(String what, Callable<Boolean> condition) {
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
