package unnamed;

import javax.microedition.lcdui.Image;

import shell.core.Main;

/**
 * Shared steps of the life game tests: launch the game as the shell does, place the view, hold
 * keys and take a picture of the canvas.
 */
final class LifeGameRig {
    // Colours of the shipped placeholder art.
    static final int FLOOR = 0x78965A;
    static final int ICON = 0xF0F0F0;
    static final int LABEL = 0xFBED05;
    static final int BAR = 0x5ADC5A;
    static final int BEAD = 0xFAD23C;
    static final int NEEDS_PANEL = 0x466EA0;
    static final int SKILLS_PANEL = 0x6E468C;
    /**
     * Indexed by facing, 0..3.
     */
    static final int[] FACING = {0xDC3C3C, 0x3CC83C, 0x3C5AE6, 0xF09628};

    static Game game;

    static Game launch() {
        Phone.start();
        GameView.setLanguage("en");
        game = new Game();
        Main.launch(game, null);
        // The lot has loaded only once state reaches 9 and the player exists. The extra sleep lets
        // the first frames settle.
        if (!Phone.waitFor(() -> game.state == 9 && game.player != null, 20000)) {
            throw new AssertionError("the lot did not load");
        }
        Phone.sleep(300);
        return game;
    }

    // Puts the view centre (the cursor) on scroller pixel (x, y).
    static void look(int x, int y) {
        // The camera is the view's top-left corner, so the centre is 120 and 160 pixels in on the
        // 240 x 320 screen.
        WorldMap.instance.cameraX = x - 120;
        WorldMap.instance.cameraY = y - 160;
        Phone.sleep(200);
    }

    static void lookAtTile(int x, int y) {
        int[] p = MapData.tileToScreen(x, y);
        look(p[0], p[1]);
    }

    static void hold(int key, long ms) {
        Phone.keyDown(key);
        Phone.sleep(ms);
        Phone.keyUp(key);
        // Gives the loop time to see the release before the test reads positions.
        Phone.sleep(150);
    }

    // The canvas painted into an image, as 0xRRGGBB per pixel.
    static int[] picture() {
        Image image = Image.createImage(240, 320);
        GameView.instance.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < rgb.length; i++) {
            // Drops the alpha byte so pixels compare equal to the 0xRRGGBB constants.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int at(int[] picture, int x, int y) {
        return picture[y * 240 + x];
    }

    /**
     * No bounds check: the window must lie inside 240 x 320, or it wraps into the next row or
     * throws.
     */
    static int count(int[] picture, int x, int y, int w, int h, int colour) {
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if (picture[j * 240 + i] == colour) {
                    n++;
                }
            }
        }
        return n;
    }
}
