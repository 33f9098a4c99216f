/*
 * Runs a 10-row by 9-column match-three board. gemTypes holds each cell's gem, with 127 for empty.
 * matchMask marks cells found in lines, with 127 for unmarked and otherwise the gem. The Layout
 * objects in cells animate what the arrays hold. tick drives a timed state machine through
 * setState: a swap in state 7 either reverts or explodes (8), gems drop (9) and new gems spawn
 * (10), and state 10 chains into further explosions until the board settles. Play then returns to
 * input (5), clears a board with no moves (11) or runs a bonus round (12). handleKey acts only in
 * states 5 and 6, and paint, tick, onIdle, onAnimate and onResume each pass on to every cell.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen extends App {
    /**
     * Indexed by line length minus one and clamped to the last entry, so a line of 3 scores 10 and
     * a line of 6 or more scores 50. Only the apply pass of checkLine reads it.
     */
    private static final byte[] matchPoints = new byte[]{0, 0, 10, 20, 30, 50};
    /**
     * Combo bonus added once the board settles in state 10, indexed by the combo count minus one
     * and clamped: 1 line gives 0, 3 lines give 20, and 9 or more give 200.
     */
    private static final int[] comboPoints = new int[]{0, 10, 20, 30, 50, 70, 100, 150, 200};
    /**
     * Bar advances in percent, indexed by the combo count minus one and clamped, so four or more
     * lines give 5.
     */
    private static final byte[] chainRewards = new byte[]{0, 2, 3, 5};
    /**
     * Receives score, line, swap, cascade and board counters and shows messages; it is read back
     * for longestLine, longestCascade, bonusCount and combo.
     */
    private GameScreen stats;
    /**
     * Advanced by chain rewards after each refill and restarted after a bonus round; its
     * needsWarning result mutes the swap sounds.
     */
    private SidePanel bar;
    /**
     * Pixel size of one square cell, used both to place the cells and to fill their backgrounds.
     */
    private int cellSize;
    /**
     * Cursor position. handleKey moves it with wrap-around in state 5 but by one unwrapped step
     * when trying a swap, which is why trySwap bounds-checks it.
     */
    private int cursorRow;
    private int cursorCol;
    /**
     * Cell chosen in state 6; its swap partner is the cell at the cursor.
     */
    private int selectedRow;
    private int selectedCol;
    private Layout[][] cells;
    /**
     * Layout showing the selection highlight. During a swap it stays on the selected cell while
     * cursorRow and cursorCol already point at the neighbour, until state 7 ends.
     */
    private Layout cursorCell;
    private byte[][] gemTypes;
    private byte[][] matchMask;
    /**
     * Whether the last swap made a line; it stays set through the cascades that follow and decides
     * both the state 7 wait and the explosion sound.
     */
    private boolean swapAccepted;
    /**
     * Per column, how many top cells the last drop emptied, which is how many new gems spawnGems
     * must add there.
     */
    private byte[] columnHeights;
    /**
     * Largest entry of columnHeights; it sets the fall wait of 100 ms per row in states 9 and 10.
     */
    private int maxColumnHeight;
    /**
     * Set by each swap and cleared by dropGems, so only the first explosion after a swap waits
     * 1000 ms in state 8, and cascades wait 250 ms.
     */
    private boolean needsRefill;
    /**
     * Lines scored since the last swap, summed by findMatches(true); it picks both the bar reward
     * and the combo bonus.
     */
    private byte comboCount;
    /**
     * Explosions since the last swap, with the swap's own explosion counted as the first.
     */
    private byte cascadeCount;
    /**
     * Loaded once and shared by all instances. Entry 0 of bonusAnimations stays null, and entries
     * 1 to 3 are picked by level minus one when a bonus round starts.
     */
    private static Image bonusImage;
    private static MessageDialog2[] bonusAnimations;
    /**
     * Bonus cells still to mark in the current bonus round.
     */
    private byte bonusCountdown;
    /**
     * Bonus level from 1 to 4; it is raised when each bonus round starts and sets the round's size
     * and points.
     */
    private byte level;
    private boolean tickPending;

    public BoardScreen(GameScreen stats, SidePanel bar, int cellSize) {
        this.stats = stats;
        this.bar = bar;
        this.cellSize = cellSize;
    }

    /**
     * Puts every cell of the 10 by 9 grid into the given Layout state.
     */
    private void setAllCells(byte state) {
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 9; col++) {
                this.cells[row][col].setState(state);
            }
        }

    }

    /**
     * Enters input state 5 with the cursor on row 4, column 3, highlights that cell and activates
     * the bar.
     */
    private void startGame() {
        this.setState((byte) 5);
        this.cursorCol = 3;
        this.cursorRow = 4;
        this.cursorCell = this.cells[this.cursorRow][this.cursorCol];
        this.cursorCell.select(true);
        this.bar.activate();
    }

    private static byte randomGem() {
        return (byte) App.instance.randomInt(Layout.gemCount);
    }

    /**
     * Enters state 11 and sets all cells to state 8; after 2 s, tick either refills the board or
     * hands over to stats.
     */
    private void clearBoard() {
        this.setState((byte) 11);
        this.setAllCells((byte) 8);
        if (this.cursorCell != null) {
            this.cursorCell.select(false);
        }

    }

    private void fillBoard() {
        this.setState((byte) 1);

        // refill until the board has no ready-made lines but at least one possible move
        do {
            for (int row = 0; row < 10; row++) {
                for (int col = 0; col < 9; col++) {
                    byte gem = randomGem();
                    this.cells[row][col].setGem(gem, (byte) 0);
                    this.gemTypes[row][col] = gem;
                }
            }
        } while (this.findMatches(false) > 0 || this.findHint()[0] == 0);

        // State 2 shows the new board. After 2 s tick moves it to state 3, and after 2 s more play
        // starts.
        this.setState((byte) 2);
    }

    /**
     * Measures the run of equal gems that starts at (row, col) and goes down when vertical, else
     * right, and reports whether it is at least 3 long. With apply it also writes the gem into
     * matchMask over the run, adds the line's points and updates longestLine; without apply
     * nothing changes.
     */
    private boolean checkLine(int row, int col, boolean vertical, boolean apply) {
        int length = 1;
        byte gem;
        // 127 marks an empty cell
        if ((gem = this.gemTypes[row][col]) == Byte.MAX_VALUE) {
            return false;
        } else {
            boolean found = false;

            for (int pos = (vertical ? row : col) + 1; pos < (vertical ? 10 : 9); ++pos) {
                int nextRow = vertical ? pos : row;
                int nextCol = vertical ? col : pos;
                // Once a cell is marked, a run from it stops at the next cell with the same mark,
                // so the tail of a line already recorded in this pass is not counted again. For
                // example, with a marked row of four at columns 0 to 3, the check from column 1
                // stops at length 1 instead of finding a second line of 3.
                if (this.gemTypes[nextRow][nextCol] != gem || this.matchMask[row][col] != Byte.MAX_VALUE && this.matchMask[row][col] == this.matchMask[nextRow][nextCol]) {
                    break;
                }

                ++length;
            }

            if (length >= 3) {
                found = true;
                if (apply) {
                    for (int i = 0; i < length; ++i) {
                        this.matchMask[vertical ? row + i : row][vertical ? col : col + i] = gem;
                    }

                    this.stats.addScore(matchPoints[Math.min(length, matchPoints.length) - 1]);
                    // longestLine keeps the longest line seen so far.
                    if (length > this.stats.longestLine) {
                        this.stats.longestLine = (byte) length;
                    }
                }
            }

            return found;
        }
    }

    /**
     * Clears matchMask, then checks each cell for a horizontal and a vertical run starting there,
     * and counts the cells that start at least one line, so two lines sharing a first cell count
     * once. Without apply the marks stay clear, so a run of four also counts again from its second
     * cell; the only caller without apply, fillBoard, just compares the count with zero.
     */
    private int findMatches(boolean apply) {
        clearGrid(matchMask);
        int matched = 0;

        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 9; ++col) {
                boolean horizontal = checkLine(row, col, false, apply);
                boolean vertical = checkLine(row, col, true, apply);
                if (horizontal || vertical) {
                    ++matched;
                }
            }
        }

        // Only the applying pass feeds the combo count and stats.lines.
        if (apply) {
            this.comboCount += matched;
            stats.lines += matched;
        }

        return matched;
    }

    /**
     * Called after handleKey has stepped the cursor one cell away from the selected cell. Enters
     * state 7, resets the per-swap counters, exchanges the two gems in gemTypes and keeps the
     * exchange only if findMatches(true) finds a line, which also scores those lines at once. Both
     * cells get the swap animation either way, and tick later settles or reverts it.
     */
    private void trySwap() {
        this.setState((byte) 7);
        this.stats.swaps++;
        this.comboCount = 0;
        this.cascadeCount = 0;
        this.needsRefill = true;
        // A step off the board or onto an empty cell cancels the swap: the cursor goes back to the
        // selected cell and input resumes.
        if (this.cursorRow >= 0 && this.cursorRow < 10 && this.cursorCol >= 0 && this.cursorCol < 9 && !this.cells[this.cursorRow][this.cursorCol].isEmpty()) {
            swapCells(this.gemTypes, this.selectedRow, this.selectedCol, this.cursorRow, this.cursorCol);
            this.swapAccepted = this.findMatches(true) > 0;
            this.cells[this.selectedRow][this.selectedCol].setSwap(this.swapAccepted, this.cursorRow, this.cursorCol);
            this.cells[this.cursorRow][this.cursorCol].setSwap(this.swapAccepted, this.selectedRow, this.selectedCol);
            if (!this.swapAccepted) {
                // Undoing the exchange in gemTypes at once keeps the array in its pre-swap state
                // while the rejected swap animates.
                swapCells(this.gemTypes, this.cursorRow, this.cursorCol, this.selectedRow, this.selectedCol);
                if (!this.bar.needsWarning()) {
                    App.instance.playSound(2, false);
                }
            }
        } else {
            this.cursorRow = this.selectedRow;
            this.cursorCol = this.selectedCol;
            this.cancelSwap();
        }

    }

    /**
     * Returns to state 5, clears the selection look on the cell at the cursor and on cursorCell,
     * then highlights cursorCell again. Rejected swaps and steps off the board both go through
     * here and count as cancelled swaps.
     */
    private void cancelSwap() {
        this.setState((byte) 5);
        this.cells[this.cursorRow][this.cursorCol].setState((byte) 2);
        this.cursorCell.setState((byte) 2);
        this.cursorCell.select(true);
        this.stats.cancelledSwaps++;
    }

    /**
     * Marks one more unmarked cell for the bonus round, puts it into explosion state 6 and adds
     * level times 10 points, then counts bonusCountdown down even if no cell was left. With level
     * 2 the round starts at 10, so ten cells get marked at 20 points each.
     */
    private void markBonusGem() {
        this.setState((byte) 12);
        int startRow = App.instance.randomInt(10);
        int startCol = App.instance.randomInt(9);
        int row = startRow;
        int col = startCol;

        // walk from a random cell to the next one not yet marked
        while (this.matchMask[row][col] != Byte.MAX_VALUE) {
            // Scans down the column and on into the next one, wrapping from column 8 to 0, and
            // stops after a full circle back to the start.
            if (++row >= 10) {
                row = 0;
                if (++col >= 9) {
                    col = 0;
                }
            }

            if (row == startRow && col == startCol) {
                break;
            }
        }

        // After a full circle this is false only when every cell was already marked.
        if (this.matchMask[row][col] == Byte.MAX_VALUE) {
            this.matchMask[row][col] = this.gemTypes[row][col];
            this.cells[row][col].setState((byte) 6);
            this.stats.addScore(level * 10);
        }

        bonusCountdown--;
    }

    /**
     * Collapses each column. Scanning up from row 9, each run of marked cells adds to gap, and the
     * unmarked cells above each run move down by the gap so far; then the top gap rows become
     * empty. For a column with rows 7 and 8 marked, row 9 stays, rows 0 to 6 move to 2 to 8, rows
     * 0 and 1 become empty, and columnHeights gets 2.
     */
    private void dropGems() {
        this.setState((byte) 9);
        this.maxColumnHeight = 0;

        for (int col = 0; col < 9; ++col) {
            int row = 9;
            byte gap = 0;

            while (row >= 0) {
                while (row >= 0 && this.matchMask[row][col] == Byte.MAX_VALUE) {
                    --row;
                }

                while (row >= 0 && this.matchMask[row][col] != Byte.MAX_VALUE) {
                    ++gap;
                    --row;
                }

                while (row >= 0 && this.matchMask[row][col] == Byte.MAX_VALUE) {
                    int target = row + gap;
                    byte gem = this.gemTypes[row][col];
                    this.cells[target][col].dropGem(gap, gem);
                    this.gemTypes[target][col] = gem;
                    --row;
                }
            }

            for (int top = 0; top < gap; ++top) {
                this.cells[top][col].setGem(Byte.MAX_VALUE, (byte) 7);
                this.gemTypes[top][col] = Byte.MAX_VALUE;
            }

            this.columnHeights[col] = gap;
            if (gap > this.maxColumnHeight) {
                this.maxColumnHeight = gap;
            }
        }

        // Clearing this makes later cascades wait only 250 ms in state 8.
        this.needsRefill = false;
    }

    /**
     * Enters state 10, advances the bar for the lines so far, then gives each emptied top cell a
     * random gem whose fall distance is that column's height.
     */
    private void spawnGems() {
        this.setState((byte) 10);
        // The bar advances once per refill, by the reward for the lines so far.
        if (this.comboCount > 0) {
            this.bar.advanceBy(chainRewards[Math.min(this.comboCount, chainRewards.length) - 1]);
        }

        for (int col = 0; col < 9; ++col) {
            for (int row = 0; row < this.columnHeights[col]; ++row) {
                byte gem = randomGem();
                this.cells[row][col].dropGem(this.columnHeights[col], gem);
                this.gemTypes[row][col] = gem;
            }
        }

    }

    /**
     * fromSwap is true for the first explosion after a player swap. Only cascade explosions raise
     * the stats' longest cascade and cascade count.
     */
    private void explodeMatches(boolean fromSwap) {
        // Marked cells play explosion state 6, and tick later moves on to dropGems.
        this.setState((byte) 8);

        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (this.matchMask[row][col] != Byte.MAX_VALUE) {
                    this.cells[row][col].setState((byte) 6);
                }
            }
        }

        // The swap's own explosion makes cascadeCount 1, so the first cascade after it raises
        // longestCascade to 2.
        ++this.cascadeCount;
        if (!fromSwap) {
            if (this.cascadeCount > this.stats.longestCascade) {
                this.stats.longestCascade = this.cascadeCount;
            }

            ++this.stats.cascades;
        }

        if (this.swapAccepted && !this.bar.needsWarning()) {
            App.instance.playSound(0, false);
        }

    }

    // tries swapping with the lower (vertical) or right neighbour and looks for a line
    private boolean hasMatchAt(boolean vertical, int row, int col) {
        // Exchanges the gems in gemTypes, looks for any line of 3 whose start lies in a window
        // around the two cells, and swaps back before returning, so gemTypes is left as it was. It
        // relies on findHint having just cleared matchMask, so the mask test in checkLine never
        // cuts a run short.
        boolean found = false;
        int otherRow = vertical ? row + 1 : row;
        int otherCol = vertical ? col : col + 1;
        if (otherRow < 10 && otherCol < 9) {
            swapCells(this.gemTypes, row, col, otherRow, otherCol);
            // A vertical line through the swapped cells starts at most two rows above the upper
            // one, so starts from row - 2 are checked in the swapped columns, plus one extra row
            // and column, clamped to the board.
            int fromRow = Math.max(row - 2, 0);
            int toRow = Math.min(row + (vertical ? 3 : 2), 9);
            int toCol = Math.min(col + (vertical ? 1 : 2), 8);

            for (int r = fromRow; r <= toRow; ++r) {
                for (int c = col; c <= toCol; ++c) {
                    if (this.checkLine(r, c, true, false)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    break;
                }
            }

            if (!found) {
                // Likewise, a horizontal line starts at most two columns left of the left cell,
                // and it is checked over the swapped rows plus one more.
                int fromCol = Math.max(col - 2, 0);
                int lastCol = Math.min(col + (vertical ? 2 : 3), 8);
                int lastRow = Math.min(row + (vertical ? 2 : 1), 9);

                for (int r = row; r <= lastRow; ++r) {
                    for (int c = fromCol; c <= lastCol; ++c) {
                        if (this.checkLine(r, c, false, false)) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        break;
                    }
                }
            }

            swapCells(this.gemTypes, otherRow, otherCol, row, col);
            return found;
        } else {
            return false;
        }
    }

    /**
     * Returns {type, row, col} for the first swap that makes a line, scanning rows then columns
     * and trying the lower neighbour before the right one. Type 2 means swap with the cell below,
     * 1 with the cell to the right, and 0 means no move exists. Using the array slots as loop
     * counters leaves the position in them on return.
     */
    private int[] findHint() {
        clearGrid(this.matchMask);
        int[] hint = new int[3];
        hint[0] = 0;

        for (hint[1] = 0; hint[1] < 10; ++hint[1]) {
            for (hint[2] = 0; hint[2] < 9; ++hint[2]) {
                if (this.hasMatchAt(true, hint[1], hint[2])) {
                    hint[0] = 2;
                    return hint;
                }

                if (this.hasMatchAt(false, hint[1], hint[2])) {
                    hint[0] = 1;
                    return hint;
                }
            }
        }

        return hint;
    }

    private static void swapCells(byte[][] grid, int row1, int col1, int row2, int col2) {
        byte value = grid[row1][col1];
        grid[row1][col1] = grid[row2][col2];
        grid[row2][col2] = value;
    }

    /**
     * Fills a 10 by 9 grid with 127, the empty and unmarked marker.
     */
    private static void clearGrid(byte[][] grid) {
        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 9; ++col) {
                grid[row][col] = Byte.MAX_VALUE;
            }
        }

    }

    /**
     * Paints one cell's checkerboard background; a cell is light when its row and column have the
     * same parity, so (0,0) is light and (0,1) dark.
     */
    private void fillCell(Graphics graphics, int row, int col) {
        boolean evenRow = row % 2 == 0;
        boolean light = col % 2 == 0 ? evenRow : !evenRow;
        int x = areaX + col * this.cellSize;
        int y = areaY + row * this.cellSize;
        graphics.setColor(light ? lightColor : darkColor);
        graphics.fillRect(x, y, this.cellSize, this.cellSize);
    }

    public static int lightColor;
    public static int darkColor;

    /**
     * Creates the cells with the same checkerboard colours that fillCell uses and allocates the
     * arrays. The bonus image and animations are static, so they load only on the first init.
     */
    public final void init() throws IOException {
        lightColor = 7757382;
        darkColor = 3748137;
        this.cells = new Layout[10][9];

        for (byte row = 0; row < 10; ++row) {
            boolean light = row % 2 == 0;

            for (byte col = 0; col < 9; ++col) {
                Layout cell = new Layout(this, row, col);
                cell.setArea(areaX + col * this.cellSize, areaY + row * this.cellSize, this.cellSize, this.cellSize);
                cell.fillColor = light ? lightColor : darkColor;
                cell.init();
                this.cells[row][col] = cell;
                light = !light;
            }
        }

        this.gemTypes = new byte[10][9];
        this.matchMask = new byte[10][9];
        this.columnHeights = new byte[9];
        if (bonusImage == null) {
            bonusImage = MainCanvas.loadImage("bonus.png", true);
            bonusAnimations = new MessageDialog2[4];
            bonusAnimations[0] = null;
            // Frame width is the image width over 3 and frame height the image height over 6.
            // Animation i is given offset frameWidth * (i - 1), that is 0, frameWidth and twice
            // that, and all are centred in the board area.
            int frameWidth = bonusImage.getWidth() / (bonusAnimations.length - 1);
            int frameHeight = bonusImage.getHeight() / 6;
            int x = areaX + (areaWidth - frameWidth) / 2;
            int y = areaY + (areaHeight - frameHeight) / 2;

            for (int i = 1; i < bonusAnimations.length; ++i) {
                bonusAnimations[i] = new MessageDialog2(bonusImage, x, y, frameWidth, frameHeight, (byte) 6, frameWidth * (i - 1), 0, 0, frameHeight, 150L, true);
            }
        }

    }

    /**
     * Starts a fresh board: it clears the gem types, fills a board with no ready lines but at
     * least one move, which leaves it in state 2, and resets the bonus round to level 1.
     */
    public final void reset() {
        this.setState((byte) 0);
        this.setAllCells((byte) 0);
        clearGrid(this.gemTypes);
        fillBoard();
        this.bonusCountdown = 0;
        this.level = 1;
    }

    public final void onResume() {
        super.onResume();

        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.cells[row][col].onResume();
            }
        }

    }

    /**
     * While a swap animates, the backgrounds of the two cells involved are refilled before the
     * cells paint over them.
     */
    public final void paint(Graphics graphics) {
        if (super.state == 7) {
            this.fillCell(graphics, this.selectedRow, this.selectedCol);
            this.fillCell(graphics, this.cursorRow, this.cursorCol);
        }

        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.cells[row][col].paint(graphics);
            }
        }

        // The frame one pixel outside the board is drawn only while dirty is set, and clearing
        // dirty stops the redraw on later paints.
        if (super.dirty) {
            graphics.setColor(4210752);
            graphics.drawRect(areaX - 1, areaY - 1, areaWidth + 1, areaHeight + 1);
            super.dirty = false;
        }

    }

    /**
     * Advances the state machine by the time spent in the current state, then ticks every cell.
     */
    public final void tick(long now) {
        long elapsed = now - super.stateStartTime;
        switch (super.state) {
            // States 2 and 3 each last 2 s: the first ends by setting every cell to state 1, the
            // second by starting play.
            case 2: {
                if (elapsed > 2000L) {
                    this.setState((byte) 3);
                    this.setAllCells((byte) 1);
                }
                break;
            }

            case 3:
                if (elapsed > 2000L) {
                    this.startGame();
                }
                break;

            case 5: {
                // After 15 s in state 5 with hints on, marks the hint pair: the first cell gets
                // the main highlight, and its partner to the right (type 1) or below (type 2) gets
                // the other.
                if (elapsed > 15000L && App.instance.getMenuScreen().isSettingOn(SettingIds.hints)) {
                    int[] hint = this.findHint();
                    int hintType;
                    if ((hintType = hint[0]) != 0) {
                        int hintRow = hint[1];
                        int hintCol = hint[2];
                        this.cells[hintRow][hintCol].highlight(true, true);
                        switch (hintType) {
                            case 1:
                                this.cells[hintRow][hintCol + 1].highlight(true, false);
                                break;

                            case 2:
                                this.cells[hintRow + 1][hintCol].highlight(true, false);
                                break;

                            default:
                                break;
                        }
                    }

                    this.setState((byte) 5);
                }
                break;
            }

            case 7: {
                // An accepted swap waits 550 ms, then shows the swapped gems in their new cells
                // and explodes. A rejected one waits 1100 ms, then cancels and puts the cursor
                // back on the selected cell.
                if (elapsed > (this.swapAccepted ? 550 : 1100)) {
                    if (this.swapAccepted) {
                        Layout selectedCell = this.cells[this.selectedRow][this.selectedCol];
                        this.cursorCell = this.cells[this.cursorRow][this.cursorCol];
                        selectedCell.setGem(this.gemTypes[this.selectedRow][this.selectedCol], (byte) 2);
                        this.cursorCell.setGem(this.gemTypes[this.cursorRow][this.cursorCol], (byte) 2);
                        this.explodeMatches(true);
                        break;
                    }

                    this.cancelSwap();
                    this.cursorRow = this.selectedRow;
                    this.cursorCol = this.selectedCol;
                }
                break;
            }

            case 8:
                // The first explosion after a swap waits 1000 ms, while cascades wait 250 ms.
                if (elapsed > (this.needsRefill ? 1000 : 250)) {
                    this.dropGems();
                }
                break;

            case 9:
                // an idle pause skips the wait for falling gems
                if (tickPending || elapsed > this.maxColumnHeight * 100 + 100) {
                    tickPending = false;
                    this.spawnGems();
                }
                break;

            case 10: {
                int fallTime;
                // Once the new gems have fallen, any fresh line starts a cascade. Otherwise, 150
                // ms later, the combo bonus is paid and the board then clears for lack of moves,
                // starts a bonus round, or returns to input.
                if (elapsed > (fallTime = this.maxColumnHeight * 100)) {
                    if (this.findMatches(true) > 0) {
                        this.explodeMatches(false);
                    } else if (elapsed > fallTime + 150) {
                        if (this.comboCount > 0) {
                            this.stats.addScore(comboPoints[Math.min(this.comboCount, comboPoints.length) - 1]);
                        }

                        clearGrid(this.matchMask);
                        if (this.findHint()[0] == 0) {
                            this.stats.noMoveBoards++;
                            this.stats.showMessage(Strings.noMoves);
                            this.clearBoard();
                        } else if (this.stats.bonusCount > 98) {
                            if (this.level < 4) {
                                ++this.level;
                            }

                            this.bonusCountdown = (byte) (this.level * 5);
                            MessageDialog2 animation;
                            // level is at least 2 here, so only entries 1 to 3 are read.
                            if ((animation = bonusAnimations[this.level - 1]) != null) {
                                this.stats.showDialog(animation);
                            }

                            this.markBonusGem();
                            App.instance.playSound(5, false);
                            App.instance.vibrate(1000, false);
                        } else {
                            this.setState((byte) 5);
                            this.cursorCell.select(true);
                        }
                    }
                }
                break;
            }

            case 11: {
                // After 2 s this refills the board when stats.combo is nonzero, and otherwise
                // hands over to stats.handleFire.
                if (elapsed > 2000L) {
                    if (this.stats.combo != 0) {
                        this.fillBoard();
                    } else {
                        this.stats.handleFire();
                    }
                }
                break;
            }

            case 12: {
                if (elapsed > 250L) {
                    // Keeps marking while bonusCountdown is positive. Then, unless
                    // App.instance.initialized routes to stats.handleFire, it resets the per-swap
                    // counters and the bar and drops the marked cells, so refill and cascades
                    // follow as after a swap.
                    if (this.bonusCountdown > 0) {
                        this.markBonusGem();
                        break;
                    }
                    if (App.instance.initialized) {
                        stats.handleFire();
                        break;
                    }
                    this.comboCount = 0;
                    this.cascadeCount = 0;
                    this.bar.restart(false);
                    this.stats.hideMessage();
                    this.dropGems();
                }
                break;
            }

            default:
                break;
        }

        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.cells[row][col].tick(now);
            }
        }

    }

    /**
     * In state 5 the cursor wraps around the edges, and fire on a gem selects it. In state 6 fire
     * deselects and a direction tries a swap.
     */
    public final void handleKey(int keyCode) {
        int action = App.instance.getGameAction(keyCode);
        switch (super.state) {
            case 5: {
                if (action == Canvas.LEFT) {
                    this.cursorCol = this.cursorCol == 0 ? 8 : this.cursorCol - 1;
                } else if (action == Canvas.RIGHT) {
                    this.cursorCol = (this.cursorCol + 1) % 9;
                } else if (action == Canvas.UP) {
                    this.cursorRow = this.cursorRow == 0 ? 9 : this.cursorRow - 1;
                } else if (action == Canvas.DOWN) {
                    this.cursorRow = (this.cursorRow + 1) % 10;
                }

                // The cursor highlight is moved on every key, including fire and keys that leave
                // the position unchanged.
                this.cursorCell.select(false);
                this.cursorCell = this.cells[this.cursorRow][this.cursorCol];
                this.cursorCell.select(true);
                if (action == Canvas.FIRE && !this.cursorCell.isEmpty()) {
                    this.cursorCell.setState((byte) 3);
                    this.setState((byte) 6);
                }
                break;
            }

            case 6: {
                if (action == Canvas.FIRE) {
                    this.setState((byte) 5);
                    this.cursorCell.setState((byte) 2);
                    return;
                }

                // The direction step is not wrapped; trySwap rejects a step off the board.
                this.selectedRow = this.cursorRow;
                this.selectedCol = this.cursorCol;
                this.cursorCell.select(false);
                if (action == Canvas.LEFT) {
                    --this.cursorCol;
                    this.trySwap();
                } else if (action == Canvas.RIGHT) {
                    ++this.cursorCol;
                    this.trySwap();
                } else if (action == Canvas.UP) {
                    --this.cursorRow;
                    this.trySwap();
                } else if (action == Canvas.DOWN) {
                    ++this.cursorRow;
                    this.trySwap();
                }
                break;
            }

            default:
                break;
        }

    }

    public final void onAnimate(boolean active, long time) {
        super.onAnimate(active, time);

        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.cells[row][col].onAnimate(active, time);
            }
        }

    }

    public final void onIdle(long time) {
        super.onIdle(time);
        // An idle pause while gems fall lets the next state-9 tick spawn at once instead of waiting
        // for the fall time.
        tickPending = super.state == 9;
        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.cells[row][col].onIdle(time);
            }
        }

    }
}
