package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Byte and resource helpers of the life game: big-endian numbers, resources by numeric id (a file
 * named by the id in the game's resource folder), images and the drawing calls the sprites share.
 */
public final class SpriteUtil {
    /**
     * Reads (write false) the unsigned big-endian number of len bytes at off, or writes (write
     * true) the low len bytes of value there.
     */
    public static int readValue(int value, byte[] buf, int off, int len, boolean write) {
        if (write) {
            // This writes from the last byte back, so the low byte of value lands at off + len -
            // 1.
            for (int i = len - 1; i >= 0; i--) {
                buf[off + i] = (byte) value;
                value >>= 8;
            }
            // What is returned is value >> 8 * len, the part that did not fit. For example,
            // writing 0x1234 with len 1 stores 0x34 and returns 0x12.
            return value;
        }
        int result = 0;
        for (int i = 0; i < len; i++) {
            // For bytes {1, 2} the result is 258. With len 4 a top bit of 1 gives a negative int,
            // and bytes past four shift out.
            result = (result << 8) | (buf[off + i] & 255);
        }
        return result;
    }

    // The whole content of numeric resource id.
    public static byte[] loadBytes(int id) throws IOException {
        InputStream in = SpriteUtil.class.getResourceAsStream("/sims2/" + id);
        // getResourceAsStream gives null for a missing resource, so that case is turned into an
        // IOException here.
        if (in == null) {
            throw new IOException("No resource " + id);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        // Reads until end of stream, so the resource size need not be known in advance.
        for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
            out.write(chunk, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // cached keeps the image in ImageCache under id.
    public static Image readImage(int paletteId, int id, byte[] data, int off, int len, boolean cached) {
        if (cached) {
            return ImageCache.loadImageBytes(id, data, off, len);
        }
        return Image.createImage(data, off, len);
    }

    // An image below the game's resource folder; null when it can't be loaded.
    public static Image loadImage(String path, boolean cached) {
        if (cached) {
            return ImageCache.loadImage(path);
        }
        try {
            return Image.createImage("/sims2/" + path);
        } catch (Exception e) {
            return null;
        }
    }

    public static Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }

    // Null when the frame set can't be built, so callers can try the next one.
    public static Animation createAnimation(int ownerId, byte[][] data, int dataIndex, int transform, int paletteId) {
        try {
            return new Animation(ownerId, data, dataIndex, transform, paletteId);
        } catch (Exception e) {
            return null;
        }
    }

    public static Animation createOverlay(int ownerId, SpriteSheet sheet, int delay, boolean withEndMarker, int paletteId) {
        // Unlike createAnimation, any exception here reaches the caller.
        return new Animation(ownerId, sheet, delay, withEndMarker, paletteId);
    }

    public static void drawImage(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    public static void drawNumber(Graphics g, int value, int x, int y, int color, int anchor) {
        // The colour stays set on g after the call.
        g.setColor(color);
        g.drawString(Integer.toString(value), x, y, anchor);
    }

    // {x, y, width, height} of the current clip.
    public static int[] saveClip(Graphics g) {
        // This is the order of setClip's arguments, for restoring the clip.
        return new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
    }

    /**
     * With split true, each line break becomes a "\n " word of its own; with split false, the
     * spaces around a finished line are dropped.
     */
    public static String normalize(String text, boolean split) {
        if (!split) {
            return text.trim();
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                // Split on ' ', "a\nb" becomes "a \n b", which gives the words "a ", "\n " and
                // "b".
                result.append(" \n ");
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

    // The words of text, each keeping the separator that follows it.
    public static Vector split(String text, char separator) {
        Vector words = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                // Consecutive separators each give a word of just the separator: "a  b" gives "a
                // ", " " and "b".
                words.addElement(text.substring(start, i + 1));
                start = i + 1;
            }
        }
        if (start < text.length()) {
            // The last word has no separator after it. Empty text gives an empty Vector.
            words.addElement(text.substring(start));
        }
        return words;
    }
}
