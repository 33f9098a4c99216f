/*
 * Sets the font on the Graphics and then draws the string at x, y with the anchor; the font
 * remains set afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil
{
    public static void drawText(Font font, Graphics graphics, String text, int x, int y, int anchor)
    {
        graphics.setFont(font);
        graphics.drawString(text, x, y, anchor);
    }
}
