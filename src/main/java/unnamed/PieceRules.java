/*
 * Placement and fall rules for a four-block piece of type 4 with rotations 0 to 3, made of two
 * horizontal pairs offset by one column. At rotation 0 it covers (x-1,y-1), (x,y-1), (x,y) and
 * (x+1,y). canPlace tests each rotation's cells against the column and row limits and against
 * occupied Board cells. canMoveDown tests only the cells under each column's lowest block, and the
 * draw offsets shift the sprite by half cells per rotation.
 */
package unnamed;

public final class PieceRules extends Piece {

    /**
     * Per-rotation offsets in half cells, read by getDrawOffsetX and getDrawOffsetY; an index
     * outside 0 to 3 throws.
     */
    public static int[] xOffsets = { -1, -2, -1, 0 };

    public static int[] yOffsets = { 0, -1, -2, -1 };

    public PieceRules() {
        blocks[0].set(0, 0);
        blocks[1].set(0, -1);
        blocks[2].set(1, 0);
        blocks[3].set(-1, -1);
        pieceType = 4;
        maxRotation = 3;
        initBlockPositions();
        buildEdgeMasks();
    }

    /**
     * The bounds keep every covered column within 0 to 9 and the lowest row at most 29. A rotation
     * outside 0 to 3 matches no case and the method returns true.
     */
    public final boolean canPlace(Board b, int tx, int ty, int tr) {
        switch (tr) {
            case 0: {
                int ox = tx;
                int oy = ty;
                if (ox < 1 || ox > 8 || oy > 29) {
                    return false;
                }
                // Shift binds looser than subtraction, so 3 << ox - 1 is 3 << (ox - 1), the
                // two-bit mask for columns ox-1 and ox. For ox 4 it is 3 << 3 = 24, bits 3 and 4.
                if (b.hasBlockMask(3 << ox - 1, oy - 1)) {
                    return false;
                }
                if (b.hasBlockMask(3 << ox, oy)) {
                    return false;
                }
                break;
            }
            case 1: {
                int ox = tx;
                int oy = ty;
                // Rotation 1 stands vertically. Column ox+1 holds rows oy-1 and oy, and column ox
                // holds rows oy and oy+1, so ox may be 0 but oy+1 must not pass row 29.
                if (ox < 0 || ox > 8 || oy > 28) {
                    return false;
                }
                if (b.hasBlock(ox + 1, oy - 1)) {
                    return false;
                }
                if (b.hasBlockMask(3 << ox, oy)) {
                    return false;
                }
                if (b.hasBlock(ox, oy + 1)) {
                    return false;
                }
                break;
            }
            case 2: {
                int ox = tx;
                int oy = ty;
                // Rotation 2 is rotation 0 one row lower: row oy covers ox-1 and ox, and row oy+1
                // covers ox and ox+1.
                if (ox < 1 || ox > 8 || oy > 28) {
                    return false;
                }
                if (b.hasBlockMask(3 << ox - 1, oy)) {
                    return false;
                }
                if (b.hasBlockMask(3 << ox, oy + 1)) {
                    return false;
                }
                break;
            }
            case 3: {
                int ox = tx;
                int oy = ty;
                // Rotation 3 has column ox holding rows oy-1 and oy, and column ox-1 holding rows
                // oy and oy+1, which allows ox up to 9.
                if (ox < 1 || ox > 9 || oy > 28) {
                    return false;
                }
                if (b.hasBlock(ox, oy - 1)) {
                    return false;
                }
                if (b.hasBlockMask(3 << ox - 1, oy)) {
                    return false;
                }
                if (b.hasBlock(ox - 1, oy + 1)) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Only the cell under each column's lowest block is checked, because the other cells below are
     * the piece's own. The floor limit is row 28 for rotations whose lowest block sits at oy+1.
     */
    public final boolean canMoveDown(Board b, int tx, int ty, int tr) {
        switch (tr) {
            case 0: {
                int ox = tx;
                int oy = ty;
                if (oy >= 29) {
                    return false;
                }
                // At rotation 0 the left column ends at oy-1, so the cell under it is (ox-1, oy);
                // columns ox and ox+1 end at oy and are checked in row oy+1.
                if (b.hasBlock(ox - 1, oy)) {
                    return false;
                }
                if (b.hasBlockMask(3 << ox, oy + 1)) {
                    return false;
                }
                break;
            }
            case 1: {
                int ox = tx;
                int oy = ty;
                if (oy >= 28) {
                    return false;
                }
                if (b.hasBlock(ox + 1, oy + 1)) {
                    return false;
                }
                if (b.hasBlock(ox, oy + 2)) {
                    return false;
                }
                break;
            }
            case 2: {
                int ox = tx;
                int oy = ty;
                if (oy >= 28) {
                    return false;
                }
                if (b.hasBlock(ox - 1, oy + 1)) {
                    return false;
                }
                if (b.hasBlockMask(3 << ox, oy + 2)) {
                    return false;
                }
                break;
            }
            case 3: {
                int ox = tx;
                int oy = ty;
                if (oy >= 28) {
                    return false;
                }
                if (b.hasBlock(ox, oy + 1)) {
                    return false;
                }
                if (b.hasBlock(ox - 1, oy + 2)) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    public final int getDrawOffsetX(int rotation) {
        // Multiplies before halving, so odd products truncate toward zero. With a cell size of 11,
        // rotation 1 gives -2 * 11 / 2 = -11 and rotation 0 gives -11 / 2 = -5.
        return xOffsets[rotation] * GameView2.cellSize / 2;
    }

    public final int getDrawOffsetY(int rotation) {
        return yOffsets[rotation] * GameView2.cellSize / 2;
    }
}
