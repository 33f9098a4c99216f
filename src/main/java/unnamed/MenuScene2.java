package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two-item confirmation. Confirming the item with id 1 ends the game for the main menu and the other
 * closes the menu. The slot constructor argument is ignored.
 */
public final class MenuScene2 extends Scene {
    public static int SLOT_FIRST = 0;
    public static int SLOT_SECOND = 1;
    public OptionPanel menu;

    public MenuScene2() {
    }

    public MenuScene2(int slot) {
    }

    public final void onEnter(Object data) {
        this.menu = new OptionPanel("basic", Strings2.texts[Strings2.endGameTitle]);
        this.menu.addItem(new MenuItem(0, Strings2.texts[Strings2.noLabel]));
        this.menu.addItem(new MenuItem(1, Strings2.texts[Strings2.yesLabel]));
        this.menu.layout();
    }

    public final void onExit() {
        this.menu = null;
    }

    public final void paint(Graphics graphics, boolean redraw) {
        this.menu.paint(graphics);
    }

    public final boolean onKey(int key) {
        // A key the menu consumes itself only repaints it.
        if (this.menu.handleKey(key)) {
            GameCanvas2.repaintNow();
        } else if (key == 5 || key == 22) {
            if (this.menu.getSelectedId() == 1) {
                GameCanvas2.clearAndOpenScreen("mainmenu", null);
            } else {
                GameCanvas2.closeTopScreen();
            }
        }

        return true;
    }
}
