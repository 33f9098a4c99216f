/*
 * Defines one four-block piece with four rotations. Placement and one-row drops are checked
 * against the board by hand for each rotation rather than from its block list. Each case tests
 * column bounds, the bottom-row limit and the exact cells covered, using hasBlock for single cells
 * and hasBlockMask with 3 shifted by a column for two adjacent cells. The draw offsets shift the
 * sprite in half-cell steps per rotation.
 */
package unnamed;

public final class Tetromino4 extends Piece {

    /**
     * Table is indexed by rotation 0..3. getDrawOffsetX scales each entry by half a cell.
     */
    public static int[] rotX = new int[]{-1, -2, -1, 0};
    /**
     * Same layout as rotX, for the vertical offset; rotation 2 gives -2 half cells, one full cell.
     */
    public static int[] rotY = new int[]{0, -1, -2, -1};

    public Tetromino4() {
        super();
        // Offsets are relative to the pivot (tx, ty). The rotation 0 cells tested in canPlace,
        // (tx, ty-1), (tx+1, ty-1), (tx-1, ty) and (tx, ty), are exactly these.
        blocks[0].set(0, 0);
        blocks[1].set(0, -1);
        blocks[2].set(-1, 0);
        blocks[3].set(1, -1);
        pieceType = 3;
        maxRotation = 3;
        initBlockPositions();
        buildEdgeMasks();
    }

    /**
     * Shift binds looser than subtraction, so 3 << tx - 1 covers columns tx-1 and tx. The tx
     * limits keep every covered column between 0 and 9, and the ty limits keep the lowest cell at
     * row 29 or above. A rotation outside 0..3 passes unchecked.
     */
    public boolean canPlace(Board gameMap, int tx, int ty, int nrot) {
        switch (nrot) {
            case 0:
                if (tx < 1) {
                    return false;
                }
                if (tx > 8) {
                    return false;
                }
                if (ty > 29) {
                    return false;
                }
                // Rotation 0: columns tx and tx+1 on the row above the pivot, then tx-1 and tx on
                // the pivot row.
                if (gameMap.hasBlockMask(3 << tx, ty - 1)) {
                    return false;
                }
                if (gameMap.hasBlockMask(3 << tx - 1, ty)) {
                    return false;
                }
                break;

            case 1:
                if (tx < 0) {
                    return false;
                }
                if (tx > 8) {
                    return false;
                }
                if (ty > 28) {
                    return false;
                }
                // Rotation 1 is vertical: (tx, ty-1), then tx and tx+1 on row ty, then (tx+1,
                // ty+1). Its lowest cell is one row below the pivot, hence the 28 limit.
                if (gameMap.hasBlock(tx, ty - 1)) {
                    return false;
                }
                if (gameMap.hasBlockMask(3 << tx, ty)) {
                    return false;
                }
                if (gameMap.hasBlock(tx + 1, ty + 1)) {
                    return false;
                }
                break;

            case 2:
                if (tx < 1) {
                    return false;
                }
                if (tx > 8) {
                    return false;
                }
                if (ty > 28) {
                    return false;
                }
                if (gameMap.hasBlockMask(3 << tx, ty)) {
                    return false;
                }
                if (gameMap.hasBlockMask(3 << tx - 1, ty + 1)) {
                    return false;
                }
                break;

            case 3:
                if (tx < 1) {
                    return false;
                }
                // Rotation 3 occupies columns tx-1 and tx only, so tx may reach 9.
                if (tx > 9) {
                    return false;
                }
                if (ty > 28) {
                    return false;
                }
                if (gameMap.hasBlock(tx - 1, ty - 1)) {
                    return false;
                }
                if (gameMap.hasBlockMask(3 << tx - 1, ty)) {
                    return false;
                }
                if (gameMap.hasBlock(tx, ty + 1)) {
                    return false;
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Tests only the cell under the lowest block of each occupied column. Rotation 0 bottoms out
     * at row ty and so stops at 29; the others reach ty+1 and stop at 28.
     */
    public boolean canMoveDown(Board gameMap, int tx, int ty, int irot) {
        switch (irot) {
            case 0:
                if (ty >= 29) {
                    return false;
                }
                if (gameMap.hasBlock(tx + 1, ty)) {
                    return false;
                }
                // Columns tx-1 and tx end on row ty, so row ty+1 is checked under both; column
                // tx+1 ends one row higher and was checked at row ty.
                if (gameMap.hasBlockMask(3 << tx - 1, ty + 1)) {
                    return false;
                }
                break;

            case 1:
                if (ty >= 28) {
                    return false;
                }
                if (gameMap.hasBlock(tx, ty + 1)) {
                    return false;
                }
                if (gameMap.hasBlock(tx + 1, ty + 2)) {
                    return false;
                }
                break;

            case 2:
                if (ty >= 28) {
                    return false;
                }
                if (gameMap.hasBlock(tx + 1, ty + 1)) {
                    return false;
                }
                if (gameMap.hasBlockMask(3 << tx - 1, ty + 2)) {
                    return false;
                }
                break;

            case 3:
                if (ty >= 28) {
                    return false;
                }
                if (gameMap.hasBlock(tx - 1, ty + 1)) {
                    return false;
                }
                if (gameMap.hasBlock(tx, ty + 2)) {
                    return false;
                }
                break;

            default:
                break;
        }

        return true;
    }

    public int getDrawOffsetX(int rot) {
        // Multiplies before halving, so an odd cell size keeps precision: with cellSize 15 and
        // rotation 1, -2 * 15 / 2 = -15. rot must be 0 to 3 to index the table.
        return rotX[rot] * GameView2.cellSize / 2;
    }

    public int getDrawOffsetY(int rot) {
        return rotY[rot] * GameView2.cellSize / 2;
    }
}
