/*
 * Draws a centred, bevelled settings dialog with an optional title, up to eight items, and extra
 * text lines for the selected item. register builds styles and stores them in a static Hashtable
 * under a key, so it must run before a panel is built with that key. addItem tracks the widest
 * label and the most value lines. layout then sizes and centres the panel and pre-renders the
 * static frame into buffer through drawFrame. paint copies the buffer and draws the selection bar
 * and current item texts on each call, while handleKey moves the selection or cycles the selected
 * item's value.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reusable options panel widget that shows a title, a list of settings
 * and extra text lines for the selected setting.
 *
 */
public final class OptionPanel {
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public String title;
    public int titleHeight;
    public MenuItem[] items;
    public int itemCount;
    public int selected;
    public Image buffer;
    public Style style;
    public int textX;
    public int textY;
    public int textWidth;
    public int centerX;
    public int lineHeight;
    public int valueAreaHeight;
    public int valueLineHeight;
    /**
     * While lastMarker equals unsetMarker, handleKey reports value changes as false. The
     * three-argument constructor sets unsetMarker.
     */
    private int unsetMarker = -1;
    private int lastMarker = -2;
    /**
     * Most text lines of any item, and the longest label in characters including room for its
     * value text. layout sizes the panel from both.
     */
    public int maxValueCount;
    public int maxLabelLength;
    public int fontHeight;
    public static Hashtable registry;

    public static final class Style {
        public BitmapFont titleFont;
        public BitmapFont itemFont;
        public BitmapFont valueFont;
        public int backgroundColor;
        public int selectColor;
        public int borderColor;
        public int lightColor;
        public int darkColor;

        public Style(BitmapFont titleFont, BitmapFont itemFont, BitmapFont valueFont, int borderColor, int bgColor, int selectColor) {
            this.titleFont = titleFont;
            this.itemFont = itemFont;
            this.valueFont = valueFont;
            backgroundColor = bgColor;
            this.selectColor = selectColor;
            this.borderColor = borderColor;
            // Halves each channel, so border 0x808080 gives dark 0x404040.
            darkColor = borderColor >>> 1 & 0x7F7F7F;
            // Averages each channel with 255, so border 0x808080 gives light 0xBFBFBF.
            lightColor = ((borderColor >>> 16 & 0xFF) + 0xFF) / 2 << 16 | ((borderColor >>> 8 & 0xFF) + 0xFF) / 2 << 8 | ((borderColor & 0xFF) + 0xFF) / 2;
        }
    }

    public static void register(BitmapFont titleFont, BitmapFont itemFont, BitmapFont valueFont, int borderColor, int bgColor, int selectColor, String key) {
        if (registry == null) {
            registry = new Hashtable();
        }
        registry.put(key, new Style(titleFont, itemFont, valueFont, borderColor, bgColor, selectColor));
    }

    public OptionPanel(String style, String title, int unsetMarker) {
        this(style, title);
        this.unsetMarker = unsetMarker;
    }

    public OptionPanel(String style, String title) {
        items = new MenuItem[8];
        // registry starts null, so register must have run at least once. For an unknown key the
        // constructor stops here, leaving title null and maxLabelLength 0.
        this.style = (Style) registry.get(style);
        if (this.style == null) {
            return;
        }
        itemCount = 0;
        maxValueCount = 0;
        maxLabelLength = title.length();
        this.title = title;
    }

    public final void addItem(MenuItem item) {
        // Items beyond eight are dropped without notice.
        if (itemCount >= 8) {
            return;
        }
        items[itemCount++] = item;
        if (item.lineCount > maxValueCount) {
            maxValueCount = item.lineCount;
        }

        int labelLength = item.label.length();
        // Reserves room for the value text. State 1 adds ': ' plus the digits of max, so label
        // "Level" with max 10 counts 9. States 2 and 3 add 5.
        switch (item.state) {
            case 1:
                labelLength += (Integer.toString(item.max)).length() + 2;
                break;
            case 2:
                labelLength += 5;
                break;
            case 3:
                labelLength += 5;
                break;
        }
        if (labelLength > maxLabelLength) {
            maxLabelLength = labelLength;
        }
    }

