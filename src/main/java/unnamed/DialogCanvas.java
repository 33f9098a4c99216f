/*
 * Builds and draws a full-screen dialog in one of several layouts chosen by an integer type. Type
 * 0 shows a scrollable message body, and types 2 and 3 show a vertical list of bullet or check-box
 * rows. Other screens also show an uppercased title beside an animated icon, but the main-menu
 * state does not. The static loadImages must run first; a caller then builds an instance and fills
 * it through setHeading, setBody or setOptions, after which the platform calls paint and
 * keyPressed. Keys go either to a Notifier parent, whose state field picks the command and the
 * soft-key artwork, or to an AppBase listener and the registered CommandListener, and selection
 * changes are reported to selectionListener as a byte code plus row index.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class DialogCanvas extends Canvas {
	/**
	 * Singleton game canvas cached by loadImages; paint and keyPressed read its size, key mapping
	 * and screens through it, so they need loadImages to have run.
	 */
	private static MainCanvas game;
	
	private static Image menuBackground;
	private static Image logoImage;
	private static Image dialogImage;
	private static Image bulletImage;
	private static Image checkImage;
	private static Image splashImage;

	/**
	 * Layout selector fixed at construction: 0 message, 2 list, 3 check list; any other value gets
	 * only the title and animator.
	 */
	private int dialogType;
	private CommandListener commandListener;

	/**
	 * Receives onSelection with code 2 when the highlighted row moves, 3 when a list row is chosen
	 * without a parent, and 1 or 0 for a check row's new checked state.
	 */
	public AppBase selectionListener;
	/**
	 * Row highlighted in checkboxes and labels; setOptions resets it to 0 and moveSelection keeps
	 * it inside the arrays.
	 */
	public int selectedIndex;

	private ScrollableText titleText;
	private Widget animator;

	private ScrollableText bodyText;

	/**
	 * Parallel arrays with one entry per option row, both left null when setOptions gets no
	 * options; paint checks for null before drawing them.
	 */
	private Widget[] checkboxes;
	private ScrollableText[] labels;
	
	/**
	 * Strip of soft-key cells; paint clips a 70 by 15 window at a bottom corner and shifts the
	 * strip left so the wanted 70-pixel slice shows through.
	 */
	public static Image softKeyImage = null;

	public static Image startImage = null;
	public static Image downloadImage = null;
	public static Image exitImage = null;

	/**
	 * Must run before any DialogCanvas is built, since the constructor reads Layout and
	 * dialogImage. Layout.loadSheet() comes after the dialog images load and before the soft-key
	 * strips.
	 */
	public static void loadImages()
			throws IOException {
		game = MainCanvas.getInstance();

		menuBackground = MainCanvas.loadImage("menu.png", true);

		if (game.initialized) {
			logoImage = MainCanvas.loadImage("logo-demo.png", true);
		} else {
			logoImage = MainCanvas.loadImage("logo.png", true);
		}

		dialogImage = MainCanvas.loadImage("dlg.png", false);
		bulletImage = MainCanvas.loadImage("bullet.png", false);
		checkImage = MainCanvas.loadImage("check.png", false);

		Layout.loadSheet();
		
		softKeyImage = MainCanvas.loadImage("softkeys.png", true);

		exitImage = MainCanvas.loadImage("exit.png", true);
		startImage = MainCanvas.loadImage("start.png", true);
		downloadImage = MainCanvas.loadImage("get.png", true);

		// A missing or unreadable splash image is ignored and leaves splashImage null; paint then
		// draws the dialog frame instead.
		if (AppState.useSplash) {
			try {
				splashImage = Image.createImage(AppState.splashPath);
			} catch (Exception e) {
			}
		}
	}
	
	public static Image getDialogImage() {
		return dialogImage;
	}

	/**
	 * Returns the shared array itself, so writes by a caller change where every dialog built
	 * afterwards places its parts.
	 */
	public static int[] getDialogArea() {
		return BitTables.dialogArea;
	}

	/**
	 * Set only by the Notifier constructor; when present, its state chooses paint's background and
	 * soft keys and the command keyPressed sends.
	 */
	public Notifier parent;
	/**
	 * Set only by the AppBase constructor; check-list soft keys act only when it is present.
	 */
	public AppBase parentListener;

	public DialogCanvas( Notifier caller, int type, String title ) {
		this(type, title);
		parent = caller;
	}
	
	public DialogCanvas( AppBase caller, int type, String title ) {
		this(type, title);
		parentListener = caller;
	}

	public DialogCanvas(int type, String title) {
		super();

		setFullScreenMode(true);

		this.dialogType = type;

		// The title sits 4 pixels right of the animator, and both are centred in the band above
		// the dialog area, whose height is dialogArea[1]; with a band of 30 and a font height of
		// 14, txtY is (30 - 14) / 2 - 2 = 6.
		final int ANIMATOR_SIZE = Layout.getAnimatorSize();
		final int txtX = BitTables.dialogArea[0]
				+ ANIMATOR_SIZE
				+ 4;
		final int txtY = (BitTables.dialogArea[1] - MainCanvas.titleFont.getHeight()) / 2
				- 2;

		this.titleText =
			new ScrollableText(
				this,
				MainCanvas.titleFont,
				(title == null) ? null
						: title.toUpperCase(),
				false,
				txtX, txtY,
				getWidth() - txtX,
				MainCanvas.titleFont.getHeight());

		// The animator is square and set 2 pixels in from the dialog area's left edge.
		this.animator =
				new Widget(
					this,
					BitTables.dialogArea[0]
					+ 2,
					(BitTables.dialogArea[1] - ANIMATOR_SIZE)
					/ 2,
					ANIMATOR_SIZE, ANIMATOR_SIZE);
		// Each dialog type owns two rows in the dialog image, so type 3 starts at row 6.
		animator.setStrip(
				getDialogImage(), 2 * type);

		// Only message dialogs create bodyText, which takes the whole dialog area less 2 pixels of
		// height; setBody and paint use it only for type 0.
		switch (dialogType) {
		case 0: // message
			this.bodyText =
				new ScrollableText(
					this,
					MainCanvas.smallFont,
					null, true,
					BitTables.dialogArea[0],
					BitTables.dialogArea[1],
					BitTables.dialogArea[2],
					BitTables.dialogArea[3]
					- 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Frame 1 means checked; this needs a prior setOptions with options, because checkboxes is
	 * null otherwise.
	 */
	public final boolean isChecked(int index) {
		if (checkboxes[index].frame == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public final void setChecked(int index, boolean value) {
		checkboxes[index].setFrame( value ? 1 : 0 );
	}

	public final void setHeading(String title) {
		titleText.setText(
			(title == null) ? null
					: title.toUpperCase());
	}

	/**
	 * Ignored for every type but the message dialog, which is the only one with a body.
	 */
	public final void setBody(String text) {
		switch (dialogType) {
		case 0: // message
			bodyText.setText(text);
			break;
		default:
			break;
		}
	}

	public final void setOptions(String[] options, boolean[] selected) {
		this.setOptions(options, selected, 0);
	}

	/**
	 * Each row is 24 pixels tall and starts at dialogArea[1] + offset + 24 * i, so offset pushes
	 * the whole list down. The selected array is read only for check lists and then needs at least
	 * options.length entries.
	 */
	public final void setOptions(String[] options, boolean[] selected, int offset) {
		switch (dialogType) {
		case 2: // list
		case 3: // check list
			if (options == null
					|| options.length == 0) {
				checkboxes = null;
				labels = null;
				return;
			}

			final boolean isChecker = (dialogType == 3);
			Image wImage = bulletImage;
			if (isChecker) {
				wImage = checkImage;
			}
			checkboxes = new Widget[options.length];
			labels = new ScrollableText[options.length];

			int wWidth = wImage.getWidth();
			int wHeight = wImage.getHeight();
			if (isChecker) {
				// the check image holds two frames side by side
				wWidth /= 2;
			}
			// Centres the icon in its 24-pixel row; an icon 10 pixels high gives a gap of (24 -
			// 10) / 2 = 7.
			final int vGap = ( 24 - wHeight ) / 2;
			for (int i = 0; i < options.length; i++) {
				checkboxes[i] =
						new Widget(
							this,
							BitTables.dialogArea[0],
							BitTables.dialogArea[1]
							+ offset
							+ 24 * i
							+ vGap,
							wWidth, wHeight);
				// Check lists get two frames, the second starting half the image width in, so
				// frame 1 is the checked one. Bullets use one frame.
				checkboxes[i].setSpriteSheet(
						wImage,
						(isChecker ? 2 : 0),
						0,
						0,
						(isChecker ? (wImage.getWidth() / 2) : 0),
						0);
				if (isChecker && selected[i]) {
					checkboxes[i].setFrame(1);
				}

				// Each label starts one pixel right of its icon, loses that width from the dialog
				// area's width, fills the full row height and shows its option trimmed.
				labels[i] = new ScrollableText(
						this,
						MainCanvas.smallFont,
						options[i].trim(),
						false,
						BitTables.dialogArea[0]
						+ wWidth
						+ 1,
						BitTables.dialogArea[1]
						+ offset
						+ 24 * i
						+ 0,
						BitTables.dialogArea[2]
						- wWidth
						- 1,
						24);
			}

			// Row 0 starts highlighted; moveSelection later moves the background and the focus
			// together.
			checkboxes[0].enableBackground();
			labels[0].focus();
			this.selectedIndex = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the clip to a fixed 240 by 320 area and fills it, so the clip values read back and
	 * handed to each child are that full area.
	 */
	public final void paint(Graphics g) {
		g.setClip( 0, 0, 240, 320 );
		g.fillRect(0, 0, 240, 320);

		final int x = g.getClipX();
		final int y = g.getClipY();
		final int width = g.getClipWidth();
		final int height = g.getClipHeight();
		// Parent state 4 is the main menu. It draws the menu background, the logo and the high score
		// in place of the dialog frame and animator.
		if ( parent != null && parent.state == 4 ) { // main menu
			String score = Integer.toString( ((MainMenu) game.getScreen((byte) 0)).highScore );

			g.drawImage( menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP );
			g.drawImage( logoImage, 0, 0, Graphics.LEFT | Graphics.TOP );
			
			g.setColor(0xFFFFFF);
			g.setFont( MainCanvas.smallFont );
			g.drawString( Strings.highScoreLabel, 16, 92, Graphics.LEFT | Graphics.TOP );
			g.drawString( score, 224, 92, Graphics.RIGHT | Graphics.TOP );
		} else if ( AppState.useSplash && splashImage != null && parent != null && parent.state >= 5 ) {
			g.drawImage( splashImage, 0, 0, Graphics.LEFT | Graphics.TOP );

			titleText.paintIfVisible(g, x, y, width, height);
		} else {

			g.drawImage( dialogImage, 0, 0, Graphics.LEFT | Graphics.TOP );

			titleText.paintIfVisible(g, x, y, width, height);
			animator.paintIfVisible(g, x, y, width, height);
		}

		// Body or list rows are drawn over whichever background was chosen above.
		switch (dialogType) {
		case 0: // message
			bodyText.paintIfVisible(g, x, y, width, height);
			break;
		case 2: // list
		case 3: // check list
			if (checkboxes != null) {
				for (int i = 0; i < checkboxes.length; i++) {
					checkboxes[i].paintIfVisible(g, x, y, width, height);
				}
			}

			if (labels != null) {
				for (int i = 0; i < labels.length; i++) {
					labels[i].paintIfVisible(g, x, y, width, height);
				}
			}
			break;
		default:
			break;
		}

		// soft key labels
		if ( dialogType == 2 ) {
			// In the main menu the left corner shows the strip slice starting at x 280 and the
			// right corner shows exitImage; elsewhere the left shows the slice at x 0, and the
			// right shows the slice at x 350, because the strip is placed at game.width - 420
			// under a clip starting at game.width - 70.
			if ( softKeyImage != null ) {
				if ( parent != null && parent.state == 4 ) { // main menu
					g.setClip(	0, game.height - 15,
								70, 15 );
					g.drawImage( softKeyImage, -280, game.height - 15, Graphics.TOP | Graphics.LEFT );
					
					g.setClip(	0, game.height - 15,
							game.width, 15 );
					g.drawImage( exitImage, game.width, game.height, Graphics.RIGHT | Graphics.BOTTOM );
				} else {
					g.setClip(	0, game.height - 15,
								70, 15 );
					g.drawImage( softKeyImage, 0, game.height - 15, Graphics.TOP | Graphics.LEFT );

					g.setClip(	game.width - 70, game.height - 15,
								70, 15 );
					g.drawImage( softKeyImage, game.width - 420, game.height - 15, Graphics.TOP | Graphics.LEFT );
				}
			}
		} else if ( dialogType == 0 ) {
			if ( softKeyImage != null ) {
				if ( parent != null ) {
					// State 2 shows the slices at x 420 on the left and x 490 on the right
					// (game.width - 560 under the right clip).
					if ( parent.state == 2 ) {
						
						g.setClip(	0, game.height - 15,
									70, 15 );
						g.drawImage( softKeyImage, -420, game.height - 15, Graphics.TOP | Graphics.LEFT );

						g.setClip(	game.width - 70, game.height - 15,
								70, 15 );
						g.drawImage( softKeyImage, game.width - 560, game.height - 15, Graphics.TOP | Graphics.LEFT );
					} else if ( parent.state == 1 ) {
						
						g.setClip(	0, game.height - 15,
								70, 15 );
						g.drawImage( softKeyImage, -280, game.height - 15, Graphics.TOP | Graphics.LEFT );

						g.setClip(	game.width - 70, game.height - 15,
								70, 15 );
						g.drawImage( softKeyImage, game.width - 280, game.height - 15, Graphics.TOP | Graphics.LEFT );
					} else if ( parent.state == 0 ) {
						
						g.setClip(	0, game.height - 15,
								70, 15 );
						g.drawImage( softKeyImage, -280, game.height - 15, Graphics.TOP | Graphics.LEFT );

						// no right soft key here
						g.setClip(	game.width - 70, game.height - 15,
								70, 15 );
						g.setColor( 0x000000 );
						g.fillRect( game.width - 70, game.height - 15, 70, 15 );
					} else if ( parent.state == 5 ) { // start / exit
						// The whole 15-pixel bar is blacked out first, then the clip spans the
						// full width so that both bottom-anchored images can be drawn at the two
						// ends.
						g.setColor( 0x000000 );
						g.fillRect( 0, game.height - 15, game.width, 15 );

						g.setClip(	0, game.height - 15,
								game.width, 15 );
						g.drawImage( startImage, 0, game.height, Graphics.BOTTOM | Graphics.LEFT );

						g.drawImage( exitImage, game.width, game.height, Graphics.BOTTOM | Graphics.RIGHT );
					} else if ( parent.state == 6 ) { // download / exit
						g.setColor( 0x000000 );
						g.fillRect( 0, game.height - 15, game.width, 15 );
						
						g.setClip(	0, game.height - 15,
								game.width, 15 );
						g.drawImage( downloadImage, 0, game.height, Graphics.BOTTOM | Graphics.LEFT );

						g.drawImage( exitImage, game.width, game.height, Graphics.BOTTOM | Graphics.RIGHT );
					} else if ( parent.state == 7 ) {
						// State 7 pairs the download image on the left with the strip slice at x
						// 350 on the right.
						g.setColor( 0x000000 );
						g.fillRect( 0, game.height - 15, game.width, 15 );
						
						g.setClip(	0, game.height - 15,
								game.width, 15 );
						g.drawImage( downloadImage, 0, game.height, Graphics.BOTTOM | Graphics.LEFT );

						g.setClip(	game.width - 70, game.height - 15,
								70, 15 );
						g.drawImage( softKeyImage, game.width - 420, game.height - 15, Graphics.TOP | Graphics.LEFT );
					}
				}
			}
		} else if ( dialogType == 3 ) {
			if ( softKeyImage != null ) {
				// Check lists use the same two slices as the list outside the main menu: x 0 on
				// the left and x 350 on the right.
				g.setClip(	0, game.height - 15,
							70, 15 );
				g.drawImage( softKeyImage, 0, game.height - 15, Graphics.TOP | Graphics.LEFT );

				g.setClip(	game.width - 70, game.height - 15,
							70, 15 );
				g.drawImage( softKeyImage, game.width - 420, game.height - 15, Graphics.TOP | Graphics.LEFT );
			}
		}
	}

	/**
	 * Codes -6 and -7 are handled directly as soft keys. Other keys go through game.mapKey, a
	 * result of 0 drops the key, and the mapped code is passed to getGameAction.
	 */
	public final void keyPressed( int keyCode ) {
		if ( AppState.debugLog ) System.out.println( "DialogCanvas. keyCode = " + keyCode + " = " + getKeyName(keyCode) + " = " + getGameAction(keyCode) );

		if ( keyCode == -6 ) { // left soft key
			// With a parent, a list sends okCommand; without one, it sends SELECT_COMMAND to the
			// command listener and then reports code 3.
			if ( dialogType == 2 ) {
				if ( parent != null ) {
					parent.commandAction( parent.okCommand, this );
				} else {
					fireSelectCommand();
					notifySelection((byte) 3, selectedIndex);
				}

			} else if ( dialogType == 0 ) {
				if ( parent != null ) {
					// For state 2, the choice depends on Notifier.flushOnSelect. The right soft
					// key clears that flag whenever a parent exists, so after it a left key in
					// state 2 sends yesCommand instead of flushing.
					if ( parent.state == 0 || parent.state == 1 || parent.state >= 5 ) {
						parent.commandAction( parent.okCommand, this );
					} else if ( parent.state == 2 ) {
						if ( Notifier.flushOnSelect ) {
							game.flush();
						} else {
							parent.commandAction( parent.yesCommand, this );
						}
					}
				}
			} else if ( dialogType == 3 ) {
				// Toggles the highlighted check row and reports its new state as 1 or 0.
				if ( parentListener != null ) {
					if ( labels != null && labels.length > 0 ) {
						advanceCheck();
						notifySelection((byte) (isChecked(selectedIndex)?1:0), selectedIndex);
					}
				}
			}
		} else if ( keyCode == -7 ) { // right soft key
			if ( parent != null ) {
				Notifier.flushOnSelect = false;
			}

			if ( dialogType == 2 ) {
				if ( parent != null ) {
					parent.commandAction( parent.backCommand, this );
				} else if ( commandListener != null ) {
					// Without a parent, a list's back goes to the command listener as a new BACK
					// command with an empty label.
					commandListener.commandAction( new Command("", Command.BACK, 0), this );
				}
			} else if ( dialogType == 3 ) {
				// A check list's back reaches parentListener only when that object also implements
				// CommandListener.
				if ( parentListener != null && parentListener instanceof CommandListener ) {
					((CommandListener) parentListener).commandAction( new Command("", Command.BACK, 0), this );
				}
			} else if (dialogType == 0) {
				// States 1 and 5 or more send exitCommand, state 2 sends cancelCommand, and any
				// other state does nothing.
				if ( parent != null ) {
					if ( parent.state == 1 ) {
						parent.commandAction( parent.exitCommand, this );
					} else if ( parent.state == 2 ) {
						parent.commandAction( parent.cancelCommand, this );
					} else if ( parent.state >= 5 ) {
						parent.commandAction( parent.exitCommand, this );
					}
				}
			}
		} else if ( keyCode != -6
					&& keyCode != -7 ) {
			int keyMap = game.mapKey(keyCode);
			
			if (keyMap != 0) {
				switch (dialogType) {
				case 0:
					switch (getGameAction(keyMap)) {
					case Canvas.UP:
						bodyText.scrollUp();
						break;
					case Canvas.DOWN:
						bodyText.scrollDown();
						break;
					case Canvas.FIRE:
						// FIRE in a message dialog re-enters this method as the left soft key, so
						// both paths stay identical.
						keyPressed( -6 );
						break;
					default:
						break;
					}
					break;

				case 2:
				case 3:
					if (labels != null && labels.length > 0) {
						switch (getGameAction(keyMap)) {
						// moveSelection wraps past either end. Code 2 is reported even when the
						// index does not change, as with a single row.
						case Canvas.UP:
						case Canvas.LEFT:
							moveSelection(selectedIndex - 1);
							notifySelection((byte)2, selectedIndex);
							break;
						case Canvas.RIGHT:
						case Canvas.DOWN:
							moveSelection(selectedIndex + 1);
							notifySelection((byte)2, selectedIndex);
							break;
						case Canvas.FIRE:
							switch (dialogType) {
							case 2:
								if ( parent != null ) {
									parent.commandAction( parent.okCommand, this );
								} else {
									fireSelectCommand();
									notifySelection((byte)3, selectedIndex);
								}
								break;
							case 3:
								advanceCheck();
								notifySelection((byte)(isChecked(selectedIndex)?1:0), selectedIndex);
								break;
							default:
								break;
							}
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	private void notifySelection(byte type, int index) {
		if (selectionListener != null) {
			selectionListener.onSelection(type, index);
		}
	}

	/**
	 * The animator runs only while this canvas is shown, and hideNotify stops it.
	 */
	public final void showNotify() {
		super.showNotify();
		if (animator != null) {
			animator.startAnimation( 60 );
		}
	}

	public final void hideNotify() {
		super.hideNotify();
		if (animator != null) {
			animator.stopAnimation();
		}
	}
	
	/**
	 * Keeps its own copy because MIDP offers no getter for a Displayable's listener, and the key
	 * handling calls the listener directly.
	 */
	public final void setCommandListener(CommandListener listener) {
		super.setCommandListener(listener);
		commandListener = listener;
	}

	/**
	 * Sends the standard List.SELECT_COMMAND with this canvas as the source.
	 */
	private void fireSelectCommand() {
		if (commandListener != null) {
			commandListener.commandAction(List.SELECT_COMMAND, this);
		}
	}

	/**
	 * Adds one to the frame with no wrap, so a second toggle depends on Widget.setFrame to get
	 * back to unchecked.
	 */
	private void advanceCheck() {
		checkboxes[selectedIndex].setFrame((checkboxes[selectedIndex].frame + 1));
	}

	/**
	 * Any negative index wraps to the last row and indexes past the end wrap through the modulo;
	 * with 3 rows, index 3 becomes 0. An unchanged index does nothing. It needs labels to hold at
	 * least one row.
	 */
	public final void moveSelection(int index) {
		int newIndex;
		if (index < 0) {
			newIndex = labels.length - 1;
		} else {
			newIndex = index % labels.length;
		}

		if (selectedIndex != newIndex) {
			checkboxes[selectedIndex].disableBackground();
			labels[selectedIndex].unfocus();
			selectedIndex = newIndex;
			checkboxes[selectedIndex].enableBackground();
			labels[selectedIndex].focus();
		}
	}
}
