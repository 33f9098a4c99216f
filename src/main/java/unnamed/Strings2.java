/*
 * Holds two string tables, texts with 51 rows and legalTexts with 31, filled line by line from
 * resource files chosen by language, plus static constants naming rows of those tables.
 * loadStrings must run after language is set and before any table lookup. It sets helpPath and
 * fills both tables, and falls back to the English file for any file missing in that language.
 * Several constants share one row; for example, modeTitle and textIndex6 are both 6, and
 * optionsLabel and optionsPanelTitle are both 17.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Strings2
{
    /**
     * The array lengths fix how many lines are taken from each file.
     */
    public static String[] texts = new String[51];
    public static String[] legalTexts = new String[31];
    public static int pageLabel = 0;
    public static int ofLabel = 1;
    public static int helpBackLabel = 2;
    public static int clearScoresTitle = 3;
    public static int noLabel = 4;
    public static int yesLabel = 5;
    public static int textIndex6 = 6;
    public static int textIndex8 = 8;
    public static int textIndex10 = 10;
    public static int textIndex12 = 12;
    public static int textIndex13 = 13;
    public static int gameTypeLabel = 14;
    public static int recordsLabel = 15;
    public static int helpPageLabel = 16;
    public static int optionsLabel = 17;
    public static int textIndex18 = 18;
    public static int textIndex19 = 19;
    public static int textIndex20 = 20;
    public static int textIndex21 = 21;
    public static int textIndex23 = 23;
    public static int pausedTitle = 24;
    public static int continueLabel = 25;
    public static int endGameLabel = 26;
    public static int newRecordText = 27;
    public static int pressAnyKeyText = 28;
    public static int textIndex29 = 29;
    public static int aboutLabel = 30;
    public static int textIndex35 = 35;
    public static int textIndex36 = 36;
    public static int textIndex37 = 37;
    public static int textIndex38 = 38;
    public static int textIndex43 = 43;
    public static int textIndex44 = 44;
    public static int textIndex45 = 45;
    public static int textIndex46 = 46;
    public static int textIndex47 = 47;
    public static int textIndex48 = 48;
    public static int textIndex49 = 49;
    public static int textIndex32 = 32;
    public static int selectKeyLabel = 41;
    public static int modeTitle = 6;
    public static int modeName0 = 7;
    public static int modeInfo0 = 8;
    public static int modeName1 = 9;
    public static int modeInfo1 = 10;
    public static int modeName2 = 11;
    public static int modeInfo2 = 12;
    public static int optionsPanelTitle = 17;
    public static int optionsBackLabel = 20;
    public static int startLevelLabel = 21;
    public static int soundLabel = 22;
    public static int ghostLabel = 23;
    public static int clearScoresLabel = 29;
    public static int websiteLabel = 31;
    public static int leftSoftKey = 33;
    public static int titleSubtitle = 34;
    public static int endGameTitle = 35;
    // The result pages are titled with the name of their mode.
    public static int scoreTitleIndex = 7;
    public static int resultTitleIndex = 9;
    public static int timeTitleIndex = 11;
    public static int legalIndex0 = 0;
    public static int legalIndex1 = 1;
    public static int legalIndex2 = 2;
    public static int legalIndex3 = 3;
    public static int legalIndex4 = 4;
    public static int legalIndex5 = 5;
    public static int legalIndex6 = 6;
    public static int legalIndex7 = 7;
    public static int legalIndex8 = 8;
    public static int legalIndex9 = 9;
    public static int legalIndex10 = 10;
    public static int legalIndex11 = 11;
    public static int legalIndex12 = 12;
    public static int legalIndex13 = 13;
    public static int legalIndex14 = 14;
    public static int legalIndex15 = 15;
    public static int legalIndex16 = 16;
    public static int legalIndex17 = 17;
    public static int legalIndex18 = 18;
    public static int legalIndex19 = 19;
    public static int legalIndex20 = 20;
    public static int legalIndex21 = 21;
    public static int legalIndex22 = 22;
    public static int legalIndex23 = 23;
    public static int legalIndex24 = 24;
    public static int legalIndex25 = 25;
    public static int legalIndex26 = 26;
    public static int legalIndex27 = 27;
    public static int legalIndex28 = 28;
    public static int legalIndex29 = 29;
    public static int legalIndex30 = 30;
    /**
     * Set by loadStrings and switched to the English help file whenever either table falls back.
     */
    public static String helpPath;
    /**
     * Must be set before loadStrings; it becomes the file name prefix.
     */
    public static String language;

    public static String loadStrings()
    {
        String lang = language;
        // Set before reading so that a fallback inside readTextFile can overwrite it.
        helpPath = "/" + lang + "_help.txt";
        readTextFile(lang, "txt.txt", texts);
        readTextFile(lang, "legal.txt", legalTexts);
        return lang;
    }

    private static void readTextFile(String lang, String fileName, String[] target)
    {
        // Only the first 4000 characters of each file are read; reads go on until the buffer is
        // full or the file ends.
        char[] buffer = new char[4000];
        int count = 0;

        try
        {
            InputStream stream;

            // The name is the folder, then the language, "_" and the file name, so "de" with
            // "txt.txt" looks for "de_txt.txt".
            if ((stream = DisplayUtil.midlet.getClass().getResourceAsStream("/tetris/" + lang + "_" + fileName)) == null)
            {
                stream = DisplayUtil.midlet.getClass().getResourceAsStream("/tetris/en_" + fileName);
                // This changes the help file even when the other table was found in the chosen
                // language.
                helpPath = "/en_help.txt";
            }

            InputStreamReader reader;
            reader = new InputStreamReader(stream);
            // read can return fewer characters than asked, so the loop keeps going until 0 or -1
            // is returned or 4000 characters are held.
            for (int n; count < 4000 && (n = reader.read(buffer, count, 4000 - count)) > 0; )
            {
                count += n;
            }
            reader.close();

            int start = 0;
            int end = 0;

            // One target entry per CR LF line; entries past the end of the data are empty.
            for (int line = 0; line < target.length; ++line)
            {
                // Lines end with CR LF
                while (end < count && buffer[end] != 13)
                {
                    ++end;
                }

                // Takes the text before the CR (13).
                target[line] = new String(buffer, start, end - start);
                // Two steps skip the CR and the character after it, which is expected to be the
                // LF.
                ++end;
                ++end;

                // Worked example: with "AB\r\nC" (count 5), row 0 is "AB" and the next row starts
                // at 4; row 1 is "C", and 7 is clamped to 5; every later row is "".
                start = end = Math.min(end, count);
            }
        }
        catch (IOException e)
        {
            // A read failure replaces every row, even rows already filled, with "NO" and the row
            // number, such as "NO3".
            for (int line = 0; line < target.length; ++line)
            {
                target[line] = "NO" + line;
            }
        }
    }
}
