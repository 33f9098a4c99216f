package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The lot's projection: tile to scroller pixel and back.
 */
public class LifeGameProjectionTest {
    @Test
    public void everyPixelOfATileDiamondMapsBackToTheTile() {
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                int[] c = MapData.tileToScreen(x, y);
                // Centre, and just inside the four corners of the 32x16 diamond.
                int[][] points = {{0, 0}, {-15, 0}, {15, 0}, {0, -7}, {0, 7}};
                for (int i = 0; i < points.length; i++) {
                    assertArrayEquals(new int[]{x, y}, MapData.screenToTile(c[0] + points[i][0], c[1] + points[i][1]));
                }
            }
        }
        // +x runs down to the right, +y down to the left.
        assertArrayEquals(new int[]{16, 8 + 8}, MapData.tileToScreen(1, 0));
        assertArrayEquals(new int[]{-16, 8 + 8}, MapData.tileToScreen(0, 1));
    }
}
