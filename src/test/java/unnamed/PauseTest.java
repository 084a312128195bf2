/*
 * Pauses and resumes the MIDlet through MicroEmulator, then checks that the canvas is the same
 * object and still takes keys.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import fensaro.FamilyGuy;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void aPausedMidletGoesOnWithTheSameCanvas() throws Exception {
        Phone.startToMenu();
        GameCanvas canvas = FamilyGuy.canvas;
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(canvas, FamilyGuy.canvas);
        // Down and select open Extras.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitState(138);
    }
}
