/*
 * Holds one public static switch, which starts out enabled.
 */
package unnamed;

public final class Flags {
    public static boolean enabled = true;
}
