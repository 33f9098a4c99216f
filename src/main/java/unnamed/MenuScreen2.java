/*
 * Pause menu scene offering continue, a sound toggle when Settings is available, and end game.
 * Item ids drive onKey: id 0 saves preferences and closes the menu, and id 2 opens the end-game
 * confirmation. The toggle's value is written back to Settings when the scene pauses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 extends Scene {

    public OptionPanel menu;
    
    public final void onEnter(Object data) {
        // Rebuilt on each entry and dropped in onExit, so onLeave and paint must only run between
        // the two.
        menu = new OptionPanel("basic", Strings2.texts[Strings2.pausedTitle], 1);
        MenuItem item = new MenuItem(0, Strings2.texts[Strings2.continueLabel]);
        menu.addItem(item);

        if (Settings.isAvailable()) {
            item = new MenuItem(1, Strings2.texts[Strings2.soundLabel]);
            item.setState(3);
            // Kind 3 items hold a value; 0 shows OFF (muted) and 1 shows ON, the reverse of the
            // boolean.
            item.value = Settings.isMuted() ? 0 : 1;
            menu.addItem(item);
        }
        item = new MenuItem(2, Strings2.texts[Strings2.endGameLabel]);
        menu.addItem(item);
        
        menu.layout();
        GameCanvas2.canvas.fullRepaint = true;
        System.gc();
    }

    public final void onPause() {
        // A toggle value of 0 means off, so muted is set exactly when the toggle shows OFF; the
        // check matches the one that added the item.
        if (Settings.isAvailable())
            Settings.setMuted(this.menu.getValue(1) == 0);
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
        GameCanvas2.forceRedraw();
    }
     public final boolean onKey(int key) {
        // The panel consumes navigation and toggle changes first; only keys it ignores reach the
        // selection handling below.
        if (this.menu.handleKey(key)) {
            // Switching the toggle to on with a select or direction key turns sound on at once
            // and plays a cue, rather than waiting for pause.
            if ((this.menu.getSelectedId() == 1) && (this.menu.getValue(1) == 1) && ((key == 5) || (key == 22) || (key == 3) || (key == 4))) {
                Settings.setMuted(false);
                Settings.play("clear", 0);
            }
            GameCanvas2.repaintNow();
            return true;
        }

        // Keys 5 and 22 confirm the highlighted item; the sound toggle, id 1, has no case here, so
        // confirming it does nothing.
        if ((key == 5) || (key == 22)) {
            switch (this.menu.getSelectedId()) {
                case 0:
                    GameCanvas2.savePrefs();
                    GameCanvas2.closeTopScreen();
                    break;
                case 2:
                    GameCanvas2.openScreen("endgameconfirm", null);
                    break;
                case 3:
                    GameCanvas2.openScreen("demosplash", null);
                    break;
            }
        }
        GameCanvas2.forceRedraw();
        return true;
    }

    public final boolean onTick() {
        return true;
    }
}
