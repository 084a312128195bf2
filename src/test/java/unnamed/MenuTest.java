package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {
    @Test
    public void highlightWrapsAndBackReturnsToTheRowSelected() throws Exception {
        Phone.startToMenu();
        // A fresh start has no Continue: up from New game wraps to Exit, the fourth row.
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        // Up then select opens the exit dialog, state 20; the right soft key closes it.
        Phone.waitState(20);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(133);
        // '8' moves down like the arrow: row 1 is Extras.
        Phone.press('8');
        Phone.press(Phone.SELECT);
        Phone.waitState(138);
        // The arrow and '8' each move down one row.
        Phone.press(Phone.DOWN);
        Phone.press('8');
        Phone.press(Phone.SELECT);
        Phone.waitState(143);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(138);
        // Back came to Controls, the row that was selected.
        Phone.press(Phone.SELECT);
        Phone.waitState(143);
        Phone.press(Phone.SOFT_RIGHT);
        // The first press goes back to Extras and the second to the main menu.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(133);
        // On the main menu the right soft key asks to exit.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(20);
        assertEquals(20, Engine.getState());
    }
}
