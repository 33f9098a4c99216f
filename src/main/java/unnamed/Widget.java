/*
 * Draws one animation frame inside a component's bounds, either from a sprite sheet whose frames
 * sit at fixed pixel steps or, once a strip is set, through Layout.drawFrame. An optional thread
 * advances the frame every frameDelay ms and refreshes the component each time, until
 * stopAnimation sets the delay to 0 and waits for the thread to end.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Widget extends Component implements Runnable {

    private Image image;
    private int frameCount;
    public volatile int frame;
    private volatile int frameDelay;
    private int offsetX;
    private int offsetY;
    private int stepX;
    private int stepY;
    private Thread thread;
    private boolean showBackground;
    private Image stripImage;
    private int stripRow;

    public Widget(Canvas canvas, int x, int y, int w, int h) {
        super(canvas, x, y, w, h);
    }

    public final void setSpriteSheet(Image image, int frameCount, int offsetX, int offsetY, int stepX, int stepY) {
        this.image = image;
        this.frameCount = frameCount;
        this.frame = 0;
        this.frameDelay = 0;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.stepX = stepX;
        this.stepY = stepY;
        refresh();
    }

    public final void setStrip(Image stripImage, int row) {
        this.stripImage = stripImage;
        this.stripRow = row;
        // Strip mode always cycles 8 frames. stripRow is used only when drawing.
        this.frameCount = 8;
        this.frame = 0;
        this.frameDelay = 0;
    }

    public final void setFrame(int frame) {
        // Frames wrap by frameCount, e.g. with 8 frames setFrame(9) shows frame 1; an unchanged
        // frame skips the refresh.
        if (frame % frameCount != this.frame) {
            this.frame = frame % frameCount;
            refresh();
        }
    }

    public final void enableBackground() {
        showBackground = true;
        refresh();
    }

    public final void disableBackground() {
        showBackground = false;
        refresh();
    }

    public final void startAnimation(int delay) {
        // Any running thread is stopped first, so one widget runs at most one animation thread.
        stopAnimation();
        frameDelay = delay;
        thread = new Thread(this);
        thread.start();
    }

    public final void stopAnimation() {
        // Clearing the delay ends the thread's loop after its current sleep; join waits for that,
        // so no frame change follows this call.
        frameDelay = 0;
        if (thread != null) {
            try { thread.join(); }
            catch (InterruptedException ie) { Thread.yield(); }
            thread = null;
        }
    }

    public final void paint(Graphics g) {
        if (showBackground) {
            g.setColor(0xF981DD);
            g.fillRect(super.left, super.top, super.width, super.height);
        }
        if (stripImage != null) {
            Layout.drawFrame(null, g, stripImage, super.left, super.top, stripRow, frame);
        } else {
            g.clipRect(super.left, super.top, super.width, super.height);
            // The sheet is shifted so frame n's cell lands at the widget's corner, e.g. stepX 16
            // at frame 3 draws the image 48 pixels left; the clip hides the rest.
            g.drawImage(image,
                super.left - (offsetX + frame * stepX),
                super.top - (offsetY + frame * stepY),
                Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void run() {
        while (frameDelay > 0) {
            setFrame(frame + 1);
            try { Thread.sleep(frameDelay); }
            catch (InterruptedException ie) { Thread.yield(); }
        }
    }
}
