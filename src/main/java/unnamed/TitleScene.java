/*
 * Shows the title screen: onLoad loads the logo image and fills the back buffer with a gradient,
 * and paint draws that buffer with the title text and subtitle centred horizontally. Key 24 opens
 * the menudemo screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScene extends Scene {
    private Image logo;
    private int logoX;
    private int logoY;
    private int menuY = 110;

    public final void onEnter(Object data) {
        ready = true;
    }

    public final void onLoad(Graphics graphics, int width, int height) {
        // If the logo fails to load, onLoad returns before setting positions or filling the back
        // buffer, so logoX stays 0.
        try {
            this.logo = Image.createImage("/tetris/tlogo.png");
        } catch (IOException e) {
            return;
        }

        this.logoX = GameCanvas2.getScreenWidth() / 2;
        this.logoY = GameCanvas2.getScreenHeight() / 2 - this.logo.getHeight() / 2;
        this.logo.getHeight();
        HudRenderer.fillGradient(GameCanvas2.backBuffer, -1);
    }

    public final void paint(Graphics graphics, boolean redraw) {
        graphics.drawImage(GameCanvas2.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Text starts at menuY, the subtitle sits 30 pixels lower, and the soft-key label is fixed
        // at y 305 near the left edge.
        int y = this.menuY;
        HudRenderer.valueFont.drawString(graphics, "TETRIS", this.logoX, y, 1);
        y += 30;
        HudRenderer.labelFont.drawString(graphics, Strings2.texts[Strings2.titleSubtitle], this.logoX, y, 1);
        HudRenderer.labelFont.drawString(graphics, Strings2.texts[Strings2.leftSoftKey], 2, 305, 0);
    }

    public final boolean onKey(int key) {
        if (key == 24) {
            GameCanvas2.repaintNow();
            GameCanvas2.openScreen("menudemo", null);
        }

        return true;
    }
}
