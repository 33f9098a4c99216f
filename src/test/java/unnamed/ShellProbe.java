package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;

/**
 * Test helper: reads the shell's private state that its screens only show as pixels.
 */
final class ShellProbe {
    /**
     * Works for private fields; owner is null for a static one. Any reflection failure becomes a
     * RuntimeException so the test fails.
     */
    static Object field(Class type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The scene the AppHost loop is running, or null once it has stopped. */
    static Scene2 scene() {
        // AppHost's private static currentScreen.
        return (Scene2) field(AppHost.class, null, "currentScreen");
    }

    /**
     * Waits for a scene of the type, then lets it load and show: keys pressed while a screen loads
     * are cleared when it first shows.
     */
    static boolean waitScene(final Class type, long ms) {
        boolean shown = Phone.waitFor(() -> type.isInstance(scene()), ms);
        // The result says only whether the scene appeared in time; the pause is taken either way.
        Phone.sleep(400);
        return shown;
    }

    static boolean waitStopped(long ms) {
        return Phone.waitFor(() -> scene() == null, ms);
    }

    /** Presses a key that ends the program and waits for the MIDlet to be destroyed. */
    static boolean pressToLeave(int keyCode, long ms) {
        // no release: the MIDlet's display is gone by then
        Phone.keyDown(keyCode);
        // The MIDlet counts as destroyed once MIDletBridge holds no context for it.
        return Phone.waitFor(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null, ms);
    }
}
