/*
 * Acts as the game's main full-screen canvas. Key callbacks turn device key codes into bit flags.
 * Those flags feed a per-frame press and release mask and a three-slot key history, which
 * getKeyState reads. paint draws according to Game.screen.state, and for the map states it adds a
 * HUD whose needs and skills panels slide against each other. The string table is read from a
 * resource named by the code given to setLanguage, so setLanguage must run before loadStringTable,
 * and loadImages must run before the first HUD frame. advanceKeyHistory ages the history and
 * clears the per-frame masks, so input for a frame must be read before it runs.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
    /**
     * Static handle that paint uses to reach drawHud, so it must point at the shown canvas before
     * a map state is painted.
     */
    public static GameView instance;
    /**
     * Text for the trial marker in the chosen language; it stays null until setLanguage sees one
     * of its five known codes.
     */
    public static String trialLabel = null;

    /**
     * For each need slot 0 to 5: the bar's x and the bar's bottom y inside the needs panel, in
     * pixels.
     */
    private static final int[][] slotPositions = {{22, 28}, {52, 28}, {78, 28}, {106, 28}, {137, 28}, {166, 28}};
    /**
     * For each skill bead: x and bottom y inside the skills panel; entry i serves skill slot i +
     * 6.
     */
    private static final int[][] beadPositions = {{25, 28}, {58, 28}, {95, 28}, {130, 28}, {164, 28}};
    private static String language;

    /**
     * When false, paint only resets the clip and draws nothing.
     */
    public boolean drawEnabled;

    /**
     * Slot 2 is the live held-key mask written by keyPressed and keyReleased. advanceKeyHistory
     * copies it into slot 1 and copies slot 1 into slot 0, so slot 1 is the newest snapshot and
     * slot 0 the one before it.
     */
    private int[] keyHistory;
    /**
     * These hold the flags pressed, and the flags released, since the last advanceKeyHistory,
     * which clears both. A flag in both means a tap within one frame.
     */
    private int pressedKeys;
    private int releasedKeys;
    private boolean needsPanelShown;
    private Image needsPanelBg;
    private Image skillsPanelBg;
    private Image needsBars;
    private Image skillBead;
    private Image skillGauge;
    private Image softkeyPanel;
    private Image phoneIcon;
    /**
     * Slide position from 0 to the needs panel height. At the full height the needs panel is up
     * and the skills panel is pushed down by that height; at 0 it is the reverse.
     */
    private int panelOffset;
    /**
     * One entry per string id, kept as bytes in the platform default encoding; getString decodes
     * them with that same encoding.
     */
    private byte[][] stringTable;

    public GameView() {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which build the
        // masks that getKeyState reads.
        super(false);
        this.setFullScreenMode(true);
        this.keyHistory = new int[3];
    }

    /**
     * drawHud uses each of these images without null checks, so this must run before a map state
     * is painted.
     */
    public final void loadImages() {
        this.needsPanelBg = SpriteUtil.loadImage("panels/NeedsPanel_BG", true);
        this.skillsPanelBg = SpriteUtil.loadImage("panels/SkillsPanel_BG", true);
        this.softkeyPanel = SpriteUtil.loadImage("panels/softkey_panel", true);
        this.needsBars = SpriteUtil.loadImage("panels/Needs_bars_ALL", true);
        this.skillBead = SpriteUtil.loadImage("panels/Skills_Bead_all", true);
        this.skillGauge = SpriteUtil.loadImage("panels/Skill_Gauge_strip", true);
        this.phoneIcon = SpriteUtil.loadImage("in_game_menus/phone", true);
        this.needsPanelShown = true;
        // Starting at the full panel height means the needs panel starts fully shown, since
        // needsPanelShown is set to true just above.
        this.panelOffset = this.needsPanelBg.getHeight();
    }

    public final void advanceKeyHistory(boolean finalFrame) {
        // Ages the snapshots: slot 0 takes slot 1 and slot 1 takes the live mask. Slot 2 keeps its
        // bits, so a held key still reads as down on the next frame.
        for (int i = 0; i < 2; i++) {
            this.keyHistory[i] = this.keyHistory[i + 1];
        }
        // A final advance, as in hideNotify, also empties the live mask, so every key reads as up
        // after the next advance.
        if (finalFrame) {
            this.keyHistory[2] = 0;
        }
        this.pressedKeys = 0;
        this.releasedKeys = 0;
    }

    // Combines this frame's presses/releases and the two older history frames into a state code.
    public final int getKeyState(int keyMask) {
        // keyReleased clears the live bit again, so a key pressed and released between two
        // advances never reaches a snapshot. This check still reports it as 2, the code
        // isKeyPressed looks for.
        if ((this.pressedKeys & this.releasedKeys & keyMask) != 0) {
            return 2;
        }
        // isDown reads the older snapshot (slot 0) and wasDown reads the newer one (slot 1).
        boolean wasDown = (this.keyHistory[1] & keyMask) != 0;
        boolean isDown = (this.keyHistory[0] & keyMask) != 0;
        // Results: 8 when the key is in both snapshots, 4 when it is only in the older one, 2 when
        // it is only in the newer one (just pressed), and 1 when it is in neither. Example: a key
        // held across two advances has its bit in both slots and gives 8.
        if (isDown) {
            return wasDown ? 8 : 4;
        }
        return wasDown ? 2 : 1;
    }

    // Maps device key codes to the game's key bit flags.
    public final int getGameAction(int keyCode) {
        int gameAction;
        // Listed codes are mapped first. The negative codes -1 to -4 share flags with keys 2, 8, 4
        // and 6, while -6 and -7 get their own flags, 512 and 1024. The default branch sits
        // mid-switch but only runs for codes that match no case.
        switch (keyCode) {
            case -7:
                gameAction = 1024;
                break;
            case -6:
                gameAction = 512;
                break;
            default:
                gameAction = 0;
                break;
            case Canvas.KEY_STAR:
                gameAction = 8192;
                break;
            case Canvas.KEY_NUM1:
                gameAction = 16;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                gameAction = 1;
                break;
            case Canvas.KEY_NUM3:
                gameAction = 32;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                gameAction = 4;
                break;
            case Canvas.KEY_NUM5:
                gameAction = 256;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                gameAction = 8;
                break;
            case Canvas.KEY_NUM7:
                gameAction = 64;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                gameAction = 2;
                break;
            case Canvas.KEY_NUM9:
                gameAction = 128;
                break;
            case Canvas.KEY_POUND:
                gameAction = 4096;
                break;
            case Canvas.KEY_NUM0:
                gameAction = 2048;
                break;
        }
        // Only unmatched codes fall back to MIDP's game action mapping. A device fire key whose
        // code is not listed still yields 256, the flag of key 5, and a code matching neither
        // table gives 0, which adds nothing to the masks.
        if (gameAction == 0) {
            switch (super.getGameAction(keyCode)) {
                case Canvas.UP:
                    gameAction = 1;
                    break;
                case Canvas.LEFT:
                    gameAction = 4;
                    break;
                case Canvas.RIGHT:
                    gameAction = 8;
                    break;
                case Canvas.DOWN:
                    gameAction = 2;
                    break;
                case Canvas.FIRE:
                    gameAction = 256;
                    break;
                case Canvas.GAME_A:
                    gameAction = 16;
                    break;
                case Canvas.GAME_B:
                    gameAction = 32;
                    break;
                case Canvas.GAME_C:
                    gameAction = 64;
                    break;
                case Canvas.GAME_D:
                    gameAction = 128;
                    break;
            }
        }
        return gameAction;
    }

    /**
     * True for a fresh press in the newest snapshot or for a tap within the current frame; holding
     * the key does not repeat it.
     */
    public final boolean isKeyPressed(int keyMask) {
        return this.getKeyState(keyMask) == 2;
    }

    /**
     * Reads a resource whose name holds the language code: a big-endian short count, then that
     * many modified-UTF-8 strings. Any failure, such as a missing resource, is printed and
     * swallowed. That leaves the table null, or with null entries after the last string read.
     */
    public final void loadStringTable() {
        DataInputStream stream = null;
        String language = getLanguage();

        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/sims2/").append(language).append("_s").toString()));
            this.stringTable = new byte[stream.readShort()][];

            for (int index = 0; index < this.stringTable.length; index++) {
                this.stringTable[index] = stream.readUTF().getBytes();
            }

            stream.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception here :").append(e).toString());
        }

    }

    /**
     * Stores the code that loadStringTable puts into the resource name. Any code other than the
     * five below leaves trialLabel as it was.
     */
    public static void setLanguage(String language) {
        GameView.language = language;
        if ("en".equals(language)) {
            trialLabel = "FREE TRIAL";
        } else if ("fr".equals(language)) {
            trialLabel = "D\u00c9MO GRATUITE";
        } else if ("it".equals(language)) {
            trialLabel = "PROVA GRATUITA";
        } else if ("de".equals(language)) {
            trialLabel = "FREIE TESTVERSION";
        } else if ("es".equals(language)) {
            trialLabel = "DEMO GRATIS";
        }

    }

    private static String getLanguage() {
        return language;
    }

    // Two entries get their year and contact text patched on lookup.
    public final String getString(int id) {
        // An id outside the table throws, as does any lookup before loadStringTable has filled it.
        String result = new String(this.stringTable[id]);
        if (id == 0x2e) {
            result = replaceAll(result, "2006", "2007");
        } else if (id == 0x14b) {
            result = replaceAll(result, "www.publisher.example", "help@publisher.example");
        }

        return result;
    }

    /**
     * Each pass searches from the start of the already rewritten text, so the loop stops only once
     * no occurrence is left. The replacements used by getString do not contain their search text.
     * Example: "2006-2006" becomes "2007-2006" on the first pass and "2007-2007" on the second.
     */
    private static String replaceAll(String source, String search, String replacement) {
        for (int index = source.indexOf(search); index != -1; index = source.indexOf(search)) {
            source = new StringBuffer().append(source.substring(0, index)).append(replacement).append(source.substring(index + search.length())).toString();
        }

        return source;
    }

    public final synchronized void paint(Graphics graphics) {
        // The clip is reset to 240 by 320 on every frame, which also drops any clip left over from
        // earlier drawing.
        graphics.setClip(0, 0, 240, 320);
        try {
            // The empty catch below swallows any exception in this block, so a failing panel,
            // character or layer ends the frame with only what was already drawn.
            if (this.drawEnabled) {
                Image background = Game.backgroundImage;
                // States 0, 9 and 10 skip the backdrop; in 9 and 10 the world map is painted first
                // instead.
                if (background != null && Game.screen.state != 9 && Game.screen.state != 0 && Game.screen.state != 0x0a) {
                    graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                switch (Game.screen.state) {
                    case 5:
                    case 6:
                    case 7:
                    case 17:
                    case 19:
                    case 21:
                    case 22:
                        // Within this group only state 7 shows the player and the first slot icon
                        // and gauge; every state in the group ends with the current dialog.
                        if (Game.screen.state == 7) {
                            if (Game.screen.player != null) {
                                Game.screen.player.paint(graphics, 108, 60);
                            }

                            graphics.drawImage(Game.slotImages[0], Game.slotPos[0][0], Game.slotPos[0][1], Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(Game.gaugeImages[0], Game.gaugePos[0][0], Game.gaugePos[0][1], Graphics.TOP | Graphics.LEFT);
                        }

                        MessageDialog.paintCurrent(graphics);
                        break;
                    case 9:
                    case 10:
                        WorldMap.instance.paint(graphics);
                        instance.drawHud(graphics);
                        WorldMap.instance.paintLabel(graphics);
                        MessageDialog.paintCurrent(graphics);
                        // Flag bit 4 of the screen adds its hudValue as a number anchored at the
                        // bottom right.
                        if ((Game.screen.flags & 4) != 0) {
                            SpriteUtil.drawNumber(graphics, Game.screen.hudValue, 236, 262, 16510213, Graphics.BOTTOM | Graphics.RIGHT);
                        }
                        break;
                    case 11:
                    case 12:
                    case 13:
                        Image panel = Game.panelImage;
                        if (panel != null) {
                            graphics.drawImage(panel, Game.panelX, Game.panelY, Graphics.TOP | Graphics.LEFT);
                        }

                        // All six slots are tried, and a null icon or gauge is skipped, so any
                        // slot may be empty.
                        for (int slot = 0; slot < 6; slot++) {
                            Image slotIcon = Game.slotImages[slot];
                            if (slotIcon != null) {
                                graphics.drawImage(slotIcon, Game.slotPos[slot][0], Game.slotPos[slot][1], Graphics.TOP | Graphics.LEFT);
                            }

                            Image itemGauge = Game.gaugeImages[slot];
                            if (itemGauge != null) {
                                graphics.drawImage(itemGauge, Game.gaugePos[slot][0], Game.gaugePos[slot][1], Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        if (Game.screen.state == 12 || Game.screen.state == 13) {
                            // States 12 and 13 need both player and rightCharacter set; a null
                            // here is caught below and ends the rest of the frame.
                            Game.screen.player.paint(graphics, 20, 100);
                            Game.screen.rightCharacter.paint(graphics, 220, 100);
                        }

                        MessageDialog.paintCurrent(graphics);
                }

                // State 14 paints only layers 17 and 18. Every other state paints all 19 layers in
                // index order, so higher indices end up on top.
                if (Game.screen.state == 14) {
                    if (Game.screen.layers[17] != null) {
                        Game.screen.layers[17].paint(graphics);
                    }

                    if (Game.screen.layers[18] != null) {
                        Game.screen.layers[18].paint(graphics);
                    }
                } else {
                    for (int layerIndex = 0; layerIndex < 19; layerIndex++) {
                        if (Game.screen.layers[layerIndex] != null) {
                            Game.screen.layers[layerIndex].paint(graphics);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        graphics.translate(graphics.getTranslateX(), graphics.getTranslateY());
    }

    public final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        this.pressedKeys |= gameAction;
        this.keyHistory[2] |= gameAction;
    }

    public final void keyReleased(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        this.releasedKeys |= gameAction;
        this.keyHistory[2] &= ~gameAction;
    }

    public final void showNotify() {
        Game.screen.resume();
    }

    /**
     * The final advance drops all held keys while the canvas is hidden; state 15 is the one state
     * not marked hidden.
     */
    public final void hideNotify() {
        this.advanceKeyHistory(true);
        if (Game.screen.state != 0x0f) {
            Game.screen.setHidden(true);
        }
    }

    /**
     * Only flips the target; updatePanelOffset then moves the panels over the next frames.
     */
    public final void togglePanels() {
        this.needsPanelShown = !this.needsPanelShown;
    }

    /**
     * The panel being hidden is drawn last, so it stays on top while it slides away. The softkey
     * bar and phone are drawn after both panels, so a panel sliding down passes behind them.
     */
    private void drawHud(Graphics graphics) {
        this.updatePanelOffset();
        this.drawActionGauge(graphics);
        if (this.needsPanelShown) {
            this.drawNeedsPanel(graphics);
            this.drawSkillsPanel(graphics);
        } else {
            this.drawSkillsPanel(graphics);
            this.drawNeedsPanel(graphics);
        }

        this.drawPhone(graphics);
    }

    private void drawNeedsPanel(Graphics graphics) {
        // Screens taller than 320 push the HUD down by the extra height, and shorter screens use
        // 0. Example: a 400-pixel-high canvas gives 80.
        int heightOffset = instance.getHeight() - 320;
        if (heightOffset < 0) {
            heightOffset = 0;
        }

        // The panel is anchored at its bottom. At full offset its bottom rests on the softkey bar;
        // at offset 0 it sits one panel height lower.
        int panelY = 320 + this.needsPanelBg.getHeight() - this.panelOffset - this.softkeyPanel.getHeight() + heightOffset;
        int panelX = 0;
        graphics.drawImage(this.needsPanelBg, panelX, panelY, Graphics.BOTTOM | Graphics.LEFT);

        for (int slot = 0; slot <= 5; slot++) {
            int needValue = Game.screen.getNeedLevel(slot);
            // Rounds need * 10 / 5120 up, then subtracts 1. Example: 2560 gives (25600 + 5119) /
            // 5120 - 1 = 4. A value of 1 gives 0 and a value of 0 gives -1, and neither draws a
            // bar.
            int frameIndex = (needValue * 10 + 5120 - 1) / 5120 - 1;
            if (frameIndex > 0 && frameIndex <= 10) {
                Image strip = this.needsBars;
                int clipX = panelX + slotPositions[slot][0];
                // The panel's top is panelY minus its height; the slot's y marks the bar's bottom,
                // so the 21-pixel bar height is subtracted.
                int clipY = panelY - this.needsPanelBg.getHeight() + slotPositions[slot][1] - 21;
                int[] oldClip = SpriteUtil.saveClip(graphics);
                // A 7-by-21 window shows one frame of the strip. The strip is shifted left by
                // frameIndex * 7 so that frame lines up with the window, and the old clip is
                // restored afterwards.
                graphics.setClip(clipX, clipY, 7, 21);
                graphics.drawImage(strip, clipX - frameIndex * 7, clipY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
            }
        }

    }

    private void drawActionGauge(Graphics graphics) {
        int heightOffset = instance.getHeight() - 320;
        if (heightOffset < 0) {
            heightOffset = 0;
        }

        // Values 0 to 9 each select a 4-pixel-wide gauge frame; any other value, including a
        // negative one, draws no gauge.
        byte actionProgress = Game.screen.actionProgress;
        Entity player = Game.screen.player;
        // Converts the tile position to screen pixels, makes it camera-relative and adds the
        // entity's own offset; the gauge is drawn 75 pixels above that point.
        int[] position = MapData.tileToScreen(player.posX, player.posY);
        position[0] -= WorldMap.instance.cameraX;
        position[1] -= WorldMap.instance.cameraY;
        int[] offset = player.getOffset();
        int gaugeX = position[0] + offset[0];
        int gaugeY = position[1] + offset[1] - 75 + heightOffset;
        if (actionProgress >= 0 && actionProgress < 10) {
            int[] oldClip = SpriteUtil.saveClip(graphics);
            graphics.setClip(gaugeX, gaugeY, 4, 11);
            graphics.drawImage(this.skillGauge, gaugeX - actionProgress * 4, gaugeY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    private void drawSkillsPanel(Graphics graphics) {
        int heightOffset = instance.getHeight() - 320;
        if (heightOffset < 0) {
            heightOffset = 0;
        }

        // Moves opposite to the needs panel: offset 0 puts its bottom on the softkey bar, and full
        // offset pushes it down by the needs panel height.
        int panelY = 320 + this.panelOffset - this.softkeyPanel.getHeight() + heightOffset;
        int panelX = 0;
        graphics.drawImage(this.skillsPanelBg, panelX, panelY, Graphics.BOTTOM | Graphics.LEFT);

        // Skill slots 6 to 10 map to bead positions 0 to 4. A level of 1 to 5 picks frame 0 to 4
        // of the 9-by-25 bead strip, and 0 or anything above 5 draws nothing.
        for (int slot = 6; slot <= 10; slot++) {
            int beadValue = Game.screen.getBeadLevel(slot);
            int frameIndex = beadValue - 1;
            if (frameIndex >= 0 && frameIndex < 5) {
                Image strip = this.skillBead;
                int clipX = panelX + beadPositions[slot - 6][0];
                int clipY = panelY - this.skillsPanelBg.getHeight() + beadPositions[slot - 6][1] - 25;
                int[] oldClip = SpriteUtil.saveClip(graphics);
                graphics.setClip(clipX, clipY, 9, 25);
                graphics.drawImage(strip, clipX - frameIndex * 9, clipY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
            }
        }

    }

    private void drawPhone(Graphics graphics) {
        int heightOffset = instance.getHeight() - 320;
        if (heightOffset < 0) {
            heightOffset = 0;
        }

        int phoneX = 0;
        // Because it is anchored at its bottom, the softkey bar sits on the screen's bottom edge,
        // moved down by any extra height.
        int phoneY = 320 + heightOffset;
        graphics.drawImage(this.softkeyPanel, phoneX, phoneY, Graphics.BOTTOM | Graphics.LEFT);
        int frame = Game.screen.phoneFrame;
        int clipX = 218;
        int clipY = 310 + heightOffset;
        Image phoneSprite = this.phoneIcon;
        int[] oldClip = SpriteUtil.saveClip(graphics);
        // An 18-by-10 window shows frame phoneFrame of the phone strip. Example: frame 2 draws the
        // strip 36 pixels left of the window.
        graphics.setClip(clipX, clipY - 4, 18, 10);
        graphics.drawImage(phoneSprite, clipX - frame * 18, clipY - 4, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }

    // Slides the panels two pixels per frame, within the needs panel's height.
    private void updatePanelOffset() {
        // Example: with a needs panel 60 pixels high, a full switch takes 30 frames.
        if (this.needsPanelShown) {
            this.panelOffset++;
            this.panelOffset++;
        } else {
            this.panelOffset--;
            this.panelOffset--;
        }

        // Clamping both ends keeps the offset in range even when the panel height is odd. Example:
        // with height 61, a step from 60 to 62 is cut back to 61.
        if (this.panelOffset < 0) {
            this.panelOffset = 0;
        }

        if (this.panelOffset > this.needsPanelBg.getHeight()) {
            this.panelOffset = this.needsPanelBg.getHeight();
        }

    }
}
