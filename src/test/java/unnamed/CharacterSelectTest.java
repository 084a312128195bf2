package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class CharacterSelectTest {
    @Test
    public void leftAndRightGoThroughTheCharactersNotYetCompleted() throws Exception {
        Phone.startToMenu();
        // A completed character is passed over in the rotation, so the first portrait shown is
        // Red's.
        Game.complete(1);
        Phone.newGameToCharacterSelect();
        // Blue (1) is done: its check icon shows, and the portrait is Red's.
        assertEquals(12 * 12, Phone.count(0x28C828));
        assertEquals(40 * 48, Phone.count(0xDC2828));
        // Character select starts the battle music.
        assertEquals(Player.STARTED, Phone.sound(Game.battleMusic).getState());
        // The first sound played after the menu music frees no other sound's slot.
        assertNotNull(Phone.sound(Game.menuMusic));
        Phone.press(Phone.RIGHT);
        // Three frames let the new portrait be drawn before its pixels are counted.
        Phone.frames(3);
        // Green (2) comes next, its cursor and marker at their places.
        assertEquals(40 * 48, Phone.count(0x28B43C));
        assertEquals(0xFF3C3C, Phone.pixel(91 + 5, 95 + 5));
        assertEquals(0xFFFF00, Phone.pixel(45 + 6, 130 + 6));
        // '4' moves left like the arrow.
        Phone.press('4');
        Phone.press('4');
        Phone.frames(3);
        // Back past Red, wrapping to Purple (4).
        assertEquals(40 * 48, Phone.count(0x963CBE));
        Phone.press(Phone.SELECT);
        // State 7 comes after select, with the character already set.
        Phone.waitState(7);
        assertEquals(4, Game.character);
    }
}
