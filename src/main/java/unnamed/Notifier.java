package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

/**
 * The game's dialogs: one message canvas at a time, laid over the screen that asked for it, and
 * the relay of the main menu's keys. state is the kind of dialog (0 message, 1 ok/exit, 2 yes/no,
 * 4 main menu, 5 start/exit, 6 and 7 get/exit); {@link DialogCanvas} picks its soft keys by it.
 * The listener gets the code of the command that closed the dialog, which is the command's
 * priority.
 */
public final class Notifier implements CommandListener {
    /**
     * Created on the first getInstance, then shared by every screen.
     */
    private static Notifier instance;

    public static boolean flushOnSelect;

    /**
     * Must be set before showDialog shows a dialog; nothing here assigns it.
     */
    public Display display;
    public int state;
    /** True while a dialog of this notifier is on the display. */
    public boolean showing;

    /**
     * The priority is the code the listener gets: ok 1, yes 2, back and cancel 3, exit 4.
     */
    public Command okCommand = new Command("", Command.OK, 1);
    public Command yesCommand = new Command("", Command.OK, 2);
    public Command backCommand = new Command("", Command.BACK, 3);
    public Command cancelCommand = new Command("", Command.CANCEL, 3);
    public Command exitCommand = new Command("", Command.EXIT, 4);

    private CommandListener2 listener;
    private AppBase returnScreen;
    private DialogCanvas dialog;

    public static Notifier getInstance() {
        if (instance == null) {
            instance = new Notifier();
        }
        return instance;
    }

    /**
     * Type 4 only takes the listener: the main menu is its own canvas.
     */
    public void showDialog(CommandListener2 l, byte type, String title, String body) {
        listener = l;
        // Cleared so that a return screen left by an earlier message cannot take this dialog's
        // command from the listener.
        returnScreen = null;
        state = type;
        // Type 4 keeps the previous dialog and leaves showing as it was.
        if (type != 4) {
            dialog = new DialogCanvas(this, 0, title);
            dialog.setBody(body);
            showing = true;
            display.setCurrent(dialog);
        }
    }

    /** The about box; its "no" key (code 3) leaves it. */
    public void showDialog(CommandListener2 l) {
        showDialog(l, (byte) 2, Strings.about, MainCanvas.getInstance().loadText("about.txt", 0));
    }

    /** Shows the given entry of a text file. */
    public void showPagedText(CommandListener2 l, String title, String file, int entry) {
        showDialog(l, (byte) 0, title, MainCanvas.getInstance().loadText(file, entry));
    }

    /** A notice; its ok goes back to the given screen. */
    public void showMessage(AppBase screen, String text) {
        showDialog(null, (byte) 0, "", text);
        // Set after showDialog, because showDialog clears it.
        returnScreen = screen;
    }

    public Displayable getDisplayable() {
        return dialog;
    }

    /** A screen switch takes the display from the dialog. */
    public void refresh() {
        showing = false;
    }

    public void commandAction(Command c, Displayable d) {
        // Any command closes the dialog, whichever key it was.
        showing = false;
        if (returnScreen != null) {
            AppBase screen = returnScreen;
            // Cleared before the switch, so the next dialog's commands reach its listener.
            returnScreen = null;
            display.setCurrent(screen.getDisplayable());
        } else if (listener != null) {
            // The cast keeps the low byte, which is enough for priorities 1 to 4.
            listener.handleCommand((byte) c.getPriority());
        }
    }

    /**
     * Breaks the text into lines no wider than maxWidth, at spaces; '|' and '\n' start a new line.
     */
    public static String wrapText(String text, Font font, int maxWidth) {
        StringBuffer out = new StringBuffer();
        String line = "";
        // The added '\n' flushes the last word and line. For "a b" the output is "a b\n", and the
        // final substring trims the newline.
        text = text.replace('|', '\n') + "\n";
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ' || c == '\n') {
                String word = text.substring(start, i);
                // A word wider than maxWidth is not split; it stands alone on its own line.
                if (line.length() > 0 && font.stringWidth(line + " " + word) > maxWidth) {
                    out.append(line).append('\n');
                    line = word;
                } else {
                    line = line.length() > 0 ? line + " " + word : word;
                }
                if (c == '\n') {
                    out.append(line).append('\n');
                    line = "";
                }
                start = i + 1;
            }
        }
        // out always ends with the '\n' that flushed the last line, so this drops exactly that
        // character.
        return out.toString().substring(0, out.length() - 1);
    }
}
