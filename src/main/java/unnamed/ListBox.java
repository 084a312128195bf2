package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The screens and the nodes that frame, list or scroll: a box (filled or outlined, rounded), a
 * list that shows one row at a time, a menu that shows every row with the selected one lit, and
 * a scroll area that clips what it holds.
 */
public final class ListBox extends Layout {
    static final int BOX = 11;
    static final int LIST = 12;
    static final int MENU = 13;
    static final int SCROLL = 14;
    static final int HIGHLIGHT_COLOR = 15308595;

    private int selected;
    private boolean highlight;
    private int scrollY;
    private int cornerRadius;
    private int inset;
    // A screen's soft keys, their labels, and the sprite it shows above the left one.
    private AnimatedSprite leftSoftkey;
    private AnimatedSprite rightSoftkey;
    private int leftText;
    private int rightText;
    private AnimatedSprite headerSprite;
    private boolean opaque;

    /**
     * Nodes are made only through the factories below, which set the kind.
     */
    private ListBox(int kind) {
        super(kind);
    }

    /** A whole screen with nothing on it, for the logos and the title. */
    public static Layout createRoot() {
        return new ListBox(ROOT);
    }

    /**
     * A whole screen with its two soft keys and their labels (-1 for none) along the bottom; an
     * opaque one fills its background first.
     */
    public static Layout createScreen(AnimatedSprite leftSoftkey, int leftText, AnimatedSprite rightSoftkey,
            int rightText, int font, AnimatedSprite headerSprite, boolean opaque) {
        ListBox screen = new ListBox(SCREEN);
        screen.leftSoftkey = leftSoftkey;
        screen.leftText = leftText;
        screen.rightSoftkey = rightSoftkey;
        screen.rightText = rightText;
        screen.font = font;
        screen.headerSprite = headerSprite;
        screen.opaque = opaque;
        return screen;
    }

    public static Layout addBox(Layout parent, int width, int height) {
        Layout box = add(parent, new ListBox(BOX));
        box.fixedWidth = width;
        box.fixedHeight = height;
        return box;
    }

    public static Layout addList(Layout parent) {
        return add(parent, new ListBox(LIST));
    }

    public static Layout addMenu(Layout parent) {
        ListBox menu = (ListBox) add(parent, new ListBox(MENU));
        // Only menus light their selected row by default. A list must ask for it with
        // setHighlight.
        menu.highlight = true;
        return menu;
    }

    public static void addItem(Layout list, int text) {
        addText(list, text, true);
    }

    public static Layout addScrollArea(Layout parent) {
        return add(parent, new ListBox(SCROLL));
    }

    /** The menu row that is lit. */
    public void setSelected(int row) {
        selected = row;
    }

    /** The one row a list shows. */
    public void showItem(int row) {
        selected = row;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setItemFont(int font) {
        setFont(font);
    }

    /** Moves the content of a scroll area; a negative dy shows what is further down. */
    public void scrollBy(int dx, int dy) {
        // dx is ignored: scroll areas move only vertically. For example, scrollBy(0, -12) twice
        // makes getScroll() return 24.
        scrollY += dy;
    }

    /** How far down the content of a scroll area has moved. */
    public int getScroll() {
        return -scrollY;
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    /** A frame of the box's colour lightened by this percentage, one pixel inside its edge. */
    public void setInset(int percent) {
        inset = percent;
    }

    boolean stacksVertically() {
        return kind == MENU || kind == SCROLL;
    }

    boolean fills() {
        return super.fills() || kind == SCROLL;
    }

    void measure() {
        super.measure();
        if (kind == MENU) {
            // The +2 per row matches the two pixels placeChildren adds to each row. Three rows add
            // 6.
            width += 16;
            height += 2 * children.size();
        }
    }

    void placeChildren(int areaX, int areaY, int areaWidth, int areaHeight) {
        if (kind == SCREEN) {
            // The content ends above the soft keys.
            super.placeChildren(areaX, areaY, areaWidth, areaHeight - leftSoftkey.height);
        } else if (kind == MENU) {
            // Each row gets two pixels more than its text, for the highlight around it.
            int rowY = areaY;
            for (int i = 0; i < children.size(); i++) {
                Layout row = child(i);
                // Placing each row one pixel down leaves a pixel above and below it for the
                // highlight, which is painted from row.y - 1 with height + 2.
                row.place(areaX, rowY + 1, areaWidth, row.height);
                rowY += row.height + 2;
            }
        } else {
            // scrollY only ever changes for scroll areas, so other kinds are placed unshifted.
            super.placeChildren(areaX, areaY + scrollY, areaWidth, areaHeight);
        }
    }

    void paint(Graphics g) {
        if (kind == SCREEN && opaque) {
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(x, y, width, height);
        } else if (kind == BOX) {
            g.setColor(color);
            if (filled) {
                g.fillRoundRect(x, y, width, height, cornerRadius * 2, cornerRadius * 2);
            } else {
                // drawRoundRect covers width + 1 by height + 1 pixels, so one is taken off to stay
                // inside the box.
                g.drawRoundRect(x, y, width - 1, height - 1, cornerRadius * 2, cornerRadius * 2);
            }
            if (inset > 0) {
                g.setColor(lighten(color, inset));
                g.drawRect(x + 1, y + 1, width - 3, height - 3);
            }
        }
        if (kind == LIST || kind == MENU) {
            for (int i = 0; i < children.size(); i++) {
                Layout row = child(i);
                if (i == selected && highlight) {
                    g.setColor(HIGHLIGHT_COLOR);
                    g.fillRoundRect(x, row.y - 1, width, row.height + 2, 6, 6);
                }
                // A list paints only its selected row; a menu paints every row.
                if (i == selected || kind == MENU) {
                    row.paint(g);
                }
            }
        } else if (kind == SCROLL) {
            // The clip is restored afterwards, so drawing after the scroll area is not cut to it.
            int[] clip = new int[4];
            GameUtil.saveClip(g, clip);
            g.clipRect(x, y, width, height);
            paintChildren(g);
            GameUtil.restoreClip(g, clip);
        } else {
            paintChildren(g);
        }
        if (kind == SCREEN) {
            paintSoftkeys(g);
        }
    }

    private void paintSoftkeys(Graphics g) {
        int bottom = y + height;
        if (headerSprite != null) {
            headerSprite.setPosition(x, bottom - leftSoftkey.height - headerSprite.height);
            headerSprite.paint(g);
        }
        paintSoftkey(g, leftSoftkey, leftText, x, bottom);
        paintSoftkey(g, rightSoftkey, rightText, x + width - rightSoftkey.width, bottom);
    }

    private void paintSoftkey(Graphics g, AnimatedSprite key, int text, int keyX, int bottom) {
        // -1 draws neither the key sprite nor its label.
        if (text == -1) {
            return;
        }
        key.setPosition(keyX, bottom - key.height);
        key.currentFrame = 0;
        key.paint(g);
        Font f = currentFont();
        g.setFont(f);
        g.setColor(TEXT_COLOR);
        g.drawString(Engine.text(text), keyX + key.width / 2, bottom - key.height + (key.height - f.getHeight()) / 2,
                Graphics.TOP | Graphics.HCENTER);
    }

    private static int lighten(int color, int percent) {
        int result = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int part = color >> shift & 0xFF;
            // The channel is lifted toward 255 before it is shifted into place. For example, 64 at
            // 50% gives 64 + 191 * 50 / 100 = 159. A percentage from 0 to 100 keeps each channel
            // within 255, and the top byte is dropped.
            result |= part + (255 - part) * percent / 100 << shift;
        }
        return result;
    }
}
