package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A game object placed on the world map. Ties together a visual
 * {@link Hitbox}, an {@link Animation}, optional shadow/highlight overlays,
 * routing slots, waypoints and pathfinding state.
 *
 * <p>Positions and routing are computed on the tile grid; screen positions
 * for the views are derived from them when the view is updated.</p>
 */
public class SpriteObject {

    // Resource ids for the side sheets (one per entry of `sideSheets`).
    private static final int[] sideSheetIds = new int[]{
        34850, 34852, 34857, 34855, 34853, 34856, 34849
    };
    /** Monotonically increasing counter to assign each object a unique instance id. */
    public static int instanceCounter;
    /** Sheet used for the first shadow layer overlay. */
    private static SpriteSheet baseSheet;
    /** Sheets used for the second shadow layer overlay, picked by overlay mode. */
    private static SpriteSheet[] sideSheets;
    /** Sheet used for selection/status highlight overlays. */
    private static SpriteSheet highlightSheet;
    /** Display name of the object (looked up from its localized string key). */
    public String name;
    /** Per-object gameplay state; [0] holds flag bits, [8] and [9] waypoint data. */
    public int[] flags;
    /** Occupancy table: index = routing slot, value = occupying actor instance (-1 = free). */
    public int[] slotOccupants;
    /** Object type id. */
    public int typeId;
    /** Unique instance id assigned to this object when it is created. */
    public int instance;
    /** Visual sprite record: clip region, flip, and screen offsets. */
    public Hitbox view;
    /** Sprite frame animation driving the displayed frame each update. */
    public Animation animation;
    /** Parent scroller this object is drawn inside; may be null. */
    public TiledScroller scene;
    /** Sprite data id, or -1 if this object has no sprite. */
    private int spriteId;
    /** Current tile X position, not converted to screen pixels. */
    public int posX;
    /** Current tile Y position, not converted to screen pixels. */
    public int posY;
    /** Facing direction last applied to the animation's transform bits. */
    private int lastFacing;
    /** Current facing direction (0..3). */
    public int facing;
    /** Active pathfinding request with a computed route, or null if idle. */
    private PathSearch path;
    /** Ticks accumulated since last reset. */
    private int progress;
    /** Sprite template kind used by {@link SpriteUtil#createAnimation}. */
    private int kind;
    /** Object extent along X from level data, before any facing rotation. */
    private int extentX;
    /** Object extent along Y from level data, before any facing rotation. */
    private int extentY;
    /** Animation data blocks loaded from level data. */
    private byte[][] frames;
    /** Palette id from level data for the animation sheets, 0 for none. */
    private int paletteId;
    /** Tick counter advanced each update. */
    private int tick = 0;
    /** Pre-computed screen X for the attached views. */
    private int labelX;
    /** Pre-computed screen Y for the attached views. */
    private int labelY;
    /** X offset between main view origin and label origin (for layout). */
    private int labelOffsetX;
    /** Y offset between main view origin and label origin (for layout). */
    private int labelOffsetY;
    /** When true, {@link #updateView} recomputes label offsets from current facing. */
    private boolean dirty;
    /** Routing slot local X offsets (un-rotated by facing). */
    private int[] routeXs;
    /** Routing slot local Y offsets (un-rotated by facing). */
    private int[] routeYs;
    /** Flags associated with each routing slot. */
    private int[] routeFlags;
    /** Waypoint local X offsets for routed movement. */
    private int[] waypointXs;
    /** Waypoint local Y offsets for routed movement. */
    private int[] waypointYs;
    /** Waypoint type ids used by routing to pick the correct side. */
    private int[] waypointIds;
    /** First shadow-layer view (null when no shadow active). */
    private Hitbox shadowViewA;
    /** Second shadow-layer view (null when no shadow active). */
    private Hitbox shadowViewB;
    /** Animation driving {@link #shadowViewA}. */
    private Animation shadowAnimA;
    /** Animation driving {@link #shadowViewB}. */
    private Animation shadowAnimB;
    /** Animation driving {@link #highlightViews}. */
    private Animation highlightAnim;
    /** Highlight views spawned for the overlay frame animation. */
    private Vector highlightViews;

