package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueGoesOnWithTheSavedCharacterAndLevel() throws Exception {
        Phone.startToMenu();
        // The level of a game begun on a fresh start saves progress: the menu after it has Continue.
        Phone.newGameToCharacterSelect();
        Phone.press(Phone.SELECT);
        // The win saves progress, so the main menu gains Continue as its second row.
        ResultTest.win();
        Phone.waitState(8);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitState(133);
        // With progress saved, row 1 is Continue.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.level();
        assertEquals(0, Game.character);
        assertEquals(1, Game.levelIndex);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(133);
        // Set directly; leaving through the exit dialog saves them.
        Game.character = 3;
        Game.levelIndex = 10;
        Phone.exitAndRestart();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.level();
        assertEquals(3, Game.character);
        assertEquals(10, Game.levelIndex);
        // With no character saved, Continue asks for one first.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(133);
        Game.character = -1;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        // State 134 is character select. The saved level index is kept.
        Phone.waitState(134);
        assertEquals(10, Game.levelIndex);
    }
}
