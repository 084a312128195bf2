package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stands in for the device's Nokia UI API: draws an image turned by a multiple of 90 degrees
 * and flipped, through MIDP 2.0's drawRegion.
 */
public final class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    // Sprite transforms for 0, 90, 180 and 270 degrees, plain and mirrored.
    private static final int[] TURNED = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
            Sprite.TRANS_ROT270};
    private static final int[] MIRRORED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90,
            Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** manipulation: degrees in steps of 90, with FLIP_HORIZONTAL and FLIP_VERTICAL bits. */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        boolean horizontal = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean vertical = (manipulation & FLIP_VERTICAL) != 0;
        int quarters = (manipulation & 0x1FFF) / 90;
        // A vertical flip is a horizontal one turned half way round.
        if (vertical) {
            quarters += 2;
        }
        int transform = (horizontal != vertical ? MIRRORED : TURNED)[quarters % 4];
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
