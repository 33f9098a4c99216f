/*
 * The 2 by 2 square piece: its four blocks fill columns col and col + 1 in rows row - 1 and row,
 * and it has a single rotation. It overrides the fit tests with bit-mask checks on those two
 * columns, and its horizontal draw offset is minus one cell.
 */
package unnamed;

public final class SquareShape extends Piece {

    public static int[] xOffsets = {-2, -2, -2, -2};
    public static int[] yOffsets = {0, 0, 0, 0};

    public SquareShape() {
        blocks[0].set(0, 0);
        blocks[1].set(1, 0);
        blocks[2].set(0, -1);
        blocks[3].set(1, -1);

        pieceType = 6;
        // A maxRotation of 0 makes both rotate directions wrap straight back to 0.
        maxRotation = 0;
        loadRotationsA();
        buildEdgeMasks();
    }

    public final boolean canPlace(Board board, int col, int row, int rotation) {
        if (col < 0) {
            return false;
        }

        // Column 9 is refused because the right half would land in column 10, past the grid.
        if (col > 8) {
            return false;
        }

        if (row > 29) {
            return false;
        }
        // the square covers two adjacent columns
        int mask = 3 << col;
        // E.g. col 3 gives mask 24, bits 3 and 4, tested in both rows the square covers.
        if (board.hasBlockMask(mask, row - 1)) {
            return false;
        }

        if (board.hasBlockMask(mask, row)) {
            return false;
        }

        return true;
    }

    /**
     * Only row + 1 needs testing, since the top half moves into a row the square already fills;
     * the columns are taken as valid from the current position.
     */
    public final boolean canMoveDown(Board board, int col, int row, int rotation) {
        if (row >= 29) {
            return false;
        }

        int mask = 3 << col;
        if (board.hasBlockMask(mask, row + 1)) {
            return false;
        }

        return true;
    }

    public final int getDrawOffsetX(int rotation) {
        // Multiplying before dividing keeps the result exact: -2 * 15 / 2 gives -15, minus one
        // cell even for an odd cell size.
        return xOffsets[rotation] * GameView2.cellSize / 2;
    }

    public final int getDrawOffsetY(int rotation) {
        return yOffsets[rotation] * GameView2.cellSize / 2;
    }
}
