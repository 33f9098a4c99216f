package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sprite descriptor loaded from a binary sprite resource via
 * {@link SpriteUtil}: the main image, a second image, a bit mask and
 * the frame tables.
 */
public final class Sprite2 {

    /**
     * Four bytes per entry, copied from the resource.
     */
    private byte[] rotationOffsets;

    /** Entry count of each frame in {@link #frames}. */
    private byte[] frameSizes;

    /**
     * Frame data; each frame holds {@code 4 * count + 1} bytes.
     */
    private byte[][] frames;

    /**
     * Bit mask covering {@code extentX} plus the following length field,
     * rounded up to whole bytes.
     */
    private byte[] mask;

    /**
     * Second image of the sprite, loaded with resource id {@code id - 1}.
     */
    public Image shadow;

    /**
     * Derived from {@code image.getHeight() / 8 - 0x20}.
     */
    public int offsetY;

    /**
     * Main sprite image.
     */
    public Image image;

    /**
     * The resource id of the sprite.
     */
    public int id;

    /**
     * First 2-byte value after the images.
     */
    public int offsetX;

    /**
     * {@link #offsetX} plus the second 2-byte value after the images.
     */
    public int extentX;

    /**
     * Reads the sprite data for {@code id} and parses it.  Errors are
     * ignored and leave the sprite partially loaded.
     */
    public Sprite2(int id) {
        this.id = id;
        try {
            byte[] data = SpriteUtil.loadBytes(this.id);
            loadSprite(this.id, data);
        } catch (Exception e) {
            // Fields parsed before the failure keep their values; the rest stay null or 0.
            return;
        }
    }

    public final byte getRotationOffset(int j) {
        return rotationOffsets[j];
    }

    public final byte getFrameSize(int j) {
        return frameSizes[j];
    }

    public final byte[] getFrame(int j) {
        return frames[j];
    }
    
    public final byte getMaskByte(int idx) {
        return mask[idx];
    }

    private void loadSprite(int id, byte[] sprdata) {
        int offset = 0;

        // Image
        int imageSize = SpriteUtil.readValue(0, sprdata, offset, 2, false);
        // Each block is a 2-byte length followed by that many bytes. offset moves past both.
        image = SpriteUtil.readImage(0, id, sprdata, offset + 2, imageSize, true);
        offset += imageSize + 2;
        // For example, a height of 320 gives 320 / 8 - 32 = 8.
        offsetY = image.getHeight() / 8;
        offsetY -= 0x20;

        // Shadow
        int shadowSize = SpriteUtil.readValue(0, sprdata, offset, 2, false);
        shadow = SpriteUtil.readImage(0, id - 1, sprdata, offset + 2, shadowSize, false);
        offset += shadowSize + 2;

        // Mask extent
        offsetX = SpriteUtil.readValue(0, sprdata, offset, 2, false);
        offset += 2;
        extentX = offsetX + SpriteUtil.readValue(0, sprdata, offset, 2, false);
        offset += 2;

        // Mask
        int maskSize = SpriteUtil.readValue(0, sprdata, offset, 2, false);
        offset += 2;
        // The stored length is added to extentX before rounding up to whole bytes. For example,
        // extentX 10 and length 3 give (13 + 7) / 8 = 2 bytes.
        maskSize = (extentX + maskSize + 7) / 8;
        mask = new byte[maskSize];
        System.arraycopy(sprdata, offset, mask, 0, mask.length);
        offset += mask.length;

        // Four bytes per entry
        int rotationLength = SpriteUtil.readValue(0, sprdata, offset++, 1, false) * 4;
        rotationOffsets = new byte[rotationLength];
        System.arraycopy(sprdata, offset, rotationOffsets, 0, rotationOffsets.length);
        offset += rotationOffsets.length;

        // Frames
        int numFrames = SpriteUtil.readValue(0, sprdata, offset++, 1, false);
        frames = new byte[numFrames][];
        frameSizes = new byte[numFrames];
        for (int i = 0; i < numFrames; i++) {
            int numEntries = SpriteUtil.readValue(0, sprdata, offset, 1, false);
            offset++;
            SpriteUtil.readValue(numEntries, frameSizes, i, 1, true);
            // Each frame holds four bytes per entry plus one extra byte. For example, 3 entries
            // give 13 bytes.
            int vectorSize = numEntries * 4 + 1;
            frames[i] = new byte[vectorSize];
            System.arraycopy(sprdata, offset, frames[i], 0, vectorSize);
            offset += vectorSize;
        }
    }
}
