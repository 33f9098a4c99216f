/*
 * Checks TextFont against the shipped help-font: widths add spacing only between glyphs, wrapText
 * breaks lines by width, and a font without its data measures zero without failing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * TextFont widths and wrapping with a font the shell ships.
 */
public class ShellTextFontTest {

    @Test
    public void widthsPutSpacingOnlyBetweenGlyphs() {
        Phone.start();
        TextFont font = new TextFont("help-font");
        int a = font.charWidth('a');
        int b = font.charWidth('b');
        // With one gap between two a's, width("aa") minus 2a leaves exactly the gap.
        int spacing = font.stringWidth("aa") - 2 * a;
        assertEquals(a, font.stringWidth("a"));
        assertEquals(a + spacing + b, font.stringWidth("ab"));
        // a character the font lacks is measured as 'X'
        assertEquals(font.charWidth('X'), font.charWidth('\u4e00'));
    }

    @Test
    public void wrapBreaksAtSpacesNewlinesAndInsideLongWords() {
        Phone.start();
        TextFont font = new TextFont("help-font");
        // The limit is one pixel short of "aaa b", so b cannot join the first line; the space
        // stays on it, and the newline puts ccc alone.
        assertArrayEquals(new String[] {"aaa ", "bbb", "ccc"},
                font.wrapText("aaa bbb\nccc", font.stringWidth("aaa b") - 1));
        // A limit of exactly "ab" fits two letters, so a spaceless word is cut every two
        // characters.
        assertArrayEquals(new String[] {"ab", "cd", "ef"}, font.wrapText("abcdef", font.stringWidth("ab")));
        // one character per line even when a single glyph is too wide
        assertArrayEquals(new String[] {"a", "b"}, font.wrapText("ab", 1));
        assertNull(font.wrapText(null, 100));
    }

    @Test
    public void aFontWithoutItsDataAndEmptyTextMeasureAndDrawNothing() {
        Phone.start();
        TextFont missing = new TextFont("no-such-font");
        assertEquals(0, missing.stringWidth("abc"));
        missing.drawText(Image.createImage(10, 10).getGraphics(), "abc", 0, 0);
        // With zero widths every character fits, so the text stays on one line.
        assertArrayEquals(new String[] {"ab"}, missing.wrapText("ab", 5));
        TextFont font = new TextFont("help-font");
        assertEquals(1, TextFont.buildTwoLineImage("", font, font).getWidth());
    }
}
