package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * What the menus and the level share: progress and settings (kept in record stores), sound,
 * the screen and its shared sprites, and the cheat state.
 */
public final class Game {
    /**
     * Each store holds a single record, id 1, read by read and written by write.
     */
    private static final String PROGRESS_STORE = "progress";
    private static final String SETTINGS_STORE = "settings";
    private static final int SOUND_SLOTS = 8;

    public static int screenWidth;
    public static int screenHeight;
    public static final int fontNormal = 0;
    public static final int fontSmall = 1;
    public static AnimatedSprite[] softkeys = new AnimatedSprite[2];
    /** Left, right, down and up. */
    public static AnimatedSprite[] arrows = new AnimatedSprite[4];
    /** /menu.bin: its first byte is the length of each table, then the tables of text ids. */
    public static byte[] menuData;
    public static boolean promptEnabled;
    /** True keeps the menu and game packs loaded together; this phone loads each when needed. */
    public static boolean keepResources;
    public static Level currentLevel;

    // Progress: the character played (-1 none chosen, 5 the one left after all five), the
    // helper chosen for the next level and the one of the level just played (-1 none).
    public static int character = -1;
    public static int helper = -1;
    public static int lastHelper = -1;
    public static int levelIndex;
    public static boolean levelWon;
    /** A character completed by the level just played, -1 for none. */
    public static int newUnlock = -1;
    /** True when the level was left without a result. */
    public static boolean startAtMenu;
    private static int completed;
    private static boolean freshStart = true;

    public static boolean cheatsEnabled;
    public static boolean cheatEntry;
    public static boolean secretMode;

    public static boolean soundSupported;
    public static boolean hasBattleMusic;
    public static boolean hasVictorySound;
    public static boolean hasFailureSound;
    public static int menuMusic = -1;
    /** 0 until the battle music is loaded. */
    public static int battleMusic;
    public static int deniedSound = -1;
    private static boolean soundOn = true;
    private static boolean vibrationOn = true;

    /** Reads the saved progress; reset clears what is in memory first. */
    public static void loadProgress(boolean reset) {
        if (reset) {
            clearProgress();
        }
        // Bytes 0 to 4 are character, helper, lastHelper, levelIndex and completed. They are
        // signed bytes, so -1 survives the round trip.
        byte[] record = read(PROGRESS_STORE);
        // With no record, the values stay as they are and the state counts as a fresh start.
        freshStart = record == null;
        if (record != null) {
            character = record[0];
            helper = record[1];
            lastHelper = record[2];
            levelIndex = record[3];
            // completed holds one bit per character, so it fits in a byte while characters stay
            // below 8.
            completed = record[4];
        }
    }

    public static void saveProgress() {
        write(PROGRESS_STORE, new byte[] {(byte) character, (byte) helper, (byte) lastHelper,
                (byte) levelIndex, (byte) completed});
        // freshStart becomes false only here and in loadProgress.
        freshStart = false;
    }

    public static void resetProgress() {
        clearProgress();
        freshStart = true;
        try {
            // A failed delete, such as of a store never written, is ignored. Memory is already
            // cleared.
            RecordStore.deleteRecordStore(PROGRESS_STORE);
        } catch (RecordStoreException e) {
        }
    }

    private static void clearProgress() {
        character = -1;
        helper = -1;
        lastHelper = -1;
        levelIndex = 0;
        completed = 0;
        newUnlock = -1;
    }

    /** True while no progress is saved: none found at the start, or reset and not saved since. */
    public static boolean isFreshStart() {
        return freshStart;
    }

    public static boolean isCompleted(byte character) {
        // Bit n stands for character n. Example: completed 5 (binary 101) means characters 0 and
        // 2.
        return (completed & 1 << character) != 0;
    }

    public static void complete(int character) {
        completed |= 1 << character;
    }

    public static int completedCount() {
        int count = 0;
        // Only characters 0 to 4 count, so the bit of character 5 never adds to the total.
        for (byte i = 0; i < 5; i++) {
            count += isCompleted(i) ? 1 : 0;
        }
        return count;
    }

    /** A completed character can come along as a helper. */
    public static boolean hasHelpers() {
        return completed != 0;
    }

    /** Reads the sound and vibration settings and what the phone and the suite offer. */
    public static void loadSettings() {
        byte[] record = read(SETTINGS_STORE);
        if (record != null) {
            // Any nonzero byte means on.
            soundOn = record[0] != 0;
            vibrationOn = record[1] != 0;
        }
        // Only the exact value "true" turns cheats on. An absent property gives null and leaves
        // them off.
        cheatsEnabled = "true".equals(GameUtil.getMidlet().getAppProperty("Cheats-Enabled"));
        // The phone plays MIDI when it makes a player for the menu music; some list no types.
        try {
            // Only making a player is tested, and it is closed at once. Any exception, a missing
            // /menu.mid included, turns sound off for the run.
            Manager.createPlayer(Game.class.getResourceAsStream("/menu.mid"), "audio/midi").close();
            soundSupported = true;
        } catch (Exception e) {
            soundSupported = false;
        }
        if (soundSupported) {
            // SoundManager is set up only when the test passed.
            SoundManager.init(SOUND_SLOTS);
            SoundManager.enabled = soundOn;
            // These only test that the file is in the suite.
            hasBattleMusic = hasResource("/StewieBattle.mid");
            hasVictorySound = hasResource("/StewieVictory.mid");
            hasFailureSound = hasResource("/StewieFailure.mid");
        }
    }

