/*
 * Types star-delimited digit codes on the main menu: invalid ones leave it at state 133, one
 * starts a level, and another sets the secret mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {
    @Test
    public void digitsBetweenStarsStartALevelOrToggleTheSecretMode() throws Exception {
        // Phone.start ignores these jad lines if an earlier test in the same JVM already started
        // the suite.
        Phone.startToMenu("Cheats-Enabled: true");
        // Fewer than four digits, or digits that name no level or no helper, start nothing.
        for (String entry : new String[] {"*05*", "*0042*", "*0549*"}) {
            Phone.type(entry);
            assertEquals(133, Engine.getState());
        }
        Phone.type("*0542*");
        Phone.level();
        assertEquals(4, Game.levelIndex);
        assertEquals(3, Game.character);
        assertEquals(1, Game.helper);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(133);
        Phone.type("*6253*");
        assertTrue(Game.secretMode);
    }
}
