/*
 * Ids are plain ints that find assets by position. A text id is a line of /text.txt read by
 * Engine.text, and an image id names /image<id>.png and a slot of Engine's image array. A resource
 * id indexes Engine's pack and image tables, and a sprite id picks an animation record in
 * /sprites.bin. Each value must keep the order of the data it indexes.
 */
package unnamed;

/**
 * Ids of the texts (lines of /text.txt), images (/image<id>.png), resources and animations
 * (records of /sprites.bin).
 */
public final class Ids {
    /** The one text bank, textData[0]. */
    public static final int STRINGS_MAIN = 0;

    /**
     * Counted from 0: Engine.text starts line n just after the n-th '\n' and reads to the next
     * one, so TEXT_CONTINUE (1) is the second line.
     */
    public static final int TEXT_NEW_GAME = 0;
    public static final int TEXT_CONTINUE = 1;
    public static final int TEXT_EXTRAS = 2;
    public static final int TEXT_SETTINGS = 3;
    public static final int TEXT_EXIT = 4;
    public static final int TEXT_STORY = 5;
    public static final int TEXT_HELP = 6;
    public static final int TEXT_CONTROLS = 7;
    public static final int TEXT_CREDITS = 8;
    public static final int TEXT_ABOUT = 9;
    public static final int TEXT_SOUND_ON = 10;
    public static final int TEXT_SOUND_OFF = 11;
    public static final int TEXT_VIBRATION_ON = 12;
    public static final int TEXT_VIBRATION_OFF = 13;
    public static final int TEXT_NEXT_LEVEL = 14;
    public static final int TEXT_RETRY = 15;
    public static final int TEXT_MAIN_MENU = 16;
    public static final int TEXT_SELECT = 17;
    public static final int TEXT_BACK = 18;
    public static final int TEXT_OK = 19;
    public static final int TEXT_QUIT = 20;
    public static final int TEXT_YES = 21;
    public static final int TEXT_NO = 22;
    public static final int TEXT_WARNING = 23;
    public static final int TEXT_NEW_GAME_WARNING = 24;
    public static final int TEXT_EXIT_CONFIRM = 25;
    public static final int TEXT_GOODBYE = 26;
    public static final int TEXT_STORY_INTRO = 27;
    public static final int TEXT_STORY_MIDDLE = 28;
    public static final int TEXT_STORY_END = 29;
    public static final int TEXT_HELP_BODY = 30;
    public static final int TEXT_CONTROLS_BODY = 31;
    public static final int TEXT_CREDITS_BODY = 32;
    public static final int TEXT_ABOUT_BODY = 33;
    public static final int TEXT_CUTSCENE = 34;
    public static final int TEXT_VICTORY = 35;
    public static final int TEXT_FAILURE = 36;
    // Lines 37 and 38 are the result texts, reached through table 11 of /menu.bin.
    public static final int TEXT_MENU_HINT = 39;
    public static final int TEXT_HELPER_HINT = 40;
    public static final int TEXT_HELPER_TITLE = 41;
    public static final int TEXT_NO_HELPER = 42;
    public static final int TEXT_HELPER_UNAVAILABLE = 43;
    public static final int TEXT_ALL_COMPLETE = 44;
    /**
     * Game.drawPrompt adds its prompt number to this id, so prompt 1 gives 46, TEXT_LOADING; the
     * two must stay next to each other.
     */
    public static final int TEXT_PLEASE_WAIT = 45;
    public static final int TEXT_LOADING = 46;
    // Each base is followed by one text per character, 0 to 4.
    public static final int TEXT_CHARACTER_NAME_BASE = 47;
    /**
     * The bases are five apart, one line per character: character 3's helper name is 52 + 3 = 55,
     * and the unlocked texts run from 62 to 66.
     */
    public static final int TEXT_HELPER_NAME_BASE = 52;
    public static final int TEXT_HELPER_INFO_BASE = 57;
    public static final int TEXT_UNLOCKED_BASE = 62;

    public static final int IMG_PUBLISHER_LOGO = 0;
    public static final int IMG_STUDIO_LOGO = 1;
    public static final int IMG_BRAND_LOGO = 2;
    public static final int IMG_TITLE = 3;
    public static final int IMG_TITLE_BAR = 4;
    public static final int IMG_CHARACTER_SELECT = 5;
    public static final int IMG_CUTSCENE = 6;
    /** Followed by the helper images of characters 1 to 4. */
    public static final int IMG_HELPER_BASE = 7;
    /**
     * Sizes Engine's image array, so it must be one past the highest image id; an id of 12 or more
     * would fall outside the array.
     */
    public static final int IMAGE_COUNT = 12;

    /** The archive that holds every resource below. */
    public static final int RES_PACK = 0;
    /**
     * These index Engine's RESOURCE_PACK and RESOURCE_IMAGE tables in order: RES_MENU_ART (5) sits
     * in pack 0 and brings IMG_TITLE_BAR, while RES_TITLE_EXTRA and RES_GAME bring no image and
     * are ready once their pack is open.
     */
    public static final int RES_PUBLISHER_LOGO = 0;
    public static final int RES_STUDIO_LOGO = 1;
    public static final int RES_BRAND_LOGO = 2;
    public static final int RES_TITLE = 3;
    public static final int RES_TITLE_EXTRA = 4;
    public static final int RES_MENU_ART = 5;
    public static final int RES_MENU = 6;
    public static final int RES_GAME = 7;

    /**
     * GameUtil.readTable puts an animation's record at 1 + id × 10 in /sprites.bin, so SPR_PLAYER
     * (7) reads from offset 71.
     */
    public static final int SPR_SOFTKEY = 0;
    public static final int SPR_ARROWS = 1;
    public static final int SPR_PORTRAITS = 2;
    public static final int SPR_HEADER = 3;
    public static final int SPR_MARKER = 4;
    public static final int SPR_CHECKMARK = 5;
    public static final int SPR_CURSOR = 6;
    public static final int SPR_PLAYER = 7;
    public static final int SPR_GOAL = 8;
}
