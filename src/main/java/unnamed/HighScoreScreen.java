package unnamed;

import java.io.IOException;

/**
 * The gem game as the shell launches it: registers the game's four screens while the splash
 * shows, and applies the loaded settings and best score before the menu appears.
 */
public class HighScoreScreen extends SplashScreen {

    public void preload() throws IOException {
        // These ids are the values passed to switchScreen; screen 0 is where the help screen
        // returns.
        game.registerScreen((byte) 0, new MainMenu());
        game.registerScreen((byte) 1, new SaveGame());
        game.registerScreen((byte) 2, new GameScreen());
        game.registerScreen((byte) 3, new HelpScreen3());
    }

    public void finishLoad() {
        // Runs after preload, so screen 0 is already a MainMenu when the cast below runs.
        SaveGame save = game.getMenuScreen();
        game.soundEnabled = save.isSettingOn(SaveGame.SETTING_SOUND);
        game.vibrationEnabled = save.isSettingOn(SaveGame.SETTING_MUSIC);
        ((MainMenu) game.getScreen((byte) 0)).setHighScore(save.highScore);
    }
}
