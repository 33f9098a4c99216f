/*
 * A scrollable tile map screen that keeps its placed objects in a 100 by 100 grid of object
 * references and a table keyed by typeId, and moves a pixel camera over them. The constructor
 * parses the level objects and passes each one through addObject, which marks every covered tile
 * and, for the main entity, sets the player and centers the camera. Each update reads keys to
 * accelerate the camera or act, picks the object under the view center as the hover target, and
 * times that hover out. Painting scrolls the underlying screen to the camera, draws the player and
 * the direction arrows, and paintLabel draws the hovered name. Before an object is placed,
 * canPlace, relocateObject and findFreeSpot push entities that block its tiles aside onto free
 * tiles.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Code reaches the current map through the static instance field, which both create and the
 * constructor assign.
 */
public final class WorldMap extends GameScreen2 {
    // === Singleton ===
    public static WorldMap instance;

    // === Constants ===
    private static final byte ARROW_UP = 0x01;
    /**
     * The four bits are also used by paintArrows as frame offsets, so each value must stay a single
     * distinct bit.
     */
    private static final byte ARROW_DOWN = 0x02;
    /**
     * As with ARROW_DOWN, paintArrows shifts this bit into a frame offset.
     */
    private static final byte ARROW_LEFT = 0x04;
    private static final byte ARROW_RIGHT = 0x08;

    // === Static State ===
    public static byte arrowBits;

    // === Instance Fields ===
    private int mapId;
    /**
     * Makes the first paint snap the camera with setViewPosition instead of scrolling to it.
     */
    private boolean firstFrame = true;
    /**
     * Top-left of the view in map pixels; the view center used for hovering, movement and walking
     * is (cameraX + 120, cameraY + 160).
     */
    public int cameraX;
    public int cameraY;
    /**
     * Last camera position handed to scrollTo, used to skip scrolling for small moves.
     */
    private int lastCameraX;
    private int lastCameraY;
    private int labelOffset;
    /**
     * Holds one object per typeId; paintMap searches it for the player, and getObject reads it.
     */
    private Hashtable objectsByType;
    /**
     * Indexed [x][y]; every tile a multi-tile object covers points to that same object.
     */
    private Object[][] grid;
    /**
     * Camera speed in pixels per update, kept within -6..6 by moveCamera.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Stays false until moveCamera first runs; until then every update recenters on the player.
     */
    private boolean cameraCentered;
    private boolean showingLabel;
    private SpriteObject hoveredObject;
    /**
     * The hover ends once the current time passes hoverStartTime + labelShowTime, which
     * showLabelFor sets to 100 ms.
     */
    private long hoverStartTime;
    private long labelShowTime;
    /**
     * Vertical pixel shift of the hover marker, swung back and forth by updateBob.
     */
    private int bobOffset;
    private boolean bobUp;

    // === Lifecycle ===
    public static final void create(int width, int height, int mapId, Sprite2 bgSprite) {
        // The constructor has already set instance to this object, so the assignment here stores
        // the same reference again.
        instance = new WorldMap(width, height, mapId, bgSprite);
    }

    /**
     * The super call takes columns, bgSprite and rows in that order, not the order of this
     * signature.
     */
    private WorldMap(int columns, int rows, int mapId, Sprite2 bgSprite) {
        super(columns, bgSprite, rows);

        this.mapId = mapId;
        initBuffer(30, 40);
        cameraX = cameraY = 0;

        this.objectsByType = new Hashtable();
        // The grid size is fixed at 100 by 100 whatever columns and rows are passed in.
        this.grid = new Object[100][100];
        this.cameraCentered = false;

        // The shared sheets must be ready before loadObjects, since placing the main entity centers
        // the camera.
        init();
        // Set before loadObjects: the objects read the level data table through instance.
        instance = this;
        loadObjects();
    }

