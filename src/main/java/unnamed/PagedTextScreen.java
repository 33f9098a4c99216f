/*
 * Shows a help text resource as pages of wrapped lines. onEnter reads the text and an icon strip,
 * wraps the text by character count, and computes how many lines fit above a 16-pixel footer.
 * onKey changes the zero-based page or closes the screen, and paint draws the current page plus a
 * footer with the page number, total and arrows. onExit drops the lines, so paint needs a new
 * onEnter after it.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedTextScreen extends Scene {

	public int lineCount;
	public int linesPerPage;
	public int page;
	public int pageCount;
	public int lineHeight;
	public Vector lines;
	public Image icons;

	public final void onEnter(Object arg) {
		this.ready = true;
		this.lines = new Vector();

		try {
			try {
				this.icons = Image.createImage("/tetris/icons.png");
			} catch (Exception e) {
			}

			InputStream in = this.getClass().getResourceAsStream("/tetris" + Strings2.helpPath);
			StringBuffer buffer = new StringBuffer(2048);
			InputStreamReader reader = new InputStreamReader(in);
			char[] chars = new char[256];

			int read;
			while((read = reader.read(chars, 0, 256)) != -1) {
				for(int i = 0; i < read; ++i) {
					buffer.append(chars[i]);
				}
			}

			reader.close();
			String content = buffer.toString();
			// Wrapping counts characters, so it relies on every character having the font's
			// advance; for example, width 176 and advance 6 allow 29 characters.
			int maxChars = GameCanvas2.getScreenWidth() / HudRenderer.labelFont.advance;
			int pos = 0;
			boolean more = true;
			// Holds a word that did not fit, so that it starts the next line.
			String word = "";

			// wrap the text word by word into lines of at most maxChars characters
			while(more) {
				boolean newLine = false;
				boolean building = true;
				String line = "" + word;
				int length = line.length();

				while(building) {
					word = "";
					int wordLength = 0;

					char ch;
					// Reads one word including its trailing space. A newline ends the line without
					// being kept, and the end of the text ends all wrapping.
					do {
						try {
							ch = content.charAt(pos++);
						} catch (IndexOutOfBoundsException e) {
							building = false;
							more = false;
							break;
						}

						if(ch == '\n') {
							building = false;
							newLine = true;
							break;
						}

						word = word + ch;
						++wordLength;
					} while(ch != ' ');

					// For example, with 10 characters allowed, "hello " (6) plus "world " (6)
					// makes 12, so "world " starts the next line.
					if(length + wordLength > maxChars) {
						break;
					}

					line = line + word;
					length += wordLength;
					word = "";
				}

				this.lines.addElement(line);
				// Each newline also adds an empty line, and a word left over at that point first
				// gets a line of its own.
				if(newLine) {
					if(word != "") {
						this.lines.addElement(word);
						word = "";
					}

					this.lines.addElement("");
				}
			}

			this.lineCount = this.lines.size();
			this.lineHeight = HudRenderer.labelFont.cellHeight;
			this.linesPerPage = (GameCanvas2.getScreenHeight() - 16) / this.lineHeight;
			this.page = 0;
			// Rounds up: 45 lines at 20 per page give 2, then 3.
			this.pageCount = this.lineCount / this.linesPerPage;
			if(this.linesPerPage * this.pageCount < this.lineCount) {
				++this.pageCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onExit() {
		this.lines = null;
	}

	/**
	 * Keys 1 and 3 page back and keys 2 and 4 page forward, staying within 0 to pageCount-1; key
	 * 23 closes the screen. Every key is reported as handled.
	 */
	public final boolean onKey(int key) {
		switch(key) {
		case 1:
		case 3:
			if(this.page > 0) {
				--this.page;
				GameCanvas2.repaintNow();
			}
			break;
		case 2:
		case 4:
			if(this.page < this.pageCount - 1) {
				++this.page;
				GameCanvas2.repaintNow();
			}
			break;
		case 23:
			GameCanvas2.closeTopScreen();
		}

		return true;
	}

	public final void paint(Graphics g, boolean full) {
		int screenWidth = GameCanvas2.getScreenWidth();
		int footerY = GameCanvas2.getScreenHeight() - 16;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, footerY);
		// Only lines from first up to last are drawn, with last capped at lineCount for a short
		// final page.
		int first = this.page * this.linesPerPage;
		int last = first + this.linesPerPage;
		if(last > this.lineCount) {
			last = this.lineCount;
		}

		int y = 4;

		for(int i = first; i < last; ++i) {
			String line = (String) this.lines.elementAt(i);
			HudRenderer.labelFont.drawString(g, line, 0, y, 0);
			y += this.lineHeight;
		}

		g.setColor(0, 0, 128);
		g.fillRect(0, footerY, screenWidth, 16);
		HudRenderer.smallFont.drawString(g, Strings2.texts[Strings2.pageLabel] + " " + (this.page + 1) + " " + Strings2.texts[Strings2.ofLabel] + " " + this.pageCount, 0, footerY + 3, 0);
		HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.helpBackLabel], GameCanvas2.getScreenWidth() - 2, footerY + 3, 2);
		if(this.page + 1 < this.pageCount) {
			// Shown when a later page exists; the clip exposes columns 8 to 15 of the icon strip.
			g.setClip(100, footerY + 3, 8, 8);
			g.drawImage(this.icons, 92, footerY + 5, Graphics.TOP | Graphics.LEFT);
		}

		if(this.page > 0) {
			// Shown when an earlier page exists; the clip exposes columns 0 to 7 of the icon
			// strip.
			g.setClip(107, footerY + 3, 8, 8);
			g.drawImage(this.icons, 107, footerY + 5, Graphics.TOP | Graphics.LEFT);
		}

	}
}
