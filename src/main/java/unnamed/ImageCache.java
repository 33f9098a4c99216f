/*
 * Caches up to 10 images, loaded either from resource paths or from byte arrays keyed by an id.
 * Each load first scans the cache for a match. The two loaders share one slot array and one age
 * order, so path images and byte images can evict each other. New entries get ages 1 to 10 in
 * insertion order; when the cache is full, every age drops by one and the entry that reaches 0 is
 * overwritten with age 10. A failed load returns null and leaves the cache unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
    /**
     * Only the first entryCount slots are filled until the cache is full.
     */
    private static ImageCache.Entry[] entries = new ImageCache.Entry[10];
    private static int entryCount = 0;
    private static int[] crcTable = new int[256];

    public static Image loadImage(String path)
    {
        int index;
        // Paths are looked up and cached with the leading slash, so "a.png" and "/a.png" share one
        // entry.
        if (path != null && path.charAt(0) != 47)
        {
            path = "/" + path;
        }

        for (index = 0; index < entryCount; ++index)
        {
            // Byte-loaded entries have the name "", which never equals a path that starts with
            // '/'.
            if (entries[index].name.compareTo(path) == 0)
            {
                return entries[index].image;
            }
        }

        try
        {
            // Path images are read from under a fixed resource folder prefix.
            Image image = Image.createImage("/sims2" + path);
            int slot;

            if (entryCount < entries.length)
            {
                entries[entryCount] = new ImageCache.Entry();
                entries[entryCount].name = path;
                entries[entryCount].id = 0;
                entries[entryCount].image = image;
                // Age equals insertion position plus one, which sets the eviction order once the
                // cache is full.
                entries[entryCount].age = entryCount + 1;
                ++entryCount;
            }
            else
            {
                // Cache full: age all entries and replace the one that reaches zero
                for (slot = 0; slot < entries.length; ++slot)
                {
                    --entries[slot].age;
                }

                for (slot = 0; slot < entries.length && entries[slot].age != 0; ++slot)
                {
                    ;
                }

                entries[slot].name = path;
                entries[slot].id = 0;
                entries[slot].image = image;
                entries[slot].age = 10;
            }

            // Runs a garbage collection after each load.
            System.gc();
            return image;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static Image loadImageBytes(int id, byte[] data, int offset, int length)
    {
        int index;
        for (index = 0; index < entryCount; ++index)
        {
            // An id of 0 never matches, because path entries store id 0; such images are reloaded
            // every time.
            if (entries[index].id != 0 && entries[index].id == id)
            {
                return entries[index].image;
            }
        }

        try
        {
            Image image = Image.createImage(data, offset, length);
            int slot;

            if (entryCount < entries.length)
            {
                entries[entryCount] = new ImageCache.Entry();
                // The name "" keeps this entry out of path lookups.
                entries[entryCount].name = "";
                entries[entryCount].id = id;
                entries[entryCount].image = image;
                entries[entryCount].age = entryCount + 1;
                ++entryCount;
            }
            else
            {
                // Cache full: age all entries and replace the one that reaches zero
                for (slot = 0; slot < entries.length; ++slot)
                {
                    --entries[slot].age;
                }

                for (slot = 0; slot < entries.length && entries[slot].age != 0; ++slot)
                {
                    ;
                }

                entries[slot].name = "";
                entries[slot].id = id;
                entries[slot].image = image;
                entries[slot].age = 10;
            }

            System.gc();
            return image;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // Builds the CRC-32 lookup table for the reflected polynomial
    private static void initCrcTable()
    {
        // Each table entry is its byte value put through 8 single-bit shift-and-XOR rounds.
        for (int value = 0; value < 256; ++value)
        {
            int crc = value;

            for (int bit = 8; bit > 0; --bit)
            {
                if ((crc & 1) == 1)
                {
                    crc = crc >>> 1 ^ -306674912;
                }
                else
                {
                    crc >>>= 1;
                }
            }

            crcTable[value] = crc;
        }
    }

    static
    {
        initCrcTable();
    }

    /**
     * One cache slot: a path or "" for byte images, an id or 0 for path images, a replacement age,
     * and the image.
     */
    private static final class Entry
    {
        public String name = "";
        public int id = 0;
        public int age = 0;
        public Image image = null;
    }
}
