/*
 * Keeps an ordered list of sprites that paints them in array order, shifted by a scroll offset.
 * The array grows by one slot whenever an insert finds it full. paint saves the clip, translates
 * by the negative offset, draws each sprite, and then undoes both, so the caller's Graphics is
 * left as it was. Calling sortByZOrder before paint makes sprites with lower zOrder draw first,
 * under the others.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteGroup {
    /**
     * Buffer that GameUtil.saveClip fills and restoreClip reads back around each paint.
     */
    public int[] clip = new int[6];
    public int offsetX;
    public int offsetY;
    public int count;
    public int capacity;
    public Sprite[] sprites = null;

    public SpriteGroup(int capacity) {
        this.capacity = capacity;
        this.sprites = new Sprite[this.capacity];
    }

    public final boolean contains(Sprite sprite) {
        boolean found = false;
        for (int i = 0; !found && i < this.count; i++) {
            found = this.sprites[i] == sprite;
        }
        return found;
    }

    /**
     * Compares by identity. An absent sprite also gives 0, the same as the first entry, so
     * contains is needed to tell the two apart.
     */
    public final int indexOf(Sprite sprite) {
        int i;
        int result = 0;
        for (i = 0; i < this.count; i++) {
            if (this.sprites[i] == sprite) {
                result = i;
                break;
            }
        }
        return result;
    }

    public final void add(Sprite sprite) {
        insert(sprite, this.count);
    }

    /**
     * A full array grows by exactly one, so each insert past capacity copies the array. Example:
     * capacity 2, count 2, insert at 0 gives capacity 3, moves entries 0 and 1 up to 1 and 2, then
     * stores the sprite at 0.
     */
    public final void insert(Sprite sprite, int index) {
        Sprite[] newSprites;
        if (this.count == this.capacity) {
            newSprites = this.sprites;
            this.capacity++;
            this.sprites = new Sprite[this.capacity];
            System.arraycopy(newSprites, 0, this.sprites, 0, newSprites.length);
        }
        for (int i = this.count; i > index; i--) {
            this.sprites[i] = this.sprites[i - 1];
        }
        this.sprites[index] = sprite;
        this.count++;
    }

    public final void set(Sprite sprite, int index) {
        this.sprites[index] = sprite;
    }

    /**
     * After a match, every later entry slides down one; count drops and the last used slot is
     * cleared only when the sprite was found.
     */
    public final void remove(Sprite sprite) {
        boolean found = false;
        int i = 0;
        while (i < this.count) {
            if (found) {
                this.sprites[i - 1] = this.sprites[i];
                if (i == this.count - 1) {

                }
            } else {
                found = this.sprites[i] == sprite;
            }
            i++;
        }
        if (found) {
            this.count--;
            this.sprites[i - 1] = null;
        }
    }

    /**
     * Exchange sort into ascending zOrder. Sprites with equal zOrder can change their relative
     * order.
     */
    public final void sortByZOrder() {
        for (int i = 0; i < this.count; i++) {
            for (int j = i + 1; j < this.count; j++) {
                if (this.sprites[j].zOrder < this.sprites[i].zOrder) {
                    Sprite temp = this.sprites[i];
                    this.sprites[i] = this.sprites[j];
                    this.sprites[j] = temp;
                }
            }
        }
    }

    /**
     * Clears every slot up to capacity, not just the used ones.
     */
    public final void clear() {
        for (int i = 0; i < this.capacity; i++) {
            this.sprites[i] = null;
        }
        this.count = 0;
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public final void paint(Graphics g) {
        GameUtil.saveClip(g, this.clip);
        g.translate(-this.offsetX, -this.offsetY);
        GameUtil.setClip(g, GameUtil.getClipX(g), GameUtil.getClipY(g), GameUtil.getClipWidth(g), GameUtil.getClipHeight(g));
        for (int i = 0; i < this.count; i++) {
            this.sprites[i].paint(g);
        }
        g.translate(this.offsetX, this.offsetY);
        GameUtil.restoreClip(g, this.clip);
    }
}
