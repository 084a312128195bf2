package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stands in for the device's Nokia UI API: hands out DirectGraphics over a MIDP Graphics.
 */
public final class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
