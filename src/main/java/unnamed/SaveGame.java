/*
 * Stores the high score and a list of on/off settings in a record store: record 1 holds the score
 * as a four-byte int and record 2 holds one byte per setting. load must run first, because it
 * registers the settings and assigns their ids, and it builds the checkbox screen that setSetting
 * updates. loadRecords then reads both records and save writes them back from the checkbox state.
 * reset recreates the store when a save fails. The class also answers the settings screen's
 * commands and the dialogs it opens.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persists the high score in record 1 and one byte per setting in record 2. Setting ids are
 * indexes assigned by load, and -1 means the setting is absent.
 */
public final class SaveGame extends AppBase implements CommandListener {
   /**
    * Ids stay -1 unless load assigns them; load assigns only SOUND, MUSIC and HELP, so the other
    * two read as on and are never stored.
    */
   public static byte SETTING_ANIMATIONS = -1;
   public static byte SETTING_SOUND = -1;
   public static byte SETTING_MUSIC = -1;
   public static byte SETTING_VIBRATE = -1;
   public static byte SETTING_HELP = -1;

   private RecordStore store;
   /**
    * A Byte of 1 or 0 per setting, indexed by id in the order addSetting was called.
    */
   private Vector settings = new Vector();
   private DialogCanvas settingsMenu;

   public int highScore;

    /**
     * Negative ids report on, ids past the end of the list report off, and otherwise the stored
     * byte must equal 1.
     */
    public final boolean isSettingOn(byte id) {
        if (id < 0) {
            return true;
        }

        if (id >= settings.size()) {
            return false;
        }

        if (((Byte) settings.elementAt(id)).byteValue() == 1) {
            return true;
        }

        return false;
    }

    private void setSetting(byte id, boolean on) {
        if (id < 0) {
            return;
        }
        // setElementAt needs the id to exist already, so load must run before any loadRecords
        // or set.
        settings.setElementAt(new Byte((byte) (on ? 1 :0)), id);
        settingsMenu.setChecked(id, on);
    }

    /**
     * Appends a setting and returns its index as its id; e.g. the third call returns 2.
     */
    private byte addSetting(boolean on) {
        settings.addElement(new Byte((byte) (on ? 1 : 0)));
        return (byte) (settings.size() - 1);
    }

    public final void loadRecords()
            throws RecordStoreException {
        // Passing true creates the store if it does not exist yet.
        store = RecordStore.openRecordStore("bejeweled2_rms", true);
        // A new store gets an empty first record, which takes record id 1, then the current
        // settings, which take id 2, so both records read below exist.
        if (store.getNumRecords() == 0) {
            for (int i=1; i< 2; ++i) {
                store.addRecord(null, 0, 0);
            }
            store.addRecord(settingsBytes(), 0, settings.size());
        }
        Thread.yield();
        // An empty record 1 means no score has been saved, so the score is 0; an unreadable one
        // leaves highScore unchanged.
        if (store.getRecordSize(1) > 0) {
            byte[] scoreBytes = store.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(scoreBytes);

            try {
                highScore = new DataInputStream(bis).readInt();
            } catch (IOException unused) {
            }
        } else {
            highScore = 0;
        }
        Thread.yield();
        byte[] settingsData = store.getRecord(2);
        // Applies each stored byte by position, so record 2 must not hold more bytes than load
        // registered settings.
        for (byte i = 0; i < settingsData.length; ++i) {
            setSetting(i, settingsData[i] == 1);
        }
        Thread.yield();
        store.closeRecordStore();
        store = null;
    }

    private void save() throws RecordStoreException {
        store = RecordStore.openRecordStore("bejeweled2_rms", false);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            (new DataOutputStream(bos)).writeInt(highScore);

            byte[] scoreBytes = bos.toByteArray();
            store.setRecord(1, scoreBytes, 0, scoreBytes.length);
        } catch (IOException unused) {

        }

        // The checkbox states are copied into the list before record 2 is written from it.
        for (byte i = 0; i < settings.size(); ++i) {
            setSetting(i, settingsMenu.isChecked(i));
        }

        store.setRecord(2, settingsBytes(), 0, settings.size());

