package unnamed;

/**
 * Base of the parts of the game screen (board, cells, bar, bonus animation): a state with its start
 * time, a screen area, a dirty flag, and a pause that shifts the state clock. {@link #instance} is
 * the game canvas they all use.
 */
public abstract class App {
    /**
     * Both names refer to the same canvas object.
     */
    public static final MainCanvas instance = MainCanvas.getInstance();
    public static final MainCanvas mainCanvas = instance;

    public byte state;
    public long stateStartTime;
    /** Set when the part must be drawn again. */
    public boolean dirty;
    /** When the pause began, 0 while running. */
    public long pausedAt;
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;
    public int fillColor;

    public void setState(byte state) {
        this.state = state;
        // Restarts the state clock, so timers read from stateStartTime count from this call.
        stateStartTime = System.currentTimeMillis();
        dirty = true;
    }

    public void setArea(int x, int y, int width, int height) {
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
        dirty = true;
    }

    public void onResume() {
        dirty = true;
    }

    public void onAnimate(boolean active, long time) {
        setPaused(false, time);
    }

    public void onIdle(long time) {
        setPaused(true, time);
    }

    /**
     * The time spent paused is added to the state start, so state timers do not count it.
     */
    public void setPaused(boolean paused, long time) {
        if (paused) {
            // Only the first call of a pause stores its time. Repeated idle calls keep the
            // earliest, so the whole pause is skipped later.
            if (pausedAt == 0) {
                pausedAt = time;
            }
        } else if (pausedAt != 0) {
            // Paused at 1000 and resumed at 1600: the state start moves 600 ms later, as if no
            // time had passed.
            stateStartTime += time - pausedAt;
            pausedAt = 0;
        }
    }

    public void update(long time) {
    }

    public void begin() {
    }
}
