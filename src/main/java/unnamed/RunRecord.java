package unnamed;

/**
 * Holds the result information of a finished game run
 * and keeps track of personal bests for the active
 * save mode.
 *
 */
public final class RunRecord {
    public int score;
    public int level;
    public int lines;
    public int efficiency;
    public int power;
    public int tenths;
    public boolean improved;

    public RunRecord(int score, int level, int lines, long elapsedMs) {
        this.score = score;
        this.level = level;
        this.lines = lines;
        if (this.lines > 0) {
            // The efficiency is only earned with lines above 0 and is otherwise 0. For example, score
            // 5000 at level 3 gives 5000*3*100/1789110 = 0. The product is taken as a long.
            efficiency = (int) ((long) this.score * this.level * 100
                    / 1789110);
        } else {
            efficiency = 0;
        }
        // The divisor is at least 1192, so it cannot be zero for non-negative efficiencies.
        power = this.score / (1192 + efficiency / 2);
        tenths = (int) (elapsedMs / 100L);
        improved = false;

        // Each mode keeps its own best record. Ties count as improvements in every mode, because
        // the comparisons use >= and <=.
        switch (GameScene.gameMode) {
            case 0:
                if (this.score >= GameScene.bestScore0) {
                    GameScene.bestScore0 = this.score;
                    GameScene.bestLevel0 = this.level;
                    GameScene.bestLines0 = this.lines;
                    GameScene.bestEfficiency0 = efficiency;
                    GameScene.bestPower0 = power;
                    improved = true;
                }
                break;
            case 1:
                if (this.score >= GameScene.bestScore1) {
                    GameScene.bestScore1 = this.score;
                    GameScene.bestLevel1 = this.level;
                    GameScene.bestLines1 = this.lines;
                    improved = true;
                }
                break;
            case 2:
                // In mode 2 the best is the fastest run that ended with no lines left to clear, measured
                // in tenths of a second.
                if (this.lines <= 0 && tenths <= GameScene.bestTime2) {
                    GameScene.bestTime2 = tenths;
                    GameScene.bestScore2 = this.score;
                    improved = true;
                }
                break;
        }

        // Saves after every run, whether or not a record was improved.
        GameCanvas2.savePrefs();
    }
}
