/*
 * Cycles through MenuEntry offers, showing each one's preview, description and a blinking hint,
 * and opens an offer's link on the buy keys. load builds the fonts, hint sprites and info box that
 * selectItem and update use, then selects the starting entry. mode sets the softkeys: 0 plays a
 * demo through leaveScreen, 1 adds arrows and browsing, and 2 makes the back key exit the
 * application. leaveScreen shows a logo first, and three seconds later launches the chosen program
 * with a mode 2 store as its exit screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import shell.core.Main;

public final class StoreScreen extends Scene2 {

    /**
     * Set elsewhere to request a purchase; load clears it and opens the selected entry's link at
     * once.
     */
    public static boolean pendingPurchase = false;

    private Image background2;

    /**
     * Offers shown by the screen; browsing only stops on entries whose type is 0 or 1.
     */
    private MenuEntry[] items;

    private int selected;

    private AnimatedSprite preview;

    private AnimatedSprite[] descLines;

    private AnimatedSprite[] headerSprites;

    private AnimatedSprite infoBox;

    /**
     * Left navigation arrow.
     */
    private AnimatedSprite leftArrow;

    /**
     * Right navigation arrow.
     */
    private AnimatedSprite rightArrow;

    /**
     * Blink timer for the header sprites; they are hidden during the first 250ms of each second.
     */
    private int blinkTime;

    /**
     * Countdown until the left arrow returns to its normal frame after a press.
     */
    private int leftArrowTimer;

    /**
     * Countdown until the right arrow returns to its normal frame after a press.
     */
    private int rightArrowTimer;

    private TextFont messageFont;

    private TextFont softkeyFont;

    private TextFont softkeySelectFont;

    /**
     * Read by load to choose arrows and the right softkey, so it must be set before load runs.
     */
    public int mode = 1;

    /**
     * True between the two calls of leaveScreen; while it is set, update only runs the exit timer.
     */
    private boolean exitPending = false;

    /**
     * Grows by dt on every update and is reset to 0 by showExitPreview, so the three-second wait
     * starts from the logo.
     */
    private int exitTimer = 0;

    public StoreScreen(Image background2, MenuEntry[] items, int selected) {
        this.background2 = background2;
        this.items = items;
        this.selected = selected;
    }

    public final void load() {
        if (pendingPurchase) {
            pendingPurchase = false;
            AppHost.openUrl(items[selected].link);
        }

        if (background2 != null) {
            setBackground(background2);
        } else {
            setBackground(AppHost.loadImage("background.png"));
        }

        messageFont = new TextFont("message-font");
        Image arrowImg = AppHost.loadImage("buy-flasher.png");
        // Wraps the hint 10 pixels narrower than the hint image so the text fits on it.
        String[] msgLines = messageFont.wrapText(Strings3.getItHint, arrowImg.getWidth() - 10);
        headerSprites = new AnimatedSprite[msgLines.length + 1];
        // 17 is the MIDP TOP|HCENTER anchor, so the image and the hint lines under it are centred
        // on x 120.
        headerSprites[0] = new AnimatedSprite(arrowImg, 120, 110);
        headerSprites[0].setAnchor(17);

        for (int i = 0; i < msgLines.length; i++) {
            // Hint lines sit 20 pixels apart from 117, so three lines fall at 117, 137 and 157.
            int y = 117 + i * 20;
            Image rendered = messageFont.renderText(msgLines[i]);
            headerSprites[i + 1] = new AnimatedSprite(rendered, 120, y);
            headerSprites[i + 1].setAnchor(17);
        }

        // These lines are replaced straight away, because selectItem below removes them and builds
        // lines from the selected entry's description.
        descLines = new AnimatedSprite[msgLines.length];
        int descY = 273;
        if (msgLines.length > 1) {
            // Raises the block by half a line, so two lines at 263 and 283 centre on 273.
            descY -= 10;
        }

        for (int i = 0; i < msgLines.length; i++) {
            Image rendered = messageFont.renderText(msgLines[i]);
            descLines[i] = new AnimatedSprite(rendered, 120, descY);
            descLines[i].setAnchor(3);
            addSprite(descLines[i]);
            descY += 20;
        }

        infoBox = new AnimatedSprite("buy-info-box.png", 120, 250);
        infoBox.setAnchor(17);
        addSprite(infoBox);

        softkeyFont = new TextFont("softkey-font");
        softkeySelectFont = new TextFont("softkey-select-font");

        // Must follow the creation of headerSprites and infoBox, both of which selectItem uses.
        selectItem(selected);

        if (mode == 1) {
            Image arrowImage = AppHost.loadImage("arrows.png");
            // The left arrow uses frames 0 (normal) and 1 (pressed), the right arrow frames 2 and
            // 3. Anchors 6 and 10 are VCENTER|LEFT and VCENTER|RIGHT at the screen edges.
            leftArrow = new AnimatedSprite(arrowImage, 2, 2, 1, 124);
            leftArrow.setAnchor(6);
            addSprite(leftArrow);
            rightArrow = new AnimatedSprite(arrowImage, 2, 2, 239, 124);
            rightArrow.setAnchor(10);
            rightArrow.setFrame(2);
            addSprite(rightArrow);
        } else {
            this.leftArrow = null;
            this.rightArrow = null;
        }

        if (mode == 2) {
            setRightPanel(TextFont.buildTwoLineImage(Strings3.exitLabel,
                    softkeyFont, softkeySelectFont));
        } else {
            setRightPanel(TextFont.buildTwoLineImage(Strings3.backLabel,
                    softkeyFont, softkeySelectFont));
        }
    }

    /**
     * Select a menu item and display its preview image.
     *
     * Non-free items show their wrapped description and the blinking header; free
     * items get a text overlay on the preview instead.
     */
    private void selectItem(int idx) {
        selected = idx;
        removeSprite(preview);
        if (descLines != null) {
            for (int i = 0; i < descLines.length; i++) {
                removeSprite(descLines[i]);
            }

            descLines = null;
        }

        for (int i = 0; i < headerSprites.length; i++) {
            removeSprite(headerSprites[i]);
        }

        // Entries keyed free get a text overlay on the preview instead of the info box and
        // description.
        boolean free = "free".equals(items[selected].key);
        Image img;
        // A placeholder from AppHost.loadImage is treated as a missing icon and replaced by the
        // not-available screen.
        if ((img = AppHost.loadImage(items[selected].iconPath)) == AppHost.placeholderImage()) {
            img = AppHost.loadImage("/screens/not_available.png");
        }

        if (free) {
            img = withFreeOverlay(img, items[selected].description);
        }

        preview = new AnimatedSprite(img, 120, 124);
        preview.setAnchor(3);
        addSprite(preview);
        if (free) {
            infoBox.setVisible(false);
            // With the info box hidden, the preview moves down by half the box's height.
            preview.moveToY(preview.getLayerY() + (infoBox.getHeight() / 2));
        } else {
            infoBox.setVisible(true);
            // Wraps at 216 pixels; the lines are placed as in load, 20 apart around y 273.
            String[] descText = messageFont.wrapText(items[selected].description, 216);
            descLines = new AnimatedSprite[descText.length];
            int lineY = 273;
            if (descText.length > 1) {
                lineY -= 10;
            }
            for (int i = 0; i < descText.length; i++) {
                Image rendered = messageFont.renderText(descText[i]);
                descLines[i] = new AnimatedSprite(rendered, 120, lineY);
                descLines[i].setAnchor(3);
                addSprite(descLines[i]);
                lineY += 20;
            }
            for (int i = 0; i < headerSprites.length; i++) {
                addSprite(headerSprites[i]);
            }
            // Restarting the blink hides the hint for its first 250 ms after each selection.
            blinkTime = 0;
        }
        // Left softkey label is play demo in mode 0; otherwise it is OK for free entries and get
        // game for the rest.
        if (mode == 0) {
            setLeftPanel(TextFont.buildTwoLineImage(Strings3.playDemoLabel, softkeyFont,
                    softkeySelectFont));
        } else if (free) {
            setLeftPanel(TextFont.buildTwoLineImage(Strings3.okLabel, softkeyFont,
                    softkeySelectFont));
        } else {
            setLeftPanel(TextFont.buildTwoLineImage(Strings3.getGameLabel, softkeyFont,
                    softkeySelectFont));
        }
    }

    private void showExitPreview() {
        exitPending = true;
        // Drawn from the top-left corner (anchor 20 is TOP|LEFT); a missing image falls back to
        // the not-available screen.
        Image logoImg = AppHost.loadImage("/o2.png");
        if (logoImg == AppHost.placeholderImage()) {
            logoImg = AppHost.loadImage("/screens/not_available.png");
        }

        preview = new AnimatedSprite(logoImg, 0, 0);
        preview.setAnchor(20);
        addSprite(preview);

        exitTimer = 0;
    }

    /**
     * Update store animation, input, and auto-exit behavior.
     *
     * Handles CTA text blinking, arrow animations, and store exit countdown.
     */
    public final void update(int dt) {
        exitTimer += dt;
        if (exitPending) {
            // After 3000 ms the second leaveScreen call launches the selected program.
            if (exitTimer > 3000) {
                leaveScreen();
            }
            return;
        }

        blinkTime += dt;
        if (blinkTime >= 1000) {
            // Keeps the timer within 0 to 999: 900 plus a dt of 200 gives 100, which hides the
            // hint.
            blinkTime %= 1000;
        }

        for (int i = 0; i < headerSprites.length; i++) {
            headerSprites[i].setVisible(blinkTime >= 250);
        }

        if (leftArrow != null && leftArrowTimer > 0) {
            leftArrowTimer -= dt;
            if (leftArrowTimer <= 0) {
                leftArrow.setFrame(0);
            }
        }

        if (rightArrow != null && rightArrowTimer > 0) {
            rightArrowTimer -= dt;
            if (rightArrowTimer <= 0) {
                rightArrow.setFrame(2);
            }
        }

        // Key 13 is checked first. Keys 12 and 5 also open the link, but only while 13 is up. Key
        // 14 exits in mode 2 or goes to a ListMenu otherwise. Browsing keys act only in mode 1.
        if (AppHost.isKeyDown(13)) {
            setLeftPanelVisible(true);
            if (mode == 0) {
                leaveScreen();
            } else {
                AppHost.openUrl(items[selected].link);
            }
        } else if (!AppHost.isKeyDown(12) && !AppHost.isKeyDown(5)) {
            if (AppHost.isKeyDown(14)) {
                setRightPanelVisible(true);
                if (mode == 2) {
                    AppHost.exit();
                } else {
                    AppHost.setNextScreen(new ListMenu());
                }
            } else if (mode == 1) {
                if (AppHost.isKeyDown(15) || AppHost.isKeyDown(4)) {
                    // Steps back with wrap-around to the last entry, skipping entries whose type
                    // is not 0 or 1; at least one such entry must exist for the loop to stop.
                    do {
                        --selected;
                        if (selected < 0) {
                            selected = items.length - 1;
                        }
                    } while (items[selected].type != 1 && items[selected].type != 0);

                    selectItem(selected);
                    if (leftArrow != null) {
                        leftArrow.setFrame(1);
                        // The pressed frame stays for 250 ms, then update restores frame 0.
                        leftArrowTimer = 250;
                    }
                } else if (AppHost.isKeyDown(16) || AppHost.isKeyDown(6)) {
                    do {
                        ++selected;
                        if (selected >= items.length) {
                            selected = 0;
                        }
                    } while (items[selected].type != 1 && items[selected].type != 0);

                    selectItem(selected);
                    if (rightArrow != null) {
                        rightArrow.setFrame(3);
                        rightArrowTimer = 250;
                    }
                }
            }
        } else {
            AppHost.openUrl(items[selected].link);
        }
    }

    private void leaveScreen() {
        // Built up front so the launched program gets a mode 2 store, whose back softkey exits the
        // application.
        StoreScreen exitScreen = new StoreScreen(null, items, selected);
        exitScreen.mode = 2;
        if (!exitPending) {
            showExitPreview();
        } else {
            exitPending = false;
            // The launch target follows the selected index, not the entry's type. Index 0 and
            // index 1 each pick a fixed program, and any other index picks the HighScoreScreen.
            // Each first gets Strings3's language in its own string table.
            if (selected == 0) {
                Strings2.language = Strings3.getLanguage();
                Main.launch(new GameCanvas2(), exitScreen);
            } else if (selected == 1) {
                GameView.setLanguage(Strings3.getLanguage());
                Main.launch(new Game(), exitScreen);
            } else {
                Strings.applyLanguage(Strings3.getLanguage());
                Main.launch(new HighScoreScreen(), exitScreen);
            }

        }
    }

    /**
     * Draws the icon into a new mutable image of the same size and writes two centred text blocks
     * on it with its own free-font.
     */
    private static Image withFreeOverlay(Image icon, String topText) {
        TextFont messageFont = new TextFont("free-font");
        int imgW = icon.getWidth();
        int imgH = icon.getHeight();
        Image combined = Image.createImage(imgW, imgH);
        Graphics g = combined.getGraphics();
        g.drawImage(icon, 0, 0, 20);
        String[] topLines = messageFont.wrapText(topText, 160);
        // Centres the block vertically on y 46: two lines give 46 - 2 * 20 / 2 = 26, so they fall
        // at 26 and 46.
        int topY = 46 - topLines.length * 20 / 2;

        for (int i = 0; i < topLines.length; i++) {
            messageFont.drawText(g, topLines[i],
                    (imgW - messageFont.stringWidth(topLines[i])) / 2, topY);
            topY += 20;
        }

        String[] freeLines = messageFont.wrapText(Strings3.getGameHint, 160);
        // Same layout as the top block, but centred on y 212.
        int freeY = 212 - freeLines.length * 20 / 2;

        for (int i = 0; i < freeLines.length; i++) {
            messageFont.drawText(g, freeLines[i],
                    (imgW - messageFont.stringWidth(freeLines[i])) / 2, freeY);
            freeY += 20;
        }

        return combined;
    }
}
