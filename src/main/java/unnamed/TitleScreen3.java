/*
 * Paints a TETRIS heading and four text lines over the gradient back buffer; key 24 starts the
 * game and key 23 exits. While startingGame is set, paint instead writes a status line at the
 * bottom of both the screen and the back buffer and starts the loading bar. Every key is consumed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen3 extends Scene {

    private Image logoImage;

    private int logoX;

    private int logoY;

    private int baseY = 110;

    private boolean startingGame = false;

    public final void onEnter(Object param) {
        ready = true;
    }

    public final void onLoad(Graphics g, int w, int h) {
        try {
            logoImage = Image.createImage("/tetris/tlogo.png");
        } catch (IOException e) {
            return;
        }

        logoX = GameCanvas2.getScreenWidth() / 2;
        logoY = baseY;
        int logoHeight = logoImage.getHeight();
        HudRenderer.fillGradient(GameCanvas2.backBuffer, -1);
    }

    public final void paint(Graphics g, boolean longPressShown) {
        if (startingGame) {
            HudRenderer.smallFont.drawString(g, Strings2.texts[Strings2.textIndex19], GameCanvas2.getScreenWidth() / 2, GameCanvas2.getScreenHeight() - 19, 1);
            HudRenderer.smallFont.drawString(GameCanvas2.backBuffer.getGraphics(), Strings2.texts[Strings2.textIndex19], GameCanvas2.getScreenWidth() / 2, GameCanvas2.getScreenHeight() - 19, 1);
            GameCanvas2.initBar();
        } else {
            // Reset on every paint so the downward steps below start from baseY each time instead
            // of piling up.
            logoY = baseY;
            g.drawImage(GameCanvas2.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            HudRenderer.valueFont.drawString(g, "TETRIS", logoX, logoY, 1);
            int logoHeight = 30;
            logoY += logoHeight;
            logoY += logoHeight;
            HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex46], logoX, logoY, 1);
            logoY += 20;
            HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex47], logoX, logoY, 1);
            // Two labels at the bottom left and bottom right corners, at x 2 and x 237 on y 305.
            HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex45], 2, 305, 0);
            HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex18], 237, 305, 2);
        }
    }

    public final boolean onKey(int keyCode) {
        if (keyCode == 24) {
            // paint shows the status text only while this flag is set, which here covers just the
            // repaint and the screen switch.
            startingGame = true;
            GameCanvas2.repaintNow();
            GameCanvas2.clearAndOpenScreen("tetris", null);
            startingGame = false;
        } else if (keyCode == 23) {
            GameCanvas2.exit();
        }

        return true;
    }
}
