/*
 * Runs the game's front-end screens: start-up logos and loading, main menu, extras, settings,
 * story and info texts, character and helper selection, level results, unlock notices, exit
 * confirmation and the hand-off to a new Level. Each call to render dispatches on
 * Engine.getState(). On the frame Engine.stateEntered() reports, a screen builds its widget tree;
 * on every frame it redraws and reacts to selectPressed, which handleKey sets and setNavState
 * clears. handleScroll moves selectedIndex or scrolls text, and keeps repeating while a direction
 * is held. pushState and popState keep a stack of menu states and their selected rows for the back
 * key, and a digit entry mode can jump straight into a level.
 */
package unnamed;

import fensaro.FamilyGuy;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Scene {
    /**
     * Graphics from the latest render call, kept so pushState and the menu handlers can draw the
     * loading screen on paths that get no Graphics argument.
     */
    private static Graphics currentGraphics;

    // State stack (for back navigation): [state, selected index]
    private int[][] stateStack = new int[15][2];
    /**
     * Number of valid entries in stateStack, which holds up to 15. pushState writes at this index
     * and popState reads just below it. setNavState with reset, and setStateStack, overwrite it.
     */
    private int stackDepth;

    // State flags
    private boolean splashMode;         // true while the start-up logos are shown
    private boolean finished;           // exit flag

    // Input state
    private boolean verticalNavigation, horizontalNavigation; // Navigation enabled per axis
    private boolean selectPressed;       // Select button pressed (reset on state change)
    private int itemCount;              // Number of items in current list
    private int verticalStep;           // Sign of the last vertical input
    private int horizontalStep;         // Sign of the last horizontal input

    // Drag/hold scrolling
    private boolean dragActive;            // Currently holding a direction
    private long lastRepeatTime;        // Timestamp of last repeat/scroll
    private int pendingScroll;            // Delta repeated while the direction is held

    // Selection state
    private int selectedIndex;           // Current selected item
    private int skipFrames = 0;          // State changes that keep the selection after popping

    // Display data
    private int unlockLevel;            // Highest loading stage reached (1-4, 133)
    private long stateStartTime = 0L;   // Time the current screen was built
    private int scrollStep;            // Scroll step size from menu line
    private int maxScroll;             // Maximum scroll offset
    /**
     * Chooses what handleScroll does: when false the selection moves, when true listWidget
     * scrolls. setNavState clears it, and buildDialog and buildConfirmDialog set it.
     */
    private boolean listBuilt;            // True once a scrollable text has been constructed

    // UI Widgets
    private Layout currentWidget;        // Main layout root
    private ListBox listWidget;            // ListBox (scrollable list for menus)
    private ListBox secondaryList;        // Secondary/footer list
    private boolean storyFromNewGame;     // True when the story was started from a new game

    // Sprites
    private AnimatedSprite headerStyle;        // Header style sprite
    private AnimatedSprite portrait;           // Portrait sprite
    private AnimatedSprite marker;             // Marker sprite
    private AnimatedSprite checkIcon;          // Completed character icon
    private AnimatedSprite cursorIcon;         // Cursor icon

    // Marker positions per selection (index 5 = no character left)
    private int[][] markerPositions = {
            {5, 105},
            {10, 110},
            {45, 130},
            {60, 135},
            {125, 100},
            {83, 56}
    };

    // Icon positions of completed characters
    private int[][] checkPositions = {
            {7, 69},
            {0, 147},
            {55, 93},
            {52, 173},
            {116, 65}
    };

    // Cursor positions per character
    private int[][] cursorPositions = {
            {43, 71},
            {35, 149},
            {91, 95},
            {87, 175},
            {116, 67}
    };

    // Menu item IDs (mutated at runtime)
    private int[] mainMenuItems = {
            Ids.TEXT_NEW_GAME,
            Ids.TEXT_CONTINUE,
            Ids.TEXT_EXTRAS,
            Ids.TEXT_SETTINGS,
            Ids.TEXT_EXIT
    };
    /**
     * Row order matches the cases in renderExtras: rows 0 to 4 lead to states 139, 142, 143, 144
     * and 145.
     */
    private final int[] extrasItems = {
            Ids.TEXT_STORY,
            Ids.TEXT_HELP,
            Ids.TEXT_CONTROLS,
            Ids.TEXT_CREDITS,
            Ids.TEXT_ABOUT
    };

    /**
     * updateSettingsItems rewrites these rows to show on or off. When sound is unsupported,
     * renderSplash removes the sound row, so vibration moves to row 0.
     */
    private int[] settingsItems = {
            Ids.TEXT_SOUND_ON,
            Ids.TEXT_VIBRATION_ON
    };

    /**
     * Both result lists have two rows, so renderResult sizes navigation from victoryItems for
     * either outcome, and one switch serves both.
     */
    private final int[] victoryItems = {
            Ids.TEXT_NEXT_LEVEL,
            Ids.TEXT_MAIN_MENU
    };
    private final int[] failureItems = {
            Ids.TEXT_RETRY,
            Ids.TEXT_MAIN_MENU
    };

    // Key input codes for cheat detection
    private byte[] inputCodes;

    /**
     * True on the first frame of state 0, when renderSplash runs its one-time setup. renderSplash
     * sets it back to true when it leaves, so a later visit to state 0 repeats the setup.
     */
    private boolean firstFrame = true;

    /**
     * mode selects the cold-start path of renderSplash (splash image, menu data, logo sequence)
     * rather than the return-from-level path.
     */
    public GameScreen(boolean mode) {
        init(mode);
    }

    /**
     * Starts with an empty stack. pushState(0) records the engine's current state only if that
     * state has bit 0x80 set.
     */
    private void init(boolean mode) {
        stackDepth = 0;
        splashMode = mode;
        setNavState(false, false, 0, false);
        pushState(0);
    }

    public final void onEnter() {
    }

    public final void onPause() {
        if (Game.soundSupported) {
            Game.stopSound(Game.menuMusic);
        }
    }

    /**
     * dx and dy are reduced to their signs, so a step is always one row or one scrollStep,
     * whatever the magnitude. The move is gated on the enabled axis and a non-empty item count. A
     * call with both deltas zero is a release and stops the repeat.
     */
    public final void handleScroll(int dx, int dy) {
        verticalStep = Engine.sign(dy);
        horizontalStep = Engine.sign(dx);

        if ((verticalNavigation && dy != 0 || horizontalNavigation && dx != 0) && itemCount > 0) {
            if (!listBuilt) {
                // Horizontal and vertical steps are added, so either enabled axis moves the same
                // index. The sum is passed through Engine.wrap together with itemCount.
                selectedIndex = Engine.wrap(selectedIndex + verticalStep + horizontalStep, itemCount);
            } else {
                // A step of -1 scrolls only while getScroll() is above 0, and a step of +1 only
                // while it is below maxScroll. Exit confirm builds a dialog but turns both axes
                // off, so its text never scrolls.
                if (dy != 0 && (listWidget.getScroll() > 0 || verticalStep >= 0)
                        && (listWidget.getScroll() < maxScroll || verticalStep <= 0)) {
                    listWidget.scrollBy(0, -scrollStep * verticalStep);
                }
            }

            // Start key repeat
            if (!dragActive) {
                // Only the first event of a hold records the time and direction. Repeats from
                // repeatScroll arrive with dragActive already true, so pendingScroll keeps the
                // original direction.
                dragActive = true;
                lastRepeatTime = GameCanvas.lastFrameTime;
                pendingScroll = verticalStep + horizontalStep;
            }
        }

        // Release → stop repeating
        if (dy == 0 && dx == 0) {
            dragActive = false;
            pendingScroll = 0;
        }
        // Any directional event, including a release, ends digit entry mode.
        Game.cheatEntry = false;
    }

    public final void handleKey(int keyCode, boolean isPressed) {
        if (isPressed) {
            // Key code 16384 drives digit entry while Game.cheatsEnabled is set: the first press
            // starts it and the second evaluates it. While entry is active, every other press is
            // stored as a digit and never reaches the menus.
            if (keyCode == 16384 && Game.cheatsEnabled) {
                handleCheatCode();
                return;
            }
            if (Game.cheatEntry) {
                recordKeyCode(keyCode);
                return;
            }
            // Fire, left soft key and 512 all count as select. The screen in the current state
            // reads the flag on its next render.
            if (keyCode == Keys.FIRE || keyCode == Keys.SOFT_LEFT || keyCode == 512) {
                selectPressed = true;
            } else if (keyCode == Keys.SOFT_RIGHT) {
                // In the main menu, back asks to exit instead of popping. pushState records 133
                // but not 20, so "No" on the exit screen pops straight back to the menu.
                if (Engine.getState() != 133) {
                    popState();
                } else {
                    pushState(20);
                }
            }
        }
    }

    /**
     * Repeats begin once the hold has lasted more than 500 ms. After each repeat, lastRepeatTime
     * is set to 400 ms before now, so later repeats need only 100 ms more. Example: a hold starts
     * at 1000, the first repeat fires on a frame after 1500 (say 1510), and the next fires after
     * 1610.
     */
    private void repeatScroll() {
        if (!((verticalNavigation || horizontalNavigation)
                && GameCanvas.lastFrameTime >= lastRepeatTime + 400L)) {
            return;
        }
        if (GameCanvas.lastFrameTime > lastRepeatTime + 500L) {
            if (verticalNavigation) {
                // When both axes are enabled, the repeat is fed as vertical input.
                handleScroll(0, pendingScroll);
            } else {
                handleScroll(pendingScroll, 0);
            }
            lastRepeatTime = GameCanvas.lastFrameTime - 400L;
        }
    }

    public final boolean render(Graphics graphics) {
        currentGraphics = graphics;

        // Each case renders one frame of a screen. Handlers that call pushState change the state
        // that the next frame dispatches on.
        switch (Engine.getState()) {
            case 0:
                renderSplash(graphics);
                break;
            case 1:
                renderPublisherLogo(graphics);
                break;
            case 2:
                renderStudioLogo(graphics);
                break;
            case 3:
                renderBrandLogo(graphics);
                break;
            case 4:
                renderLoading(graphics);
                break;
            case 7:
                renderHelperSelect(graphics);
                break;
            case 8:
                renderResult(graphics);
                break;
            case 9:
                renderUnlock(graphics);
                break;
            case 13:
                renderMessage(graphics, Ids.TEXT_STORY_END, Ids.TEXT_OK);
                // storyFromNewGame is set only when the story began from a new game. Then the
                // player continues to character selection, otherwise to the extras menu.
                if (selectPressed) {
                    if (storyFromNewGame) {
                        pushStateSimple(133, 1);
                        pushState(134);
                        break;
                    }
                    pushStateSimple(133, 2);
                    pushState(138);
                }
                break;
            case 19:
                renderNewGameWarning(graphics);
                break;
            case 20:
                renderExitConfirm(graphics);
                break;
            case 21:
                renderCutscene(graphics);
                break;
            case 22:
                renderLoadGame(graphics);
                break;
            case 23:
                renderGoodbye(graphics);
                break;
            case 133:
                renderMainMenu(graphics);
                break;
            case 134:
                renderCharacterSelect(graphics);
                break;
            case 138:
                renderExtras(graphics);
                break;
            case 139: {
                // Runs on every frame of the story intro, not only on entry.
                Level.stage = 0;
                renderMessage(graphics, Ids.TEXT_STORY_INTRO, Ids.TEXT_OK);
                if (selectPressed) {
                    if (Game.promptEnabled) {
                        Game.drawPrompt(graphics, 0);
                    }
                    pushState(140);
                }
                break;
            }
            case 140:
                renderMessage(graphics, Ids.TEXT_STORY_MIDDLE, Ids.TEXT_OK);
                if (selectPressed) {
                    if (Game.promptEnabled) {
                        Game.drawPrompt(graphics, 0);
                    }
                    pushState(13);
                }
                break;
            case 142:
                renderMessage(graphics, Ids.TEXT_HELP_BODY, -1);
                break;
            case 143:
                renderMessage(graphics, Ids.TEXT_CONTROLS_BODY, -1);
                break;
            case 144:
                renderMessage(graphics, Ids.TEXT_CREDITS_BODY, -1);
                break;
            case 145:
                renderMessage(graphics, Ids.TEXT_ABOUT_BODY, -1);
                break;
            case 146:
                renderSettings(graphics);
                break;
            default:
                break;
        }

        // Key repeat while a direction is held
        if (dragActive) {
            repeatScroll();
        }

        // Returning false tells the caller to stop; renderGoodbye sets finished after saving and
        // calling Game.exit().
        if (!finished) {
            return true;
        }
        return false;
    }

    /**
     * On a cold start, shows the splash image, loads menu data and settings, queues the logo and
     * menu resources, and waits for the publisher logo before moving to state 1. On return from a
     * level, it clears the screen and waits for the menu resources. It then routes to the
     * cutscene, the unlock notice, the result screen or the main menu.
     */
    private void renderSplash(Graphics graphics) {
        Image splash;
        // The splash image is drawn on the first frame only, and only on a cold start. On later
        // frames the frame is not cleared, because the fillRect below is skipped in splash mode.
        if (firstFrame && splashMode) {
            try {
                splash = Image.createImage("/fox_splash.png");
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            graphics.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Everything in this block runs once per visit to state 0. It drops the finished level
        // before requesting the menu resources.
        if (firstFrame) {
            firstFrame = false;
            Game.currentLevel = null;
            System.gc();
            if (splashMode) {
                loadMenuData();
                initGameData();
                Engine.requestResource(Ids.RES_PACK, Ids.RES_PUBLISHER_LOGO);
                Engine.requestResource(Ids.RES_PACK, Ids.RES_STUDIO_LOGO);
                Engine.requestResource(Ids.RES_PACK, Ids.RES_BRAND_LOGO);
                Engine.requestResource(Ids.RES_PACK, Ids.RES_TITLE);
                Engine.requestResource(Ids.RES_PACK, Ids.RES_MENU_ART);
            } else if (!Game.keepResources) {
                // This pack is closed below once RES_MENU is ready, under the same keepResources
                // check.
                Engine.openPack(0);
            }
            Engine.requestResource(Ids.RES_PACK, Ids.RES_MENU);
            Engine.requestResource(Ids.RES_PACK, Ids.RES_GAME);
            if (Game.isFreshStart()) {
                // Continue is dropped once, when the menu is first built on a fresh start.
                // renderNewGameWarning drops it again after a reset.
                mainMenuItems = removeValue(mainMenuItems, Ids.TEXT_CONTINUE);
            }
            if (!Game.soundSupported) {
                settingsItems = removeValue(settingsItems, Ids.TEXT_SOUND_ON);
                if (settingsItems.length == 0) {
                    mainMenuItems = removeValue(mainMenuItems, Ids.TEXT_SETTINGS);
                }
            }
        }
        // Black is set before the optional fill so both paths draw with it.
        graphics.setColor(0);

        int screenW = Game.screenWidth;
        int screenH = Game.screenHeight;
        if (!splashMode) {
            graphics.fillRect(0, 0, screenW, screenH);
        }
        // The prompt is drawn only when returning to a result or unlock screen with a result sound
        // available. Returning to the menu, or to the level-0 win cutscene, skips it.
        if (Game.soundSupported && !splashMode && (Game.hasVictorySound || Game.hasFailureSound)
                && !Game.startAtMenu && Game.newUnlock == -1 && (!Game.levelWon || Game.levelIndex != 0)) {
            Game.drawPrompt(graphics, 0);
        }
        if (splashMode) {
            if (Engine.isResourceReady(Ids.RES_PACK, Ids.RES_PUBLISHER_LOGO)) {
                // splashMode turns false here, so a later visit to state 0 takes the
                // return-from-level path.
                splashMode = false;
                unlockUpTo(1);
                setNavState(false, false, 0, false);
                pushState(1);
                firstFrame = true;
                return;
            }
        } else {
            // When resources are kept, the menu is entered without waiting.
            if (Game.keepResources || Engine.isResourceReady(Ids.RES_PACK, Ids.RES_MENU)) {
                if (!Game.keepResources) {
                    Engine.closePack(0);
                }
                unlockUpTo(133);
                // Order of checks: a won level 0 goes to the cutscene (21), then a pending unlock
                // (9), otherwise the result screen (8). When startAtMenu is set, all of these are
                // skipped for the main menu.
                if (!Game.startAtMenu) {
                    if (Game.levelWon && Game.levelIndex == 0) {
                        pushState(21);
                    } else if (Game.newUnlock != -1) {
                        pushState(9);
                    } else {
                        pushState(8);
                    }
                } else {
                    pushState(133);
                }
                firstFrame = true;
            }
            // The loading bar is redrawn each frame while waiting, and also on the frame that
            // switches state.
            if (!Game.keepResources) {
                Game.drawLoadingScreen(graphics, 2, 20);
            }
        }
    }

    /**
     * Shared entry for the logo and title screens: no navigation, a fresh root with the image, and
     * a start time for the timeouts that follow.
     */
    private void enterState(int imageId, boolean withVersion) {
        setNavState(false, false, 0, false);
        currentWidget = ListBox.createRoot();
        enterMenu(imageId, withVersion);
        stateStartTime = GameCanvas.lastFrameTime;
    }

    /**
     * Menu music starts here, on the first logo of a cold start.
     */
    private void renderPublisherLogo(Graphics graphics) {
        if (Engine.stateEntered()) {
            if (Game.soundSupported) {
                Game.loadMenuMusic();
                Game.playSound(Game.menuMusic);
            }
            enterState(Ids.IMG_PUBLISHER_LOGO, false);
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        currentWidget.draw(graphics);
        // Leaving needs both the next logo loaded and either select or 7 seconds on screen. If the
        // resource is still loading, select is ignored until it is ready.
        if (Engine.isResourceReady(Ids.RES_PACK, Ids.RES_STUDIO_LOGO)
                && (selectPressed || stateStartTime + 7000L < GameCanvas.lastFrameTime)) {
            Engine.freeImage(Ids.IMG_PUBLISHER_LOGO);
            unlockUpTo(2);
            pushState(2);
        }
    }

    private void renderStudioLogo(Graphics graphics) {
        if (Engine.stateEntered()) {
            enterState(Ids.IMG_STUDIO_LOGO, false);
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        currentWidget.draw(graphics);
        // Same rule as the publisher logo, with a 3.5 second timeout and the brand logo as the
        // resource to wait for.
        if (Engine.isResourceReady(Ids.RES_PACK, Ids.RES_BRAND_LOGO)
                && (selectPressed || stateStartTime + 3500L < GameCanvas.lastFrameTime)) {
            Engine.freeImage(Ids.IMG_STUDIO_LOGO);
            unlockUpTo(3);
            pushState(3);
        }
    }

    private void renderBrandLogo(Graphics graphics) {
        if (Engine.stateEntered()) {
            enterState(Ids.IMG_BRAND_LOGO, false);
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        currentWidget.draw(graphics);
        if (Engine.isResourceReady(Ids.RES_PACK, Ids.RES_TITLE) && Engine.isResourceReady(Ids.RES_PACK, Ids.RES_TITLE_EXTRA)
                && (selectPressed || stateStartTime + 3500L < GameCanvas.lastFrameTime)) {
            Engine.freeImage(Ids.IMG_BRAND_LOGO);
            // Pack 3 was opened by loadMenuData on the cold-start path.
            Engine.closePack(3);
            unlockUpTo(4);
            Game.prepareMenu();
            pushState(4);
        }
    }

    /**
     * The title and version are drawn only on the entry frame. The image and widget tree are then
     * freed at once and the packs the menu needs are opened, so later frames draw nothing while
     * waiting.
     */
    private void renderLoading(Graphics graphics) {
        if (Engine.stateEntered()) {
            enterState(Ids.IMG_TITLE, true);
            graphics.setColor(0);
            graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            currentWidget.draw(graphics);
            Engine.freeImage(Ids.IMG_TITLE);
            Layout.destroy(currentWidget);
            currentWidget = null;
            System.gc();
            Engine.openPack(0);
            if (Game.keepResources) {
                // Pack 1 is opened only when game resources are to stay loaded; it is closed below
                // under the same check.
                Engine.openPack(1);
            }
        }

        // Waits for the menu art and menu resources, for the game resources too when they are
        // kept, and for select or 3.5 seconds.
        if (Engine.isResourceReady(Ids.RES_PACK, Ids.RES_MENU_ART) && Engine.isResourceReady(Ids.RES_PACK, Ids.RES_MENU)
                && (!Game.keepResources || Engine.isResourceReady(Ids.RES_PACK, Ids.RES_GAME))
                && (selectPressed || stateStartTime + 3500L < GameCanvas.lastFrameTime)) {
            Engine.closePack(0);
            if (Game.keepResources) {
                Engine.closePack(1);
            }
            unlockUpTo(133);
            Layout.textBuffer = "";
            pushState(133);
        }
    }

    /**
     * Reset is true here, so entering the main menu always empties the back stack.
     */
    private void renderMainMenu(Graphics graphics) {
        if (Engine.stateEntered()) {
            setNavState(true, false, mainMenuItems.length, true);
            Layout menuLayout = createPanel(Ids.TEXT_SELECT, Ids.TEXT_QUIT, true);
            addLabel(menuLayout, Ids.IMG_TITLE_BAR);
            fillList(graphics, menuLayout, mainMenuItems, 0, Game.fontNormal, true);
            // The row is set to 0 on every entry, after setNavState has run.
            selectedIndex = 0;
        }
        listWidget.setSelected(selectedIndex);
        currentWidget.draw(graphics);
        if (!selectPressed) {
            return;
        }

        // The "continue" entry is missing on a fresh start
        int choice = selectedIndex;
        // Example: on a fresh start with Continue removed, row 1 is Extras. It becomes choice 2,
        // and rows 2 and 3 become 3 and 4.
        if (Game.isFreshStart() && selectedIndex > 0) {
            choice++;
        }
        switch (choice) {
            case 0:
                // A new game over existing progress first asks for confirmation (state 19).
                if (!Game.isFreshStart()) {
                    pushState(19);
                    return;
                }
                // The stack is replaced by the menu at row 0 before the story starts.
                // pushState(139) then records the current state 133 on top of it.
                storyFromNewGame = true;
                pushStateSimple(133, 0);
                pushState(139);
                return;
            case 1:
                // With no character chosen, continue goes to character select. Otherwise it goes
                // to helper select when any helper exists, or straight to loading.
                if (Game.character == -1) {
                    pushState(134);
                    return;
                }
                if (Game.hasHelpers()) {
                    pushState(7);
                    return;
                }
                Game.drawLoadingScreen(currentGraphics, 1, 2);
                pushState(22);
                return;
            case 2:
                pushState(138);
                return;
            case 3:
                pushState(146);
                return;
            case 4:
                pushState(20);
                break;
            default:
                break;
        }
    }

    /**
     * On entry, all menu sound, widgets and the state stack are released. The chosen helper's
     * image is loaded from pack 2. The Level is created only once the game resources are ready, or
     * at once when they are kept.
     */
    private void renderLoadGame(Graphics graphics) {
        if (Engine.stateEntered()) {
            if (Game.soundSupported) {
                Game.stopSound(Game.menuMusic);
                SoundManager.stop(Game.menuMusic);
                Game.releaseSounds();
                Game.battleMusic = 0;
            }
            if (!Game.keepResources) {
                // The menu resource is requested and then released straight away.
                Engine.requestResource(Ids.RES_PACK, Ids.RES_MENU);
                Engine.releaseResource(Ids.RES_PACK, Ids.RES_MENU);
            }
            Layout.destroy(currentWidget);
            currentWidget = null;
            listWidget = null;
            secondaryList = null;
            // The menu structures are dropped before the level is created, to free memory. This
            // instance must not push states afterwards; with no depth left, back pops nothing.
            stateStack = null;
            stackDepth = 0;
            System.gc();
            if (Game.helper != -1) {
                Engine.openPack(2);
                Engine.loadImage(Ids.IMG_HELPER_BASE + Game.helper);
                Engine.closePack(2);
            }
            if (!Game.keepResources) {
                Engine.openPack(1);
            }
        }
        // Setting nextScene hands the canvas to the new Level. Until that happens, this screen
        // keeps drawing the loading bar.
        if (Game.keepResources || Engine.isResourceReady(Ids.RES_PACK, Ids.RES_GAME)) {
            if (!Game.keepResources) {
                Engine.closePack(1);
            }
            Game.startAtMenu = false;
            Game.currentLevel = new Level();
            FamilyGuy.canvas.nextScene = Game.currentLevel;
        }
        if (!Game.keepResources) {
            Game.drawLoadingScreen(graphics, 1, 2);
        }
    }

    /**
     * Characters are chosen with horizontal input over the ones not yet completed. The map
     * background is drawn under the widget, and the cursor and marker over it.
     */
    private void renderCharacterSelect(Graphics graphics) {
        if (Engine.stateEntered()) {
            // itemCount is 5 minus the completed count. addCharacterList checks it for 0 to show
            // the all-complete text.
            setNavState(false, true, 5 - Game.completedCount(), false);
            currentWidget = ListBox.createScreen(Game.softkeys[0], Ids.TEXT_OK, Game.softkeys[1],
                    Ids.TEXT_BACK, Game.fontNormal, null, false);

            Layout battleLayout;
            (battleLayout = Layout.addBar(currentWidget)).setAlign(20);
            battleLayout.setDirection(1);
            addCharacterList(graphics, battleLayout, Game.fontNormal);
            // Battle music is loaded once and kept in Game.battleMusic, which renderLoadGame
            // resets to 0.
            if (Game.soundSupported && Game.hasBattleMusic) {
                if (Game.battleMusic == 0) {
                    Game.battleMusic = Game.loadSound("/StewieBattle");
                }
                Game.playSound(Game.battleMusic);
            }
        }
        updateSelection();

        graphics.drawImage(Engine.getImage(Ids.IMG_CHARACTER_SELECT), 0, 0,
                Graphics.TOP | Graphics.LEFT);
        currentWidget.draw(graphics);

        renderCharacterStrip(graphics);

        if (!selectPressed) {
            return;
        }
        // When every character is completed, selectedCharacter returns 5.
        Game.character = selectedCharacter();
        if (Game.hasHelpers()) {
            pushState(7);
            return;
        }
        Game.drawLoadingScreen(currentGraphics, 1, 2);
        pushState(22);
    }

    /**
     * Row 0 is "no helper" and each further row is one completed character, so itemCount is
     * completedCount()+1.
     */
    private void renderHelperSelect(Graphics graphics) {
        if (Engine.stateEntered()) {
            setNavState(false, true, Game.completedCount() + 1, false);
            buildHelperList(createPanel(Ids.TEXT_SELECT, Ids.TEXT_BACK, true));
        }
        updateListFocus();
        currentWidget.draw(graphics);

        if (!selectPressed) {
            return;
        }
        // selectedHelper returns 0 for no helper, so the stored helper is -1 then, or the
        // character index otherwise.
        Game.helper = (byte) (selectedHelper() - 1);
        // Choosing the helper used last time is refused: the press is dropped and a denied sound
        // plays. No helper (-1) is always accepted unless lastHelper is also -1 and equal, which
        // the first test already allows.
        if (Game.lastHelper == -1 || Game.helper != Game.lastHelper) {
            pushState(22);
            return;
        }
        selectPressed = false;
        if (Game.soundSupported) {
            Game.playSound(Game.deniedSound);
        }
    }

    /**
     * On entry, the result text and options depend on Game.levelWon, and the matching sound plays
     * if present. Navigation reset empties the back stack.
     */
    private void renderResult(Graphics graphics) {
        if (Engine.stateEntered()) {
            setNavState(true, false, victoryItems.length, true);
            Layout headerData = createWidget(Ids.TEXT_SELECT, -1);
            buildResult(graphics, headerData);

            if (Game.soundSupported) {
                if (Game.levelWon) {
                    if (Game.hasVictorySound) {
                        Game.playSound(Game.loadSound("/StewieVictory"));
                    }
                } else if (Game.hasFailureSound) {
                    Game.playSound(Game.loadSound("/StewieFailure"));
                }
            }
        }
        listWidget.setSelected(selectedIndex);
        currentWidget.draw(graphics);

        if (!selectPressed) {
            return;
        }
        switch (selectedIndex) {
            case 0:
                // State 8 lacks bit 0x80, so pushState(134) adds nothing. Back from character
                // select then returns to the menu entry set here, row 1.
                if (Game.character == -1) {
                    pushStateSimple(133, 1);
                    pushState(134);
                    return;
                }
                if (Game.hasHelpers()) {
                    pushStateSimple(133, 1);
                    pushState(7);
                    return;
                }
                Game.drawLoadingScreen(currentGraphics, 1, 2);
                pushState(22);
                return;
            case 1:
                pushState(133);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the newly unlocked helper. Select clears Game.newUnlock so that the result screen (8)
     * follows.
     */
    private void renderUnlock(Graphics graphics) {
        if (Engine.stateEntered()) {
            setNavState(false, false, 0, false);
            buildUnlock(createWidget(Ids.TEXT_OK, -1), Game.fontNormal);
        }
        currentWidget.draw(graphics);

        if (selectPressed) {
            Game.newUnlock = -1;
            pushState(8);
        }
    }

    private void renderExtras(Graphics graphics) {
        Layout.textBuffer = "";
        if (Engine.stateEntered()) {
            setNavState(true, false, extrasItems.length, false);
            Layout listLayout = createPanel(Ids.TEXT_SELECT, Ids.TEXT_BACK, true);
            addPanel(listLayout, Ids.TEXT_EXTRAS, Game.fontNormal);
            fillList(graphics, listLayout, extrasItems, 0, Game.fontNormal, true);
        }
        listWidget.setSelected(selectedIndex);
        currentWidget.draw(graphics);

        if (!selectPressed) {
            return;
        }
        switch (selectedIndex) {
            case 0:
                // Viewed from extras, the story ends back in extras: state 13 checks this flag.
                storyFromNewGame = false;
                pushState(139);
                return;
            case 1:
                pushState(142);
                return;
            case 2:
                pushState(143);
                return;
            case 3:
                pushState(144);
                return;
            case 4:
                pushState(145);
                break;
            default:
                break;
        }
    }

    /**
     * Scrollable text screen with the given left softkey label.
     */
    private void renderMessage(Graphics g, int textId, int leftLabel) {
        // Navigation is vertical with a count of 1 so that handleScroll's gate passes; buildDialog
        // sets listBuilt, so input scrolls the text. A leftLabel of -1 passes no left softkey
        // label to createScreen.
        if (Engine.stateEntered()) {
            setNavState(true, false, 1, false);
            buildDialog(createPanel(leftLabel, Ids.TEXT_BACK, true), textId, Game.fontSmall);
        }
        updateArrows();
        currentWidget.draw(g);
    }

    /**
     * Choosing a row toggles the setting and restarts the state, so the entry code runs again and
     * updateSettingsItems relabels the rows.
     */
    private void renderSettings(Graphics graphics) {
        if (Engine.stateEntered()) {
            setNavState(true, false, settingsItems.length, false);
            Layout settingsLayout = createPanel(Ids.TEXT_SELECT, Ids.TEXT_BACK, true);
            addPanel(settingsLayout, Ids.TEXT_SETTINGS, Game.fontNormal);
            updateSettingsItems();
            fillList(graphics, settingsLayout, settingsItems, 0, Game.fontNormal, true);
        }
        listWidget.setSelected(selectedIndex);
        currentWidget.draw(graphics);

        if (!selectPressed) {
            return;
        }
        switch (selectedIndex) {
            // Without sound support, row 0 is the vibration row, because renderSplash removed the
            // sound row.
            case 0:
                if (Game.soundSupported) {
                    Game.toggleSound();
                    break;
                }
                Game.toggleVibration();
                break;
            case 1:
                Game.toggleVibration();
                break;
            default:
                break;
        }
        Engine.restartState();
    }

    /**
     * Yes clears progress, removes Continue from the main menu and starts the story as a new game.
     * No is the back key, which pops to the menu.
     */
    private void renderNewGameWarning(Graphics graphics) {
        if (Engine.stateEntered()) {
            setNavState(false, false, 0, false);
            Layout introLayout = createPanel(Ids.TEXT_YES, Ids.TEXT_NO, true);

            addPanel(introLayout, Ids.TEXT_WARNING, Game.fontNormal);

            buildConfirmDialog(introLayout, Ids.TEXT_NEW_GAME_WARNING, Game.fontSmall);
        }
        currentWidget.draw(graphics);

        if (!selectPressed) {
            return;
        }
        Game.resetProgress();
        mainMenuItems = removeValue(mainMenuItems, Ids.TEXT_CONTINUE);
        storyFromNewGame = true;
        pushStateSimple(133, 0);
        pushState(139);
    }

    /**
     * Plays in two phases. In the first, the text box over the picture ignores select for about
     * 1.2 seconds, and after that only select dismisses it. In the second, only the picture
     * remains, and it leaves for the main menu on select or after 3.5 seconds.
     */
    private void renderCutscene(Graphics graphics) {
        if (Engine.stateEntered()) {
            setNavState(true, false, 1, false);
            currentWidget = ListBox.createScreen(Game.softkeys[0], Ids.TEXT_OK, Game.softkeys[1],
                    -1, Game.fontNormal, null, false);
            Layout fadeLayout;
            (fadeLayout = Layout.addBar(currentWidget)).setAlign(20);
            fadeLayout.setDirection(1);
            buildDialog(fadeLayout, Ids.TEXT_CUTSCENE, Game.fontSmall);

            Engine.openPack(3);
            Engine.loadImage(Ids.IMG_CUTSCENE);
            stateStartTime = GameCanvas.lastFrameTime;
        }
        updateArrows();

        graphics.drawImage(Engine.getImage(Ids.IMG_CUTSCENE), 0, 0, Graphics.TOP | Graphics.LEFT);

        // The text is shown after a short delay; closing it leaves the picture alone
        if (stateStartTime + 1166L >= GameCanvas.lastFrameTime && currentWidget != null) {
            selectPressed = false;
        } else {
            if (currentWidget != null) {
                currentWidget.draw(graphics);
            }
            // && binds tighter than ||, so the 3.5 second timeout applies only once the text box
            // is gone; the text phase waits for select alone.
            if (selectPressed || stateStartTime + 3500L < GameCanvas.lastFrameTime && currentWidget == null) {
                if (currentWidget != null) {
                    Layout.destroy(currentWidget);
                    currentWidget = null;
                    System.gc();
                    selectPressed = false;
                    // The timer restarts so the picture phase gets its own 3.5 seconds.
                    stateStartTime = GameCanvas.lastFrameTime;
                    return;
                }
                Engine.freeImage(Ids.IMG_CUTSCENE);
                // Pack 3 was opened on entry to this state for the picture.
                Engine.closePack(3);
                System.gc();
                pushState(133);
            }
        }
    }

    /**
     * Yes moves to the goodbye screen. No is the back key.
     */
    private void renderExitConfirm(Graphics graphics) {
        if (Engine.stateEntered()) {
            setNavState(false, false, 0, false);
            buildDialog(createPanel(Ids.TEXT_YES, Ids.TEXT_NO, true), Ids.TEXT_EXIT_CONFIRM, Game.fontSmall);
        }
        updateArrows();
        currentWidget.draw(graphics);

        if (selectPressed) {
            pushState(23);
        }
    }

    /**
     * Reset is true, so the back stack is emptied. The screen ends on select or after 3.5 seconds,
     * saving progress before exit.
     */
    private void renderGoodbye(Graphics graphics) {
        if (Engine.stateEntered()) {
            setNavState(true, false, 1, true);
            buildDialog(createPanel(Ids.TEXT_QUIT, -1, false), Ids.TEXT_GOODBYE, Game.fontSmall);
            stateStartTime = GameCanvas.lastFrameTime;

            if (Game.soundSupported) {
                Game.stopSound(Game.menuMusic);
            }
        }
        updateArrows();
        currentWidget.draw(graphics);

        if (selectPressed || stateStartTime + 3500L < GameCanvas.lastFrameTime) {
            Game.saveProgress();
            Game.exit();
            finished = true;
        }
    }

    /**
     * Opens pack 3, which renderBrandLogo closes. The menu data goes into cache slot 0 only if
     * that slot is still empty.
     */
    private void loadMenuData() {
        Engine.initCache(2);
        Engine.openPack(3);
        if (!Engine.hasData(0)) {
            Engine.loadData(0, "/menu.bin");
            Game.menuData = Engine.getData(0);
        }
    }

    private void initGameData() {
        Game.loadProgress(true);
        Game.loadSettings();
    }


    /**
     * Four raw codes become Keys direction constants outside digit entry. During entry they pass
     * through unchanged; recordKeyCode reads these same raw values as digits 2, 4, 6 and 8.
     */
    public final int mapKey(int keyCode) {
        if (!Game.cheatEntry) {
            switch (keyCode) {
                case 64:
                    keyCode = Keys.UP;
                    break;
                case 256:
                    keyCode = Keys.LEFT;
                    break;
                case 1024:
                    keyCode = Keys.RIGHT;
                    break;
                case 4096:
                    keyCode = Keys.DOWN;
                    break;
                default:
                    break;
            }
        }

        return keyCode;
    }

    /**
     * Without a version the image is added directly to the root. With one, a column holds the
     * image and a version string below it. Either way the image gets align 3.
     */
    private void enterMenu(int imageId, boolean withVersion) {
        Layout menuLayout;
        if (!withVersion) {
            menuLayout = Layout.addImage(currentWidget, imageId);
        } else {
            Layout parent = currentWidget;
            String version = Engine.getVersion();
            Layout.textBuffer = "Version: " + version;

            Layout column = Layout.addColumn(parent);
            menuLayout = Layout.addImage(column, imageId);

            Layout bg;
            (bg = Layout.addString(column, Layout.textBuffer)).setOffset(1, 0);
            bg.setAlign(20);
            bg.setFont(4);
        }
        menuLayout.setAlign(3);
    }

    private void addLabel(Layout parent, int headerId) {
        Layout header;
        header = Layout.addImage(parent, headerId);
        header.setAlign(17);
    }

    /**
     * Adds a title bar as tall as the IMG_TITLE_BAR image, with a filled rounded box and the title
     * label centred vertically in it.
     */
    private void addPanel(Layout parent, int titleId, int font) {
        Layout inner;
        inner = Layout.addColumn(parent);

        int bgHeight = Engine.getImage(Ids.IMG_TITLE_BAR).getHeight();
        int listHeight = Engine.fontHeight(font) - 5;

        Layout scrollListBox;
        scrollListBox = Layout.addBlock(inner, Game.screenWidth, bgHeight);

        Layout footer;
        (footer = Layout.addColumn(scrollListBox)).setMargins(0, 0, bgHeight / 2 - listHeight / 2, 0);
        footer.setAlign(17);
        ListBox footerList;
        footerList = (ListBox) ListBox.addBox(footer, Game.screenWidth, listHeight);
        footerList.setCornerRadius(listHeight / 4);
        footerList.color = 15308595;
        footerList.filled = true;

        Layout result;
        result = Layout.addLabel(footer, titleId);
        result.setFont(font);
    }

    /**
     * Adds the portrait, the list of remaining characters and icons for the
     * completed ones.
     */
    private void addCharacterList(Graphics graphics, Layout parent, int font) {
        Layout footer;
        footer = Layout.addRow(parent);
        footer.setAlign(17);
        footer.setMargins(5, 0, 5, 0);

        // Frame 1 is shown first; updateSelection sets the real frame on the next render.
        portrait.currentFrame = 1;
        Layout navBar;
        (navBar = Layout.addSprite(footer, portrait)).setAlign(20);
        secondaryList = (ListBox) ListBox.addList(footer);
        secondaryList.setAlign(10);
        secondaryList.setItemFont(font);
        secondaryList.setHighlight(false);
        int itemIdx;
        Layout itemContainer;
        // Uncompleted characters become list labels in index order, the order selectedCharacter
        // counts in. Completed ones get a check icon at their fixed map position, with frames 0,
        // 1, 0, 1, 2 for indices 0 to 4.
        for (itemIdx = -1; ++itemIdx < 5; ) {
            if (!Game.isCompleted((byte) itemIdx)) {
                Layout.addLabel(secondaryList, Ids.TEXT_CHARACTER_NAME_BASE + itemIdx);
                continue;
            }

            itemContainer = Layout.addSprite(parent, checkIcon);
            itemContainer.moveTo(checkPositions[itemIdx][0], checkPositions[itemIdx][1]);

            // Icon frame based on item index
            switch (itemIdx) {
                case 0:
                case 2:
                    itemContainer.setFrame(0);
                    break;
                case 1:
                case 3:
                    itemContainer.setFrame(1);
                    break;
                case 4:
                    itemContainer.setFrame(2);
                    break;
                default:
                    break;
            }
        }
        if (itemCount == 0) {
            Layout.addText(secondaryList, Ids.TEXT_ALL_COMPLETE, true);
        }
    }

    /**
     * Builds a header gap, a framed scroll area with wrapped text, and an arrow row. It records
     * scrollStep and maxScroll for handleScroll and updateArrows.
     */
    private void buildDialog(Layout parent, int textId, int font) {
        Layout inner;
        // For the About text only, two bytes of Engine.textData are overwritten at the offset
        // Engine.textOffset gives, before the text is laid out.
        if (textId == Ids.TEXT_ABOUT_BODY) {
            int cellCount = Engine.textOffset(Ids.STRINGS_MAIN, Ids.TEXT_ABOUT_BODY);
            Engine.textData[0][cellCount] = 70;
            Engine.textData[0][cellCount + 1] = 65;
        }

        int headerHeight = Game.screenHeight / 15;
        int footerHeight = Game.screenHeight * 2 / 3;
        int listboxWidth = Game.screenWidth * 6 / 7;

        scrollStep = Engine.fontHeight(font);
        // The box height is rounded down to whole lines. Example: a 320-pixel screen and a
        // 16-pixel font give 213 / 16 = 13 lines and a list 208 high.
        int visibleItems = footerHeight / scrollStep;
        int listHeight = scrollStep * visibleItems;
        inner = Layout.addBlock(parent, Game.screenWidth, headerHeight);

        ListBox container;
        (container = (ListBox) ListBox.addBox(parent, listboxWidth, listHeight + 8)).setAlign(17);
        container.filled = true;
        container.setInset(20);
        listWidget = (ListBox) ListBox.addScrollArea(container);
        listWidget.setMargins(0, 0, 4, 4);
        listWidget.setAlign(17);

        Layout arrowBar;
        // Arrow sprites 2 and 3 are the ones updateArrows shows and hides.
        Layout.addSprite(arrowBar = Layout.addRow(parent), Game.arrows[2]);
        Layout.addSprite(arrowBar, Game.arrows[3]);
        arrowBar.setMargins(-5, 0, 2, 0);

        Layout scrollList;
        (scrollList = Layout.addBar(listWidget)).setDirection(1);
        scrollList.setAlign(20);

        Layout scrollEntry;
        (scrollEntry = Layout.addWrappedText(scrollList, textId, true, listboxWidth)).setFont(font);
        scrollEntry.setAlign(17);
        if (textId == Ids.TEXT_ABOUT_BODY) {
            String version = Engine.getVersion();
            Layout.textBuffer = "VERSION " + version;
            Layout bg;
            (bg = Layout.addString(scrollList, Layout.textBuffer)).setMargins(0, 0, 10, 0);
            bg.setFont(font);
            bg.setAlign(17);
            bg.setOffset(1, 0);
        }
        int contentHeight = scrollEntry.getLineCount();

        listBuilt = true;
        // Continuing the example, 20 wrapped lines give (20 - 13 + 1) * 16 + 16 = 144. This adds
        // one step more than buildConfirmDialog's formula.
        maxScroll = (contentHeight - visibleItems + 1) * scrollStep + scrollStep;
    }

    /**
     * Arrow 3 shows once the text is scrolled past its start, and arrow 2 while there is more
     * below. Both use the maxScroll of the dialog built last.
     */
    private void updateArrows() {
        Game.arrows[3].visible = listWidget.getScroll() > 0;

        Game.arrows[2].visible = listWidget.getScroll() < maxScroll;
    }

    /**
     * Builds two parallel lists that updateListFocus moves together: names in listWidget, and in
     * secondaryList the title followed by one description per completed character. Row k of each
     * list describes the same choice.
     */
    private void buildHelperList(Layout parent) {
        Layout.addSeparator(parent);
        Layout.addSprite(parent, portrait);
        portrait.currentFrame = 0;

        Layout.addSeparator(parent);
        listWidget = (ListBox) ListBox.addList(parent);
        listWidget.setItemFont(Game.fontNormal);
        listWidget.setHighlight(true);

        Layout.addSeparator(parent);
        Layout row;
        row = Layout.addColumn(parent);

        Layout background;
        (background = ListBox.addBox(row, Game.screenWidth, Game.screenHeight / 5)).color = 0;
        background.filled = true;
        ListBox hdr;
        secondaryList = (ListBox) ListBox.addList(row);
        hdr = secondaryList;
        hdr.setItemFont(Game.fontSmall);
        hdr.setHighlight(false);
        // Row 0 of the helper list is always "no helper". Completed characters follow in index
        // order, matching selectedHelper.
        Layout.addLabel(listWidget, Ids.TEXT_NO_HELPER);
        Layout title;
        (title = Layout.addWrappedText(hdr, Ids.TEXT_HELPER_TITLE, true, Game.screenWidth)).setMargins(0, 0, 4, 0);
        title.setAlign(17);
        int unlocked;
        Layout label;
        for (unlocked = -1; ++unlocked < 5; ) {
            if (!Game.isCompleted((byte) unlocked)) {
                continue;
            }
            Layout.addLabel(listWidget, Ids.TEXT_HELPER_NAME_BASE + unlocked);
            // The helper used last time gets an unavailable note instead of its description,
            // matching the refusal in renderHelperSelect.
            if (unlocked != Game.lastHelper) {
                (label = Layout.addWrappedText(hdr, Ids.TEXT_HELPER_INFO_BASE + unlocked, true, Game.screenWidth)).setMargins(0, 0, 4, 0);
                label.setAlign(17);
                continue;
            }
            (label = Layout.addWrappedText(hdr, Ids.TEXT_HELPER_UNAVAILABLE, true, Game.screenWidth)).setMargins(0, 0, 4, 0);
            label.setAlign(17);
        }

        Layout.addSeparator(parent);
        addFooter(parent, Ids.TEXT_HELPER_HINT);
    }

    /**
     * Builds the end-of-level screen: result text, heading bar and option list.
     */
    private void buildResult(Graphics graphics, Layout s) {
        // lookupText picks the heading text by outcome. The option list is victoryItems or
        // failureItems, both two rows long.
        int headerId, optionId;
        int[] opts;
        if (Game.levelWon) {
            headerId = Game.lookupText((byte) 11, (byte) 3);
            optionId = Ids.TEXT_VICTORY;
            opts = victoryItems;
        } else {
            headerId = Game.lookupText((byte) 11, (byte) 4);
            optionId = Ids.TEXT_FAILURE;
            opts = failureItems;
        }

        // Result text
        Layout headerBlock = Layout.addBlock(s, Game.screenWidth, Game.screenHeight / 3);
        Layout headerContainer;
        (headerContainer = Layout.addWrappedText(headerBlock, headerId, true, Game.screenWidth)).setLabelFont(Game.fontNormal);
        headerContainer.setAlign(3);

        // Heading bar
        Layout lowerBar;
        lowerBar = Layout.addColumn(s);

        Layout sep;
        Layout.addSprite(lowerBar, headerStyle);
        // The bar and its margins scale with the header sprite's height; for example, a height of
        // 28 gives a bar 7 high and margins of 4.
        int barMargin = headerStyle.height / 7;

        ListBox optionList;
        (optionList = (ListBox) ListBox.addBox(lowerBar, Game.screenWidth, headerStyle.height / 4)).color = 15308595;
        optionList.setCornerRadius(2);
        optionList.filled = true;
        optionList.setAlign(33);
        optionList.setMargins(0, 0, 0, barMargin);
        (sep = Layout.addLabel(lowerBar, optionId)).setAlign(33);
        sep.setLabelFont(Game.fontNormal);
        sep.setMargins(0, 0, 0, barMargin);
        fillList(graphics, s, opts, 0, Game.fontSmall, false);
    }

    private void buildUnlock(Layout parent, int font) {
        Layout.addSeparator(parent);
        Layout label;
        (label = Layout.addLabel(parent, Ids.TEXT_UNLOCKED_BASE + Game.newUnlock)).setLabelFont(font);
        Layout.addSeparator(parent);
        Layout.addSprite(parent, portrait);
        // Portrait frames are character index plus one; frame 0 is used by the helper screen for
        // no helper.
        portrait.currentFrame = Game.newUnlock + 1;
        Layout.addSeparator(parent);
        Layout speaker;
        (speaker = Layout.addWrappedText(parent, Ids.TEXT_HELPER_INFO_BASE + Game.newUnlock, true, Game.screenWidth)).setLabelFont(font);
        Layout.addSeparator(parent);
    }

    private Layout createWidget(int leftLabel, int rightLabel) {
        return createPanel(leftLabel, rightLabel, false);
    }

    /**
     * Replaces currentWidget with a new screen carrying both softkey labels, and the header sprite
     * when hasHeader is set. It returns a vertical bar inside that screen for the caller to fill.
     */
    private Layout createPanel(int leftLabel, int rightLabel, boolean hasHeader) {
        currentWidget = ListBox.createScreen(Game.softkeys[0], leftLabel, Game.softkeys[1],
                rightLabel, Game.fontNormal, hasHeader ? headerStyle : null, true);
        Layout widgetLayout;
        (widgetLayout = Layout.addBar(currentWidget)).setAlign(20);
        widgetLayout.setDirection(1);
        return widgetLayout;
    }

    /**
     * Sets listWidget to a new menu, so handleScroll and the setSelected calls act on this list.
     * Entries equal to -1 are left out, and skip drops that many trailing entries; every caller
     * passes 0.
     */
    private void fillList(Graphics g, Layout parent, int[] items,
                          int skip, int font, boolean hasFooter) {
        listWidget = (ListBox) ListBox.addMenu(parent);
        listWidget.setMargins(0, 0, 1, 1);
        listWidget.setAlign(3);
        int idx = -1;
        while (++idx < items.length - skip) {
            if (items[idx] != -1) {
                ListBox.addItem(listWidget, items[idx]);
            }
        }
        listWidget.setItemFont(font);
        if (hasFooter) {
            Layout.addSeparator(parent);
            addFooter(parent, Ids.TEXT_MENU_HINT);
        }
    }

    /**
     * Adds the description footer.
     */
    private void addFooter(Layout parent, int textRes) {
        Layout column;
        Layout ht;
        (ht = ListBox.addBox(column = Layout.addColumn(parent), Game.screenWidth, Game.screenHeight / 5)).color = 0;
        ht.filled = true;
        Layout image;
        image = Layout.addRow(column);
        // Leaves a blank column 7/6 of the header sprite's width, and the hint wraps in the
        // remaining width. Example: a width of 60 gives 70, and text width of screenWidth - 70.
        int nameWidth = headerStyle.width * 7 / 6;
        Layout.addBlock(image, nameWidth, 1);

        Layout label;
        (label = Layout.addWrappedText(image, textRes, true, Game.screenWidth - nameWidth)).setLabelFont(Game.fontSmall);
    }

    /**
     * Runs every frame so the portrait and the name list follow horizontal input.
     */
    private void updateSelection() {
        portrait.currentFrame = selectedCharacter() + 1;
        secondaryList.showItem(selectedIndex);
    }

    private void renderCharacterStrip(Graphics g) {
        // 5 means no character is left. The cursor is then skipped, while the marker uses row 5.
        int selectedCharIdx = selectedCharacter();
        if (selectedCharIdx < 5) {
            cursorIcon.setPosition(cursorPositions[selectedCharIdx][0], cursorPositions[selectedCharIdx][1]);
        }

        // Index 4 uses cursor frame 1 and indices 0 to 3 use frame 0.
        if (selectedCharIdx < 4) {
            cursorIcon.currentFrame = 0;
        } else {
            cursorIcon.currentFrame = 1;
        }
        if (selectedCharIdx < 5) {
            cursorIcon.paint(g);
        }
        // markerPositions has six rows, so index 5 is valid here, unlike in cursorPositions.
        marker.setPosition(markerPositions[selectedCharIdx][0], markerPositions[selectedCharIdx][1]);
        marker.paint(g);
    }

    /**
     * Both lists show the same row. This relies on buildHelperList adding one entry per row to
     * each.
     */
    private void updateListFocus() {
        portrait.currentFrame = selectedHelper();
        listWidget.showItem(selectedIndex);
        secondaryList.showItem(selectedIndex);
    }

    /**
     * Maps the selected row to the index of the chosen completed character
     * plus one (0 = no helper).
     */
    private int selectedHelper() {
        // Walks the character indices until selectedIndex completed ones have been passed.
        // Example: with 1 and 3 completed and row 2 chosen, the walk passes 1 and then 3 and
        // returns 4, which is index 3 plus one. Row 0 returns 0 without entering the loop.
        int accumulator = 0;
        int itemIndex = 0;
        while (accumulator != selectedIndex) {
            if (Game.isCompleted((byte) itemIndex++)) {
                accumulator++;
            }
        }
        return itemIndex;
    }

    /**
     * Maps the selected row to the index of a character not yet completed
     * (5 when there is none).
     */
    private int selectedCharacter() {
        // Counts uncompleted characters until the chosen row is reached. Example: with 0 and 2
        // completed and row 1, it counts 1 and then 3, leaving itemIndex at 4, and returns 3.
        int accumulator = 0;
        int itemIndex = 0;
        while (accumulator != selectedIndex + 1) {
            // When no uncompleted character remains, itemIndex is forced to 6 so the method
            // returns 5. That value is the extra last row of markerPositions.
            if (itemIndex == 5) {
                itemIndex = 6;
                break;
            }
            if (!Game.isCompleted((byte) itemIndex++)) {
                accumulator++;
            }
        }
        return itemIndex - 1;
    }

    /**
     * Sets the settings entries to the current sound and vibration state.
     */
    private void updateSettingsItems() {
        if (Game.soundSupported) {
            if (Game.isSoundOn()) {
                settingsItems[0] = Ids.TEXT_SOUND_ON;
            } else {
                settingsItems[0] = Ids.TEXT_SOUND_OFF;
            }
        }
        // The vibration row is row 1 when the sound row exists and row 0 after renderSplash has
        // removed it. The array is changed in place.
        int slot = Game.soundSupported ? 1 : 0;
        if (Game.isVibrationOn()) {
            settingsItems[slot] = Ids.TEXT_VIBRATION_ON;
        } else {
            settingsItems[slot] = Ids.TEXT_VIBRATION_OFF;
        }
    }

    /**
     * Returns a copy of items without any occurrence of itemId.
     */
    private int[] removeValue(int[] items, int itemId) {
        // Returns a new array and leaves the input unchanged. An empty input, or one holding only
        // itemId, gives an empty array.
        int[] result = new int[0];
        int pos = -1;
        while (++pos < items.length) {
            if (items[pos] == itemId) {
                continue;
            }
            result = appendValue(result, items[pos]);
        }

        return result;
    }

    /**
     * Returns a copy of array with item appended.
     */
    private int[] appendValue(int[] array, int item) {
        int expandedLen = array.length + 1;
        int[] newItem = new int[expandedLen];
        int i = -1;
        while (++i < array.length) {
            newItem[i] = array[i];
        }
        newItem[newItem.length - 1] = item;
        return newItem;
    }

    /**
     * Raises unlockLevel step by step through 1, 2, 3, 4 and 133; it never lowers it. The menu
     * sprites are created only the first time 133 is reached. Example: unlockUpTo(133) from 0
     * passes every branch in one call.
     */
    private void unlockUpTo(int level) {
        if (level >= 1 && unlockLevel < 1) {
            unlockLevel = 1;
        }
        if (level >= 2 && unlockLevel < 2) {
            unlockLevel = 2;
        }
        if (level >= 3 && unlockLevel < 3) {
            unlockLevel = 3;
        }
        if (level >= 4 && unlockLevel < 4) {
            unlockLevel = 4;
        }
        if (level >= 133 && unlockLevel < 133) {
            int p = -1;
            while (++p < Game.softkeys.length) {
                Game.softkeys[p] = new AnimatedSprite(Ids.SPR_SOFTKEY);
            }
            int v = -1;
            while (++v < 4) {
                Game.arrows[v] = new AnimatedSprite(Ids.SPR_ARROWS);
                // Each arrow sprite shows the frame of its own index; buildDialog uses arrows 2
                // and 3.
                Game.arrows[v].currentFrame = v;
            }
            portrait = new AnimatedSprite(Ids.SPR_PORTRAITS);
            headerStyle = new AnimatedSprite(Ids.SPR_HEADER);
            headerStyle.currentFrame = 0;
            marker = new AnimatedSprite(Ids.SPR_MARKER);
            marker.currentFrame = 0;
            checkIcon = new AnimatedSprite(Ids.SPR_CHECKMARK);
            cursorIcon = new AnimatedSprite(Ids.SPR_CURSOR);
            unlockLevel = 133;
        }
    }

    /**
     * Sets navigation/input flags for a new screen and optionally resets
     * the state stack. The selection is kept for a while after popping.
     *
     * @param vertical enables vertical navigation
     * @param horizontal enables horizontal navigation
     * @param count   item count
     * @param reset   true = clear stackDepth
     */
    private void setNavState(boolean vertical, boolean horizontal, int count, boolean reset) {
        // Every screen calls this on entry, so the select press that led here is dropped and
        // cannot trigger the new screen.
        verticalNavigation = vertical;
        horizontalNavigation = horizontal;
        itemCount = count;
        listBuilt = false;
        if (skipFrames == 0) {
            if (Engine.shouldResetSelection()) {
                selectedIndex = 0;
            }
        } else {
            skipFrames--;
        }
        selectPressed = false;
        if (reset) {
            stackDepth = 0;
        }
    }

    /**
     * Switches to a new state, remembering menu states for back navigation.
     */
    private void pushState(int state) {
        // Entering loading (22) draws the loading screen first, using the Graphics stored by
        // render.
        if (state == 22) {
            Game.drawLoadingScreen(currentGraphics, 1, 2);
        }
        // Only states with bit 0x80 set are recorded. Example: 133 & 0x80 = 128, so the menu is
        // kept; 20 & 0x80 = 0, so exit confirm is not.
        if ((Engine.getState() & 0x80) != 0) {
            stateStack[stackDepth][0] = Engine.getState();
            stateStack[stackDepth++][1] = selectedIndex;
        }
        // Key state is cleared before the switch.
        GameCanvas.keyState = 0;
        Engine.setState(state);
    }

    /**
     * Returns to the previous menu state and its selection.
     */
    private void popState() {
        if (stackDepth > 0) {
            // The selection saved with the state is restored. skipFrames = 1 stops the next
            // setNavState call, the one of the screen returned to, from resetting it.
            Engine.setState(stateStack[--stackDepth][0]);
            selectedIndex = stateStack[stackDepth][1];
            skipFrames = 1;
        }
    }

    /**
     * Replaces the stack with a single entry.
     */
    private void pushStateSimple(int from, int to) {
        // The stack then holds only this entry. A following pushState may still record the current
        // state above it.
        setStateStack(from, to, -1, -1);
    }

    /**
     * Replaces the stack with one or two entries.
     *
     * @param s0 first entry state
     * @param v0 first entry selection
     * @param s1 second entry state (-1 = none)
     * @param v1 second entry selection
     */
    private void setStateStack(int s0, int v0, int s1, int v1) {
        // Overwrites rows 0 and 1 without clearing the entries above them. stackDepth alone marks
        // how many are valid.
        stateStack[0][0] = s0;
        stateStack[0][1] = v0;
        if (s1 == -1) {
            stackDepth = 1;
            return;
        }
        stateStack[1][0] = s1;
        stateStack[1][1] = v1;
        stackDepth = 2;
    }

    /**
     * Stores up to four digits. Keys 16 to 8192 map to digits 0 to 9 in doubling order, and any
     * other key counts as digit 0.
     */
    private void recordKeyCode(int keyCode) {
        if (inputCodes[3] != 0) {
            return;
        }
        int codeVal = 0;
        switch (keyCode) {
            case 16:
                codeVal = 0;
                break;
            case 32:
                codeVal = 1;
                break;
            case 64:
                codeVal = 2;
                break;
            case 128:
                codeVal = 3;
                break;
            case 256:
                codeVal = 4;
                break;
            case 512:
                codeVal = 5;
                break;
            case 1024:
                codeVal = 6;
                break;
            case 2048:
                codeVal = 7;
                break;
            case 4096:
                codeVal = 8;
                break;
            case 8192:
                codeVal = 9;
                break;
            default:
                break;
        }
        int insertPos = 0;
        while (inputCodes[insertPos] != 0) {
            insertPos++;
        }
        // Bit 0x80 marks a filled slot, so a stored digit 0 is not mistaken for an empty byte.
        // That is why the scan above, and handleCheatCode, test for 0.
        inputCodes[insertPos] = (byte) (codeVal | 0x80);
    }

    /**
     * The first call opens entry with a new four-slot buffer. The second cancels if any slot is
     * empty; otherwise it reads two two-digit numbers from the digits.
     */
    private void handleCheatCode() {
        if (!Game.cheatEntry) {
            Game.cheatEntry = true;
            inputCodes = new byte[4];
            return;
        }
        if (inputCodes[0] == 0 || inputCodes[1] == 0 || inputCodes[2] == 0 || inputCodes[3] == 0) {
            Game.cheatEntry = false;
            return;
        }

        // Example: digits 1, 2, 3, 4 give pairs 12 and 34, level index 11, character 2 and, since
        // 11 is above 2, helper 3; loading then starts.
        int firstPair = 10 * (inputCodes[0] & 0x7F) + (inputCodes[1] & 0x7F);
        int secondPair = 10 * (inputCodes[2] & 0x7F) + (inputCodes[3] & 0x7F);
        byte fourthCode = (byte) (inputCodes[3] & 0x7F);

        // One fixed four-digit sequence toggles Game.secretMode instead of starting a level.
        if (firstPair == 62 && secondPair == 53 && fourthCode == 3) {
            Game.secretMode = !Game.secretMode;
            return;
        }
        Game.levelIndex = 10 * (inputCodes[0] & 0x7F) + (inputCodes[1] & 0x7F) - 1;
        Game.character = (inputCodes[2] & 0x7F) - 1;
        // The entry is abandoned when the level is outside 0 to 17, the character above 5 or, past
        // level index 2, the fourth digit names no helper (0 is none, 1 to 5 the helpers 0 to 4).
        if (Game.levelIndex < 0 || Game.levelIndex > 17 || Game.character > 5
                || Game.levelIndex > 2 && fourthCode > 5) {
            Game.cheatEntry = false;
            return;
        }
        if (Game.levelIndex > 2) {
            Game.helper = (byte) ((inputCodes[3] & 0x7F) - 1);
        }
        // Goes straight to loading with the level, character and helper set above.
        pushState(22);
    }

    /**
     * Builds a framed, scrollable text box below a header gap.
     */
    private void buildConfirmDialog(Layout parent, int textId, int font) {
        // Like buildDialog, but with no arrow row and a box one line taller than a quarter of the
        // screen. Its maxScroll has no extra step.
        scrollStep = Engine.fontHeight(font);
        int headerHeight = Game.screenHeight / 15;
        int footerHeight = Game.screenHeight / 4 + scrollStep;
        int listboxWidth = Game.screenWidth * 6 / 7;

        // Example: a 320-pixel screen and a 16-pixel font give 80 + 16 = 96, which is 6 rows and a
        // list 96 high.
        int visibleRows = footerHeight / scrollStep;
        int listHeight = scrollStep * visibleRows;

        Layout.addBlock(parent, Game.screenWidth, headerHeight);

        ListBox inner;
        (inner = (ListBox) ListBox.addBox(parent, listboxWidth + 4, listHeight + 8)).setAlign(17);
        inner.filled = true;
        inner.setInset(20);
        listWidget = (ListBox) ListBox.addScrollArea(inner);
        listWidget.setMargins(4, 4, 4, 4);
        listWidget.setAlign(17);
        Layout label;

        (label = Layout.addWrappedText(listWidget, textId, true, listboxWidth)).setFont(font);
        label.setAlign(17);
        int contentHeight = label.getLineCount();

        listBuilt = true;
        // With the figures above, 8 lines give (8 - 6 + 1) * 16 = 48. This text cannot scroll in
        // practice, because renderNewGameWarning turns navigation off.
        maxScroll = (contentHeight - visibleRows + 1) * scrollStep;
    }
}
