package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The menus' state machine, their resources (images in packs), data files and text.
 */
public final class Engine {
    /**
     * Changed only through setState. entered and resetSelection tell the screen to rebuild and
     * whether to drop its selected row.
     */
    private static int state;
    private static boolean entered;
    private static boolean resetSelection = true;

    // Per resource: the pack (0 menu, 1 game, 2 helpers, 3 logos) and the image it brings, -1
    // for none. A resource with nothing left to load counts as ready.
    private static final int[] RESOURCE_PACK = {3, 3, 3, 3, 3, 0, 0, 1};
    private static final int[] RESOURCE_IMAGE = {Ids.IMG_PUBLISHER_LOGO, Ids.IMG_STUDIO_LOGO,
            Ids.IMG_BRAND_LOGO, Ids.IMG_TITLE, -1, Ids.IMG_TITLE_BAR, Ids.IMG_CHARACTER_SELECT, -1};
    /**
     * Indexed by pack number. A request for a closed pack stays pending until openPack.
     */
    private static final boolean[] packOpen = new boolean[4];
    private static final boolean[] pending = new boolean[RESOURCE_PACK.length];
    private static final Image[] images = new Image[Ids.IMAGE_COUNT];
    /**
     * Null until initCache, so hasData, loadData and getData throw NullPointerException before
     * then.
     */
    private static byte[][] cache;

    /** The text banks: lines of /text.txt, each ended by '\n'. */
    public static byte[][] textData = {readResource("/text.txt")};
    /**
     * Start offset of each line, built on first use. It holds one more entry than there are
     * newlines.
     */
    private static int[] lineStarts;

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
        entered = true;
        resetSelection = true;
    }

    /** Builds the current screen again on its next frame, keeping the selected row. */
    public static void restartState() {
        entered = true;
        resetSelection = false;
    }

    /** True once after each change of state or restart. */
    public static boolean stateEntered() {
        boolean result = entered;
        entered = false;
        return result;
    }

    public static boolean shouldResetSelection() {
        return resetSelection;
    }

    public static void openPack(int pack) {
        packOpen[pack] = true;
        // Loads every resource that was requested while this pack was closed.
        for (int res = 0; res < pending.length; res++) {
            if (pending[res] && RESOURCE_PACK[res] == pack) {
                load(res);
            }
        }
    }

    public static void closePack(int pack) {
        packOpen[pack] = false;
    }

    /** Loads the resource now when its pack is open, else when the pack opens. */
    public static void requestResource(int archive, int res) {
        pending[res] = true;
        if (packOpen[RESOURCE_PACK[res]]) {
            load(res);
        }
    }

    /**
     * Only res is read. archive takes no part here or in the other resource calls.
     */
    public static boolean isResourceReady(int archive, int res) {
        return !pending[res];
    }

    public static void releaseResource(int archive, int res) {
        // Drops a request not yet served and frees the image, if the resource brings one.
        pending[res] = false;
        if (RESOURCE_IMAGE[res] != -1) {
            freeImage(RESOURCE_IMAGE[res]);
        }
    }

    private static void load(int res) {
        if (RESOURCE_IMAGE[res] != -1) {
            loadImage(RESOURCE_IMAGE[res]);
        }
        // Cleared after loading, so a resource with no image is ready as soon as its pack is open.
        pending[res] = false;
    }

    public static void loadImage(int id) {
        try {
            // A missing image file aborts with a RuntimeException rather than leaving a null slot.
            images[id] = Image.createImage("/image" + id + ".png");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static Image getImage(int id) {
        return images[id];
    }

    public static void freeImage(int id) {
        images[id] = null;
    }

    public static void initCache(int slots) {
        // The first call fixes the slot count. Later calls keep the cache and its data.
        if (cache == null) {
            cache = new byte[slots][];
        }
    }

    public static boolean hasData(int slot) {
        return cache[slot] != null;
    }

    public static void loadData(int slot, String path) {
        cache[slot] = readResource(path);
    }

    public static byte[] getData(int slot) {
        return cache[slot];
    }

    /** Offset of a text in its bank. */
    public static int textOffset(int bank, int id) {
        if (lineStarts == null) {
            // Only bank 0 is indexed. Example: "a\nbc\n" has 2 newlines, giving lineStarts {0, 2,
            // 5}.
            byte[] text = textData[0];
            int lines = 0;
            for (int i = 0; i < text.length; i++) {
                if (text[i] == '\n') {
                    lines++;
                }
            }
            lineStarts = new int[lines + 1];
            for (int i = 0, line = 1; i < text.length; i++) {
                if (text[i] == '\n') {
                    lineStarts[line++] = i + 1;
                }
            }
        }
        // id must lie between 0 and the number of newlines.
        return lineStarts[id];
    }

    /** A text as a string; -1 is none. */
    public static String text(int id) {
        if (id == -1) {
            return "";
        }
        byte[] bank = textData[Ids.STRINGS_MAIN];
        int start = textOffset(Ids.STRINGS_MAIN, id);
        int end = start;
        // A text runs to its newline or to the end of the bank. Bytes become chars in the
        // platform's default encoding.
        while (end < bank.length && bank[end] != '\n') {
            end++;
        }
        return new String(bank, start, end - start);
    }

    /** Font ids: Game.fontNormal is the bold medium font, any other the small plain one. */
    public static Font font(int id) {
        if (id == Game.fontNormal) {
            return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static int fontHeight(int id) {
        return font(id).getHeight();
    }

    public static String getVersion() {
        // Null when neither the descriptor nor the manifest carries MIDlet-Version.
        return GameUtil.getMidlet().getAppProperty("MIDlet-Version");
    }

    public static int sign(int value) {
        return value > 0 ? 1 : value < 0 ? -1 : 0;
    }

    /** value brought into 0..count-1, so that -1 is the last. */
    public static int wrap(int value, int count) {
        // count must not be 0. Examples: wrap(-1, 5) is 4 and wrap(7, 5) is 2.
        return (value % count + count) % count;
    }

    static byte[] readResource(String path) {
        try {
            // A missing resource gives a null stream, so in.read throws NullPointerException
            // instead of the RuntimeException below.
            InputStream in = Engine.class.getResourceAsStream(path);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Stops when read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                data.write(buffer, 0, read);
            }
            in.close();
            return data.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