    // === Grid Management ===
    public final boolean addObject(SpriteObject obj) {
        // The render position is the top-left tile of the rectangle, and the size is its width and
        // height in tiles.
        int[] pos = obj.getRenderPosition();
        int[] size = obj.getAbsoluteSize();

        obj.rebuildSlots();
        // With resolution allowed, canPlace may already move entities off the target tiles. A
        // blocked tile that cannot be cleared rejects the object, for example an unwalkable tile
        // or one held by a non-entity.
        if (!canPlace(obj, pos[0], pos[1], true)) {
            return false;
        }

        // Unless the object is of type 16, every covered tile must be free
        if (obj.typeId != 16) {
            for (int x = 0; x < size[0]; x++) {
                for (int y = 0; y < size[1]; y++) {
                    if (isOccupied(pos[0] + x, pos[1] + y)) {
                        return false;
                    }
                }
            }
        }

        // Occupy all tiles of the object
        for (int x = 0; x < size[0]; x++) {
            for (int y = 0; y < size[1]; y++) {
                grid[pos[0] + x][pos[1] + y] = obj;
            }
        }

        // The typeId is the key, so a second object with the same typeId replaces the first in the
        // table while both stay in the grid.
        objectsByType.put(new Integer(obj.typeId), obj);
        obj.attachTo(this);

        // The main entity becomes the player and the camera centers on it
        if (obj instanceof Entity) {
            Entity entity = (Entity) obj;
            if (entity.isMainEntity) {
                Game.screen.player = entity;
                centerOn(Game.screen.player);
            }
        }
        return true;
    }

    /**
     * The tiles are cleared before the table lookup, so even a false result leaves the rectangle
     * empty and the object still attached.
     */
    public final boolean removeObject(SpriteObject obj) {
        int[] pos = obj.getRenderPosition();
        int[] size = obj.getAbsoluteSize();

        for (int x = 0; x < size[0]; x++) {
            for (int y = 0; y < size[1]; y++) {
                grid[pos[0] + x][pos[1] + y] = null;
            }
        }

        // The key is the typeId, so removing either of two objects that share a typeId drops the
        // single table entry.
        if (objectsByType.remove(new Integer(obj.typeId)) == null) {
            return false;
        }

        obj.detachFrom(this);
        return true;
    }

    // Clears (x, y); if it was occupied, puts obj on its own tile
    public final boolean placeObject(SpriteObject obj, int x, int y, boolean overwrite) {
        boolean wasOccupied = grid[x][y] != null;
        grid[x][y] = null;
        if (wasOccupied) {
            if (!overwrite) {
                if (grid[obj.posX][obj.posY] == null) {
                    grid[obj.posX][obj.posY] = obj;
                    return true;
                }
                return false;
            }
            grid[obj.posX][obj.posY] = obj;
            return true;
        }
        return false;
    }

    /**
     * Has no bounds check, so coordinates outside 0..99 throw ArrayIndexOutOfBoundsException.
     */
    public final SpriteObject objectAt(int x, int y) {
        return (SpriteObject) grid[x][y];
    }

    // === Rendering ===
    public final void paint(Graphics g) {
        // The arrows are drawn last, so they sit on top of the map and the player.
        paintMap(g);
        paintArrows(g);
    }

    private void paintMap(Graphics g) {
        if (firstFrame) {
            firstFrame = false;
            setViewPosition(cameraX, cameraY);
        } else if (Math.abs(cameraX - lastCameraX) > 4 || Math.abs(cameraY - lastCameraY) > 4) {
            scrollTo(cameraX, cameraY);
            lastCameraX = cameraX;
            lastCameraY = cameraY;
        }

        drawScreen(g);

        // Only the player is drawn here
        Enumeration objects = objectsByType.elements();
        while (objects.hasMoreElements()) {
            SpriteObject obj;
            if ((obj = (SpriteObject) objects.nextElement()) == Game.screen.player) {
                // While flag 0x04000000 is set the player is not drawn; handleInput also skips
                // hover picking under the same flag.
                if ((Game.screen.flags & 0x04000000) == 0) {
                    int[] screenPos = MapData.tileToScreen(obj.posX, obj.posY);
                    screenPos[0] -= cameraX;
                    screenPos[1] -= cameraY;
                    ((Entity) obj).paintAt(screenPos[0], screenPos[1], g);
                }
            }
        }

        if (hoveredObject == null) {
            // Cursor in the view center while nothing is hovered
            MessageDialog.iconSheet.drawFrame(g, 0, 120, 160, false, 0);
        }
    }

