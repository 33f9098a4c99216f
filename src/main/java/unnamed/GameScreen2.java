package unnamed;

/**
 * The lot under the map: its size in tiles, the floor tiles the scroller draws from the tile set,
 * and the tile queries of placement and path search. The lot has no region cells or waypoints:
 * every cell byte is 0, so a search goes straight for its goal.
 */
public abstract class GameScreen2 extends TiledScroller {
    // Level data of object type t (7..42) is resource 1000 + t.
    public int[] offsets = new int[36];
    private int lotColumns;
    private int lotRows;

    public GameScreen2(int columns, Sprite2 bgSprite, int rows) {
        this.lotColumns = columns;
        // The constructor takes columns, then the sprite, then rows.
        this.lotRows = rows;
        // The tile set's main image holds the floor pieces (8 pixels wide, one per 8-pixel row),
        // its second image the side pieces.
        this.secondaryImage = bgSprite.image;
        this.primaryImage = bgSprite.shadow;
        for (int i = 0; i < offsets.length; i++) {
            // Type 7 gets 1007 and type 42 gets 1042.
            offsets[i] = 1007 + i;
        }
    }

    public abstract SpriteObject objectAt(int x, int y);

    public final boolean inBounds(int x, int y) {
        // Valid tiles are 0..columns-1 by 0..rows-1.
        return x >= 0 && y >= 0 && x < lotColumns && y < lotRows;
    }

    // Every tile of the lot is floor.
    public final boolean isWalkable(int x, int y) {
        // Every tile is floor, so only objects block, through isOccupied.
        return true;
    }

    public final boolean isOccupied(int x, int y) {
        return objectAt(x, y) != null;
    }

    public final boolean isAllowed(int type) {
        return true;
    }

    public final byte getCell(int x, int y) {
        // With no region cells every byte is 0, which is why positionOf and the direction lists
        // return nothing.
        return 0;
    }

    public final int[] positionOf(byte waypoint) {
        return null;
    }

    public final byte[] linkedDirections(byte waypoint) {
        return new byte[0];
    }

    public final byte[] flagDirections(byte cell) {
        return new byte[0];
    }

    // No wall pieces.
    public final int getTileIndex(int blockX, int blockY, int layer) {
        // -1 means no tile, on any layer.
        return -1;
    }

    // The floor piece on the ground layer, also around the lot so no cell of the buffer stays
    // unpainted.
    public final int findTile(int blockX, int blockY, int layer, int half) {
        return layer == 0 ? 0 : -1;
    }

    // The floor piece is opaque and fills all four quarters of its cell.
    public final int getTopEdgeMask(int tileIndex) {
        return 15;
    }

    public final int getSideEdgeMask(int tileIndex) {
        return 0;
    }

    public final int getEdgeMask(int tileIndex) {
        // -1 masks nothing, and every real tile covers all four quarters, like the floor piece.
        return tileIndex == -1 ? 0 : 15;
    }
}
