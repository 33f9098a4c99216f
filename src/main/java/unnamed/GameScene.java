/*
 * Runs the game scene. On first show it loads the sound clips while stepping the loading bar, then
 * builds the GameState and a GameView2 renderer sized to the screen; onStart then starts the game
 * and the canvas timer. Key presses become moves on the game, and held direction keys are repeated
 * by a Timer. onHide opens the pause screen while running, and onExit stops the game, cancels the
 * timers and releases the renderer's images. Most state is static and so shared by all instances.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class GameScene extends Scene {
    public GameState game;
    public GameView2 renderer;
    public static boolean running;
    public static byte gameMode;
    public static int bestScore0;
    public static int bestLevel0;
    public static int bestEfficiency0;
    public static int bestPower0;
    public static int bestLines0;
    public static int bestScore1;
    public static int bestLevel1;
    public static int bestLines1;
    public static int bestScore2;
    public static int bestTime2;
    public static boolean showGhost;
    public static byte startLevel;
    public static Timer repeatTimer;
    /**
     * Set to 2 by onEnter and decremented on each onTick; keys are ignored until it reaches 0.
     */
    public static int startCountdown;
    /**
     * Which of left and right was pressed last, used when both are held.
     */
    public static boolean leftPressedLast;

    public final void onEnter(Object data) {
        super.ready = true;
        running = false;
        startCountdown = 2;
    }

    public final void onExit() {
        running = false;
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }

        if (game != null) {
            game.stop();
            GameCanvas2.stopTimer();
            game = null;
        }

        if (renderer != null) {
            GameView2.releaseImages();
            renderer = null;
        }

    }

    public final void onShow() {
        // Sounds and game objects are made only on the first show; later shows just resume the
        // game.
        if (game == null) {
            GameCanvas2.stepBar();
            try {
                GameCanvas2.stepBar();
                Settings.load("resource:go.mid", "audio/midi", "gamestart");
                GameCanvas2.stepBar();
                Settings.load("resource:over.mid", "audio/midi", "gameover");
                GameCanvas2.stepBar();
                Settings.load("resource:clr.mid", "audio/midi", "clear");
                GameCanvas2.stepBar();
                Settings.load("resource:t.mid", "audio/midi", "tetris");
                GameCanvas2.stepBar();
                Settings.load("resource:tx2.mid", "audio/midi", "tetrisx2");
                GameCanvas2.stepBar();
                Settings.load("resource:lvl.mid", "audio/midi", "levelup");
                GameCanvas2.stepBar();
                Settings.load("resource:lck.mid", "audio/midi", "lock");
                GameCanvas2.stepBar();
            } catch (Exception e) {
            }

            // If any sound load throws, the remaining loads are skipped and setup goes on without
            // them.
            game = new GameState();
            renderer = new GameView2();
            renderer.buildLayout(GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());
        } else {
            game.resume();
        }

    }

    public final void onStart() {
        // Starting only when game.isAlive() is false keeps a later onStart from starting the game
        // again.
        if (!game.isAlive()) {
            game.start();
            GameCanvas2.startTimer();
            this.running = true;
        }

    }

    public final void onHide() {
        // While running and not yet paused, this opens the pause screen; once the canvas is
        // paused, GameState.pausedFlag is set.
        if (running && !GameCanvas2.instance.paused) {
            GameCanvas2.openScreen("paused", null);
        }

        if (GameCanvas2.instance.paused) {
            GameState.pausedFlag = true;
        }

    }

    public final void onPause() {
        if (game != null && this.running) {
            game.suspend();
        }

    }

    public final void paint(Graphics graphics, boolean redraw) {
        if (game != null) {
            renderer.paint(graphics, this.game);
            if (game.phase == 0) {
                HudRenderer.labelFont.drawString(graphics, Strings2.texts[Strings2.leftSoftKey], 2, GameCanvas2.getScreenHeight() - 12, 0);
            }
        }

    }

    public final boolean onTick() {
        // The start jingle plays on the second tick after entering, because startCountdown starts
        // at 2.
        --startCountdown;
        if (startCountdown == 0) {
            Settings.play("gamestart", 0);
        }

        return true;
    }

    /**
     * Keys are ignored while paused, and are swallowed until startCountdown is spent and the game
     * has started. Several key codes map to each action, and down, left and right also set their
     * held flag and start the repeat timer.
     */
    public final boolean onKey(int key) {
        if (GameCanvas2.instance.paused) {
            return false;
        } else if (startCountdown <= 0 && game.started) {
            switch (key) {
                case 1:
                case 12:
                    game.rotate();
                    break;
                case 2:
                case 18:
                    game.moveDown();
                    GameState.downHeld = true;
                    startRepeat();
                    break;
                case 3:
                case 14:
                    game.moveLeft();
                    GameState.leftHeld = true;
                    leftPressedLast = true;
                    startRepeat();
                    break;
                case 4:
                case 16:
                    game.moveRight();
                    GameState.rightHeld = true;
                    leftPressedLast = false;
                    startRepeat();
                    break;
                case 5:
                case 13:
                case 15:
                case 17:
                case 21:
                    game.hardDrop();
                    break;
                case 10:
                    game.hold();
                    break;
                case 11:
                case 19:
                case 20:
                    game.rotateCounterClockwise();
                    break;
                case 24:
                    onHide();
                    break;
                default:
                    break;
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Clearing a held flag is what ends the repeat: the timer task cancels itself on its next run
     * once no direction is held.
     */
    public final boolean onKeyReleased(int key) {
        switch (key) {
            case 2:
            case 18:
                GameState.downHeld = false;
                break;
            case 3:
            case 14:
                GameState.leftHeld = false;
                break;
            case 4:
            case 16:
                GameState.rightHeld = false;
                break;
            default:
                break;
        }

        if (!game.started) {
            return true;
        } else {
            return true;
        }
    }

    // repeats the held move while a direction key stays down
    private synchronized void startRepeat() {
        // Each press replaces any running repeat timer; the new one first fires after 200 ms, then
        // every 50 ms.
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }

        final Timer timer = repeatTimer = new Timer();
        timer.schedule(new TimerTask() {
            public final void run() {
                // When left and right are both held, the last one pressed wins, tracked by the
                // leftPressedLast flag.
                boolean left = GameState.rightHeld ? GameState.leftHeld && leftPressedLast : GameState.leftHeld;
                boolean right = GameState.leftHeld ? GameState.rightHeld && !leftPressedLast : GameState.rightHeld;
                // Left and right take priority over down.
                if (left) {
                    game.moveLeft();
                } else if (right) {
                    game.moveRight();
                } else if (GameState.downHeld) {
                    game.moveDown();
                } else {
                    // Under startRepeat's lock, and only this task's own timer: a key pressed
                    // meanwhile may have started a new one.
                    synchronized (GameScene.this) {
                        timer.cancel();
                        if (GameScene.repeatTimer == timer) GameScene.repeatTimer = null;
                    }
                }
            }
        }, 200L, 50L);
    }
}
