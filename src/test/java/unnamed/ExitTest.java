/*
 * Exits through the dialog and the goodbye screen, then checks that a restart reads back the saved
 * level index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitSavesTheProgressAndEndsTheMidlet() throws Exception {
        Phone.startToMenu();
        Game.levelIndex = 4;
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(20);
        Phone.press(Phone.SELECT);
        Phone.waitState(23);
        // The goodbye screen ends the MIDlet on its own after 3500 ms.
        Phone.waitFor("the end", () -> fensaro.FamilyGuy.canvas == null);
        Phone.restart();
        // The save made on exit means the restarted game is not a fresh start.
        assertFalse(Game.isFreshStart());
        assertEquals(4, Game.levelIndex);
    }
}
