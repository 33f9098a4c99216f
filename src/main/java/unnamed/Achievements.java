package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Start-up of the block game and its saved data: the options and the best run of each mode,
 * kept by GameCanvas2 in record 1 of the "prefs" store.
 */
public final class Achievements {
    /** Best mode 2 time, in tenths of a second, until a run is recorded. */
    public static final int NO_TIME = 35999;

    /**
     * Runs once the canvas and the back buffer exist: loads the texts, fonts and saved data,
     * registers every screen under the name its callers open it by and shows the splash.
     */
    public static void init() {
        Strings2.loadStrings();
        HudRenderer.smallFont = new BitmapFont("/small.fnt");
        HudRenderer.labelFont = new BitmapFont("/label.fnt");
        HudRenderer.frenchFont = new BitmapFont("/select.fnt");
        HudRenderer.valueFont = new BitmapFont("/value.fnt");
        OptionPanel.register(HudRenderer.labelFont, HudRenderer.labelFont, HudRenderer.smallFont,
                0x3050C0, 0x101848, 0x4060A0, "basic");
        GameCanvas2.loadPrefs();

        GameCanvas2.registerScreen(new SplashScreen2(), "splash");
        GameCanvas2.registerScreen(new MainMenu2(), "mainmenu");
        GameCanvas2.registerScreen(new GameScene(), "tetris");
        GameCanvas2.registerScreen(new MenuScene(), "gameselect");
        // The records page also shows the result of a finished run.
        GameCanvas2.registerScreen(new GameOverScreen(), "records");
        GameCanvas2.registerScreen(new PagedTextScreen(), "help");
        GameCanvas2.registerScreen(new MainMenuScreen(), "options");
        // One credits screen answers to both names.
        CreditsScreen credits = new CreditsScreen();
        GameCanvas2.registerScreen(credits, "about");
        GameCanvas2.registerScreen(credits, "website");
        GameCanvas2.registerScreen(new TitleScreen2(TitleScreen2.MODE_SHOW_PROMPT), "exitconfirm");
        GameCanvas2.registerScreen(new TitleScreen(), "unavail");
        GameCanvas2.registerScreen(new OptionsScreen(), "clearscores");
        GameCanvas2.registerScreen(new MenuScreen2(), "paused");
        GameCanvas2.registerScreen(new MenuScene2(MenuScene2.SLOT_FIRST), "endgameconfirm");

        // Opened only after every screen is registered, so any name reached from the splash is
        // already known.
        GameCanvas2.clearAndOpenScreen("splash", null);
    }

    /**
     * Reads the fields in exactly the order and widths that save writes them: two bytes, two
     * booleans, then ten ints. A change to one method must be made to the other too, or every
     * later field is read from the wrong place.
     */
    public static void load(DataInputStream in) throws IOException {
        // Mode and start level are stored in one byte each, so they must stay within -128..127 to
        // come back unchanged.
        GameScene.gameMode = in.readByte();
        GameScene.startLevel = in.readByte();
        GameScene.showGhost = in.readBoolean();
        Settings.setMuted(in.readBoolean());
        GameScene.bestScore0 = in.readInt();
        GameScene.bestLevel0 = in.readInt();
        GameScene.bestLines0 = in.readInt();
        GameScene.bestEfficiency0 = in.readInt();
        GameScene.bestPower0 = in.readInt();
        GameScene.bestScore1 = in.readInt();
        GameScene.bestLevel1 = in.readInt();
        GameScene.bestLines1 = in.readInt();
        GameScene.bestScore2 = in.readInt();
        GameScene.bestTime2 = in.readInt();
    }

    /**
     * Same order as load. The record is 2 + 2 + 10 × 4 = 44 bytes.
     */
    public static void save(DataOutputStream out) throws IOException {
        out.writeByte(GameScene.gameMode);
        out.writeByte(GameScene.startLevel);
        out.writeBoolean(GameScene.showGhost);
        out.writeBoolean(Settings.isMuted());
        out.writeInt(GameScene.bestScore0);
        out.writeInt(GameScene.bestLevel0);
        out.writeInt(GameScene.bestLines0);
        out.writeInt(GameScene.bestEfficiency0);
        out.writeInt(GameScene.bestPower0);
        out.writeInt(GameScene.bestScore1);
        out.writeInt(GameScene.bestLevel1);
        out.writeInt(GameScene.bestLines1);
        out.writeInt(GameScene.bestScore2);
        out.writeInt(GameScene.bestTime2);
    }

    /**
     * First run or unreadable data: mode 0 from level 1, no ghost, sound on, no records.
     */
    public static void resetDefaults() {
        GameScene.gameMode = 0;
        GameScene.startLevel = 1;
        GameScene.showGhost = false;
        Settings.setMuted(false);
        clearAll();
    }

    /**
     * Forgets the best runs of every mode.
     */
    public static void clearAll() {
        GameScene.bestScore0 = 0;
        GameScene.bestLevel0 = 0;
        GameScene.bestLines0 = 0;
        GameScene.bestEfficiency0 = 0;
        GameScene.bestPower0 = 0;
        GameScene.bestScore1 = 0;
        GameScene.bestLevel1 = 0;
        GameScene.bestLines1 = 0;
        GameScene.bestScore2 = 0;
        // Mode 2's time starts at NO_TIME, not at 0 like the other records. 35999 tenths is 59 min
        // 59.9 s.
        GameScene.bestTime2 = NO_TIME;
    }
}
