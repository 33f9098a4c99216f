/*
 * Checks MessageDialog key handling through keys delivered by the running game's loop: lists that
 * skip disabled items, a list long enough to scroll, the answers of question and notice dialogs,
 * and a timed text that closes by itself while the map ignores keys. getSelection stays -1 until a
 * dialog is confirmed, and -1 is also what the cancel key leaves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dialog key handling and results, with the game's loop feeding the keys.
 */
public class LifeGameDialogTest {
    @BeforeClass
    public static void launch() {
        LifeGameRig.launch();
    }

    @Test
    public void listSkipsDisabledItemsAndGivesTheChosenIndex() {
        Vector items = new Vector();
        items.addElement("one");
        items.addElement("two");
        items.addElement("three");
        Vector disabled = new Vector();
        // Index 1 ("two") is disabled.
        disabled.addElement(new Integer(1));
        MessageDialog list = new MessageDialog(items, disabled, 1, 17, 0, true, true);
        MessageDialog.setCurrent(list, -1);
        // Down from index 0 skips the disabled 1 and lands on 2, but nothing is chosen yet.
        Phone.press(-2);
        assertEquals(2, list.selectedIndex);
        assertEquals(-1, list.getSelection());
        Phone.press(-1);
        Phone.press(-1);
        assertEquals(2, list.selectedIndex);
        // The left soft key confirms: the dialog closes and gives the selected index.
        Phone.press(-6);
        assertFalse(MessageDialog.visible);
        assertEquals(2, list.getSelection());
    }

    @Test
    public void aListThatFillsItsBoxPastThePaddingScrollsToItsLastItem() {
        // 18 lines of 12 pixels fit the 224-pixel box, but not the 212 pixels inside its padding.
        Vector items = new Vector();
        for (int i = 0; i < 18; i++) {
            items.addElement("item " + i);
        }
        MessageDialog list = new MessageDialog(items, 1, 17, 0, true, true);
        MessageDialog.setCurrent(list, -1);
        // Seventeen presses of down take the selection from 0 to the last item, 17.
        for (int i = 0; i < 17; i++) {
            Phone.press(-2);
        }
        assertEquals(17, list.selectedIndex);
        // the selected item is drawn in the highlight colour
        assertTrue(LifeGameRig.count(LifeGameRig.picture(), 0, 0, 240, 320, 0x59E261) > 0);
        Phone.press(-6);
        assertEquals(17, list.getSelection());
    }

    @Test
    public void yesNoAnswersAndTheCancelKeyGivesNone() {
        MessageDialog ask = MessageDialog.show("?", 2);
        // On a type 2 dialog fire gives 0 for the first answer, and left then fire gives 1.
        Phone.press(-5);
        assertFalse(MessageDialog.visible);
        assertEquals(0, ask.getSelection());

        ask = MessageDialog.show("?", 2);
        Phone.press(-3);
        Phone.press(-5);
        assertEquals(1, ask.getSelection());

        ask = MessageDialog.show("?", 2);
        Phone.press(-3);
        // The right soft key closes it without an answer, leaving -1.
        Phone.press(-7);
        assertFalse(MessageDialog.visible);
        assertEquals(-1, ask.getSelection());

        MessageDialog ok = MessageDialog.show("!", 1);
        Phone.press(-5);
        // A type 1 notice answers 1 on fire, not 0.
        assertEquals(1, ok.getSelection());
    }

    @Test
    public void theMapIgnoresKeysWhileADialogIsUpAndATimedTextCloses() {
        // An 800 ms timeout closes this text on its own.
        MessageDialog.setCurrent(new MessageDialog("text"), 800);
        int cameraX = WorldMap.instance.cameraX;
        LifeGameRig.hold(-4, 400);
        // Holding right for 400 ms doesn't move the camera while the dialog is up.
        assertEquals(cameraX, WorldMap.instance.cameraX);
        assertTrue(MessageDialog.visible);
        assertTrue(Phone.waitFor(() -> !MessageDialog.visible, 1000));
        LifeGameRig.hold(-4, 400);
        // With the dialog gone, the same hold scrolls the camera.
        assertTrue(WorldMap.instance.cameraX > cameraX);
    }
}
