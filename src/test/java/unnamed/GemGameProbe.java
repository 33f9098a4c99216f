package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import shell.core.Main;

/**
 * Test helper for the gem game: launches it as the shell does, waits for its screens, and reads or
 * sets the board's private state.
 */
final class GemGameProbe {
    /**
     * getDeclaredField sees only one class's own fields, so this climbs the superclass chain to
     * reach private fields declared higher up. It fails with the field's name only after Object
     * has been passed.
     */
    private static Field field(Object owner, String name) throws NoSuchFieldException {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Reflection errors are rethrown unchecked so tests need no throws clause. The same goes for
     * set.
     */
    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The text of a message dialog. */
    static String body(Object dialog) {
        return (String) get(get(dialog, "bodyText"), "text");
    }

    /** Calls a method of the owner's class, found by name and number of arguments. */
    static Object call(Object owner, String name, Object... args) {
        // Unlike field, this searches only the owner's own class and not its superclasses. The
        // first method matching the name and argument count wins, so overloads with the same count
        // cannot be told apart.
        for (Method m : owner.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(owner, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Launches the game as a user does, from its store page (banner 2), and waits for its main
     * menu.
     */
    static boolean launch() {
        openStorePage();
        Phone.press(-6);
        return waitMenu(15000);
    }

    /** Shows the store page of banner 2, whose left soft key launches the game after the logo. */
    static void openStorePage() {
        Phone.start();
        Strings3.loadEnglish();
        // The page starts in mode 0, and backOnStorePage accepts only mode 2, so a page that was
        // never left does not count as a return.
        final StoreScreen banner = new StoreScreen(null, MenuEntry.loadMenu(), 2);
        banner.mode = 0;
        AppHost.setNextScreen(banner);
        Main.launch(null, banner);
        Phone.waitFor(() -> ShellProbe.scene() == banner, 3000);
        // keys pressed while a scene loads are dropped
        Phone.sleep(400);
    }

    /** Waits for the store page that the game's exit returns to. */
    static boolean backOnStorePage() {
        return ShellProbe.waitScene(StoreScreen.class, 3000) && ((StoreScreen) ShellProbe.scene()).mode == 2;
    }

    static boolean waitMenu(long ms) {
        // All three conditions are needed. Without notifier state 4 and no notice showing, keys
        // pressed next could land on a notice instead of the menu.
        return Phone.waitFor(() -> Phone.current() instanceof DialogCanvas && Notifier.getInstance().state == 4
                && !Notifier.getInstance().showing, ms);
    }

    static DialogCanvas menu() {
        // Screens are indexed by byte: slot 0 holds the menu's owner, slot 2 the game screen.
        return (DialogCanvas) get(App.instance.getScreen((byte) 0), "menu");
    }

    static GameScreen game() {
        return (GameScreen) App.instance.getScreen((byte) 2);
    }

    static BoardScreen board() {
        return (BoardScreen) get(game(), "playField");
    }

    static SaveGame save() {
        return App.instance.getMenuScreen();
    }

    /** From the menu: new game, confirmed with the left soft key; waits for the cursor. */
    static boolean newGame() {
        // Moves one entry down to new game, and -5 selects it before the left soft key confirms.
        // Board state 5 is what this class treats as the cursor being up.
        menu().moveSelection(1);
        Phone.press(-5);
        Phone.press(-6);
        return Phone.waitFor(() -> board().state == 5, 8000);
    }

    /**
     * Puts a board with no line and no move, with the given cells changed ({row, col, gem} each),
     * and the cursor at row 4, column 3.
     */
    static void setBoard(int[][] changes) {
        // (r + 2c) % 7 gives 7 gem types. Horizontal neighbours differ by 2 and vertical ones by 1
        // (mod 7), so no two neighbours match. Row 4, for example, reads 4 6 1 3 5 0 2 4 6.
        byte[][] gems = new byte[10][9];
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 9; c++) {
                gems[r][c] = (byte) ((r + 2 * c) % 7);
            }
        }
        for (int i = 0; i < changes.length; i++) {
            // Changes apply in order over the base pattern, so a later entry for the same cell
            // wins. Row or column indices outside 10 x 9 throw.
            gems[changes[i][0]][changes[i][1]] = (byte) changes[i][2];
        }
        // Model and drawing are separate: the board's own gemTypes array is written for the rules,
        // and each cell is set for what is drawn. Both must change together.
        byte[][] gemTypes = gems();
        Layout[][] cells = (Layout[][]) get(board(), "cells");
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 9; c++) {
                gemTypes[r][c] = gems[r][c];
                cells[r][c].setGem(gems[r][c], (byte) 2);
                // Clears the highlight on every other cell, so only (4, 3) is selected, matching
                // the cursor fields set next.
                cells[r][c].select(r == 4 && c == 3);
            }
        }
        set(board(), "cursorRow", Integer.valueOf(4));
        set(board(), "cursorCol", Integer.valueOf(3));
        set(board(), "cursorCell", cells[4][3]);
    }

    static byte[][] gems() {
        return (byte[][]) get(board(), "gemTypes");
    }

    /** Row 4 reads 1 1 0 1: moving the 0 right makes the only line on the board. */
    static final int[][] ONE_MOVE = {{4, 1, 1}, {4, 2, 1}, {4, 3, 0}, {4, 4, 1}};
    /** The same move also makes a line down column 3. */
    static final int[][] TWO_LINES = {{4, 1, 1}, {4, 2, 1}, {4, 3, 0}, {4, 4, 1}, {5, 3, 1}, {6, 3, 1}};
}
