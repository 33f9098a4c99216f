/*
 * Checks the block game's rules directly on boards, pieces, scoring, the queue and run records,
 * without any screen. Each piece's shape is read back by placing every rotation on an empty board
 * and listing its cells relative to the anchor. Those lists are the reference for the exhaustive
 * placement test and the drawing test. The last test changes static best-run fields and the stored
 * game mode, which other tests also read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Rules of the block game that the play jobs rest on: pieces against the well, kicks, full rows,
 * scoring and levels, the 7-bag queue and the best run of each mode.
 */
public class BlockGameRulesTest {

    private static Piece[] pieces() {
        return new Piece[] {new Tetromino(), new Tetromino2(), new Tetromino3(), new Tetromino4(),
                new PieceRules(), new PieceT(), new SquareShape()};
    }

    /** Cells of the piece relative to its anchor, as Piece.place writes them into the well. */
    private static int[][] shape(Piece p, int rot) {
        // Column 4, row 15 is far enough from every wall for all four cells to land inside. Fewer
        // cells fail the assert, and more overflow the array.
        Board b = new Board();
        p.place(b, 4, 15, rot);
        int[][] cells = new int[4][];
        int n = 0;
        for (int row = 0; row < 30; row++) {
            for (int col = 0; col < 10; col++) {
                if (b.hasBlock(col, row)) {
                    cells[n++] = new int[] {col - 4, row - 15};
                }
            }
        }
        assertEquals(4, n);
        return cells;
    }

    private static Board boardWith(int col, int row) {
        Board b = new Board();
        b.getRow(row).setCell(col, (byte) 1, (byte) 0);
        return b;
    }

    @Test
    public void everyPieceFitsExactlyWhereItsCellsAreFreeAndFallsOnlyOntoFreeCells() {
        Piece[] all = pieces();
        int[][][][] shapes = new int[all.length][4][][];
        for (int k = 0; k < all.length; k++) {
            for (int rot = 0; rot <= all[k].maxRotation; rot++) {
                shapes[k][rot] = shape(all[k], rot);
            }
        }
        // the well empty (filled cell at -1,-1) or with one filled cell anywhere
        for (int fill = -1; fill < 300; fill++) {
            // Values 0 to 299 cover each cell once: fill 23 is column 3, row 2.
            int fc = fill < 0 ? -1 : fill % 10;
            int fr = fill < 0 ? -1 : fill / 10;
            Board b = fill < 0 ? new Board() : boardWith(fc, fr);
            for (int k = 0; k < all.length; k++) {
                Piece p = all[k];
                for (int rot = 0; rot <= p.maxRotation; rot++) {
                    int[][] cells = shapes[k][rot];
                    // Anchors run past every edge, columns -3 to 12 and rows -2 to 32, so both
                    // sides of each wall are tried.
                    for (int col = -3; col < 13; col++) {
                        for (int row = -2; row < 33; row++) {
                            boolean inside = true;
                            boolean hit = false;
                            for (int i = 0; i < 4; i++) {
                                int c = col + cells[i][0];
                                int r = row + cells[i][1];
                                // A cell fits within columns 0 to 9 and no lower than row 29. Rows
                                // have no lower limit, so cells above the top of the well still
                                // count as inside.
                                inside &= c >= 0 && c <= 9 && r <= 29;
                                hit |= c == fc && r == fr;
                            }
                            String at = "type " + p.pieceType + " rot " + rot + " at " + col + "," + row
                                    + " filled " + fc + "," + fr;
                            assertEquals(at, inside && !hit, p.canPlace(b, col, row, rot));
                            if (inside && !hit) {
                                // Wherever the piece fits, canMoveDown must agree with canPlace
                                // one row lower.
                                assertEquals(at, p.canPlace(b, col, row + 1, rot), p.canMoveDown(b, col, row, rot));
                            }
                        }
                    }
                }
            }
        }
    }

    @Test
    public void movesStopAtWallsAndCellsAndDropsScoreTheirRows() {
        Board b = new Board();
        Scoring s = new Scoring(0, 1);
        ActivePiece p = new ActivePiece(new SquareShape(), b);
        // Moving left until refused leaves the square at column 0. The block at column 3 then
        // stops it at column 1.
        while (p.moveLeft()) {
        }
        assertEquals(0, p.col);
        b.getRow(10).setCell(3, (byte) 1, (byte) 0);
        while (p.moveRight()) {
        }
        assertEquals(1, p.col);
        assertEquals(29, p.dropRow);
        // One soft step moves the square to row 11 and scores 1. The hard drop from 11 to 29 adds
        // 2 × 18 = 36, for 37. A step at the bottom fails and adds nothing.
        assertTrue(p.step(s, true));
        assertEquals(11, p.row);
        assertEquals(1, s.score);
        p.hardDrop(s);
        assertEquals(29, p.row);
        assertEquals(1 + 2 * 18, s.score);
        assertFalse(p.step(s, true));
        assertEquals(37, s.score);
    }

