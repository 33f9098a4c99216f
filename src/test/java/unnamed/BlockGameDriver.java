package unnamed;

import static org.junit.Assert.assertTrue;

import shell.core.Main;

/**
 * Test helper: runs the block game on the test phone as the store page launches it, and reaches
 * its screens through the keys.
 */
final class BlockGameDriver {
    /**
     * These are the codes the test phone sends for these keys.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** Launches the game and waits for the main menu that follows the splash. */
    static void launch() {
        Phone.start();
        // The language is set before launch, so the screens load English texts.
        Strings2.language = "en";
        Strings3.loadEnglish();
        StoreScreen exitScreen = new StoreScreen(null, MenuEntry.loadMenu(), 0);
        exitScreen.mode = 2;
        Main.launch(new GameCanvas2(), exitScreen);
        assertTrue(Phone.current() == GameCanvas2.canvas);
        assertTrue(GameCanvas2.topScreen() instanceof SplashScreen2);
        waitTop(MainMenu2.class, 5000);
    }

    /** Launches the game unless an earlier test of the class left it on the main menu. */
    static void menu() {
        // A null stack means the game was never launched in this run.
        if (GameCanvas2.screenStack == null || !(GameCanvas2.topScreen() instanceof MainMenu2)) {
            launch();
        }
    }

    static void waitTop(final Class type, long ms) {
        assertTrue("waiting for " + type.getName(),
                Phone.waitFor(() -> type.isInstance(GameCanvas2.topScreen()), ms));
        // a screen is on the stack before it has loaded
        Phone.sleep(100);
    }

    /** Selects main menu item 1 to 6. */
    static void pick(int item) {
        MainMenu2 menu = (MainMenu2) GameCanvas2.topScreen();
        // These loops end only once each press has moved selected.
        while (menu.selected > item) {
            Phone.press(UP);
        }
        while (menu.selected < item) {
            Phone.press(DOWN);
        }
        Phone.press(FIRE);
    }

    /** Starts a game from the main menu and waits until it takes keys. */
    static GameState play() {
        pick(1);
        waitTop(GameScene.class, 5000);
        final GameScene scene = (GameScene) GameCanvas2.topScreen();
        // Without the countdown check, the first keys of a test could arrive before the game takes
        // them.
        assertTrue(Phone.waitFor(() -> scene.game != null && scene.game.started
                && GameScene.startCountdown <= 0, 3000));
        return scene.game;
    }

    /** Ends the game through the pause menu and its confirmation. */
    static void endGame() {
        Phone.press(LEFT_SOFT);
        waitTop(MenuScreen2.class, 1000);
        // The third pause item ends the game; the first resumes and the second is sound.
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(FIRE);
        waitTop(MenuScene2.class, 1000);
        // The second choice confirms; the first goes back to the pause menu.
        Phone.press(DOWN);
        Phone.press(FIRE);
        waitTop(MainMenu2.class, 1000);
    }
}
