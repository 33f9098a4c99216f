package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shell.core.Main;

/**
 * Store browsing: left and right step only through entries of type 0 and 1, wrapping at the ends;
 * "get game" opens the shown entry's link and leaves.
 */
public class ShellStoreTest {

    private static int selected(StoreScreen store) {
        return ((Integer) ShellProbe.field(StoreScreen.class, store, "selected")).intValue();
    }

    @Test
    public void browsingSkipsLinkAndHelpRowsAndGetGameOpensTheLink() {
        Phone.start();
        Strings3.loadEnglish();
        MenuEntry[] items = MenuEntry.loadMenu();
        // burnout, the last app row; www and Help follow it
        StoreScreen store = new StoreScreen(null, items, 14);
        Main.launch(null, store);
        assertTrue(ShellProbe.waitScene(StoreScreen.class, 2000));

        // -4 steps forward: from 14 it skips www and Help and wraps to 0.
        Phone.press(-4);
        assertEquals(0, selected(store));
        // -3 steps back and wraps from 0 to 14, again skipping rows 15 and 16.
        Phone.press(-3);
        assertEquals(14, selected(store));
        Phone.press(-3);
        assertEquals(13, selected(store));

        // Get game on entry 13 records its link and ends the program.
        assertTrue(ShellProbe.pressToLeave(-6, 2000));
        assertEquals(items[13].link, Phone.links.lastElement());
    }
}