    // === Pathfinding & Placement ===
    private boolean canPlace(SpriteObject obj, int x, int y, boolean allowResolution) {
        int[] size;
        if (obj != null) {
            size = obj.getAbsoluteSize();
        } else {
            size = new int[]{1, 1};
        }

        for (int xOffset = 0; xOffset < size[0]; xOffset++) {
            for (int yOffset = 0; yOffset < size[1]; yOffset++) {
                if (isBlocked(x + xOffset, y + yOffset)) {
                    if (!allowResolution) {
                        return false;
                    }
                    if (!relocateObject(x + xOffset, y + yOffset)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only an entity on (x, y) can be moved, so an empty but unwalkable tile, or one held by a
     * non-entity, returns false.
     */
    private boolean relocateObject(int x, int y) {
        SpriteObject obj;
        if ((obj = objectAt(x, y)) instanceof Entity) {
            int[] freeSpot = findFreeSpot(x, y, obj);
            obj.setX(freeSpot[0]);
            obj.setY(freeSpot[1]);
            return placeObject(obj, x, y, false);
        }
        return false;
    }

    /**
     * Breadth-first search over the four neighbours that returns the nearest tile where obj fits
     * without moving anything. Each tile is packed as (x << 16) + y; for example (3, 5) becomes
     * 196613, and its left neighbour is 196613 - 65536. A tile is marked visited only when it is
     * dequeued, so a duplicate entry in the queue is dropped at that point.
     */
    public final int[] findFreeSpot(int startX, int startY, SpriteObject obj) {
        Vector queue = new Vector();
        Hashtable visited = new Hashtable();

        if (inBounds(startX, startY)) {
            queue.addElement(new Integer((startX << 16) + startY));
        }

        while (true) {
            Integer indexObj = (Integer) queue.elementAt(0);
            queue.removeElementAt(0);

            if (visited.get(indexObj) == null) {
                int index;
                int x = (index = indexObj.intValue()) >> 16;
                int y = index & 0xFFFF;

                if (canPlace(obj, x, y, false)) {
                    return new int[]{x, y};
                }

                if (inBounds(x - 1, y)) {
                    queue.addElement(new Integer(index - (1 << 16)));
                }
                if (inBounds(x + 1, y)) {
                    queue.addElement(new Integer(index + (1 << 16)));
                }
                if (inBounds(x, y - 1)) {
                    queue.addElement(new Integer(index - 1));
                }
                if (inBounds(x, y + 1)) {
                    queue.addElement(new Integer(index + 1));
                }

                visited.put(indexObj, indexObj);
            }
        }
    }

    // === Update ===
    public final void update(int deltaTime) {
        // Input runs before the bob and hover timers, so a hover picked in this update gets its
        // timer set before updateHover checks it.
        handleInput(deltaTime);
        updateBob(deltaTime);
        updateHover();

        // While a message dialog stays open before the first camera move, moveCamera does not run,
        // so the camera keeps following the player.
        if (!cameraCentered) {
            centerOn(Game.screen.player);
        }
    }

    private final void handleInput(int deltaTime) {
        if (!MessageDialog.visible) {
            moveCamera(deltaTime);

            if ((Game.screen.flags & 0x04000000) == 0) {
                pickHoverTarget();
            }
        }
    }

    /**
     * A showing label draws the name at the top-left with a shadow, plus a marker above the
     * hitbox; otherwise the name is drawn centered below the view center.
     */
    public final void paintLabel(Graphics g) {
        if (hoveredObject == null) {
            return;
        }
        g.setFont(MessageDialog.labelFont);
        if (showingLabel) {
            int[] labelPos;
            if ((labelPos = labelPosition(hoveredObject)) != null) {
                String name = hoveredObject.name;

                g.setFont(MessageDialog.nameFont);
                // Black text one pixel right and down, then yellow text over it, gives the name a
                // drop shadow.
                g.setColor(0);
                g.drawString(name, 5, MessageDialog.textVerticalPadding + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xFBED05);
                g.drawString(name, 4, MessageDialog.textVerticalPadding, Graphics.TOP | Graphics.LEFT);

                // The marker frame is anchored bottom-center on the hitbox's top center and
                // shifted by bobOffset.
                MessageDialog.iconSheet.drawFrame(g, 1, labelPos[0], labelPos[1] + bobOffset, false,
                        Graphics.HCENTER | Graphics.BOTTOM);
            }
        } else {
            int x = 120 + labelOffset;
            int y = 160 + labelOffset;

            g.drawString(hoveredObject.name, x, y, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * The marker moves 60 pixels per second, with the division truncating toward zero. A 50 ms
     * frame gives 3 pixels, while a 16 ms frame gives 960 / 1000 = 0. Reaching 4 or more flips the
     * direction and clamps to ±3; for example, 2 + 3 = 5 becomes 3.
     */
    private final void updateBob(int deltaTime) {
        int bobIncrement = (bobUp ? -1 : 1) * 60 * deltaTime / 1000;
        bobOffset += bobIncrement;
        if (Math.abs(bobOffset) >= 4) {
            bobUp = !bobUp;
            bobOffset = Math.max(-3, Math.min(3, bobOffset));
        }
    }

    /**
     * pickHoverTarget calls showLabelFor on every update while the cursor stays on the object,
     * which refreshes the 100 ms window and keeps the label up.
     */
    private final void updateHover() {
        if (hoveredObject == null) {
            return;
        }
        if (System.currentTimeMillis() > hoverStartTime + labelShowTime) {
            hoveredObject = null;
            labelShowTime = 0L;
            showingLabel = false;
        }
    }

    private void moveCamera(int deltaTime) {
        int moveX = 0;
        int moveY = 0;
        GameView input;
        // A direction key counts when its state has any bit of 10 set. When opposite keys are both
        // held, down wins over up and right over left, because the later assignment wins.
        if ((input = GameView.instance).getKeyState(256) != 2 && input.getKeyState(512) != 2) {
            if ((input.getKeyState(1) & 10) != 0) {
                moveY = -1;
            }
            if ((input.getKeyState(2) & 10) != 0) {
                moveY = 1;
            }
            if ((input.getKeyState(4) & 10) != 0) {
                moveX = -1;
            }
            if ((input.getKeyState(8) & 10) != 0) {
                moveX = 1;
            }
        } else if (!useHoveredObject() && cameraCentered) {
            if (!Game.screen.player.walking && (Game.screen.flags & 0x20) == 0) {
                int[] gridPos = viewCenterTile();
                Game.screen.player.moveTowards(gridPos[0], gridPos[1]);
            }
        }

        setArrows(moveX, moveY);

        // From rest, one key press jumps straight to 6, the cap. While already moving the step is
        // 1; for example, moving only vertically and then pressing right gives velocityX 0 + 1 =
        // 1.
        int baseAcceleration = (velocityX == 0 && velocityY == 0) ? 6 : 1;
        int accelX = moveX * baseAcceleration;

        int newVelX;
        // Speed builds up only while its magnitude grows. On release the acceleration is 0, so
        // velocity drops to 0 at once. Reversing sets it to the new step; for example, velocityX 6
        // with left held becomes -1.
        if (Math.abs(newVelX = velocityX + accelX) > Math.abs(velocityX)) {
            velocityX = newVelX;
        } else {
            velocityX = accelX;
        }

        int accelY = moveY * baseAcceleration;
        int newVelY;
        if (Math.abs(newVelY = velocityY + accelY) > Math.abs(velocityY)) {
            velocityY = newVelY;
        } else {
            velocityY = accelY;
        }

        velocityX = Math.max(-6, Math.min(6, velocityX));
        velocityY = Math.max(-6, Math.min(6, velocityY));

        if (velocityX != 0 || velocityY != 0) {
            // The step is applied only if the new view center still maps to an in-bounds tile, so
            // the camera halts at the map edge.
            int[] gridCoord = MapData.screenToTile(cameraX + 120 + velocityX, cameraY + 160 + velocityY);
            if (inBounds(gridCoord[0], gridCoord[1])) {
                cameraX += velocityX;
                cameraY += velocityY;
            }
        }
        // Set even when nothing moved, which stops update from recentering on the player after the
        // first input pass.
        cameraCentered = true;
    }

    // === Input & Camera Control ===
    private void pickHoverTarget() {
        SpriteObject hitObject = null;
        SpriteObject fallbackObject = null;
        int[] centerVector;

        int[] centerTile = viewCenterTile();
        int screenX = cameraX + 120;
        int screenY = cameraY + 160;

        (centerVector = MapData.tileToScreen(centerTile[0], centerTile[1]))[0] = 120 + cameraX;
        centerVector[1] = 160 + cameraY;
        centerVector[1] <<= 1;

        byte[][] offsets = new byte[][]{{2, 2}, {2, 1}, {1, 2}, {1, 1}, {2, 0}, {0, 2}, {1, 0}, {0, 1}, {0, 0}, {1, -1},
                {-1, 1}, {-1, 0}, {0, -1}, {-1, -1}};

        for (int i = 0; i < offsets.length; i++) {
            int testX = offsets[i][0] + centerTile[0];
            int testY = offsets[i][1] + centerTile[1];

            if (testX >= 0 && testY >= 0 && testX < grid.length && testY < grid[0].length) {
                SpriteObject objectAtPos = null;
                if (inBounds(testX, testY)) {
                    objectAtPos = objectAt(testX, testY);
                }

                if (objectAtPos != null && objectAtPos != Game.screen.player && objectAtPos.view != null) {
                    Hitbox hitbox;
                    int width = (hitbox = objectAtPos.view).width;
                    int height = hitbox.height;
                    // A flipped hitbox mirrors its origin. With width 20 and originX 5, the left
                    // edge is x - 5 unflipped and x - 15 flipped.
                    int left = hitbox.x - (hitbox.flipped ? width - hitbox.originX : hitbox.originX);
                    int top = hitbox.y - hitbox.originY;

                    int cursorX = screenX;
                    int cursorY = screenY;

                    if (cursorX >= left && cursorX <= left + width && cursorY >= top && cursorY <= top + height) {
                        hitObject = objectAtPos;
                        break;
                    }

                    // Retry with an 8 pixel margin around the hitbox
                    if (fallbackObject == null) {
                        // Widening by 16 while moving the cursor 8 right and down tests the range
                        // left - 8 .. left + width + 8 on each axis.
                        width += 16;
                        height += 16;
                        cursorX += 8;
                        cursorY += 8;

                        if (cursorX >= left && cursorX <= left + width && cursorY >= top && cursorY <= top + height) {
                            fallbackObject = objectAtPos;
                        }
                    }
                }
            }
        }

        if (hitObject == null) {
            hitObject = fallbackObject;
        }
        if (hitObject != null) {
            showLabelFor(hitObject);
        }
    }

    /**
     * Returns true whenever a label was showing: it either clears the hover because isDone reports
     * the type done, or it interacts. A true result stops moveCamera from making the player walk.
     */
    private boolean useHoveredObject() {
        boolean result = false;
        if (showingLabel) {
            if (Game.screen.isDone(hoveredObject.typeId)) {
                showingLabel = false;
                hoveredObject = null;
                return true;
            }
            Game.screen.interact(hoveredObject);
            result = true;
        }
        return result;
    }

    /**
     * A new target restarts the 100 ms window and the marker bob. Hovering the same object again
     * only restarts the window.
     */
    private final void showLabelFor(SpriteObject obj) {
        if (obj != this.hoveredObject) {
            // Ignore objects of the player's type, ids 39 to 55 and objects reported as done
            if (obj.instance == Game.screen.player.instance || obj.typeId > 38 && obj.typeId < 56 || Game.screen.isDone(obj.typeId)) {
                return;
            }
            this.hoveredObject = obj;
            this.hoverStartTime = System.currentTimeMillis();
            this.labelShowTime = 100;
            this.showingLabel = true;

            if (labelPosition(this.hoveredObject) != null) {
                this.bobOffset = 0;
                this.bobUp = false;
            }
        } else if (obj != null) {
            // Refresh hover timer
            this.hoverStartTime = System.currentTimeMillis();
            this.labelShowTime = 100;
        }
    }

    /**
     * Needs obj.view to be non-null; pickHoverTarget only hovers objects that have a view.
     */
    private int[] labelPosition(SpriteObject obj) {
        Hitbox hitbox;
        int width = (hitbox = obj.view).width;

        int left = hitbox.x - (hitbox.flipped ? width - hitbox.originX : hitbox.originX);
        int top = hitbox.y - hitbox.originY;

        int centerX = left + width / 2;

        // Relative to camera: view coordinates, anchored at the top center of the hitbox.
        int[] labelPos = new int[]{centerX, top};
        labelPos[0] -= cameraX;
        labelPos[1] -= cameraY;
        return labelPos;
    }

    // === Map Loading ===
    public final void loadObjects() {
        try {
            byte[] rawData = SpriteUtil.loadBytes(mapId);
            Vector mapObjects = SpriteObject.parseObjects(rawData);
            Enumeration objectEnum = mapObjects.elements();

            while (objectEnum.hasMoreElements()) {
                SpriteObject nextObject = (SpriteObject) objectEnum.nextElement();
                if (!addObject(nextObject)) {
                    // Objects that cannot be placed are skipped
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // === Helpers ===
    private final void centerOn(SpriteObject target) {
        // Places the target's tile point, plus the entity offset, at view position (120, 160). For
        // example, a point at (300, 400) gives camera (180, 240).
        int[] playerPos = MapData.tileToScreen(target.posX, target.posY);

        if (target instanceof Entity) {
            int[] offset = ((Entity) target).getOffset();
            playerPos[0] += offset[0];
            playerPos[1] += offset[1];
        }

        playerPos[0] -= 120;
        playerPos[1] -= 160;

        cameraX = playerPos[0];
        cameraY = playerPos[1];
    }

    private int[] viewCenterTile() {
        return MapData.screenToTile(cameraX + 120, cameraY + 160);
    }

    /**
     * inBounds is checked first, so the grid is never indexed out of range here.
     */
    public final boolean isBlocked(int x, int y) {
        return !inBounds(x, y) || grid[x][y] != null || !isWalkable(x, y);
    }

    /**
     * Recursive four-way flood fill over cells whose high bit 0x80 is set and whose low seven bits
     * equal region. For example, cell byte 0x83 belongs to region 3. The duplicate scan is linear,
     * and the recursion depth can reach the region's size.
     */
    public final void collectRegion(byte region, int startX, int startY, Vector outRegion) {
        if (!inBounds(startX, startY)) {
            return;
        }

        byte cellByte;
        if (((cellByte = getCell(startX, startY)) & 0x80) != 0) {
            if ((byte) (cellByte & ~0x80) == region) {
                // Skip already added tiles
                for (int i = 0; i < outRegion.size(); i++) {
                    PathNode node;
                    if ((node = (PathNode) outRegion.elementAt(i)).column == startX && node.row == startY) {
                        return;
                    }
                }

                // Add new tile
                outRegion.addElement(PathNode.create(null, startX, startY, false, 1, 0));

                // Recursively explore neighbors (4 directions)
                collectRegion(region, startX + 1, startY, outRegion);
                collectRegion(region, startX - 1, startY, outRegion);
                collectRegion(region, startX, startY + 1, outRegion);
                collectRegion(region, startX, startY - 1, outRegion);
            }
        }
    }

    public final SpriteObject getObject(int id) {
        // -1 means no object; any other id returns the last object added with that typeId.
        if (id == -1) {
            return null;
        }
        return (SpriteObject) objectsByType.get(new Integer(id));
    }

    private static void init() {
        MessageDialog.init();
    }

    private static void paintArrows(Graphics g) {
        // Frame 7 is measured because it is the first lit arrow frame.
        int iconWidth = MessageDialog.iconSheet.getFrameWidth(7);
        int iconHeight = MessageDialog.iconSheet.getFrameHeight(7);

        int centerX = ((240 - iconWidth) / 2) + 2;
        int centerY = ((272 - iconWidth) / 2) + 2;

        // Each shift turns its bit into +4; for example, up gives 0x01 << 2 = 4, turning frame 3
        // into 7. Unlit arrows use frames 3..6 and lit ones use frames 7..10.
        MessageDialog.iconSheet.drawFrame(g, 3 + ((arrowBits & ARROW_UP) << 2), centerX, 6, false, 0);
        MessageDialog.iconSheet.drawFrame(g, 6 + ((arrowBits & ARROW_RIGHT) >> 1), 240 - iconHeight - 1, centerY, false, 0);
        MessageDialog.iconSheet.drawFrame(g, 4 + ((arrowBits & ARROW_DOWN) << 1), centerX, (272 - iconHeight) - 1 - 10, false, 0);
        MessageDialog.iconSheet.drawFrame(g, 5 + (arrowBits & ARROW_LEFT), 1, centerY, false, 0);
    }

    /**
     * Cleared on every call, so an arrow is lit only during updates in which its direction key is
     * held.
     */
    private static void setArrows(int dx, int dy) {
        arrowBits = 0x00;
        if (dy < 0) {
            // Moving up sets bit 0x01, which paintArrows draws as the top arrow. The other bits
            // likewise match the arrow drawn in that direction.
            arrowBits |= ARROW_UP;
        }
        if (dy > 0) {
            arrowBits |= ARROW_DOWN;
        }
        if (dx < 0) {
            arrowBits |= ARROW_LEFT;
        }
        if (dx > 0) {
            arrowBits |= ARROW_RIGHT;
        }
    }

}
