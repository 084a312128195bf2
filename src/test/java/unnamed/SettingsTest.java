/*
 * Selecting the first settings row turns sound off and relabels it, three selects on the second
 * row leave vibration off and relabeled, and both settings survive an exit and a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void togglesChangeTheirLabelsAndOutliveARestart() throws Exception {
        Phone.startToMenu();
        Phone.openSettings();
        Phone.press(Phone.SELECT);
        Phone.frames(3);
        // The same array is checked again after later changes, so the screen must rewrite it in
        // place rather than replace it.
        int[] rows = (int[]) Phone.field(Constants.gameScreen, "settingsItems");
        assertEquals(Ids.TEXT_SOUND_OFF, rows[0]);
        Phone.press(Phone.DOWN);
        // The rebuilt screen keeps its row, so select toggles vibration each time.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        assertTrue(Game.isVibrationOn());
        assertFalse(Game.isSoundOn());
        Phone.press(Phone.SELECT);
        Phone.frames(3);
        assertEquals(Ids.TEXT_VIBRATION_OFF, rows[1]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(133);
        Phone.exit();
        Phone.restart();
        assertFalse(Game.isSoundOn());
        assertFalse(Game.isVibrationOn());
    }
}
