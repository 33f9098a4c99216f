package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import shell.core.Main;

/**
 * The list: the three game banners, one row per menuN app property in order, then Help; the www
 * row opens its link.
 */
public class ShellMenuTest {

    @Test
    public void menuIsBuiltFromBannersPropertiesAndHelp() {
        Phone.start();
        // Labels come from Strings3, so the English strings load before the menu is built.
        Strings3.loadEnglish();
        MenuEntry[] entries = MenuEntry.loadMenu();
        // 3 banners, menu1..menu13 of the JAD, Help
        assertEquals(17, entries.length);
        // Rows 0 to 2 are the banners, type 0, keyed by GameList.ids and labelled with their
        // Strings3 titles.
        for (int i = 0; i < GameList.ids.length; i++) {
            assertEquals(0, entries[i].type);
            assertEquals(GameList.ids[i], entries[i].key);
            assertEquals(((Strings3.Entry) Strings3.entries.get(GameList.ids[i])).title, entries[i].label);
        }
        // menu1 is at index 3, so menu12 lands at 14 and menu13 at 15; app rows are type 1, the
        // link row type 2.
        assertEquals("free", entries[3].key);
        assertEquals(1, entries[3].type);
        assertEquals(Strings3.freeEntry.title, entries[3].label);
        assertEquals("/screens/free.png", entries[3].iconPath);
        assertEquals("burnout", entries[14].key);
        assertEquals(Strings3.burnoutEntry.description, entries[14].description);
        assertEquals("www", entries[15].key);
        assertEquals(2, entries[15].type);
        // Help is always the last row, type 3.
        assertEquals(3, entries[16].type);
        assertEquals(Strings3.helpLabel, entries[16].label);
    }

    @Test
    public void wwwRowOpensItsLink() {
        Phone.start();
        Strings3.loadEnglish();
        Main.launch(null, new ListMenu());
        assertTrue(ShellProbe.waitScene(ListMenu.class, 2000));
        // the list ignores keys for its first 600 ms
        Phone.sleep(700);
        // up from the first banner wraps to Help, then the www row above it
        Phone.press(-1);
        Phone.press(-1);
        // Fire on www opens its link and ends the program.
        assertTrue(ShellProbe.pressToLeave(-5, 2000));
        assertEquals(AppHost.getProperty("menu13.link"), Phone.links.lastElement());
    }
}
