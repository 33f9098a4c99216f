package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One sprite record of the scroller's display list: where the sprite stands, which part of its
 * image is drawn, and the links the scroller keeps for sorting.
 */
public final class Hitbox {
    // Anchor point in scroller pixels.
    public int x;
    public int y;
    // Source rectangle in the image.
    public int srcX;
    public int srcY;
    public int width;
    public int height;
    // Anchor point inside the frame.
    public int originX;
    public int originY;
    public Image image;
    public boolean flipped;
    /**
     * Fixed sprites are drawn over the tile buffer on every paint; the others are drawn into the
     * buffer with the tiles.
     */
    public boolean fixed;

    public Hitbox next;
    public Hitbox prev;
    public Hitbox sortNext;
    public Hitbox topoNext;
    /**
     * Each record gets its own Vector, so blocker lists are never shared between sprites.
     */
    public Vector blockers = new Vector();
    public int dependencyCount;

    public Hitbox(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * Depth on the tiles' scale: the anchor's ground line, so larger values are nearer the viewer.
     */
    public final int depthAt(int x) {
        // The x argument is ignored, so a sprite has one depth across its whole width.
        return this.y;
    }
}
