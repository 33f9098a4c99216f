/*
 * Defines the four-cell piece of type 2: a row of three with one cell above its right end, in four
 * rotations. canPlace and canMoveDown hard-code, per rotation, the column and row limits and the
 * board cells to test. Single cells are tested with hasBlock and horizontal runs with
 * hasBlockMask. The two tables give per-rotation drawing shifts in half cells.
 */
package unnamed;

public final class Tetromino3 extends Piece {
    /**
     * Values are half cells; getDrawOffsetX and getDrawOffsetY scale them by GameView2.cellSize.
     */
    public static int[] offsetsX = new int[] { -1, -2, -1, 0 };
    public static int[] offsetsY = new int[] { 0, -1, -2, -1 };

    public Tetromino3() {
        this.blocks[0].set(0, 0);
        this.blocks[1].set(1, 0);
        this.blocks[2].set(-1, 0);
        this.blocks[3].set(1, -1);
        this.pieceType = 2;
        this.maxRotation = 3;
        this.initBlockPositions();
        this.buildEdgeMasks();
    }

    /**
     * x, y is the pivot cell. Rotation 0 covers row y from x-1 to x+1 plus (x+1, y-1). Rotation 1
     * covers column x from y-1 to y+1 plus (x+1, y+1). Rotation 2 covers row y plus (x-1, y+1).
     * Rotation 3 covers column x from y-1 to y+1 plus (x-1, y-1). The x limits keep every covered
     * column within 0 to 9.
     */
    public final boolean canPlace(Board board, int x, int y, int rotation) {
        switch (rotation) {
            case 0: {
                if (x < 1) return false;
                if (x > 8) return false;
                if (y > 29) return false;
                if (board.hasBlock(x + 1, y - 1)) return false;
                // Shift binds looser than minus, so this is 7 << (x - 1): three adjacent bits
                // starting at bit x - 1. With x = 4 the mask is 56.
                if (board.hasBlockMask(7 << x - 1, y)) return false;
                break;
            }
            case 1: {
                if (x < 0) return false;
                if (x > 8) return false;
                if (y > 28) return false;
                if (board.hasBlock(x, y - 1)) return false;
                if (board.hasBlock(x, y)) return false;
                if (board.hasBlockMask(3 << x, y + 1)) return false;
                break;
            }
            case 2: {
                if (x < 1) return false;
                if (x > 8) return false;
                if (y > 28) return false;
                if (board.hasBlockMask(7 << x - 1, y)) return false;
                if (board.hasBlock(x - 1, y + 1)) return false;
                break;
            }
            case 3: {
                if (x < 1) return false;
                if (x > 9) return false;
                if (y > 28) return false;
                if (board.hasBlockMask(3 << x - 1, y - 1)) return false;
                if (board.hasBlock(x, y)) return false;
                if (board.hasBlock(x, y + 1)) return false;
                break;
            }
        }
        return true;
    }

    /**
     * Tests the board cells below the piece for each rotation; the y limits match canPlace's at y
     * + 1. For example, rotation 1 at y 27 checks columns x and x+1 of row 29.
     */
    public final boolean canMoveDown(Board board, int x, int y, int rotation) {
        switch (rotation) {
            case 0: {
                if (y >= 29) return false;
                if (board.hasBlockMask(7 << x - 1, y + 1)) return false;
                break;
            }
            case 1: {
                if (y >= 28) return false;
                if (board.hasBlockMask(3 << x, y + 2)) return false;
                break;
            }
            case 2: {
                if (y >= 28) return false;
                if (board.hasBlockMask(7 << x - 1, y + 1)) return false;
                if (board.hasBlock(x - 1, y + 2)) return false;
                break;
            }
            case 3: {
                if (y >= 28) return false;
                if (board.hasBlock(x - 1, y)) return false;
                if (board.hasBlock(x, y + 2)) return false;
                break;
            }
        }
        return true;
    }

    /**
     * Java integer division truncates toward zero, so with cellSize 9 rotation 0 gives -1*9/2 =
     * -4.
     */
    public final int getDrawOffsetX(int rotation) {
        return Tetromino3.offsetsX[rotation] * GameView2.cellSize / 2;
    }

    public final int getDrawOffsetY(int rotation) {
        return Tetromino3.offsetsY[rotation] * GameView2.cellSize / 2;
    }
}
