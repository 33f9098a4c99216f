/*
 * Keeps a wrap-around off-screen image of 8x8 cells around the view, rebuilds cells by layering
 * isometric tile pieces and non-fixed sprites in depth order, and blits the image to the screen.
 * Subclasses supply tile lookup and coverage masks through the abstract methods, which drawTiles
 * calls for each cell. initBuffer must run before setViewPosition, which fills the whole buffer;
 * after that, scrollTo refills only the strips a move exposes, and addSprite, removeSprite and
 * repaintRegion refill the cells a non-fixed sprite touches. drawScreen blits the buffer, then
 * draws fixed sprites each frame in a topological depth order and redraws over each one the parts
 * that are nearer than it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class TiledScroller {
   /**
    * The image wraps both ways: world pixel (x, y) is stored at (x mod bufferWidth, y mod
    * bufferHeight), so scrolling refills cells instead of moving pixels.
    */
   private Image buffer;           // scrolling tile buffer
   private Graphics bufferGraphics;// and its graphics object
   private int columns;
   private int rows;
   private int bufferWidth;
   private int bufferHeight;
   /**
    * Highest depth drawn in each buffer cell, indexed column + row * columns, or Integer.MIN_VALUE
    * if nothing was drawn; drawScreen compares fixed-sprite depths against it.
    */
   private int[] tileDepths;       // depth array for the tiles
   /**
    * Invariant: scrollX == viewX - 8 and scrollY == viewY - 8, because setViewPosition sets both
    * and scrollTo moves both by the same diff.
    */
   private int scrollX;            // current scroll position
   private int scrollY;            // (one tile less than view position)
   public int viewX;              // view X position
   public int viewY;              // view Y
   public int frameCount = 0;     // incremented on each tile draw

   /**
    * The mask methods return coverage bits that drawTiles ORs together until a cell is fully
    * hidden. getEdgeMask may receive -1, because drawTiles calls it before checking whether
    * findTile found a tile. getTileIndex and findTile return -1 for no tile; any other index
    * selects an 8-pixel band of source rows.
    */
   public abstract int getTopEdgeMask(int tileIndex);
   public abstract int getSideEdgeMask(int tileIndex);
   public abstract int getEdgeMask(int tileIndex);
   public abstract int getTileIndex(int sheetX, int sheetY, int depth);
   public abstract int findTile(int sheetX, int sheetY, int depth, final int suffix);
   public Image primaryImage;
   public Image secondaryImage;

   /**
    * Stack of pending draws with eight ints per entry: depth, image selector, source x, source y,
    * width, height, destination x, destination y. Its 256 ints hold 32 entries.
    */
   public int[] drawQueue = new int[256];
   /**
    * Per-call scratch list of the non-fixed sprites that overlap the cell being drawn; 64 slots.
    */
   public Hitbox[] visibleSprites = new Hitbox[64];
   /**
    * Head of a doubly linked list through Hitbox.next and prev; new sprites go at the front.
    */
   private Hitbox firstSprite;
   private Vector sortedSprites = new Vector();

   /**
    * Renders sheet cell (sheetX, sheetY) into the 8x8 area at (posX, posY) of g, keeping only
    * parts with depth above drawDepth. Larger depth is nearer and is drawn later. Tile pieces are
    * gathered front to back with early cut-off, then popped back to front with sprites interleaved
    * between them.
    */
   public final void drawTiles (
         Graphics g, int posX, int posY, int sheetX, int sheetY,
         int drawDepth, boolean storeDepth) {
      int mask;
      int mask2;           // edge masks
      int tileX;           // x tile coord
      int tileY;           // y tile coord
      int tileIndex;       // current tile index
      int queuePos;        // 1 for odd columns
      int queueCount = 0;  // number of objects in draw queue
      int visibleCount = 0;// number of visible sprites
      int maxTileDepth = Integer.MIN_VALUE;
      int imageSelector = 0;     // which tile image to draw
      int depth = drawDepth;

      frameCount++;

      // Find all sprites that overlap this area.

      for (Hitbox sprite = firstSprite; sprite != null; sprite = sprite.next) {
         if (!sprite.fixed) {
            // A sprite's depth is sampled at the cell column's centre pixel, sheetX * 8 + 4, and
            // the same point is used for sorting and interleaving below.
            depth = sprite.depthAt((sheetX << 3) + 4);
            // Keeps sprites nearer than drawDepth whose rectangle (position minus origin, plus
            // size) overlaps the cell's world pixels [sheetX*8, sheetX*8+8) by [sheetY*8,
            // sheetY*8+8). Their depths also raise maxTileDepth, so the stored cell depth accounts
            // for sprites drawn into the buffer.
            if (depth > drawDepth && sprite.x + sprite.width - sprite.originX > (sheetX << 3) && sprite.y + sprite.height - sprite.originY > (sheetY << 3) && sprite.x - sprite.originX < ((sheetX + 1) << 3) && sprite.y - sprite.originY < ((sheetY + 1) << 3)) {
               visibleSprites[visibleCount++] = sprite;
               if (depth > maxTileDepth) {
                  maxTileDepth = depth;
               }
            }
         }
      }

      // Sort the sprites by depth, highest depth first.

      for (int sweep = visibleCount - 1; sweep > 0; sweep--) {
         // Bubble sort into descending depth: the nearest sprite ends at index 0 and the farthest
         // at visibleCount - 1, which is where the draw loop pops from.
         for (int sort_I = 0; sort_I < sweep; sort_I++) {
            if (visibleSprites[sort_I].depthAt((sheetX << 3) + 4) < visibleSprites[sort_I + 1].depthAt((sheetX << 3) + 4)) {
               Hitbox temp = visibleSprites[sort_I];
               visibleSprites[sort_I] = visibleSprites[sort_I + 1];
               visibleSprites[sort_I + 1] = temp;
            }
         }
      }

      // Draw all the map tiles.

      mask = 0;
      mask2 = 0;
      // Converts the cell to isometric map coordinates, where each pair of sheet columns shares
      // one map step. Example: sheetX = 4, sheetY = 3 gives tileX = 5, tileY = 1 and queuePos = 0;
      // an odd column sets queuePos to 1 and shifts which half-tile pieces apply.
      tileX = (sheetX >> 1) + sheetY;
      tileY = -(sheetX >> 1) + sheetY;
      queuePos = sheetX & 1;
      // Depth of the nearest layer, i = 9. In the example it is ((15 + 10) << 2) + 2 = 102. Each
      // layer is 8 lower (two steps of 4), so layer 0 starts at 30.
      depth = ((tileX + 9 + 1 + (tileY + 9)) << 2) + 2;
      int i = 9;
      // Walks layers from nearest to farthest. It stops when depth can no longer beat drawDepth,
      // or when mask reaches 15: all four coverage bits are set, so anything farther is hidden.
      while (i >= 0 && depth > drawDepth) {

         // Side pieces come from primaryImage and are 7 wide. The source x of 0 or 7 and the
         // destination offset pick the half that matches column parity. A piece is skipped when
         // the bits it covers are already set in mask.
         if ((tileIndex = getTileIndex(tileX + i + 1, tileY + i, i)) != -1) {
            if ((mask & 1) != 1 && depth > drawDepth) {
               drawQueue[queueCount++] = depth;
               drawQueue[queueCount++] = 0;
               drawQueue[queueCount++] = 7 * queuePos;
               drawQueue[queueCount++] = tileIndex << 3;
               drawQueue[queueCount++] = 7;
               drawQueue[queueCount++] = 4;
               drawQueue[queueCount++] = posX + (1 - queuePos);
               drawQueue[queueCount++] = posY + 4;
               if (depth > maxTileDepth) {
                  maxTileDepth = depth;
               }
               if ((mask |= (getSideEdgeMask (tileIndex) & 1)) == 15) {
                  break;
               }
            }
         }

         // Pieces pushed after each depth -= 4 are farther, so they are drawn earlier.
         depth -= 4;

         tileIndex = findTile(tileX + i + queuePos, tileY + i - queuePos, i,
                              1 - queuePos);

         mask2 = getEdgeMask(tileIndex);
         if (tileIndex != -1) {
            if ((mask & mask2) != mask2 && depth > drawDepth) {
               drawQueue[queueCount++] = depth;
               drawQueue[queueCount++] = 1;
               drawQueue[queueCount++] = 0;
               drawQueue[queueCount++] = tileIndex << 3;
               drawQueue[queueCount++] = 8;
               drawQueue[queueCount++] = 8;
               drawQueue[queueCount++] = posX;
               drawQueue[queueCount++] = posY;
               if (depth > maxTileDepth) {
                  maxTileDepth = depth;
               }
               if ((mask |= getTopEdgeMask(tileIndex)) == 15) {
                  break;
               }
            }
         }

         if ((tileIndex = getTileIndex(tileX + i + queuePos, tileY + i - queuePos,
              i)) != -1) {
            if ((mask & 6) != 6 && depth > drawDepth) {
               drawQueue[queueCount++] = depth;
               drawQueue[queueCount++] = 0;
               drawQueue[queueCount++] = 7 * (1 - queuePos);
               drawQueue[queueCount++] = tileIndex << 3;
               drawQueue[queueCount++] = 7;
               drawQueue[queueCount++] = 8;
               drawQueue[queueCount++] = posX + queuePos;
               drawQueue[queueCount++] = posY;
               if (depth > maxTileDepth) {
                  maxTileDepth = depth;
               }
               if ((mask |= (getSideEdgeMask(tileIndex) & 6)) == 15) {
                  break;
               }
            }
         }

         depth -= 4;

         tileIndex = findTile(tileX + i, tileY + i - 1, i - 1, queuePos);

         // This piece takes the tile's upper 4 source rows into the cell's lower 4 rows, so its
         // edge bits shift right by two to line up with mask. The piece that follows does the
         // reverse with a left shift masked to 12.
         mask2 = (getEdgeMask(tileIndex) >> 2);
         if (tileIndex != -1) {
            if ((mask & mask2) != mask2 && depth > drawDepth) {
               drawQueue[queueCount++] = depth;
               drawQueue[queueCount++] = 1;
               drawQueue[queueCount++] = 0;
               drawQueue[queueCount++] = tileIndex << 3;
               drawQueue[queueCount++] = 8;
               drawQueue[queueCount++] = 4;
               drawQueue[queueCount++] = posX;
               drawQueue[queueCount++] = posY + 4;
               if (depth > maxTileDepth) {
                  maxTileDepth = depth;
               }
               if ((mask |= (getTopEdgeMask(tileIndex) >> 2)) == 15) {
                  break;
               }
            }
         }

         tileIndex = findTile(tileX + i, tileY + i - 1, i, queuePos);

         mask2 = ((getEdgeMask(tileIndex) << 2) & 12);

         if (tileIndex != -1) {
            if ((mask & mask2) != mask2 && depth > drawDepth) {
               drawQueue[queueCount++] = depth;
               drawQueue[queueCount++] = 1;
               drawQueue[queueCount++] = 0;
               drawQueue[queueCount++] = (tileIndex << 3) + 4;
               drawQueue[queueCount++] = 8;
               drawQueue[queueCount++] = 4;
               drawQueue[queueCount++] = posX;
               drawQueue[queueCount++] = posY;
               if (depth > maxTileDepth) {
                  maxTileDepth = depth;
               }
               if ((mask |= ((getTopEdgeMask(tileIndex) << 2) & 12)) == 15) {
                  break;
               }
            }
         }

         if ((tileIndex = getTileIndex(tileX + i, tileY + i - 1, i)) != -1) {
            if ((mask & 8) != 8 && depth > drawDepth) {
               drawQueue[queueCount++] = depth;
               drawQueue[queueCount++] = 0;
               drawQueue[queueCount++] = 7 * queuePos;
               drawQueue[queueCount++] = (tileIndex << 3) + 4;
               drawQueue[queueCount++] = 7;
               drawQueue[queueCount++] = 4;
               drawQueue[queueCount++] = posX + (1 - queuePos);
               drawQueue[queueCount++] = posY;
               if (depth > maxTileDepth) {
                  maxTileDepth = depth;
               }
               if ((mask |= (getSideEdgeMask(tileIndex) & 8)) == 15) {
                  break;
               }
            }
         }

         i--;
      }

      // Store the maximum depth when updating the tile map.

      if (storeDepth) {
         // posX and posY are buffer pixels here, so posX >> 3 is the buffer column. Only
         // fillRegion passes true.
         tileDepths[(posX >> 3) + (posY >> 3) * (columns)] = maxTileDepth;
      }

      if (visibleCount > 0) {
         // Sprites can reach past the cell, so drawing is clipped to its 8x8 area; tile pieces
         // alone stay inside it.
         g.setClip(posX, posY, 8, 8);
      }

      // Pops the last-pushed entry first, which is the farthest, so nearer pieces overdraw farther
      // ones. The values go into reused locals: tileY and tileX are the destination, tileIndex the
      // height, queuePos the width, mask the source y and mask2 the source x.
      while (queueCount > 0) {
         tileY = drawQueue[--queueCount];
         tileX = drawQueue[--queueCount];
         tileIndex = drawQueue[--queueCount];
         queuePos = drawQueue[--queueCount];
         mask = drawQueue[--queueCount];
         mask2 = drawQueue[--queueCount];
         imageSelector = drawQueue[--queueCount];
         depth = drawQueue[--queueCount];

         // Before each tile piece, draws every remaining sprite farther than it, farthest first. A
         // sprite's world position maps into the cell by subtracting sheetX * 8 and adding posX.
         while (visibleCount > 0 && visibleSprites[visibleCount - 1].depthAt(
              (sheetX << 3) + 4) < depth) {
            Hitbox sprite = visibleSprites[--visibleCount];
            int spriteX = sprite.x - sprite.originX;
            int spriteY = sprite.y - sprite.originY;
            SpriteUtil.drawImage(
                  g, sprite.image, sprite.srcX, sprite.srcY, sprite.width,
                  sprite.height, sprite.flipped ? Sprite.TRANS_MIRROR :
                  Sprite.TRANS_NONE, posX - ((sheetX << 3) - spriteX),
                  posY - ((sheetY << 3) - spriteY), Graphics.TOP | Graphics.LEFT);
         }

         SpriteUtil.drawImage(g, imageSelector == 0 ? primaryImage : secondaryImage, mask2,
                              mask, queuePos, tileIndex, Sprite.TRANS_NONE, tileX, tileY, Graphics.TOP | Graphics.LEFT);
      }

      // Sprites nearer than every queued piece are drawn on top, last.
      while (visibleCount > 0) {
         Hitbox sprite = visibleSprites[--visibleCount];
         int spriteX = sprite.x - sprite.originX;
         int spriteY = sprite.y - sprite.originY;
         SpriteUtil.drawImage(g, sprite.image, sprite.srcX, sprite.srcY, sprite.width,
               sprite.height, sprite.flipped ? Sprite.TRANS_MIRROR :
                     Sprite.TRANS_NONE, posX - ((sheetX << 3) - spriteX), posY - ((sheetY << 3) - spriteY), Graphics.TOP | Graphics.LEFT);
      }

      // Resets the clip to the full buffer size, whatever g is.
      g.setClip(0, 0, bufferWidth, bufferHeight);
   }

   /**
    * width and height are in cells. Two extra cells each way form the margin that scrollTo refills
    * off screen; for example, 20x15 becomes 22x17 cells, 176x136 pixels.
    */
   public final void initBuffer(int width, int height) {
      columns = (width + 2);
      rows = (height + 2);
      bufferWidth = ((width + 2) << 3);
      bufferHeight = ((height + 2) << 3);

      releaseBuffer();
      buffer = SpriteUtil.createImage(bufferWidth + 8, bufferHeight + 8);
      bufferGraphics = buffer.getGraphics();
      tileDepths = new int[columns * rows];
   }

   public final void releaseBuffer() {
      buffer = null;
      bufferGraphics = null;
      tileDepths = null;
   }

   // Construct a buffer region by RENDERING the tiles involved.

   private void fillRegion(int bufferX, int bufferY, int w, int h)
   {
      // Refills a w x h pixel rectangle of the buffer from (bufferX, bufferY), wrapping across its
      // edges, by calling drawTiles with storeDepth true on each cell touched. A negative start is
      // wrapped only once.
      if(bufferX < 0)
         bufferX += bufferWidth;
      if(bufferY < 0)
         bufferY += bufferHeight;

      // Buffer column and row holding the scroll-origin cell, made non-negative because % keeps
      // the sign.
      int top_left_x=(( scrollX>>3)%this.columns);
      int top_left_y=(( scrollY>>3)%this.rows);
      if(top_left_x<0)top_left_x+=this.columns;
      if(top_left_y<0)top_left_y+=this.rows;
      // During a sub-cell scroll, the origin column is refilled a slice of rows at a time. mask_x
      // counts the rows of that column that already show the next wrap; for example, rows = 12 and
      // scrollX & 7 = 4 give 6. mask_y does the same for the origin row.
      int mask_x=((scrollX&7)*this.rows)>>3;
      int mask_y=((scrollY&7)*this.columns)>>3;

      int offset_x=(scrollX>>3)-top_left_x;
      int offset_y=(scrollY>>3)-top_left_y;

      int tileWidth;
      int tileHeight;

      for(int y=bufferY; h>0; h-=tileHeight)
      {
         // tileHeight is what is left of the current cell, cut to the remaining height, so each
         // step ends on a cell boundary.
         tileHeight=8-(y&7);
         if(tileHeight>h)tileHeight=h;
         for(int x=bufferX, w2=w; w2>0; w2-=tileWidth)
         {
            tileWidth=8-(x&7);
            if(tileWidth>w2)tileWidth=w2;
            int tile_x=offset_x+(x>>3);
            int tile_y=offset_y+(y>>3);
            // Cells left of the origin column, or in it above mask_x, show sheet cells one buffer
            // width further on. The row test mirrors this.
            if((x >> 3)<top_left_x || ((x >> 3)==top_left_x && (y >> 3)<mask_x))
               tile_x+=columns;
            if((y >> 3)<top_left_y || ((y >> 3)==top_left_y && (x >> 3)<mask_y))
               tile_y+=rows;

            // Redraws the whole containing cell even when only part of it is in the rectangle.
            drawTiles(this.bufferGraphics,x&~7,y&~7,tile_x,tile_y,-1024,true);

            if((x += tileWidth)>=bufferWidth)x-=bufferWidth;
         }
         if((y += tileHeight)>=bufferHeight)y-=bufferHeight;
      };
   }

   /**
    * Refills the part of a world-pixel rectangle that lies inside [viewX - 16, viewX +
    * bufferWidth), and the same vertically; returns if nothing is left. Example: viewX = 100, x =
    * 50, width = 60 becomes x = 84, width = 26.
    */
   public final void repaintRegion(int x, int y, int width, int height) {
      // Clip the region to the buffered area around the view.

      if(x<viewX-16)
      {
         width-=(viewX-16)-x;
         x=viewX-16;
      }
      if(x+width>viewX+bufferWidth)
      {
         width=(viewX+bufferWidth)-x;
      };
      if(width<=0)return;
      if(y<viewY-16)
      {
         height-=(viewY-16)-y;
         y=viewY-16;
      }
      if(y+height>viewY+bufferHeight)
      {
         height=(viewY+bufferHeight)-y;
      }
      if(height<=0)return;
      // A negative coordinate gives a negative remainder, which fillRegion wraps back.
      fillRegion(x%(bufferWidth),y%(bufferHeight),width,height);
   }

   /**
    * Jumps the view and refills the entire buffer; the scroll origin sits one cell up-left of the
    * view.
    */
   public final void setViewPosition(int x, int y)  {
      viewX = x;
      viewY = y;
      scrollX = x - 8;
      scrollY = y - 8;
      fillRegion(0, 0, bufferWidth, bufferHeight);
   }

   // Scroll at most one tile per step, refilling the strip that comes into view.

   public final void scrollTo(int x, int y) {
      // Each pass moves left to the previous multiple of 8 or to x, whichever is closer. Example:
      // viewX = 13, x = 0 moves by 5 to 8, then by 8 to 0.
      while(viewX>x)
      {
         int diff=(viewX-1)&~7;
         if((diff=viewX-diff)>viewX-x)
            diff=viewX-x;
         viewX-=diff;
         scrollX-=diff;
         // The column is refilled in row slices proportional to the sub-cell offset, so a full
         // cell of scrolling refills it exactly once. start and end are pixel rows rounded down to
         // cells.
         int start=(((scrollX&7)*rows)&~7);
         int end=((((scrollX&7)+diff)*rows)&~7);
         fillRegion((scrollX&~7)%bufferWidth,start,8,end-start);
      }
      while(viewX<x)
      {
         int diff=(viewX+8)&~7;
         if((diff-=viewX)>x-viewX)
            diff=x-viewX;
         viewX+=diff;
         int start=(((scrollX&7)*rows)&~7);
         int end=((((scrollX&7)+diff)*rows)&~7);
         // The slice and column use the scroll position before the move. That column, left of the
         // view, now shows cells one buffer width to the right.
         int oldScrollX=scrollX;
         scrollX+=diff;
         fillRegion((oldScrollX&~7)%bufferWidth,start,8,end-start);
      }
      // Vertical moves mirror the horizontal ones with rows and columns swapped.
      while(viewY>y)
      {
         int diff=(viewY-1)&~7;
         if((diff=viewY-diff)>viewY-y)
            diff=viewY-y;
         viewY-=diff;
         scrollY-=diff;
         int start=(((scrollY&7)*columns)&~7);
         int end=((((scrollY&7)+diff)*columns)&~7);
         fillRegion(start,(scrollY&~7)%bufferHeight,end-start,8);
      }
      while(viewY<y)
      {
         int diff=(viewY+8)&~7;
         if((diff-=viewY)>y-viewY)
            diff=y-viewY;
         viewY+=diff;
         int start=(((scrollY&7)*columns)&~7);
         int end=((((scrollY&7)+diff)*columns)&~7);
         int oldScrollY=scrollY;
         scrollY+=diff;
         fillRegion(start,(oldScrollY&~7)%bufferHeight,end-start,8);
      }
   }

   // Insert a sprite into the display list.

   public final synchronized void addSprite(Hitbox s,boolean needsUpdate) {
      // Links s at the head in constant time; s must not already be listed.
      if(firstSprite != null)
         firstSprite.prev=s;
      s.next=firstSprite;
      s.prev=null;
      firstSprite=s;

      // Non-fixed sprites are drawn into the buffer, so their area is refilled with s now linked
      // in. Fixed sprites are drawn by drawScreen each frame instead.
      if(needsUpdate && !s.fixed) {
         repaintRegion(s.x - s.originX, s.y - s.originY, s.width, s.height);
      }
   }

   // Remove a sprite from the display list.

   public final synchronized void removeSprite(Hitbox s,boolean needsUpdate)
   {
      // s must be in the list; its own next and prev are left unchanged.
      if(s.next != null)
         s.next.prev=s.prev;
      if(s.prev == null) firstSprite = s.next;
      else s.prev.next = s.next;

      // Refilled after unlinking, so drawTiles no longer sees s and redraws the area without it.
      if(needsUpdate && !s.fixed) {
         repaintRegion(s.x - s.originX,s.y - s.originY,s.width,s.height);
      }
   }

   private static int compareOverlap(Hitbox a, Hitbox b) {
      // Orders two sprites by their depth at the midpoint of their horizontal overlap, using
      // inclusive pixel bounds; pairs that do not overlap return 0. Example: a spans 0..15 and b
      // spans 10..29; a ends first, so bestX = (10 + 15) >> 1 = 12.
      int ax1=a.x-a.originX;
      int ax2=a.x+(a.width-a.originX)-1;
      int ay1=a.y-a.originY;
      int ay2=a.y+(a.height-a.originY)-1;
      int bx1=b.x-b.originX;
      int bx2=b.x+(b.width-b.originX)-1;
      int by1=b.y-b.originY;
      int by2=b.y+(b.height-b.originY)-1;

      // If no overlap, then sprites are equal!

      if(ax2<bx1||bx2<ax1||ay2<by1||by2<ay1) return 0;

      // Find the middle of the horizontal overlap.

      int bestX=((ax1>=bx1&&ax2<=bx2)?ax1+ax2:(ax1<=bx1&&ax2>=bx2)?bx1+bx2:
         (ax2<bx2)?bx1+ax2:ax1+bx2)>>1;

      // Now find which sprite is closer to the screen at the overlap point.

      int adepth = a.depthAt(bestX);
      int bdepth = b.depthAt(bestX);
      // -1 means a is farther there and must be drawn before b.
      return adepth<bdepth?-1:adepth>bdepth?1:0;
   }

   // Perform a topological sort of the visible fixed sprites.

   public final synchronized void sortSprites()
   {
      // Fills sortedSprites with the visible fixed sprites, farther before nearer wherever they
      // overlap, by a topological sort driven by dependency counts.
      int comp;
      int x;
      int y;

      sortedSprites.removeAllElements();
      Hitbox first = null;
      for(Hitbox a = firstSprite;a != null;a = a.next) //  Scan the sprite chain...
      {
         x=a.x;
         x+=a.width-a.originX;
         y=a.y;
         y+=a.height-a.originY;
         // Visible means overlapping [viewX, viewX + bufferWidth - 16), the buffer minus its
         // two-cell margin, and likewise vertically.
         if(a.fixed&&x>viewX&&a.x-a.originX<viewX+(bufferWidth-16)&&y>viewY&&a.y-a.originY<viewY+(bufferHeight-16))
         {
            a.blockers.removeAllElements();
            a.dependencyCount=0;

            // Chains candidates through sortNext in reverse order. blockers and dependencyCount
            // live on the Hitbox, so they are reset here for each sort.
            a.sortNext = first;
            first = a;
         }
      }

      // We have built a linked list of sprites. Now we compare each sprite
      // to each other sprite, and work out which goes earlier in the sort.
      // If A is before B, we will note B on the list of A and count a
      // dependency for B. Then B cannot be inserted into the main sorted
      // list until A has been.


      for(Hitbox a = first;a!=null;a = a.sortNext)
      {
         // Each unordered pair is compared once; a.blockers lists the sprites that must come after
         // a.
         for(Hitbox b = a.sortNext;b != null;b = b.sortNext)
         {
            if((comp=compareOverlap(a,b))<0)
            {
               a.blockers.addElement(b);
               b.dependencyCount++;
            }
            if(comp>0)
            {
               b.blockers.addElement(a);
               a.dependencyCount++;
            }
         }
      }

      // Then build the topological list.

      Hitbox topHead=null;
      Hitbox topTail=null;
      // Seeds a FIFO queue, linked through topoNext, with the sprites that have nothing before
      // them.
      for(Hitbox a = first;a!=null;a=a.sortNext)
      {
         if(a.dependencyCount==0)
         {
            if(topHead!=null)
               topTail.topoNext=a;
            else topHead=a;
            topTail=a;
         }
      }
      // Each dequeued sprite is appended and releases its blockers; any blocker whose count
      // reaches zero joins the queue's tail. A sprite on a cycle never reaches zero and is left
      // out.
      while(topHead!=null)
      {
         Hitbox a = topHead;
         topHead = topHead.topoNext;
         a.topoNext = null;
         sortedSprites.size();
         sortedSprites.addElement(a);
         for(int i=0;i<a.blockers.size();i++)
         {
            Hitbox b = (Hitbox)a.blockers.elementAt(i);
            b.dependencyCount--;
            if(b.dependencyCount==0)
            {
               if(topHead!=null)
                  topTail.topoNext=b;
               else topHead=b;
               topTail=b;
            }
         }
      }
   }

   /**
    * Blits the buffer, then draws each fixed sprite in sortedSprites order and redraws only the
    * parts in front of it.
    */
   public final synchronized void drawScreen (Graphics g) {
      int offset_y=viewY%bufferHeight;
      int offset_x=viewX%bufferWidth;
      if(offset_y<0)offset_y+=bufferHeight;
      if(offset_x<0)offset_x+=bufferWidth;

      // Draws up to four copies of the buffer, each one buffer size apart, to cover the wrap seam;
      // a copy starting at or beyond bufferWidth - 16 is skipped.
      for(int view_y=-offset_y;view_y<bufferHeight-16;view_y+=bufferHeight)
      {
         for(int j=-offset_x;j<bufferWidth-16;j+=bufferWidth)
         {
            SpriteUtil.drawImage(g,buffer,j,view_y,Graphics.TOP | Graphics.LEFT);
         }
      }

      int x;
      int y;
      int x1;
      int x2;
      int y1;
      int y2;
      int tx;
      int toffset_y;
      int depth;

      sortSprites();

      Enumeration en=sortedSprites.elements();
      while(en.hasMoreElements())
      {
         Hitbox sprite = (Hitbox)en.nextElement();
         if(sprite.fixed)
         {
            x1=sprite.x-sprite.originX;
            x2=sprite.x+(sprite.width-sprite.originX);
            y1=sprite.y-sprite.originY;
            y2=sprite.y+(sprite.height-sprite.originY);
            if(x2>viewX&&y2>viewY&&x1<viewX+(bufferWidth-16)&&y1<viewY+(bufferHeight-16))
            {
               SpriteUtil.drawImage(g, sprite.image, sprite.srcX, sprite.srcY, sprite.width, sprite.height,
                     sprite.flipped? Sprite.TRANS_MIRROR: Sprite.TRANS_NONE,
                     sprite.x-sprite.originX-viewX,sprite.y-sprite.originY-viewY,Graphics.TOP | Graphics.LEFT);

               // Visits each on-screen 8-pixel column that the sprite touches. Example: x1 = 13,
               // x2 = 30 gives tx = 8, 16, 24.
               for(tx=x1&~7;tx<=((x2-1)&~7);tx+=8)
               {
                  if(tx>viewX-8&&tx<viewX+(bufferWidth-16))
                  {
                     if((x=((tx>>3)%this.columns))<0)
                     {
                        x+=this.columns;
                     }
                     depth=sprite.depthAt(tx+4);
                     for(toffset_y=y1&~7;toffset_y<=((y2-1)&~7);toffset_y+=8)
                     {
                        if(toffset_y>viewY-8&&toffset_y<viewY+(bufferHeight-16))
                        {
                           if((y=((toffset_y>>3)%this.rows))<0)
                              y+=this.rows;
                           // Only cells whose stored depth beats the sprite hold something in
                           // front of it. drawTiles redraws just those parts straight to the
                           // screen at view coordinates and leaves tileDepths unchanged.
                           if(depth<this.tileDepths[x+y*this.columns])
                              drawTiles(g, tx-viewX,toffset_y-viewY,tx>>3,toffset_y>>3, depth, false);
                        }
                     }
                  }
               }
            }
         }
      }
   }
}
