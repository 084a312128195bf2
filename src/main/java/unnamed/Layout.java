package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A node of a menu screen: containers stack (bar, row) or overlay (root, screen, column, block)
 * their children; leaves show an image, a sprite or text. Positions are worked out again on
 * every draw of the root, from the sizes the leaves have then.
 */
public class Layout {
    /**
     * Kind codes. fills, stacks and the measure and paint code test them, so a new kind draws
     * nothing of its own until it is added there.
     */
    static final int ROOT = 0;
    static final int SCREEN = 1;
    static final int BAR = 2;
    static final int COLUMN = 3;
    static final int ROW = 4;
    static final int BLOCK = 5;
    static final int IMAGE = 7;
    static final int SPRITE = 8;
    static final int LABEL = 9;
    static final int TEXT = 10;
    static final int TEXT_COLOR = 0xFFFFFF;
    static final int BACKGROUND_COLOR = 0x10204A;

    /** Shared text of the last string node built from it. */
    public static String textBuffer = "";

    public int color = 0x30406A;
    public boolean filled;

    int kind;
    Layout parent;
    Vector children = new Vector();
    // The box given by the last layout pass, and the size wanted before it.
    int x;
    int y;
    int width;
    int height;
    /**
     * -1 takes the measured size. Any other value overrides it, even for a container.
     */
    int fixedWidth = -1;
    int fixedHeight = -1;
    int align = Graphics.TOP | Graphics.HCENTER;
    int direction;
    int marginLeft;
    int marginRight;
    int marginTop;
    int marginBottom;
    int offsetX;
    int offsetY;
    /**
     * -1 takes the font of the nearest ancestor that sets one, else Game.fontNormal.
     */
    int font = -1;
    /**
     * -1 with no string shows the empty text.
     */
    int textId = -1;
    String string;
    boolean centered;
    int image = -1;
    AnimatedSprite sprite;
    /**
     * -1 leaves the sprite on whatever frame it holds.
     */
    int frame = -1;
    /**
     * A moved node keeps its set position and adds nothing to its parent's size or flow.
     */
    boolean moved;
    /**
     * The wrap of a TEXT node, redone only when a different Font object is current.
     */
    private String[] lines;
    private Font linesFont;

    Layout(int kind) {
        this.kind = kind;
    }

    static Layout add(Layout parent, Layout child) {
        // A node without a parent is a root and lays itself out when drawn.
        child.parent = parent;
        parent.children.addElement(child);
        return child;
    }

    public static Layout addBar(Layout parent) {
        return add(parent, new Layout(BAR));
    }

    /** Children drawn over each other, the column as large as the largest. */
    public static Layout addColumn(Layout parent) {
        return add(parent, new Layout(COLUMN));
    }

    public static Layout addRow(Layout parent) {
        return add(parent, new Layout(ROW));
    }

    public static Layout addBlock(Layout parent, int width, int height) {
        Layout block = add(parent, new Layout(BLOCK));
        block.fixedWidth = width;
        block.fixedHeight = height;
        return block;
    }

    public static Layout addSeparator(Layout parent) {
        // A fixed 3-pixel gap. Its zero width adds nothing across a row.
        return addBlock(parent, 0, 3);
    }

    public static Layout addImage(Layout parent, int image) {
        Layout node = add(parent, new Layout(IMAGE));
        node.image = image;
        return node;
    }

    public static Layout addSprite(Layout parent, AnimatedSprite sprite) {
        Layout node = add(parent, new Layout(SPRITE));
        node.sprite = sprite;
        return node;
    }

    public static Layout addLabel(Layout parent, int text) {
        return addText(parent, text, false);
    }

    public static Layout addString(Layout parent, String string) {
        Layout node = addText(parent, -1, false);
        // string is read before textId, so textId stays -1.
        node.string = string;
        return node;
    }

    /** One line of text; centered puts it in the middle of the box it is given. */
    public static Layout addText(Layout parent, int text, boolean centered) {
        Layout node = add(parent, new Layout(LABEL));
        node.textId = text;
        node.centered = centered;
        return node;
    }

