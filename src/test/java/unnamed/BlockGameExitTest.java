package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.BlockGameDriver.LEFT_SOFT;
import static unnamed.BlockGameDriver.RIGHT_SOFT;
import static unnamed.BlockGameDriver.waitTop;

import org.junit.Test;

/**
 * Block game job 12: the exit page closes the game and hands the display back to the shell, Buy
 * marking the purchase first; the game can be launched again.
 */
public class BlockGameExitTest {

    @Test
    public void buyOnTheExitPageMarksThePurchaseAndReturnsToTheShell() {
        BlockGameDriver.launch();
        StoreScreen.pendingPurchase = false;
        Phone.press(RIGHT_SOFT);
        waitTop(TitleScreen2.class, 1000);
        assertFalse(StoreScreen.pendingPurchase);
        Phone.press(LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.current() != GameCanvas2.canvas, 2000));
        assertTrue(StoreScreen.pendingPurchase);
        assertEquals(0, GameCanvas2.screenStack.size());
        assertEquals(0, GameCanvas2.timerRefCount);

        // the hidden canvas of the game that was left does not hold back the next launch
        BlockGameDriver.launch();
    }
}
