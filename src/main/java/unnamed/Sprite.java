package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public int x;
    public int y;
    public int zOrder;
    public int width;
    public int height;
    public boolean visible;

    public abstract void paint(Graphics g);

    public void setSize(int width, int height) {
        this.width = width;
        // Sizing the sprite also shows it; setPosition does not set this flag.
        this.height = height;
        this.visible = true;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