    private static boolean hasResource(String path) {
        return Game.class.getResourceAsStream(path) != null;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    public static void toggleSound() {
        soundOn = !soundOn;
        SoundManager.enabled = soundOn;
        if (!soundOn) {
            // Turning sound off stops both music tracks. Turning it on starts neither again.
            stopSound(menuMusic);
            stopSound(battleMusic);
        }
        saveSettings();
    }

    public static void toggleVibration() {
        vibrationOn = !vibrationOn;
        saveSettings();
    }

    private static void saveSettings() {
        write(SETTINGS_STORE, new byte[] {(byte) (soundOn ? 1 : 0), (byte) (vibrationOn ? 1 : 0)});
    }

    private static byte[] read(String name) {
        try {
            // false means no store is made just to read. A missing or empty store gives null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return record;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    private static void write(String name, byte[] record) {
        // A failed open or write is dropped, and the values then live only in memory.
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first write adds record 1 and later ones overwrite it, so the store never grows
            // past one record.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /** The menu music, a music track that SoundManager keeps apart from the other sounds. */
    public static void loadMenuMusic() {
        if (menuMusic == -1) {
            // Registered once. musicTrack1 follows it so that SoundManager treats it as music.
            menuMusic = SoundManager.register("/menu", 0, -1, false, true);
            Constants.musicTrack1 = menuMusic;
        }
    }

    /** Registers a MIDI file played once; -1 when no slot is free. */
    public static int loadSound(String name) {
        return SoundManager.register(name, 0, 1, true, true);
    }

    public static void playSound(int id) {
        // -1, a sound not loaded, is skipped. playSound checks soundOn and stopSound checks
        // soundSupported, so a stop still works with sound off.
        if (soundOn && id >= 0) {
            SoundManager.play(id);
        }
    }

    public static void stopSound(int id) {
        if (soundSupported && id >= 0) {
            SoundManager.stop(id);
        }
    }

    /** Frees every sound but the denied one, which the menus play after a level too. */
    public static void releaseSounds() {
        for (int i = 0; i < SOUND_SLOTS; i++) {
            // Frees slots 0 to 7. The denied sound survives, so its id stays valid for the menus.
            if (i != deniedSound) {
                SoundManager.release(i);
            }
        }
        // Reset so that loadMenuMusic registers the menu music again.
        menuMusic = -1;
        Constants.musicTrack1 = -1;
    }

    /** Readies what the menus need once the logos are done. */
    public static void prepareMenu() {
        // Registered once, and only when sound is supported.
        if (soundSupported && deniedSound == -1) {
            deniedSound = loadSound("/denied");
        }
    }

    /** A text id from a table of /menu.bin. */
    public static int lookupText(byte table, byte entry) {
        // Example: with menuData[0] at 4, table 2 entry 1 reads menuData[1 + 8 + 1], byte 10. Ids
        // are signed bytes, so values over 127 read as negative.
        return menuData[1 + table * menuData[0] + entry];
    }

    /** Fills the screen and shows how far loading has come, step of steps. */
    public static void drawLoadingScreen(Graphics g, int step, int steps) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(ListBox.HIGHLIGHT_COLOR);
        // steps must not be 0. Example: width 176 at step 3 of 6 gives a bar (176 - 40) * 3 / 6 =
        // 68 pixels wide.
        g.fillRect(20, screenHeight / 2, (screenWidth - 40) * step / steps, 6);
        drawCentered(g, Ids.TEXT_LOADING, screenHeight / 2 - 20);
    }

    /** A short message along the bottom of the screen; prompt 0 asks to wait. */
    public static void drawPrompt(Graphics g, int prompt) {
        // Prompt n shows text 45 + n, so prompt 1 is the loading line.
        drawCentered(g, Ids.TEXT_PLEASE_WAIT + prompt, screenHeight - 20);
    }

    private static void drawCentered(Graphics g, int text, int y) {
        Font font = Engine.font(fontSmall);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(Engine.text(text), screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    /** Frees the sounds before the MIDlet ends. */
    public static void exit() {
        if (soundSupported) {
            // With no denied sound kept, every slot is freed.
            deniedSound = -1;
            releaseSounds();
        }
    }
}
