package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet, clip helpers and the sprite data of /sprites.bin.
 *
 * /sprites.bin is bytes (platform 1): a count of animations, then one 10-byte record each
 * (frame count, frame-table base as a short, three spare bytes, width and height as shorts),
 * then the frame table, 3 bytes a frame (x offset, y offset, flags). Frame n's picture is
 * /frame<n>.png.
 */
public final class GameUtil {
    private static final int ANIMATION_RECORD = 10;
    private static final int FRAME_RECORD = 3;
    private static MIDlet midlet;
    /**
     * Read by init. Every table read throws NullPointerException before that.
     */
    private static byte[] spriteData;
    /** Counts down once a painted frame. */
    public static int paintCounter;

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    /** Called once by the canvas, whose size is known by then. */
    public static void init() {
        Game.screenWidth = GameCanvas.screenWidth();
        Game.screenHeight = GameCanvas.screenHeight();
        spriteData = Engine.readResource("/sprites.bin");
    }

    public static int getClipX(Graphics g) {
        return g.getClipX();
    }

    public static int getClipY(Graphics g) {
        return g.getClipY();
    }

    public static int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }

    public static int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }

    public static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public static void saveClip(Graphics g, int[] clip) {
        clip[0] = g.getClipX();
        clip[1] = g.getClipY();
        clip[2] = g.getClipWidth();
        clip[3] = g.getClipHeight();
    }

    public static void restoreClip(Graphics g, int[] clip) {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Sets the clip that a sprite frame is drawn in. It paints nothing, so what lies behind the
     * sprite stays on screen.
     */
    public static void fillClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    /** 1: the sprite data is bytes, with shorts at +6 and +8 of an animation record. */
    public static int getPlatform() {
        return 1;
    }

    /** Offset of record index of a table in the sprite data. */
    public static int readTable(int table, int index) {
        if (table == GameConstants.ANIMATION_TABLE) {
            // Skips the count byte. Example: animation 2 starts at 1 + 2 * 10 = 21.
            return 1 + index * ANIMATION_RECORD;
        }
        // The frame table follows the last animation record. Example: with 4 animations, frame 3
        // is at 1 + 40 + 9 = 50. The count is read signed, so it must stay below 128.
        return 1 + spriteData[0] * ANIMATION_RECORD + index * FRAME_RECORD;
    }

    public static short readTableValue(int offset) {
        return (short) readShortAt(offset);
    }

    /** The int at an offset, for sprite data stored as ints (platform 0). */
    public static int readIntAt(int offset) {
        // The low short is masked so that its sign does not spill into the high half.
        return readShortAt(offset) << 16 | readShortAt(offset + 2) & 0xFFFF;
    }

    public static int readShortAt(int offset) {
        // Big-endian and sign-extended: bytes 0xFF 0xFE read as -2.
        return (short) ((spriteData[offset] & 0xFF) << 8 | spriteData[offset + 1] & 0xFF);
    }

    public static int readByte(int offset) {
        // Signed: a stored 200 reads as -56.
        return spriteData[offset];
    }

    /** The pictures of an animation's frames, in order. */
    public static Image[] loadFrames(int animationId) {
        int record = readTable(GameConstants.ANIMATION_TABLE, animationId);
        // Frame pictures are numbered from base to base + count - 1 across the whole file.
        int base = readTableValue(record + 1);
        // A frame count over 127 reads as negative and fails the array creation.
        Image[] frames = new Image[readByte(record)];
        try {
            for (int i = 0; i < frames.length; i++) {
                frames[i] = Image.createImage("/frame" + (base + i) + ".png");
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return frames;
    }
}
