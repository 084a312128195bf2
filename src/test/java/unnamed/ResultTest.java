/*
 * Plays levels to their end with the Phone helper: winning level 2 marks character 0 completed,
 * clears Game.character to -1 and moves on to level 3 with the victory sound, while winning level
 * 17 reaches state 21, wraps levelIndex to 0, and after the cutscene returns to menu state 133.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultTest {
    /**
     * Holds right from the level's start until the scene stops being a Level, then releases it
     * before the result screen is driven.
     */
    static void win() {
        Phone.level();
        Phone.key(Phone.RIGHT, true);
        Phone.waitFor("the end of the level", () -> !(fensaro.FamilyGuy.canvas.scene instanceof Level));
        Phone.key(Phone.RIGHT, false);
    }

    @Test
    public void aCharactersThirdWinUnlocksItAndTheLastLevelEndsInTheCutscene() throws Exception {
        Phone.startToMenu();
        Phone.newGameToCharacterSelect();
        Game.levelIndex = 2;
        Phone.press(Phone.SELECT);
        win();
        Phone.waitState(9);
        assertTrue(Game.isCompleted((byte) 0));
        assertEquals(-1, Game.character);
        Phone.press(Phone.SELECT);
        Phone.waitState(8);
        assertEquals(3, Game.levelIndex);
        assertEquals("/StewieVictory", Phone.soundPlayed());
        assertEquals(37, Game.lookupText((byte) 11, (byte) 3));
        // Next level asks for a character, as the last one is done.
        Phone.press(Phone.SELECT);
        Phone.waitState(134);
        Game.levelIndex = 17;
        Phone.press(Phone.SELECT);
        Phone.waitState(7);
        Phone.press(Phone.SELECT);
        win();
        Phone.waitState(21);
        assertEquals(0, Game.levelIndex);
        Thread.sleep(1300);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.waitState(133);
        // The pack the cutscene's picture came from is closed again.
        assertFalse(((boolean[]) Phone.field(Engine.class, "packOpen"))[3]);
    }
}
