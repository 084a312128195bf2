package unnamed;

public final class GameConstants {
    /** Tables of /sprites.bin, for GameUtil.readTable. */
    public static final int ANIMATION_TABLE = 0;
    public static final int FRAME_TABLE = 1;

    // Bits of a frame's flag byte: quarter turns in the low two, then the flips.
    public static final int ROTATION_MASK = 3;
    /**
     * Example: flags 6 is two quarter turns (6 & 3) plus a horizontal flip.
     */
    public static final int FRAME_FLIP_HORIZONTAL = 4;
    public static final int FRAME_FLIP_VERTICAL = 8;
}
