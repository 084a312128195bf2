/*
 * Draws sprites and layouts into off-screen images and reads pixels back. One test checks that a
 * flipped player frame fills exactly its 16 by 24 box, that timed sequences step frames by
 * frameDelta, and that a SpriteGroup paints by z order under its offset; the other checks that a
 * list shows only its selected row.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import fensaro.FamilyGuy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {
    /**
     * Reads one pixel with getRGB and masks off alpha so it compares with plain 0xRRGGBB colours.
     */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Paints five times and records currentFrame after each paint, since painting is what moves a
     * sequence on.
     */
    static int[] steps(AnimatedSprite sprite, Graphics g) {
        int[] frames = new int[5];
        for (int i = 0; i < frames.length; i++) {
            sprite.paint(g);
            frames[i] = sprite.currentFrame;
        }
        return frames;
    }

    @Test
    public void spritesDrawTheirFramesAndGroupsPaintInOrderUnderTheirOffset() throws Exception {
        Phone.start();
        // Holding the canvas keeps the game loop still, so that frameDelta stays as set here.
        synchronized (FamilyGuy.canvas) {
            Image image = Image.createImage(60, 60);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 60, 60);
            AnimatedSprite player = new AnimatedSprite(Ids.SPR_PLAYER);
            assertEquals(2, player.frameCount);
            assertEquals(16, player.width);
            assertEquals(24, player.height);
            // Frame 1 is flipped, so DirectGraphics draws it, in the same box.
            player.currentFrame = 1;
            player.setPosition(10, 10);
            player.paint(g);
            // (10,10) and (25,33) are the corners of the 16 by 24 box at (10,10); x 26 and y 34
            // lie one past it and stay black.
            assertEquals(0xF0F0F0, pixel(image, 10, 10));
            assertEquals(0xF0F0F0, pixel(image, 25, 33));
            assertEquals(0, pixel(image, 26, 10));
            assertEquals(0, pixel(image, 10, 34));

            AnimatedSprite arrows = new AnimatedSprite(Ids.SPR_ARROWS);
            GameCanvas.frameDelta = 30;
            // With frameDelta fixed at 30, each paint moves the sequence clock the same amount, so
            // the recorded frames depend only on the sequence and its start index, here 0 and then
            // 2.
            arrows.setSequence(new int[] {50, 0, 50, 3}, 0);
            assertArrayEquals(new int[] {0, 0, 0, 3, 3}, steps(arrows, g));
            arrows.setSequence(new int[] {50, 0, 50, 3}, 2);
            assertArrayEquals(new int[] {0, 0, 0, 3, 0}, steps(arrows, g));

            AnimatedSprite goal = new AnimatedSprite(Ids.SPR_GOAL);
            player.setPosition(0, 0);
            goal.zOrder = 1;
            SpriteGroup group = new SpriteGroup(1);
            group.add(goal);
            group.add(player);
            group.sortByZOrder();
            // An offset of -40 pushes the player, placed at (0,0), off the left edge, so (5,5)
            // stays black while the goal still shows at (45,5).
            group.setOffset(-40, 0);
            g.setColor(0);
            g.fillRect(0, 0, 60, 60);
            group.paint(g);
            assertEquals(0xFFD700, pixel(image, 45, 5));
            assertEquals(0, pixel(image, 5, 5));
            // A sprite the group does not hold is not removed in place of another.
            group.remove(arrows);
            assertEquals(2, group.count);
        }
    }

    /**
     * Renders a layout tree onto a black image the size of the screen.
     */
    static Image draw(Layout root) {
        Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        root.draw(g);
        return image;
    }

    @Test
    public void aListShowsOnlyItsSelectedRow() throws Exception {
        Phone.start();
        Layout root = ListBox.createRoot();
        ListBox list = (ListBox) ListBox.addList(root);
        Layout.addLabel(list, Ids.TEXT_NEW_GAME);
        Layout.addLabel(list, Ids.TEXT_EXIT);
        int[][] drawn = new int[2][Game.screenWidth * Game.screenHeight];
        for (int row = 0; row < 2; row++) {
            list.showItem(row);
            draw(root).getRGB(drawn[row], 0, Game.screenWidth, 0, 0, Game.screenWidth, Game.screenHeight);
        }
        // Drawn over each other, both rows would look the same whichever is shown.
        assertFalse(java.util.Arrays.equals(drawn[0], drawn[1]));
    }
}
