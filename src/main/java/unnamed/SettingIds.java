package unnamed;

/**
 * Setting ids that have no row in the options list. An unregistered id reads as on in
 * {@link SaveGame#isSettingOn(byte)}.
 */
public final class SettingIds {
    public static final byte hints = -1;
}
