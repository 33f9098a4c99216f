/*
 * Shows a menu of three game modes, each with a description wrapped to fit, and records the one
 * chosen. onEnter builds the panel and preselects GameScene.gameMode. onKey lets the panel handle
 * the key first; on confirm it saves the mode, sets ready and closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScene extends Scene {
    public OptionPanel board;

    public final void onEnter(Object arg) {
        this.ready = false;
        this.board = new OptionPanel("basic", Strings2.texts[Strings2.modeTitle]);
        // wrap turns the widest label's pixel width in the item font into a count of value-font
        // characters.
        int textWidth = this.board.maxLabelLength * this.board.style.itemFont.advance;
        int wrap = textWidth / this.board.style.valueFont.advance;
        MenuItem levelsItem;
        addWrappedLines(levelsItem = new MenuItem(0, Strings2.texts[Strings2.modeName0]), Strings2.texts[Strings2.modeInfo0], wrap);
        this.board.addItem(levelsItem);
        MenuItem timedItem;
        addWrappedLines(timedItem = new MenuItem(1, Strings2.texts[Strings2.modeName1]), Strings2.texts[Strings2.modeInfo1], wrap);
        this.board.addItem(timedItem);
        MenuItem linesItem;
        addWrappedLines(linesItem = new MenuItem(2, Strings2.texts[Strings2.modeName2]), Strings2.texts[Strings2.modeInfo2], wrap);
        this.board.addItem(linesItem);
        this.board.layout();
        // The item ids are 0 to 2, in the same order as the modes, so the stored mode selects its
        // own entry.
        this.board.select(GameScene.gameMode);
    }

    /**
     * Emits at most four lines. Each pass scans up to wrap characters and notes the last space; if
     * text remains, it cuts there and drops that space. With wrap 10, "Clear forty lines fast"
     * gives "Clear", "forty" and "lines fast". Any text left after four lines is not added.
     */
    private static void addWrappedLines(MenuItem item, String text, int wrap) {
        for (int line = 0; line < 4; ++line) {
            int lastSpace = 0;
            int len = text.length();
            int i = 0;
            while (i < len) {
                if (i >= wrap) {
                    break;
                }
                if (text.charAt(i) == ' ') {
                    lastSpace = i;
                }
                ++i;
            }
            if (i != len) {
                item.addLine(text.substring(0, lastSpace));
                text = text.substring(lastSpace + 1);
                continue;
            }
            item.addLine(text);
            return;
        }
    }

    public final void onExit() {
        this.board = null;
    }

    public final void paint(Graphics g, boolean input) {
        this.board.paint(g);
    }

    public final boolean onKey(int key) {
        if (this.board.handleKey(key)) {
            // Repaints only when the panel used the key.
            GameCanvas2.repaintNow();
            return true;
        }
        // Keys 5 and 22 confirm. When locked is set, any mode above 0 opens the unavail dialog
        // instead of being chosen.
        if (key == 5 || key == 22) {
            if (GameCanvas2.locked && (byte)this.board.getSelectedId() > 0) {
                GameCanvas2.openScreen("unavail", null);
            } else {
                GameScene.gameMode = (byte)this.board.getSelectedId();
                GameCanvas2.savePrefs();
                this.ready = true;
                GameCanvas2.closeTopScreen();
            }
        }
        // Returns true for every key, including keys that neither the panel nor the confirm branch
        // used.
        return true;
    }
}