    @Test
    public void rotationKicksOffTheWallAndFailsWhenNoKickFits() {
        Board b = new Board();
        ActivePiece p = new ActivePiece(new PieceT(), b);
        assertTrue(p.rotateClockwise());
        while (p.moveLeft()) {
        }
        assertEquals(0, p.col);
        // flat on the left wall it needs columns col-2..col+1, so the third kick moves it right
        assertTrue(p.rotateClockwise());
        assertEquals(2, p.rotation);
        assertEquals(2, p.col);
        assertEquals(11, p.row);
        assertTrue(p.rotateCounterClockwise());
        assertEquals(1, p.rotation);

        // Row 27 is filled across under the dropped piece's position. The failed rotation must
        // leave rotation, row and column unchanged.
        ActivePiece t = new ActivePiece(new Tetromino(), b);
        t.hardDrop(new Scoring(0, 1));
        for (int col = 0; col < 10; col++) {
            b.getRow(27).setCell(col, (byte) 1, (byte) 0);
        }
        int row = t.row;
        assertFalse(t.rotateClockwise());
        assertEquals(0, t.rotation);
        assertEquals(row, t.row);
        assertEquals(4, t.col);
    }

    @Test
    public void fullRowsAreCountedClearedAndTheRowsAboveDropWithoutStaleLinks() {
        Board b = new Board();
        Piece i = new PieceT();
        // Clearing removes two rows, so the piece's cells at rows 26 and 27 in column 0 move down
        // to 28 and 29. The cell at column 5, row 25 lands at row 27.
        i.place(b, 0, 27, 1);
        for (int row = 28; row <= 29; row++) {
            for (int col = 1; col < 10; col++) {
                b.getRow(row).setCell(col, (byte) 2, (byte) 0);
            }
        }
        b.getRow(25).setCell(5, (byte) 3, (byte) 0);
        assertEquals(2, b.countFullRows());
        assertEquals(2, b.clearFullRows());
        assertEquals(0, b.countFullRows());
        assertTrue(b.hasBlock(0, 28));
        assertTrue(b.hasBlock(0, 29));
        assertFalse(b.hasBlock(1, 29));
        assertTrue(b.hasBlock(5, 27));
        assertFalse(b.hasBlock(0, 27));
        // the I piece's lower cell lost its link to the cleared row; the cell above keeps its link down
        assertEquals(0, b.getRow(29).getShape(0) & 2);
        assertEquals(2, b.getRow(28).getShape(0) & 2);
    }

    @Test
    public void linesScoreByLevelAndRaiseItEveryTenLinesWhileTheRunModesEndOnLinesOrTime() {
        // Level 1 scores 100 for one line and 800 for four, and nine lines leave a goal of 1. Two
        // more lines score 300 at level 1 before the level rises to 2, and the goal becomes 10 - 1
        // = 9. Four lines at level 2 score 1600.
        Scoring s = new Scoring(0, 1);
        assertFalse(s.addLines(1));
        assertFalse(s.addLines(4));
        assertFalse(s.addLines(4));
        assertEquals(100 + 800 + 800, s.score);
        assertEquals(1, s.goal);
        assertTrue(s.addLines(2));
        assertEquals(2, s.level);
        assertEquals(9, s.goal);
        assertEquals(1700 + 300, s.score);
        assertFalse(s.addLines(4));
        assertEquals(2000 + 1600, s.score);
        assertFalse(s.isOver());

        // In this run, nine clears of four lines keep level 3 and do not end the game. The tenth,
        // 40 lines in all, ends it. The timed game ends exactly at TIME_LIMIT.
        Scoring run = new Scoring(2, 3);
        for (int n = 0; n < 9; n++) {
            assertFalse(run.addLines(4));
        }
        assertEquals(3, run.level);
        assertFalse(run.isOver());
        run.addLines(4);
        assertTrue(run.isOver());

        Scoring timed = new Scoring(1, 1);
        timed.addTime(Scoring.TIME_LIMIT - 1);
        assertFalse(timed.isOver());
        timed.addTime(1);
        assertTrue(timed.isOver());
    }

