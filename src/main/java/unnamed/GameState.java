package unnamed;

/**
 * One run of the block game and the thread that plays it: the well, the falling and the held
 * piece, the next queue and the score. Keys arrive on the key thread and on GameScene's repeat
 * timer while the loop runs, so every change holds this object's lock; repaints and screen changes
 * wait until the lock is let go.
 */
public final class GameState implements Runnable {
    /** Set by GameScene when the phone pauses the app; play stands still until the app resumes. */
    public static boolean pausedFlag;
    public static boolean downHeld;
    public static boolean leftHeld;
    public static boolean rightHeld;

    /** Gravity interval in ms for levels 1 to 15; higher levels keep the last one. */
    public static final int[] FALL_MS = {1000, 793, 618, 473, 355, 262, 190, 135, 94, 64, 43, 28, 18, 11, 7};
    /** Shortest wait of a landed piece before it locks. */
    public static final int LOCK_MS = 500;
    /** How long full rows flash before they are cleared. */
    public static final int FLASH_MS = 400;

    /** 0 while a piece is in play, 1 while full rows flash, 2 once the run is over. */
    public int phase;
    /** Set once the first piece is in play; GameScene takes keys from then on. */
    public boolean started;
    /** The held piece changed, so the hold panel is redrawn. */
    public boolean holdChanged = true;
    /** The well. */
    public Board well = new Board();
    public PieceQueue next = new PieceQueue();
    public Scoring scoring = new Scoring(GameScene.gameMode, GameScene.startLevel);
    public ActivePiece falling;
    /** The held piece, or null. */
    public ActivePiece held;

    private Thread thread;
    private boolean stopped;
    private boolean suspended;
    private long fallTime;
    private long flashTime;
    private RunRecord result;

    /**
     * The pieces are built by the loop, not here: GameScene creates the state before the view has
     * set the cell size that the pieces bake into their pixel offsets.
     */
    public GameState() {
        // Cleared for each new run, so a pause left over from an earlier run does not hold this
        // one.
        pausedFlag = false;
    }

    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    public final boolean isAlive() {
        return thread != null && thread.isAlive();
    }

    public final void stop() {
        stopped = true;
    }

    /**
     * Another screen covers the game. Held keys are dropped, since their release goes to that
     * screen.
     */
    public final void suspend() {
        suspended = true;
        downHeld = leftHeld = rightHeld = false;
    }

    public final void resume() {
        suspended = false;
    }

    public final boolean isFinished() {
        return phase == 2;
    }

    public final void clearHoldChanged() {
        holdChanged = false;
    }

