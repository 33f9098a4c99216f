package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import shell.core.Main;

/**
 * Gem game: what a start does with a missing image and with saved data it
 * can't read, then the exit and the upsell of the exit dialog, back to the store page.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GemGameStartupTest {

    /**
     * Runs first under the name order. Pointing imageDir at a missing folder makes the launch fail
     * on its first image.
     */
    @Test
    public void a_aMissingImageShowsTheErrorFormWhoseOkReturnsToTheStorePage() {
        String images = Strings.imageDir;
        Strings.imageDir = "/nowhere/";
        GemGameProbe.openStorePage();
        Phone.press(-6);
        assertTrue(Phone.waitFor(() -> Phone.current() instanceof Form, 5000));
        // Restored as soon as the form is up, so later launches in this class load normally.
        Strings.imageDir = images;
        // the user reads the form while the shell's loop winds down
        assertTrue(ShellProbe.waitStopped(2000));
        Phone.sleep(500);
        // OK, the form's only command, as the phone delivers it
        HighScoreScreen launcher = (HighScoreScreen) ShellProbe.field(Main.class, null, "app");
        launcher.commandAction((Command) GemGameProbe.get(launcher, "okCommand"), Phone.current());
        assertTrue(GemGameProbe.backOnStorePage());
    }

    @Test
    public void b_savedDataThatCantBeReadIsResetWithANotice() throws Exception {
        // Ends on the menu, which test c relies on. The high score write makes sure record 2
        // exists before it is deleted to leave the saved data unreadable.
        assertTrue(GemGameProbe.launch());
        GemGameProbe.save().checkHighScore(120);
        RecordStore rs = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
        rs.deleteRecord(2);
        rs.closeRecordStore();

        // Exit dialog, then confirm, as test c checks.
        Phone.press(-7);
        Phone.press(-7);
        assertTrue(GemGameProbe.backOnStorePage());
        GemGameProbe.openStorePage();
        Phone.press(-6);
        assertTrue(Phone.waitFor(() -> Notifier.getInstance().showing
                && Phone.current() == Notifier.getInstance().getDisplayable(), 15000));
        assertTrue(GemGameProbe.body(Phone.current()).startsWith("The saved data could not"));
        assertEquals(0, GemGameProbe.save().highScore);
        Phone.press(-5);
        assertTrue(GemGameProbe.waitMenu(1000));
        rs = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
        // After the notice is dismissed, record 2 has been rewritten as a 3-byte record.
        assertEquals(3, rs.getRecord(2).length);
        rs.closeRecordStore();
    }

    /**
     * Relies on b leaving the game at its menu.
     */
    @Test
    public void c_exitAsksThenReturnsToTheStorePage() {
        Phone.press(-7);
        assertEquals(6, Notifier.getInstance().state);
        Phone.press(-7);
        assertTrue(GemGameProbe.backOnStorePage());
    }

    @Test
    public void d_getFullGameFromTheExitDialogOpensTheBuyLink() {
        assertTrue(GemGameProbe.launch());
        int links = Phone.links.size();
        Phone.press(-7);
        // the program leaves once the link is open, so the key is not released
        Phone.keyDown(-6);
        assertTrue(Phone.waitFor(() -> Phone.links.size() == links + 1, 5000));
    }
}
