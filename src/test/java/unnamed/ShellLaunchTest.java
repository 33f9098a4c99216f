package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shell.core.Main;

/**
 * A banner's store page hands the display to its game after the logo, the game's exit brings back
 * the mode-2 store page, and EXIT leaves.
 */
public class ShellLaunchTest {

    @Test
    public void bannerLaunchesGameWhoseExitReturnsToStorePage() {
        Phone.start();
        Strings3.loadEnglish();
        StoreScreen banner = new StoreScreen(null, MenuEntry.loadMenu(), 0);
        // Mode 0 here; the page that comes back after the game is a new one in mode 2.
        banner.mode = 0;
        // no game yet: the shell starts on the pending scene
        Main.launch(null, banner);
        assertTrue(ShellProbe.waitScene(StoreScreen.class, 2000));

        // -6 starts the banner's game.
        Phone.press(-6);
        // the logo shows for 3 s, then the game has the display and the shell's loop ends
        Phone.sleep(2000);
        // At 2 s the logo is still up, so AppHost still holds the display.
        assertTrue(Phone.current() instanceof AppHost);
        assertTrue(ShellProbe.waitStopped(3000));
        assertTrue(Phone.waitFor(() -> !(Phone.current() instanceof AppHost), 2000));

        // the game has finished its own start-up before a user can leave it
        Phone.sleep(3000);
        // Stands for the game exiting on its own.
        DisplayUtil.quit();
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof AppHost, 2000));
        assertTrue(ShellProbe.waitScene(StoreScreen.class, 2000));
        StoreScreen back = (StoreScreen) ShellProbe.scene();
        assertNotSame(banner, back);
        assertEquals(2, back.mode);

        // lifecycle calls no longer reach the finished game
        Phone.midlet.pauseApp();
        Phone.midlet.startApp();
        Phone.sleep(500);
        // The shell keeps the display after the pause and start calls.
        assertTrue(Phone.current() instanceof AppHost);

        assertTrue(ShellProbe.pressToLeave(-7, 1000));
    }
}
