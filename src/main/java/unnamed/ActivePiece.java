/*
 * Keeps the falling piece's column, row and rotation on a Board and moves it by asking its Piece
 * whether each new position fits. Moves, rotations and drops change col, row or rotation only
 * after the Piece accepts the target. Left, right and rotate also refresh dropRow, the lowest row
 * the piece can reach in its current column. Drops add points through Scoring, and placeOnBoard
 * hands the final position to the Piece to write into the board.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActivePiece {
    public Piece shape;
    public Board board;
    public int col;
    public int row;
    public int rotation;
    /**
     * Row of the landing ghost, found by updateGhost; it is only valid while col and rotation are
     * unchanged since the last refresh.
     */
    public int dropRow;

    public ActivePiece(Piece shape, Board board) {
        this.shape = shape;
        this.board = board;
        // Pieces start at column 4, row 10; Board.paint draws only rows 10 to 29, so row 10 is the
        // first visible row.
        this.col = 4;
        this.row = 10;
        this.rotation = 0;
        updateGhost();
    }

    public final void draw(Graphics g, int boardX, int boardY, int cellSize) {
        int x0 = boardX + this.col * cellSize;
        // Shifting up by ten cells puts board row 10 at boardY, matching Board.paint; e.g. with
        // cellSize 16 a piece at row 12 starts at boardY + 32.
        int y0 = boardY - 10 * cellSize;
        // The landing ghost at dropRow is drawn only when GameScene.showGhost is set.
        if (GameScene.showGhost) {
            this.shape.drawPlainBlocks(g, x0, y0 + this.dropRow * cellSize, this.rotation);
        }
        this.shape.drawBlocks(g, this.shape.pieceType, x0, y0 + this.row * cellSize, this.rotation);
    }

    public final void reset() {
        this.col = 4;
        this.row = 10;
    }

    /**
     * Falls one row at a time until the Piece refuses, scoring 2 points per row moved; dropRow
     * needs no refresh because the column and rotation stay the same.
     */
    public final void hardDrop(Scoring scoring) {
        while (this.shape.canMoveDown(this.board, this.col, this.row, this.rotation)) {
            this.row += 1;
            scoring.addPoints(2);
        }
    }

    /**
     * Moves down one row if possible and adds 1 point only when bonus is set. Returns false when
     * no move was made, otherwise whether a further move is possible, so false after a move means
     * the piece has just come to rest.
     */
    public final boolean step(Scoring scoring, boolean bonus) {
        if (!this.shape.canMoveDown(this.board, this.col, this.row, this.rotation)) {
            return false;
        }

        this.row += 1;
        if (bonus) {
            scoring.addPoints(1);
        }

        return this.shape.canMoveDown(this.board, this.col, this.row, this.rotation);
    }

    public final boolean rotateClockwise() {
        // shape.maxRotation holds the highest rotation index, so this wraps from the maximum back to
        // 0.
        int newRotation = this.rotation >= this.shape.maxRotation ? 0 : this.rotation + 1;
        return tryRotate(newRotation);
    }

    public final boolean rotateCounterClockwise() {
        int newRotation = this.rotation <= 0 ? this.shape.maxRotation : this.rotation - 1;
        return tryRotate(newRotation);
    }

    private boolean tryRotate(int newRotation) {
        // Tries up to five offset points in order; the counter only advances when a candidate
        // fails, and the first one that fits wins.
        for (int i = 0; i < 5; ) {
            int oldX = this.shape.getOffsetX(i, this.rotation);
            int oldY = this.shape.getOffsetY(i, this.rotation);
            int newX = this.shape.getOffsetX(i, newRotation);
            int newY = this.shape.getOffsetY(i, newRotation);
            // Shifting by the old offset minus the new one keeps offset point i on the same board
            // cell across the rotation; e.g. old (1, 0) and new (0, 0) move the piece one column
            // right.
            int dx = oldX - newX;
            int dy = oldY - newY;
            if (!canMoveBy(dx, dy, newRotation)) {
                i++;
            } else {
                // State changes only on success, so a failed rotation leaves col, row and rotation
                // as they were.
                this.rotation = newRotation;
                this.col += dx;
                this.row += dy;
                updateGhost();
                return true;
            }
        }
        return false;
    }

    public final boolean canMoveBy(int dx, int dy, int rotation) {
        int newCol = this.col + dx;
        int newRow = this.row + dy;
        // -1 stands for the current rotation, so callers can test a plain shift without passing
        // it.
        if (rotation == -1) {
            rotation = this.rotation;
        }
        return this.shape.canPlace(this.board, newCol, newRow, rotation);
    }

    public final boolean moveLeft() {
        if (!canMoveBy(-1, 0, this.rotation)) {
            return false;
        }
        this.col -= 1;
        updateGhost();
        return true;
    }

    public final boolean moveRight() {
        if (!canMoveBy(1, 0, this.rotation)) {
            return false;
        }
        this.col += 1;
        updateGhost();
        return true;
    }

    /**
     * Returns whatever the Piece reports after writing its cells at the current position.
     */
    public final boolean placeOnBoard() {
        return this.shape.place(this.board, this.col, this.row, this.rotation);
    }

    public final boolean canStepDown() {
        return this.shape.canMoveDown(this.board, this.col, this.row, this.rotation);
    }

    /**
     * Starts from the current row and walks down while the Piece allows, so dropRow is never above
     * row.
     */
    public final void updateGhost() {
        this.dropRow = this.row;
        while (this.shape.canMoveDown(this.board, this.col, this.dropRow, this.rotation)) {
            this.dropRow += 1;
        }
    }

}
