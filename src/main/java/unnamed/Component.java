/*
 * Holds a canvas and a rectangle so subclasses can paint themselves, skip painting when the area
 * to redraw misses them, and ask the canvas to repaint only their own rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for a rectangular region of the game canvas
 * that can paint itself and request its own repaint.
 *
 */
public abstract class Component {
    public Canvas canvas;
    public int left;
    public int top;
    public int width;
    public int height;

    public Component(Canvas owner, int x, int y, int w, int h) {
        canvas = owner;
        left = x;
        top = y;
        width = w;
        height = h;
    }

    public abstract void paint(Graphics g);

    public final void paintIfVisible(Graphics g, int clipLeft, int clipTop, int clipWidth, int clipHeight) {
        if (!intersects(clipLeft, clipTop, clipWidth, clipHeight)) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        paint(g);
        g.setClip(0, 0, 240, 320);
    }

    public final void refresh() {
        canvas.repaint(left, top, width, height);
    }

    public final boolean intersects(int x, int y, int w, int h) {
        return overlaps(x, y, w, h, left, top, width, height);
    }

    /**
     * Rectangles overlap when the span they cover together is shorter than their summed sizes on
     * both axes. a at x 0 width 10 and b at x 10 width 5 span 15, which equals 15, so touching
     * edges do not count.
     */
    public static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        int spanW = Math.max(ax + aw, bx + bw) - Math.min(ax, bx);
        int spanH = Math.max(ay + ah, by + bh) - Math.min(ay, by);
        return spanW < aw + bw && spanH < ah + bh;
    }
}
