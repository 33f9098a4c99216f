package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shell.core.Main;

/**
 * AppHost key states: a key reads as pressed in exactly one frame, whether it is held or pressed and
 * released between two frames.
 */
public class ShellKeysTest {

    /** Counts the frames in which fire reads as pressed. */
    static final class FireCounter extends Scene2 {
        /**
         * volatile because the AppHost loop thread writes these while the test thread reads them.
         */
        volatile int frames;
        volatile int pressed;

        public void load() {
        }

        public void update(int dt) {
            frames++;
            // 12 is the shell's fire state for the device key -5.
            if (AppHost.isKeyDown(12)) {
                pressed++;
            }
        }
    }

    @Test
    public void aPressShowsInOneFrame() {
        Phone.start();
        final FireCounter counter = new FireCounter();
        Main.launch(null, counter);
        // Waits for several frames so the loop is surely running before keys are sent.
        assertTrue(Phone.waitFor(() -> counter.frames > 5, 2000));

        Phone.keyDown(-5);
        // Held across many frames, yet it must count once.
        Phone.sleep(200);
        Phone.keyUp(-5);
        Phone.sleep(200);
        assertEquals(1, counter.pressed);

        Phone.keyDown(-5);
        // Down and up with no frame between must still count once.
        Phone.keyUp(-5);
        Phone.sleep(200);
        assertEquals(2, counter.pressed);
    }
}
