/*
 * Walks the gem game from the store page through its menu with raw key codes, the values
 * BlockGameDriver names: -1 up, -2 down, -5 fire, -6 and -7 the soft keys. Methods run in name
 * order, a_ to e_, because each starts where the previous one left the game. a_ launches it, the
 * middle tests expect the menu, and e_ leaves the program through the store page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Gem game: launch to the menu, the menu keys, options, the texts and
 * the upsell from the menu, each through the game's own screens and keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GemGameMenuTest {

    @Test
    public void a_launchShowsSplashThenLoadingThenMenuWithBestScore() {
        GemGameProbe.openStorePage();
        // The left soft key on the store page launches the game. Its loading screen moves from
        // state 1 to 2 before the menu appears.
        Phone.press(-6);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof LoadingScreen, 5000));
        final LoadingScreen splash = (LoadingScreen) Phone.current();
        assertEquals(1, splash.state);
        assertTrue(Phone.waitFor(() -> splash.state == 2, 6000));
        assertTrue(GemGameProbe.waitMenu(4000));
        assertEquals(0, ((MainMenu) App.instance.getScreen((byte) 0)).highScore);
        assertTrue(App.instance.soundEnabled);
    }

    @Test
    public void b_menuArrowsWrapAndFireOrLeftSoftKeySelects() {
        DialogCanvas menu = GemGameProbe.menu();
        assertEquals(0, menu.selectedIndex);
        // The selection wraps: up from the first of six rows gives 5, and down from 5 gives 0.
        Phone.press(-1);
        assertEquals(5, menu.selectedIndex);
        Phone.press(-2);
        assertEquals(0, menu.selectedIndex);
        // FIRE on the third row shows the how-to text in the notifier, and FIRE closes it. On that
        // row, the left soft key opens another screen, and the left soft key returns.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertTrue(Notifier.getInstance().showing);
        assertTrue(GemGameProbe.body(Phone.current()).startsWith("Swap two neighbouring gems"));
        Phone.press(-5);
        assertTrue(GemGameProbe.waitMenu(1000));
        Phone.press(-6);
        assertNotSame(menu, Phone.current());
        Phone.press(-6);
        assertTrue(GemGameProbe.waitMenu(1000));
    }

    @Test
    public void c_optionsToggleResetTheBestScoreAndBackSaves() throws Exception {
        SaveGame save = GemGameProbe.save();
        save.highScore = 77;
        // Row 3 opens the options, which is the save's own screen. FIRE toggles the first row, and
        // the left soft key toggles the second.
        GemGameProbe.menu().moveSelection(3);
        Phone.press(-5);
        assertSame(save.getDisplayable(), Phone.current());
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-6);
        Phone.press(-2);
        // the third row asks first; fire answers yes like the left soft key
        Phone.press(-5);
        assertEquals(2, Notifier.getInstance().state);
        Phone.press(-5);
        assertEquals(0, save.highScore);
        assertSame(save.getDisplayable(), Phone.current());
        // The right soft key leaves and saves: sound and vibration are off, and the first three
        // bytes of record 2 must sum to 0.
        Phone.press(-7);
        assertTrue(GemGameProbe.waitMenu(1000));
        assertFalse(App.instance.soundEnabled);
        assertFalse(App.instance.vibrationEnabled);
        RecordStore rs = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
        byte[] settings = rs.getRecord(2);
        rs.closeRecordStore();
        assertEquals(0, settings[0] + settings[1] + settings[2]);
    }

    @Test
    public void d_aboutAndCreditsShowTheirTexts() {
        // Row 4 is the about box, whose text includes the MIDlet-Version property. Row 5 shows the
        // credits and closes with the left soft key.
        GemGameProbe.menu().moveSelection(4);
        Phone.press(-5);
        assertTrue(GemGameProbe.body(Phone.current()).indexOf("Version " + DisplayUtil.getProperty("MIDlet-Version") + " (build 1.1.0.0008)") > 0);
        // the about box leaves by its right soft key only
        Phone.press(-5);
        assertSame(Notifier.getInstance().getDisplayable(), Phone.current());
        Phone.press(-7);
        assertTrue(GemGameProbe.waitMenu(1000));
        Phone.press(-2);
        Phone.press(-5);
        assertTrue(GemGameProbe.body(Phone.current()).startsWith("Gem game demo\n\nProgramming"));
        Phone.press(-6);
        assertTrue(GemGameProbe.waitMenu(1000));
    }

    @Test
    public void e_getFullGameFromTheMenuLeavesForTheStorePageWhichOpensTheBuyLink() {
        int links = Phone.links.size();
        // Counting links first lets the test see exactly one more opened after FIRE on row 0.
        GemGameProbe.menu().moveSelection(0);
        // the program leaves once the link is open, so the key is not released
        Phone.keyDown(-5);
        assertTrue(Phone.waitFor(() -> Phone.links.size() == links + 1, 5000));
    }
}