    public final void run() {
        synchronized (this) {
            // The first pieces are built here under the lock, once the view has set the cell size.
            next.updateQueue();
            // Only a start level above 1 redraws the background and the panels before the first
            // piece.
            if (scoring.level > 1) {
                refreshView();
            }
            spawn();
            started = true;
        }
        // Outside the lock, since repaints wait until it is let go.
        GameCanvas2.repaintNow();
        long last = System.currentTimeMillis();
        while (!stopped) {
            try {
                // Play advances by measured time, not by the 10 ms sleep, so a late wake-up loses
                // no time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            long now = System.currentTimeMillis();
            long elapsed = now - last;
            last = now;
            // The flag set by GameScene ends once the canvas is no longer paused.
            if (pausedFlag && !GameCanvas2.instance.paused) {
                pausedFlag = false;
            }
            // last still moves on, so time spent suspended or paused never reaches advance.
            if (suspended || pausedFlag) {
                continue;
            }
            boolean repaint;
            synchronized (this) {
                // A finished run no longer advances.
                repaint = phase != 2 && advance(elapsed);
            }
            // Checked outside the lock; once the result is taken the thread ends.
            if (showResult()) {
                return;
            }
            if (repaint) {
                GameCanvas2.repaintNow();
            }
        }
    }

    /**
     * Moves play on by the given time. Returns true when the screen needs a repaint.
     */
    private boolean advance(long elapsed) {
        // The run's time counts during the flash too.
        scoring.addTime(elapsed);
        if (phase == 1) {
            flashTime -= elapsed;
            if (flashTime > 0) {
                // The flashing rows fade from white towards grey.
                well.setFlashLevel(80 + (int) (flashTime * 175 / FLASH_MS));
                return true;
            }
            well.clearFullRows();
            well.setFlashLevel(0);
            phase = 0;
            // The cleared lines may end the run, so this is checked before the next piece comes
            // in.
            if (scoring.isOver()) {
                finish();
            } else {
                spawn();
            }
            return true;
        }
        if (scoring.isOver()) {
            finish();
            return true;
        }
        // Levels above 15 keep 7 ms. The level must be at least 1, or the index falls below 0.
        int level = scoring.level > FALL_MS.length ? FALL_MS.length : scoring.level;
        int interval = FALL_MS[level - 1];
        // A landed piece waits at least LOCK_MS. At level 1 the 1000 ms interval is already
        // longer.
        if (!falling.canStepDown() && interval < LOCK_MS) {
            interval = LOCK_MS;
        }
        fallTime += elapsed;
        if (fallTime < interval) {
            return scoring.isDirty();
        }
        // Reset, not reduced by interval, so at most one step happens per call.
        fallTime = 0;
        if (falling.canStepDown()) {
            falling.step(scoring, false);
        } else {
            lock();
        }
        return true;
    }

    /**
     * Draws the background of the level; every panel is then drawn again over it.
     */
    private void refreshView() {
        GameView2.refresh(scoring.level);
        holdChanged = true;
        well.markDirty();
        next.markDirty();
        scoring.markDirty();
    }

    private void spawn() {
        enter(next.takeNext(well));
    }

    /**
     * Puts a piece in play at the top of the well; if it does not fit there the run is over.
     */
    private void enter(ActivePiece piece) {
        falling = piece;
        fallTime = 0;
        if (!piece.canMoveBy(0, 0, -1)) {
            finish();
        }
    }

    /**
     * Writes the falling piece into the well. A piece locked wholly above the well ends the run;
     * full rows start the flash and score, and the next piece comes in once they are cleared.
     */
    private void lock() {
        // True when the piece locked wholly above the well.
        boolean lockedOut = falling.placeOnBoard();
        falling = null;
        if (lockedOut) {
            finish();
            return;
        }
        int rows = well.countFullRows();
        if (rows == 0) {
            Settings.play("lock", 0);
            spawn();
            return;
        }
        // Read before addLines scores this clear. When set, a four-row clear plays the second
        // four-row sound.
        boolean again = scoring.fourInRow;
        // A level up takes the level-up sound, even for four rows.
        if (scoring.addLines(rows)) {
            refreshView();
            Settings.play("levelup", 0);
        } else if (rows == 4) {
            Settings.play(again ? "tetrisx2" : "tetris", 0);
        } else {
            Settings.play("clear", 0);
        }
        // falling stays null through the flash, so keys do nothing until the next piece.
        phase = 1;
        flashTime = FLASH_MS;
        well.setFlashLevel(255);
    }

    private void finish() {
        phase = 2;
        falling = null;
        Settings.play("gameover", 0);
        // Mode 2 records the lines still to clear, the other modes the lines cleared.
        result = new RunRecord(scoring.score, scoring.level, scoring.mode == 2 ? scoring.goal : scoring.lines, scoring.time);
    }

    /**
     * Once the run is over, replaces the game with the result page. Returns true if it did.
     */
    private boolean showResult() {
        RunRecord record;
        synchronized (this) {
            // Taken and cleared under the lock, so the page opens only once, although the loop,
            // hardDrop and hold all call this.
            record = result;
            result = null;
        }
        if (record == null) {
            return false;
        }
        // After stop nothing is shown, but the run still counts as ended.
        if (!stopped) {
            // The screen change waits for a paint, so it runs on the event thread, as keys do.
            final RunRecord shown = record;
            DisplayUtil.getDisplay().callSerially(new Runnable() {
                public void run() {
                    GameCanvas2.replaceScreen("records", shown);
                }
            });
        }
        return true;
    }

    /**
     * Key actions are taken only while a piece is in play and no other screen covers the game.
     */
    private boolean playing() {
        return phase == 0 && falling != null && !suspended && !pausedFlag;
    }

    public final void rotate() {
        synchronized (this) {
            if (playing()) {
                falling.rotateClockwise();
            }
        }
        // Repaints outside the lock, even when the key was ignored.
        GameCanvas2.repaintNow();
    }

    public final void rotateCounterClockwise() {
        synchronized (this) {
            if (playing()) {
                falling.rotateCounterClockwise();
            }
        }
        GameCanvas2.repaintNow();
    }

    public final void moveLeft() {
        synchronized (this) {
            if (playing()) {
                falling.moveLeft();
            }
        }
        GameCanvas2.repaintNow();
    }

    public final void moveRight() {
        synchronized (this) {
            if (playing()) {
                falling.moveRight();
            }
        }
        GameCanvas2.repaintNow();
    }

    public final void moveDown() {
        synchronized (this) {
            if (playing()) {
                falling.step(scoring, true);
            }
        }
        GameCanvas2.repaintNow();
    }

    public final void hardDrop() {
        synchronized (this) {
            if (playing()) {
                falling.hardDrop(scoring);
                // A hard drop locks at once, with no lock delay.
                lock();
            }
        }
        // The lock may have ended the run, so the result page is queued from the key thread right
        // away.
        showResult();
        GameCanvas2.repaintNow();
    }

    /**
     * Swaps the falling piece with the held one; the first hold takes the next piece instead. The
     * piece that comes back starts again at the top.
     */
    public final void hold() {
        synchronized (this) {
            if (playing()) {
                ActivePiece back = held;
                held = falling;
                holdChanged = true;
                // With nothing held yet, the falling piece is kept and the next piece comes in.
                if (back == null) {
                    spawn();
                } else {
                    back.reset();
                    back.updateGhost();
                    // enter ends the run if the piece does not fit at the top of the well.
                    enter(back);
                }
            }
        }
        showResult();
        GameCanvas2.repaintNow();
    }
}
