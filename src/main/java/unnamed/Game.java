package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;

/**
 * Launcher and global state of the life game: builds the canvas, the lot and the character, runs
 * the frame loop, and holds what the canvas and the map read each frame (state, flags, the
 * character, needs and skills, the running action).
 */
public final class Game extends DisplayUtil implements Runnable {
    // String table ids of the game's own texts.
    public static final int STR_CHARACTER = 1;
    public static final int STR_USE = 2;
    public static final int STR_CANCEL = 3;
    public static final int STR_QUIT = 4;
    public static final int STR_NO_ROUTE = 5;
    public static final int STR_DONE = 6;

    // Resource ids: the lot's object list, its tile set and the character's level data.
    private static final int MAP_ID = 3000;
    private static final int TILE_SET_ID = 3002;
    private static final int CHARACTER_ID = 1001;
    private static final int FRAME_TIME = 50;
    // Milliseconds the character takes to use an object.
    public static final int USE_TIME = 3000;
    // Need level of a full bar.
    public static final int FULL_NEED = 5120;
    // The need a finished use fills and the skill it trains, by object type from 7 (the sprite
    // table's first type) to 13.
    private static final int[] NEED_OF_TYPE = {0, 1, 2, 3, 3, 4, 5};
    private static final int[] SKILL_OF_TYPE = {6, 7, 8, 9, 10, 9, 8};
    private static final int DIALOG_MENU = 1;
    private static final int DIALOG_QUIT = 2;

    public static Game screen;
    public static Image backgroundImage;
    public static Image[] slotImages;
    public static Image[] gaugeImages;
    public static int[][] slotPos;
    public static int[][] gaugePos;
    public static Image panelImage;
    public static int panelX;
    public static int panelY;

    public int state;
    /**
     * Flag 4 shows hudValue; 0x20 keeps the character from walking; 0x04000000 hides the character
     * and stops the hover.
     */
    public int flags;
    public int hudValue;
    public Entity player;
    public Entity rightCharacter;
    public Layer[] layers = new Layer[19];
    // Progress of the running action, 0..9; -1 when none runs.
    public byte actionProgress = -1;
    public int phoneFrame;
    // Needs 0..5 (0..FULL_NEED) and skills 6..10 (0..5 beads).
    public int[] motives = new int[11];

    private GameView view;
    private Thread thread;
    private boolean running;
    private boolean hidden;
    private Hashtable done = new Hashtable();
    private MessageDialog dialog;
    private int dialogKind;
    // The object being walked to or used, the slot taken at it, and whether the use has begun.
    private SpriteObject target;
    private int slot;
    private boolean using;

    public Game() {
        // Only the six needs start half full (2560 of 5120); the skills start at 0.
        for (int i = 0; i < 6; i++) {
            motives[i] = FULL_NEED / 2;
        }
    }

