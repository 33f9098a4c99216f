/*
 * Builds a static help page. load joins several text entries and the app version into one string,
 * wraps it, and turns each wrapped line into a centered sprite. update leaves the screen when one
 * of three keys is held.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends Scene2 {

    public void load() {
        setBackgroundColor(0);
        TextFont smallFont = new TextFont("help-font");
        String helpText = Strings3.disclaimer + " " + Strings3.purchaseNote
            + "\n\n" + Strings3.copyright
            + "\n\n" + Strings3.supportLine
            + "\n\n" + Strings3.versionLabel
            + " " + AppHost.getProperty("MIDlet-Version");
        // Lines are wrapped to width 216 and centered at x 120, with tops 14 pixels apart starting
        // at 7. Ten lines put the last top at 7 + 9 * 14 = 133.
        String[] lines = smallFont.wrapText(helpText, 216);
        int y = 7;
        for (int i = 0; i < lines.length; i++) {
            Image line = smallFont.renderText(lines[i]);
            AnimatedSprite sprite = new AnimatedSprite(line, 120, y);
            sprite.setAnchor(Graphics.HCENTER | Graphics.TOP);
            addSprite(sprite);
            y += 14;
        }
        TextFont keyFont = new TextFont("softkey-font");
        TextFont keyFontSelected = new TextFont("softkey-select-font");
        AnimatedSprite bar = TextFont.buildTwoLineImage(Strings3.backLabel, keyFont, keyFontSelected);
        setLeftPanel(bar);
    }

    public void update(int dt) {
        if (AppHost.isKeyDown(12) || AppHost.isKeyDown(13) || AppHost.isKeyDown(5)) {
            // Key codes 12, 13 and 5 all close the screen, and the left panel is made visible
            // before popScreen runs.
            setLeftPanelVisible(true);
            AppHost.popScreen();
        }
    }
}
