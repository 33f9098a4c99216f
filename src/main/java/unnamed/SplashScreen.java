package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStoreException;

/**
 * Intro screen that shows the {@link LoadingScreen} while the game and its
 * saved records load on a worker thread, then activates the game. On
 * localized builds the worker first waits for the loading screen to leave its
 * initial state. Load errors are shown in a form with an exit command.
 */
public class SplashScreen extends DisplayUtil implements CommandListener, Runnable {

    /** Main game canvas instance (set by the loading thread). */
    public MainCanvas game;
    /** Title string used in error messages. */
    private String title;
    /** Error display form. */
    private Form errorForm;
    /** Error text item. */
    private StringItem errorText;
    /** OK command for error form. */
    private Command okCommand;
    /** Background loading thread. */
    private Thread worker;
    /** Loading animation screen. */
    private LoadingScreen splash;
    /** Timestamp when the splash was shown. */
    private long startTime;
    /** Whether the splash is active (not yet handed off to the game). */
    private static boolean splashActive;
    /** Whether the splash has been shown. */
    private static boolean splashShown;

    public SplashScreen() {
        splashActive = true;
        splashShown = false;
    }

    /** Loading hook; does nothing by default. */
    public void preload() throws IOException {}

    /** Shows the loading splash (or reactivates the game canvas if splash was dismissed). */
    public final void start() {
        try {
            // After hand-off to the game, showing the splash again just brings back the game
            // canvas.
            if (splashActive) {
                if (!splashShown) {
                    splashShown = true;
                    splash = new LoadingScreen();
                    splash.initScreen();
                    splash.titleImage = Image.createImage(Strings.imageDir + "title.png");
                    splash.backgroundImage = Image.createImage(Strings.imageDir + "logo.png");
                    if (AppState.localized) {
                        splash.flagsImage = Image.createImage(Strings.imageDir + "flags.png");
                        splash.languageCode = DisplayUtil.getSystemProperty("microedition.locale");
                    }
                    splash.splashImage = Image.createImage(AppState.splashPath);
                    DisplayUtil.getDisplay().setCurrent(splash);
                    startTime = System.currentTimeMillis();
                    splash.startAnimation();
                    startWorker();
                    return;
                }
                // On a later call while loading is still running, the existing splash is shown
                // again instead of starting a second worker.
                if (splash != null && splash.titleImage != null) {
                    DisplayUtil.getDisplay().setCurrent(splash);
                    return;
                }
            } else {
                game.activate(false, true);
            }
        } catch (Exception ex) {
            showError(ex);
        }
    }

    /** Spawns the background loading thread. */
    public final void startWorker() {
        this.worker = new Thread(this);
        this.worker.start();
    }

    /** Pauses the game; failures are logged when debug logging is on. */
    public final void pause() {
        try {
            game.pause();
        } catch (Exception ex) {
            if (AppState.debugLog) {
                MainCanvas.logError("DM.PA.1: ", ex);
            }
        }
    }

    /** Hook called before quitting from the error form; does nothing. */
    public final void destroy(boolean result) {
        // Both branches do nothing; `commandAction` calls it with true just before quitting.
        if (!result) {
            return;
        }
    }

    private void showError(Exception ex) {
        String msg = Strings.errorPrefix + "'" + this.title + "'... " + ex;
        this.errorForm = new Form(Strings.errorTitle);
        this.errorText = new StringItem(null, msg);
        this.okCommand = new Command(Strings.okLabel, Command.EXIT, 0);
        this.errorForm.append(this.errorText);
        this.errorForm.addCommand(this.okCommand);
        this.errorForm.setCommandListener(this);
        DisplayUtil.getDisplay().setCurrent(this.errorForm);
        ex.printStackTrace();
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == this.okCommand) {
            try {
                destroy(true);
                DisplayUtil.quit();
            } catch (Exception ex) {}
        }
    }

    /**
     * Background loading thread. Initializes the main canvas, loads save data,
     * and activates the game canvas after a minimum display time.
     */
    public void run() {
        if (AppState.localized) {
            // On localized builds the loading screen stays in state 0 until it moves on, and
            // loading waits for that. The minimum-time clock then restarts.
            while (splash.state == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
            }
            startTime = System.currentTimeMillis();
        }
        boolean recordsReset = false;
        try {
            this.title = "BEJEWELED";
            this.game = MainCanvas.getInstance();
            this.game.init(this);
            Thread.yield();
            preload();
            try {
                this.game.getMenuScreen().loadRecords();
            } catch (RecordStoreException ex) {
                recordsReset = this.game.getMenuScreen().reset(true);
            }
            long elapsed = System.currentTimeMillis() - startTime;
            // Keeps the splash up for at least 6000 ms in total, counted from when it was shown or
            // from the end of the locale wait.
            long minDuration = 6000;
            if (elapsed < minDuration) {
                Thread.sleep(minDuration - elapsed);
            }
            finishLoad();
            splash.stopAnimation();
            // Cleared before activation so any later `start` call goes straight to the game.
            splashActive = false;
            this.game.activate(true, true);
            if (recordsReset) {
                Notifier.getInstance().showMessage(this.game.getScreen((byte) 0), Strings.saveMessage);
            }
        } catch (Exception ex) {
            showError(ex);
        }
    }

    /** Post-load hook; no-op by default. */
    public void finishLoad() {}
}
