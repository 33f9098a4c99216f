/*
 * Shows a startup sequence on a timer: an optional language menu, a splash image, then a loading
 * screen whose progress bar fills over time. After initScreen, startAnimation picks the first
 * state and schedules run every 100 ms. run moves the splash on to the loading screen once
 * transitionMillis has passed and sets redraw flags, while keyPressed drives the menu. paint draws
 * only what those flags mark and clears them. stopAnimation lets the next tick cancel the timer
 * and release the images.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Canvas implements Runnable {
	public static final String[] languageNames = {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol"};
	public static final String[] languageCodes = {"en", "fr", "it", "de", "es"};
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	/**
	 * Set by startAnimation to 0 or 1, then advanced by keyPressed (0 to 1) and run (1 to 2).
	 */
	public int state;
	/**
	 * Length of each phase in ms: the splash lasts this long, and the bar then fills over the same
	 * span.
	 */
	private int transitionMillis;
	private int selectedIndex;
	/**
	 * Requests a full redraw of the current state, while progressDirty requests only the bar;
	 * paint clears each after drawing.
	 */
	private boolean needsRedraw;
	private boolean progressDirty;
	private Timer animationTimer;
	private long stateStartTime;
	private boolean animating;
	private int progressTotal;  // Total loading time in milliseconds (10000)
	private int progressColor;  // Bar fill color  
	private int[] progressRect;  // [x, y, width, height]
	private Image backBuffer;
	private Graphics backBufferGraphics;
	public Image backgroundImage;
	public Image titleImage;
	public Image splashImage;
	public Image flagsImage;
	public String languageCode = "en";

	public LoadingScreen() {
	}

	public final void initScreen() {
		this.setFullScreenMode(true);
		progressTotal = 10000;
		progressColor = 0x7C0362;
		progressRect = BitTables.progressBar;  // Progress bar rectangle
		// With progressTotal 10000 this gives max(10000, 3000) / 2 = 5000 ms per phase.
		transitionMillis = Math.max(progressTotal, 3000) / 2;
		// Without platform double buffering, frames are drawn into an off-screen image of screen
		// size, which paint then copies to the screen.
		if (!this.isDoubleBuffered()) {
			this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
			this.backBufferGraphics = this.backBuffer.getGraphics();
		}
	}

	public final void startAnimation() {
		stateStartTime = System.currentTimeMillis();
		if (AppState.localized) {
			state = 0;
			selectedIndex = 0;
			// Preselects the row matching the current languageCode; an unknown code leaves the
			// first row selected.
			for(int i = 0; i < languageCodes.length; ++i) {
				if (languageCodes[i].equals(languageCode)) {
					selectedIndex = i;
					break;
				}
			}
		} else {
			state = 1;
		}

		needsRedraw = true;
		// Painting once before the timer starts shows the first frame without waiting for a tick.
		this.repaint();
		this.serviceRepaints();
		animating = true;
		animationTimer = new Timer();
		// The task only forwards to run on the timer thread, first at once and then every 100 ms.
		animationTimer.schedule(new TimerTask() {
			public Runnable target = LoadingScreen.this;
			public final void run() { target.run(); }
		}, 0L, 100L);
	}

	/**
	 * Only clears the flag; the timer is cancelled and the images dropped on the next run tick.
	 */
	public final void stopAnimation() {
		this.animating = false;
	}

	private void drawState(Graphics g) {
		// Draws the language menu (state 0), the splash image (state 1) or the loading screen with its progress bar (state 2)
		switch (state) {
			case 0:
				if (AppState.localized && needsRedraw) {
					// flagsImage holds one row per language in two columns: the left half is drawn
					// for normal rows, the right half for the selected one.
					int imgHalfW = flagsImage.getWidth() / 2;
					int rowH = flagsImage.getHeight() / languageNames.length;
					g.setColor(0);
					g.fillRect(0, 0, 240, 320);

					for(int i = 0; i < languageNames.length; ++i) {
						// Rows start at y 65 and are 40 px apart, so the fifth row sits at 225.
						int rowY = 65 + i * 40;
						int clipSrcX = 0;
						int clipSrcY = i * rowH;

						if (selectedIndex == i) {
							clipSrcX = imgHalfW;
							g.setColor(11589470);  // Highlight color
						} else {
							g.setColor(0xFFFFFF);
						}

						// Clipping to one cell and shifting the image by that cell's source offset
						// draws only that flag at x 65; the full 240x320 clip is restored before
						// the text.
						g.setClip(65, rowY, imgHalfW, rowH);
						g.drawImage(flagsImage, 65 - clipSrcX, rowY - clipSrcY, Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0, 240, 320);
						g.setFont(defaultFont);
						g.drawString(languageNames[i], 125, rowY + 10, Graphics.TOP | Graphics.LEFT);
						needsRedraw = false;
					}
				}
				break;
			case 1:
				g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				if (needsRedraw) {
					g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(titleImage, 0, 33, Graphics.TOP | Graphics.LEFT);
					g.setFont(MainCanvas.smallFont);
					g.setColor(0xEE66DD);
					g.drawString(Strings.loadingText, 120, 282, Graphics.TOP | Graphics.HCENTER);
					needsRedraw = false;
				}

				if (progressDirty) {
					// Draw progress bar filled portion
					// drawn = min(rectWidth * elapsed / transitionMillis, rectWidth) * 5
					int drawnWidth = (int)(Math.min(progressRect[2] * (System.currentTimeMillis() - (stateStartTime + this.transitionMillis)) / this.transitionMillis, progressRect[2]) * 5L);
					g.setColor(progressColor);
					g.fillRect(progressRect[0], progressRect[1], drawnWidth, progressRect[3]);
					progressDirty = false;
				}
		}
	}

	public final void showNotify() {
		needsRedraw = true;
		progressDirty = true;
	}

	public final void paint(Graphics g) {
		if (this.isDoubleBuffered()) {
			drawState(g);
		} else {
			drawState(backBufferGraphics);
			g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

	}

	public final void run() {
		// Timer tick: advances loading state (1→2), triggers progress bar repaints
		long currTime = System.currentTimeMillis();
		switch (state) {
			case 1:
				// Once 5000 ms have passed since stateStartTime, the splash gives way to the
				// loading screen and a full redraw is requested.
				if (currTime - stateStartTime > transitionMillis) {
					state = 2;
					needsRedraw = true;
					progressDirty = true;
				}
				break;
			case 2:
				// Bar updates are requested only until twice transitionMillis, when width * 5000 /
				// 5000 reaches the min cap.
				if (currTime - stateStartTime < transitionMillis * 2L) {
					progressDirty = true;
				}
		}

		this.repaint();
		this.serviceRepaints();
		// After stopAnimation, this tick cancels the timer and drops the images and back buffer so
		// they can be collected.
		if (!animating) {
			animationTimer.cancel();
			animationTimer = null;
			backgroundImage = null;
			splashImage = null;
			titleImage = null;
			flagsImage = null;
			if (backBuffer != null) {
				backBuffer = null;
				backBufferGraphics = null;
			}
		}

		System.gc();
	}

	public final void keyPressed(int keyCode) {
		// Keys are ignored outside the language menu; any key there forces the menu to be redrawn.
		if (AppState.localized && state == 0) {
			needsRedraw = true;
			// The '5' key is treated as FIRE.
			int gameAction = keyCode == Canvas.KEY_NUM5 ? Canvas.FIRE : this.getGameAction(keyCode);
			switch (gameAction) {
				case Canvas.UP:
					// UP and DOWN wrap around between the first and last row.
					if (selectedIndex == 0) {
						selectedIndex = languageNames.length - 1;
					} else {
						--selectedIndex;
					}
					break;
				case Canvas.DOWN:
					if (selectedIndex == languageNames.length - 1) {
						selectedIndex = 0;
					} else {
						++selectedIndex;
					}
					break;
				case Canvas.FIRE:
					// Choosing a language moves on to the splash and restarts the phase clock, so
					// the splash lasts transitionMillis from this key press.
					Strings.applyLanguage(languageCodes[selectedIndex]);
					state = 1;
					stateStartTime = System.currentTimeMillis();
			}

		}
	}
}
