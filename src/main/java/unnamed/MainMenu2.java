/*
 * Draws and drives a six-item main menu. onLoad fills the back buffer with a gradient, draws the
 * title artwork through the given Graphics, and picks a centered or right-aligned layout, storing
 * menuX, anchor and menuBottom. paint copies the back buffer and lays the items out from those
 * fields, highlighting the selected item with a different font. onKey moves selected between 1 and
 * 6 and opens the matching screen, showing loading text while the game screen is being opened.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu2 extends Scene {

    /**
     * Controls whether paint draws the two softkey labels. onShow sets it, and it is cleared
     * before the game-select and options screens open.
     */
    public boolean softkeysShown;
    /**
     * Menu position, kept from 1 to 6 by onKey and started at 1 by onEnter. paint draws the
     * matching item with frenchFont and the others with labelFont.
     */
    public int selected;
    /**
     * Set by onLoad; paint places the first item 109 pixels above it.
     */
    public int menuBottom;
    public int menuX;
    public boolean loading;
    public int anchor;
    public static String difficultyLabel;

    public void onEnter(Object param) {
        super.ready = true;
        selected = 1;
    }

    public void onShow() {
        softkeysShown = true;
    }

    public void onLoad(Graphics g, int width, int height) {
        Image title;
        Image sub;
        try {
            title = Image.createImage("/tetris/tlogo.png");
            sub = Image.createImage("/tetris/game.png");
        } catch (IOException e) {
            return;
        }
        // The sub-image is shifted up by 10 pixels per mode step. With the 10-pixel clip below,
        // only one 10-pixel band of it shows.
        int bandOffset = 10 * GameScene.gameMode;
        // The label defaults to the mode 0 name and is replaced only for modes 1 and 2, so any
        // other mode value keeps the mode 0 text.
        difficultyLabel = Strings2.texts[Strings2.modeName0];
        if (GameScene.gameMode == 1) {
            difficultyLabel = Strings2.texts[Strings2.modeName1];
        }
        if (GameScene.gameMode == 2) {
            difficultyLabel = Strings2.texts[Strings2.modeName2];
        }
        HudRenderer.fillGradient(GameCanvas2.backBuffer, -1);
        // Vertical space left after the title, a 10-pixel margin and 63 pixels for items, split in
        // thirds. For example, height 320 and a 60-pixel title give (320 - 10 - 60 - 63) / 3 = 62,
        // which takes the centered branch with menuBottom 258.
        int menuY = (height - 0x0A - title.getHeight() - 7 * 9) / 3;
        // With room to spare, the title is centered and the difficulty name is drawn as text.
        // Otherwise the title sits at the top left, items are right-aligned 4 pixels from the
        // edge, and the mode is shown as a clipped band of the sub image.
        if (menuY > 2) {
            menuX = width / 2;
            anchor = 1;
            g.drawImage(title, 1 + (width - title.getWidth()) / 2 + 4, menuY, Graphics.TOP | Graphics.LEFT);
            HudRenderer.frenchFont.drawString(g, difficultyLabel, menuX, menuY + title.getHeight() * 2 / 3 - 5, 1);
            menuBottom = height - menuY;
        } else {
            menuX = width - 4;
            anchor = 2;
            g.drawImage(title, 4, 11, Graphics.TOP | Graphics.LEFT);
            g.setClip(0x0C, 4 + title.getHeight() * 2 / 3, sub.getWidth(), 0x0A);
            g.drawImage(sub, 0x0C, 4 + title.getHeight() * 2 / 3 - bandOffset, Graphics.TOP | Graphics.LEFT);
            menuBottom = height - 4;
        }
    }

    public void paint(Graphics g, boolean full) {
        g.drawImage(GameCanvas2.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (!loading) {
            // Items are 14 pixels apart, starting 109 above menuBottom. With menuBottom 258 they
            // land at 149, 163, 177, 191, 205 and 219.
            int y = menuBottom - 74 - 35;
            // The first item's label depends on GameCanvas2.locked, but its action is always to
            // start "tetris".
            if (selected == 1) {
                if (!GameCanvas2.locked) {
                    HudRenderer.frenchFont.drawString(g, Strings2.texts[Strings2.textIndex13], menuX, y, anchor);
                } else {
                    HudRenderer.frenchFont.drawString(g, Strings2.texts[Strings2.textIndex32], menuX, y, anchor);
                }
                y += 14;
            } else {
                if (!GameCanvas2.locked) {
                    HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex13], menuX, y, anchor);
                } else {
                    HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex32], menuX, y, anchor);
                }
                y += 14;
            }
            if (selected == 2) {
                HudRenderer.frenchFont.drawString(g, Strings2.texts[Strings2.gameTypeLabel], menuX, y, anchor);
                y += 14;
            } else {
                HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.gameTypeLabel], menuX, y, anchor);
                y += 14;
            }
            if (selected == 3) {
                HudRenderer.frenchFont.drawString(g, Strings2.texts[Strings2.recordsLabel], menuX, y, anchor);
                y += 14;
            } else {
                HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.recordsLabel], menuX, y, anchor);
                y += 14;
            }
            if (selected == 4) {
                HudRenderer.frenchFont.drawString(g, Strings2.texts[Strings2.helpPageLabel], menuX, y, anchor);
                y += 14;
            } else {
                HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.helpPageLabel], menuX, y, anchor);
                y += 14;
            }
            if (selected == 5) {
                HudRenderer.frenchFont.drawString(g, Strings2.texts[Strings2.optionsLabel], menuX, y, anchor);
                y += 14;
            } else {
                HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.optionsLabel], menuX, y, anchor);
                y += 14;
            }
            if (selected == 6) {
                HudRenderer.frenchFont.drawString(g, Strings2.texts[Strings2.aboutLabel], menuX, y, anchor);
            } else {
                HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.aboutLabel], menuX, y, anchor);
            }

            // The softkey labels use fixed positions at y 305: x 2 left-anchored and x 237
            // right-anchored, whatever width and height onLoad received.
            if (softkeysShown) {
                HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.selectKeyLabel], 2, 305, 0);
                HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex18], 237, 305, 2);
            }
        } else {
            // The text goes both to the screen and into the back buffer, so it remains after the
            // next paint copies the back buffer.
            HudRenderer.smallFont.drawString(g, Strings2.texts[Strings2.textIndex19],
                GameCanvas2.getScreenWidth() / 2, GameCanvas2.getScreenHeight() - 19, 1);
            HudRenderer.smallFont.drawString(GameCanvas2.backBuffer.getGraphics(), Strings2.texts[Strings2.textIndex19],
                GameCanvas2.getScreenWidth() / 2, GameCanvas2.getScreenHeight() - 19, 1);
            GameCanvas2.initBar();
        }
    }

    public boolean onKey(int keyCode) {
        // While GameCanvas2.busy is set, every key is swallowed. The method returns true for every
        // key code, handled or not.
        if (GameCanvas2.busy) {
            return true;
        }
        switch (keyCode) {
            case 1:
                // Movement stops at 1 and 6 without wrapping, and a repaint happens only when
                // selected actually changed.
                if (selected > 1) {
                    selected--;
                    GameCanvas2.repaintNow();
                }
                break;
            case 2:
                if (selected < 6) {
                    selected++;
                    GameCanvas2.repaintNow();
                }
                break;
            // Three key codes share the action that activates the current item.
            case 5:
            case 22:
            case 24:
                switch (selected) {
                    case 0:
                        StoreScreen.pendingPurchase = true;
                        GameCanvas2.exit();
                        break;
                    case 1:
                        // loading is raised only for the duration of clearAndOpenScreen. It is cleared
                        // afterwards, so a paint during that call shows the loading text.
                        loading = true;
                        GameCanvas2.repaintNow();
                        GameCanvas2.clearAndOpenScreen("tetris", null);
                        loading = false;
                        break;
                    case 2:
                        // The softkey labels are hidden and Settings.stopCurrent is called before
                        // switching to game select. Options does the same, and onShow sets the
                        // flag again.
                        softkeysShown = false;
                        Settings.stopCurrent();
                        GameCanvas2.openScreen("gameselect", null);
                        break;
                    case 3:
                        // When GameCanvas2.locked is set, the unavail screen opens in place of
                        // records.
                        if (GameCanvas2.locked) {
                            GameCanvas2.openScreen("unavail", null);
                        } else {
                            GameCanvas2.openScreen("records", null);
                        }
                        break;
                    case 4:
                        GameCanvas2.openScreen("help", null);
                        break;
                    case 5:
                        softkeysShown = false;
                        Settings.stopCurrent();
                        GameCanvas2.openScreen("options", null);
                        break;
                    case 6:
                        GameCanvas2.openScreen("about", null);
                        break;
                }
                break;
            case 23:
                // Key 23 opens an exit confirmation screen rather than exiting directly.
                GameCanvas2.openScreen("exitconfirm", null);
                break;
        }
        return true;
    }
}
