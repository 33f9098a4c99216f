package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * One of the four screens that {@link MainCanvas} switches between (menu, options, game, help). The
 * hooks do nothing unless a screen overrides them.
 */
public abstract class AppBase implements CommandListener2 {
    public static int defaultOffset;
    public int offset;
    public byte state;
    public int screenWidth;
    public int screenHeight;

    /**
     * Only the size is kept; x and y are ignored.
     */
    public void setBounds(int x, int y, int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Runs once, when the screen is registered. */
    public void load() throws IOException {
    }

    public void activate(boolean first, long time) {
    }

    public void deactivate(long time) {
    }

    public void start() {
    }

    /** What the display shows for this screen; null leaves the display as it is. */
    public Displayable getDisplayable() {
        return null;
    }

    public void paint(Graphics g) {
    }

    public void keyPressed(int keyCode) {
    }

    public void update(long time) {
    }

    public void onSelection(byte type, int index) {
    }

    /**
     * Receives the dialog codes of CommandListener2; the base screen ignores them.
     */
    public void handleCommand(byte command) {
    }

    /** Starts a new game on the game screen id. */
    public void startGame(byte id) {
        ((BaseScreen) App.instance.getScreen(id)).reset(id);
    }
}
