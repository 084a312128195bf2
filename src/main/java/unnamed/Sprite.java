package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public int x;
    public int y;
    public int zOrder;
    public int originX;
    public int originY;
    public boolean dirty;

    public abstract void paint(Graphics g);

    public void setOrigin(int ox, int oy) {
        this.originX = ox;
        // Marks the sprite for recomputation; setPosition does not set this flag.
        this.originY = oy;
        this.dirty = true;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
