/*
 * Shows a fixed text, uppercased and split into rows, in an option panel titled with the website
 * label; any key closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends Scene
{
    public OptionPanel scroller;
    /**
     * Maximum characters per row; an 18-character text gives rows of 16 and 2.
     */
    public int lineLength = 16;

    public final void onEnter(Object data)
    {
        String text = "www.vendor.example".toUpperCase();
        this.scroller = new OptionPanel("basic", Strings2.texts[Strings2.websiteLabel]);
        int line = 0;

        // Split the text into rows of at most lineLength characters
        while (text.length() > 0)
        {
            if (text.length() >= this.lineLength)
            {
                this.scroller.addItem(new MenuItem(line, text.substring(0, this.lineLength)));
                text = text.substring(this.lineLength);
            }
            else
            {
                this.scroller.addItem(new MenuItem(line, text));
                text = "";
            }

            ++line;
        }

        this.scroller.layout();
        // Set after layout so that layout cannot change it.
        this.scroller.selected = -1;
    }

    public final void onExit()
    {
        this.scroller = null;
    }

    public final void paint(Graphics graphics, boolean force)
    {
        this.scroller.paint(graphics);
    }

    public final boolean onKey(int key)
    {
        // Every key closes the screen and is reported as handled.
        GameCanvas2.closeTopScreen();
        return true;
    }
}
