package unnamed;

/**
 * Holds the result information of a finished game run
 * and keeps track of personal bests for the active
 * save mode.
 *
 */
public final class RunRecord {
    public int score;
    public int stage;
    public int lives;
    public int rate;
    public int ratio;
    public int seconds;
    public boolean improved;

    public RunRecord(int score, int stage, int lives, long elapsedMs) {
        this.score = score;
        this.stage = stage;
        this.lives = lives;
        if (this.lives > 0) {
            // The rate is only earned while lives remain and is otherwise 0. For example, score
            // 5000 at stage 3 gives 5000*3*100/1789110 = 0. The product is taken as a long.
            rate = (int) ((long) this.score * this.stage * 100
                    / 1789110);
        } else {
            rate = 0;
        }
        // The divisor is at least 1192, so it cannot be zero for non-negative rates.
        ratio = this.score / (1192 + rate / 2);
        seconds = (int) (elapsedMs / 100L);
        improved = false;

        // Each mode keeps its own best record. Ties count as improvements in every mode, because
        // the comparisons use >= and <=.
        switch (GameScene.volume) {
            case 0:
                if (this.score >= GameScene.startTime) {
                    GameScene.startTime = this.score;
                    GameScene.gameTime = this.stage;
                    GameScene.pieceCount = this.lives;
                    GameScene.lineCount = rate;
                    GameScene.levelNumber = ratio;
                    improved = true;
                }
                break;
            case 1:
                if (this.score >= GameScene.scoreDelta) {
                    GameScene.scoreDelta = this.score;
                    GameScene.bonusDelta = this.stage;
                    GameScene.frameCount = this.lives;
                    improved = true;
                }
                break;
            case 2:
                // In mode 2 the best is the fastest run that ended with no lives left, measured in
                // tenths of a second.
                if (this.lives <= 0 && seconds <= GameScene.pendingKeys) {
                    GameScene.pendingKeys = seconds;
                    GameScene.heldKeys = this.score;
                    improved = true;
                }
                break;
        }

        // Saves after every run, whether or not a record was improved.
        GameCanvas2.savePrefs();
    }
}
