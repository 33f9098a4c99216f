package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class of a falling piece made of four cells.
 *
 * <p>Holds the cell layout, the pixel offsets and neighbour masks derived
 * from it, and the per-rotation offset tables that the subclasses fill with
 * one of {@link #initBlockPositions()}, {@link #loadRotationsA()} or
 * {@link #loadRotationsB()}.</p>
 */
public abstract class Piece
{

	/** Creates the four cells of the piece. */
	public Piece() {
		// The array holds null slots until filled here, so every cell exists before a subclass
		// sets positions.
		for (int i = 0; i < 4; i++)
			blocks[i] = new Block();
	}

    /** Piece-type identifier; written into the board cells and used to pick the block images. */
    public byte pieceType;

    /** The four cells, relative to the piece anchor. */
    public Block[] blocks = new Block[4];

    /** X pixel offset of each cell relative to the anchor cell. */
    public int pixelX[] = new int[4];

    /** Y pixel offset of each cell relative to the anchor cell. */
    public int pixelY[] = new int[4];

    /**
     * Rotation index 0..3, matching the rot/dir arguments of the draw and place methods.
     */
    public int maxRotation;

    /**
     * Neighbour mask per cell.
     *
     * <p>Each neighbour sets the same bit in the low and the high nibble, so
     * shifting the byte right by the rotation index gives the mask for that
     * rotation (see {@link #getEdgeBits}).</p>
     */
    public byte[] edgeMask = new byte[4];

    /**
     * Horizontal offsets, indexed as {@code offsetX[rotation][index]}.
     */
    public byte[][] offsetX = new byte[4][5];

    /**
     * Vertical offsets; parallel to {@link #offsetX}.
     */
    public byte[][] offsetY = new byte[4][5];

/**
 * Fills the offset tables with the set used by most piece types.
 */
public final void initBlockPositions() {
	offsetX[0][0] = 0; offsetY[0][0] = 0; offsetX[0][1] = 0; offsetY[0][1] = 0;
	offsetX[0][2] = 0; offsetY[0][2] = 0; offsetX[0][3] = 0; offsetY[0][3] = 0;
	offsetX[0][4] = 0; offsetY[0][4] = 0;
	offsetX[1][0] = 0; offsetY[1][0] = 0; offsetX[1][1] = 1; offsetY[1][1] = 0;
	offsetX[1][2] = 1; offsetY[1][2] = 1; offsetX[1][3] = 0; offsetY[1][3] = -2;
	offsetX[1][4] = 1; offsetY[1][4] = -2;
	offsetX[2][0] = 0; offsetY[2][0] = 0; offsetX[2][1] = 0; offsetY[2][1] = 0;
	offsetX[2][2] = 0; offsetY[2][2] = 0; offsetX[2][3] = 0; offsetY[2][3] = 0;
	offsetX[2][4] = 0; offsetY[2][4] = 0;
	offsetX[3][0] = 0; offsetY[3][0] = 0; offsetX[3][1] = -1; offsetY[3][1] = 0;
	offsetX[3][2] = -1; offsetY[3][2] = 1; offsetX[3][3] = 0; offsetY[3][3] = -2;
	offsetX[3][4] = -1; offsetY[3][4] = -2;
}

	/**
	 * Sets every entry of the offset tables to zero.
	 */
	public final void loadRotationsA() {
	offsetX[0][0] = 0; offsetY[0][0] = 0; offsetX[0][1] = 0; offsetY[0][1] = 0;
	offsetX[0][2] = 0; offsetY[0][2] = 0; offsetX[0][3] = 0; offsetY[0][3] = 0;
	offsetX[0][4] = 0; offsetY[0][4] = 0;
	offsetX[1][0] = 0; offsetY[1][0] = 0; offsetX[1][1] = 0; offsetY[1][1] = 0;
	offsetX[1][2] = 0; offsetY[1][2] = 0; offsetX[1][3] = 0; offsetY[1][3] = 0;
	offsetX[1][4] = 0; offsetY[1][4] = 0;
	offsetX[2][0] = 0; offsetY[2][0] = 0; offsetX[2][1] = 0; offsetY[2][1] = 0;
	offsetX[2][2] = 0; offsetY[2][2] = 0; offsetX[2][3] = 0; offsetY[2][3] = 0;
	offsetX[2][4] = 0; offsetY[2][4] = 0;
	offsetX[3][0] = 0; offsetY[3][0] = 0; offsetX[3][1] = 0; offsetY[3][1] = 0;
	offsetX[3][2] = 0; offsetY[3][2] = 0; offsetX[3][3] = 0; offsetY[3][3] = 0;
	offsetX[3][4] = 0; offsetY[3][4] = 0;
}

	/**
	 * Fills the offset tables with the alternative set.
	 */
	public final void loadRotationsB() {
	offsetX[0][0] = 0; offsetY[0][0] = 0; offsetX[0][1] = -1; offsetY[0][1] = 0;
	offsetX[0][2] = 2; offsetY[0][2] = 0; offsetX[0][3] = -1; offsetY[0][3] = 0;
	offsetX[0][4] = 2; offsetY[0][4] = 0;
	offsetX[1][0] = -1; offsetY[1][0] = 0; offsetX[1][1] = 0; offsetY[1][1] = 0;
	offsetX[1][2] = 0; offsetY[1][2] = 0; offsetX[1][3] = 0; offsetY[1][3] = -1;
	offsetX[1][4] = 0; offsetY[1][4] = 2;
	offsetX[2][0] = -1; offsetY[2][0] = -1; offsetX[2][1] = 1; offsetY[2][1] = -1;
	offsetX[2][2] = -2; offsetY[2][2] = -1; offsetX[2][3] = 1; offsetY[2][3] = 0;
	offsetX[2][4] = -2; offsetY[2][4] = 0;
	offsetX[3][0] = 0; offsetY[3][0] = -1; offsetX[3][1] = 0; offsetY[3][1] = -1;
	offsetX[3][2] = 0; offsetY[3][2] = -1; offsetX[3][3] = 0; offsetY[3][3] = 1;
	offsetX[3][4] = 0; offsetY[3][4] = -2;
}

	/**
	 * Computes {@link #pixelX} and {@link #pixelY} from the cell positions
	 * and rebuilds {@link #edgeMask}.
	 */
	public final void buildEdgeMasks() {
		// Pixel offsets of the cells
		for (int i = 0; i < 4; i++) {
			// Call this again after changing any Block, because the drawing methods read these
			// cached values.
			pixelX[i] = blocks[i].x * GameView2.cellSize;
			pixelY[i] = blocks[i].y * GameView2.cellSize;
		}

		// Build grid map
		boolean[][] blockMap = new boolean[3 * 2 + 1][3 * 2 + 1];
		for (int i = 0; i < 4; i++) {
			blockMap[blocks[i].x + 3][blocks[i].y + 3] = true;
		}

		// Neighbour masks
		for (int i = 0; i < 4; i++) {
			int blockX = blocks[i].x + 3;
			int blockY = blocks[i].y + 3;

			// Up, right, down and left neighbours, each set in both nibbles
			int neighbours = 0;
			// Each direction sets one bit in both nibbles. Shifting right by the rotation moves it
			// one direction clockwise: up 0x88 >> 1 & 0x0F = 0x4, which is right.
			if (blockMap[blockX][blockY - 1]) neighbours |= 0x88;
			if (blockMap[blockX + 1][blockY]) neighbours |= 0x44;
			if (blockMap[blockX][blockY + 1]) neighbours |= 0x22;
			if (blockMap[blockX - 1][blockY]) neighbours |= 0x11;

			edgeMask[i] = (byte) neighbours;
		}
	}

	/** Draws the cells with the block images of the given piece type (1-based). */
	public final void drawBlocks(Graphics g, int type, int x, int y, int rot) {
		// The type is 1-based and blockImages is 0-based.
		type--;
		switch (rot) {
			case 0:
				for (int i = 0; i < 4; i++) {
					// The cases apply quarter turns of (px, py): case 1 uses (-py, px), case 2
					// uses (-px, -py) and case 3 uses (py, -px). Rotations outside 0..3 draw
					// nothing.
					g.drawImage(GameView2.blockImages[type][getEdgeBits(i, rot)], x + pixelX[i], y + pixelY[i], Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 1:
				for (int i = 0; i < 4; i++) {
					g.drawImage(GameView2.blockImages[type][getEdgeBits(i, rot)], x - pixelY[i], y + pixelX[i], Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 2:
				for (int i = 0; i < 4; i++) {
					g.drawImage(GameView2.blockImages[type][getEdgeBits(i, rot)], x - pixelX[i], y - pixelY[i], Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 3:
				for (int i = 0; i < 4; i++) {
					g.drawImage(GameView2.blockImages[type][getEdgeBits(i, rot)], x + pixelY[i], y - pixelX[i], Graphics.TOP | Graphics.LEFT);
				}
				break;
			default:
				break;
		}
	}

	/** Draws the cells with the type-independent block images. */
	public final void drawPlainBlocks(Graphics g, int x, int y, int rot) {
		switch (rot) {
			case 0:
				for (int i = 0; i < 4; i++) {
					g.drawImage(GameView2.shadeImages[getEdgeBits(i, rot)], x + pixelX[i], y + pixelY[i], Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 1:
				for (int i = 0; i < 4; i++) {
					g.drawImage(GameView2.shadeImages[getEdgeBits(i, rot)], x - pixelY[i], y + pixelX[i], Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 2:
				for (int i = 0; i < 4; i++) {
					g.drawImage(GameView2.shadeImages[getEdgeBits(i, rot)], x - pixelX[i], y - pixelY[i], Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 3:
				for (int i = 0; i < 4; i++) {
					g.drawImage(GameView2.shadeImages[getEdgeBits(i, rot)], x + pixelY[i], y - pixelX[i], Graphics.TOP | Graphics.LEFT);
				}
				break;
			default:
				break;
		}
	}

	/** Draws a black rectangle around every cell. */
	public final void drawOutlines(Graphics g, int x, int y, int rot) {
		int size = GameView2.cellSize;
		g.setColor(0, 0, 0);
		switch (rot) {
			case 0:
				for (int i = 0; i < 4; i++) {
					// The rectangle starts one pixel up and left of the cell, and drawRect spans
					// size + 1 pixels. It therefore frames the cell by one pixel on every side.
					g.drawRect(x + pixelX[i] - 1, y + pixelY[i] - 1, size, size);
				}
				break;
			case 1:
				for (int i = 0; i < 4; i++) {
					g.drawRect(x - pixelY[i] - 1, y + pixelX[i] - 1, size, size);
				}
				break;
			case 2:
				for (int i = 0; i < 4; i++) {
					g.drawRect(x - pixelX[i] - 1, y - pixelY[i] - 1, size, size);
				}
				break;
			case 3:
				for (int i = 0; i < 4; i++) {
					g.drawRect(x + pixelY[i] - 1, y - pixelX[i] - 1, size, size);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Writes the cells into the board; cells above row 0 are skipped.
	 *
	 * @return {@code false} if any cell lands on row 10 or below
	 */
	public final boolean place(Board board, int x, int y, int rot) {
		// This stays true only if no written cell reaches row 10 or more. Cells with a negative
		// row are neither written nor counted.
		boolean aboveLimit = true;
		switch (rot) {
			case 0:
				for (int i = 0; i < 4; i++) {
					int row = y + blocks[i].y;
					byte mask = getEdgeBits(i, rot);
					if (row >= 0) {
						// Uses the same quarter-turn mapping as drawBlocks, but in grid units. The
						// mask handed over is the rotated one, so the board stores the neighbour
						// bits already turned.
						board.getRow(row).setCell(x + blocks[i].x, pieceType, mask);
						if (row >= 10) {
							aboveLimit = false;
						}
					}
				}
				break;
			case 1:
				for (int i = 0; i < 4; i++) {
					int row = y + blocks[i].x;
					byte mask = getEdgeBits(i, rot);
					if (row >= 0) {
						board.getRow(row).setCell(x - blocks[i].y, pieceType, mask);
						if (row >= 10) {
							aboveLimit = false;
						}
					}
				}
				break;
			case 2:
				for (int i = 0; i < 4; i++) {
					int row = y - blocks[i].y;
					byte mask = getEdgeBits(i, rot);
					if (row >= 0) {
						board.getRow(row).setCell(x - blocks[i].x, pieceType, mask);
						if (row >= 10) {
							aboveLimit = false;
						}
					}
				}
				break;
			case 3:
				for (int i = 0; i < 4; i++) {
					int row = y - blocks[i].x;
					byte mask = getEdgeBits(i, rot);
					if (row >= 0) {
						board.getRow(row).setCell(x + blocks[i].y, pieceType, mask);
						if (row >= 10) {
							aboveLimit = false;
						}
					}
				}
				break;
			default:
				break;
		}
		// This runs once after all four cells are written, so it sees the complete piece.
		board.markDirty();
		return aboveLimit;
	}

	/** Returns {@code offsetX[rot][index]}. */
	public final int getOffsetX(int index, int rot) {
		return offsetX[rot][index];
	}

	/** Returns {@code offsetY[rot][index]}. */
	public final int getOffsetY(int index, int rot) {
		return offsetY[rot][index];
	}

	/** Returns the neighbour mask of cell {@code i} for rotation {@code rotIdx}. */
    public final byte getEdgeBits(int i, int rotIdx) {
        // The mask keeps only the low nibble after the shift. Values range from 0 to 15, one image
        // index per neighbour combination.
        return (byte) ((edgeMask[i] >> rotIdx) & 0x0F);
    }

    /**
     * Piece-specific check against the board at {@code (x, y)} for rotation {@code dir}.
     */
    public abstract boolean canPlace(Board board, int x, int y, int dir);

    /**
     * Piece-specific check whether the piece at {@code (x, y)} in rotation {@code dir} can move down one row.
     */
    public abstract boolean canMoveDown(Board board, int x, int y, int dir);

    /**
     * Horizontal drawing offset for the given rotation; added to the x
     * position when the piece is shown in the queue preview.
     */
    public abstract int getDrawOffsetX(int dir);

    /**
     * Vertical drawing offset for the given rotation; added to the y
     * position when the piece is shown in the queue preview.
     */
    public abstract int getDrawOffsetY(int dir);

	/**
	 * A single cell position relative to the piece anchor.
	 */
    public static final class Block {
    	
    	/** Horizontal grid position. */
        public int x;
        
        /** Vertical grid position. */
        public int y;
        
        /**
         * Sets the cell position.
         */
        public final void set(int newX, int newY) {
            x = newX;
            y = newY;
        }
    }
}
