/*
 * Starts a headless MicroEmulator phone once per JVM and drives it for the tests. start builds the
 * emulator context and device, reads the JAD and creates the single Main MIDlet. keyDown, keyUp
 * and press send keys to that MIDlet's display, and waitFor and sleep pace each test against the
 * game's own threads. Every other helper needs start to have run first.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import shell.core.Main;

/**
 * Test harness: the phone. MicroEmulator's headless 240x320 device runs in the test's own JVM, with the
 * record store in memory and the app properties of the built JAD, and one shell.core.Main MIDlet exists.
 * Links asked of the platform are kept in {@link #links} instead of being opened.
 */
public final class Phone {
    /**
     * Every URL the code asks the platform to open, in request order; tests read lastElement for
     * the newest one. Nothing clears it, so it spans every test in the JVM.
     */
    public static final Vector links = new Vector();

    public static Main midlet;

    /**
     * Synchronized and guarded by midlet, so repeated calls from each test class keep the first
     * emulator and MIDlet.
     */
    public static synchronized void start() {
        if (midlet != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            // Records the URL instead of opening it; false tells the MIDlet it need not exit for
            // the request to be served.
            public boolean platformRequest(String url) {
                links.addElement(url);
                return false;
            }
        };
        // The initializer runs before initParams, so the built JAD's app properties are loaded for
        // the device and MIDlet; an unreadable file makes start throw a RuntimeException.
        Common emulator = new Common(context) {
            {
                try {
                    jad.read(new FileInputStream("target/demopack.jad"));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // Keeps the record store in memory, so nothing persists between JVM runs, and sizes the
        // device to 240 by 320, the size the tests' pixel helpers assume.
        List args = new ArrayList();
        args.add("--rms");
        args.add("memory");
        args.add("--resizableDevice");
        args.add("240");
        args.add("320");
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        midlet = new Main();
        MIDletBridge.setCurrentMIDlet(midlet);
    }

    /**
     * Looks the display up through midlet, so key calls fail unless start has run.
     */
    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return DisplayUtil.getDisplay().getCurrent();
    }

    public static void keyDown(int keyCode) {
        display().keyPressed(keyCode);
    }

    public static void keyUp(int keyCode) {
        display().keyReleased(keyCode);
    }

    /** Press and release, with a pause either side long enough for a game loop to see the key. */
    public static void press(int keyCode) {
        keyDown(keyCode);
        sleep(150);
        keyUp(keyCode);
        sleep(150);
    }

    /**
     * Polls every 20 ms; a condition already true returns true even with ms of 0, and the last
     * check can come up to about 20 ms past the deadline.
     */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
