package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable multi-line text display component.
 *
 * <p>The text is wrapped to the component width and split at newlines.
 * {@code scrollOffset} is the first visible line.  When enabled, arrows
 * at the right edge show that more lines are above or below.</p>
 *
 * <p>While focused, the component is filled with {@code 0xF981DD} and the
 * text is drawn in black; otherwise the text is drawn in white without a
 * background fill.</p>
 */
public final class ScrollableText extends Component {

    private String text;

    private Font font;

    private boolean focused;

    private int linesVisible;

    private int scrollOffset;

    private int lineCount;

    private boolean showScrollbar;

    private int textY;

    public ScrollableText(Canvas parent, Font font, String text, boolean showScrollbar, int left, int top, int width, int height) {
        super(parent, left, top, width, height);

        this.font = font;
        if (text != null) setText(text);

        this.showScrollbar = showScrollbar;
        // Whole lines only; a partial line at the bottom is not counted.
        linesVisible = height / font.getHeight();
    }

    /**
     * Sets the display text, wrapping it within the component width.
     */
    public final void setText(String text) {
        if (text != null) {
            // 14 pixels of the width are kept free of text, leaving room for the scroll arrows at
            // the right edge.
            this.text = Notifier.wrapText(text, font, width - 14);
        } else this.text = null;
        scrollOffset = 0;
        countLines();
        refresh();
    }

    public final void focus() {
        focused = true;
        refresh();
    }

    public final void unfocus() {
        focused = false;
        refresh();
    }

    /** Scrolls up one line (clamped to 0). */
    public final void scrollUp() {
        scrollOffset = Math.max(0, scrollOffset - 1);
        refresh();
    }

    /**
     * Scrolls down one line (clamped to the number of lines minus the
     * lines that fit in the component).
     */
    public final void scrollDown() {
        scrollOffset = Math.min(lineCount - height / font.getHeight(), scrollOffset + 1);
        refresh();
    }

    public final void paint(Graphics g) {
        if (!focused) g.setColor(0xffffff);
        else {
            g.setColor(0xF981DD);
            g.fillRect(left, top, width, height);
            g.setColor(0x000000);
        }

        // Text rendering
        if (lineCount > 0) {
            // Skip lines above the scroll offset
            int skip = scrollOffset;
            int lineY = top;
            int i = 0, j = 0;
            // Line starts are the newline positions, so every line after the first begins with
            // '\n', which is removed below.
            while (lineY + font.getHeight() <= top + height && j != -1) {
                j = text.indexOf('\n', i + 1);
                // Lines above the offset are skipped without advancing lineY, so the first shown line
                // is drawn at the top.
                if (skip > 0) skip--;
                else {
                    // Draw current line
                    String line;
                    line = j == -1 ? text.substring(i) : text.substring(i, j);
                    // Remove leading newline
                    if (line.length() > 0 && line.charAt(0) == '\n') line = line.substring(1);

                    TextUtil.drawText(font, g, line, left + 1, lineY + textY, Graphics.LEFT | Graphics.TOP);

                    lineY += font.getHeight();
                }
                i = j;
            }

            if (showScrollbar) paintScrollArrows(g);
        }
    }

    private void paintScrollArrows(Graphics g2) {
        // The black copy is drawn 2 pixels left and 1 pixel outward, behind the coloured arrow, as
        // a shadow.
        int arrowX = left + width - 2 - 4;
        // Up arrow
        if (scrollOffset > 0) {
            g2.setColor(0x000000);
            drawArrow(g2, arrowX - 2, top + 2 - 1, 8, 8);
            g2.setColor(0xF981DD);
            drawArrow(g2, arrowX, top + 2, 8, 8);
        }
        // Down arrow
        if (scrollOffset + linesVisible < lineCount) {
            g2.setColor(0x000000);
            drawArrow(g2, arrowX - 2, top + height - 2 + 1, 8, -8);
            g2.setColor(0xF981DD);
            drawArrow(g2, arrowX, top + height - 2, 8, -8);
        }
    }

    private static void drawArrow(Graphics g, int x, int y, int width, int height) {
        // Vertical arrow (upward for positive height)
        final int total = Math.abs(height);
        for (int i = 0; i < total; i++) {
            // Rows come in pairs of equal length. With width 8 and height 8, the rows are
            // 1,1,3,3,5,5,7,7 pixels long.
            int count = ((i / 2) * 2) * width / total + 1;
            int cx = x - count / 2;
            // A negative height draws the rows upward from y, so the tip is at the bottom.
            int cy = height > 0 ? y + i : y - i;
            g.drawLine(cx, cy, cx + count - 1, cy);
        }
    }

    private void countLines() {
        lineCount = 0;
        if (text != null)
            for (int i = 0; i != -1; i = text.indexOf('\n', i + 1)) lineCount++;
    }

}
