package unnamed;

import fensaro.FamilyGuy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level: walk the player along a road three screens long to the flag at its end before the
 * time runs out. The road scrolls with the player.
 */
public final class Level implements Scene {
    /** Keys are dropped (GameCanvas) until the level has been shown for INPUT_DELAY. */
    public static boolean inputEnabled;
    /** 0 before the level takes input, 1 while it is played, 2 once it is over. */
    public static int stage;
    /**
     * Milliseconds, counted by summing frame deltas. Until then the level stays at stage 0 and
     * GameCanvas drops keys.
     */
    static final int INPUT_DELAY = 500;
    /**
     * Milliseconds from the level's first frame, including INPUT_DELAY. The time bar is empty from
     * here on.
     */
    static final int TIME_LIMIT = 20000;
    /** Pixels a second. */
    static final int SPEED = 80;
    /**
     * Level indices run 0 to 17. A win on 17 wraps to 0.
     */
    private static final int LEVELS = 18;
    /**
     * Every third win completes the character. For example, winning index 5 makes it 6, and 6 % 3
     * == 0.
     */
    private static final int LEVELS_PER_CHARACTER = 3;
    /** The sky above the road. */
    private static final int TOP = 24;

    private final SpriteGroup group = new SpriteGroup(2);
    final AnimatedSprite player = new AnimatedSprite(Ids.SPR_PLAYER);
    final AnimatedSprite goal = new AnimatedSprite(Ids.SPR_GOAL);
    private final Image helperImage;
    /**
     * The flag sits at the far end, and scroll is clamped to this width.
     */
    private final int worldWidth = Game.screenWidth * 3;
    // The player's place in thousandths of a pixel, so that short frames still move it.
    private int playerX = 8000;
    private int playerY;
    private int dx;
    private int dy;
    private int elapsed;

    public Level() {
        // Digit entry ends with the level it started, whose keys are not digits.
        Game.cheatEntry = false;
        inputEnabled = false;
        stage = 0;
        // playerY is kept in thousandths, like playerX.
        playerY = (Game.screenHeight / 2) * 1000;
        player.setPosition(playerX / 1000, playerY / 1000);
        goal.setPosition(worldWidth - goal.width - 8, Game.screenHeight / 2 - goal.height / 2);
        goal.zOrder = 0;
        player.zOrder = 1;
        group.add(player);
        group.add(goal);
        group.sortByZOrder();
        helperImage = Game.helper == -1 ? null : Engine.getImage(Ids.IMG_HELPER_BASE + Game.helper);
    }

    public boolean render(Graphics g) {
        elapsed += GameCanvas.frameDelta;
        if (stage == 0 && elapsed >= INPUT_DELAY) {
            stage = 1;
            inputEnabled = true;
        }
        if (stage == 1) {
            move();
        }
        // The player stays centred except near the ends. With a 176-pixel screen the world is 528
        // wide, so scroll stays within 0 to 352.
        int scroll = Math.max(0, Math.min(player.x - Game.screenWidth / 2, worldWidth - Game.screenWidth));
        group.setOffset(scroll, 0);
        g.setColor(0x3070C0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        g.setColor(0x308030);
        g.fillRect(0, TOP, Game.screenWidth, Game.screenHeight - TOP);
        if (helperImage != null) {
            g.drawImage(helperImage, player.x - scroll - helperImage.getWidth() - 2, player.y, Graphics.TOP | Graphics.LEFT);
        }
        group.paint(g);
        // The time left, as a bar along the top.
        g.setColor(0xFFFFFF);
        // The width falls from screenWidth - 8 to 0. For example, 168 * 5000 / 20000 = 42 pixels
        // with 5000 ms left.
        g.fillRect(4, 8, (Game.screenWidth - 8) * Math.max(0, TIME_LIMIT - elapsed) / TIME_LIMIT, 8);
        return true;
    }

    private void move() {
        // Pixels a second times milliseconds gives thousandths. At 80 px/s a 50 ms frame moves
        // 4000, that is 4 pixels.
        playerX = clamp(playerX + dx * SPEED * GameCanvas.frameDelta, 0, (worldWidth - player.width) * 1000);
        playerY = clamp(playerY + dy * SPEED * GameCanvas.frameDelta, TOP * 1000,
                (Game.screenHeight - player.height) * 1000);
        player.setPosition(playerX / 1000, playerY / 1000);
        // Reaching the flag is tested before the time, so touching it on the last frame still
        // wins.
        if (player.x + player.width > goal.x && player.x < goal.x + goal.width
                && player.y + player.height > goal.y && player.y < goal.y + goal.height) {
            end(true, false);
        } else if (elapsed >= TIME_LIMIT) {
            end(false, false);
        }
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(value, high));
    }

    /**
     * Moves the progress on after a win (a character's third level completes it, and the last
     * level leads back to the first), saves it and hands the canvas back to the menus.
     */
    void end(boolean won, boolean left) {
        // Stage 2 stops move(), so end runs only once per level.
        stage = 2;
        inputEnabled = false;
        Game.levelWon = won;
        Game.startAtMenu = left;
        Game.newUnlock = -1;
        Game.lastHelper = Game.helper;
        if (won) {
            Game.levelIndex++;
            // Only characters 0 to 4 are marked complete. The character is cleared even when it is
            // outside that range.
            if (Game.levelIndex % LEVELS_PER_CHARACTER == 0) {
                if (Game.character >= 0 && Game.character < 5) {
                    Game.complete(Game.character);
                    Game.newUnlock = Game.character;
                }
                Game.character = -1;
                Game.levelIndex %= LEVELS;
            }
        } else if (!left && Game.isVibrationOn()) {
            Display.getDisplay(GameUtil.getMidlet()).vibrate(400);
        }
        Game.saveProgress();
        FamilyGuy.canvas.nextScene = new GameScreen(false);
    }

    public void onEnter() {
    }

    public void onPause() {
    }

    public int mapKey(int keyCode) {
        return keyCode;
    }

    public void handleScroll(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
        if (dx != 0) {
            // Frame 1 is frame 0 flipped: the player faces the way it walks.
            player.currentFrame = dx < 0 ? 1 : 0;
        }
    }

    public void handleKey(int keyCode, boolean isPressed) {
        // Leaving is allowed only while the level is played, not during INPUT_DELAY or after the
        // end.
        if (isPressed && keyCode == Keys.SOFT_RIGHT && stage == 1) {
            end(false, true);
        }
    }
}
