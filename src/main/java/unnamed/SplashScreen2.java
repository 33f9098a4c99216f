/*
 * Shows the logo over a gradient background for 13 timer ticks, then opens the main menu. onStart
 * and onPause start and stop the shared timer that drives onTick, and every key press is
 * swallowed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends Scene {

    private Image logoImage;

    private int countdown;

    private int logoX;

    private int logoY;

    public final void onStart() {
        countdown = 13;
        GameCanvas2.startTimer();
    }

    public final void onPause() {
        GameCanvas2.stopTimer();
    }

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
        // Centres the logo vertically; horizontal centring comes from the HCENTER anchor used in
        // paint.
        logoY = GameCanvas2.getScreenHeight() / 2 - logoImage.getHeight() / 2;
        HudRenderer.fillGradient(GameCanvas2.backBuffer, -1);
    }

    public final void paint(Graphics g, boolean redraw) {
        g.drawImage(GameCanvas2.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(logoImage, logoX, logoY, Graphics.TOP | Graphics.HCENTER);
    }

    public final boolean onKey(int keyCode) {
        return true;
    }

    /**
     * Counts down from the 13 set in onStart and opens the main menu once it reaches zero.
     */
    public final boolean onTick() {
        --countdown;
        if (countdown <= 0) {
            GameCanvas2.clearAndOpenScreen("mainmenu", null);
        }

        return true;
    }
}
