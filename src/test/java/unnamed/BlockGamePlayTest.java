/*
 * Plays the block game through key presses and checks movement, line clears, the pause menu, an
 * app interruption and game over against the live GameState. Each test enters through menu() and
 * play(), which waits until the game takes keys. Most tests leave with endGame so the next one
 * finds the main menu. Where a test edits the well itself, it holds the game's monitor, so no code
 * synchronized on the same object runs meanwhile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.BlockGameDriver.DOWN;
import static unnamed.BlockGameDriver.FIRE;
import static unnamed.BlockGameDriver.LEFT;
import static unnamed.BlockGameDriver.LEFT_SOFT;
import static unnamed.BlockGameDriver.RIGHT;
import static unnamed.BlockGameDriver.UP;
import static unnamed.BlockGameDriver.endGame;
import static unnamed.BlockGameDriver.menu;
import static unnamed.BlockGameDriver.play;
import static unnamed.BlockGameDriver.waitTop;

import org.junit.Test;

/**
 * Block game jobs 3 to 7: play, full rows, the pause menu, a phone interruption and game over
 * with its saved records.
 */
public class BlockGamePlayTest {

    /**
     * Scans the whole 10 by 30 well. After a single hard drop into an empty well, the count must
     * be 4, one piece.
     */
    private static int cells(Board b) {
        int n = 0;
        for (int row = 0; row < 30; row++) {
            for (int col = 0; col < 10; col++) {
                n += b.hasBlock(col, row) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void piecesMoveRotateDropAndHold() {
        menu();
        GameScene.gameMode = 0;
        GameScene.startLevel = 1;
        GameState game = play();
        ActivePiece piece = game.falling;
        int col = piece.col;
        Phone.press(LEFT);
        assertEquals(col - 1, piece.col);
        // held down, the move repeats until the wall
        Phone.keyDown(RIGHT);
        Phone.sleep(900);
        Phone.keyUp(RIGHT);
        // No step one column right fits, so holding RIGHT carried the piece to the wall.
        assertFalse(piece.canMoveBy(1, 0, -1));

        // Rotation wraps modulo maxRotation + 1. A shape with one state (maxRotation 0) stays at 0
        // after UP, since 1 % 1 = 0. Key '1' turns back.
        int turns = piece.shape.maxRotation + 1;
        Phone.press(UP);
        assertEquals(1 % turns, piece.rotation);
        Phone.press('1');
        assertEquals(0, piece.rotation);

        int score = game.scoring.score;
        int row = piece.row;
        // A soft drop moves one row for one point. A hard drop adds two points per row from row to
        // dropRow: a piece 12 rows above its drop row adds 24.
        Phone.press(DOWN);
        assertTrue(piece.row > row);
        assertEquals(score + 1, game.scoring.score);

        Piece next = (Piece) game.next.queue.elementAt(0);
        int rows = piece.dropRow - piece.row;
        score = game.scoring.score;
        Phone.press(FIRE);
        assertEquals(score + 2 * rows, game.scoring.score);
        assertEquals(4, cells(game.well));
        assertSame(next, game.falling.shape);

        ActivePiece held = game.falling;
        // The first '0' stores the falling piece and brings in another. The second swaps it back,
        // reset to column 4, row 10.
        Phone.press('0');
        assertSame(held, game.held);
        assertNotSame(held, game.falling);
        Phone.press('0');
        assertSame(held, game.falling);
        assertEquals(4, held.col);
        assertEquals(10, held.row);
        endGame();
    }

    @Test
    public void aFullRowFlashesClearsScoresAndRaisesTheLevelWithItsBackground() {
        menu();
        GameScene.gameMode = 0;
        GameScene.startLevel = 1;
        GameState game = play();
        ActivePiece piece;
        int bottom = 0;
        // The two loops find the topmost and then the lowest row the landed piece occupies.
        // Filling that row's other cells makes the drop complete exactly one line, and goal 1
        // makes that line raise the level.
        synchronized (game) {
            piece = game.falling;
            Board landed = new Board();
            piece.shape.place(landed, piece.col, piece.dropRow, piece.rotation);
            while (!landed.getRow(bottom).isMaskSet(1023)) {
                bottom++;
            }
            while (bottom < 29 && landed.getRow(bottom + 1).isMaskSet(1023)) {
                bottom++;
            }
            for (int c = 0; c < 10; c++) {
                if (!landed.hasBlock(c, bottom)) {
                    game.well.getRow(bottom).setCell(c, (byte) 1, (byte) 0);
                }
            }
            game.scoring.goal = 1;
        }
        int score = game.scoring.score + 2 * (piece.dropRow - piece.row);
        // FIRE is held, so phase 1 is seen with the full row still on the board and flashing.
        // After release, phase 0 returns with a new piece.
        Phone.keyDown(FIRE);
        assertTrue(Phone.waitFor(() -> game.phase == 1, 1000));
        assertTrue(game.well.flashLevel > 0);
        assertEquals(1, game.well.countFullRows());
        Phone.keyUp(FIRE);
        assertTrue(Phone.waitFor(() -> game.phase == 0 && game.falling != null, 2000));
        assertEquals(0, game.well.countFullRows());
        assertEquals(0, game.well.flashLevel);
        assertEquals(1, game.scoring.lines);
        assertEquals(score + 100, game.scoring.score);
        assertEquals(2, game.scoring.level);
        assertEquals(10, game.scoring.goal);
        // the level 2 background has red in it, level 1 has none
        int[] pixel = new int[1];
        // Bits 16 to 23 of the ARGB value from getRGB are the red channel of the top-left pixel.
        GameCanvas2.backBuffer.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertTrue((pixel[0] >> 16 & 0xFF) > 0);
        endGame();
    }

    @Test
    public void thePauseMenuStopsTheClockTogglesSoundAndEndsTheGameAfterConfirming() {
        menu();
        Settings.setMuted(false);
        GameState game = play();
        Phone.press(LEFT_SOFT);
        waitTop(MenuScreen2.class, 1000);
        long time = game.scoring.time;
        Phone.sleep(300);
        assertEquals(time, game.scoring.time);
        Phone.press(FIRE);
        waitTop(GameScene.class, 1000);
        assertTrue(Phone.waitFor(() -> game.scoring.time > time, 1000));

        // The second row's FIRE toggles sound. UP and FIRE then resume from the first row.
        Phone.press(LEFT_SOFT);
        Phone.press(DOWN);
        Phone.press(FIRE);
        Phone.press(UP);
        Phone.press(FIRE);
        waitTop(GameScene.class, 1000);
        assertTrue(Settings.isMuted());
        Settings.setMuted(false);

        // FIRE on the confirmation's first answer returns to the pause menu. Selecting end again,
        // then DOWN and FIRE, confirms, so the game stops running and no timer reference remains.
        Phone.press(LEFT_SOFT);
        Phone.press(DOWN);
        Phone.press(DOWN);
        Phone.press(FIRE);
        waitTop(MenuScene2.class, 1000);
        Phone.press(FIRE);
        waitTop(MenuScreen2.class, 1000);
        Phone.press(FIRE);
        waitTop(MenuScene2.class, 1000);
        Phone.press(DOWN);
        Phone.press(FIRE);
        waitTop(MainMenu2.class, 1000);
        assertTrue(Phone.waitFor(() -> !game.isAlive(), 1000));
        assertEquals(0, GameCanvas2.timerRefCount);
    }

    @Test
    public void aPhoneInterruptionHoldsTheGameUntilTheAppIsBack() {
        menu();
        GameState game = play();
        // pauseApp sets pausedFlag and freezes the clock while the game scene stays on top.
        // startApp clears the flag and the clock moves again.
        Phone.midlet.pauseApp();
        assertTrue(GameState.pausedFlag);
        long time = game.scoring.time;
        Phone.sleep(300);
        assertEquals(time, game.scoring.time);
        assertTrue(GameCanvas2.topScreen() instanceof GameScene);
        Phone.midlet.startApp();
        assertTrue(Phone.waitFor(() -> game.scoring.time > time, 1000));
        assertFalse(GameState.pausedFlag);
        endGame();
    }

    @Test
    public void aToppedOutGameShowsTheNewRecordWhichSurvivesARestart() {
        menu();
        GameScene.gameMode = 0;
        Achievements.clearAll();
        play();
        // Hard drops stack pieces until the game tops out. The loop stops when the scene changes,
        // with 40 presses as the limit.
        for (int i = 0; i < 40 && GameCanvas2.topScreen() instanceof GameScene; i++) {
            Phone.press(FIRE);
        }
        waitTop(GameOverScreen.class, 1000);
        GameOverScreen result = (GameOverScreen) GameCanvas2.topScreen();
        assertEquals(Strings2.texts[27], result.message);
        assertTrue(result.score > 0);
        assertEquals(result.score, GameScene.bestScore0);
        assertTrue(Phone.waitFor(() -> result.finished, 3000));
        Phone.press(FIRE);
        waitTop(MainMenu2.class, 1000);

        // Setting the best to -1 in memory and relaunching shows the value comes back from
        // storage.
        GameScene.bestScore0 = -1;
        BlockGameDriver.launch();
        assertEquals(result.score, GameScene.bestScore0);
    }
}
