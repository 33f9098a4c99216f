/*
 * Shows either the result of a finished run, when onEnter receives a RunRecord, or the stored best
 * values for GameScene.gameMode, when it receives null. onLoad hands the values for the current
 * mode to a HudRenderer screen routine, and paint copies GameCanvas2.backBuffer and, once
 * finished, adds a press-any-key prompt. The timer ignores keys for the first 8 ticks. After that,
 * a key opens a fresh main menu after a run, or closes this screen when it is showing records.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameOverScreen extends Scene
{
    public int score;
    public int level;
    public int lines;
    public int efficiency;
    public int power;
    public int tenths;
    public boolean hasSave;
    public String message;
    public boolean finished = false;
    /**
     * Ticks left before keys are accepted and the prompt appears; onEnter sets it to 8.
     */
    public int timer;

    public final void onEnter(Object data)
    {
        this.finished = false;
        this.timer = 8;
        super.ready = true;
        // All values are cleared first because each mode fills only its own fields. Mode 1 leaves
        // efficiency, power and tenths at 0, and a mode outside 0-2 leaves everything at 0.
        this.power = this.tenths = this.efficiency = this.lines = this.level = this.score = 0;

        if (data != null)
        {
            RunRecord record = (RunRecord)data;
            // True only when a run record was passed in; it decides where onKey goes.
            this.hasSave = true;
            this.message = record.improved ? Strings2.texts[Strings2.newRecordText] : "GAME OVER";
            this.score = record.score;
            this.level = record.level;
            this.lines = record.lines;
            this.efficiency = record.efficiency;
            this.power = record.power;
            this.tenths = record.tenths;
        }
        else
        {
            this.hasSave = false;
            this.message = Strings2.texts[Strings2.recordsLabel];

            switch (GameScene.gameMode)
            {
                case 0:
                    this.score = GameScene.bestScore0;
                    this.level = GameScene.bestLevel0;
                    this.lines = GameScene.bestLines0;
                    this.efficiency = GameScene.bestEfficiency0;
                    this.power = GameScene.bestPower0;
                    break;
                case 1:
                    this.score = GameScene.bestScore1;
                    this.level = GameScene.bestLevel1;
                    this.lines = GameScene.bestLines1;
                    break;
                case 2:
                    this.score = GameScene.bestScore2;
                    this.tenths = GameScene.bestTime2;
            }
        }
    }

    public final void onStart()
    {
        // The tick timer runs only while the screen is started, and stops when it is paused.
        GameCanvas2.startTimer();
    }

    public final void onPause()
    {
        GameCanvas2.stopTimer();
    }

    public final boolean onTick()
    {
        --this.timer;

        // Stays at or below zero, so repaintNow runs again on every later tick.
        if (this.timer <= 0)
        {
            this.finished = true;
            GameCanvas2.repaintNow();
        }

        return true;
    }

    public final void onLoad(Graphics graphics, int x, int y)
    {
        // Each mode shows a different set of values; mode 2 shows only the score and the time in
        // tenths.
        switch (GameScene.gameMode)
        {
            case 0:
                HudRenderer.drawScoreScreen(this.message, this.score, this.level, this.lines, this.efficiency, this.power);
                break;
            case 1:
                HudRenderer.drawResultScreen(this.message, this.score, this.level, this.lines);
                break;
            case 2:
                HudRenderer.drawTimeScreen(this.message, this.score, this.tenths);
        }
    }

    public final void paint(Graphics graphics, boolean force)
    {
        graphics.drawImage(GameCanvas2.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (this.finished)
        {
            HudRenderer.smallFont.drawString(graphics, Strings2.texts[Strings2.pressAnyKeyText], GameCanvas2.getScreenWidth() / 2, GameCanvas2.getScreenHeight() - 11, 1);
        }
    }

    public final boolean onKey(int key)
    {
        // Keys pressed before the timer runs out are still reported as handled, but they do
        // nothing.
        if (this.timer <= 0)
        {
            if (this.hasSave)
            {
                GameCanvas2.clearAndOpenScreen("mainmenu", null);
            }
            else
            {
                GameCanvas2.closeTopScreen();
            }
        }

        return true;
    }
}
