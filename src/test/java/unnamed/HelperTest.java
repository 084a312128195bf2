/*
 * Checks that the helper used last time is refused with the denied sound, and that another
 * completed character is taken.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperTest {
    @Test
    public void theHelperOfLastTimeIsRefused() throws Exception {
        Phone.startToMenu();
        Game.complete(0);
        Game.complete(2);
        // Level.end copies the helper into lastHelper, so this stands for a level just played with
        // Green.
        Game.lastHelper = 2;
        Phone.newGameToCharacterSelect();
        Phone.press(Phone.SELECT);
        Phone.waitState(7);
        // Rows: no helper, Red (0), Green (2).
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.frames(5);
        assertEquals(7, Engine.getState());
        assertEquals("/denied", Phone.soundPlayed());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        Phone.level();
        assertEquals(0, Game.helper);
        assertEquals(1, Game.character);
    }
}
