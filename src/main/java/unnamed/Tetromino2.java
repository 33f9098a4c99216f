/*
 * A four-block piece with blocks at (0,0), (-1,0), (1,0) and (-1,-1) around its pivot, with
 * orientations 0 to 3. canPlace and canMoveDown test hard-coded cells for each orientation. They
 * use Board.hasBlock for single cells and Board.hasBlockMask with a shifted bit mask for runs in
 * one row. Together their bounds keep the pivot within columns 0 to 9 and the lowest cell at or
 * above row 29. The draw offsets turn half-cell values into pixels with GameView2.cellSize.
 */
package unnamed;

public final class Tetromino2 extends Piece
{
    /**
     * Per-orientation offsets in half cells, scaled by getDrawOffsetX and getDrawOffsetY.
     */
    public static int[] xOffsets = new int[]
    {
        -1, -2, -1, 0
    };
    /**
     * Vertical counterpart of xOffsets, also in half cells.
     */
    public static int[] yOffsets = new int[]
    {
        0, -1, -2, -1
    };

    public Tetromino2()
    {
        this.blocks[0].set(0, 0);
        this.blocks[1].set(-1, 0);
        this.blocks[2].set(1, 0);
        this.blocks[3].set(-1, -1);
        super.pieceType = 1;
        super.maxRotation = 3;
        this.initBlockPositions();
        this.buildEdgeMasks();
    }

    /**
     * Returns true only if every cell of the piece in that orientation is inside the bounds and
     * empty; any orientation outside 0-3 falls through to true.
     */
    public final boolean canPlace(Board board, int column, int row, int orientation)
    {
        switch (orientation)
        {
            case 0:
                if (column < 1)
                {
                    return false;
                }
                else if (column > 8)
                {
                    return false;
                }
                else if (row > 29)
                {
                    return false;
                }
                else if (board.hasBlock(column - 1, row - 1))
                {
                    return false;
                }
                else if (board.hasBlockMask(7 << column - 1, row))
                {
                    return false;
                }
                else
                {
                    break;
                }
            case 1:
                if (column < 0)
                {
                    return false;
                }
                else if (column > 8)
                {
                    return false;
                }
                else if (row > 28)
                {
                    return false;
                }
                else if (board.hasBlockMask(3 << column, row - 1))
                {
                    return false;
                }
                else if (board.hasBlock(column, row))
                {
                    return false;
                }
                else if (board.hasBlock(column, row + 1))
                {
                    return false;
                }
                else
                {
                    break;
                }
            case 2:
                if (column < 1)
                {
                    return false;
                }
                else if (column > 8)
                {
                    return false;
                }
                else if (row > 28)
                {
                    return false;
                }
                else if (board.hasBlockMask(7 << column - 1, row))
                {
                    return false;
                }
                else if (board.hasBlock(column + 1, row + 1))
                {
                    return false;
                }
                else
                {
                    break;
                }
            case 3:
                if (column < 1)
                {
                    return false;
                }
                else if (column > 9)
                {
                    return false;
                }
                else if (row > 28)
                {
                    return false;
                }
                else if (board.hasBlock(column, row - 1))
                {
                    return false;
                }
                else if (board.hasBlock(column, row))
                {
                    return false;
                }
                else if (board.hasBlockMask(3 << column - 1, row + 1))
                {
                    return false;
                }
                else
                {
                    break;
                }
        }

        return true;
    }

    /**
     * Checks only the cells just below the lowest cell of each column the piece covers. The bottom
     * limit is 29 for orientation 0, whose lowest row is the pivot row, and 28 for the rest, which
     * reach row+1.
     */
    public final boolean canMoveDown(Board board, int column, int row, int orientation)
    {
        switch (orientation)
        {
            case 0:
                if (row >= 29)
                {
                    return false;
                }
                else if (board.hasBlockMask(7 << column - 1, row + 1))
                {
                    return false;
                }
                else
                {
                    break;
                }
            case 1:
                if (row >= 28)
                {
                    return false;
                }
                else if (board.hasBlock(column + 1, row))
                {
                    return false;
                }
                else if (board.hasBlock(column, row + 2))
                {
                    return false;
                }
                else
                {
                    break;
                }
            case 2:
                if (row >= 28)
                {
                    return false;
                }
                else if (board.hasBlockMask(7 << column - 1, row + 1))
                {
                    return false;
                }
                else if (board.hasBlock(column + 1, row + 2))
                {
                    return false;
                }
                else
                {
                    break;
                }
            case 3:
                if (row >= 28)
                {
                    return false;
                }
                else if (board.hasBlockMask(3 << column - 1, row + 2))
                {
                    return false;
                }
                else
                {
                    break;
                }
        }

        return true;
    }

    /**
     * Integer math truncates toward zero: with a cell size of 11, offset -1 gives -11/2 = -5, and
     * with a size of 12, offset -2 gives -12.
     */
    public final int getDrawOffsetX(int orientation)
    {
        return xOffsets[orientation] * GameView2.cellSize / 2;
    }

    public final int getDrawOffsetY(int orientation)
    {
        return yOffsets[orientation] * GameView2.cellSize / 2;
    }
}
