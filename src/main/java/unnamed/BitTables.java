package unnamed;

/**
 * Two rectangles of four entries, x, y, width and height: the loading screen's progress bar and
 * the content area of the dialogs.
 */
public final class BitTables {

    public static final int[] progressBar = {
            30,
            253,
            179,
            9
    };

    public static final int[] dialogArea = { 12, 50, 220, 243 };
}