    public final void layout() {
        fontHeight = style.itemFont.cellHeight;
        int charWidth = style.itemFont.advance;
        lineHeight = fontHeight + 2;
        if (style.valueFont != null) {
            valueLineHeight = style.valueFont.cellHeight + 1;
        }

        // Ten characters 6 pixels wide give textWidth 64 and panelWidth 74, with text starting 5
        // pixels inside the panel.
        textWidth = maxLabelLength * charWidth + 4;
        panelWidth = textWidth + 10;
        panelX = (GameCanvas2.getScreenWidth() - panelWidth) / 2;
        textX = panelX + 5;
        centerX = GameCanvas2.getScreenWidth() / 2;
        // Three items with an 8-pixel font give 3 * 10 + 7 = 37, plus 2 when there are no value
        // lines.
        panelHeight = itemCount * lineHeight + 7;
        if (maxValueCount > 0) {
            valueAreaHeight = maxValueCount * valueLineHeight + 2;
            panelHeight += valueAreaHeight;
        } else {
            panelHeight += 2;
            valueAreaHeight = 2;
        }

        // The panel is centred on its height without the title. The title then extends it upward,
        // while textY, taken before that shift, keeps the rows in place.
        panelY = (GameCanvas2.getScreenHeight() - panelHeight) / 2;
        textY = panelY + 4;
        if (title != null) {
            titleHeight = style.titleFont.cellHeight;
            panelHeight += titleHeight + 2;
            panelY -= titleHeight + 2;
        } else {
            // Without a title the rows move down one pixel and the panel grows to match.
            textY++;
            panelHeight++;
        }

        buffer = Image.createImage(panelWidth, panelHeight);
        drawFrame();
    }

    public final void drawFrame() {
        // Draws into the off-screen buffer, so layout must have created it first.
        Graphics g = buffer.getGraphics();
        g.setColor(0, 0, 0);
        g.drawRect(0, 0, panelWidth - 1, panelHeight - 1);
        g.setColor(style.backgroundColor);
        g.fillRect(1, 1, panelWidth - 2, panelHeight - 2);

        int right = panelWidth - 2;
        int bottom = panelHeight - 2;
        int valueTop = panelHeight - valueAreaHeight - 2;
        int titleBottom = title != null ? 4 + titleHeight : 3;

        // Dark lines shade the outer right and bottom edges and the top and left of the item area.
        // Light lines then draw the opposite sides, so the frame looks raised and the item area
        // sunken.
        g.setColor(style.darkColor);
        g.drawLine(right, 1, right, bottom);
        g.drawLine(1, bottom, right, bottom);
        g.drawLine(3, titleBottom, right - 3, titleBottom);
        g.drawLine(3, titleBottom, 3, valueTop);

        g.setColor(style.lightColor);
        g.drawLine(1, 1, 1, bottom);
        g.drawLine(1, 1, right, 1);
        g.drawLine(3, valueTop, right - 2, valueTop);
        g.drawLine(right - 2, titleBottom, right - 2, valueTop);

        g.setColor(style.borderColor);
        g.drawRect(2, 2, panelWidth - 5, panelHeight - 5);

        if (title != null) {
            // The title bar and the value area are filled in the border color, so their text sits
            // on that color.
            g.fillRect(2, 2, panelWidth - 4, titleHeight + 2);
            style.titleFont.drawString(g, title, panelWidth / 2, 3, 1);
        }

        if (maxValueCount > 0) {
            g.fillRect(2, valueTop + 1, panelWidth - 4, valueLineHeight * maxValueCount + 1);
        }
    }

