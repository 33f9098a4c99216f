/*
 * Loads a fixed-cell bitmap font from a resource and draws strings with it, showing each character
 * through a one-cell clip over a single horizontal sprite sheet. drawString reads the sheet and
 * metrics that the constructor sets, so the constructor has to load them first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    public int advance;
    public int firstCode;
    public int glyphOffset;
    public Image sheet;
    public int cellHeight;
    public int cellWidth;

    public BitmapFont(String name) {
        try {
            DataInputStream in;
            // Two header bytes must match fixed values. On a mismatch or any IOException the
            // constructor returns early, leaving the metrics at zero and the sheet null.
            if ((char)(in = new DataInputStream(this.getClass().getResourceAsStream("/tetris" + name))).readUnsignedByte() != 70) {
                return;
            }
            if ((char)in.readUnsignedByte() != 49) {
                return;
            }
            this.firstCode = in.readByte();
            this.cellWidth = in.readByte();
            this.cellHeight = in.readByte();
            this.advance = in.readByte();
            this.glyphOffset = in.readByte();
            short len;
            // The rest of the stream is an image prefixed by its length; the loop keeps calling
            // read until len bytes are in buf.
            byte[] buf = new byte[len = in.readShort()];
            for (int read = 0; read < len; read += in.read(buf, read, len - read)) {
            }
            this.sheet = Image.createImage(buf, 0, len);
            in.close();
            return;
        }
        catch (IOException e) {
            return;
        }
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int len = s.length();
        // Anchor 1 centres the text on x, and anchor 2 ends it at x; any other value draws from x.
        // With advance 8, "HOLD" under anchor 1 starts at x - 16.
        switch (anchor) {
            case 1: {
                x -= this.advance * len / 2;
                break;
            }
            case 2: {
                x -= this.advance * len;
                break;
            }
        }
        for (int i = 0; i < len; ++i) {
            int index;
            // Codes from 191 up are moved down by 100 before firstCode is subtracted. A code that
            // ends up below firstCode draws nothing but still moves x on.
            if ((index = s.charAt(i)) >= 191) {
                index -= 100;
            }
            if ((index -= this.firstCode) >= 0) {
                g.setClip(x, y, this.cellWidth, this.cellHeight);
                // The sheet is shifted left by index cell widths, and the one-cell clip shows only
                // that glyph's cell.
                g.drawImage(this.sheet, x - index * this.cellWidth, y, Graphics.TOP | Graphics.LEFT);
            }
            x += this.advance;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
