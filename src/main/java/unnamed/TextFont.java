/*
 * Draws proportional text from a PNG glyph strip and a data file that lists the characters and
 * each glyph's column bounds. Glyph i of charMap spans sheet columns glyphX[i] to glyphX[i+1].
 * charWidth, measureWidth and drawText all take widths from neighbouring entries, with a fixed
 * spacing between glyphs that shadowColor can fill. renderText and buildTwoLineImage draw into new
 * images sized by stringWidth, and wrapText splits text into lines that fit a pixel width. If the
 * data file cannot be read, glyphX is null, so every character measures zero and draws nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextFont {
    private Image sheet;
    private short[] glyphX;
    /**
     * -1 turns the gap fill off; any other value is an RGB colour with its top byte cleared.
     */
    public int shadowColor;
    private String charMap;
    private int spacing;

    public TextFont(String name) {
        this.sheet = AppHost.loadImage("/" + name + ".png");
        InputStream stream;
        if ((stream = AppHost.openResource("/" + name + ".data")) != null) {
            try {
                StringBuffer buf = new StringBuffer();
                DataInputStream in = new DataInputStream(stream);
                // Data layout, in order: shadow int where 0 means none, a spacing byte, an
                // unsigned glyph count n, n chars, then n + 1 shorts of column bounds.
                this.shadowColor = in.readInt();
                if (this.shadowColor == 0) {
                    this.shadowColor = -1;
                } else {
                    this.shadowColor &= 16777215;
                }
                this.spacing = in.readUnsignedByte();
                int n = in.readUnsignedShort();
                for (int ch = 0; ch < n; ++ch) {
                    buf.append(in.readChar());
                }
                // One more entry than there are glyphs, so the last glyph has an end column.
                this.glyphX = new short[n + 1];
                for (int i = 0; i < n + 1; ++i) {
                    this.glyphX[i] = in.readShort();
                }
                in.close();
                this.charMap = buf.toString();
                return;
            }
            catch (IOException e) {
            }
        }
        // Reached when the data resource is missing or a read throws. The placeholder sheet still
        // gives getHeight an image to measure.
        this.sheet = AppHost.placeholderImage();
        this.charMap = "";
        this.glyphX = null;
    }

    private int charIndex(char ch) {
        int i;
        // Unknown characters fall back to 'X', then to index 0; the result is -1 only when there
        // is no glyph table.
        if (this.glyphX == null) {
            return -1;
        }
        // With charMap "AXB", 'B' gives 2, and '?' falls back to 'X' at 1. A map with no 'X' gives
        // 0 for unknown characters.
        return (i = this.charMap.indexOf(ch)) == -1 && (i = this.charMap.indexOf(88)) == -1 ? 0 : i;
    }

    public final int stringWidth(String s) {
        return this.measureWidth(s, 0, s.length());
    }

    /**
     * Zero-width characters add nothing, and spacing is added only before a glyph that follows
     * another counted one. Widths 5, 0 and 6 with spacing 1 give 5 + 1 + 6 = 12.
     */
    private int measureWidth(String text, int start, int len) {
        int w = 0;
        for (int i = start; i < start + len; ++i) {
            int cw;
            if ((cw = this.charWidth(text.charAt(i))) > 0) {
                if (w == 0) {
                    w = cw;
                } else {
                    w += this.spacing + cw;
                }
            }
        }
        return w;
    }

    public final int charWidth(char ch) {
        int i;
        if ((i = this.charIndex(ch)) == -1) {
            return 0;
        }
        return this.glyphX[i + 1] - this.glyphX[i];
    }

    private int getHeight() {
        return this.sheet.getHeight();
    }

    /**
     * Null text draws nothing. Each glyph is shown through a clip of its own width over the whole
     * sheet, shifted left by its start column, and the caller's clip is restored at the end.
     */
    public final void drawText(Graphics g, String text, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (text == null) {
            text = "";
        }
        int h = this.getHeight();
        for (int i = 0; i < text.length(); ++i) {
            int glyph;
            if ((glyph = this.charIndex(text.charAt(i))) != -1) {
                // Spacing goes only between glyphs, as stringWidth measures it, so the text has no
                // leading gap.
                if (i != 0 && this.spacing > 0) {
                    if (this.shadowColor >= 0) {
                        g.setColor(this.shadowColor);
                        g.setClip(x, y, this.spacing, h);
                        g.fillRect(x, y, this.spacing, h);
                    }
                    x += this.spacing;
                }
                short gx = this.glyphX[glyph];
                int cellWidth = this.glyphX[glyph + 1] - gx;
                g.setClip(x, y, cellWidth, h);
                g.drawImage(this.sheet, x - gx, y, Graphics.LEFT | Graphics.TOP);
                x += cellWidth;
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final Image renderText(String text) {
        return this.renderTextOver(text, null, 0, 0);
    }

    /**
     * With a base image, shadowColor is set to -1 while drawing so the gaps show the base, then
     * restored. Empty or null text gives a one-pixel-wide image, filled with shadowColor when that
     * is set.
     */
    private Image renderTextOver(String text, Image base, int baseX, int baseY) {
        if (this.glyphX == null) {
            // Without a glyph table the sheet itself is returned, not a new image.
            return this.sheet;
        }
        Image out;
        if (text != null && text.length() != 0) {
            Graphics g = (out = Image.createImage(this.stringWidth(text), this.getHeight())).getGraphics();
            int saved = this.shadowColor;
            if (base != null) {
                this.shadowColor = -1;
                g.drawImage(base, baseX, baseY, Graphics.LEFT | Graphics.TOP);
            }
            this.drawText(g, text, 0, 0);
            this.shadowColor = saved;
        } else {
            out = Image.createImage(1, this.getHeight());
            if (this.shadowColor >= 0) {
                Graphics pen;
                (pen = out.getGraphics()).setColor(this.shadowColor);
                pen.fillRect(0, 0, 1, this.getHeight());
            }
        }
        return out;
    }

    /**
     * The width comes from primary alone and each half is primary's height: primary's rendering
     * goes on top, accent's below.
     */
    public static AnimatedSprite buildTwoLineImage(String text, TextFont primary, TextFont accent) {
        if (primary.glyphX == null) {
            return new AnimatedSprite(null);
        }
        Image img;
        // Empty text gives a one-pixel-wide image, as renderText does.
        Graphics g = (img = Image.createImage(Math.max(1, primary.stringWidth(text)), primary.getHeight() * 2)).getGraphics();
        primary.drawText(g, text, 0, 0);
        accent.drawText(g, text, 0, primary.getHeight());
        return new AnimatedSprite(img, 1, 2, 0, 0);
    }

    /**
     * Breaks lines greedily. Spaces and tabs mark break points, and a newline always ends a line.
     * When the text from lineStart through i grows past width, the line ends at the last break
     * point, keeping it at its end, or else just before the overflowing character. A single
     * character wider than width gets its own line. For example, "abc" with 8-pixel letters, no
     * spacing and width 20 overflows at 'c' and gives "ab" and "c".
     */
    public final String[] wrapText(String text, int width) {
        if (text == null) {
            return null;
        }
        Vector<String> lines = new Vector<String>();
        int lineStart = 0;
        int breakPos = -1;
        for (int i = 0; i < text.length(); ++i) {
            char ch;
            if ((ch = text.charAt(i)) == ' ' || ch == '\t') {
                breakPos = i;
                continue;
            }
            if (ch == '\n') {
                lines.addElement(text.substring(lineStart, i));
                lineStart = i + 1;
                breakPos = -1;
                continue;
            }
            int w = this.measureWidth(text, lineStart, i - lineStart + 1);
            if (w > width) {
                if (breakPos != -1) {
                    // The loop's ++i then starts the next line right after the break.
                    i = breakPos;
                } else if (lineStart < i) {
                    --i;
                }
                lines.addElement(text.substring(lineStart, i + 1));
                lineStart = i + 1;
                breakPos = -1;
            }
        }
        // Trailing text without a final newline becomes the last line. Empty text gives an empty
        // array, and null text gives null.
        if (lineStart < text.length()) {
            lines.addElement(text.substring(lineStart));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
