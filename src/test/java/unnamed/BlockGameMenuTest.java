/*
 * Drives the block game's main menu with key presses and checks what each item opens and changes.
 * The tests share one running game: each starts with menu(), which relaunches only when the main
 * menu is not on top, so every test must finish back on MainMenu2. Static GameScene and
 * GameCanvas2 fields outlive a test, so they are set directly before a page opens and restored at
 * the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.BlockGameDriver.DOWN;
import static unnamed.BlockGameDriver.FIRE;
import static unnamed.BlockGameDriver.RIGHT;
import static unnamed.BlockGameDriver.RIGHT_SOFT;
import static unnamed.BlockGameDriver.UP;
import static unnamed.BlockGameDriver.menu;
import static unnamed.BlockGameDriver.pick;
import static unnamed.BlockGameDriver.waitTop;

import org.junit.Test;

/**
 * Block game jobs 1, 2 and 8 to 11: splash and main menu, game type, records, help, options and
 * the about page.
 */
public class BlockGameMenuTest {

    @Test
    public void splashLeadsToTheMainMenuShowingTheCurrentMode() {
        BlockGameDriver.launch();
        // Each mode has two table entries starting at 7, so mode 0 reads entry 7 and mode 2 reads
        // entry 11.
        assertEquals(Strings2.texts[7 + 2 * GameScene.gameMode], MainMenu2.difficultyLabel);
    }

    @Test
    public void gameTypeSetsTheModeAndALockedModeShowsTheUnavailablePage() {
        menu();
        pick(2);
        waitTop(MenuScene.class, 1000);
        Phone.press(DOWN);
        Phone.press(FIRE);
        waitTop(MainMenu2.class, 1000);
        assertEquals(1, GameScene.gameMode);
        assertEquals(Strings2.texts[Strings2.modeName1], MainMenu2.difficultyLabel);

        // Locked, the same choice opens TitleScreen and leaves the mode at 1. The finally block
        // unlocks even when an assertion fails, so later tests see an unlocked game.
        GameCanvas2.locked = true;
        try {
            pick(2);
            waitTop(MenuScene.class, 1000);
            Phone.press(DOWN);
            Phone.press(FIRE);
            waitTop(TitleScreen.class, 1000);
            assertEquals(1, GameScene.gameMode);
            Phone.press(RIGHT_SOFT);
            waitTop(MenuScene.class, 1000);
        } finally {
            GameCanvas2.locked = false;
        }
        Phone.press(UP);
        Phone.press(UP);
        Phone.press(FIRE);
        waitTop(MainMenu2.class, 1000);
        assertEquals(0, GameScene.gameMode);
    }

    @Test
    public void recordsShowTheBestRunOfTheCurrentMode() {
        menu();
        // The records page reads the bests of the current mode, so mode 2 and its fields are set
        // first. The mode is put back to 0 at the end.
        GameScene.gameMode = 2;
        GameScene.bestScore2 = 4321;
        GameScene.bestTime2 = 987;
        pick(3);
        waitTop(GameOverScreen.class, 1000);
        GameOverScreen page = (GameOverScreen) GameCanvas2.topScreen();
        assertEquals(Strings2.texts[15], page.message);
        assertEquals(4321, page.score);
        assertEquals(987, page.tenths);
        assertTrue(Phone.waitFor(() -> page.finished, 3000));
        Phone.press(FIRE);
        waitTop(MainMenu2.class, 1000);
        GameScene.gameMode = 0;
    }

    @Test
    public void helpIsPagedWithTheArrows() {
        menu();
        pick(4);
        waitTop(PagedTextScreen.class, 1000);
        PagedTextScreen help = (PagedTextScreen) GameCanvas2.topScreen();
        // At least two pages are needed so DOWN can reach page 1. The second UP on page 0 keeps it
        // at 0, so paging stops at the first page and does not wrap.
        assertTrue(help.pageCount >= 2);
        assertEquals("HOW TO PLAY", help.lines.elementAt(0));
        Phone.press(DOWN);
        assertEquals(1, help.page);
        Phone.press(UP);
        Phone.press(UP);
        assertEquals(0, help.page);
        Phone.press(RIGHT_SOFT);
        waitTop(MainMenu2.class, 1000);
    }

    @Test
    public void optionsAreAppliedSavedAndClearTheScoresAfterConfirming() {
        menu();
        GameScene.startLevel = 1;
        GameScene.showGhost = false;
        GameScene.bestScore0 = 777;
        pick(5);
        waitTop(MainMenuScreen.class, 1000);
        // RIGHT on the second row raises the start level to 2, and FIRE on the third toggles the
        // ghost. Two more rows down, FIRE opens the confirmation for clearing scores.
        Phone.press(DOWN);
        Phone.press(RIGHT);
        Phone.press(DOWN);
        Phone.press(FIRE);
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(FIRE);
        waitTop(OptionsScreen.class, 1000);
        Phone.press(DOWN);
        Phone.press(FIRE);
        waitTop(MainMenuScreen.class, 1000);
        assertEquals(0, GameScene.bestScore0);
        Phone.press(DOWN);
        Phone.press(FIRE);
        waitTop(CreditsScreen.class, 1000);
        Phone.press(FIRE);
        waitTop(MainMenuScreen.class, 1000);
        for (int i = 0; i < 5; i++) {
            Phone.press(UP);
        }
        Phone.press(FIRE);
        waitTop(MainMenu2.class, 1000);
        assertEquals(2, GameScene.startLevel);
        assertTrue(GameScene.showGhost);

        // Overwriting the fields and reloading shows that leaving the page stored the chosen
        // values. The loaded values match the page's choices, not these.
        GameScene.startLevel = 9;
        GameScene.showGhost = false;
        GameScene.bestScore0 = 5;
        GameCanvas2.loadPrefs();
        assertEquals(2, GameScene.startLevel);
        assertTrue(GameScene.showGhost);
        assertEquals(0, GameScene.bestScore0);
    }

    @Test
    public void aboutShowsTheWebsiteUntilAKey() {
        menu();
        pick(6);
        waitTop(CreditsScreen.class, 1000);
        CreditsScreen about = (CreditsScreen) GameCanvas2.topScreen();
        assertEquals(Strings2.texts[Strings2.websiteLabel], about.scroller.title);
        Phone.press(DOWN);
        waitTop(MainMenu2.class, 1000);
    }
}
