/*
 * Wraps a Layer (a Sprite unless one is passed in) and moves it along a timed tween between a
 * start and an end point. A tween is set by setTween or its wrappers. advance adds elapsed
 * milliseconds, computes the eased position, moves the layer and reports whether a repaint is
 * needed. The dirty flag is set by real visibility, frame and anchor changes, and it keeps advance
 * returning true until paint clears it. paint shifts the layer by the anchor offset only while
 * drawing, so the stored position stays the unanchored top-left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Scene item that can render images, animate translation and support anchor-aware positioning.
 *
 */
public final class AnimatedSprite {
    private final Layer layer;
    private int anchor = Graphics.LEFT | Graphics.TOP;
    private boolean dirty;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * Tween window in milliseconds, measured against elapsed, which setTween resets to 0.
     */
    private int fromTime = 0;
    private int toTime = 0;
    private int elapsed = 0;
    /**
     * 1 squares progress (ease in), 2 mirrors that (ease out), 3 joins both halves (ease in and
     * out), and any other value is linear.
     */
    private int easing = 0;

    public AnimatedSprite(String imagePath, int columns, int rows, int x, int y) {
        this(AppHost.loadImage(imagePath), columns, rows, x, y);
    }

    public AnimatedSprite(String imagePath, int x, int y) {
        this(AppHost.loadImage(imagePath), x, y, true);
    }

    public AnimatedSprite(Image sheet, int columns, int rows, int x, int y) {
        // Each frame is one grid cell. A sheet 100 wide with 2 columns and 1 row gives two
        // 50-pixel frames, and integer division drops any remainder.
        int width = sheet.getWidth() / columns;
        int height = sheet.getHeight() / rows;

        layer = new Sprite(sheet, width, height);
        layer.setPosition(x, y);
        recordOrigin();
    }

    public AnimatedSprite(Image image, int x, int y) {
        this(image, x, y, true);
    }

    private AnimatedSprite(Image image, int x, int y, boolean show) {
        // A null image is replaced by AppHost.placeholderImage() before the Sprite is built.
        Image safeImage = image == null ? AppHost.placeholderImage() : image;
        layer = new Sprite(safeImage);
        layer.setPosition(x, y);
        layer.setVisible(show);
        recordOrigin();
    }

    public AnimatedSprite(Layer layer) {
        if (layer == null) {
            layer = new Sprite(AppHost.placeholderImage());
        }
        this.layer = layer;
        recordOrigin();
    }

    /**
     * Sets start and end to the current position. With toTime still 0, the first advance returns
     * end and leaves the layer where it was placed.
     */
    private void recordOrigin() {
        startX = layer.getX();
        startY = layer.getY();
        endX = layer.getX();
        endY = layer.getY();
    }

    private int getLayerX() {
        return layer.getX();
    }

    public final int getLayerY() {
        return layer.getY();
    }

    /**
     * Top-left where paint really draws. With a RIGHT anchor, x 236 and width 10, this gives 226.
     */
    public final int getAnchoredX() {
        return layer.getX() + anchorOffsetX();
    }

    public final int getAnchoredY() {
        return layer.getY() + anchorOffsetY();
    }

    /**
     * Anchor bit RIGHT means right-aligned and bit HCENTER means horizontally centred. Right
     * alignment takes priority.
     */
    private int anchorOffsetX() {
        if ((anchor & Graphics.RIGHT) != 0) {
            return -layer.getWidth();
        }
        return (anchor & Graphics.HCENTER) != 0 ? -layer.getWidth() / 2 : 0;
    }

    /**
     * Anchor bit BOTTOM means bottom-aligned and bit VCENTER means vertically centred. Bottom
     * alignment takes priority.
     */
    private int anchorOffsetY() {
        if ((anchor & Graphics.BOTTOM) != 0) {
            return -layer.getHeight();
        }
        return (anchor & Graphics.VCENTER) != 0 ? -layer.getHeight() / 2 : 0;
    }

    /**
     * Only a real change marks the sprite dirty, so setting the same value again does not force a
     * repaint.
     */
    public final void setAnchor(int value) {
        if (anchor != value) {
            anchor = value;
            dirty = true;
        }
    }

