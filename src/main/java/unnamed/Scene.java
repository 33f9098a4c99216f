/*
 * Base for all screens: every lifecycle hook does nothing by default, onKey and onKeyReleased
 * report the key as handled, onTick returns false and isEnabled returns true, so subclasses
 * override only what they need.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Scene {
    public boolean ready;

    public void onEnter(Object data) {
    }

    public void onShow() {
    }

    public void onStart() {
    }

    public void onHide() {
    }

    public void onLeave() {
    }

    public void onPause() {
    }

    public void onExit() {
    }

    public void onLoad(Graphics graphics, int width, int height) {
    }

    public void paint(Graphics graphics, boolean redraw) {
    }

    public boolean onKey(int key) {
        return true;
    }

    public boolean onKeyReleased(int key) {
        return true;
    }

    public static boolean isEnabled() {
        return true;
    }

    public boolean onTick() {
        return false;
    }
}
