/*
 * Confirmation scene for clearing scores, offering No (id 0) and Yes (id 1). A confirm key closes
 * the scene either way, and only Yes first clears all achievements and saves the preferences.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends Scene {

    public OptionPanel menu;

    public final void onEnter(Object data) {
        this.menu = new OptionPanel("basic", Strings2.texts[Strings2.clearScoresTitle]);
        MenuItem item = new MenuItem(0, Strings2.texts[Strings2.noLabel]);
        this.menu.addItem(item);

        item = new MenuItem(1, Strings2.texts[Strings2.yesLabel]);
        this.menu.addItem(item);

        this.menu.layout();
    }

    public final void onExit() {
        this.menu = null;
    }

     public final void paint(Graphics g, boolean full) {
        this.menu.paint(g);
    }

    public final boolean onKey(int key) {
            if (this.menu.handleKey(key)) {
                GameCanvas2.repaintNow();
                return true;
            }

            // Any key the panel does not consume, other than 5 and 22, is swallowed with no
            // effect, since onKey always returns true.
            if ((key == 5) || (key == 22)) {
                if (this.menu.getSelectedId() == 1) {
                    Achievements.clearAll();
                    GameCanvas2.savePrefs();
                }
                GameCanvas2.closeTopScreen();
            }
            return true;
    }

}
