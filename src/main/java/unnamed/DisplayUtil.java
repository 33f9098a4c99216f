package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import shell.core.Main;

/**
 * Base of the game launchers. Main hands its lifecycle calls to the launcher it was given; quit
 * hands the display back to the shell.
 */
public abstract class DisplayUtil {
    /**
     * Must be set before getDisplay, getProperty or openUrlProperty run, since they all go through
     * it.
     */
    public static MIDlet midlet;

    public static Display getDisplay() {
        return Display.getDisplay(midlet);
    }

    public static String getSystemProperty(String key) {
        return System.getProperty(key);
    }

    public static String getProperty(String key) {
        return midlet.getAppProperty(key);
    }

    /**
     * Asks the phone to open the URL held in the app property key.
     */
    public static void openUrlProperty(String key) {
        try {
            // Any exception, including a request the phone refuses, is dropped, so the caller gets
            // no sign of failure.
            midlet.platformRequest(getProperty(key));
        } catch (Exception e) {
        }
    }

    /**
     * Nothing reaches this; the launcher keeps repainting by itself.
     */
    public static void refresh() {
    }

    /**
     * Back to the shell, which shows the store page that was pending when the game launched.
     */
    public static void quit() {
        // Control goes back to the shell through Main.restart.
        Main.restart();
    }

    public void start() {
    }

    public void pause() {
    }

    public void destroy(boolean unconditional) {
    }
}
