package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.BlockGameDriver.LEFT_SOFT;
import static unnamed.BlockGameDriver.RIGHT_SOFT;
import static unnamed.BlockGameDriver.waitTop;

import org.junit.Test;

/**
 * Block game job 12: the exit page closes the game and hands the display back to the shell; the
 * game can be launched again; Buy marks the purchase first, so that the store page opens the link.
 */
public class BlockGameExitTest {

    @Test
    public void exitReturnsToTheShellAndBuyMakesTheStoreOpenTheLink() {
        BlockGameDriver.launch();
        // Cleared so the check below shows that Exit does not mark a purchase.
        StoreScreen.pendingPurchase = false;
        // On the main menu the right soft key opens the exit page, and there it leaves the game.
        Phone.press(RIGHT_SOFT);
        waitTop(TitleScreen2.class, 1000);
        Phone.press(RIGHT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof AppHost, 2000));
        assertFalse(StoreScreen.pendingPurchase);
        assertEquals(0, GameCanvas2.screenStack.size());
        // Every timer user has been released, so the next launch starts from zero.
        assertEquals(0, GameCanvas2.timerRefCount);

        // the hidden canvas of the game that was left does not hold back the next launch
        BlockGameDriver.launch();
        Phone.press(RIGHT_SOFT);
        waitTop(TitleScreen2.class, 1000);
        // no release: the program leaves once the link is opened
        Phone.keyDown(LEFT_SOFT);
        // The link of the first menu entry is the one the store page opens.
        assertTrue(Phone.waitFor(() -> Phone.links.contains(MenuEntry.loadMenu()[0].link), 3000));
    }
}
