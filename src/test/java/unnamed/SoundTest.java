/*
 * Checks music through JSR-135 players: replaying menu music closes the old player and starts a
 * new one, and hiding the canvas behind a Form stops it. Once sound is switched off in settings, a
 * new game does not start the battle music.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import fensaro.FamilyGuy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    @Test
    public void menuMusicStopsWhenHiddenAndNothingPlaysWithSoundOff() throws Exception {
        Phone.start();
        Phone.waitState(1);
        Phone.frames(3);
        Player first = Phone.sound(Game.menuMusic);
        // The lock keeps the game loop still while the test calls playSound itself.
        synchronized (FamilyGuy.canvas) {
            Game.playSound(Game.menuMusic);
        }
        // Played again, the music starts afresh and does not go on beside itself.
        assertEquals(Player.CLOSED, first.getState());
        Player music = Phone.sound(Game.menuMusic);
        assertEquals(Player.STARTED, music.getState());
        Display display = Display.getDisplay(GameUtil.getMidlet());
        display.setCurrent(new Form(""));
        Phone.waitFor("the music to stop", () -> music.getState() != Player.STARTED);
        display.setCurrent(FamilyGuy.canvas);
        Phone.skipToMenu();
        Phone.openSettings();
        // Select on the first settings row switches sound off.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(133);
        Phone.newGameToCharacterSelect();
        assertNotEquals(Player.STARTED, Phone.sound(Game.battleMusic).getState());
    }
}