    private static void initSprites() {
        try {
            if (baseSheet == null) {
                baseSheet = new SpriteSheet(34858, 0, true);
            }
            if (sideSheets == null) {
                sideSheets = new SpriteSheet[7];
                for (int idx = 0; idx < 7; idx++) {
                    sideSheets[idx] = new SpriteSheet(sideSheetIds[idx], 0, true);
                }
            }
            if (highlightSheet == null) {
                highlightSheet = new SpriteSheet(34540, 0, true);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates a game object, optionally spawning a visual {@link Hitbox} and animation.
     *
     * @param objId    object type id
     * @param spriteId sprite data id to load, or -1 for an invisible object
     * @param posX     initial tile X
     * @param posY     initial tile Y
     * @param fixedView    passed to the view's {@link Hitbox}
     * @param nameKey  string id for the object's localized display name
     */
    public SpriteObject(int objId, int spriteId, int posX, int posY, boolean fixedView, int nameKey) {
        this.name = GameView.instance.getString(nameKey);
        this.spriteId = spriteId;
        this.typeId = objId;
        this.instance = ++instanceCounter;
        this.facing = 0;
        this.lastFacing = -1;
        this.posX = posX;
        this.posY = posY;
        if (spriteId != -1) {
            loadLevelData(spriteId);
        }
        this.flags = new int[15];
        // Waypoint type -1 marks "no waypoint requested"; `resolveWaypointFor` reads this slot as
        // the type to search for.
        this.flags[9] = -1;
        this.view = new Hitbox(fixedView);
        if (hasSprite()) {
            // Slot count comes from `routeXs`, which only `loadLevelData` fills; if that load
            // failed the array is null and this throws.
            int slotCount = getSlotCount();
            this.slotOccupants = new int[slotCount];
            for (int i = 0; i < slotCount; i++) {
                this.slotOccupants[i] = -1;
            }
            int startAnim = 0;
            // Tries frame sets 0..10 in order until one yields an animation; if none does,
            // `animation` stays null and the draw call on the next line throws.
            while (this.animation == null && startAnim < 11) {
                setAnimation(startAnim, true, 0);
                startAnim++;
            }
            animation.draw(this.view, true);
            this.dirty = true;
        }
        // Runs after the view is built, so the shared sheets are loaded lazily by the first object
        // created; later calls find them non-null and do nothing.
        initSprites();
        // Called even for objects without a sprite; with no animation the view position is set to
        // Integer.MAX_VALUE, which needs `view` to be non-null.
        updateView();
    }

    public String toString() {
        return "\"" + this.name + "\"(typeId=" + this.typeId + " instance=" + this.instance + ")";
    }

    /** Evaluates the rotated extent and every routing slot position; the results are discarded. */
    public final void rebuildSlots() {
        getAbsoluteSize();
        int slotCount = getSlotCount();
        for (int i = 0; i < slotCount; i++) {
            getRoutePoint(i);
        }
    }

    /**
     * Sets the object's X tile position.
     * @param posX target tile X
     */
    public final void setX(int posX) {
        moveTo(posX, this.posY);
    }

    /**
     * Sets the object's Y tile position.
     * @param posY target tile Y
     */
    public final void setY(int posY) {
        moveTo(this.posX, posY);
    }

    /**
     * Applies a new facing, updates the view and re-adds it to the scene.
     * @param facing new facing quadrant in [0, 3]
     */
    public final void refreshFacing(int facing) {
        // Applies the current facing first and then the new one, so `lastFacing` and the dirty
        // flag are refreshed even when the new facing equals the old one.
        setFacing(this.facing);
        setFacing(facing);
        updateView();
        reattachView();
    }

    /**
     * Sets the facing quadrant, updating the animation's transform when the
     * quadrant actually changes.
     * @param facing new facing quadrant, wrapped into [0, 3]
     */
    public final void setFacing(int facing) {
        // Java's % keeps the sign of the dividend, so -1 % 4 is -1; adding 4 maps it to 3, and 5
        // wraps to 1.
        this.facing = facing % 4;
        if (this.facing < 0) {
            this.facing += 4;
        }
        this.dirty = true;
        // The transform is only pushed to the animation on a real change; callers that replace the
        // animation reset `lastFacing` to -1 to force it.
        if (this.facing != this.lastFacing) {
            if (this.animation != null) {
                this.animation.setTransform(this.facing);
            }
            this.lastFacing = this.facing;
        }
    }

    /**
     * Returns the tile position of the object's origin corner, shifted by the
     * rotated extent where that extent points in a negative direction.
     */
    public final int[] getRenderPosition() {
        int[] result = new int[]{this.posX, this.posY};
        int[] rotated = new int[]{this.extentX, this.extentY};
        Rotation.rotate(rotated, this.facing);
        // A negative rotated extent means the object spans toward lower tiles, so the origin moves
        // to its far end. Example: extent -3 from posX 10 gives 10 + (-3 + 1) = 8, covering tiles
        // 8..10.
        if (rotated[0] < 0) {
            result[0] = result[0] + (rotated[0] + 1);
        }
        if (rotated[1] < 0) {
            result[1] = result[1] + (rotated[1] + 1);
        }
        return result;
    }

    /**
     * Returns the absolute extent after rotating level-data offsets by facing.
     */
    public final int[] getAbsoluteSize() {
        int[] result = new int[]{this.extentX, this.extentY};
        Rotation.rotate(result, this.facing);
        result[0] = Math.abs(result[0]);
        result[1] = Math.abs(result[1]);
        return result;
    }

    /**
     * Tests whether this object sits on the given tile.
     * @param posX tile X to test
     * @param posY tile Y to test
     * @return true when this object's position is the tile
     */
    public final boolean isAt(int posX, int posY) {
        boolean isAt = false;
        if (this.posX == posX && this.posY == posY) {
            isAt = true;
        }
        return isAt;
    }

    /** Returns the number of routing slots attached to this object. */
    public final int getSlotCount() {
        return this.routeXs.length;
    }

    /**
     * Returns the routing slot offset rotated by the current facing.
     * @param index slot index in [0, getSlotCount)
     * @return 2-element tile offset `[x, y]`
     */
    public final int[] getRoutePoint(int index) {
        int[] result = new int[2];
        result[0] = this.routeXs[index];
        result[1] = this.routeYs[index];
        Rotation.rotate(result, this.facing);
        return result;
    }

    /** Returns the number of waypoints attached to this object. */
    public final int getWaypointCount() {
        return this.waypointXs.length;
    }

    /**
     * Returns the waypoint type id at the given index.
     * @param index waypoint index in [0, getWaypointCount)
     */
    public final int getWaypointId(int index) {
        return this.waypointIds[index];
    }

    /**
     * Returns the waypoint offset rotated by the current facing.
     * @param index waypoint index in [0, getWaypointCount)
     * @return 2-element tile offset `[x, y]`
     */
    public final int[] getWaypointPoint(int index) {
        int[] result = new int[2];
        result[0] = this.waypointXs[index];
        result[1] = this.waypointYs[index];
        Rotation.rotate(result, this.facing);
        return result;
    }

    /**
     * Finds a waypoint of the given type, preferring one already occupied by
     * the given instance, otherwise the first one whose cell is not blocked.
     * @param waypointId desired waypoint type id
     * @param instanceId instance id to prioritize when present on the waypoint
     * @return waypoint index, or -1 when no suitable waypoint exists
     */
    public final int findWaypoint(int waypointId, int instanceId) {
        boolean found = false;
        int idx = 0;
        int count = getWaypointCount();
        // First pass: prefer a waypoint of the wanted type whose cell is already held by the given
        // instance, so an actor keeps the spot it is using.
        while (!found && idx < count) {
            if (this.waypointIds[idx] == waypointId) {
                int[] point = getWaypointPoint(idx);
                point[0] = point[0] + this.posX;
                point[1] = point[1] + this.posY;
                if (WorldMap.instance.inBounds(point[0], point[1])) {
                    SpriteObject occ = WorldMap.instance.objectAt(point[0], point[1]);
                    if (occ != null && occ.instance == instanceId) {
                        found = true;
                    }
                }
            }
            if (!found) {
                idx++;
            }
        }
        // Only restart the scan when the first pass found nothing; otherwise `idx` already holds
        // the answer.
        if (!found) {
            idx = 0;
        }
        // Second pass: fall back to the first waypoint of the wanted type whose cell is not
        // blocked. This pass does not check bounds, so it relies on `isBlocked` handling cells off
        // the map.
        while (!found && idx < count) {
            if (this.waypointIds[idx] == waypointId) {
                int[] point = getWaypointPoint(idx);
                point[0] = point[0] + this.posX;
                point[1] = point[1] + this.posY;
                if (!WorldMap.instance.isBlocked(point[0], point[1])) {
                    found = true;
                }
            }
            if (!found) {
                idx++;
            }
        }
        if (!found) {
            idx = -1;
        }
        return idx;
    }

    /**
     * Sets a gameplay flag bit in {@link #flags}[0].
     * @param flag flag mask
     */
    public final void setFlag(int flag) {
        this.flags[0] = this.flags[0] | flag;
    }

    /**
     * Clears a gameplay flag bit in {@link #flags}[0].
     * @param flag flag mask to clear
     */
    public final void clearFlag(int flag) {
        this.flags[0] = this.flags[0] & (~flag);
    }

    /**
     * Tests whether a gameplay flag bit is set in {@link #flags}[0].
     * @param flag flag mask to test
     * @return true if the flag is set
     */
    public final boolean hasFlag(int flag) {
        boolean set = false;
        if ((this.flags[0] & flag) != 0) {
            set = true;
        }
        return set;
    }

    /**
     * Starts a pathfinding search to a free cell near the target tile. When
     * the search yields no route, {@link #path} is cleared.
     * @param targetX destination tile X
     * @param targetY destination tile Y
     */
    public final void planPathTo(int targetX, int targetY) {
        int[] target = WorldMap.instance.findFreeSpot(targetX, targetY, this);
        // The unit vector (1, 0) rotated by facing gives the start heading passed to the path
        // node, so the search begins facing the way the object faces.
        int[] rotated = new int[]{1, 0};
        Rotation.rotate(rotated, this.facing);
        PathNode start = PathNode.create(null, this.posX, this.posY, true, rotated[0], rotated[1]);
        PathNode end = PathNode.create(null, target[0], target[1], false, 1, 0);
        // 180 is passed as the search limit; a search that yields no first step leaves the object
        // with no path instead of a dead one.
        PathSearch search = new PathSearch(start, end, 180);
        if (search.hasNext()) {
            this.path = search;
        } else {
            this.path = null;
        }
    }

    /** Returns true if a pathfinding route is currently planned. */
    public final boolean hasPath() {
        return this.path != null;
    }

    /** Drops any planned pathfinding route. */
    public final void clearPath() {
        this.path = null;
    }

    /**
     * Returns the delta to the next cell on the planned route and advances
     * when the object already stands on the current route node.
     * @return 2-element tile delta from the current cell to the next cell
     * @throws Exception when no route is planned, the route is complete, or
     *         the next cell is blocked
     */
    public final int[] nextRouteStep() throws Exception {
        if (this.path == null) {
            throw new Exception("No path on call to GetNextRouteDirection");
        }
        PathNode here = PathNode.create(null, this.posX, this.posY, false, 1, 0);
        // Reaching the current route node moves the search to the next node, so repeated calls
        // without movement keep returning the same step.
        if (here.isAt(this.path.current())) {
            this.path.next();
        }
        boolean complete = false;
        if (!this.path.hasNext()) {
            complete = true;
        }
        if (complete) {
            throw new Exception("Path complete");
        }
        PathNode next = this.path.current();
        int nx = next.column;
        int ny = next.row;
        // The map can change after planning, so each step is checked again; the caller must catch
        // this and plan again.
        if (WorldMap.instance.isBlocked(nx, ny)) {
            throw new Exception("Failed due to moving obstacle");
        }
        int[] delta = new int[]{next.column, next.row};
        delta[0] = delta[0] - this.posX;
        delta[1] = delta[1] - this.posY;
        return delta;
    }

    /**
     * Advances this object's animation and overlays and accumulates progress.
     * @param ticks number of ticks to advance
     */
    public void advanceProgress(int ticks) {
        if (hasSprite()) {
            if (this.animation != null) {
                // `advance` may return a different animation object, so the field is replaced; the
                // overlay B and highlight results are ignored.
                this.animation = this.animation.advance(ticks);
            }
            if (this.shadowAnimA != null) {
                this.shadowAnimA = this.shadowAnimA.advance(ticks);
                // Layer B is advanced only under A's null check; the two layers are always created
                // and cleared together in `setShadowLayers`.
                this.shadowAnimB.advance(ticks);
            }
            if (this.highlightAnim != null) {
                this.highlightAnim.advance(ticks);
            }
            updateView();
            updateOverlays();
        }
        this.progress += ticks;
        this.tick += ticks;
    }

    /**
     * Tests whether enough progress has accumulated.
     * @param triggerAt trigger interval (in ticks since last reset)
     * @return true when progress has reached or exceeded the interval
     */
    public final boolean hasProgressAtLeast(int triggerAt) {
        boolean ready = false;
        if (this.progress >= triggerAt) {
            ready = true;
        }
        return ready;
    }

    /**
     * Returns a fixed-point [0, 256) progress fraction within the current interval.
     * @param triggerAt trigger interval (in ticks since last reset)
     */
    public final int getProgressFraction(int triggerAt) {
        // Fixed-point with 256 as one whole interval. Example: progress 30, triggerAt 40 gives 30
        // * 256 / 40 = 192. triggerAt must not be zero.
        return this.progress % triggerAt * 256 / triggerAt;
    }

    /** Resets the accumulated progress counter. */
    public final void resetProgress() {
        this.progress = 0;
    }

    /**
     * @return true when this object has a visual representation.
     */
    public final boolean hasSprite() {
        return this.spriteId != -1;
    }

    /**
     * Returns true when a routing slot is occupied by a different actor.
     * @param slot routing slot index
     * @param instanceId instance id expected to occupy that slot
     */
    public final boolean isSlotTaken(int slot, int instanceId) {
        boolean taken = true;
        // A slot counts as free for its own occupant, so an actor re-checking its slot does not
        // block itself.
        if (this.slotOccupants[slot] == -1 || this.slotOccupants[slot] == instanceId) {
            taken = false;
        }
        return taken;
    }

    /**
     * Finds the routing slot holding the given instance, or -1.
     * @param instanceId instance id to search for
     * @return slot index, or -1 if not found
     */
    public final int findSlot(int instanceId) {
        int result = -1;
        for (int i = 0; i < getSlotCount(); i++) {
            if (this.slotOccupants[i] == instanceId) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Resolves a waypoint for another actor and stores it in that actor's
     * `flags[8]`.
     * @param other actor to update with the resolved waypoint
     * @return true if a waypoint was found
     */
    public final boolean resolveWaypointFor(SpriteObject other) {
        int wp = findWaypoint(other.flags[9], other.instance);
        other.flags[8] = wp;
        boolean found = false;
        if (wp != -1) {
            found = true;
        }
        return found;
    }

    /** Removes and re-adds this object's view in the scene. */
    public final void reattachView() {
        // Removing and adding again refreshes the view's place in the scroller after a facing
        // change; `scene` must be non-null.
        this.scene.removeSprite(this.view, true);
        this.scene.addSprite(this.view, true);
    }

    /**
     * Attaches this object's view to a scroller.
     * @param scroller scroller to add the view to
     */
    public final void attachTo(TiledScroller scroller) {
        this.scene = scroller;
        scroller.addSprite(this.view, true);
    }

    /**
     * Detaches this object's view from the given scroller.
     * @param scroller scroller to remove the view from
     */
    public final void detachFrom(TiledScroller scroller) {
        // The overlays leave the scroller with the view; the field is cleared after them, so a
        // later `setHighlight` treats the object as detached.
        setShadowLayers(false, 0);
        setHighlight(false);
        this.scene = null;
        scroller.removeSprite(this.view, true);
    }

    /**
     * Draws this object at the given screen origin, reading the clip and flip
     * flags directly from the view.
     * @param g graphics to draw into
     * @param screenX target screen X origin
     * @param screenY target screen Y origin
     */
    public final void paint(Graphics g, int screenX, int screenY) {
        Hitbox v = this.view;
        SpriteUtil.drawImage(g, v.image, v.srcX, v.srcY, v.width, v.height,
                v.flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, screenX, screenY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Applies the current animation frame to this object's view and computes
     * label overlay positioning. Must be called after moving or facing changes.
     */
    public void updateView() {
        boolean rebuilt = false;
        if (this.animation != null) {
            rebuilt = this.animation.draw(this.view, this.dirty);
        }
        // Label geometry depends only on position, facing and extent, so it is recomputed only
        // after `moveTo` or `setFacing` marked it dirty.
        if (this.dirty) {
            int[] size = getAbsoluteSize();
            int[] renderPos = getRenderPosition();
            int[] baseScreen = MapData.tileToScreen(renderPos[0], renderPos[1]);
            // Projects both ends of the rotated footprint to the screen; the difference between
            // them gives the offset used to place the sprite and its overlays.
            int[] endScreen = MapData.tileToScreen(this.posX + size[0], this.posY + size[1]);
            this.labelOffsetX = endScreen[0] - baseScreen[0];
            this.labelOffsetY = endScreen[1] - (baseScreen[1] + 2);
            this.labelX = baseScreen[0] + this.labelOffsetX;
            this.labelY = baseScreen[1] + this.labelOffsetY - 8;
            this.dirty = false;
        }
        if (this.animation != null) {
            this.view.x = this.labelX;
            this.view.y = this.labelY;
            // Frame sets 9 and 10 are drawn 100 pixels lower; the same shift is added to the
            // view's offset when the frame is rebuilt, so the drawn position stays unchanged.
            if (this.animation.dataIndex == 9 || this.animation.dataIndex == 10) {
                this.view.y = this.view.y + 100;
            }
            // Offsets are only added when `draw` rebuilt the view; otherwise they would be added
            // again on every tick.
            if (rebuilt) {
                this.view.originX = this.view.originX + this.labelOffsetX;
                this.view.originY = this.view.originY + this.labelOffsetY;
                if (this.animation.dataIndex == 9 || this.animation.dataIndex == 10) {
                    this.view.originY = this.view.originY + 100;
                    return;
                }
                return;
            }
            return;
        }
        // With no animation the view is moved far off-screen instead of removed from the scene.
        this.view.x = Integer.MAX_VALUE;
        this.view.y = Integer.MAX_VALUE;
    }

    /**
     * Advances and repositions any attached shadow layers relative to the main
     * sprite, applying the pre-computed label offsets.
     */
    private void updateOverlays() {
        if (this.shadowViewA != null) {
            boolean changedA = this.shadowAnimA.draw(this.shadowViewA, false);
            boolean changedB = this.shadowAnimB.draw(this.shadowViewB, false);
            int halfOffX = this.labelOffsetX >> 1;
            int halfOffY = this.labelOffsetY >> 1;
            this.shadowViewA.x = this.labelX + halfOffX;
            // Both layers sit at the middle of the label offset, pushed 100 pixels down like frame
            // sets 9 and 10 so they sort beneath the sprite.
            this.shadowViewA.y = this.labelY + halfOffY + 2 + 100;
            this.shadowViewB.x = this.labelX + halfOffX;
            this.shadowViewB.y = this.labelY + halfOffY + 2 + 100;
            if (changedA) {
                this.shadowViewA.originX = this.shadowViewA.originX + this.labelOffsetX;
                this.shadowViewA.originY = this.shadowViewA.originY + (this.labelOffsetY + 24 + 100);
            }
            if (changedB) {
                this.shadowViewB.originX = this.shadowViewB.originX + this.labelOffsetX;
                this.shadowViewB.originY = this.shadowViewB.originY + (this.labelOffsetY + 24 + 100);
            }
        }
        if (this.highlightAnim != null) {
            layoutHighlights();
        }
    }

    /**
     * Switches to the numbered animation frame set and updates the overlays.
     *
     * @param dataIndex animation frame set index (-1 to clear)
     * @param shouldPlay false to only pause the current animation
     * @param overlayMode overlay mode: -1 or 0 removes overlays, 1 adds the
     *        highlight, 2..8 add shadow layers (2 and 6 also clear the animation)
     * @return true when an animation is present and playing after the update
     */
    public final boolean setAnimation(int dataIndex, boolean shouldPlay, int overlayMode) {
        // Modes 2 and 6 also clear the main animation, leaving only the shadow layers.
        if (overlayMode == 2 || overlayMode == 6) {
            dataIndex = -1;
        }
        if (!shouldPlay) {
            // The pause path does not check for null, so it must only be used while an animation
            // exists.
            this.animation.pause();
        } else {
            if (this.animation != null && this.animation.dataIndex == dataIndex) {
                this.animation.play();
            } else if (dataIndex == -1) {
                this.animation = null;
            } else {
                this.animation = SpriteUtil.createAnimation(this.instance, this.frames, dataIndex, this.kind, this.paletteId);
                // Resetting `lastFacing` makes the following `setFacing` push the transform into
                // the new animation.
                this.lastFacing = -1;
                setFacing(this.facing);
            }
            if (overlayMode == -1 || overlayMode == 0) {
                // Passes -2 or -3 as the sheet index, but the removal branch never reads it.
                setShadowLayers(false, overlayMode - 2);
                setHighlight(false);
            } else if (overlayMode >= 2 && overlayMode < 9) {
                // Modes 2..8 map to side sheets 0..6, one per entry of `sideSheetIds`.
                setShadowLayers(true, overlayMode - 2);
            } else if (overlayMode == 1) {
                setHighlight(true);
            }
        }
        boolean hasAnim = true;
        if (this.animation == null || !this.animation.isPlaying()) {
            hasAnim = false;
        }
        return hasAnim;
    }

    /** @return true when the current animation is playing. */
    public final boolean isAnimationPlaying() {
        boolean playing = false;
        if (this.animation != null && this.animation.isPlaying()) {
            playing = true;
        }
        return playing;
    }

    /**
     * Creates or removes the shadow overlay layers beneath the sprite.
     * @param shadowsOn true to create the shadow layers, false to remove them
     * @param sheetIndex index into the side sheets for the second layer
     */
    public final void setShadowLayers(boolean shadowsOn, int sheetIndex) {
        if (shadowsOn && this.shadowViewA == null) {
            this.shadowViewA = new Hitbox(true);
            this.scene.addSprite(this.shadowViewA, false);
            this.shadowViewB = new Hitbox(true);
            this.scene.addSprite(this.shadowViewB, false);
            this.shadowAnimA = SpriteUtil.createOverlay(this.instance, baseSheet, 500, true, 0);
            this.shadowAnimB = SpriteUtil.createOverlay(this.instance, sideSheets[sheetIndex], 500, true, 0);
        } else if (!shadowsOn && this.shadowViewA != null) {
            this.scene.removeSprite(this.shadowViewA, false);
            this.scene.removeSprite(this.shadowViewB, false);
            this.shadowViewA = null;
            this.shadowAnimA = null;
            this.shadowAnimB = null;
            this.shadowViewB = null;
        }
    }

    /**
     * Spawns or despawns the selection highlight overlay sprites.
     * @param highlightOn true to add highlight views
     */
    public final void setHighlight(boolean highlightOn) {
        // Without a scene the overlay sprites have nowhere to go, so a request to add a highlight
        // becomes a removal.
        if (this.scene == null) {
            highlightOn = false;
        }
        if (highlightOn) {
            // Only the animation and an empty list are created here; `layoutHighlights` adds the
            // sprite on the next update.
            if (this.highlightAnim == null) {
                this.highlightViews = new Vector();
                this.highlightAnim = SpriteUtil.createOverlay(this.instance, highlightSheet, 150, true, 0);
                return;
            }
            return;
        }
        if (this.highlightAnim != null) {
            Enumeration views = this.highlightViews.elements();
            while (views.hasMoreElements()) {
                this.scene.removeSprite((Hitbox) views.nextElement(), false);
            }
            this.highlightViews = null;
            this.highlightAnim = null;
        }
    }

    /**
     * Parses a text blob of object records and returns the constructed objects.
     * @param data raw text bytes containing one record per line
     * @return vector of parsed SpriteObject instances
     */
    public static Vector parseObjects(byte[] data) {
        Vector objects = new Vector();
        try {
            parseLines(new String(data), objects);
        } catch (Exception ex) {
        }
        return objects;
    }

    private static void parseLines(String text, Vector results) {
        Vector tokens = new Vector();
        StringBuffer lineBuffer = new StringBuffer();
        SpriteObject current = null;
        for (int pos = 0; pos < text.length(); pos++) {
            tokens.removeAllElements();
            char ch;
            // Splits a line on single spaces, stopping at LF (10) or CR (13). Two spaces in a row
            // give an empty token.
            while (pos < text.length() && (ch = text.charAt(pos)) != 10 && ch != 13) {
                pos++;
                if (ch != ' ') {
                    lineBuffer.append(ch);
                } else {
                    tokens.addElement(lineBuffer.toString());
                    lineBuffer.delete(0, lineBuffer.length());
                }
            }
            // Adds the last token of the line, which has no trailing space.
            if (lineBuffer.length() != 0) {
                tokens.addElement(lineBuffer.toString());
                lineBuffer.delete(0, lineBuffer.length());
            }
            int tokenIndex = 0;
            String command = "";
            if (tokens.size() > 0) {
                command = (String) tokens.elementAt(tokenIndex++);
            }
            try {
                if (command.equals("NEWOBJECT")) {
                    // The previous record is kept only when a new NEWOBJECT line starts, and once
                    // more after the loop.
                    if (current != null) {
                        results.addElement(current);
                        current = null;
                    }
                    int objId = Integer.valueOf((String) tokens.elementAt(tokenIndex++)).intValue();
                    // The sprite table starts at type 7; a type below 7 throws and the exception
                    // handler drops the record.
                    int spriteId = WorldMap.instance.offsets[objId - 7];
                    int posX = Integer.valueOf((String) tokens.elementAt(tokenIndex++)).intValue();
                    int posY = Integer.valueOf((String) tokens.elementAt(tokenIndex)).intValue();
                    // Name key follows the type (123 + type - 7), except that the one that would
                    // be 154 uses key 84.
                    int nameKey = 123 + (objId - 7) == 154 ? 84 : 123 + (objId - 7);
                    if (objId >= 7 && objId <= 38) {
                        // Types 10 and 18 are always created; whether they are allowed only
                        // chooses facing 1 or 0.
                        if (objId == 10 || objId == 18) {
                            current = new SpriteObject(objId, spriteId, posX, posY, false, nameKey);
                            if (!WorldMap.instance.isAllowed(objId)) {
                                current.setFacing(0);
                            } else {
                                current.setFacing(1);
                            }
                            current.updateView();
                        } else if (WorldMap.instance.isAllowed(objId)) {
                            current = new SpriteObject(objId, spriteId, posX, posY, false, nameKey);
                            if (objId == 30) {
                                current.setFacing(2);
                            } else {
                                current.setFacing(0);
                            }
                            current.updateView();
                        }
                    }
                    if (objId >= 39 && objId <= 42) {
                        current = new SpriteObject(objId, spriteId, posX, posY, false, nameKey);
                        current.setFacing(0);
                        current.updateView();
                    }
                }
            } catch (Exception ex) {
                // A failed record also drops the object in progress, which was not yet added to
                // the results.
                current = null;
            }
        }
        if (current != null) {
            results.addElement(current);
        }
    }

    /**
     * Loads extent, routing slots, waypoints, animation data and the optional
     * palette id for the given sprite id.
     */
    private void loadLevelData(int spriteId) {
        try {
            byte[] allData = SpriteUtil.loadBytes(spriteId);
            int dataIndex = 0;
            // Skips 4 header bytes; the fields at 4..7 are read at fixed positions and `dataIndex`
            // is kept in step, ending at 8.
            dataIndex += 4;
            dataIndex++;
            this.kind = SpriteUtil.readValue(0, allData, 4, 1, false);
            dataIndex++;
            this.extentX = SpriteUtil.readValue(0, allData, 5, 1, false);
            dataIndex++;
            this.extentY = SpriteUtil.readValue(0, allData, 6, 1, false);
            dataIndex++;
            int slotCount = SpriteUtil.readValue(0, allData, 7, 1, false);
            this.routeXs = new int[slotCount];
            this.routeYs = new int[slotCount];
            this.routeFlags = new int[slotCount];
            for (int i = 0; i < slotCount; i++) {
                // Slot and waypoint offsets are read as signed bytes, so they can point in
                // negative directions; their flags and ids are read unsigned.
                byte xb = allData[dataIndex++];
                byte yb = allData[dataIndex++];
                int f = SpriteUtil.readValue(0, allData, dataIndex++, 1, false);
                this.routeXs[i] = xb;
                this.routeYs[i] = yb;
                this.routeFlags[i] = f;
            }
            int wptCount = SpriteUtil.readValue(0, allData, dataIndex++, 1, false);
            this.waypointXs = new int[wptCount];
            this.waypointYs = new int[wptCount];
            this.waypointIds = new int[wptCount];
            for (int i = 0; i < wptCount; i++) {
                byte xb = allData[dataIndex++];
                byte yb = allData[dataIndex++];
                int id = SpriteUtil.readValue(0, allData, dataIndex++, 1, false);
                this.waypointXs[i] = xb;
                this.waypointYs[i] = yb;
                this.waypointIds[i] = id;
            }
            int frameCount = SpriteUtil.readValue(0, allData, dataIndex++, 1, false);
            this.frames = new byte[frameCount][];
            for (int f = 0; f < frameCount; f++) {
                int hdrSize = 1;
                // Each frame block is a count byte with 4 bytes per entry, then a second count
                // byte with 4 bytes per entry. Example: counts 2 and 3 give 1+8 + 1+12 = 22 bytes.
                hdrSize += SpriteUtil.readValue(0, allData, dataIndex + 0, 1, false) * 4;
                int vecSize = 1;
                vecSize += SpriteUtil.readValue(0, allData, dataIndex + hdrSize, 1, false) * 4;
                vecSize += hdrSize;
                this.frames[f] = new byte[vecSize];
                System.arraycopy(allData, dataIndex, this.frames[f], 0, vecSize);
                dataIndex += vecSize;
            }
            this.paletteId = 0;
            // The trailing flag byte is optional; bit 1 means a 4-byte palette id follows.
            if (dataIndex < allData.length) {
                int flags = SpriteUtil.readValue(0, allData, dataIndex++, 1, false);
                if ((flags & 1) == 1) {
                    this.paletteId = SpriteUtil.readValue(0, allData, dataIndex, 4, false);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Moves this object to the new tile position and marks the view dirty.
     * @param posX new tile X
     * @param posY new tile Y
     */
    private void moveTo(int posX, int posY) {
        if (this.posX != posX || this.posY != posY) {
            this.posX = posX;
            this.posY = posY;
            this.dirty = true;
        }
    }

    /** Aligns and spawns highlight overlay sprites to match the main view. */
    private void layoutHighlights() {
        int[] offset = new int[2];
        offset[0] = this.animation != null ? this.animation.getFrameWidth() : 0;
        offset[1] = this.animation != null ? this.animation.getFrameHeight() : 0;
        int[] baseScreen = new int[2];
        baseScreen[0] = this.view.x - this.view.originX;
        baseScreen[1] = this.view.y - this.view.originY;
        int spriteW = highlightSheet.getFrameWidth(0);
        int spriteH = highlightSheet.getFrameHeight(0);
        baseScreen[0] = baseScreen[0] + offset[0] / 2 - spriteW * 1 / 2;
        baseScreen[1] = baseScreen[1] + offset[1] / 2 - spriteH * 1 / 2;
        // Keeps exactly one highlight view in the scene, adding or removing sprites to get there.
        while (this.highlightViews.size() < 1) {
            Hitbox v = new Hitbox(true);
            this.highlightViews.addElement(v);
            this.scene.addSprite(v, false);
        }
        while (this.highlightViews.size() > 1) {
            Hitbox v = (Hitbox) this.highlightViews.firstElement();
            this.highlightViews.removeElement(v);
            this.scene.removeSprite(v, false);
        }
        int tileY = baseScreen[1];
        Enumeration views = this.highlightViews.elements();
        for (int row = 0; row < 1; row++) {
            int tileX = baseScreen[0];
            for (int col = 0; col < 1; col++) {
                Hitbox v = (Hitbox) views.nextElement();
                this.highlightAnim.draw(v, true);
                v.x = this.view.x;
                v.y = this.view.y + 1;
                // The view is anchored at the main sprite's screen point, and the offset adds the
                // distance from there to the centered highlight origin.
                v.originX = v.originX + (this.view.x - tileX);
                v.originY = v.originY + (this.view.y - tileY);
            }
        }
    }
}
