/*
 * Builds the three end-of-game pages. Each draw method first repaints the whole back buffer with
 * fillGradient at stage 1. It then writes a title from Strings2, the rank line, and labelled
 * numbers at fixed steps down the page. paintGradient works in 16.16 fixed point: it draws a
 * vertical red-to-blue gradient, then a grid of squares, each filled at random. The Random is
 * created on demand and dropped at the end of every call, so each background gets a fresh
 * generator.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen result and score pages drawn into GameCanvas2.backBuffer; the fonts must be set
 * before any draw call.
 */
public final class HudRenderer {
    public static BitmapFont smallFont;
    public static BitmapFont labelFont;
    /**
     * Used instead of valueFont for the rank line when Strings2.language is fr.
     */
    public static BitmapFont frenchFont;
    public static BitmapFont valueFont;
    /**
     * Null between calls; paintGradient creates it and clears it again.
     */
    public static Random random;

    public static void fillGradient(Image target, int stage) {
        paintGradient(target.getGraphics(), target.getWidth(), target.getHeight(), stage);
    }

    // Vertical gradient, then a grid of randomly filled squares on top.
    private static void paintGradient(Graphics graphics, int width, int height, int stage) {
        if (random == null) {
            random = new Random();
        }

        // Stages below 1 act like stage 1, and the colour scheme repeats every five stages.
        // Example: stage 3 gives cycle 2, with a top of red 16, blue 24 and a bottom of red 102,
        // blue 153.
        int normalizedStage = stage - 1;
        if (normalizedStage < 0) {
            normalizedStage = 0;
        }

        int cycle = normalizedStage % 5;
        int topRed = cycle * 8;
        int topBlue = 40 - cycle * 8;
        int bottomRed = cycle * 51;
        int bottomBlue = 255 - cycle * 51;
        // Shifting before dividing keeps 16 fraction bits, and a zero height divides by zero.
        // Example: stage 1 on a 320-pixel image gives a blue step of (215 << 16) / 320 = 44032,
        // about 0.67 per line.
        int redStep = (bottomRed - topRed << 16) / height;
        int blueStep = (bottomBlue - topBlue << 16) / height;
        int redValue = topRed << 16;
        int blueValue = topBlue << 16;

        for (int y = 0; y < height; y++) {
            graphics.setColor(redValue >> 16, 0, blueValue >> 16);
            graphics.drawLine(0, y, width, y);
            redValue += redStep;
            blueValue += blueStep;
        }

        // Grid colours start at four fifths of the bottom colour and climb back to it over 12
        // rows, while green rises by 5 per row (327680 is 5 << 16). Each channel is clamped to 255
        // << 16.
        int midRed = bottomRed - bottomRed / 5;
        int midGreen = 0;
        int midBlue = bottomBlue - bottomBlue / 5;
        int fillTopRed = bottomRed;
        int fillTopBlue = bottomBlue;
        // Squares are 2 pixels smaller than their spacing. Example: a height of 320 gives spacing
        // 29 and 27-pixel squares, in 13 rows of width / 29 + 1 columns.
        int cellStep = height / 11;
        int cellSize = cellStep - 2;
        int rowStep = (fillTopRed - midRed << 16) / 12;
        int greenStep = 327680;
        int blueStepLower = (fillTopBlue - midBlue << 16) / 12;
        int lowerRed = midRed << 16;
        int lowerGreen = midGreen << 16;
        int lowerBlue = midBlue << 16;
        int y = 1;

        for (int row = 0; row <= 12; row++) {
            graphics.setColor(lowerRed >> 16, lowerGreen >> 16, lowerBlue >> 16);
            lowerRed += rowStep;
            if (lowerRed > 16711680) {
                lowerRed = 16711680;
            } else if (lowerRed < 0) {
                lowerRed = 0;
            }

            lowerGreen += greenStep;
            if (lowerGreen > 16711680) {
                lowerGreen = 16711680;
            } else if (lowerGreen < 0) {
                lowerGreen = 0;
            }

            lowerBlue += blueStepLower;
            if (lowerBlue > 16711680) {
                lowerBlue = 16711680;
            } else if (lowerBlue < 0) {
                lowerBlue = 0;
            }

            int x = 1;

            for (int column = 0; column <= width / cellStep; column++) {
                // nextInt spans the whole int range, so slightly fewer than half of the cells are
                // filled.
                if (random.nextInt() > 0) {
                    graphics.fillRect(x, y, cellSize, cellSize);
                }

                x += cellStep;
            }

            y += cellStep;
        }

        random = null;
    }

