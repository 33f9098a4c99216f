package unnamed;

/**
 * The straight piece: four cells in a row around the pivot, (-1,0) to (2,0). It uses the
 * alternative offset table, and canPlace limits each rotation to the 10-column, 30-row board.
 */
public final class PieceT extends Piece {
    /**
     * Indexed by rotation 0 to 3, in half cells; see getDrawOffsetX.
     */
    public static int[] xOffsets = {-2, -1, 0, -1};
    public static int[] yOffsets = {-1, -2, -1, 0};

    public PieceT() {
        this.blocks[0].set(0, 0);
        this.blocks[1].set(-1, 0);
        this.blocks[2].set(1, 0);
        this.blocks[3].set(2, 0);
        this.pieceType = 5;
        // This gives four rotations, 0 to 3, which the switches below cover.
        this.maxRotation = 3;
        this.loadRotationsB();
        this.buildEdgeMasks();
    }

    public final boolean canPlace(Board board, int column, int row, int rotation) {
        switch (rotation) {
            case 0:
                // Columns column-1 .. column+2 of one row; 15 << column-1 covers all four.
                if (column < 1 || column > 7 || row > 29) {
                    return false;
                } else if (board.hasBlockMask(15 << column - 1, row)) {
                    return false;
                }
                break;
            case 1:
                // Rows row-1 .. row+2 of one column.
                if (column < 0 || column > 9 || row > 27) {
                    return false;
                } else if (board.hasBlock(column, row - 1) || board.hasBlock(column, row)
                        || board.hasBlock(column, row + 1) || board.hasBlock(column, row + 2)) {
                    return false;
                }
                break;
            case 2:
                // Columns column-2 .. column+1 of one row.
                if (column < 2 || column > 8 || row > 29) {
                    return false;
                } else if (board.hasBlockMask(15 << column - 2, row)) {
                    return false;
                }
                break;
            case 3:
                // Rows row-2 .. row+1 of one column.
                if (column < 0 || column > 9 || row > 28) {
                    return false;
                } else if (board.hasBlock(column, row - 2) || board.hasBlock(column, row - 1)
                        || board.hasBlock(column, row) || board.hasBlock(column, row + 1)) {
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Whether the piece can move down one row: only the cells it would newly fill are tested.
     */
    public final boolean canMoveDown(Board board, int column, int row, int rotation) {
        // Assumes the current position already passed canPlace, so columns are not checked again.
        switch (rotation) {
            case 0:
                if (row >= 29) {
                    // Row 29 is the bottom row of the 30-row board.
                    return false;
                } else if (board.hasBlockMask(15 << column - 1, row + 1)) {
                    return false;
                }
                break;
            case 1:
                if (row >= 27) {
                    return false;
                } else if (board.hasBlock(column, row + 3)) {
                    return false;
                }
                break;
            case 2:
                if (row >= 29) {
                    return false;
                } else if (board.hasBlockMask(15 << column - 2, row + 1)) {
                    return false;
                }
                break;
            case 3:
                if (row >= 28) {
                    // Rows row-2 to row+1 are filled, so the new cell is row + 2.
                    return false;
                } else if (board.hasBlock(column, row + 2)) {
                    return false;
                }
                break;
        }

        return true;
    }

    public final int getDrawOffsetX(int rotation) {
        // Half a cell per unit, like the other pieces: rotation 0 gives -2 * cellSize / 2.
        return xOffsets[rotation] * GameView2.cellSize / 2;
    }

    /**
     * Rotation 1 gives -2 * cellSize / 2 = -cellSize.
     */
    public final int getDrawOffsetY(int rotation) {
        return yOffsets[rotation] * GameView2.cellSize / 2;
    }
}
