/*
 * Scene that shows one image and hands over to the next scene once its time runs out or, when
 * skippable, a skip key is held. A full-screen image becomes the background; an image of any other
 * size is centred on black as a sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TimedTransition extends Scene2 {

    private final Scene2 next;
    private final String imageName;
    private final int duration;
    private final boolean skippable;
    private int elapsed;

    public TimedTransition(String imageName, Scene2 next, int duration, boolean skippable) {
        this.imageName = imageName;
        this.next = next;
        this.duration = duration;
        this.skippable = skippable;
    }

    public final void load() {
        Image image = AppHost.loadImage(this.imageName);
        // Only an image of exactly 240 by 320 counts as full screen.
        if ((image.getWidth() == 240) && (image.getHeight() == 320)) {
            setBackground(image);
        } else {
            setBackgroundColor(0);
            AnimatedSprite sprite = new AnimatedSprite(image, 120, 160);
            sprite.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
            addSprite(sprite);
        }
        this.elapsed = 0;
    }

    public final void update(int delta) {
        this.elapsed += delta;
        // Stays while time remains, or while duration is -1, unless skipped; keys 12 and 5 skip
        // only when skippable. E.g. with duration 2000 and 50 per update, elapsed reaches 2000 in
        // the fortieth update, which moves on.
        if (((this.duration == -1) || (this.elapsed < this.duration))
                && ((!this.skippable)
                || ((!AppHost.isKeyDown(12))
                && (!AppHost.isKeyDown(5))))) {
            return;
        }
        AppHost.setNextScreen(this.next);
    }
}
