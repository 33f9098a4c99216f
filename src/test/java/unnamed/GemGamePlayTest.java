/*
 * Drives the gem game end to end with simulated key presses and checks a new game, swaps on boards
 * laid out by GemGameProbe.setBoard, cascades, the idle hint, pausing, the level bonus, the
 * no-move ending and the saved best score after a restart. The tests run in name order and share
 * one running game, so each one starts from the screen, board and score the one before it left.
 * Private board fields and methods are read, set and called by reflection through GemGameProbe,
 * and most checks wait on a condition with a deadline rather than a fixed sleep.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Gem game play, with the keys on boards laid out by the test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GemGamePlayTest {

    /**
     * Launches once for the whole class; every test assumes the main menu this reaches.
     */
    @BeforeClass
    public static void launch() {
        assertTrue(GemGameProbe.launch());
    }

    /**
     * Copies each row as well, so the snapshot keeps the old gems while the board changes its live
     * gemTypes rows in place.
     */
    private static byte[][] copy(byte[][] grid) {
        byte[][] c = new byte[grid.length][];
        for (int i = 0; i < grid.length; i++) {
            c[i] = (byte[]) grid[i].clone();
        }
        return c;
    }

    /** Selects the gem under the cursor and moves it with an arrow, then waits for the board. */
    private static boolean swap(int arrow, long ms) {
        Phone.press(-5);
        Phone.press(arrow);
        // State 5 is the one GemGameProbe.newGame waits on for the cursor, so callers read gems
        // and score only after the board is back in it; a false result means the deadline passed
        // first.
        return Phone.waitFor(() -> GemGameProbe.board().state == 5, ms);
    }

    /** The cell painted as it is age ms into its state. */
    private static int[] paint(Layout cell, long age) {
        Image image = Image.createImage(240, 320);
        // Backdating the state start makes the cell draw the frame it would show age ms into its
        // state, without waiting.
        cell.stateStartTime = System.currentTimeMillis() - age;
        cell.paint(image.getGraphics());
        int size = Layout.getCellSize();
        int[] rgb = new int[size * size];
        // Reads only the cell's own square at its area; the 240x320 image has to cover areaX and
        // areaY plus one cell size.
        image.getRGB(rgb, 0, size, cell.areaX, cell.areaY, size, size);
        return rgb;
    }

    @Test
    public void a_newGameFillsTheBoardWithoutLinesAndWithAMoveThenTheCursor() {
        assertTrue(GemGameProbe.newGame());
        BoardScreen board = GemGameProbe.board();
        // A count of 0 means the fresh board holds no line.
        assertEquals(0, GemGameProbe.call(board, "findMatches", Boolean.FALSE));
        // A nonzero first entry from findHint means at least one move exists.
        assertNotEquals(0, ((int[]) GemGameProbe.call(board, "findHint"))[0]);
        // The cursor starts at row 4, column 3, the same cell setBoard puts it on.
        assertEquals(4, GemGameProbe.get(board, "cursorRow"));
        assertEquals(3, GemGameProbe.get(board, "cursorCol"));
        assertTrue(GemGameProbe.game().isRunning());
    }

    @Test
    public void b_aSwapThatMakesALineStaysAnyOtherSwapsBack() {
        // Row 4 of the base pattern (r + 2c) % 7 reads 4 6 1 3 5 0 2 4 6; the changes make it 4 1
        // 1 0 1 0 2 4 6.
        GemGameProbe.setBoard(GemGameProbe.ONE_MOVE);
        byte[][] before = copy(GemGameProbe.gems());
        // A picked gem steps through its frames; fire again drops the pick.
        Layout cell = ((Layout[][]) GemGameProbe.get(GemGameProbe.board(), "cells"))[4][3];
        Phone.press(-5);
        assertEquals(3, cell.state);
        // The picked gem looks different at 0 ms and at 320 ms, so its drawing depends on time in
        // the state.
        assertFalse(Arrays.equals(paint(cell, 0), paint(cell, 320)));
        Phone.press(-5);
        assertEquals(2, cell.state);
        // Moving the 0 up puts it in row 3, which reads 3 5 0 2 4 at columns 0 to 4, so it joins
        // only one other 0 and the swap is undone.
        assertTrue(swap(-1, 2000));
        assertArrayEquals(before, GemGameProbe.gems());
        assertEquals(0, GemGameProbe.game().score);
        // Only the cancelled swap is counted; the score stays 0.
        assertEquals(1, GemGameProbe.game().cancelledSwaps);

        // The 0 goes to (4,4), making 1 1 1 at columns 1 to 3; the longer wait covers the
        // explosion, fall and refill.
        assertTrue(swap(-4, 5000));
        // Column 4 takes no part in the line, so the 0 that moved there stays.
        assertEquals(0, GemGameProbe.gems()[4][4]);
        // At least the 10 for the line; a refill may add more lines.
        assertTrue(GemGameProbe.game().score >= 10);
    }

    @Test
    public void c_linesExplodeGemsFallAndRefillAndCascadesChainWithABonus() {
        // The extra 1s at (5,3) and (6,3) mean the 1 moving into (4,3) completes both row 4 and
        // column 3.
        GemGameProbe.setBoard(GemGameProbe.TWO_LINES);
        GameScreen game = GemGameProbe.game();
        int score = game.score;
        int cascades = game.cascades;
        assertTrue(swap(-4, 8000));
        // two lines of 3, then the fall lines up four 0s in row 4: 10 + 10 + 20, and 20 for the chain
        assertTrue(game.score - score >= 60);
        assertTrue(game.cascades > cascades);
        // column 1 lost one gem: the one above fell into row 4
        assertEquals(5, GemGameProbe.gems()[4][1]);
        // The bounds 10 and 9 match the board's rows and columns; every refilled gem has to be a
        // valid gem type.
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 9; c++) {
                assertTrue(GemGameProbe.gems()[r][c] < Layout.gemCount);
            }
        }
        // the bar moves once a refill, not once a frame
        assertTrue(game.bonusCount > 0 && game.bonusCount < 60);
    }

    @Test
    public void d_aHintAfterFifteenIdleSeconds() {
        GemGameProbe.setBoard(GemGameProbe.ONE_MOVE);
        final Layout[][] cells = (Layout[][]) GemGameProbe.get(GemGameProbe.board(), "cells");
        // Backdating the board's state start by 15.5 s makes it count as idle for longer than 15 s
        // without a real wait.
        GemGameProbe.board().stateStartTime = System.currentTimeMillis() - 15500;
        // The hint lights both cells of the only move, the 0 at (4,3) and the 1 at (4,4).
        assertTrue(Phone.waitFor(() -> GemGameProbe.get(cells[4][3], "highlighted").equals(Boolean.TRUE)
                && GemGameProbe.get(cells[4][4], "highlighted").equals(Boolean.TRUE), 2000));
    }

    @Test
    public void e_pauseBySoftKeyAndByAnInterruptionThenResume() {
        GameScreen game = GemGameProbe.game();
        // Kept so the board's clock can be compared after the pause.
        long started = GemGameProbe.board().stateStartTime;
        Phone.press(-6);
        // The left soft key shows the save screen's displayable and pauses the game.
        assertSame(GemGameProbe.save().getDisplayable(), Phone.current());
        assertTrue(game.isPaused());
        Phone.sleep(500);
        Phone.press(-7);
        assertTrue(Phone.waitFor(() -> Phone.current() == App.instance && game.isRunning(), 2000));
        // The board's state start moves forward by at least the 500 ms spent paused, so paused
        // time doesn't count toward the board's timing.
        assertTrue(GemGameProbe.board().stateStartTime >= started + 500);

        // a call takes the display, the phone pauses the program and resumes it afterwards
        Phone.midlet.pauseApp();
        // A new Form takes the display the way an incoming call would.
        DisplayUtil.getDisplay().setCurrent(new Form("call"));
        assertTrue(Phone.waitFor(() -> game.isPaused() && !App.instance.isShown(), 2000));
        Phone.sleep(300);
        Phone.midlet.startApp();
        assertTrue(Phone.waitFor(() -> Phone.current() == App.instance && game.isRunning(), 2000));
    }

    @Test
    public void f_aFullBarGivesTheLevelBonusWhichEndsTheDemo() {
        GemGameProbe.setBoard(GemGameProbe.ONE_MOVE);
        GameScreen game = GemGameProbe.game();
        ((SidePanel) GemGameProbe.get(game, "sidePanel")).advanceBy(100);
        int score = game.score;
        // Fire then right is the same swap that makes a line in ONE_MOVE.
        Phone.press(-5);
        Phone.press(-4);
        // Waits for board state 12, then for the main menu that ends the demo.
        assertTrue(Phone.waitFor(() -> GemGameProbe.board().state == 12, 5000));
        assertTrue(GemGameProbe.waitMenu(6000));
        // the line, then ten bonus gems of level 2
        assertTrue(game.score >= score + 10 + 10 * 20);
        // The final score becomes the best score, which the last test reads back after a restart.
        assertEquals(game.score, GemGameProbe.save().highScore);
    }

    @Test
    public void g_noMoveLeftShowsTheMessageThenEndsTheGame() {
        assertTrue(GemGameProbe.newGame());
        // No changes gives the plain base pattern, with no line and no move.
        GemGameProbe.setBoard(new int[0][]);
        BoardScreen board = GemGameProbe.board();
        // Combo count and column height are cleared before forcing state 10, after which the board
        // has to reach state 11 within a second.
        GemGameProbe.set(board, "comboCount", Byte.valueOf((byte) 0));
        GemGameProbe.set(board, "maxColumnHeight", Integer.valueOf(0));
        board.setState((byte) 10);
        assertTrue(Phone.waitFor(() -> GemGameProbe.board().state == 11, 1000));
        // The no-move board is counted once and its message shown before the game returns to the
        // menu.
        assertEquals(1, GemGameProbe.game().noMoveBoards);
        assertEquals(Boolean.TRUE, GemGameProbe.get(GemGameProbe.game(), "messageVisible"));
        assertTrue(GemGameProbe.waitMenu(4000));
    }

    @Test
    public void h_theBestScoreIsSavedAndShownAfterARestart() throws Exception {
        int best = GemGameProbe.save().highScore;
        // Depends on an earlier test in name order having set a best score above 0.
        assertTrue(best > 0);
        RecordStore rs = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
        // Record 1 of the first record store begins with the best score as a 4-byte big-endian
        // int, which readInt decodes.
        assertEquals(best, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
        rs.closeRecordStore();
        // Two right soft key presses: the exit asks, then confirms, leaving to the host screen.
        Phone.press(-7);
        Phone.press(-7);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof AppHost, 2000));
        assertTrue(GemGameProbe.launch());
        // After the relaunch, the main menu (screen 0) shows the best score read back from the
        // store.
        assertEquals(best, ((MainMenu) App.instance.getScreen((byte) 0)).highScore);
    }
}
