package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the canvas runs each frame: the menus (GameScreen) or a level.
 */
public interface Scene {
    /** Draws one frame; false ends the game loop. */
    boolean render(Graphics g);

    void onEnter();

    void onPause();

    /** Turns a canvas key bit into the bit the scene acts on. */
    int mapKey(int keyCode);

    /** Direction keys held: dx is -1 left, 1 right; dy is -1 up, 1 down. */
    void handleScroll(int dx, int dy);

    /**
     * Level reacts only when isPressed is true.
     */
    void handleKey(int keyCode, boolean isPressed);
}