    public void start() {
        // After a pause only the loop resumes.
        if (thread != null) {
            resume();
            return;
        }
        view = new GameView();
        GameView.instance = view;
        // Set before the canvas is shown: its show and hide calls reach the game through screen.
        screen = this;
        state = 0;
        view.loadStringTable();
        view.loadImages();
        view.drawEnabled = true;
        getDisplay().setCurrent(view);
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void pause() {
        setHidden(true);
    }

    public void destroy(boolean unconditional) {
        running = false;
    }

    public final void resume() {
        hidden = false;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final int getNeedLevel(int index) {
        return motives[index];
    }

    public final int getBeadLevel(int index) {
        return motives[index];
    }

    public final boolean isDone(int typeId) {
        // Keyed by type, so using one object marks every object of that type done.
        return done.containsKey(new Integer(typeId));
    }

    /**
     * Offers the hovered object's use; a choice of it walks the character to a free slot of the
     * object. Ignored while another object is chosen or in use.
     */
    public final void interact(SpriteObject obj) {
        if (target != null || dialog != null) {
            return;
        }
        // Set before the menu shows, so another hover is ignored until the choice is handled.
        target = obj;
        Vector items = new Vector();
        items.addElement(view.getString(STR_USE));
        items.addElement(view.getString(STR_CANCEL));
        MessageDialog menu = new MessageDialog(items, 1, Graphics.HCENTER | Graphics.TOP, 0, true, true);
        MessageDialog.setCurrent(menu, -1);
        dialog = menu;
        dialogKind = DIALOG_MENU;
    }

    /**
     * The first slot of obj that actor may take: not held by another actor, and free or already
     * under actor; -1 when there is none.
     */
    public static int chooseSlot(SpriteObject obj, SpriteObject actor) {
        for (int i = 0; i < obj.getSlotCount(); i++) {
            if (!obj.isSlotTaken(i, actor.instance)) {
                int[] tile = slotTile(obj, i);
                // The tile the actor already stands on counts as free, even though the actor
                // blocks it.
                if (actor.isAt(tile[0], tile[1]) || !WorldMap.instance.isBlocked(tile[0], tile[1])) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int[] slotTile(SpriteObject obj, int index) {
        int[] tile = obj.getRoutePoint(index);
        // Route points are offsets from the object's own tile.
        tile[0] += obj.posX;
        tile[1] += obj.posY;
        return tile;
    }

    public void run() {
        WorldMap.create(16, 16, MAP_ID, new Sprite2(TILE_SET_ID));
        // The character starts on tile (8, 12) of the 16 × 16 lot.
        Entity character = new Entity(1, CHARACTER_ID, 8, 12, STR_CHARACTER);
        character.isMainEntity = true;
        WorldMap.instance.addObject(character);
        // update does nothing until state is 9, so the lot and the character exist before the
        // first frame.
        state = 9;

        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // While hidden nothing moves and the clock stands still.
            if (!hidden) {
                update((int) (now - last));
                view.repaint();
                view.serviceRepaints();
                view.advanceKeyHistory(false);
            }
            // last moves on while hidden too, so the first frame after resuming gets about
            // FRAME_TIME, not the whole hidden time.
            last = now;
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
            }
        }
    }

    private void update(int dt) {
        if (state != 9) {
            return;
        }
        // Keys open nothing while a dialog shows.
        if (!MessageDialog.visible) {
            if (view.isKeyPressed(1024)) {
                dialog = MessageDialog.show(view.getString(STR_QUIT), 2);
                dialogKind = DIALOG_QUIT;
            } else if (view.isKeyPressed(4096)) {
                view.togglePanels();
            }
        }
        WorldMap.instance.update(dt);
        player.advanceProgress(dt);
        updateAction(dt);
        MessageDialog.tickCurrent();
        if (dialog != null && !MessageDialog.visible) {
            int choice = dialog.getSelection();
            // Cleared before acting, so a closed dialog is handled once.
            dialog = null;
            if (dialogKind == DIALOG_QUIT) {
                // Choice 1 of the quit dialog ends the loop before control goes back to the shell.
                if (choice == 1) {
                    running = false;
                    quit();
                }
            } else if (choice == 0) {
                approach();
            } else {
                target = null;
            }
        }
    }

    // Takes a slot of the target and walks there.
    private void approach() {
        slot = chooseSlot(target, player);
        if (slot == -1) {
            target = null;
            MessageDialog.show(view.getString(STR_NO_ROUTE), 1);
            return;
        }
        // The slot is claimed before the walk starts, so it is held while the character walks.
        target.slotOccupants[slot] = player.instance;
        int[] tile = slotTile(target, slot);
        // When the character already stands there, no walk is needed and the use starts on the
        // next frame.
        if (!player.isAt(tile[0], tile[1])) {
            player.moveTowards(tile[0], tile[1]);
        }
    }

    private void updateAction(int dt) {
        // Waits while a dialog shows or the character is still walking.
        if (target == null || dialog != null || player.walking) {
            return;
        }
        if (!using) {
            int[] tile = slotTile(target, slot);
            if (!player.isAt(tile[0], tile[1])) {
                // The walk ended elsewhere: the slot is given back.
                target.slotOccupants[slot] = -1;
                target = null;
                MessageDialog.show(view.getString(STR_NO_ROUTE), 1);
                return;
            }
            // Face the object, light it up and start the clock.
            int[] at = target.getRenderPosition();
            int[] size = target.getAbsoluteSize();
            // Faces across the object's area. With the area at x 5 and 2 wide (5..6), a tile at x
            // 4 gives dx 1 (face +x) and one at x 7 gives dx -1; otherwise the row decides dy.
            int dx = tile[0] < at[0] ? 1 : tile[0] >= at[0] + size[0] ? -1 : 0;
            int dy = dx != 0 ? 0 : tile[1] < at[1] ? 1 : -1;
            player.setFacing(Entity.facingOf(dx, dy));
            player.updateView();
            target.setAnimation(target.animation.dataIndex, true, 1);
            // The use is timed on the player's progress, restarted here.
            player.resetProgress();
            // Keeps the character from walking during the use.
            flags |= 0x20;
            using = true;
        }
        target.advanceProgress(dt);
        if (player.hasProgressAtLeast(USE_TIME)) {
            actionProgress = -1;
            target.setAnimation(target.animation.dataIndex, true, 0);
            target.slotOccupants[slot] = -1;
            done.put(new Integer(target.typeId), target);
            // The need fills to FULL_NEED, and the skill gains one bead, capped at 5.
            motives[NEED_OF_TYPE[target.typeId - 7]] = FULL_NEED;
            int skill = SKILL_OF_TYPE[target.typeId - 7];
            motives[skill] = Math.min(motives[skill] + 1, 5);
            flags &= ~0x20;
            using = false;
            target = null;
            MessageDialog.setCurrent(new MessageDialog(view.getString(STR_DONE)), 1500);
        } else {
            // Ten steps over the use: a fraction of 128 of 256 shows 5.
            actionProgress = (byte) (player.getProgressFraction(USE_TIME) * 10 / 256);
        }
    }
}
