/*
 * Holds one menu row: its index, label, an integer value kept within a min to max range, a state,
 * and up to four extra text lines.
 */
package unnamed;

public final class MenuItem {

    public int index;
    public int state;
    public int value;
    public int min;
    public int max;
    public String label;
    public int lineCount;
    public String[] lines;

    public MenuItem(int index, String label) {
        this.index = index;
        this.label = label;
        this.state = 0;
        this.lineCount = 0;
    }

    public final void setState(int state) {
        this.state = state;
        // States 2 and 3 force a 0 to 1 range; value is not clamped here.
        if (state == 2 || state == 3) {
            min = 0;
            max = 1;
        }
    }

    public final void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        if (value < this.min) value = this.min;
        if (value > this.max) value = this.max;
    }

    public final void addLine(String line) {
        // Lines past the fourth are ignored.
        if (lineCount >= 4) return;
        if (lines == null) {
            lines = new String[4];
        }
        lines[lineCount++] = line;
    }
}