    /**
     * Sets a zero-length tween from the current position, so the layer jumps on the next advance,
     * not during this call.
     */
    public final void moveToY(int y) {
        animateLinear(getLayerX(), y, 0, 0);
    }

    public final void moveTo(int x, int y) {
        animateLinear(x, y, 0, 0);
    }

    public final int getWidth() {
        return layer.getWidth();
    }

    public final int getHeight() {
        return layer.getHeight();
    }

    public final void setVisible(boolean visible) {
        if (layer.isVisible() != visible) {
            layer.setVisible(visible);
            dirty = true;
        }
    }

    /**
     * Only Sprite layers have frames, and any other Layer ignores the call.
     */
    public final void setFrame(int frame) {
        if (layer instanceof Sprite) {
            Sprite sprite = (Sprite) layer;
            if (sprite.getFrame() != frame) {
                sprite.setFrame(frame);
                dirty = true;
            }
        }
    }

    /**
     * Returns true when the layer moved this step or a change is still unpainted. After toTime it
     * keeps returning end, so a finished tween gives false until another change.
     */
    public final boolean advance(int deltaMs) {
        elapsed += deltaMs;
        int nextX = interpolate(startX, endX);
        int nextY = interpolate(startY, endY);
        if (nextX != getLayerX() || nextY != getLayerY()) {
            layer.setPosition(nextX, nextY);
            return true;
        }
        return dirty;
    }

    public final void paint(Graphics g) {
        if (layer.isVisible()) {
            layer.move(anchorOffsetX(), anchorOffsetY());
            layer.paint(g);
            layer.move(-anchorOffsetX(), -anchorOffsetY());
        }
        // Cleared even when hidden, so a hide is reported by advance until the next paint and then
        // forgotten.
        dirty = false;
    }

    private int interpolate(int start, int end) {
        // The end check runs first: after toTime the end point is held, before fromTime the start
        // point. An empty window (toTime 0) jumps straight to end.
        if (elapsed >= toTime) {
            return end;
        }
        if (elapsed <= fromTime) {
            return start;
        }

        // progress and easing use 16.16 fixed point
        int progress = (int) (((long) (elapsed - fromTime) << 16) / (toTime - fromTime));
        // Window 0..500 with elapsed 250 gives progress 32768, one half. Easing 1 gives 16384,
        // easing 2 gives 49152 and easing 3 gives 32768.
        int eased;
        switch (easing) {
            case 1:
                eased = (int) ((long) progress * progress >> 16);
                break;
            case 2:
                eased = 65536 - (int) ((long) (65536 - progress) * (65536 - progress) >> 16);
                break;
            case 3:
                // Each half squares the doubled progress and halves the result to span 0..32768.
                // The second half mirrors the first from 65536.
                if (progress < 32768) {
                    eased = (int) ((long) (progress << 1) * (progress << 1) >> 16) >> 1;
                } else {
                    eased = 65536 - ((int) ((long) (65536 - progress << 1) * (65536 - progress << 1) >> 16) >> 1);
                }
                break;
            default:
                eased = progress;
                break;
        }

        // Scales the eased fraction onto the distance. Start -236, end 4 and eased 32768 give -236
        // + 120 = -116.
        return start + (int) ((long) eased * (end - start) >> 16);
    }

    private void animateLinear(int targetX, int targetY, int startTime, int endTime) {
        setTween(getLayerX(), getLayerY(), targetX, targetY, startTime, endTime, 0);
    }

    public final void animateEased(int targetX, int targetY, int startTime, int endTime, int easingType) {
        setTween(getLayerX(), getLayerY(), targetX, targetY, startTime, endTime, easingType);
    }

    /**
     * Replaces any running tween and restarts its clock. The times count from this call, in the
     * deltas passed to advance.
     */
    public final void setTween(int startX, int startY, int endX, int endY, int startTime, int endTime, int easingType) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        fromTime = startTime;
        toTime = endTime;
        elapsed = 0;
        easing = easingType;
    }
}
