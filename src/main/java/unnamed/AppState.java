package unnamed;

/**
 * The gem game's build switches, and its way to the full game.
 */
public final class AppState {
    /** Language menu and flags on the loading screen. */
    public static boolean localized = false;
    public static boolean debugLog = false;
    /** Dialogs of state 5 and up draw the splash image in place of the dialog frame. */
    public static boolean useSplash = false;
    /** The menu leads with the full-game row, and exit and new game ask first. */
    public static boolean extended = true;
    /** The options upsell lists its yes and no lines. */
    public static boolean promptExtras = false;
    public static String splashPath = "/gems/splash.png";

    /**
     * Gets the full game: leaves for the shell, whose store page opens the item's buy link when it
     * shows again.
     */
    public static void setCurrent(MainCanvas game) {
        // Set before flush so the store page finds the purchase pending when the shell shows it
        // again.
        StoreScreen.pendingPurchase = true;
        game.flush();
    }
}
