/*
 * A static title page. onLoad fills GameCanvas2.backBuffer with a gradient, and paint copies it,
 * stacks a title and three text rows down from y 110, and draws two labels at the bottom corners.
 * Key 23 closes the screen, and key 24 marks a pending store purchase and exits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleScreen extends Scene
{
    private int titleY;
    private int titleStartY = 110;

    public final void onEnter(Object data)
    {
        super.ready = true;
    }

    public final void onLoad(Graphics graphics, int x, int y)
    {
        HudRenderer.fillGradient(GameCanvas2.backBuffer, -1);
    }

    public final void paint(Graphics graphics, boolean force)
    {
        // Reset on every paint so the rows do not creep down across repaints.
        this.titleY = titleStartY;
        int centerX = GameCanvas2.getScreenWidth() >> 1;
        graphics.drawImage(GameCanvas2.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        HudRenderer.valueFont.drawString(graphics, "TETRIS", centerX, this.titleY, 1);
        // The title takes 30 pixels and each following text row takes 12.
        this.titleY += 30;
        HudRenderer.smallFont.drawString(graphics, Strings2.texts[Strings2.textIndex36], centerX, this.titleY, 1);
        this.titleY += 12;
        HudRenderer.smallFont.drawString(graphics, Strings2.texts[Strings2.textIndex37], centerX, this.titleY, 1);
        this.titleY += 12;
        HudRenderer.smallFont.drawString(graphics, Strings2.texts[Strings2.textIndex38], centerX, this.titleY, 1);
        this.titleY += 12;
        this.titleY += 15;
        int baseline = 305;
        HudRenderer.labelFont.drawString(graphics, Strings2.texts[Strings2.textIndex44], 2, baseline, 0);
        HudRenderer.labelFont.drawString(graphics, Strings2.texts[Strings2.textIndex43], 237, baseline, 2);
    }

    public final boolean onKey(int key)
    {
        // Every other key is reported as handled and does nothing.
        if (key == 23)
        {
            GameCanvas2.closeTopScreen();
        }
        else if (key == 24)
        {
            // Set before leaving so the store page sees the pending purchase request.
            StoreScreen.pendingPurchase = true;
            GameCanvas2.exit();
        }

        return true;
    }
}
