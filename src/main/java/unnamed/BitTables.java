package unnamed;

/**
 * Four-entry mask tables; rows and columns are indexed 0 to 3.
 */
public final class BitTables {

    public static final int[] rowMasks = {
            30,
            253,
            179,
            9
    };

    public static final int[] colMasks = { 12, 50, 220, 243 };
}
