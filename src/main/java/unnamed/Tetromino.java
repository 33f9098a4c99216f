/*
 * Defines the T-shaped piece: a pivot block with a stem above it and one block on each side at
 * rotation 0. Each of its four rotations has hand-written collision tests against a board of
 * columns 0 to 9 and rows up to 29. canPlace checks the board limits and every cell the piece
 * would cover; canMoveDown checks only the cells just below its lowest blocks. The draw offsets
 * shift the sprite by half cells for each rotation.
 */
package unnamed;

public final class Tetromino extends Piece {
    public static int[] xOffsets = {-1, -2, -1, 0};
    public static int[] yOffsets = {0, -1, -2, -1};

    public Tetromino() {
        // Offsets are (column, row) from the pivot, so row -1 is the stem above, matching the row
        // - 1 test in canPlace for rotation 0.
        this.blocks[0].set(0, 0);
        this.blocks[1].set(0, -1);
        this.blocks[2].set(-1, 0);
        this.blocks[3].set(1, 0);
        super.pieceType = 7;
        super.maxRotation = 3;
        // maxRotation is the highest rotation index, where ActivePiece wraps; the base class
        // then works out its row data from the offsets set above.
        super.initBlockPositions();
        super.buildEdgeMasks();
    }

    public final boolean canPlace(Board board, int column, int row, int rotation) {
        switch (rotation) {
            // Rotation 0: the bar covers columns c-1 to c+1 on the row and the stem is at (c,
            // row-1). Mask 7 << (c-1) tests the bar. Example: column 4 gives 0b111000, covering
            // columns 3 to 5.
            case 0:
                if (column < 1) {
                    return false;
                } else if (column > 8) {
                    return false;
                } else if (row > 29) {
                    return false;
                } else if (board.hasBlock(column, row - 1)) {
                    return false;
                } else if (board.hasBlockMask(7 << column - 1, row)) {
                    return false;
                }
                break;
            // Rotation 1: column c runs from row-1 to row+1 with a side block at c+1 on the middle
            // row, so c stays within 0 to 8 and the row stops at 28.
            case 1:
                if (column < 0) {
                    return false;
                } else if (column > 8) {
                    return false;
                } else if (row > 28) {
                    return false;
                } else if (board.hasBlock(column, row - 1)) {
                    return false;
                } else if (board.hasBlockMask(3 << column, row)) {
                    return false;
                } else if (board.hasBlock(column, row + 1)) {
                    return false;
                }
                break;
            // Rotation 2: the bar is on the row and the stem is below it at (c, row+1).
            case 2:
                if (column < 1) {
                    return false;
                } else if (column > 8) {
                    return false;
                } else if (row > 28) {
                    return false;
                } else if (board.hasBlockMask(7 << column - 1, row)) {
                    return false;
                } else if (board.hasBlock(column, row + 1)) {
                    return false;
                }
                break;
            // Rotation 3 mirrors rotation 1 with the side block at c-1, so c runs from 1 to 9.
            case 3:
                if (column < 1) {
                    return false;
                } else if (column > 9) {
                    return false;
                } else if (row > 28) {
                    return false;
                } else if (board.hasBlock(column, row - 1)) {
                    return false;
                } else if (board.hasBlockMask(3 << column - 1, row)) {
                    return false;
                } else if (board.hasBlock(column, row + 1)) {
                    return false;
                }
        }

        // A rotation outside 0 to 3 skips every test and is accepted.
        return true;
    }

    /**
     * Expects the piece to fit already at (column, row): only the cells one below its lowest
     * blocks are tested, and the column limits are not checked again.
     */
    public final boolean canMoveDown(Board board, int column, int row, int nextRotation) {
        switch (nextRotation) {
            case 0:
                if (row >= 29) {
                    return false;
                } else if (board.hasBlockMask(7 << column - 1, row + 1)) {
                    return false;
                }
                break;
            // Rotation 1: tests the cell under the side block and the cell under the foot of the
            // column.
            case 1:
                if (row >= 28) {
                    return false;
                } else if (board.hasBlock(column + 1, row + 1)) {
                    return false;
                } else if (board.hasBlock(column, row + 2)) {
                    return false;
                }
                break;
            // Rotation 2: tests the row under the bar and the cell under the stem, two rows down.
            case 2:
                if (row >= 28) {
                    return false;
                } else if (board.hasBlockMask(7 << column - 1, row + 1)) {
                    return false;
                } else if (board.hasBlock(column, row + 2)) {
                    return false;
                }
                break;
            case 3:
                if (row >= 28) {
                    return false;
                } else if (board.hasBlock(column - 1, row + 1)) {
                    return false;
                } else if (board.hasBlock(column, row + 2)) {
                    return false;
                }
        }

        return true;
    }

    public final int getDrawOffsetX(int rotation) {
        // Multiplies before halving, so odd cell sizes truncate toward zero. Example: cellSize 12
        // at rotation 1 gives -2 * 12 / 2 = -12 pixels, and cellSize 7 at rotation 0 gives -3.
        return xOffsets[rotation] * GameView2.cellSize / 2;
    }

    public final int getDrawOffsetY(int rotation) {
        return yOffsets[rotation] * GameView2.cellSize / 2;
    }
}
