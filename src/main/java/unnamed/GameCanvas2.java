/*
 * Runs a stack of named Scene screens on one full-screen canvas. Screens are registered by name,
 * then opened, closed or replaced, and each move drives the scenes' lifecycle calls in a fixed
 * order: pause the old top, enter and show the new one, load it if ready, start it, repaint. Index
 * 0 of screenStack is the top, and painting, keys and timer ticks are offered from the top down
 * until a screen takes them. A shared 200 ms timer is reference counted, preferences go to one
 * RecordStore record, and a bouncing progress bar is drawn over the back buffer while no screen is
 * open. start must run before any screen call, since the canvas and back buffer are made there.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

// .........................................................
// . GameCanvas2
// .........................................................
public final class GameCanvas2 extends DisplayUtil {

    // canvas type that carries the full-repaint flag
    public abstract static class RepaintCanvas extends Canvas {
        /**
         * Set by forceRedraw and cleared by the next paint, which then repaints every layer it
         * needs rather than only the top.
         */
        public boolean fullRepaint;
    }

    // ---- core ---------------------------------------------
    public static boolean active = true;
    public static Achievements settings;
    public static GameCanvas2 instance;
    public static GameCanvas2 sharedInstance;
    public static RepaintCanvas canvas;

    // ---- demo restriction ---------------------------------
    /**
     * Demo lock: modes above 0, the records and clearing the scores show the "unavail" page.
     * Nothing sets it.
     */
    public static boolean locked;
    /**
     * Makes the main menu ignore keys. Nothing sets it.
     */
    public static boolean busy;

    /**
     * paused makes pause and resume run their hooks once each; hidden is set by suspend and stops
     * the canvas from resuming by itself when shown.
     */
    public boolean paused = false;
    public boolean hidden;

    // ---- screen management --------------------------------
    public static Hashtable screensByName;
    /**
     * Open screens, top first at index 0.
     */
    public static Vector screenStack;

    // ---- timer --------------------------------------------
    public static Timer timer;
    /**
     * Count of startTimer calls not yet matched by stopTimer; the timer exists only while this is
     * above 0.
     */
    public static int timerRefCount;

    // ---- rendering ----------------------------------------
    public static Image backBuffer;

    // ---- progress bar -------------------------------------
    public static int barIndex;
    /**
     * Width in pixels of each of the bar's 8 segments; see initBar.
     */
    public static int cellCount;
    public static int barX;
    public static int barY;
    public static int scrollStep;
    public static boolean barVisible;

    // ---- constructor --------------------------------------
    public GameCanvas2() {
        instance = this;
        sharedInstance = this;
        timerRefCount = 0;
        screensByName = new Hashtable();
        screenStack = new Vector();
        new Vector();
        settings = new Achievements();
    }

    // ---- lifecycle ----------------------------------------
    public final void start() {
        hidden = false;

        // A paused game is resumed in place rather than given a second canvas.
        if (this.paused) {
            resume();
            return;
        }

        Display disp = DisplayUtil.getDisplay();

        canvas = new RepaintCanvas() {
            {
                setFullScreenMode(true);
            }

            public final void paint(Graphics g) {
                try {
                    // A full repaint finds the first ready screen from the top, or the bottom one
                    // if none is ready, and paints from there up to the top, so the top is drawn
                    // last over what lies beneath.
                    if (fullRepaint) {
                        fullRepaint = false;
                        int sz = screenStack.size();
                        int idx = 0;
                        while (idx < sz - 1) {
                            if (((Scene) screenStack.elementAt(idx)).ready) break;
                            idx++;
                        }
                        while (idx >= 0) {
                            ((Scene) screenStack.elementAt(idx)).paint(g, true);
                            idx--;
                        }
                    } else {
                        Scene screen = topScreen();
                        if (screen != null) {
                            screen.paint(g, false);
                        } else {
                            // With no screen, the back buffer and the progress bar are shown.
                            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                            drawBar(g);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public final void keyRepeated(int keyCode) {
                int key = mapKey(keyCode);
                if (key != 0) {
                    int sz = screenStack.size();
                    for (int i = 0; i < sz; i++) {
                        screenStack.elementAt(i);
                        if (Scene.isEnabled()) return;
                    }
                }
            }

            public final void keyPressed(int keyCode) {
                int key = mapKey(keyCode);
                // Keys the mapping ignores are not offered; otherwise the first screen from the
                // top whose onKey returns true takes the key.
                if (key != 0) {
                    int sz = screenStack.size();
                    for (int i = 0; i < sz; i++) {
                        if (((Scene) screenStack.elementAt(i)).onKey(key)) return;
                    }
                }
            }

            public final void keyReleased(int keyCode) {
                int key = mapKey(keyCode);
                if (key != 0) {
                    int sz = screenStack.size();
                    for (int i = 0; i < sz; i++) {
                        if (((Scene) screenStack.elementAt(i)).onKeyReleased(key)) return;
                    }
                }
            }

            public final void showNotify() {
                System.gc();
                // The canvas only resumes if suspend has not marked the game hidden.
                if (!sharedInstance.hidden) sharedInstance.resume();
            }

            public final void hideNotify() {
                System.gc();
                sharedInstance.pause();
            }
        };

        disp.setCurrent(canvas);
        // The back buffer is sized to the canvas once, here; later screen moves hand its Graphics
        // to screens marked ready.
        backBuffer = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Achievements.init();
    }

    public final void suspend() {
        System.gc();
        hidden = true;
    }

    public final void pause() {
        System.gc();
        // Only the first pause after a resume notifies the top screen through onHide; an empty
        // stack is ignored.
        if (paused) return;
        paused = true;
        try {
            Scene top = (Scene) screenStack.firstElement();
            top.onHide();
        } catch (NoSuchElementException e) {}
    }

    public final void resume() {
        System.gc();
        // Only a paused game resumes; the top screen gets onLeave and the whole stack is redrawn.
        // With no screen open only the flag is cleared.
        if (!paused) return;
        paused = false;
        try {
            Scene top = (Scene) screenStack.firstElement();
            top.onLeave();
            forceRedraw();
        } catch (NoSuchElementException e) {}
    }

    public final void destroy(boolean save) {
        // Preferences are saved only when asked, before the display is released.
        if (save) savePrefs();
        Display disp = DisplayUtil.getDisplay();
        disp.setCurrent(null);
        Settings.releaseAll();
    }

    /**
     * Leaves the game for the shell. Closing every screen stops the game thread and the timers;
     * then the display is released and the shell shows its pending store page.
     */
    public static void exit() {
        clearAndOpenScreen("", null);
        instance.destroy(false);
        DisplayUtil.quit();
    }

    // ---- screen management --------------------------------
    public static Scene topScreen() {
        // Null when no screen is open.
        try { return (Scene) screenStack.firstElement(); }
        catch (NoSuchElementException e) { return null; }
    }

    public static boolean isTopScreen(String name) {
        try {
            Object top = screenStack.firstElement();
            // True only if the name is registered to the very object at the top.
            return screensByName.get(name) == top;
        } catch (NoSuchElementException e) { return false; }
    }

    public static void registerScreen(Scene screen, String name) {
        // A second registration under the same name replaces the first.
        screensByName.put(name, screen);
    }

    public static synchronized void openScreen(String name, Object arg) {
        try {
            // With an empty stack firstElement throws; the error is printed and the open goes on.
            Scene top = (Scene) screenStack.firstElement();
            top.onPause();
        } catch (Exception ex) { ex.printStackTrace(); }

        Scene target = (Scene) screensByName.get(name);
        // An unregistered name pauses the old top but opens nothing. The target is pushed before
        // onLoad, and only a ready screen draws into the back buffer. Only repaintNow is called,
        // so this is not a full repaint.
        if (target != null) {
            target.onEnter(arg);
            target.onShow();
            screenStack.insertElementAt(target, 0);
            if (target.ready) {
                target.onLoad(backBuffer.getGraphics(), canvas.getWidth(), canvas.getHeight());
            }
            target.onStart();
            repaintNow();
        }
    }

    public static synchronized void closeTopScreen() {
        try {
            Scene top = (Scene) screenStack.firstElement();
            top.onPause();
            // Whether the closed screen was ready decides if the next ready screen below must
            // rebuild the back buffer.
            boolean wasReady = top.ready;
            screenStack.removeElement(top);
            top.onExit();
            System.gc();
            // Closing the last screen makes this throw, so no onShow or redraw follows; the error
            // is printed.
            top = (Scene) screenStack.firstElement();
            top.onShow();
            if (wasReady) {
                int sz = screenStack.size();
                // Only the first ready screen from the top reloads, e.g. closing a ready top over
                // B (not ready) and C (ready) reloads C only.
                for (int i = 0; i < sz; i++) {
                    Scene s = (Scene) screenStack.elementAt(i);
                    if (s.ready) {
                        s.onLoad(backBuffer.getGraphics(), canvas.getWidth(), canvas.getHeight());
                        break;
                    }
                }
            }
            top.onStart();
            forceRedraw();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public static synchronized void replaceScreen(String name, Object arg) {
        try {
            Scene top = (Scene) screenStack.firstElement();
            top.onPause();
            // Unlike closeTopScreen, the screen below is never shown or reloaded before the new
            // one goes on top; an empty stack just prints the error.
            screenStack.removeElement(top);
            top.onExit();
            System.gc();
        } catch (Exception ex) { ex.printStackTrace(); }

        Scene target = (Scene) screensByName.get(name);
        if (target != null) {
            target.onEnter(arg);
            target.onShow();
            screenStack.insertElementAt(target, 0);
            if (target.ready) {
                target.onLoad(backBuffer.getGraphics(), canvas.getWidth(), canvas.getHeight());
            }
            target.onStart();
            forceRedraw();
        }
    }

    public static synchronized void clearAndOpenScreen(String name, Object arg) {
        try {
            // Every screen is paused and exited from the top down before the target opens.
            while (screenStack.size() > 0) {
                Scene top = (Scene) screenStack.firstElement();
                top.onPause();
                screenStack.removeElement(top);
                top.onExit();
            }
            System.gc();
        } catch (Exception ex) { ex.printStackTrace(); }

        Scene target = (Scene) screensByName.get(name);
        if (target != null) {
            target.onEnter(arg);
            target.onShow();
            screenStack.insertElementAt(target, 0);
            if (target.ready) {
                target.onLoad(backBuffer.getGraphics(), canvas.getWidth(), canvas.getHeight());
            }
            target.onStart();
            forceRedraw();
        }
    }

    // ---- timer --------------------------------------------
    public static void startTimer() {
        // Only the first holder creates the timer, e.g. two starts give a count of 2, one stop
        // leaves it running and the second cancels it; stops beyond the count are ignored.
        if (timerRefCount == 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public final void run() {
                    // Ticks every 200 ms after a 200 ms delay. Each tick is offered from the top
                    // down until a screen returns true. A screen closed on the UI thread during the
                    // walk ends this tick early; the next tick walks the new stack.
                    if (timerRefCount > 0) {
                        int sz = screenStack.size();
                        try {
                            for (int i = 0; i < sz; i++) {
                                Scene screen = (Scene) screenStack.elementAt(i);
                                if (screen.onTick()) return;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {}
                    }
                }
            }, 200L, 200L);
        }
        timerRefCount++;
    }

    public static void stopTimer() {
        if (timerRefCount > 0) {
            timerRefCount--;
            if (timerRefCount <= 0) {
                timerRefCount = 0;
                timer.cancel();
                timer = null;
            }
        }
    }

    // ---- display ------------------------------------------
    public static void refreshDisplay() {
        DisplayUtil.refresh();
    }

    // ---- input --------------------------------------------
    public static int mapKey(int keyCode) {
        // Returns the game's own key codes: digits 10 to 19, star 20, pound 21, codes -7 and -6 as
        // 23 and 24, and the game actions up, down, left, right and fire as 1 to 5. Anything else
        // gives 0 and is not dispatched.
        switch (keyCode) {
            case Canvas.KEY_NUM0: return 10;
            case Canvas.KEY_NUM1: return 11;
            case Canvas.KEY_NUM2: return 12;
            case Canvas.KEY_NUM3: return 13;
            case Canvas.KEY_NUM4: return 14;
            case Canvas.KEY_NUM5: return 15;
            case Canvas.KEY_NUM6: return 16;
            case Canvas.KEY_NUM7: return 17;
            case Canvas.KEY_NUM8: return 18;
            case Canvas.KEY_NUM9: return 19;
            case Canvas.KEY_POUND: return 21;
            case Canvas.KEY_STAR: return 20;
            case -7: return 23;
            case -6: return 24;
        }
        // Fixed codes are tested first, so a digit key that the device also maps to a game action
        // counts as the digit.
        int action = canvas.getGameAction(keyCode);
        switch (action) {
            case Canvas.UP: return 1;
            case Canvas.DOWN: return 2;
            case Canvas.LEFT: return 3;
            case Canvas.RIGHT: return 4;
            case Canvas.FIRE: return 5;
        }
        return 0;
    }

    // ---- graphics helpers ----------------------------------
    public static void repaintNow() {
        canvas.repaint();
        // serviceRepaints blocks until the pending paint is done, so the caller continues only
        // after the new frame is drawn.
        canvas.serviceRepaints();
    }

    public static void forceRedraw() {
        canvas.fullRepaint = true;
        repaintNow();
    }

    public static int getScreenWidth() {
        return canvas.getWidth();
    }

    public static int getScreenHeight() {
        return canvas.getHeight();
    }

    // ---- persistence --------------------------------------
    public static void loadPrefs() {
        try {
            // Preferences live in record 1 of the prefs store. A missing store, a missing record
            // or data Achievements cannot read all fall back to defaults.
            RecordStore rs = RecordStore.openRecordStore("prefs", true);
            try {
                byte[] data = rs.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                Achievements.load(dis);
                dis.close();
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            Achievements.resetDefaults();
        }
    }

    public static void savePrefs() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            Achievements.save(dos);
            dos.close();
            byte[] data = bos.toByteArray();
            bos.close();
            RecordStore rs = RecordStore.openRecordStore("prefs", true);
            try {
                // If record 1 does not exist yet it is added; in a new store the first added
                // record gets ID 1, which loadPrefs reads. Any failure is ignored.
                rs.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException irie) {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {}
    }

    // ---- progress indicator -------------------------------
    public static void initBar() {
        barIndex = 0;
        scrollStep = 1;
        int sw = getScreenWidth();
        // For a 240-pixel-wide screen cellCount is (240 - 4) / 8 = 29, so the bar is 232 pixels
        // wide, barX is (240 - 232) / 2 = 4, and it sits 6 pixels above the bottom.
        cellCount = (sw - 4) / 8;
        barX = (sw - cellCount * 8) / 2;
        barY = getScreenHeight() - 6;
        barVisible = true;
    }

    public static void hideBar() {
        barVisible = false;
    }

    public static void stepBar() {
        repaintNow();
        barIndex += scrollStep;
        // barIndex bounces over 0 to 7: 8 turns into 6 going down and -1 into 1 going up, so an
        // end is never shown twice in a row.
        if (barIndex >= 8) {
            barIndex = 6;
            scrollStep = -1;
        }
        if (barIndex < 0) {
            barIndex = 1;
            scrollStep = 1;
        }
    }

    public static void drawBar(Graphics g) {
        if (!barVisible) return;
        g.setColor(0x404080);
        g.fillRect(barX, barY, cellCount * 8, 3);
        g.setColor(0xC0C0FF);
        // The highlight is segment barIndex of 8, each cellCount wide, e.g. index 3 with 29 starts
        // 87 pixels in.
        g.fillRect(barX + barIndex * cellCount, barY, cellCount, 3);
    }
}
