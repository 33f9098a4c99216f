package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The walking character. It follows the route of its path search one tile at a time: each step
 * moves it in the grid at once and slides the drawing over from the tile it left. The map paints
 * it on top of the scroller, so its own view is kept out of the scroller.
 */
public final class Entity extends SpriteObject {
    // Milliseconds a step from one tile to the next takes.
    public static final int STEP_TIME = 250;

    public boolean isMainEntity;
    public boolean walking;
    // Tile delta of the step under way, null between steps.
    private int[] step;
    // Top left of the frame relative to the tile's projected point.
    private int frameX;
    private int frameY;

    public Entity(int objId, int spriteId, int posX, int posY, int nameKey) {
        super(objId, spriteId, posX, posY, false, nameKey);
    }

    /**
     * walking is set only when a path was found; with none the character stays where it is.
     */
    public final void moveTowards(int tileX, int tileY) {
        planPathTo(tileX, tileY);
        walking = hasPath();
    }

    public void advanceProgress(int ticks) {
        super.advanceProgress(ticks);
        // A step ends once STEP_TIME has passed, and only then is the next tile taken, so steps
        // never overlap.
        if (step != null && hasProgressAtLeast(STEP_TIME)) {
            step = null;
        }
        if (walking && step == null) {
            try {
                int[] delta = nextRouteStep();
                int oldX = posX;
                int oldY = posY;
                // The grid position moves at once, and getOffset slides the drawing over from the
                // old tile during STEP_TIME.
                setX(posX + delta[0]);
                setY(posY + delta[1]);
                // Clears the tile left and takes the new one.
                WorldMap.instance.placeObject(this, oldX, oldY, false);
                setFacing(facingOf(delta[0], delta[1]));
                updateView();
                step = delta;
                // The step's clock starts here; both getOffset and the STEP_TIME check read it.
                resetProgress();
            } catch (Exception e) {
                // Path complete, or the next tile got blocked: stop where it stands.
                walking = false;
                clearPath();
            }
        }
    }

    // Facing 0..3 of a tile delta: +x, -y, -x, +y.
    public static int facingOf(int dx, int dy) {
        // x is checked first, so a diagonal delta faces +x or -x; (0, 0) gives 3.
        return dx > 0 ? 0 : dy < 0 ? 1 : dx < 0 ? 2 : 3;
    }

    public void updateView() {
        super.updateView();
        int[] base = MapData.tileToScreen(posX, posY);
        // Taken before the view is moved away, while it still holds the real frame position.
        frameX = view.x - view.originX - base[0];
        frameY = view.y - view.originY - base[1];
        // Out of the scroller's reach, like a view with no animation.
        view.x = Integer.MAX_VALUE;
        view.y = Integer.MAX_VALUE;
    }

    // Pixel offset from the projected point of the tile it stands on, while a step is under way.
    public final int[] getOffset() {
        if (step == null) {
            return new int[]{0, 0};
        }
        // Projection of the tile left, relative to the current tile, whose projection is at.
        int[] from = MapData.tileToScreen(-step[0], -step[1]);
        int[] at = MapData.tileToScreen(0, 0);
        // left counts down towards 0 as the step goes on. With a fraction of 128 of 256 (halfway),
        // the frame sits half the way back towards the tile left.
        int left = 256 - getProgressFraction(STEP_TIME);
        return new int[]{(from[0] - at[0]) * left / 256, (from[1] - at[1]) * left / 256};
    }

    public final void paintAt(int screenX, int screenY, Graphics g) {
        int[] offset = getOffset();
        paint(g, screenX + offset[0] + frameX, screenY + offset[1] + frameY);
    }
}
