package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Options menu built each time the scene is entered; the music toggle appears only when music is
 * available, so item ids are not contiguous.
 */
public final class MenuScreen2 extends Scene {

    public OptionPanel menu;
    
    public final void onEnter(Object data) {
        menu = new OptionPanel("basic", Strings2.texts[Strings2.textIndex24], 1);
        MenuItem item = new MenuItem(0, Strings2.texts[Strings2.textIndex25]);
        menu.addItem(item);

        if (Settings.isMusicAvailable()) {
            item = new MenuItem(1, Strings2.texts[Strings2.textIndex22]);
            item.setKind(3);
            // Kind 3 items hold a value; 0 means music on and 1 means off, the reverse of the
            // boolean.
            item.value = Settings.isMusicEnabled() ? 0 : 1;
            menu.addItem(item);
        }
        item = new MenuItem(2, Strings2.texts[Strings2.textIndex26]);
        menu.addItem(item);
        
        menu.layout();
        // Marks the canvas cache for rebuild after the menu is laid out, then asks for garbage
        // collection.
        GameCanvas2.cache.pending = true;
        System.gc();
    }

    public final void onPause() {
        // Writes the toggle back only when the toggle item exists, since item 1 is added only
        // under the same check.
        if (Settings.isMusicAvailable())
            Settings.setMusicEnabled(this.menu.getValue(1) == 0);
    }

    public final void onExit() {
        this.menu = null;
    }

    public final void onLeave() {
        this.menu.drawFrame();
    }

    public final void paint(Graphics g, boolean full) {
        this.menu.paint(g);
        if (!full)
        GameCanvas2.repaintScreen();
    }
     public final boolean onKey(int key) {
        if (this.menu.handleKey(key)) {
            // Switching the toggle to off with a select or direction key turns music off at once
            // and plays a cue, rather than waiting for pause.
            if ((this.menu.getSelectedId() == 1) && (this.menu.getValue(1) == 1) && ((key == 5) || (key == 22) || (key == 3) || (key == 4))) {
                Settings.setMusicEnabled(false);
                Settings.playSound("clear", 0);
            }
            GameCanvas2.refreshScreen();
            return true;
        }

        // Keys 5 and 22 both act as select; any other key the panel did not consume only repaints.
        if ((key == 5) || (key == 22)) {
            switch (this.menu.getSelectedId()) {
                case 0:
                    GameCanvas2.closeOverlay();
                    GameCanvas2.popScreen();
                    break;
                case 2:
                    GameCanvas2.showScreen("endgameconfirm", null);
                    break;
                // No item with id 3 is added in this scene.
                case 3:
                    GameCanvas2.showOverlay("demosplash", null);
                    break;
            }
        }
        GameCanvas2.repaintScreen();
        return true;
    }

    public final boolean onTick() {
        return true;
    }
}
