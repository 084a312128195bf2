package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {
    @Test
    public void digitsBetweenStarsStartALevelOrToggleTheSecretMode() throws Exception {
        Phone.startToMenu("Cheats-Enabled: true");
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
