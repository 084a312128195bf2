/*
 * Reaches character select from a fresh start, then with saved progress checks that New game
 * passes an extra state before the story and resets the progress.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void freshStartTellsTheStoryAndSavedProgressAsksFirst() throws Exception {
        Phone.startToMenu();
        Phone.newGameToCharacterSelect();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(133);
        Game.levelIndex = 5;
        Game.character = 1;
        Phone.exitAndRestart();
        Phone.press(Phone.SELECT);
        Phone.waitState(19);
        Phone.press(Phone.SELECT);
        Phone.waitState(139);
        assertTrue(Game.isFreshStart());
        assertEquals(0, Game.levelIndex);
        assertEquals(-1, Game.character);
        // Reloading afterwards checks that the reset reached the record store too.
        Game.loadProgress(true);
        assertTrue(Game.isFreshStart());
    }
}
