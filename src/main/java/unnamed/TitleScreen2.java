/*
 * Title scene that shows a gradient prepared in the canvas back buffer, then the title, an
 * optional prompt under it and two labels at the bottom corners. mode decides whether the prompt
 * line is drawn, and keys 23 and 24 both exit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleScreen2 extends Scene {

    private int titleStartY;
    private int titleY;
    private int titleX;
    public static int MODE_SKIP_PROMPT = 0;
    public static int MODE_SHOW_PROMPT = 1;
    public int mode;

    /**
     * The no-argument form shows the prompt.
     */
    public TitleScreen2(){
        this.titleStartY = 110;
        this.mode = MODE_SHOW_PROMPT;
    }

    public TitleScreen2(int mode) {
        this.titleStartY = 110;
        // Any value other than MODE_SKIP_PROMPT falls back to showing the prompt.
        if (mode == MODE_SKIP_PROMPT) {
            this.mode = MODE_SKIP_PROMPT;
        }
        else this.mode = MODE_SHOW_PROMPT;
    }

    public final void onEnter(Object data) {
        // Nothing needs loading, so the scene is ready at once.
        super.ready = true;
    }

    public final void onLoad(Graphics g, int w, int h) {
        HudRenderer.fillGradient(GameCanvas2.backBuffer, 0xFFFFFFFF);
    }

    public final void paint(Graphics g, boolean render) {

        // Layout restarts from y 110 on every paint: the title at 110, the prompt at 140, and
        // titleY ends at 160.
        this.titleY = this.titleStartY;
        int w = GameCanvas2.getScreenWidth();
        int halfW = w >> 1;
        int x = halfW;

        this.titleX = x;

        g.drawImage(GameCanvas2.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        HudRenderer.valueFont.drawString(g, "TETRIS", this.titleX, this.titleY, 1);
        // The 30-pixel step below the title is taken whether or not the prompt is drawn, so the
        // positions after it do not depend on mode.
        this.titleY += 30;
        if (this.mode == MODE_SHOW_PROMPT) {
            HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex49], halfW, this.titleY, 1);
        }
        this.titleY += 20;

        // Both labels sit on row 305, one at x 2 near the left edge and one at x 237 near the
        // right.
        HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex44], 2, 305, 0);
        HudRenderer.labelFont.drawString(g, Strings2.texts[Strings2.textIndex18], 237, 305, 2);
    }

     public final boolean onKey(int key) {
        // Key 24 sets StoreScreen.pendingPurchase before calling exit; every key is consumed,
        // since onKey always returns true.
        if (key == 23)
            GameCanvas2.exit();
         else if (key == 24){
             StoreScreen.pendingPurchase = true;
             GameCanvas2.exit();
         }
         return true;
    }
}
