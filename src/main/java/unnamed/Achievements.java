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
        CreditsScreen credits = new CreditsScreen();
        GameCanvas2.registerScreen(credits, "about");
        GameCanvas2.registerScreen(credits, "website");
        GameCanvas2.registerScreen(new TitleScreen2(TitleScreen2.MODE_SHOW_PROMPT), "exitconfirm");
        GameCanvas2.registerScreen(new TitleScreen(), "unavail");
        GameCanvas2.registerScreen(new OptionsScreen(), "clearscores");
        GameCanvas2.registerScreen(new MenuScreen2(), "paused");
        GameCanvas2.registerScreen(new MenuScene2(MenuScene2.SLOT_FIRST), "endgameconfirm");

        GameCanvas2.clearAndOpenScreen("splash", null);
    }

    public static void load(DataInputStream in) throws IOException {
        GameScene.volume = in.readByte();
        GameScene.speed = in.readByte();
        GameScene.paused = in.readBoolean();
        Settings.setMuted(in.readBoolean());
        GameScene.startTime = in.readInt();
        GameScene.gameTime = in.readInt();
        GameScene.pieceCount = in.readInt();
        GameScene.lineCount = in.readInt();
        GameScene.levelNumber = in.readInt();
        GameScene.scoreDelta = in.readInt();
        GameScene.bonusDelta = in.readInt();
        GameScene.frameCount = in.readInt();
        GameScene.heldKeys = in.readInt();
        GameScene.pendingKeys = in.readInt();
    }

    public static void save(DataOutputStream out) throws IOException {
        out.writeByte(GameScene.volume);
        out.writeByte(GameScene.speed);
        out.writeBoolean(GameScene.paused);
        out.writeBoolean(Settings.isMuted());
        out.writeInt(GameScene.startTime);
        out.writeInt(GameScene.gameTime);
        out.writeInt(GameScene.pieceCount);
        out.writeInt(GameScene.lineCount);
        out.writeInt(GameScene.levelNumber);
        out.writeInt(GameScene.scoreDelta);
        out.writeInt(GameScene.bonusDelta);
        out.writeInt(GameScene.frameCount);
        out.writeInt(GameScene.heldKeys);
        out.writeInt(GameScene.pendingKeys);
    }

    /**
     * First run or unreadable data: mode 0 from level 1, no ghost, sound on, no records.
     */
    public static void resetDefaults() {
        GameScene.volume = 0;
        GameScene.speed = 1;
        GameScene.paused = false;
        Settings.setMuted(false);
        clearAll();
    }

    /**
     * Forgets the best runs of every mode.
     */
    public static void clearAll() {
        GameScene.startTime = 0;
        GameScene.gameTime = 0;
        GameScene.pieceCount = 0;
        GameScene.lineCount = 0;
        GameScene.levelNumber = 0;
        GameScene.scoreDelta = 0;
        GameScene.bonusDelta = 0;
        GameScene.frameCount = 0;
        GameScene.heldKeys = 0;
        GameScene.pendingKeys = NO_TIME;
    }
}
