package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLogosAndTitleLeadToTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitState(1);
        assertEquals(Phone.SPLASH, Phone.firstFrame);
        // The first logo waits its 7000 ms; the others (image0..2) are skipped with select once
        // the next one is loaded.
        long shown = System.currentTimeMillis();
        Phone.frames(3);
        assertEquals(0xC82828, Phone.centre());
        Phone.waitState(2);
        // 6500 rather than 7000 leaves slack for the frames already waited and for timer grain.
        assertTrue(System.currentTimeMillis() - shown > 6500);
        // Colours of the second and third logo, checked at the centre in states 2 and 3.
        int[] logos = {0x28A03C, 0x2850C8};
        for (int state = 2; state <= 3; state++) {
            Phone.frames(3);
            assertEquals(logos[state - 2], Phone.centre());
            Phone.press(Phone.SELECT);
            Phone.waitState(state + 1);
        }
        Phone.frames(3);
        assertEquals("Version: 1.0.0", Layout.textBuffer);
        assertEquals(0x5A288C, Phone.centre());
        Phone.press(Phone.SELECT);
        Phone.waitState(133);
        // The game pack stays closed in the menus, so its resource waits.
        assertFalse(Engine.isResourceReady(Ids.RES_PACK, Ids.RES_GAME));
    }
}