    public final void paint(Graphics g) {
        // Clips all drawing to the panel rectangle, and the clip stays set when paint returns.
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        g.drawImage(buffer, panelX, panelY, Graphics.TOP | Graphics.LEFT);

        // A negative selected, set by select(-1), hides both the bar and the value lines.
        if (selected >= 0) {
            g.setColor(style.selectColor);
            g.fillRect(textX, textY + lineHeight * selected, textWidth, lineHeight);
        }

        int y = textY + 1;
        for (int i = 0; i < itemCount; i++) {
            String text;
            // State 1 shows the number. States 2 and 3 show no or yes text, with English using OFF
            // and ON for state 3. Other states show the bare label.
            switch (items[i].state) {
                case 1:
                    text = items[i].label + ": " + Integer.toString(items[i].value);
                    break;
                case 2:
                    text = items[i].label + ": " + (items[i].value == 0
                            ? Strings2.texts[Strings2.noLabel] : Strings2.texts[Strings2.yesLabel]);
                    break;
                case 3:
                    if (items[i].value == 0) {
                        text = (Strings2.language.equals("en")
                                ? items[i].label + ": OFF"
                                : items[i].label + ": " + Strings2.texts[Strings2.noLabel]);
                    } else {
                        text = (Strings2.language.equals("en")
                                ? items[i].label + ": ON"
                                : items[i].label + ": " + Strings2.texts[Strings2.yesLabel]);
                    }
                    break;
                default:
                    text = items[i].label;
                    break;
            }
            style.itemFont.drawString(g, text, centerX, y, 1);
            y += lineHeight;
        }

        int valueCount;
        // Value lines of the selected item start 2 pixels below the last row.
        if (selected >= 0 && (valueCount = items[selected].lineCount) > 0) {
            y += 2;
            for (int i = 0; i < valueCount; i++) {
                style.valueFont.drawString(g, items[selected].lines[i], centerX, y, 1);
                y += valueLineHeight;
            }
        }
    }

    /**
     * Returns true when the selection or a value changed. Actions 1 and 2 move up and down without
     * wrapping. 3 steps the value back and 5 or 22 step it forward, each wrapping between min and
     * max: with min 0 and max 3, stepping back from 0 gives 3.
     */
    public final boolean handleKey(int action) {
        if (selected >= 0) {
            switch (action) {
                case 1:
                    if (selected > 0) {
                        selected--;
                        return true;
                    } else {
                        return false;
                    }
                case 2:
                    if (selected < itemCount - 1) {
                        selected++;
                        return true;
                    } else {
                        return false;
                    }
                case 3:
                    if (items[selected].state > 0) {
                        int value = items[selected].value;
                        if (value > items[selected].min) --value;
                        else value = items[selected].max;

                        items[selected].value = value;
                        if (lastMarker == unsetMarker) return false;
                        return true;
                    }
                    break;
                case 4:
                    break;
                case 5:
                case 22:
                    // Forward stepping here needs state above 1, while actions 3 and 4 accept
                    // state 1 too.
                    if (items[selected].state > 1) {
                        int value = items[selected].value;
                        if (value < items[selected].max) ++value;
                        else value = items[selected].min;

                        items[selected].value = value;
                        if (lastMarker == unsetMarker) return false;
                        return true;
                    } else {
                        return false;
                    }
                default:
                    return false;
            }
            // key 4 steps the value forward
            if (items[selected].state > 0) {
                int value = items[selected].value;
                if (value < items[selected].max) ++value;
                else value = items[selected].min;

                items[selected].value = value;
                if (lastMarker == unsetMarker) return false;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the id stored in the selected item, so selected must not be -1.
     */
    public final int getSelectedId() {
        return items[selected].index;
    }

    public final int getValue(int id) {
        for (int i = 0; i < itemCount; i++) {
            if (items[i].index == id) {
                return items[i].value;
            }
        }
        // Returns -1 when no item has that id, which cannot be told apart from a stored value of
        // -1.
        return -1;
    }

    /**
     * An unknown id leaves the selection unchanged, and if ids repeat, the last match wins.
     */
    public final void select(int id) {
        if (id == -1) {
            selected = -1;
        } else {
            for (int i = 0; i < itemCount; i++) {
                if (items[i].index == id) {
                    selected = i;
                }
            }
        }
    }
}
