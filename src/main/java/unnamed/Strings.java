/*
 * Holds the gem game's visible texts and resource folder names as static fields that other code
 * reads directly. Its methods open image resources under imageDir and read single-byte characters
 * from text streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The gem game's texts and resource folders. The texts are English; applyLanguage keeps the
 * language the shell chose. Text files are read one byte per character (ISO-8859-1).
 */
public final class Strings {
    /**
     * Starts as en, and only applyLanguage changes it; nothing in this class reads it.
     */
    public static String language = "en";

    /**
     * openStream joins this prefix to the requested path with no separator, so callers pass a path
     * without a leading slash.
     */
    public static String imageDir = "/gems/";
    public static String soundPath = "/gems/";

    public static String loadingText = "Loading...";
    public static String errorPrefix = "Could not start ";
    public static String errorTitle = "Error";
    public static String okLabel = "OK";
    public static String saveMessage = "The saved data could not be read and was reset.";
    public static String saveErrorText = "The saved data could not be written and was reset.";

    public static String highScoreLabel = "Best score";
    public static String resume = "Get the full game";
    public static String newGame = "New game";
    public static String newGameWithWarning = "New game";
    public static String help = "Help";
    public static String options = "Options";
    public static String about = "About";
    public static String credits = "Credits";
    public static String quit = "Exit to the demo pack";
    public static String resumeMessage = "Thank you for playing.";
    public static String select = "Select";
    public static String start = "Start";
    public static String cancel = "Cancel";
    public static String exitTitle = "Exit";
    public static String exitBody = "Leave the game?";
    public static String newGameWarning = "Start a new game?";
    public static String progressLost = "A game in progress is lost.";

    public static String optionsTitle = "Options";
    public static String soundLabel = "Sound";
    public static String vibrationLabel = "Vibration";
    public static String resetLabel = "Reset best score";
    public static String confirmTitle = "Reset";
    public static String confirmBody = "Set the best score back to 0?";
    public static String quitBody = "Get the full game?";
    public static String quitYesOption = "Yes: get it now.";
    public static String quitNoOption = "No: back to the options.";

    public static String resetMessage = "Get ready!";
    public static String noMoves = "No more moves!";
    public static String fireMessage = "Game over";
    public static String headerLabel = "Results";
    public static String scoreLabel = "Score";
    public static String linesLabel = "Lines";
    public static String cascadesLabel = "Cascades";
    public static String longestCascadeLabel = "Longest cascade";

    /**
     * Only records the code; every text field above keeps its English value.
     */
    public static void applyLanguage(String code) {
        language = code;
    }

    /** Folder of images made for one phone model, tried before imageDir; none here. */
    public static String getModelPath() {
        return "";
    }

    /**
     * The localized flag is not used. Example: "title.png" opens /gems/title.png, and a missing
     * resource yields null, as getResourceAsStream does.
     */
    public static InputStream openStream(String path, boolean localized) {
        return Strings.class.getResourceAsStream(imageDir + path);
    }

    /** Throws EOFException at the end of the stream. */
    public static char readChar(DataInputStream in) throws IOException {
        // Each byte maps straight to the character of the same value, 0 to 255.
        return (char) in.readUnsignedByte();
    }
}
