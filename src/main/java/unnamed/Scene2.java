/*
 * Base scene that paints a tiled background image or a solid colour, then a list of sprites, on a
 * 240 by 320 canvas. updateSprites runs the subclass's update hook and advances each sprite,
 * growing a dirty rectangle around the old and new bounds of every sprite that moved. paint then
 * redraws and flushes either the whole screen, when forced or after the sprite list or background
 * changed, or only that rectangle. Two panel slots each hold one sprite in a bottom corner and
 * swap it in and out of the sprite list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class Scene2 {

    public Image background;
    private int backgroundColor;
    private Vector sprites = new Vector();
    /**
     * Slot 0 is the left panel and slot 1 the right; each panel also sits in sprites, which is
     * what gets it painted.
     */
    private AnimatedSprite[] panels = new AnimatedSprite[2];
    /**
     * Set by background and sprite-list changes and consumed by the next paint, which then redraws
     * everything.
     */
    private boolean dirty;
    /**
     * Dirty bounds in screen pixels, rebuilt on each updateSprites; the max values lie one pixel
     * past the sprite edge, clamped to the screen.
     */
    private int dirtyMinX;
    private int dirtyMaxX;
    private int dirtyMinY;
    private int dirtyMaxY;

    public abstract void load();

    public void reset() {
        this.sprites = new Vector();
        this.background = null;
        this.panels[0] = null;
        this.panels[1] = null;
    }

    /**
     * Does nothing when the same sprite is already in the slot; otherwise the old sprite leaves
     * the list and the new one is placed, reset to frame 0 and added.
     */
    private void setPanel(int slot, AnimatedSprite sprite, int x, int y, int anchor) {
        if (this.panels[slot] != sprite) {
            if (this.panels[slot] != null) {
                removeSprite(this.panels[slot]);
            }
            if (sprite != null) {
                sprite.moveTo(x, y);
                sprite.setAnchor(anchor);
                sprite.setFrame(0);
                this.panels[slot] = sprite;
                addSprite(this.panels[slot]);
            }
        }
    }

    public final void setLeftPanel(AnimatedSprite sprite) {
        // Anchored at its bottom-left corner, 8 pixels in from the left edge, with its bottom on
        // the last screen row.
        setPanel(0, sprite, 8, 319, Graphics.LEFT | Graphics.BOTTOM);
    }

    public final void setRightPanel(AnimatedSprite sprite) {
        setPanel(1, sprite, 232, 319, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public final void setLeftPanelVisible(boolean visible) {
        if (this.panels[0] != null) {
            // Frame 1 is the shown state and frame 0 the hidden one.
            this.panels[0].setFrame(visible ? 1 : 0);
        }
    }

    public final void setRightPanelVisible(boolean visible) {
        if (this.panels[1] != null) {
            this.panels[1].setFrame(visible ? 1 : 0);
        }
    }

    public final void setBackground(Image image) {
        this.background = image;
        this.dirty = true;
    }

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.dirty = true;
    }

    public final void addSprite(AnimatedSprite sprite) {
        if (sprite != null) {
            this.sprites.addElement(sprite);
            this.dirty = true;
        }
    }

    public final boolean removeSprite(AnimatedSprite sprite) {
        if (sprite == null) {
            return false;
        }
        boolean removed = this.sprites.removeElement(sprite);
        if (removed) {
            this.dirty = true;
        }
        return removed;
    }

    public final void updateSprites(int delta) {
        // The hook runs first, so sprites it adds or removes are already seen by the loop below.
        update(delta);
        // Starting each min above its max marks the rectangle empty, so paint skips a partial
        // redraw until some sprite moves.
        this.dirtyMinX = 240;
        this.dirtyMaxX = 0;
        this.dirtyMinY = 320;
        this.dirtyMaxY = 0;
        for (int i = 0; i < this.sprites.size(); i++) {
            AnimatedSprite sprite =
                    (AnimatedSprite) this.sprites.elementAt(i);
            int oldX = sprite.getAnchoredX();
            int oldY = sprite.getAnchoredY();
            boolean moved = sprite.advance(delta);
            if (moved) {
                // Both the old and the new bounds are covered, so the redraw erases the old image
                // as well as drawing the new one.
                expandDirty(oldX, oldY, sprite.getWidth(), sprite.getHeight());
                expandDirty(
                        sprite.getAnchoredX(),
                        sprite.getAnchoredY(),
                        sprite.getWidth(),
                        sprite.getHeight());
            }
        }
    }

    public void update(int delta) {
    }

    private void expandDirty(int x, int y, int w, int h) {
        int left = x;
        int top = y;
        // After the increment below, right equals x + w; e.g. x 10 and w 20 give left 10 and right
        // 30, and a sprite at x -5 gets left 0.
        int right = x + w - 1;
        int bottom = y + h - 1;

        right += 1;
        bottom += 1;
        if (left < this.dirtyMinX) {
            this.dirtyMinX = Math.max(0, left);
        }
        if (top < this.dirtyMinY) {
            this.dirtyMinY = Math.max(0, top);
        }
        if (right > this.dirtyMaxX) {
            this.dirtyMaxX = Math.min(240 - 1, right);
        }
        if (bottom > this.dirtyMaxY) {
            this.dirtyMaxY = Math.min(320 - 1, bottom);
        }
    }

    public final boolean paint(GameCanvas canvas, Graphics g, boolean refreshScreen) {
        // dirty is cleared before drawing, so changes made during this paint wait for the next
        // call.
        boolean full = refreshScreen | this.dirty;
        this.dirty = false;
        if (full) {
            g.setClip(0, 0, 240, 320);
        } else {
            // An empty rectangle with nothing forced means there is nothing to redraw; false tells
            // the caller no frame was drawn.
            if ((this.dirtyMinX >= this.dirtyMaxX)
                    || (this.dirtyMinY >= this.dirtyMaxY)) {
                return false;
            }
            // With bounds 10 and 30 the clip is 21 pixels wide.
            int w = this.dirtyMaxX - this.dirtyMinX + 1;
            int h = this.dirtyMaxY - this.dirtyMinY + 1;
            g.setClip(this.dirtyMinX, this.dirtyMinY, w, h);
        }
        // Background and sprites are drawn in full every time; the clip limits which pixels
        // actually change.
        if (this.background == null) {
            g.setColor(this.backgroundColor);
            g.fillRect(0, 0, 240, 320);
        } else {
            int tileW = background.getWidth();
            int tileH = background.getHeight();
            // Ceiling division gives enough tiles to cover the screen; e.g. 64-pixel tiles need
            // (240 + 63) / 64 = 4 across.
            int tilesX = Math.max(1, (240 + tileW - 1) / tileW);
            int tilesY = Math.max(1, (320 + tileH - 1) / tileH);
            for (int tx = 0, ox = 0; tx < tilesX; tx++, ox += tileW) {
                for (int ty = 0, oy = 0; ty < tilesY; ty++, oy += tileH) {
                    g.drawImage(this.background, ox, oy, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            AnimatedSprite sprite = (AnimatedSprite) sprites.elementAt(i);
            sprite.paint(g);
        }
        // On a partial redraw only the clipped area is pushed to the display.
        if (full) {
            canvas.flushGraphics();
        } else {
            int w = this.dirtyMaxX - this.dirtyMinX + 1;
            int h = this.dirtyMaxY - this.dirtyMinY + 1;
            canvas.flushGraphics(this.dirtyMinX, this.dirtyMinY, w, h);
        }
        return true;
    }
}
