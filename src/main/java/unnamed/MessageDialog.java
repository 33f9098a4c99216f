/*
 * Wraps a message or a list of items into display lines, sizes the box, centres it on (120, 160),
 * and draws it with an optional border, image, icons and scroll arrows. Key presses become a
 * result. One dialog at a time is shown through the static current, visible and expireTime fields:
 * setCurrent shows it, tickCurrent runs each frame to apply the timeout and read keys, and
 * paintCurrent draws it. Callers poll getSelection, which stays -1 until an accepting key closes
 * the box. init must run first, because layout 1, drawing and some sizing read the two sprite
 * sheets it loads.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageDialog {
	private String text = "";
	/**
	 * Drawn at the top-left of the content area; the text then starts to its right, and its width
	 * is added to the box width.
	 */
	private Image image;
	/**
	 * When non-empty, measureText reloads image from this name on every call.
	 */
	public String imageName;

	/**
	 * Wrapped display lines. wrapText clears and refills this vector, so the list constructor
	 * copies each item's lines out before wrapping the next item.
	 */
	public Vector lines = new Vector();
	/**
	 * Integer item indices that the selection skips and that draw in a dimmed color; null means
	 * every item is selectable.
	 */
	private Vector disabledIndices;

	public int left;
	public int top;
	public int width;
	public int height;
	/**
	 * When nonzero, each line is first drawn as a shadow in color 0, one pixel right and down.
	 */
	public int textColor;
	public int backColor;
	/**
	 * Inset of the content from the box edge; layout 1 sets it to the border tile height.
	 */
	private int padding;
	/**
	 * Selects the icons, the extra height, the key handling and the getSelection result: 2 is the
	 * yes/no dialog, 3 the item list, and 1 draws a single icon.
	 */
	public int type;
	/**
	 * For type 3 this is an item index, not a line index, so drawing compares it against
	 * lineIndices.
	 */
	public int selectedIndex;
	/**
	 * Updated only when a key actually moves the selection.
	 */
	public int previousIndex;
	/**
	 * Text x, used only when alignment has HCENTER; it is relative to the buffer for layouts other
	 * than 0.
	 */
	public int textX;
	public int lineSpacing;
	private int alignment = Graphics.TOP | Graphics.LEFT;
	/**
	 * Number of items without the title; the upper bound for type 3 selection wraparound.
	 */
	private int count;

	/**
	 * Makes paint redraw the offscreen buffer; without it, buffered layouts keep showing the last
	 * drawing.
	 */
	public boolean dirty = true;

	/**
	 * Parallel to lines, holding the item index of each wrapped line and -1 for title lines. For
	 * example, a title plus items of two lines and one line gives -1, 0, 0, 1.
	 */
	private Vector lineIndices = new Vector();

	/**
	 * True when the text is taller than the box; it enables scrolling and arrows, and nothing in
	 * this class sets it back to false.
	 */
	private boolean overflow;
	private boolean selectedYes;
	/**
	 * While true, measureText sets height from the wrapped text, capped at 224.
	 */
	public boolean autoSize = true;
	/**
	 * updateInput ignores keys until this is true.
	 */
	public boolean ready;
	/**
	 * Set when a key other than 1024 closes the dialog; getSelection returns -1 until then.
	 */
	private boolean actionDone;
	private boolean hasImage;
	/**
	 * Index of the first drawn line while overflow is set; drawContent clamps it to the range 0 up
	 * to the number of lines minus the visible lines.
	 */
	private int scrollOffset;

	/**
	 * The first tick after construction only clears this flag, so keys are read from the second
	 * tick on.
	 */
	private boolean firstFrame = true;

	/**
	 * Number of wrapped title lines at the start of lines; these never take the selected or
	 * disabled colors.
	 */
	private int headerLines;
	private boolean allowCancel;
	private boolean allowAccept;

	/**
	 * Offscreen image for layouts other than 0, sized width by height when created. It is set to
	 * null whenever the size may change, so paint builds a new one.
	 */
	private Image buffer;
	/**
	 * Layout 0 draws straight onto the target at left/top. Other values draw into buffer: 1 adds
	 * the tiled border and 2 a plain filled box.
	 */
	private int layout;

	public Font font;
	public static final Font textFont;
	public static final Font defaultFont;
	public static Font labelFont;
	public static Font nameFont;
	// Top margin of the hover name the map draws over the world.
	public static int textVerticalPadding = 4;

	/**
	 * Loaded by init; drawContent always reads frame sizes from it, so it must be loaded before
	 * any paint.
	 */
	public static SpriteSheet iconSheet;
	/**
	 * Loaded by init; setLayout(1) and drawBorder use its frame 0 height as the tile size.
	 */
	private static SpriteSheet borderSheet;
	public static boolean initialized;

	/**
	 * Absolute time in milliseconds after which the current dialog hides, or -1 for no timeout.
	 */
	private static long expireTime;
	/**
	 * Cleared by the timeout or by a closing key. paintCurrent and tickCurrent do nothing while it
	 * is false, and current still holds the last dialog.
	 */
	public static boolean visible;
	public static MessageDialog current;

	static {
		// textFont and the map's two label fonts are kept; the other getFont results are discarded.
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		nameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		defaultFont = textFont;
	}

	/**
	 * Bordered text dialog that both cancel and accept keys may close.
	 */
	public MessageDialog(String text) {
		this(text, true, true);
	}

	/**
	 * setLayout runs before resetText because the border padding it sets is used when wrapping and
	 * sizing the text.
	 */
	private MessageDialog(String text, boolean allowCancel, boolean allowAccept) {
		this.allowCancel = allowCancel;
		this.allowAccept = allowAccept;
		setLayout(1);
		resetText(text);
	}

	public MessageDialog(Vector items, int layout, int alignment, int selectedIndex, boolean allowCancel, boolean allowSelect) {
		this(items, null, null, null, layout, alignment, selectedIndex, allowCancel, allowSelect);
	}

	public MessageDialog(Vector items, Vector disabledIndices, int layout, int alignment, int selectedIndex, boolean allowCancel, boolean allowSelect) {
		this(items, disabledIndices, null, null, layout, alignment, selectedIndex, allowCancel, allowSelect);
	}

	/**
	 * A title, when given, is inserted into the caller's items vector and wrapped like an item.
	 */
	private MessageDialog(Vector items, Vector disabledIndices, String title, Image image, int layout, int alignment, int selectedIndex, boolean allowCancel, boolean allowSelect) {
		this.selectedIndex = selectedIndex;
		this.allowCancel = allowCancel;
		this.allowAccept = allowSelect;
		// resetDefaults supplies the font and the width of 192 used for wrapping. Padding is still
		// 0 here, because setLayout only runs after wrapping.
		resetDefaults();
		int titleCount = 0;
		if(title != null) {
			titleCount = 1;
			items.insertElementAt(title, 0);
		}

		int i = 0;
		this.lines = new Vector();
		Vector allLines = new Vector();
		Enumeration itemEnum = items.elements();

		while(itemEnum.hasMoreElements()) {
			wrapText((String) itemEnum.nextElement(), width);
			Enumeration lineEnum = lines.elements();

			// every wrapped line remembers which item it belongs to
			while(lineEnum.hasMoreElements()) {
				allLines.addElement(lineEnum.nextElement());
				lineIndices.addElement(new Integer(i - (titleCount != 0 ? 1 : 0)));
				if(titleCount != 0 && i == 0) {
					++headerLines;
				}
			}

			++i;
		}

		lines = allLines;
		count = items.size() - (titleCount != 0 ? 1 : 0);
		// If every item is disabled, the loop below stops after one lap, back at the start index.
		// For example, count 3, start 1 and disabled {1, 2} end at 0.
		i = this.selectedIndex;

		// move the initial selection off disabled entries
		while(disabledIndices != null && disabledIndices.contains(new Integer(i))) {
			++i;
			if(i >= count) {
				i = 0;
			}

			if(i == this.selectedIndex) {
				break;
			}
		}

		this.selectedIndex = i;
		// Applied after wrapping so that layout 2 can set a full-screen box; computeSize below
		// then replaces the width and position and may shrink the height.
		setLayout(layout);
		type = 3;
		this.ready = true;
		this.left = padding;
		top = padding;
		this.image = image;
		this.hasImage = image != null;
		this.disabledIndices = disabledIndices;
		this.alignment = alignment;
		computeSize();
	}

	/**
	 * Text dialog at (x, y), 240 wide. Height 0 keeps autoSize on, padding is 0, and centered
	 * selects the buffered layout 1.
	 */
	public MessageDialog(String text, boolean centered, int x, int y, int alignment) {
		this(null, text, centered, x, y, 240, 0, 0, 0, 16510213, 603783, alignment, true, true);
	}

	public MessageDialog(String text, boolean centered, int x, int y, int textColor, int alignment) {
		this(null, text, centered, x, y, 240, 0, 0, 0, textColor, 603783, alignment, true, true);
	}

	private MessageDialog(String imageName, String text, boolean centered, int x, int y, int width, int height, int lineSpacing, int padding, int textColor, int backColor, int alignment, boolean allowCancel, boolean allowAccept) {
		this.allowCancel = allowCancel;
		this.allowAccept = allowAccept;
		this.text = text;
		// A fixed height turns autoSize off, so measureText keeps that height and only flags
		// overflow.
		if(height != 0) {
			this.autoSize = false;
		}

		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
		this.textColor = textColor;
		this.font = defaultFont;
		this.backColor = backColor;
		this.lineSpacing = lineSpacing;
		this.padding = padding;
		this.imageName = imageName;
		this.alignment = alignment;
		// The layout is set directly rather than through setLayout, so the padding and colors
		// passed in are kept.
		if(centered) {
			this.layout = 1;
		}

		this.measureText();
		if((alignment & Graphics.HCENTER) != 0) {
			this.textX = this.width / 2;
		} else {
			this.textX = this.left;
		}
	}

	/**
	 * Loads the sprite sheets once; later calls do nothing.
	 */
	public static void init() {
		if(!initialized) {
			iconSheet = new SpriteSheet(34795, 0, false);
			borderSheet = new SpriteSheet(34796, 0, false);
			initialized = true;
		}

	}

	/**
	 * The constructor measured the text before type was set, so resetText runs again to include
	 * the icon row height for types 1 and 2. Duration -1 keeps the dialog up until a key closes
	 * it.
	 */
	public static MessageDialog show(String text, int type) {
		MessageDialog message = new MessageDialog(text);
		message.type = type;
		message.ready = true;
		message.resetText(text);
		setCurrent(message, -1);
		return message;
	}

	/**
	 * resetText after setLayout restores the default geometry and recentres the box. Of the layout
	 * settings, only the back color carries over; padding is still the one from the constructor's
	 * layout 1.
	 */
	public static MessageDialog showWithLayout(String text, int type, int layout, boolean allowCancel, boolean allowAccept) {
		MessageDialog message = new MessageDialog(text, allowCancel, allowAccept);
		message.type = type;
		message.ready = true;
		message.setLayout(layout);
		message.resetText(text);
		setCurrent(message, -1);
		return message;
	}

	/**
	 * Replaces any shown dialog; duration is in milliseconds, and -1 means no timeout.
	 */
	public static void setCurrent(MessageDialog dialog, int duration) {
		current = dialog;
		if(duration == -1) {
			expireTime = -1L;
		} else {
			expireTime = System.currentTimeMillis() + (long) duration;
		}

		visible = true;
	}

	public static void paintCurrent(Graphics g) {
		if(visible) {
			current.paint(g);
		}

	}

	/**
	 * Applies the timeout before reading keys, so an expired dialog gets no more input.
	 */
	public static void tickCurrent() {
		if(visible && expireTime != -1L) {
			visible = System.currentTimeMillis() < expireTime;
		}

		if(visible) {
			if(current.firstFrame) {
				current.firstFrame = false;
			} else {
				current.updateInput();
			}
		}

	}

	/**
	 * Width is the widest line plus both paddings and the image width. Height is only lowered to
	 * the content height, never raised: for example, 3 lines of font height 12, spacing 0 and
	 * padding 8 give 3*12 + 16 + 4 - 1 = 55. The box is then centred on (120, 160).
	 */
	private void computeSize() {
		this.width = 2 * padding;
		int minWidth = this.width;
		if(image != null) {
			minWidth += image.getWidth();
		}

		for(int i = 0; i < lines.size(); ++i) {
			int lineWidth = font.stringWidth(lines.elementAt(i).toString()) + minWidth;
			if(this.width < lineWidth) {
				this.width = lineWidth;
			}
		}

		int minHeight;
		if(image != null) {
			minHeight = 2 * padding + image.getHeight();
		} else {
			minHeight = 2 * padding;
		}

		int contentHeight = lines.size() * (font.getHeight() + lineSpacing) + 2 * padding + 4;
		--contentHeight;
		// Types 1 and 2 reserve room for the icon row.
		switch(type) {
		case 1:
		case 2:
			contentHeight += iconSheet.getFrameHeight(11);
			break;
		}

		if(contentHeight < minHeight) {
			contentHeight = minHeight;
		}

		if(height > contentHeight) {
			height = contentHeight;
		}

		left = 120 - this.width / 2;
		top = 160 - height / 2;
		// Screen states 9 and 10 move the box 21 pixels higher.
		if(Game.screen.state == 9 || Game.screen.state == 10) {
			top -= 21;
		}

		// A negative top is replaced by 8, pinning tall boxes near the top edge.
		if(top < 0) {
			top = 8;
		}

		if((alignment & Graphics.HCENTER) != 0) {
			// Buffered layouts draw relative to the buffer, so the centre is width/2; layout 0
			// draws in screen space around x 120.
			if(layout != 0) {
				textX = this.width / 2;
			} else {
				textX = 120;
			}
		} else {
			textX = left;
		}

		dirty = true;
	}

	/**
	 * Does not set dirty; buffered layouts just copy the same image to the new place.
	 */
	public final void setPosition(int x, int y) {
		left = x;
		top = y;
	}

	/**
	 * Returns -1 until an accepting key has closed the dialog. After that, type 1 gives 1, type 2
	 * gives 1 for yes and 0 for no, type 3 gives the item index, and any other type stays -1.
	 */
	public final int getSelection() {
		if(actionDone) {
			switch(type) {
			case 1:
				return 1;
			case 2:
				return selectedYes ? 1 : 0;
			case 3:
				return this.selectedIndex;
			}
		}

		return -1;
	}

	/**
	 * Restores the default geometry and font, rewraps, then resizes and recentres.
	 */
	private void resetText(String text) {
		this.text = text;
		resetDefaults();
		this.measureText();
		computeSize();
		dirty = true;
	}

	/**
	 * Rewraps without resetting geometry or calling computeSize, so the width and position stay as
	 * they are.
	 */
	public final void setText(String text) {
		this.text = text;
		this.measureText();
		dirty = true;
	}

	public final void measureText() {
		this.hasImage = false;
		// The wrap width is taken before the image width is added below, so text wraps to width
		// minus both paddings.
		int maxW = this.width - 2 * this.padding;
		if(this.imageName != null && this.imageName.length() > 0) {
			this.image = SpriteUtil.loadImage(this.imageName, false);
		}

		if(this.image != null) {
			this.hasImage = true;
			this.width += this.image.getWidth();
		}

		int textHeight = this.wrapText(this.text, maxW);
		switch(this.type) {
		case 1:
		case 2:
			textHeight += iconSheet.getFrameHeight(11);
		}

		if(this.autoSize) {
			// For example, wrapped text 250 pixels high gives height 224 and turns on scrolling.
			if(textHeight <= 224) {
				this.height = textHeight;
			} else {
				this.height = 224;
				this.overflow = true;
			}
		}

		if(this.height < textHeight) {
			this.overflow = true;
		}

		// Dropped so that paint creates a buffer at the new size.
		this.buffer = null;
	}

	/**
	 * Layout 0 draws directly on every call; other layouts redraw the buffer only when dirty and
	 * then copy it to left/top.
	 */
	public final void paint(Graphics g) {
		if(layout != 0) {
			if(dirty) {
				if(buffer == null) {
					buffer = Image.createImage(width, height);
				}

				drawContent(buffer.getGraphics());
				dirty = false;
			}

			g.drawImage(buffer, left, top, Graphics.TOP | Graphics.LEFT);
		} else {
			drawContent(g);
		}

	}

	/**
	 * Layout 1 takes its padding from the border tile height, and layout 2 fills the 240 by 320
	 * area inside the padding. Every other layout only sets the back color.
	 */
	private void setLayout(int layout) {
		this.layout = layout;
		switch(layout) {
		case 1:
			this.padding = borderSheet.getFrameHeight(0);
			this.backColor = 7043526;
			break;
		case 2:
			this.left = this.padding;
			this.top = this.padding;
			this.backColor = 603783;
			this.width = 240 - 2 * this.padding;
			this.height = 320 - 2 * this.padding;
			break;
		default:
			this.backColor = 603783;
		}

	}

	/**
	 * Leaves padding, layout, type and back color untouched.
	 */
	private void resetDefaults() {
		this.left = 0;
		this.top = 0;
		this.autoSize = true;
		this.dirty = true;
		this.buffer = null;
		this.lineSpacing = 0;
		this.width = 192;
		this.height = 224;
		this.textColor = 16777215;
		this.font = defaultFont;
	}

	/**
	 * Runs once per tick. It first moves the selection off a disabled item. Then key 1 steps back
	 * and key 2 steps forward; each also scrolls an overflowing box by one line and wraps around
	 * the list while skipping disabled items. Each loop stops after a full lap, so an all-disabled
	 * list keeps its index.
	 */
	private void updateInput() {
		if(this.ready) {
			GameView input = GameView.instance;
			int newSel = this.selectedIndex;
			// Lists wrap over items; other types bound scrolling by the line count.
			int listSize = this.type == 3 ? this.count : this.lines.size();
			if(this.type == 3 && this.disabledIndices != null && this.disabledIndices.contains(new Integer(newSel))) {
				do {
					++newSel;
					if(newSel >= listSize) {
						newSel = 0;
					}

					if(!this.disabledIndices.contains(new Integer(newSel))) {
						break;
					}
				} while(newSel != this.selectedIndex);

				this.dirty = true;
			}

			if(input.isKeyPressed(1)) {
				if(this.overflow && this.scrollOffset > 0) {
					--this.scrollOffset;
					this.dirty = true;
				}

				if(this.type == 3) {
					do {
						--newSel;
						if(newSel < 0) {
							newSel = listSize - 1;
						}

						if(this.disabledIndices == null || !this.disabledIndices.contains(new Integer(newSel))) {
							break;
						}
					} while(newSel != this.selectedIndex);

					this.dirty = true;
				}
			} else if(input.isKeyPressed(2)) {
				if(this.overflow && this.scrollOffset < listSize) {
					++this.scrollOffset;
					this.dirty = true;
				}

				if(this.type == 3) {
					do {
						++newSel;
						if(newSel >= listSize) {
							newSel = 0;
						}

						if(this.disabledIndices == null || !this.disabledIndices.contains(new Integer(newSel))) {
							break;
						}
					} while(newSel != this.selectedIndex);

					this.dirty = true;
				}
			}

			if(newSel != this.selectedIndex) {
				this.previousIndex = this.selectedIndex;
				this.selectedIndex = newSel;
			}

			switch(this.type) {
			case 2:
				// Key 8 picks no and key 4 picks yes.
				if(input.isKeyPressed(8)) {
					this.selectedYes = false;
					this.dirty = true;
				}

				if(input.isKeyPressed(4)) {
					this.selectedYes = true;
					this.dirty = true;
				}
				// yes/no dialogs also handle the closing keys below
			case 0:
			case 1:
			case 3:
				// Every pressed closing key must be permitted: 1024 needs allowCancel, while 256
				// and 512 need allowAccept. Closing while 1024 is pressed leaves actionDone false,
				// so getSelection stays -1.
				if(input.isKeyPressed(256) || input.isKeyPressed(512) || input.isKeyPressed(1024)) {
					if((!input.isKeyPressed(1024) || this.allowCancel) && (!input.isKeyPressed(512) || this.allowAccept) && (!input.isKeyPressed(256) || this.allowAccept)) {
						visible = false;
						if(!input.isKeyPressed(1024)) {
							this.actionDone = true;
						}
					}
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Fills the inside with the back color, tiles the top and bottom edges with frames 1 and 6 and
	 * the sides with 3 and 4. The corners 0, 2, 5 and 7 are drawn last so they cover the tiles'
	 * overshoot: for example, width 100 and tile 8 give 11 top tiles spanning x+8 to x+96, and the
	 * right corner at x+92 covers the last four pixels.
	 */
	private void drawBorder(Graphics g, int x, int y) {
		int bs = borderSheet.getFrameHeight(0);
		g.setColor(this.backColor);
		g.fillRect(x + bs, y + bs, this.width - 2 * bs, this.height - 2 * bs);
		int cols = (this.width - bs) / bs;
		int rows = (this.height - bs) / bs;
		int lx = x + bs;
		int ly = y + bs;
		int by = y + this.height - bs;
		int rx = x + this.width - bs;

		int i;
		for(i = 0; i < cols; ++i) {
			borderSheet.drawFrame(g, 1, lx, y, true, Graphics.TOP | Graphics.LEFT);
			borderSheet.drawFrame(g, 6, lx, by, true, Graphics.TOP | Graphics.LEFT);
			lx += bs;
		}

		for(i = 0; i < rows; ++i) {
			borderSheet.drawFrame(g, 3, x, ly, true, Graphics.TOP | Graphics.LEFT);
			borderSheet.drawFrame(g, 4, rx, ly, true, Graphics.TOP | Graphics.LEFT);
			ly += bs;
		}

		borderSheet.drawFrame(g, 0, x, y, true, Graphics.TOP | Graphics.LEFT);
		borderSheet.drawFrame(g, 2, x + this.width - bs, y, true, Graphics.TOP | Graphics.LEFT);
		borderSheet.drawFrame(g, 5, x, y + this.height - bs, true, Graphics.TOP | Graphics.LEFT);
		borderSheet.drawFrame(g, 7, x + this.width - bs, y + this.height - bs, true, Graphics.TOP | Graphics.LEFT);
	}

	private void drawContent(Graphics g) {
		int baseX = this.left;
		int baseY = this.top;
		// Buffered layouts draw at the buffer origin instead of at left/top.
		if(this.layout != 0) {
			baseX = 0;
			baseY = 0;
		}

		int contentX = baseX + this.padding;
		int contentY = baseY + this.padding;
		if(this.layout == 1) {
			this.drawBorder(g, baseX, baseY);
		} else if(this.layout == 1) {
			g.setColor(this.backColor);
			g.fillRect(baseX, baseY, this.width, this.height);
			g.setColor(this.textColor);
			g.drawRect(baseX, baseY, this.width, this.height);
		} else if(this.layout == 2) {
			g.setColor(this.backColor);
			g.fillRect(baseX, baseY, this.width, this.height);
		}

		if(this.hasImage) {
			g.drawImage(this.image, contentX, contentY, Graphics.TOP | Graphics.LEFT);
			contentX += this.image.getWidth();
		}

		g.setFont(this.font);
		g.setColor(this.textColor);
		// The line pitch is font height minus 1 plus lineSpacing, the same pitch wrapText uses.
		int itemH = this.font.getHeight();
		--itemH;
		int availH = this.height - 2 * this.padding;
		int rightEdge = baseX + this.width - 6;
		int bottomY = baseY + this.height - 6;
		int leftEdge = baseX + 6;
		int topEdge = baseY + 6;
		int iconH = iconSheet.getFrameHeight(12);
		// Types 1 and 2 draw icons at the bottom and take their height from the room left for
		// text; type 2 swaps frames to show which answer is picked.
		switch(this.type) {
		case 1:
			iconSheet.drawFrame(g, 12, leftEdge, bottomY - iconH, false, 0);
			availH -= iconH;
			break;
		case 2:
			int frame1 = 0;
			int frame2 = 0;
			if(this.selectedYes) {
				frame1 = 13;
				frame2 = 12;
			} else {
				frame1 = 14;
				frame2 = 11;
			}

			iconSheet.drawFrame(g, frame1, rightEdge - iconSheet.getFrameHeight(frame1), bottomY - iconH, false, 0);
			iconSheet.drawFrame(g, frame2, leftEdge, bottomY - iconH, false, 0);
			availH -= iconH;
			break;
		case 3:
			g.setColor(5068019);
		}

		// For example, 200 pixels of room and a 12-pixel pitch fit 16 lines. More lines than that
		// turn on scrolling even when measureText did not.
		int visibleItems = availH / (itemH + this.lineSpacing);
		if(!this.overflow && this.lines.size() > visibleItems) {
			this.overflow = true;
		}

		int firstLine = 0;
		if(this.overflow) {
			int maxScroll = this.lines.size() - visibleItems;
			if(this.scrollOffset > maxScroll) {
				this.scrollOffset = maxScroll;
			}

			if(this.scrollOffset < 0) {
				this.scrollOffset = 0;
			}

			firstLine = this.scrollOffset;
			int downArrowH = iconSheet.getFrameHeight(8);
			--downArrowH;
			--downArrowH;
			int arrowW = iconSheet.getFrameWidth(8);
			int arrowYOff = this.layout != 0 ? -2 : 10;
			// scroll arrows, dimmed frames when the end is reached
			iconSheet.drawFrame(g, this.scrollOffset < maxScroll ? 8 : 4, baseX + this.width / 2 - arrowW / 2, bottomY - downArrowH + arrowYOff, true, 0);
			iconSheet.drawFrame(g, this.scrollOffset > 0 ? 7 : 3, baseX + this.width / 2 - arrowW / 2, topEdge, true, 0);
			// Text starts below the top arrow.
			contentY += downArrowH;
		}

		if((this.alignment & Graphics.HCENTER) != 0) {
			contentX = this.textX;
		}

		// While scrolling, lineY subtracts scrollOffset, which equals firstLine, so the first
		// drawn line sits at contentY.
		for(int i = firstLine; i < this.lines.size() && i - firstLine < visibleItems; ++i) {
			int lineY = contentY + (i - this.scrollOffset) * (itemH + this.lineSpacing);
			if(this.textColor != 0) {
				g.setColor(0);
				g.drawString(this.lines.elementAt(i).toString(), contentX + 1, lineY + 1, this.alignment);
			}

			// Title lines always use textColor; item lines show the selection highlight, or a
			// dimmed color when their item is disabled.
			if(i >= this.headerLines) {
				if(this.type == 3 && ((Integer) this.lineIndices.elementAt(i)).intValue() == this.selectedIndex && (this.disabledIndices == null || !this.disabledIndices.contains(new Integer(this.selectedIndex)))) {
					g.setColor(5890657);
				} else if(this.type == 3 && this.disabledIndices != null && this.disabledIndices.contains(this.lineIndices.elementAt(i))) {
					g.setColor(6710886);
				} else {
					g.setColor(this.textColor);
				}
			} else {
				g.setColor(this.textColor);
			}

			g.drawString(this.lines.elementAt(i).toString(), contentX, lineY, this.alignment);
		}

		g.setColor(5068019);
	}

	/**
	 * Returns 2 * padding plus one pitch per produced line: for example, 3 lines of pitch 11 and
	 * padding 8 give 49. Text narrower than maxWidth stays one untouched line; otherwise words are
	 * added until the next one would reach maxWidth.
	 */
	private int wrapText(String text, int maxWidth) {
		StringBuffer currentLine = new StringBuffer("");
		this.lines.removeAllElements();
		int itemH = this.font.getHeight();
		--itemH;
		int totalH = 2 * this.padding + itemH + this.lineSpacing;
		if(this.font.stringWidth(text) < maxWidth) {
			this.lines.addElement(text);
		} else {
			text = SpriteUtil.normalize(text, true);
			Vector words = SpriteUtil.split(text, ' ');

			for(int i = 0; i < words.size(); ++i) {
				Object word = words.elementAt(i);
				// A null entry from the split ends the current line.
				if(word == null) {
					String line = SpriteUtil.normalize(currentLine.toString(), false);
					this.lines.addElement(line);
					totalH += itemH + this.lineSpacing;
					currentLine.delete(0, currentLine.length());
				} else {
					String w = (String) word;
					// A "\n " word forces a break and is dropped; a word that does not fit starts
					// the next line.
					if(w.equals("\n ") || this.font.stringWidth((new StringBuffer()).append(currentLine.toString()).append(w).toString()) >= maxWidth) {
						String line = SpriteUtil.normalize(currentLine.toString(), false);
						this.lines.addElement(line);
						totalH += itemH + this.lineSpacing;
						currentLine.delete(0, currentLine.length());
						if(!w.equals("\n ")) {
							currentLine.append(w);
						}
					} else {
						currentLine.append(w);
					}
				}
			}

			// This last line adds nothing to totalH, since the starting value already counted one
			// line.
			String lastLine = SpriteUtil.normalize(currentLine.toString(), false);
			this.lines.addElement(lastLine);
		}

		return totalH;
	}
}
