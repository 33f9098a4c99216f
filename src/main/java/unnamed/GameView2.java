/*
 * Builds the game screen. It picks a cell size that fits the display, prerenders block and outline
 * tiles for every edge combination, lays out the hold, level, well, next and score panels, and
 * paints them. A GameView2 must be constructed and GameCanvas2.backBuffer must hold an image
 * before buildLayout runs. buildLayout ends in buildPanels, which paints the static background and
 * labels into backBuffer and sets ready. paint then keeps one cached image per panel, refreshes a
 * panel from backBuffer only when the state marks it changed, and blits every panel each frame,
 * with the falling piece drawn on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView2 {
    /**
     * Set by the constructor and read by refresh, so refresh needs an existing instance.
     */
    public static GameView2 instance;

    // Block images: 7 colours x 16 edge configurations, plus 16 outline shapes.
    public static Image[][] blockImages = new Image[7][16];
    public static Image[] shadeImages = new Image[16];

    public static void releaseImages() {
        instance = null;
        for (int i = 0; i < 16; i++) {
            shadeImages[i] = null;
        }
        for (int t = 0; t < 7; t++) {
            for (int s = 0; s < 16; s++) {
                blockImages[t][s] = null;  // release blocks
            }
        }
    }

    public BitmapFont font;
    public Image holdImage, levelImage, nextImage, boardImage, scoreImage;
    /**
     * Static so pieces can scale their draw offsets from it. It keeps its earlier value when no
     * size in the loop fits.
     */
    public static int cellSize;
    public boolean ready;

    public int boardWidth, boardHeight, boardX, insetX, insetY, panelWidth, cellsWidth, cellsHeight,
               holdX, holdY, levelPanelY, levelTop, levelCenterX, levelTextY, goalTextY,
               nextX, nextCenterX, nextY, nextSpacing, scoreX, scorePanelY, scoreCenterX, scoreY;

    public GameView2() {
        instance = this;
    }

    public final void buildLayout(int w, int h) {
        // Pick the largest cell size whose board and side panels fit the screen
        for (int s = 3; s <= 12; s++) {
            // The loop keeps the last s that fits and sets cellSize one below it. On a 176x208
            // screen, s=9 needs 90+40+41=171 columns and 182 rows, while s=10 needs 188 columns,
            // so cellSize becomes 8.
            int leftSide = s * 4 + 4;
            if (leftSide < 29) leftSide = 29;
            int rightSide = s * 4 + 4;
            if (rightSide < 41) rightSide = 41;
            if (s * 10 + leftSide + rightSide <= w && s * 20 + 2 <= h) {
                cellSize = s - 1;
            }
        }
        GameCanvas2.stepBar();

        // Loaded only on the first layout; later layouts reuse it.
        if (font == null) {
            font = new BitmapFont("/alpha8b.fnt");
        }
        GameCanvas2.stepBar();

        for (int t = 0; t < 7; t++) {
            GameCanvas2.stepBar();
            int r;
            int g;
            int b;
            switch (t) {
                case 0: r = 85;  g = 85;  b = 255; break;
                case 1: r = 255; g = 128; b = 0;   break;
                case 2: r = 0;   g = 192; b = 0;   break;
                case 3: r = 255; g = 0;   b = 0;   break;
                case 4: r = 0;   g = 240; b = 240; break;
                case 5: r = 240; g = 240; b = 0;   break;
                case 6: r = 252; g = 0;   b = 252; break;
                default: r = 0; g = 0; b = 0;      break;
            }
            // Each colour gets a tile for all 16 masks, so drawing a cell later is an image lookup
            // rather than line drawing.
            for (int s = 0; s < 16; s++) {
                blockImages[t][s] = Image.createImage(cellSize, cellSize);
                drawBlock(blockImages[t][s], r, g, b, s, cellSize);
            }
        }
        GameCanvas2.stepBar();

        for (int i = 0; i < 16; i++) {
            shadeImages[i] = Image.createImage(cellSize, cellSize);
            // As in drawBlock, a clear bit draws its edge in red. Bit 1 draws the x=0 column, bit
            // 8 the y=0 row, and bits 2 and 4 the row and column at innerEnd. Each line stops at
            // innerEnd when the neighbouring edge is drawn, and at outerEnd when it is not.
            int top = (i & 1) == 0 ? 1 : 0;
            int right = (i & 2) == 0 ? 1 : 0;
            int bottom = (i & 4) == 0 ? 1 : 0;
            int left = (i & 8) == 0 ? 1 : 0;
            Graphics g;
            (g = shadeImages[i].getGraphics()).setColor(0, 0, 0);
            g.fillRect(0, 0, cellSize, cellSize);
            g.setColor(255, 0, 0);
            int innerEnd = cellSize - 2;
            int outerEnd = cellSize - 1;
            if (top != 0) {
                drawEdge(g, 0, 0, 0, right != 0 ? innerEnd : outerEnd);
            }
            if (right != 0) {
                drawEdge(g, 0, innerEnd, bottom != 0 ? innerEnd : outerEnd, innerEnd);
            }
            if (bottom != 0) {
                drawEdge(g, innerEnd, 0, innerEnd, right != 0 ? innerEnd : outerEnd);
            }
            if (left != 0) {
                drawEdge(g, 0, 0, bottom != 0 ? innerEnd : outerEnd, 0);
            }
            // Where both edges meeting at a corner are skipped, the corner still gets a short
            // mark: one pixel at the origin, or small segments at the other corners.
            if (left == 0 && top == 0) {
                drawEdge(g, 0, 0, 0, 0);
            }
            if (left == 0 && bottom == 0) {
                drawEdge(g, innerEnd, 0, outerEnd, 0);
            }
            if (right == 0 && top == 0) {
                drawEdge(g, 0, innerEnd, 0, outerEnd);
            }
            if (right == 0 && bottom == 0) {
                drawEdge(g, innerEnd, innerEnd, outerEnd, innerEnd);
                drawEdge(g, innerEnd, innerEnd, innerEnd, outerEnd);
            }
        }

        // Kept as the full screen size; buildPanels centres the well and sizes the side panels
        // from it.
        boardWidth = w;
        boardHeight = h;
        GameCanvas2.stepBar();

        buildPanels(1);
    }

    /**
     * Fills the tile with the base colour, then draws each edge whose mask bit is clear. The x=0
     * column and y=0 row get a lighter line. The far row and column get a black outer line with a
     * darker line one pixel inside. The corner steps at the end then patch the pixels where these
     * edges meet or stop.
     */
    private void drawBlock(Image image, int r, int green, int b, int connectivity, int size) {
        Graphics g = image.getGraphics();
        int top = (connectivity & 1) == 0 ? 1 : 0;
        int right = (connectivity & 2) == 0 ? 1 : 0;
        int bottom = (connectivity & 4) == 0 ? 1 : 0;
        int left = (connectivity & 8) == 0 ? 1 : 0;
        // Highlight and shadow shift each channel by 120, clamped to 0..255. A base of 85 gives
        // highlight 205 and shadow 0; a base of 255 gives 255 and 135.
        int hiR = r >= 135 ? 255 : r + 120;
        int hiG = green >= 135 ? 255 : green + 120;
        int hiB = b >= 135 ? 255 : b + 120;
        int loR = r <= 120 ? 0 : r - 120;
        int loG = green <= 120 ? 0 : green - 120;
        int loB = b <= 120 ? 0 : b - 120;
        int last = size - 1;
        int innerEnd = size - 2;

        g.setColor(r, green, b);
        g.fillRect(0, 0, size, size);
        g.setColor(hiR, hiG, hiB);
        if (top != 0) {
            drawEdge(g, 0, 0, 0, last);
        }
        if (left != 0) {
            drawEdge(g, 0, 0, last, 0);
        }
        // The shadow stops at innerEnd when the other far edge is drawn too, so the two shadow
        // lines meet at a single corner pixel.
        if (right != 0) {
            g.setColor(0, 0, 0);
            drawEdge(g, 0, last, last, last);
            g.setColor(loR, loG, loB);
            if (bottom != 0) {
                drawEdge(g, 0, innerEnd, innerEnd, innerEnd);
            } else {
                drawEdge(g, 0, innerEnd, last, innerEnd);
            }
        }
        if (bottom != 0) {
            g.setColor(0, 0, 0);
            drawEdge(g, last, 0, last, last);
            g.setColor(loR, loG, loB);
            if (right != 0) {
                drawEdge(g, innerEnd, 0, innerEnd, innerEnd);
            } else {
                drawEdge(g, innerEnd, 0, innerEnd, last);
            }
        }
        if (left == 0 || top == 0) {
            g.setColor(hiR, hiG, hiB);
            drawEdge(g, 0, 0, 0, 0);
        }
        // Where the x=0 highlight meets the far-row shadow, the meeting pixel goes back to the
        // base colour; the next step does the same for the y=0 highlight and the far column.
        if (right != 0 && top != 0) {
            g.setColor(r, green, b);
            drawEdge(g, 0, innerEnd, 0, innerEnd);
        }
        if (left != 0 && bottom != 0) {
            g.setColor(r, green, b);
            drawEdge(g, innerEnd, 0, innerEnd, 0);
        }
        // With both far edges open, the far corner still gets a black pixel and a small shadow L,
        // matching what full edges would have put there.
        if (right == 0 && bottom == 0) {
            g.setColor(0, 0, 0);
            drawEdge(g, last, last, last, last);
            g.setColor(loR, loG, loB);
            drawEdge(g, innerEnd, innerEnd, last, innerEnd);
            drawEdge(g, innerEnd, innerEnd, innerEnd, last);
        }
    }

    /**
     * Draws the segment, then each end as a one-pixel line, so both ends are painted. When both
     * ends are equal this paints the single corner pixels used above.
     */
    private static void drawEdge(Graphics g, int x0, int y0, int x1, int y1) {
        g.drawLine(x0, y0, x1, y1);
        g.drawLine(x0, y0, x0, y0);
        g.drawLine(x1, y1, x1, y1);
    }

    public final void paint(Graphics gc, GameState state) {
        if (!ready) {
            return;
        }

        // Each changed panel first copies its slice of backBuffer in at a negative offset to
        // restore the background, then draws live content over it. The copy must come first
        // because it covers the whole panel image.
        if (state.holdChanged) {
            Graphics hold;
            (hold = holdImage.getGraphics()).drawImage(GameCanvas2.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (state.held != null && !state.isFinished()) {
                Piece p = state.held.shape;
                int r = state.held.rotation;
                // Outlines go first and blocks over them, both shifted from holdX, holdY by the
                // piece's per-rotation draw offsets.
                p.drawOutlines(hold, holdX + p.getDrawOffsetX(r), holdY + p.getDrawOffsetY(r), r);
                p.drawBlocks(hold, p.pieceType, holdX + p.getDrawOffsetX(r), holdY + p.getDrawOffsetY(r), r);
            }
            state.clearHoldChanged();
        }
        gc.drawImage(holdImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (state.scoring.isDirty()) {
            Graphics lvl;
            (lvl = levelImage.getGraphics()).drawImage(GameCanvas2.backBuffer, 0, -levelPanelY, Graphics.TOP | Graphics.LEFT);
            // Each value sits 12 pixels below the label that buildPanels drew. In panel terms the
            // labels are at levelTextY - 30 and goalTextY - 24; the score panel follows the same
            // pattern with scoreY.
            state.scoring.paint(lvl, levelCenterX, levelTextY - 12 - 6, goalTextY - 12);
            Graphics score;
            (score = scoreImage.getGraphics()).drawImage(GameCanvas2.backBuffer, -scoreX, -scorePanelY, Graphics.TOP | Graphics.LEFT);
            state.scoring.paint(score, scoreCenterX, scoreY - 12);
            state.scoring.flush();
        }
        gc.drawImage(levelImage, 0, levelPanelY, Graphics.TOP | Graphics.LEFT);
        gc.drawImage(scoreImage, scoreX, scorePanelY, Graphics.TOP | Graphics.LEFT);

        if (state.well.dirty) {
            Graphics screen;
            (screen = boardImage.getGraphics()).drawImage(GameCanvas2.backBuffer, -boardX, 0, Graphics.TOP | Graphics.LEFT);
            state.well.paint(screen, insetX, insetY, cellSize);
        }
        gc.drawImage(boardImage, boardX, 0, Graphics.TOP | Graphics.LEFT);

        if (state.next.dirty) {
            Graphics screen;
            (screen = nextImage.getGraphics()).drawImage(GameCanvas2.backBuffer, -nextX, 0, Graphics.TOP | Graphics.LEFT);
            state.next.draw(screen, nextCenterX, nextY, nextSpacing);
        }
        gc.drawImage(nextImage, nextX, 0, Graphics.TOP | Graphics.LEFT);

        // The falling piece is not cached. It is drawn straight to gc on every paint, clipped to
        // the well's cell area.
        if (state.falling != null && !state.isFinished()) {
            gc.setClip(boardX + insetX, insetY, cellsWidth, cellsHeight);
            state.falling.draw(gc, boardX + insetX, insetY, cellSize);
        }
    }

    /**
     * Repaints the background and labels for a new level through the shared instance; panel sizes
     * and positions stay as first computed.
     */
    public static void refresh(int level) {
        instance.buildPanels(level);
    }

    /**
     * Every call repaints backBuffer's gradient, the well frame and the labels. Sizes and
     * positions are computed only while the matching panel image is null. The level block reads
     * holdImage's size and the score block reads nextImage's, so these blocks must run in this
     * order.
     */
    private void buildPanels(int level) {
        Graphics g = GameCanvas2.backBuffer.getGraphics();
        HudRenderer.fillGradient(GameCanvas2.backBuffer, level);

        if (boardImage == null) {
            cellsWidth = cellSize * 10;
            cellsHeight = cellSize * 20;
            panelWidth = cellsWidth + 3;
            // With a 176x208 screen and cellSize 8: cellsWidth is 80, panelWidth 83, boardX
            // (176-83)/2-3 = 43, and insetY (208-160)/2 = 24.
            boardX = (boardWidth - panelWidth) / 2 - 3;
            insetX = 2;
            insetY = (boardHeight - cellsHeight) / 2;
            boardImage = Image.createImage(panelWidth, boardHeight);
        }
        g.setColor(0, 0, 0);
        g.fillRect(boardX + insetX - 1, insetY, cellsWidth + 1, cellsHeight);
        g.setColor(0, 200, 255);
        g.drawRect(boardX + insetX - 2, insetY - 1, cellsWidth + 2, cellsHeight + 1);

        if (holdImage == null) {
            int w = boardX;
            // In that example the hold panel is 43 wide and 24+7+32+2 = 65 tall, with holdX 21 and
            // holdY 49.
            int h = insetY + 7 + cellSize * 4 + 2;
            holdX = w / 2;
            holdY = h - cellSize * 2;
            holdImage = Image.createImage(w, h);
        }
        font.drawString(g, "HOLD", holdX, insetY - 1, 1);

        if (levelImage == null) {
            int w = holdImage.getWidth();
            levelPanelY = holdImage.getHeight();
            levelCenterX = w / 2;
            int h = boardHeight - levelPanelY;
            // levelTop is measured from the level panel's top, which sits at levelPanelY on
            // screen. In the example it is 24+160-38-65 = 81, and goalTextY is 106.
            levelTop = insetY + cellsHeight - 38 - levelPanelY;
            levelTextY = levelTop;
            goalTextY = levelTop + 25;
            levelImage = Image.createImage(w, h);
        }
        // The label chosen depends on the mode stored in GameScene.gameMode: 0 shows LVL, any other
        // value shows TIME.
        if (GameScene.gameMode == 0) {
            font.drawString(g, "LVL", levelCenterX, levelPanelY + levelTextY - 24 - 6, 1);
        } else {
            font.drawString(g, "TIME", levelCenterX, levelPanelY + levelTextY - 24 - 6, 1);
        }
        font.drawString(g, "GOAL", levelCenterX, levelPanelY + goalTextY - 24, 1);

        if (nextImage == null) {
            // The next panel takes the width to the right of the well. In the example: nextX 126,
            // width 50, nextY 43, nextSpacing 19 and height 119.
            nextX = boardX + panelWidth;
            int w = boardWidth - nextX;
            nextCenterX = w / 2;
            nextY = insetY + 7 + 4 + cellSize;
            nextSpacing = cellSize * 2 + 3;
            nextImage = Image.createImage(w, nextY + nextSpacing * 4);
        }
        font.drawString(g, "NEXT", nextX + nextCenterX, insetY - 1, 1);

        if (scoreImage == null) {
            int w = nextImage.getWidth();
            scoreX = nextX;
            scorePanelY = nextImage.getHeight();
            int h = boardHeight - scorePanelY;
            scoreCenterX = w / 2;
            // Makes scorePanelY + scoreY equal levelPanelY + goalTextY, putting the score on the
            // same screen row as the goal. In the example scoreY is 65+106-119 = 52.
            scoreY = levelPanelY + goalTextY - scorePanelY;
            scoreImage = Image.createImage(w, h);
        }
        font.drawString(g, "SCORE", scoreX + scoreCenterX, scorePanelY + scoreY - 24, 1);

        // paint returns at once until this is set.
        ready = true;
    }
}
