package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The intro as the MIDlet starts it, the navigation help, the list and its help row, and leaving
 * from the list.
 */
public class ShellIntroTest {

    @Test
    public void introLeadsThroughNavigationHelpToListAndHelp() {
        Phone.start();
        // start only registers the MIDlet; the intro begins here.
        Phone.midlet.startApp();
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof AppHost, 2000));
        assertTrue(ShellProbe.waitScene(TimedTransition.class, 2000));
        // splash 3 s, then logo 3 s
        Phone.sleep(4000);
        // At 4 s the logo transition is still showing; help should follow near 6 s.
        assertTrue(ShellProbe.scene() instanceof TimedTransition);
        assertTrue(ShellProbe.waitScene(HelpScreen2.class, 4000));

        // -5 is the device's fire key.
        Phone.press(-5);
        assertTrue(ShellProbe.waitScene(ListMenu.class, 1000));
        ListMenu list = (ListMenu) ShellProbe.scene();
        // the list ignores keys for its first 600 ms
        Phone.sleep(700);
        // up from the first banner wraps to the last row, Help
        Phone.press(-1);
        Phone.press(-5);
        assertTrue(ShellProbe.waitScene(HelpScreen.class, 1000));

        Phone.press(-5);
        assertTrue(ShellProbe.waitScene(ListMenu.class, 1000));
        // Leaving Help returns to the very same list, not a rebuilt one.
        assertSame(list, ShellProbe.scene());

        // Waits past the 600 ms key delay again before the exit key.
        Phone.sleep(700);
        assertTrue(ShellProbe.pressToLeave(-7, 1000));
    }
}
