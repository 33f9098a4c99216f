package unnamed;

/**
 * The map's projection. A tile is a diamond 32 pixels wide and 16 high (two by two blocks of the
 * scroller); +x runs down to the right and +y down to the left.
 */
public final class MapData {
    // Centre of tile (x, y) in scroller pixels; a fresh array, as callers change it in place.
    public static int[] tileToScreen(int x, int y) {
        // Tile (0, 0) is centred at (0, 8). Tile (1, 0) is centred at (16, 16), and tile (0, 1) at
        // (-16, 16).
        return new int[]{(x - y) << 4, ((x + y) << 3) + 8};
    }

    // The tile whose diamond holds the scroller pixel.
    public static int[] screenToTile(int px, int py) {
        // This inverts tileToScreen: pixel (16, 16) gives (48 >> 5, 16 >> 5) = (1, 0). The >>
        // floors, so pixels left of or above tile 0 give negative tiles.
        return new int[]{(px + 2 * py) >> 5, (2 * py - px) >> 5};
    }
}
