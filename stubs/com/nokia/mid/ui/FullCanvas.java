package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stands in for the device's Nokia UI API, which no registry serves: a full-screen canvas is a
 * MIDP 2.0 Canvas that the game puts in full-screen mode itself.
 */
public abstract class FullCanvas extends Canvas {
}
