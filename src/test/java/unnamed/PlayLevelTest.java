/*
 * Drives real levels with the Phone helper: a key sent before Level.inputEnabled is set leaves the
 * player at x 8, holding right wins and moves levelIndex to 1, pressing left turns the player to
 * frame 1, and the timed-out loss keeps the index and plays the failure sound. The right soft key
 * then leaves a retry for menu state 133.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fensaro.FamilyGuy;

import org.junit.Test;

public class PlayLevelTest {
    @Test
    public void aLevelIsWonLostOrLeft() throws Exception {
        Phone.startToMenu();
        Phone.newGameToCharacterSelect();
        Phone.press(Phone.SELECT);
        Phone.waitFor("the level", () -> FamilyGuy.canvas.scene instanceof Level);
        // Holding the canvas lock keeps the game loop still, so the key lands while input is still
        // off.
        synchronized (FamilyGuy.canvas) {
            assertFalse(Level.inputEnabled);
            FamilyGuy.canvas.keyPressed(Phone.RIGHT);
        }
        Level level = Phone.level();
        Phone.frames(5);
        // The key came before the level took input, so the player has not moved.
        assertEquals(8, level.player.x);
        Phone.key(Phone.RIGHT, true);
        Phone.waitState(8);
        Phone.key(Phone.RIGHT, false);
        assertTrue(Game.levelWon);
        assertEquals(0, level.player.currentFrame);
        Game.loadProgress(true);
        assertEquals(1, Game.levelIndex);
        // Next level, lost on time, facing left.
        Phone.press(Phone.SELECT);
        level = Phone.level();
        Phone.press(Phone.LEFT);
        assertEquals(1, level.player.currentFrame);
        Phone.waitState(8);
        assertFalse(Game.levelWon);
        assertEquals(1, Game.levelIndex);
        Phone.frames(3);
        assertEquals("/StewieFailure", Phone.soundPlayed());
        // Retry, then leave with the right soft key.
        Phone.press(Phone.SELECT);
        Phone.level();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(133);
        assertTrue(Game.startAtMenu);
    }
}
