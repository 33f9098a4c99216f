package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The gem sheet and one cell of the board. The sheet (gems.png) holds one row per gem type, eight
 * square frames to a row; its frame size is the cell size. A cell keeps one gem, 127 when empty,
 * and draws it by its state: 0 hidden, 1 appearing, 2 still, 3 selected, 4 swapping, 5 falling,
 * 6 exploding, 8 vanishing.
 */
public final class Layout extends App {
    public static int gemCount;
    private static Image sheet;
    private static int cellSize;

    public static void loadSheet() throws IOException {
        sheet = MainCanvas.loadImage("gems.png", true);
        // Example: a 256-pixel-wide sheet gives 32-pixel cells. A 224-pixel height then gives 7
        // gems; leftover rows short of a cell are dropped.
        cellSize = sheet.getWidth() / 8;
        gemCount = sheet.getHeight() / cellSize;
    }

    public static int getAnimatorSize() {
        return cellSize;
    }

    public static int getCellSize() {
        return cellSize;
    }

    /**
     * Draws frame (frame, row) of a sheet of cell-sized frames at x, y. A cell given first has its
     * own square filled with its colour before.
     */
    public static void drawFrame(Layout cell, Graphics g, Image img, int x, int y, int row, int frame) {
        if (cell != null) {
            g.setColor(cell.fillColor);
            // Fills the cell's own square, not x, y. A moving gem's old square is cleared before
            // the gem is drawn.
            g.fillRect(cell.areaX, cell.areaY, cellSize, cellSize);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the caller's clip, so the board clip set in paint still
        // applies. The saved clip is restored after.
        g.clipRect(x, y, cellSize, cellSize);
        // Example: frame 3, row 2, cellSize 32 draws the sheet at x - 96, y - 64.
        g.drawImage(img, x - frame * cellSize, y - row * cellSize, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private BoardScreen board;
    private byte row;
    private byte col;
    private byte gem;
    private boolean selected;
    private boolean highlighted;
    private boolean primary;
    private boolean swapAccepted;
    /** Swap: the offset to the other cell. Fall: the height fallen from. */
    private int moveX;
    private int moveY;

    public Layout(BoardScreen board, byte row, byte col) {
        this.board = board;
        this.row = row;
        this.col = col;
    }

    public void init() {
        // 127 marks an empty cell, so gem values must stay below it.
        gem = 127;
        setState((byte) 0);
    }

    public boolean isEmpty() {
        return gem == 127;
    }

    /** Mode 0 places the gem as it is; any other mode also makes the cell still. */
    public void setGem(byte gem, byte mode) {
        this.gem = gem;
        if (mode != 0) {
            setState((byte) 2);
        }
        dirty = true;
    }

    public void select(boolean on) {
        selected = on;
        dirty = true;
    }

    public void highlight(boolean on, boolean primary) {
        highlighted = on;
        this.primary = primary;
        dirty = true;
    }

    /** Slides the gem to cell (r, c): it stays there in 500 ms, or comes back within 1100 ms. */
    public void setSwap(boolean accepted, int r, int c) {
        swapAccepted = accepted;
        // Example: a swap from column 2 to column 3 with 32-pixel cells gives moveX 32 and moveY
        // 0.
        moveX = (c - col) * cellSize;
        moveY = (r - row) * cellSize;
        setState((byte) 4);
    }

    /** Takes gem and lets it fall dist rows into this cell, 100 ms a row. */
    public void dropGem(byte dist, byte gem) {
        this.gem = gem;
        moveX = 0;
        moveY = dist * cellSize;
        setState((byte) 5);
    }

    public void tick(long now) {
        long t = now - stateStartTime;
        // A fall of dist rows ends once t reaches 100 * dist ms. An appearing gem becomes still
        // after 500 ms.
        if ((state == 1 && t > 500) || (state == 5 && t * cellSize / 100 >= moveY)) {
            setState((byte) 2);
        }
        // A hint lasts until the board leaves its input state.
        if (highlighted && board.state != 5) {
            highlight(false, false);
        }
    }

    /**
     * A still cell is drawn only when dirty; an empty or moving one every frame, so falling gems
     * leave no trail.
     */
    public void paint(Graphics g) {
        if (!dirty && state == 2 && gem != 127) {
            return;
        }
        long t = System.currentTimeMillis() - stateStartTime;
        int x = areaX;
        int y = areaY;
        int frame = 0;
        boolean shown = gem != 127 && state != 0;
        switch (state) {
        case 1:
        case 3:
            // Eight frames at 80 ms each loop every 640 ms.
            frame = (int) (t / 80 % 8);
            break;
        case 4:
            // p is the share of the offset in thousandths. Accepted: it reaches 1000 at 500 ms.
            // Rejected: it reaches 1000 at 550 ms and falls back to 0 at 1100 ms.
            int p = (int) (swapAccepted ? Math.min(t * 2, 1000) : t < 550 ? t * 1000 / 550 : Math.max(0, (1100 - t) * 1000 / 550));
            x += moveX * p / 1000;
            y += moveY * p / 1000;
            break;
        case 5:
            // The offset starts at -moveY and shrinks to 0, so the gem slides down into this cell.
            y -= Math.max(0, moveY - (int) (t * cellSize / 100));
            break;
        case 6:
        case 8:
            frame = (int) (t / 60 % 8);
            // Eight 60 ms frames make 480 ms; after that the square is only filled.
            shown = shown && t < 480;
            break;
        default:
            break;
        }
        // Limits drawing to the board, so a gem sliding in from above is hidden until it enters.
        g.setClip(board.areaX, board.areaY, board.areaWidth, board.areaHeight);
        if (state == 4) {
            // The board has filled both squares of the swap.
            drawFrame(null, g, sheet, x, y, gem, frame);
        } else if (shown) {
            drawFrame(this, g, sheet, x, y, gem, frame);
        } else {
            g.setColor(fillColor);
            g.fillRect(areaX, areaY, cellSize, cellSize);
        }
        if (selected) {
            g.setColor(0xFFFFFF);
            g.drawRect(areaX, areaY, cellSize - 1, cellSize - 1);
        }
        if (highlighted) {
            g.setColor(primary ? 0xFFFF00 : 0xF981DD);
            g.drawRect(areaX + 2, areaY + 2, cellSize - 5, cellSize - 5);
        }
        // Resets to the full screen rather than restoring the caller's clip.
        g.setClip(0, 0, App.instance.width, App.instance.height);
        dirty = false;
    }
}
