/*
 * Hosts a full-screen game loop on its own thread. setState starts it, and each pass applies the
 * requested state and screen, turns raw key events into per-frame key states, and updates and
 * paints the current Scene2 until no screen remains. All state is static and shared between the
 * loop thread and the canvas callbacks on the UI thread. keyPressed and keyReleased only set bits
 * in two masks under a lock, and the loop drains those masks once per frame. Navigation only sets
 * nextScreen, which the loop swaps in on its next pass, and a loop that ends after a quit request
 * destroys the MIDlet.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import shell.core.Main;

// .........................................................
// . AppHost
// .........................................................
public final class AppHost extends GameCanvas implements Runnable {
    
    // ---- state constants ----------------------------------
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_SUSPENDED = 2;
    public static final int STATE_QUITTING = 3;
    
    /**
     * state is what the loop last applied; pendingState is the last request, which changeState
     * copies over at the top of each pass.
     */
    private static int state = STATE_STOPPED;
    private static int pendingState = STATE_STOPPED;
    
    // ---- screen management --------------------------------
    private static Scene2 currentScreen = null;
    private static Scene2 nextScreen = null;
    private static Vector screenStack = new Vector();
    
    // ---- input --------------------------------------------
    private static byte[] keyStates = new byte[19];
    /**
     * Bits of keys pressed and released since the last frame, set on the UI thread and drained by
     * the loop, both under the keyStates lock.
     */
    private static int pressedKeys;
    private static int releasedKeys;
    
    // ---- misc ---------------------------------------------
    private static boolean visible = false;
    private static Image placeholder = null;
    
    // constructor....
    public AppHost() {
        super(false);
        setFullScreenMode(true);
    }
    
    // ---- main loop ----------------------------------------
    public final void run() {
        Graphics g = getGraphics();
        long lastTime = System.currentTimeMillis();
        boolean needsRepaint = false;
        // The loop ends once both screens are null, which happens on a quit, on any uncaught
        // error, or when a screen is switched to null.
        while (currentScreen != null || nextScreen != null) {
            try {
                // Entering STATE_PLAYING or changing screen takes the full-repaint branch on the
                // first pass that shows the screen, even when the canvas is not shown yet.
                if (changeState(pendingState)) needsRepaint = true;
                if (switchScreen(nextScreen)) needsRepaint = true;
                if (visible && currentScreen != null && state == STATE_PLAYING) {
                    if (needsRepaint) {
                        needsRepaint = false;
                        lastTime = System.currentTimeMillis();
                        clearKeyStates();
                        currentScreen.updateSprites(0);
                        currentScreen.paint(this, g, true);
                    } else {
                        updateKeyStates();
                        long now = System.currentTimeMillis();
                        // dt is the real time since the last frame, e.g. lastTime 1000 and now
                        // 1033 give dt 33 and lastTime 1033; a full repaint resets the clock so
                        // time spent away is not passed on.
                        int dt = (int)(now - lastTime);
                        lastTime += dt;
                        currentScreen.updateSprites(dt);
                        // A false return from paint is taken as nothing drawn, so the thread
                        // sleeps 10 ms instead of spinning.
                        if (!currentScreen.paint(this, g, false)) {
                            try { Thread.sleep(10); } catch (InterruptedException ie) {}
                        }
                    }
                } else {
                    try { Thread.sleep(10); } catch (InterruptedException ie) {}
                }
            } catch (Throwable t) {
                // Any error drops every screen so the loop ends and the cleanup below runs.
                clearScreenStack();
                currentScreen = null;
                nextScreen = null;
                t.printStackTrace();
            }
        }
        
        // --- loop exited, keys cleaned up ---
        clearKeyStates();
        clearScreenStack();
        
        pendingState = STATE_STOPPED;
        // Only a quit destroys the MIDlet; a loop that ends otherwise just returns to
        // STATE_STOPPED, and a later setState(STATE_PLAYING) starts a new host.
        if (state == STATE_QUITTING) {
            state = STATE_STOPPED;
            Main.midlet.notifyDestroyed();
        }
        state = STATE_STOPPED;
    }
    
    // ---- state management ---------------------------------
    public static void setState(int newState) {
        // Repeated requests for the same state are ignored. Only STOPPED to PLAYING acts here: a
        // fresh canvas is made current, the pending scene from Main becomes the first screen and a
        // new loop thread starts; every other request waits for the loop to apply it.
        if (pendingState == newState) return;
        pendingState = newState;
        if (pendingState == STATE_PLAYING && state == STATE_STOPPED) {
            currentScreen = null;
            nextScreen = null;
            AppHost host = new AppHost();
            Display.getDisplay(Main.midlet).setCurrent(host);
            setNextScreen(Main.takePendingScene());
            Thread t = new Thread(host);
            t.start();
        }
    }
    
    // ---- properties ---------------------------------------
    public static String getProperty(String key) {
        String value = Main.midlet.getAppProperty(key);
        // A JAD read as a jar manifest takes no '.' in a name, so the same key may be spelled with '-'.
        return value != null ? value : Main.midlet.getAppProperty(key.replace('.', '-'));
    }
    
    /**
     * Returns fallback when the property is absent or not a decimal integer, e.g. "12" gives 12
     * and "abc" gives fallback.
     */
    public static int getIntProperty(String key, int fallback) {
        String str = getProperty(key);
        if (str == null) return fallback;
        try { return Integer.parseInt(str); }
        catch (NumberFormatException nfe) { return fallback; }
    }
    
    // ---- misc utilities -----------------------------------
    public static void openUrl(String url) {
        // A failed platform request is ignored and the app quits either way.
        try { Main.midlet.platformRequest(url); }
        catch (Exception e) {}
        exit();
    }
    
    /**
     * True only on the frame the key went down (state 2), not while it is held.
     */
    public static boolean isKeyDown(int index) {
        return keyStates[index] == 2;
    }
    
    public static void exit() {
        setState(STATE_QUITTING);
    }
    
    // ---- screen navigation --------------------------------
    public static void setNextScreen(Scene2 screen) {
        nextScreen = screen;
    }
    
    /**
     * Saves the current screen so popScreen can return to it; the new screen takes effect on the
     * loop's next pass.
     */
    public static void pushScreen(Scene2 screen) {
        if (currentScreen != null) {
            screenStack.addElement(currentScreen);
        }
        setNextScreen(screen);
    }
    
    public static void popScreen() {
        // Popping an empty stack does nothing; otherwise the most recently pushed screen becomes
        // the next screen.
        if (screenStack.size() > 0) {
            setNextScreen((Scene2)screenStack.elementAt(screenStack.size() - 1));
            screenStack.removeElementAt(screenStack.size() - 1);
        }
    }
    
    private static void clearScreenStack() {
        screenStack.removeAllElements();
    }
    
    // ---- input processing ---------------------------------
    private static void clearKeyStates() {
        // The key array is touched only by the loop thread, so only the two masks shared with the
        // UI thread need the lock.
        for (int i = 0; i < 19; i++) {
            keyStates[i] = 0;
        }
        synchronized (keyStates) {
            pressedKeys = 0;
            releasedKeys = 0;
        }
    }
    
    private static void updateKeyStates() {
        int pressed;
        int released;
        // Both masks are taken and cleared together, so an event arriving mid-frame is kept for
        // the next frame.
        synchronized (keyStates) {
            pressed = pressedKeys;
            released = releasedKeys;
            pressedKeys = 0;
            releasedKeys = 0;
        }
        for (int i = 0; i < 19; i++) {
            int mask = 1 << i;
            byte keyState = keyStates[i];
            boolean wasJustPressed = (pressed & mask) != 0;
            boolean wasJustReleased = (released & mask) != 0;
            // A press and release in the same frame still give one frame in state 2; the release
            // is put back in the mask so the next frame turns it into state 3.
            if (wasJustPressed) {
                keyState = 2;
                if (wasJustReleased) {
                    synchronized (keyStates) {
                        releasedKeys |= mask;
                    }
                }
            } else if (wasJustReleased) {
                // A release ends a press or hold with state 3; a key already up or just released
                // goes to 0.
                keyState = (byte)((keyState == 2 || keyState == 1) ? 3 : 0);
            } else if (keyState == 2) {
                // With no event, a press becomes a hold on the next frame, a hold stays, and state
                // 3 falls back to 0 below.
                keyState = 1;
            } else if (keyState != 1) {
                keyState = 0;
            }
            keyStates[i] = keyState;
        }
    }
    
    // ---- internal helpers ---------------------------------
    private static boolean changeState(int newState) {
        // Once STATE_QUITTING is entered it is never left here, so later requests cannot undo a
        // quit. Entering it drops every screen, which ends the loop. Only entering STATE_PLAYING
        // returns true.
        if (state != newState && state != STATE_QUITTING) {
            state = newState;
            if (state == STATE_QUITTING) {
                clearScreenStack();
                setNextScreen(null);
            }
            return state == STATE_PLAYING;
        }
        return false;
    }
    
    private static boolean switchScreen(Scene2 screen) {
        // The old screen is reset before the new one loads, and any change, including to null,
        // returns true. If a quit was requested while the new screen loaded, it is dropped at once
        // so the loop ends without showing it.
        if (screen == currentScreen) return false;
        if (currentScreen != null) {
            currentScreen.reset();
        }
        currentScreen = screen;
        if (currentScreen != null) {
            currentScreen.load();
            if (pendingState == STATE_QUITTING) {
                state = STATE_QUITTING;
                nextScreen = null;
                currentScreen = null;
            }
        }
        return true;
    }
    
    // ---- canvas callbacks ---------------------------------
    public final void showNotify() {
        visible = true;
        // Showing resumes play and hiding suspends it, unless a quit is pending, so a late show or
        // hide cannot override the quit.
        if (pendingState != STATE_QUITTING) {
            setState(STATE_PLAYING);
        }
    }
    
    public final void hideNotify() {
        visible = false;
        if (pendingState != STATE_QUITTING) {
            setState(STATE_SUSPENDED);
        }
    }
    
    public final void keyPressed(int key) {
        // Unmapped keys are dropped; a mapped one sets its bit, e.g. KEY_NUM5 sets bit 5, read on
        // the loop's next frame.
        int idx = mapKeyToIndex(key);
        if (idx != -1) {
            synchronized (keyStates) {
                pressedKeys |= 1 << idx;
            }
        }
    }
    
    public final void keyReleased(int key) {
        int idx = mapKeyToIndex(key);
        if (idx != -1) {
            synchronized (keyStates) {
                releasedKeys |= 1 << idx;
            }
        }
    }
    
    // ---- key mapping --------------------------------------
    private static int mapKeyToIndex(int keyCode) {
        // Results 0–18 are the mask bits and keyStates indexes, and -1 means the key is ignored.
        switch (keyCode) {
            case KEY_NUM0: return 0;
            case KEY_NUM1: return 1;
            case KEY_NUM2: return 2;
            case KEY_NUM3: return 3;
            case KEY_NUM4: return 4;
            case KEY_NUM5: return 5;
            case KEY_NUM6: return 6;
            case KEY_NUM7: return 7;
            case KEY_NUM8: return 8;
            case KEY_NUM9: return 9;
            case KEY_POUND: return 10;
            case KEY_STAR: return 11;
            case -5: return 12;
            case -6: return 13;
            case -7: return 14;
            case -3: return 15;
            case -4: return 16;
            case -1: return 17;
            case -2: return 18;
        }
        return -1;
    }
    
    // ---- resource loading ---------------------------------
    public static Image loadImage(String name) {
        try {
            // A missing or unreadable image falls back to the shared placeholder instead of
            // failing.
            return Image.createImage(resourcePath(name));
        } catch (Exception e) {
            return placeholderImage();
        }
    }
    
    public static InputStream openResource(String name) {
        return Main.midlet.getClass().getResourceAsStream(resourcePath(name));
    }
    
    private static String resourcePath(String name) {
        // Both "/logo.png" and "logo.png" become "/shell/logo.png". An empty name throws from
        // charAt, which loadImage turns into the placeholder.
        if (name.charAt(0) == '/') {
            return new StringBuffer().append("/shell").append(name).toString();
        }
        return new StringBuffer().append("/shell/").append(name).toString();
    }
    
    // ---- placeholder image --------------------------------
    public static Image placeholderImage() {
        // Built once on first use and then shared: 24 by 24, white with a black border and a red
        // cross.
        if (placeholder == null) {
            Image img = placeholder = Image.createImage(24, 24);
            Graphics g = img.getGraphics();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 24, 24);
            g.setColor(0);
            g.drawRect(0, 0, 23, 23);
            g.setColor(0xFF0000);
            g.drawLine(2, 2, 21, 21);
            g.drawLine(21, 2, 2, 21);
        }
        return placeholder;
    }
    // end of class
}