        store.closeRecordStore();
        store = null;
    }

    /**
     * Deletes and rebuilds the store, keeping the current score and settings unless removeAll is
     * set; a full wipe leaves score 0 with sound and music on. Returns true when removeAll was set
     * or when the rebuild failed, in which case the values in memory fall back to those defaults.
     */
    public final boolean reset(boolean removeAll) {
        boolean hadError = false;

        try {
            int storedScore = 0;
            boolean soundOn = true;
            boolean musicOn = true;
            boolean vibrateOn = true;
            boolean animationsOn = true;
            if (!removeAll) {
                storedScore = highScore;
                soundOn = isSettingOn(SETTING_SOUND);
                musicOn = isSettingOn(SETTING_MUSIC);
                vibrateOn = isSettingOn(SETTING_VIBRATE);
                animationsOn = isSettingOn(SETTING_ANIMATIONS);
            }
            // The store may still be open if an earlier call stopped part way, and closing it
            // first lets the delete go ahead.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException unused) {
                }
            }
            try {
                // A missing store is not an error here, because loadRecords creates it.
                RecordStore.deleteRecordStore("bejeweled2_rms");
            } catch (RecordStoreNotFoundException unused) {
            }
            // loadRecords runs on a fresh store; the kept or, after a full wipe, the default
            // settings are then saved there.
            loadRecords();
            if (removeAll) {
                hadError = true;
            } else {
                highScore = storedScore;
            }
            setSetting(SETTING_SOUND, soundOn);
            setSetting(SETTING_MUSIC, musicOn);
            setSetting(SETTING_VIBRATE, vibrateOn);
            setSetting(SETTING_ANIMATIONS, animationsOn);
            save();
        } catch (RecordStoreException unused) {
            highScore = 0;
            setSetting(SETTING_SOUND, true);
            setSetting(SETTING_MUSIC, true);
            setSetting(SETTING_VIBRATE, true);
            setSetting(SETTING_ANIMATIONS, true);
            hadError = true;
        }

        return hadError;
    }

    /**
     * Copies the list into one byte per setting, the layout of record 2.
     */
    private byte[] settingsBytes() {
        int size = settings.size();
        byte[] settingsBytes = new byte[size];

        for (int i = 0; i < size; ++i) {
            settingsBytes[i] = ((Byte) settings.elementAt(i)).byteValue();
        }

        return settingsBytes;
    }

    public final Displayable getDisplayable() {
        return settingsMenu;
    }

    // builds all options for the settings menu
    public final void load() throws IOException {
        // Labels and settings are added in pairs, so each label's index equals its setting id,
        // which the checkbox screen uses as its item index.
        Vector settingLabels = new Vector(0, 2);

        settingLabels.addElement(Strings.soundLabel);
        SETTING_SOUND = addSetting(true);

        settingLabels.addElement(Strings.vibrationLabel);
        SETTING_MUSIC = addSetting(true);

        settingLabels.addElement(Strings.resetLabel);
        SETTING_HELP = addSetting(false);

        String[] strings = new String[settingLabels.size()];
        boolean[] checked = new boolean[strings.length];
        for (byte i = 0; i < strings.length; ++i) {
            strings[i] = (String) settingLabels.elementAt(i);
            checked[i] = isSettingOn(i);
        }

        // Initial checks come from the list just filled, so they show the defaults until
        // loadRecords overwrites them.
        settingsMenu = new DialogCanvas(this, 3, Strings.optionsTitle);
        settingsMenu.setOptions(strings, checked);
        settingsMenu.selectionListener = this;
    }

     /**
      * Leaving the settings screen saves first. It then applies the sound setting, and the setting
      * shown with vibrationLabel, to the app before returning to the game or the main menu.
      */
     public final void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.BACK) {
            saveQuietly();
            App.instance.soundEnabled = isSettingOn(SETTING_SOUND);
            App.instance.vibrationEnabled = isSettingOn(SETTING_MUSIC);
            isSettingOn(SETTING_VIBRATE);
            if (BaseScreen.optionsFromGame) {
                App.instance.enterScreen((byte) 2, false);
                BaseScreen.exit();
            } else {
                MainMenu.resumeFlag = false;
                App.instance.switchScreen((byte) 0);
            }
        }
    }

    /**
     * Previews the item just toggled: sound plays a sound and the vibration item vibrates for 500.
     * The reset item is unchecked again at once so it never stays on, then opens a prompt whose
     * answer reaches handleCommand or the listener in showQuitPrompt.
     */
    public final void onSelection(byte type, int itemId) {
        super.onSelection(type, itemId);
        if (type == 1) {
            if (itemId == SETTING_SOUND) {
                App.instance.playSound(0, true);
            } else if (itemId == SETTING_MUSIC) {
                App.instance.vibrate(500, true);
            } else if (itemId == SETTING_HELP) {
                setSetting((byte) itemId, false);
                if (App.instance.fullVersion) {
                    showQuitPrompt();
                } else {
                    Notifier.getInstance().showDialog(this, (byte) 2, Strings.confirmTitle, Strings.confirmBody);

                }
            }
        }

    }

    private void showQuitPrompt() {
        String body = Strings.quitBody;
        // With promptExtras the body carries the yes and no labels after '|' separators, as
        // body|yes|no.
        if (AppState.promptExtras) {
            body = body + "|" + Strings.quitYesOption + "|" + Strings.quitNoOption;
        }

        Notifier.getInstance().showDialog(
                new CommandListener2() {
                    public final void handleCommand(byte command) {
                        // Command 1 returns to the app and command 4 switches to screen 1; other
                        // commands do nothing here.
                        if (command == 1) {
                            AppState.setCurrent(App.instance);
                        } else if (command == 4) {
                            App.instance.switchScreen((byte) 1);
                        }
                    }
                },
                (byte) 7,
                "BEJEWELED",
                body);
    }

    /**
     * Only a strictly higher score is submitted, so a tie leaves the stored score unchanged.
     */
    public final void checkHighScore(int score) {
        if (score > highScore) {
            submitScore(score);
        }
    }

    /**
     * Calls submitScore directly, skipping the higher-score check so that 0 can replace a stored
     * score.
     */
    private void resetHighScore() {
        submitScore(0);
    }

    private void submitScore(int score) {
        // The score is stored, saved and shown on the main menu only when fullVersion is false.
        if (!App.instance.fullVersion) {
            highScore = score;
            saveQuietly();
            ((MainMenu) App.instance.getScreen((byte) 0)).setHighScore(highScore);
        }
    }

    /**
     * A failed save triggers a rebuild that keeps the current score and settings; the error
     * message appears only when that rebuild also fails.
     */
    private void saveQuietly() {
        try {
            save();
        } catch (RecordStoreException unused) {
            if (reset(false)) {
                Notifier.getInstance().showMessage(App.instance.getScreen((byte) 0), Strings.saveErrorText);
            }
        }
    }

    /**
     * Dialog command 2 clears the high score; every command then switches to screen 1.
     */
    public final void handleCommand(byte command) {
        if (command == 2) {
            App.instance.getMenuScreen().resetHighScore();
        }
        App.instance.switchScreen((byte) 1);
    }

}