    @Test
    public void everyPieceIsDrawnCentredOnItsPanelSpotInEachRotation() {
        GameView2.cellSize = 8;
        for (Piece p : pieces()) {
            for (int rot = 0; rot <= p.maxRotation; rot++) {
                int minX = 9, maxX = -9, minY = 9, maxY = -9;
                for (int[] c : shape(p, rot)) {
                    minX = Math.min(minX, c[0]);
                    maxX = Math.max(maxX, c[0]);
                    minY = Math.min(minY, c[1]);
                    maxY = Math.max(maxY, c[1]);
                }
                // the middle of the drawn cells, in pixels from the spot the panel passes
                String at = "type " + p.pieceType + " rot " + rot;
                // The midpoint of the cells, in 8-pixel cells, plus the offset must be 0. Cells
                // from x -1 to 1 give (-1 + 1 + 1) × 8 / 2 = 4, so the offset must be -4.
                assertEquals(at, 0, (minX + maxX + 1) * 8 / 2 + p.getDrawOffsetX(rot));
                assertEquals(at, 0, (minY + maxY + 1) * 8 / 2 + p.getDrawOffsetY(rot));
            }
        }
    }

    @Test
    public void aTextFileShorterThanItsTableLeavesTheRestEmpty() throws Exception {
        Phone.start();
        String[] target = new String[51];
        Method read = Strings2.class.getDeclaredMethod("readTextFile", String.class, String.class, String[].class);
        read.setAccessible(true);
        // the help page has far fewer CR LF lines than the 51 entries of the UI text table
        read.invoke(null, "en", "help.txt", target);
        // Entries the file does not reach come back as empty strings, not null.
        assertTrue(target[0].startsWith("HOW TO PLAY"));
        assertEquals("", target[1]);
        assertEquals("", target[50]);
    }

    @Test
    public void theQueueKeepsFourPiecesAndDealsEveryTypeOncePerSeven() {
        PieceQueue q = new PieceQueue();
        Board b = new Board();
        q.updateQueue();
        // Three groups of seven draws each hold every type once, and the queue is back to four
        // after every take.
        for (int bag = 0; bag < 3; bag++) {
            boolean[] seen = new boolean[8];
            for (int n = 0; n < 7; n++) {
                int type = q.takeNext(b).shape.pieceType;
                assertFalse(seen[type]);
                seen[type] = true;
                assertEquals(4, q.queue.size());
            }
        }
    }

    @Test
    public void eachModeKeepsItsOwnBestRunAndTheBestsSurviveSaveAndLoad() throws Exception {
        Achievements.resetDefaults();
        GameScene.gameMode = 0;
        // Each record is compared with the best of the current mode. A lower score with a higher
        // level and more lines does not replace 500.
        assertTrue(new RunRecord(500, 2, 12, 60000).improved);
        assertFalse(new RunRecord(400, 5, 30, 60000).improved);
        assertEquals(500, GameScene.bestScore0);
        assertEquals(2, GameScene.bestLevel0);
        assertEquals(12, GameScene.bestLines0);

        GameScene.gameMode = 1;
        assertTrue(new RunRecord(300, 1, 4, 120000).improved);
        assertEquals(300, GameScene.bestScore1);
        assertEquals(500, GameScene.bestScore0);

        GameScene.gameMode = 2;
        // lines still to clear: no time is recorded
        assertFalse(new RunRecord(900, 1, 3, 30000).improved);
        // In mode 2, a record counts only when lines still to clear is 0 or less, and a faster
        // time wins: 95000 is stored as 950, 96000 loses, and 90000 replaces it with 900 along
        // with its lower score 700.
        assertTrue(new RunRecord(800, 1, 0, 95000).improved);
        assertEquals(950, GameScene.bestTime2);
        assertFalse(new RunRecord(999, 1, -2, 96000).improved);
        assertTrue(new RunRecord(700, 1, -1, 90000).improved);
        assertEquals(900, GameScene.bestTime2);
        assertEquals(700, GameScene.bestScore2);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Achievements.save(new DataOutputStream(bytes));
        Achievements.clearAll();
        assertEquals(0, GameScene.bestScore0);
        assertEquals(Achievements.NO_TIME, GameScene.bestTime2);
        // Loading after clearAll restores the three bests and mode 2, so the saved data includes
        // the game mode.
        Achievements.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, GameScene.gameMode);
        assertEquals(500, GameScene.bestScore0);
        assertEquals(300, GameScene.bestScore1);
        assertEquals(900, GameScene.bestTime2);
    }
}