    public static void drawScoreScreen(String rank, int score, int level, int clearedLines, int efficiency, int power) {
        fillGradient(GameCanvas2.backBuffer, 1);
        Graphics graphics = GameCanvas2.backBuffer.getGraphics();
        int width = GameCanvas2.getScreenWidth();
        int height = GameCanvas2.getScreenHeight();
        // Example: on a 320-pixel screen the SCORE label starts at (320 - 62) / 2 + 6 - 25 = 110.
        // Each value sits 12 pixels below its label, and the next label 31 pixels below that
        // value.
        int y = (height - 62) / 2 + 6 - 25;
        int halfWidth = width / 2;
        // Column positions: on a 240-pixel-wide screen halfWidth is 120 and the two columns sit at
        // x 62 and 182.
        int sideX = halfWidth / 2 + 2;
        valueFont.drawString(graphics, Strings2.texts[Strings2.scoreTitleIndex], halfWidth, 2, 1);
        if (Strings2.language.compareTo("fr") != 0) {
            valueFont.drawString(graphics, rank, halfWidth, 19, 1);
        } else {
            frenchFont.drawString(graphics, rank, halfWidth, 19, 1);
        }

        labelFont.drawString(graphics, "SCORE", halfWidth, y, 1);
        y += 12;
        valueFont.drawString(graphics, Integer.toString(score), halfWidth, y, 1);
        y += 31;
        labelFont.drawString(graphics, "LEVEL", sideX, y, 1);
        labelFont.drawString(graphics, "LINES", halfWidth + sideX, y, 1);
        y += 12;
        valueFont.drawString(graphics, Integer.toString(level), sideX, y, 1);
        valueFont.drawString(graphics, Integer.toString(clearedLines), halfWidth + sideX, y, 1);
        y += 31;
        labelFont.drawString(graphics, "EFFICIENCY", sideX, y, 1);
        labelFont.drawString(graphics, "POWER", halfWidth + sideX, y, 1);
        y += 12;
        valueFont.drawString(graphics, new StringBuffer().append(Integer.toString(efficiency)).append("%").toString(), sideX, y, 1);
        valueFont.drawString(graphics, Integer.toString(power), halfWidth + sideX, y, 1);
    }

    public static void drawResultScreen(String rank, int score, int level, int clearedLines) {
        fillGradient(GameCanvas2.backBuffer, 1);
        Graphics graphics = GameCanvas2.backBuffer.getGraphics();
        int width = GameCanvas2.getScreenWidth();
        int height = GameCanvas2.getScreenHeight();
        // Same steps as the score page with one fewer row. On a 320-by-240 screen the first label
        // is at y 116 and the columns are at x 60 and 180.
        int y = (height - 40) / 2 + 6 - 30;
        int halfWidth = width / 2;
        int sideX = halfWidth / 2;
        valueFont.drawString(graphics, Strings2.texts[Strings2.resultTitleIndex], halfWidth, 2, 1);
        if (Strings2.language.compareTo("fr") != 0) {
            valueFont.drawString(graphics, rank, halfWidth, 19, 1);
        } else {
            frenchFont.drawString(graphics, rank, halfWidth, 19, 1);
        }

        labelFont.drawString(graphics, "SCORE", halfWidth, y, 1);
        y += 12;
        valueFont.drawString(graphics, Integer.toString(score), halfWidth, y, 1);
        y += 31;
        labelFont.drawString(graphics, "LEVEL", sideX, y, 1);
        labelFont.drawString(graphics, "LINES", halfWidth + sideX, y, 1);
        y += 12;
        valueFont.drawString(graphics, Integer.toString(level), sideX, y, 1);
        valueFont.drawString(graphics, Integer.toString(clearedLines), halfWidth + sideX, y, 1);
    }

    public static void drawTimeScreen(String rank, int score, int elapsedTenths) {
        fillGradient(GameCanvas2.backBuffer, 1);
        Graphics graphics = GameCanvas2.backBuffer.getGraphics();
        int width = GameCanvas2.getScreenWidth();
        int height = GameCanvas2.getScreenHeight();
        int y = (height - 40) / 2 + 6 - 30;
        int halfWidth = width / 2;
        valueFont.drawString(graphics, Strings2.texts[Strings2.timeTitleIndex], halfWidth, 2, 1);
        if (Strings2.language.compareTo("fr") != 0) {
            valueFont.drawString(graphics, rank, halfWidth, 19, 1);
        } else {
            frenchFont.drawString(graphics, rank, halfWidth, 19, 1);
        }

        labelFont.drawString(graphics, "TIME", halfWidth, y, 1);
        y += 12;
        // Tenths become one decimal place: 1234 is shown as 123.4.
        String timeText = new StringBuffer().append(Integer.toString(elapsedTenths / 10)).append(".").append(Integer.toString(elapsedTenths % 10)).toString();
        valueFont.drawString(graphics, timeText, halfWidth, y, 1);
        y += 31;
        labelFont.drawString(graphics, "SCORE", halfWidth, y, 1);
        y += 12;
        valueFont.drawString(graphics, Integer.toString(score), halfWidth, y, 1);
    }
}
