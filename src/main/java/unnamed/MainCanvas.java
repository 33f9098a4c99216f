/*
 * A single full-screen canvas that holds the app's screens, runs the frame loop and offers shared
 * services: text entries from '~'-separated files, images, MIDI sounds, vibration and random
 * numbers. init must run before screens are registered, and activate(true, ...) must run before
 * the display is used. showNotify queues run through callSerially, and each run sleeps, updates
 * the current screen, repaints and queues itself again until pause sets paused. Screen changes
 * deactivate the old screen, refresh the Notifier, activate the new one and show it unless the
 * Notifier is showing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MainCanvas extends Canvas implements Runnable {
	public static String version;

	public static Font smallFont;
	public static Font boldFont;
	public static Font titleFont;

	/**
	 * Created on first getInstance call; the private constructor puts the canvas in full-screen
	 * mode.
	 */
	private static MainCanvas instance;

	private SplashScreen app;
	private Display display;
	private Random random;

	public boolean initialized;
	/** Never set in this demo: scores are recorded and the menu shows the best one. */
	public boolean fullVersion;
	private int frameDelay;
	private AppBase[] screens;
	/**
	 * Index into screens; init sets it to 0, so slot 0 must be registered before activate or
	 * paint.
	 */
	private byte currentScreen;
	public int width;
	public int height;
	private boolean paused;
	/** True while a run is queued, so showing the canvas again does not start a second loop. */
	private boolean runQueued;
	private Image backBuffer;
	private Graphics backGraphics;
	private boolean doubleBuffered;
	/**
	 * 2048-char scratch array reused by every loadText call.
	 */
	private char[] textBuffer;
	private Player[] sounds;
	private Player music;

	public boolean soundEnabled;
	public boolean vibrationEnabled;

	private MainCanvas() {
		setFullScreenMode(true);
	}

	public static MainCanvas getInstance() {
		if (instance == null) {
			instance = new MainCanvas();
		}

		return instance;
	}

	private String getAppProperty(String key) {
		return DisplayUtil.getProperty(key);
	}

	/**
	 * Skips position + 1 '~' separators, so position 0 returns the text after the first '~'. Any
	 * exception leaves the result null.
	 */
	public final String loadText(String path, int position) {
		String text = null;

		try {
			DataInputStream in = new DataInputStream(Strings.openStream(path, true));

			int i = 0;
			char c;

			// Skip to the requested '~'-separated entry
			for (i = 0; i < position + 1; i++) {
				while (((c = readChar(in)) != -1) && (c != '~')) {
					// Do nothing
				}
			}

			// new String(textBuffer) takes the whole array, so leftover chars from a longer
			// earlier entry must be cleared; trim then drops the trailing zeros.
			for (i = 0; i < 2048; i++) {
				textBuffer[i] = 0;
			}

			i = 0;
			// The first char after the separator is read and dropped.
			c = readChar(in);
			boolean reading = true;

			while (reading) {
				try {
					switch (c = readChar(in)) {
					case '~':
						reading = false;
						break;

					default:
						textBuffer[i++] = c;
						break;
					}
				} catch (EOFException e) {
					reading = false;
				}
			}

			text = new String(textBuffer).trim();

			in.close();

			int index;
			// Each '§' becomes the MIDlet-Version property and each '¤' becomes the version built
			// in init.
			while ((index = text.indexOf('§')) != -1) {
				text = text.substring(0, index) +
						getInstance().getAppProperty("MIDlet-Version") + text.substring(index + 1);
			}

			while ((index = text.indexOf('¤')) != -1) {
				text = text.substring(0, index) + version +
						text.substring(index + 1);
			}
		} catch (Exception e) {
			if (AppState.debugLog) {
				logError("GE.GTR.1", e);
			}
		}

		return text;
	}

	/**
	 * Drops every '\r', so CRLF files read the same as LF files.
	 */
	private static char readChar(DataInputStream in) throws IOException {
		char c;
		while ((c = Strings.readChar(in)) == '\r') {
			// Do nothing
		}

		return c;
	}

	public final AppBase getScreen(byte id) {
		return screens[id];
	}

	/**
	 * The menu screen is expected at id 1 and must be a SaveGame.
	 */
	public final SaveGame getMenuScreen() {
		return (SaveGame) screens[1];
	}

	/**
	 * Always activates the new screen with refresh true. Both screens get the same timestamp.
	 */
	public final void switchScreen(byte id) {
		long time = System.currentTimeMillis();
		Notifier notifier = Notifier.getInstance();
		screens[currentScreen].deactivate(time);
		notifier.refresh();
		currentScreen = id;
		screens[currentScreen].activate(true, time);

		// While the Notifier is showing, its displayable stays on top.
		if (!notifier.showing) {
			showCurrent(currentScreen);
		}
	}

	/**
	 * Same as switchScreen, but the caller picks the refresh flag.
	 */
	public final void enterScreen(byte id, boolean refresh) {
		long time = System.currentTimeMillis();
		Notifier notifier = Notifier.getInstance();
		screens[currentScreen].deactivate(time);
		notifier.refresh();
		currentScreen = id;
		screens[currentScreen].activate(refresh, time);

		if (!notifier.showing) {
			showCurrent(currentScreen);
		}
	}

	/**
	 * Shows and activates a screen without deactivating or replacing currentScreen.
	 */
	public final void showScreen(byte id) {
		Notifier.getInstance().refresh();
		showCurrent(id);
		screens[id].activate(false, System.currentTimeMillis());
	}

	/**
	 * Uses width and height, so init must have run. If load throws, the slot is left unset.
	 */
	public final void registerScreen(byte id, AppBase screen) throws IOException {
		screen.setBounds(0, 0, width, height);
		screen.offset = AppBase.defaultOffset;
		screen.load();
		screens[id] = screen;
	}

	/**
	 * Result lies in 0..max-1. For example, nextInt -7 with max 5 gives -2, then 2. A max of 0
	 * throws ArithmeticException.
	 */
	public final int randomInt(int max) {
		return Math.abs(random.nextInt() % max);
	}

	private void stopMusic() throws MediaException {
		if (music != null) {
			music.stop();
			music.deallocate();
			music.close();
			music = null;
		}
	}

	public final void loadSounds() {
		sounds = new Player[6];

		// A sound that fails to load leaves its slot null; the others still load.
		for (int i = 0; i < sounds.length; i++) {
			try {
				sounds[i] = Manager.createPlayer(getClass().getResourceAsStream(Strings.soundPath + "snd" + i + ".mid"), "audio/midi");
			} catch (Exception e) {
				if (AppState.debugLog) {
					logError("GE.LM.1", e);
				}
			}
		}
	}

	/**
	 * Stops every sound and the music first. Only sound id keeps its resources. Any failure,
	 * including a null slot, is caught.
	 */
	public final void playSound(int id, boolean force) {
		if (soundEnabled || force) {
			try {
				stopSounds(id);
				sounds[id].start();
			} catch (Exception e) {
				if (AppState.debugLog) {
					logError("GE.PM.1", e);
				}
			}
		}
	}

	private void stopAllSounds() {
		stopSounds(-1);
	}

	/**
	 * Each player has its own try, so one failure does not stop the rest. Pass -1 to deallocate
	 * all players.
	 */
	private void stopSounds(int ignore) {
		for (int sound = 0; sound < sounds.length; sound++) {
			try {
				sounds[sound].stop();

				if (sound != ignore) {
					sounds[sound].deallocate();
				}
			} catch (Exception e) {
				if (AppState.debugLog) {
					logError("GE.SM.1", e);
				}
			}
		}

		try {
			stopMusic();
		} catch (MediaException e) {
			if (AppState.debugLog) {
				logError("GE.SM.1", e);
			}
		}
	}

	public final void vibrate(int time, boolean force) {
		if (getInstance().vibrationEnabled || force) {
			display.vibrate(time);
		}
	}

	/**
	 * Tries the model-specific directory first and falls back to the generic one. Only the
	 * fallback failure is rethrown.
	 */
	public static Image loadImage(String fileName, boolean useModel) throws IOException {
		Thread.yield();
		Image img = null;

		if (useModel) {
			try {
				img = Image.createImage(Strings.imageDir + Strings.getModelPath() + fileName);
			} catch (IOException e) {
				img = null;
			}
		}

		if (img == null) {
			try {
				img = Image.createImage(Strings.imageDir + fileName);
			} catch (IOException e) {
				System.out.println("Couldn't load: " + fileName);
				throw e;
			}
		}

		return img;
	}

	/**
	 * Draws the clipWidth × clipHeight region at (frameX, frameY) of a sheet at (x, y). For
	 * example, frame (32, 0) drawn at (10, 10) places the image at (-22, 10) under a 16-wide clip.
	 * The old clip is restored afterwards.
	 */
	public static void drawClipped(Graphics g, Image image, int x, int y, int clipWidth, int clipHeight, int frameX, int frameY) {
		int xOld = g.getClipX();
		int yOld = g.getClipY();
		int widthOld = g.getClipWidth();
		int heightOld = g.getClipHeight();
		g.setClip(x, y, clipWidth, clipHeight);
		g.drawImage(image, x - frameX, y - frameY, Graphics.LEFT | Graphics.TOP);
		g.setClip(xOld, yOld, widthOld, heightOld);
	}

	public final void flush() {
		DisplayUtil.quit();
	}

	public static void logError(String message, Exception e) {
		String error = message;

		if (e != null) {
			error = message + ": " + e + ": " + e.getMessage();
			e.printStackTrace();
		}

		System.err.println(error);
	}

	public final void init(SplashScreen app) throws IOException {
		this.app = app;

		initialized = true;

		// "00008" has length 5, not 4, so its last four chars give "0008" and version becomes
		// "1.1.0.0008".
		String build = "00008";
		{
			int len = 4;
			if (build.length() != len) {
				final String zeroes = "0000";

				if (build.length() < zeroes.length()) {
					build = zeroes + build;
				} else {
					build = build.substring(build.length() - zeroes.length());
				}
			}
		}
		version = "1.1.0." + build;

		random = new Random();

		getKeyCode(Canvas.LEFT);
		getKeyCode(Canvas.RIGHT);
		getKeyCode(Canvas.UP);
		getKeyCode(Canvas.DOWN);
		getKeyCode(Canvas.FIRE);
		getKeyCode(Canvas.GAME_A);
		getKeyCode(Canvas.GAME_B);
		getKeyCode(Canvas.GAME_C);
		getKeyCode(Canvas.GAME_D);

		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		smallFont.getHeight();
		doubleBuffered = isDoubleBuffered();

		// Without platform double buffering, paint renders into this image and then copies it to
		// the screen.
		if (!doubleBuffered) {
			backBuffer = Image.createImage(getWidth(), getHeight());
			backGraphics = backBuffer.getGraphics();
		}

		// Milliseconds run sleeps before each frame; a value of 0 or less would only yield.
		frameDelay = 5;

		textBuffer = new char[2048];
		width = getWidth();
		height = getHeight();
		screens = new AppBase[4];
		currentScreen = 0;
		DialogCanvas.loadImages();
	}

	/**
	 * force fetches the Display and shares it with the Notifier. When show is set, the Notifier's
	 * displayable takes precedence over the current screen.
	 */
	public final void activate(boolean force, boolean show) {
		if (force) {
			display = DisplayUtil.getDisplay();
			Notifier.getInstance().display = display;
		}

		screens[currentScreen].activate(force, System.currentTimeMillis());
		screens[currentScreen].start();

		if (show) {
			if (Notifier.getInstance().showing) {
				display.setCurrent(Notifier.getInstance().getDisplayable());
			} else {
				showCurrent(currentScreen);
			}
		}

		paused = false;
	}

	private void showCurrent(int id) {
		Displayable screen;

		// A screen with no displayable leaves the display unchanged.
		if ((screen = screens[id].getDisplayable()) != null) {
			display.setCurrent(screen);
		}
	}

	public final void pause() {
		// run checks this flag and stops queueing itself, which ends the loop.
		paused = true;
		screens[currentScreen].deactivate(System.currentTimeMillis());
		stopAllSounds();
	}

	public final void showNotify() {
		activate(false, false);
		repaint();
		// runQueued prevents a second loop when the canvas is shown while a run is pending.
		if (!runQueued) {
			runQueued = true;
			display.callSerially(this);
		}
	}

	public final void hideNotify() {
		pause();
	}

	public final void paint(Graphics g) {
		if (doubleBuffered) {
			screens[currentScreen].paint(g);
		} else {
			screens[currentScreen].paint(backGraphics);
			g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Keypad 2, 4, 5, 6 and 8 map to the codes for up, left, fire, right and down, and -5 maps to
	 * fire. Other keys pass through unchanged.
	 */
	public final int mapKey(int key) {
		switch (key) {
		case Canvas.KEY_NUM4:
			return getKeyCode(Canvas.LEFT);

		case Canvas.KEY_NUM6:
			return getKeyCode(Canvas.RIGHT);

		case Canvas.KEY_NUM8:
			return getKeyCode(Canvas.DOWN);

		case Canvas.KEY_NUM5:
			return getKeyCode(Canvas.FIRE);

		case Canvas.KEY_NUM2:
			return getKeyCode(Canvas.UP);
		}

		if (key == -5) {
			return getKeyCode(Canvas.FIRE);
		}

		return key;
	}

	public final void keyPressed(int key) {
		// A mapped code of 0 is ignored.
		if ((key = mapKey(key)) == 0) {
			return;
		}

		screens[currentScreen].keyPressed(key);
	}

	public final void keyReleased(int i) {
		// Do nothing
	}

	public final void run() {
		// Cleared first, so if update throws and the frame is not requeued, the next showNotify
		// can restart the loop.
		runQueued = false;
		if (!paused) {
			if (frameDelay > 0) {
				try {
					Thread.currentThread().sleep(frameDelay);
				} catch (Exception e) {
					// Do nothing
				}
			} else {
				Thread.yield();
			}

			try {
				long time = System.currentTimeMillis();
				screens[currentScreen].update(time);
				repaint();
				runQueued = true;
				display.callSerially(this);
			} catch (Exception e) {
				if (AppState.debugLog) {
					logError("GE.R.1", e);
				}
			}

			Thread.yield();
		}
	}
}
