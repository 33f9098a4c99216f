/*
 * Holds a grid of 10 columns and 30 rows as one RowMask per row: a bit mask of filled columns plus
 * colour and shape bytes for each cell. Pieces test cells through hasBlock and hasBlockMask, and
 * clearFullRows removes complete rows by shifting everything above them down. paint draws only
 * rows 10 to 29, showing full rows as grey bars while flashLevel is above zero. It clears the
 * dirty flag that the mutators set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Board {
    /**
     * Grey level used for full rows while painting; 0 turns the flash off and paints their blocks
     * normally.
     */
    public int flashLevel = 0;
    public RowMask[] rows = new RowMask[30];
    /**
     * Set by every change that needs a repaint and cleared by paint, including when hidden skips
     * the drawing.
     */
    public boolean dirty;
    public boolean hidden = false;

    public Board() {
        this.flashLevel = 0;
        this.rows = new RowMask[30];
        int j = 30;
        for (int i = 0; i < j; i++) {
            this.rows[i] = new RowMask();
        }
        markDirty();
    }

    public final void paint(Graphics g, int x, int y, int cellSize) {
        if (this.hidden) {
            clearDirty();
            return;
        }

        int y0 = y;
        int rowIndex = 10;
        int j = 30;
        for (; rowIndex < j; rowIndex++) {
            RowMask row = getRow(rowIndex);
            // A full row is drawn as one solid bar whose red, green and blue all equal flashLevel;
            // e.g. 128 gives mid grey.
            if ((row.isFull()) && (this.flashLevel > 0)) {
                g.setColor(this.flashLevel, this.flashLevel, this.flashLevel);
                g.fillRect(x, y0, 10 * cellSize, cellSize);
            } else {
                int x0 = x;
                int k = 10;
                for (int col = 0; col < k; col++) {

                    byte color = row.getColor(col);
                    // Colour 0 marks an empty cell; colour c draws from image set c - 1, picked by
                    // the cell's shape byte.
                    if (color > 0) {
                        g.drawImage(GameView2.blockImages[color - 1][row.getShape(col)], x0, y0, Graphics.TOP | Graphics.LEFT);
                    }
                    x0 += cellSize;
                }
            }
            y0 += cellSize;
        }
        clearDirty();
    }



    /**
     * Copies each row from the one above, from the given row up to row 1, so the given row is
     * overwritten and row 0 ends up empty. Copying bottom-up reads every source row before it is
     * overwritten.
     */
    private void dropRowsAbove(int row) {
        for (int r = row; r > 0; r--) {
            this.rows[r].copyFrom(this.rows[(r - 1)]);
        }
        this.rows[0].reset();

        // clear shape bit 2 on the moved-down row and bit 8 on the row below it
        this.rows[row].clearShapeBits((byte) 2);

        // The last row has nothing below it, so index 30 is never touched.
        if(row < 29)
            this.rows[row+1].clearShapeBits((byte) 8);

        markDirty();
    }

    public final int countFullRows() {
        int count = 0;
        for (int rowIndex = 0; rowIndex < 30; rowIndex++) {
            RowMask row = getRow(rowIndex);
            if (row.isFull()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Scanning top-down is safe after a shift: the row that lands at rowIndex came from rowIndex -
     * 1, which was already checked and is not full. E.g. with rows 28 and 29 full, row 28 is
     * dropped, row 29 is still full and is dropped too, giving 2.
     */
    public final int clearFullRows() {
        int count = 0;
        int rowIndex = 0;
        int j = 30;
        while (rowIndex < j) {
            RowMask row = getRow(rowIndex);
            if (row.isFull()) {
                dropRowsAbove(rowIndex);
                count++;
            }
            rowIndex++;
        }
        return count;
    }


    public final boolean hasBlock(int column, int row) {
        // Rows above the grid count as empty, so pieces can stick out of the top; rows past 29 are
        // not guarded and would go out of range.
        if (row < 0) {
            return false;
        }

        return this.rows[row].isSet(column);
    }

    /**
     * True if any column bit in mask is filled in the row, so a multi-column shape can test a row
     * in one call.
     */
    public final boolean hasBlockMask(int mask, int row) {
        if (row < 0) {
            return false;
        }

        return this.rows[row].isMaskSet(mask);
    }

    public final RowMask getRow(int row) {
        return this.rows[row];
    }

    public final void setFlashLevel(int level) {
        this.flashLevel = level;
        markDirty();
    }

    public final void markDirty() {
        this.dirty = true;
    }

    private void clearDirty() {
        this.dirty = false;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
        markDirty();
    }

    /**
     * One board row; bit c of rowMask is set once setCell fills column c, and colors and shapes
     * hold that cell's drawing data.
     */
    static final class RowMask {
        public short rowMask;
        public byte[] colors = new byte[10];
        public byte[] shapes = new byte[10];

        public RowMask() {
            reset();
        }

        public final boolean isFull() {
            if (this.rowMask == 1023) {
                // all ten column bits set
                return true;
            }

            return false;
        }

        public final void setCell(int col, byte color, byte shape) {
            this.colors[col] = color;
            this.shapes[col] = shape;
            // Cells are only added here; bits are cleared only by reset or by copyFrom with an
            // emptier row.
            this.rowMask = ((short) (this.rowMask | 1 << col));
        }

        public final boolean isSet(int col) {
            if ((this.rowMask & 1 << col) != 0) {
                return true;
            }

            return false;
        }

        public final boolean isMaskSet(int mask) {
            if ((this.rowMask & mask) != 0) {
                return true;
            }

            return false;
        }

        public final byte getColor(int col) {
            return this.colors[col];
        }

        public final byte getShape(int col) {
            return this.shapes[col];
        }

        /**
         * Clears the given bits from every cell's shape byte and keeps the others; e.g. clearing 2
         * turns 6 into 4.
         */
        public final void clearShapeBits(byte shape) {
            byte mask = (byte) ~shape;
            for (int i = 0; i < 10; i++) {
                this.shapes[i] = ((byte) (this.shapes[i] & mask));
            }
        }

        public final void reset() {
            this.rowMask = 0;
            for (int i = 0; i < 10; i++) {
                this.colors[i] = 0;
                this.shapes[i] = 0;
            }
        }

        public final void copyFrom(RowMask other) {
            this.rowMask = other.rowMask;
            for (int i = 0; i < 10; i++) {
                this.colors[i] = other.colors[i];
                this.shapes[i] = other.shapes[i];
            }
        }
    }
}
