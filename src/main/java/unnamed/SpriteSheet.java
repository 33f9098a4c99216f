/*
 * Loads a sprite resource made of a 2-byte length, an image block and a frame table, optionally
 * swapping palette bytes in from another resource first. Each frame becomes a 16-byte big-endian
 * record in frameData. The record holds source x and y as 2 bytes each, width and height as 1 byte
 * each, then two entries of a type byte and two shorts. The accessors address a frame by index *
 * 16, and any load failure surfaces as a RuntimeException.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
   private Image image;
   private byte[] frameData;

   public SpriteSheet(int imgID, int paletteID, boolean cacheImage)
   {
      try
      {
         byte[] imgData = SpriteUtil.loadBytes(imgID);

         int offset = 0;
         // The first two bytes give the length of the image block that follows, so the frame table
         // starts at 2 + imageLength.
         int imageLength = SpriteUtil.readValue(0, imgData, offset, 2, false);
         offset += 2;

         if(paletteID != 0)
            patchPalette(imgData, offset, paletteID);

         image = SpriteUtil.readImage(
            paletteID, imgID, imgData, offset, imageLength, cacheImage);
         offset += imageLength;

         // Frames come in columns laid out left to right: each column's x advances by its width,
         // and frames stack downward by their heights. For example, a 10-wide column with frames 8
         // and 9 high yields sources (0,0) and (0,8), and the next column starts at x 10.
         byte[][][] frames = new byte[SpriteUtil.readValue(0, imgData, offset++, 1, false)][][];
         int currentX = 0;
         int currentY = 0;
         int totalFrames = 0;
         for(int i = 0, w = 0, h = 0; i < frames.length; i++, currentX += w)
         {
            w = SpriteUtil.readValue(0, imgData, offset++, 1, false);
            int count = SpriteUtil.readValue(0, imgData, offset++, 1, false);
            frames[i] = new byte[count][16];
            currentY = 0;
            for(int f = 0; f < count; f++, totalFrames++, currentY += h)
            {
               h = SpriteUtil.readValue(0, imgData, offset++, 1, false);
               int entries = SpriteUtil.readValue(0, imgData, offset++, 1, false);

               byte[] frame = frames[i][f];
               int entryBase = 0;
               // With the last argument true, readValue stores the value into frame at entryBase.
               SpriteUtil.readValue(currentX,  frame, entryBase, 2, true);
               entryBase += 2;
               SpriteUtil.readValue(currentY, frame, entryBase, 2, true);
               entryBase += 2;
               SpriteUtil.readValue(w,         frame, entryBase, 1, true);
               SpriteUtil.readValue(h,         frame, ++entryBase, 1, true);
               entryBase++;

               for(int e = 0; e < 2; e++)
               {
                  byte type = 3; // 3 marks an unused entry
                  short dataX = 0;
                  short dataY = 0;
                  if(entries > e)
                  {
                     type = imgData[offset++];
                     dataX = (short)(SpriteUtil.readValue(0, imgData, offset, 2, false));
                     offset += 2;
                     dataY = (short)(SpriteUtil.readValue(0, imgData, offset, 2, false));
                     offset += 2;
                  }
                  // Unused entries keep type 3 and zero offsets, so drawFrame's hotspot shift by
                  // them changes nothing.
                  frame[entryBase] = type;
                  SpriteUtil.readValue(dataX, frame, entryBase += 1, 2, true);
                  entryBase += 2; SpriteUtil.readValue(dataY, frame, entryBase, 2, true);
                  entryBase += 2;
               }
               // Only the first two entries are kept. Each extra entry is 5 bytes (type plus two
               // shorts) and is skipped.
               for(int r = 0, bytes = Math.max(0, entries - 2) * 5; r < bytes; r++)
                  offset++;
            }
         }

         // Flattening keeps frame indices in column order: all of column 0, then column 1, and so
         // on.
         frameData = new byte[totalFrames * 16];
         totalFrames = 0;
         for(int i = 0; i < frames.length; i++)
         {
            for(int f = 0; f < frames[i].length; f++, totalFrames += 16)
               System.arraycopy(frames[i][f], 0, frameData, totalFrames, 16);
         }
      }
      catch(Exception e)
      {
         throw new RuntimeException();
      }
   }

   /**
    * Scans from offset + 33 for a fixed four-byte marker, whose preceding two bytes give a
    * big-endian length. Up to min(colors, chunkLen) palette bytes, taken from offset 4, replace
    * the data after the marker. The checksum of the marker plus data is then written just after
    * the data. Returns false when the palette can't be loaded or no marker is found.
    */
   private static boolean patchPalette(byte[] imgData, int offset, int paletteID)
   {
      byte[] paletteData = null;
      try
      {
         paletteData = SpriteUtil.loadBytes(paletteID);
      }
      catch(Exception e)
      {
         return false;
      }

      // Palette byte 3 plus one, times three; for example, 15 there gives 48 bytes.
      int colors = ((paletteData[3] & 255) + 1) * 3;
      for(int p = offset + 33; p < imgData.length - 12; p++)
      {
         if(imgData[p] == 80 && imgData[p + 1] == 76 &&
            imgData[p + 2] == 84 && imgData[p + 3] == 69)
         {
            int chunkLen = (imgData[p - 1] & 255) + ((imgData[p - 2] & 255) << 8);
            System.arraycopy(paletteData, 4, imgData, p + 4, Math.min(colors, chunkLen));

            Checksum checksum = new Checksum();
            byte[] chunkData = new byte[4 + chunkLen];
            System.arraycopy(imgData, p, chunkData, 0, chunkData.length);

            int chunkCrc = checksum.checksum(chunkData);
            SpriteUtil.readValue(0, imgData, p + 4 + chunkLen, 4, false);
            SpriteUtil.readValue(chunkCrc, imgData, p + 4 + chunkLen, 4, true);

            return true;
         }
      }
      return false;
   }

   /**
    * Width and height sit at bytes 4 and 5 of the record.
    */
   public final int getFrameWidth(int index)
   { return SpriteUtil.readValue(0, frameData, index * 16 + 4, 1, false); }

   public final int getFrameHeight(int index)
   { return SpriteUtil.readValue(0, frameData, index * 16 + 5, 1, false); }

   public final int[] findFrameEntry(int index)
   { return findEntryBytes(index, false, 0); }

   public final int getFrameCount()
   { return frameData.length / 16; }

   /**
    * Reads the source rectangle from the record and draws that region of the image untransformed
    * at x, y with the given anchor.
    */
   public final void drawFrame(Graphics g, int index, int x, int y, boolean atHotspot, int anchor)
   {
      int baseIndex = index * 16;
      int srcX = (frameData[baseIndex++] << 8) | (frameData[baseIndex++] & 255);
      int srcY = (frameData[baseIndex++] << 8) | (frameData[baseIndex++] & 255);
      int width = frameData[baseIndex++] & 255;
      int height = frameData[baseIndex++] & 255;

      // Shift draw position by the first entry's offset
      if(atHotspot)
      {
         baseIndex++; // skip type
         short dataX = (short)((frameData[baseIndex++] << 8) | (frameData[baseIndex++] & 255));
         short dataY = (short)((frameData[baseIndex++] << 8) | (frameData[baseIndex++] & 255));

         x -= dataX;
         y -= dataY;
      }
      g.drawRegion(this.image, srcX, srcY, width, height, 0, x, y, anchor);
   }

   /**
    * Leaves hitbox untouched when the record runs past frameData or its rectangle lies outside the
    * image. Otherwise it copies the image, the source rectangle and the first entry as origin.
    * Flipping mirrors the x origin, so width 16 and hx 3 give 12.
    */
   public final void loadFrameInto(Hitbox hitbox, int index, boolean flip)
      throws ArrayIndexOutOfBoundsException
   {
      int start = index * 16;
      if (start + 5 >= frameData.length)
         return;

      int x = (frameData[start++] << 8) | (frameData[start++] & 255);
      int y = (frameData[start++] << 8) | (frameData[start++] & 255);
      int w = frameData[start++] & 255;
      int h = frameData[start++] & 255;
      boolean inBounds = 0 <= x && 0 <= y
         && x + w <= this.image.getWidth() && y + h <= this.image.getHeight();
      
      if(!inBounds) // frame is not within sprite's boundaries
         return;
      
      start++; // skip type

      short hx = (short)((frameData[start++] << 8) | (frameData[start++] & 255));
      short hy = (short)((frameData[start++] << 8) | (frameData[start] & 255));
      
      hitbox.image = this.image;
      hitbox.srcX = x;
      hitbox.flipped = flip;
      if(flip)
         hitbox.originX = (w - 1) - hx;
      else
         hitbox.originX = hx;
      hitbox.srcY = y;
      hitbox.width = w;
      hitbox.height = h;
      hitbox.originY = hy;
   }

   /**
    * In the mode where matchType is false, the first entry whose type isn't 3 wins.
    * Otherwise the first entry whose type equals type wins. If neither matches, this returns {0,
    * 0}.
    */
   private int[] findEntryBytes(int index, boolean matchType, int type)
   {
      int[] entry = new int[2];

      int baseIndex = index * 16;
      // Entries start at byte 6 and are 5 bytes each, so the loop inspects bytes 6 and 11.
      baseIndex += 6;

      boolean found = false;
      int entries = 0;

      while(!found && entries < 2)
      {
         byte entryType = frameData[baseIndex];
         if((!matchType && (entryType != 3)) ||
            (matchType && (type == entryType)))
         {
            found = true;
            baseIndex += 1;
            entry[0] = (frameData[baseIndex++] << 8) | (frameData[baseIndex++] & 255);
            entry[1] = (frameData[baseIndex++] << 8) | (frameData[baseIndex++] & 255);
         }
         else
         {
            entries++;
            baseIndex += 5;
         }
      }

      if(!found)
      {
         entry[0] = 0;
         entry[1] = 0;
      }

      return entry;
   }

   /**
    * Overwrites the two shorts of the frame's first entry, high byte first, leaving its type byte
    * as it was. Always returns true.
    */
   public final boolean setFrameEntry(int index, int type, int[] data)
   {
      int baseIndex = index * 16;
      baseIndex += 6;

      baseIndex++; // skip entry type

      frameData[baseIndex++] = (byte)(data[0] >> 8);
      frameData[baseIndex++] = (byte)(data[0]);
      frameData[baseIndex++] = (byte)(data[1] >> 8);
      frameData[baseIndex] = (byte)(data[1]);

      return true;
   }
}
