package unnamed;

/**
 * Receives the code of the command that closed a {@link Notifier} dialog: 1 ok, 2 yes, 3 back or
 * no, 4 exit.
 */
public interface CommandListener2 {
    /**
     * Called once for each closed dialog, with one of the codes above.
     */
    void handleCommand(byte command);
}
