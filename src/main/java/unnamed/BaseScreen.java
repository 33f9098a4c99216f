package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A screen drawn on the game canvas. state is 1 while a game runs, 2 once it is finished; a screen
 * that is hidden is paused. The left soft key pauses a running game into the options, whose back
 * key returns to it.
 */
public abstract class BaseScreen extends AppBase implements CommandListener {
    public static boolean keysEnabled;
    /** True while the options were opened from the game. */
    public static boolean optionsFromGame;

    public boolean repaintAll;
    private boolean paused;

    public static void goBack() {
        App.instance.switchScreen((byte) 0);
    }

    public static void exit() {
        optionsFromGame = false;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isRunning() {
        // Both need state 1. A finished game (state 2) is neither running nor paused, even while
        // hidden.
        return state == 1 && !paused;
    }

    public boolean isPaused() {
        return state == 1 && paused;
    }

    public boolean isFinished() {
        return state == 2;
    }

    public void finish(byte code) {
        state = code;
    }

    public void changeState(byte newState) {
        state = newState;
        repaintAll = true;
    }

    /**
     * flush is not used, and unlike changeState this does not ask for a full repaint.
     */
    public void setState(byte newState, boolean flush) {
        state = newState;
    }

    /**
     * The base reset ignores diff. It restarts play unpaused with a full repaint.
     */
    public void reset(byte diff) {
        state = 1;
        paused = false;
        repaintAll = true;
    }

    public void initScreen() throws IOException {
    }

    /**
     * Final, like activate, deactivate and start: subclasses hook in through initScreen, onShow,
     * onHide and onUpdateStart.
     */
    public final void load() throws IOException {
        initScreen();
    }

    public final void activate(boolean first, long time) {
        onShow(first, time);
    }

    public final void deactivate(long time) {
        onHide(time);
    }

    public final void start() {
        onUpdateStart();
    }

    public Displayable getDisplayable() {
        return App.instance;
    }

    public void onUpdateStart() {
        repaintAll = true;
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void keyPressed(int keyCode) {
        // Only while a game runs; in a finished game the key does nothing here.
        if (keyCode == -6 && state == 1) {
            // Set before the switch, so the options screen already sees it when it shows.
            optionsFromGame = true;
            App.instance.switchScreen((byte) 1);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    public void onShow(boolean first, long time) {
        paused = false;
    }

    public void onHide(long time) {
        paused = true;
    }
}
