/*
 * Opens a long text from Extras and checks its scroll limits against the arrow icons, then reads
 * the About screen's version line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExtrasTest {
    /**
     * getScroll negates the stored offset, so content moved further down reads as a larger number.
     */
    static int scroll() throws Exception {
        return ((ListBox) Phone.field(Constants.gameScreen, "listWidget")).getScroll();
    }

    @Test
    public void textsScrollBetweenTheirEndsWithArrowsForWhatIsLeft() throws Exception {
        Phone.startToMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitState(138);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitState(142);
        Phone.frames(3);
        // Arrow 2 (down) shows while there is more below, arrow 3 (up) once scrolled.
        assertTrue(Game.arrows[2].visible);
        assertFalse(Game.arrows[3].visible);
        Phone.press(Phone.UP);
        assertEquals(0, scroll());
        int maxScroll = (Integer) Phone.field(Constants.gameScreen, "maxScroll");
        // After forty downs the assert expects the scroll held at maxScroll.
        for (int i = 0; i < 40; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(maxScroll, scroll());
        assertFalse(Game.arrows[2].visible);
        assertTrue(Game.arrows[3].visible);
        Phone.press(Phone.UP);
        // One up from the end moves back by one line of the small font.
        assertEquals(maxScroll - Engine.fontHeight(Game.fontSmall), scroll());
        // About shows the suite's version below its text.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(138);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        Phone.waitState(145);
        Phone.frames(3);
        // This is the MIDlet-Version line that Phone.start writes into the jad.
        assertEquals("VERSION 1.0.0", Layout.textBuffer);
    }
}
