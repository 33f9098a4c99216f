package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * The gem game's help (screen 3): the text of help.txt in a message dialog; ok goes back to the
 * menu.
 */
public final class HelpScreen3 extends AppBase {

    public final Displayable getDisplayable() {
        Notifier.getInstance().showPagedText(this, Strings.help, "help.txt", 0);
        return Notifier.getInstance().getDisplayable();
    }

    public final void handleCommand(byte command) {
        // Every command, whatever its value, returns to screen 0.
        App.instance.switchScreen((byte) 0);
    }
}
