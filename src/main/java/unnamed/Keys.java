package unnamed;

/**
 * Key bits as the canvas queues them: directions in bits 0-3, digits in 4-13, '*' 14, '#' 15,
 * game actions from bit 16, the soft keys in bits 21 and 22 so that they pass GameCanvas.keyMask.
 */
public final class Keys {
    /**
     * Bits combine, so several held keys are an OR of these: UP | RIGHT is 9.
     */
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    /** Game action FIRE (8) shifted by 8. */
    public static final int FIRE = 1 << 16;
    public static final int SOFT_LEFT = 1 << 21;
    public static final int SOFT_RIGHT = 1 << 22;
}
