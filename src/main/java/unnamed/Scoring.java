package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Score, level, cleared lines, goal and play time of one run, and the values drawn on the level
 * and score panels. The goal is the lines left to the next level, or in mode 2 the lines left of
 * the run.
 */
public final class Scoring {
    /** Lines per level in modes 0 and 1. */
    public static final int LINES_PER_LEVEL = 10;
    /** Lines to clear in mode 2. */
    public static final int RUN_LINES = 40;
    /** Play time of mode 1, in ms. */
    public static final long TIME_LIMIT = 120000L;
    /** Points for 1 to 4 lines at once, times the level. */
    public static final int[] LINE_POINTS = {0, 100, 300, 500, 800};

    public int mode;
    public int score;
    public int level;
    public int lines;
    public int goal;
    /** Play time in ms; it stands still while the game is paused. */
    public long time;
    /** The last clear was four lines; a second one in a row plays its own sound. */
    public boolean fourInRow;
    /**
     * Starts true so the first frame draws the panels.
     */
    private boolean dirty = true;

    public Scoring(int mode, int level) {
        this.mode = mode;
        this.level = level;
        this.goal = mode == 2 ? RUN_LINES : LINES_PER_LEVEL;
    }

    public final void addPoints(int points) {
        score += points;
        dirty = true;
    }

    /**
     * Counts rows cleared at once and scores them. Returns true when the level went up.
     */
    public final boolean addLines(int count) {
        // Any clear of another count resets this, so only back-to-back fours keep it.
        fourInRow = count == 4;
        // count must be 0 to 4, or the lookup throws. Two lines at level 3 score 300 * 3 = 900.
        addPoints(LINE_POINTS[count] * level);
        lines += count;
        goal -= count;
        // Any surplus carries over: goal 2 with four lines gives -2, then 8. In mode 2 goal may go
        // below 0, and paint shows that as 0.
        if (mode != 2 && goal <= 0) {
            level++;
            goal += LINES_PER_LEVEL;
            return true;
        }
        return false;
    }

    public final void addTime(long ms) {
        // Only whole seconds are shown, so the panels are redrawn when the second changes.
        if ((time + ms) / 1000 != time / 1000) {
            dirty = true;
        }
        time += ms;
    }

    /**
     * Mode 1 ends when its time is up, mode 2 when its lines are cleared.
     */
    public final boolean isOver() {
        // && binds before ||, so each mode checks only its own end.
        return mode == 1 && time >= TIME_LIMIT || mode == 2 && goal <= 0;
    }

    public final void markDirty() {
        dirty = true;
    }

    /** Whether anything changed since the last flush. */
    public final boolean isDirty() {
        return dirty;
    }

    public final void flush() {
        dirty = false;
    }

    /**
     * Draws the level (mode 0) or the time (left in mode 1, taken in mode 2) and the goal, centred
     * on x.
     */
    public final void paint(Graphics g, int x, int levelY, int goalY) {
        BitmapFont font = GameView2.instance.font;
        if (mode == 0) {
            font.drawString(g, Integer.toString(level), x, levelY, 1);
        } else {
            long shown = mode == 1 ? TIME_LIMIT - time : time;
            // Time left rounds up, so 0:00 shows only once time is up: 61001 ms left gives 62 s,
            // shown as 1:02. Time taken rounds down.
            int seconds = shown < 0 ? 0 : (int) ((shown + (mode == 1 ? 999 : 0)) / 1000);
            int s = seconds % 60;
            // 65 seconds is shown as "1:05".
            font.drawString(g, (seconds / 60) + (s < 10 ? ":0" : ":") + s, x, levelY, 1);
        }
        font.drawString(g, Integer.toString(goal < 0 ? 0 : goal), x, goalY, 1);
    }

    /** Draws the score centred on x. */
    public final void paint(Graphics g, int x, int y) {
        GameView2.instance.font.drawString(g, Integer.toString(score), x, y, 1);
    }
}
