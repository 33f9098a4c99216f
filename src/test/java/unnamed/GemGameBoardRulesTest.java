/*
 * Checks the gem board's line finding, scoring, gravity, refill and hint on the running game's own
 * board, reached through GemGameProbe helpers that call members by name. The game is launched once
 * for the class and waits at its menu. Each test writes the cells it needs as (row, column, gem)
 * triples, and the score accumulates on the shared game object across tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The gem board's rules and the saved records, on the game's own board and record store while the
 * game waits at its menu (so no frame loop runs).
 */
public class GemGameBoardRulesTest {

    @BeforeClass
    public static void launch() {
        assertTrue(GemGameProbe.launch());
    }

    /**
     * Writes the triples, then returns the number of lines findMatches reports. With apply set,
     * the lines' points also go to the game score.
     */
    private static int matches(int[][] changes, boolean apply) {
        GemGameProbe.setBoard(changes);
        return ((Integer) GemGameProbe.call(GemGameProbe.board(), "findMatches", Boolean.valueOf(apply))).intValue();
    }

    @Test
    public void linesOfThreeOrMoreAcrossOrDownAreFound() {
        // Without changes the board must hold no line, and two gems are too few. Three across row
        // 0, or down column 8 in rows 7 to 9, make one line each.
        assertEquals(0, matches(new int[0][], false));
        assertEquals(0, matches(new int[][] {{0, 0, 6}, {0, 1, 6}}, false));
        assertEquals(1, matches(new int[][] {{0, 0, 5}, {0, 1, 5}, {0, 2, 5}}, false));
        assertEquals(1, matches(new int[][] {{7, 8, 6}, {8, 8, 6}, {9, 8, 6}}, false));
        // a line across and one down from its end: two lines start
        assertEquals(2, matches(new int[][] {{0, 0, 5}, {0, 1, 5}, {0, 2, 5}, {1, 2, 5}, {2, 2, 5}}, true));
        // empty cells never make a line
        assertEquals(0, matches(new int[][] {{0, 0, 127}, {0, 1, 127}, {0, 2, 127}}, false));
    }

    @Test
    public void aLineScoresByItsLengthOnce() {
        // A line along row 9 of length 3 to 7 counts once and scores 10, 20, 30, 50 or 50.
        int[] points = {10, 20, 30, 50, 50};
        for (int length = 3; length <= 7; length++) {
            int[][] line = new int[length][];
            for (int c = 0; c < length; c++) {
                line[c] = new int[] {9, c, 6};
            }
            int score = GemGameProbe.game().score;
            assertEquals(1, matches(line, true));
            assertEquals(points[length - 3], GemGameProbe.game().score - score);
        }
    }

    @Test
    public void matchedGemsAreReplacedByThoseAboveAndTheTopIsRefilled() {
        // findMatches leaves no cell marked on a board without lines
        assertEquals(0, matches(new int[0][], false));
        BoardScreen board = GemGameProbe.board();
        byte[][] gems = GemGameProbe.gems();
        byte[][] before = new byte[10][];
        for (int r = 0; r < 10; r++) {
            before[r] = (byte[]) gems[r].clone();
        }
        byte[][] mask = (byte[][]) GemGameProbe.get(board, "matchMask");
        // A zero in matchMask marks a cell as removed: column 1 at row 4 and column 3 in rows 4 to
        // 6.
        mask[4][1] = mask[4][3] = mask[5][3] = mask[6][3] = 0;
        GemGameProbe.set(board, "comboCount", Byte.valueOf((byte) 0));
        GemGameProbe.call(board, "dropGems");
        // Gems above each gap fall by its size: one row in column 1, three in column 3. The
        // emptied top cells hold 127, column 2 stays put, and columnHeights records 1 and 3
        // emptied cells.
        for (int r = 0; r < 4; r++) {
            assertEquals(before[r][1], gems[r + 1][1]);
            assertEquals(before[r][3], gems[r + 3][3]);
        }
        assertEquals(127, gems[0][1]);
        assertEquals(127, gems[2][3]);
        assertEquals(before[3][2], gems[3][2]);
        assertArrayEquals(new byte[] {0, 1, 0, 3, 0, 0, 0, 0, 0}, (byte[]) GemGameProbe.get(board, "columnHeights"));

        GemGameProbe.call(board, "spawnGems");
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 9; c++) {
                assertTrue(gems[r][c] >= 0 && gems[r][c] < Layout.gemCount);
            }
        }
    }

    @Test
    public void theHintFindsTheOnlyMoveOrReportsNone() {
        GemGameProbe.setBoard(new int[0][]);
        // A first element of 0 means no move exists. On the last board the hint must leave every
        // gem where it was.
        assertEquals(0, ((int[]) GemGameProbe.call(GemGameProbe.board(), "findHint"))[0]);
        GemGameProbe.setBoard(GemGameProbe.ONE_MOVE);
        assertArrayEquals(new int[] {1, 4, 3}, (int[]) GemGameProbe.call(GemGameProbe.board(), "findHint"));
        GemGameProbe.setBoard(new int[][] {{0, 0, 0}, {1, 0, 0}, {2, 0, 1}, {3, 0, 0}});
        byte[][] before = new byte[10][];
        for (int r = 0; r < 10; r++) {
            before[r] = (byte[]) GemGameProbe.gems()[r].clone();
        }
        assertArrayEquals(new int[] {2, 2, 0}, (int[]) GemGameProbe.call(GemGameProbe.board(), "findHint"));
        assertArrayEquals(before, GemGameProbe.gems());
    }

    @Test
    public void theRecordStoreKeepsTheBestScoreAndSettings() throws Exception {
        // 200 does not replace 300. A fresh SaveGame reading the store sees 300, so checkHighScore
        // wrote it, and the settings read back as sound on and help off.
        SaveGame save = GemGameProbe.save();
        save.checkHighScore(300);
        save.checkHighScore(200);
        SaveGame again = new SaveGame();
        again.load();
        again.loadRecords();
        assertEquals(300, again.highScore);
        assertTrue(again.isSettingOn(SaveGame.SETTING_SOUND));
        assertFalse(again.isSettingOn(SaveGame.SETTING_HELP));
    }
}
