package unnamed;

/**
 * Quarter turns of tile vectors, in the order of the facings: +x, -y, -x, +y.
 */
public final class Rotation {
    public static void rotate(int[] vec, int quarterTurns) {
        // -1 & 3 is 3, so a negative count turns the other way.
        int turns = quarterTurns & 3;
        for (int i = 0; i < turns; i++) {
            int x = vec[0];
            // Each quarter turn maps (x, y) to (y, -x); for example, (1, 0) becomes (0, -1).
            vec[0] = vec[1];
            vec[1] = -x;
        }
    }
}