    /** Text broken into lines no wider than width. */
    public static Layout addWrappedText(Layout parent, int text, boolean centered, int width) {
        Layout node = addText(parent, text, centered);
        node.kind = TEXT;
        // Also serves as the wrap width, less 4 pixels.
        node.fixedWidth = width;
        return node;
    }

    public static void destroy(Layout layout) {
        if (layout != null) {
            // Only the direct children are detached. The node stays in its own parent.
            layout.children.removeAllElements();
        }
    }

    /** Graphics anchor bits: where the node sits in the box its parent gives it. */
    public void setAlign(int anchor) {
        align = anchor;
    }

    /** 0 lays the children of a bar out left to right, 1 top to bottom. */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setMargins(int left, int right, int top, int bottom) {
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
    }

    /** Moves what the node draws without moving the node. */
    public void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
    }

    /** The font of this node and of the nodes below it that set none. */
    public void setFont(int font) {
        this.font = font;
    }

    public void setLabelFont(int font) {
        setFont(font);
    }

    /** Puts the node at a place on the screen, out of its parent's flow. */
    public void moveTo(int x, int y) {
        moved = true;
        this.x = x;
        this.y = y;
    }

    /** The frame that a sprite node shows, whatever the shared sprite shows elsewhere. */
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getLineCount() {
        return lines().length;
    }

    public void draw(Graphics g) {
        // Only the root measures and places. draw on a child paints at its last positions.
        if (parent == null) {
            measure();
            place(0, 0, Game.screenWidth, Game.screenHeight);
        }
        paint(g);
    }

    Font currentFont() {
        for (Layout node = this; node != null; node = node.parent) {
            if (node.font != -1) {
                return Engine.font(node.font);
            }
        }
        return Engine.font(Game.fontNormal);
    }

    String[] lines() {
        Font f = currentFont();
        String text = string != null ? string : Engine.text(textId);
        if (kind != TEXT) {
            // A LABEL is one line, never wrapped, even when it is wider than its box.
            return new String[] {text};
        }
        if (lines == null || linesFont != f) {
            linesFont = f;
            lines = wrap(text, f, fixedWidth - 4);
        }
        return lines;
    }

    /**
     * Empty text gives no lines. Example: "aa bb cc", where only "aa bb" fits, gives "aa bb" and
     * "cc".
     */
    static String[] wrap(String text, Font f, int width) {
        Vector result = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lineEnd = text.length();
            // Takes whole words while they fit; a word wider than the line stands alone.
            while (end < text.length()) {
                // Searching from end + 1 steps past the space that ended the last word.
                int next = text.indexOf(' ', end + 1);
                next = next == -1 ? text.length() : next;
                // end > start lets the first word in even when it alone is too wide.
                if (end > start && f.substringWidth(text, start, next - start) > width) {
                    lineEnd = end;
                    break;
                }
                end = next;
            }
            result.addElement(text.substring(start, lineEnd).trim());
            // The + 1 drops the space at the break.
            start = lineEnd + 1;
        }
        String[] array = new String[result.size()];
        result.copyInto(array);
        return array;
    }

    Layout child(int i) {
        return (Layout) children.elementAt(i);
    }

    boolean stacksVertically() {
        // A ROW always runs left to right. Only a BAR can be turned.
        return kind == BAR && direction == 1;
    }

    boolean stacks() {
        return kind == ROW || kind == BAR;
    }

    /** Works out the wanted size of this node and those below it. */
    void measure() {
        int w = 0;
        int h = 0;
        for (int i = 0; i < children.size(); i++) {
            Layout c = child(i);
            // Moved children are still measured for their own size, but they add nothing here.
            c.measure();
            if (c.moved) {
                continue;
            }
            // Margins count as part of each child's share.
            int cw = c.width + c.marginLeft + c.marginRight;
            int ch = c.height + c.marginTop + c.marginBottom;
            if (stacksVertically()) {
                w = Math.max(w, cw);
                h += ch;
            } else if (stacks()) {
                w += cw;
                h = Math.max(h, ch);
            } else {
                w = Math.max(w, cw);
                h = Math.max(h, ch);
            }
        }
        // A leaf's size replaces what its children added up to. An image not yet loaded measures 0
        // by 0.
        if (kind == IMAGE) {
            Image img = Engine.getImage(image);
            w = img == null ? 0 : img.getWidth();
            h = img == null ? 0 : img.getHeight();
        } else if (kind == SPRITE) {
            w = sprite.width;
            h = sprite.height;
        } else if (kind == LABEL || kind == TEXT) {
            Font f = currentFont();
            String[] text = lines();
            for (int i = 0; i < text.length; i++) {
                w = Math.max(w, f.stringWidth(text[i]));
            }
            // Example: 3 lines in a 14-pixel font make 42.
            h = text.length * f.getHeight();
        }
        width = fixedWidth != -1 ? fixedWidth : w;
        height = fixedHeight != -1 ? fixedHeight : h;
    }

    /** Fills the whole box its parent gives it, whatever it holds. */
    boolean fills() {
        return kind == ROOT || kind == SCREEN || kind == BAR;
    }

    /** Puts this node in the box given by its parent, then its children in it. */
    void place(int slotX, int slotY, int slotWidth, int slotHeight) {
        if (fills()) {
            // These take the whole slot whatever they measured, so alignment then moves them by 0.
            width = slotWidth;
            height = slotHeight;
        }
        if (!moved) {
            x = slotX;
            y = slotY;
            if ((align & Graphics.HCENTER) != 0) {
                // Example: with a slot 176 wide and a node 100 wide, HCENTER puts the node 38 in.
                x += (slotWidth - width) / 2;
            } else if ((align & Graphics.RIGHT) != 0) {
                x += slotWidth - width;
            }
            if ((align & Graphics.VCENTER) != 0) {
                y += (slotHeight - height) / 2;
            } else if ((align & Graphics.BOTTOM) != 0) {
                y += slotHeight - height;
            }
        }
        // Children go into this node's own box, whether it was moved or not.
        placeChildren(x, y, width, height);
    }

    void placeChildren(int areaX, int areaY, int areaWidth, int areaHeight) {
        int cx = areaX;
        int cy = areaY;
        for (int i = 0; i < children.size(); i++) {
            Layout c = child(i);
            int cw = c.width + c.marginLeft + c.marginRight;
            int ch = c.height + c.marginTop + c.marginBottom;
            if (stacksVertically()) {
                // A vertical bar gives each child the full width less margins and the child's own
                // height.
                c.place(areaX + c.marginLeft, cy + c.marginTop, areaWidth - c.marginLeft - c.marginRight, c.height);
                // Moved children leave the running position where it is.
                cy += c.moved ? 0 : ch;
            } else if (stacks()) {
                c.place(cx + c.marginLeft, areaY + c.marginTop, c.width, areaHeight - c.marginTop - c.marginBottom);
                cx += c.moved ? 0 : cw;
            } else {
                c.place(areaX + c.marginLeft, areaY + c.marginTop, areaWidth - c.marginLeft - c.marginRight,
                        areaHeight - c.marginTop - c.marginBottom);
            }
        }
    }

    void paint(Graphics g) {
        // An image not yet loaded draws nothing, but its children still paint.
        if (kind == IMAGE && Engine.getImage(image) != null) {
            g.drawImage(Engine.getImage(image), x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
        } else if (kind == SPRITE) {
            if (frame != -1) {
                // Written into the shared sprite, so the sprite keeps this frame afterwards.
                sprite.currentFrame = frame;
            }
            sprite.setPosition(x + offsetX, y + offsetY);
            sprite.paint(g);
        } else if (kind == LABEL || kind == TEXT) {
            drawText(g, x + offsetX, y + offsetY, width);
        }
        // Children paint after their parent, and later siblings paint over earlier ones.
        paintChildren(g);
    }

    void paintChildren(Graphics g) {
        for (int i = 0; i < children.size(); i++) {
            child(i).paint(g);
        }
    }

    void drawText(Graphics g, int left, int top, int boxWidth) {
        Font f = currentFont();
        String[] text = lines();
        g.setFont(f);
        g.setColor(TEXT_COLOR);
        for (int i = 0; i < text.length; i++) {
            int lineX = centered ? left + (boxWidth - f.stringWidth(text[i])) / 2 : left;
            g.drawString(text[i], lineX, top + i * f.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
