/*
 * Checks the rules under the life game's lot: the image cache, sprite sheets and object data read
 * from the shipped files, path search around objects, tile occupancy with its push of the
 * character, slot choice, and step timing. The game is launched once and hidden, so only these
 * tests change the map. Tests that add objects or mark slots put them back when later tests need
 * those tiles free.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the lot: the readers on the shipped data, path search, occupancy. The game is
 * launched and then held still, so only the tests change the map.
 */
public class LifeGameMapTest {
    @BeforeClass
    public static void launch() {
        LifeGameRig.launch();
        Game.screen.setHidden(true);
        Phone.sleep(200);
    }

    @Test
    public void anImageLoadedAgainByItsNameComesFromTheCache() {
        Image bar = ImageCache.loadImage("panels/Needs_bars_ALL");
        // The second load by the same name gives back the very same Image instance.
        assertSame(bar, ImageCache.loadImage("panels/Needs_bars_ALL"));
    }

    @Test
    public void sheetsAndLevelDataReadFromTheShippedFiles() {
        SpriteSheet icons = new SpriteSheet(34795, 0, false);
        // Frames differ in size: frame 0 is 8 wide and frame 14 is 12 wide.
        assertEquals(15, icons.getFrameCount());
        assertEquals(8, icons.getFrameWidth(0));
        assertEquals(10, icons.getFrameHeight(7));
        assertEquals(12, icons.getFrameWidth(14));

        // Frames are placed column by column; the hotspot is mirrored with the frame.
        SpriteSheet sofa = new SpriteSheet(2008, 0, true);
        Hitbox h = new Hitbox(false);
        sofa.loadFrameInto(h, 0, false);
        // Frame 0 sits at source (0,0), is 40x32, with its origin at (12,16).
        assertArrayEquals(new int[]{0, 0, 40, 32, 12, 16}, new int[]{h.srcX, h.srcY, h.width, h.height, h.originX, h.originY});
        sofa.loadFrameInto(h, 0, true);
        // Mirrored, the origin becomes 40 - 1 - 12 = 27.
        assertEquals(27, h.originX);

        SpriteObject object = new SpriteObject(8, 1008, 6, 3, false, 124);
        assertEquals("Sofa", object.name);
        // The sofa placed at (6,3) covers 2 by 1 tiles and has 2 slots, slot 1 at relative (1,1).
        assertArrayEquals(new int[]{2, 1}, object.getAbsoluteSize());
        assertEquals(2, object.getSlotCount());
        assertArrayEquals(new int[]{1, 1}, object.getRoutePoint(1));
        // A quarter turn takes +x to -y.
        object.setFacing(1);
        assertArrayEquals(new int[]{1, 2}, object.getAbsoluteSize());
        assertArrayEquals(new int[]{1, -1}, object.getRoutePoint(1));
        // After the turn the object is drawn from (6,2), one row above the tile it was placed on.
        assertArrayEquals(new int[]{6, 2}, object.getRenderPosition());

        Sprite2 tiles = new Sprite2(3002);
        assertEquals(8, tiles.image.getWidth());
        assertEquals(14, tiles.shadow.getWidth());
    }

    private static Vector route(int fromX, int fromY, int toX, int toY) {
        // Start and goal nodes with a limit of 180; the nodes come back one at a time, starting
        // after the start tile and ending on the goal, and an empty result means no path.
        PathSearch search = new PathSearch(PathNode.create(null, fromX, fromY, false, 1, 0), PathNode.create(null, toX, toY, false, 1, 0), 180);
        Vector cells = new Vector();
        while (search.hasNext()) {
            cells.addElement(search.next());
        }
        return cells;
    }

    @Test
    public void pathSearchGoesAroundObjects() {
        // The sofa stands on (6,3) and (7,3), between (7,4) and (7,2).
        Vector cells = route(7, 4, 7, 2);
        // Four steps around the sofa, for example (8,4), (8,3), (8,2), (7,2).
        assertEquals(4, cells.size());
        int x = 7;
        int y = 4;
        for (int i = 0; i < cells.size(); i++) {
            PathNode node = (PathNode) cells.elementAt(i);
            // Each node is one tile from the one before and never on a blocked tile.
            assertEquals(1, Math.abs(node.column - x) + Math.abs(node.row - y));
            assertFalse(WorldMap.instance.isBlocked(node.column, node.row));
            x = node.column;
            y = node.row;
        }
        assertEquals(7, x);
        assertEquals(2, y);
    }

    @Test
    public void anUnreachableTileGivesNoPath() {
        // Objects at (1,0) and (0,1) close off both neighbours of the corner tile (0,0).
        assertTrue(WorldMap.instance.addObject(new SpriteObject(11, 1011, 1, 0, false, 127)));
        assertTrue(WorldMap.instance.addObject(new SpriteObject(13, 1013, 0, 1, false, 129)));
        assertEquals(0, route(3, 3, 0, 0).size());

        Entity player = Game.screen.player;
        player.moveTowards(0, 0);
        // With no path the player neither keeps one nor starts walking.
        assertFalse(player.hasPath());
        assertFalse(player.walking);
    }

    @Test
    public void objectsOccupyTheirTilesAndPushTheCharacterAside() {
        SpriteObject sofa = WorldMap.instance.objectAt(6, 3);
        assertTrue(WorldMap.instance.objectAt(7, 3) == sofa);
        assertNull(WorldMap.instance.objectAt(8, 3));
        // (7,3) already belongs to the sofa, so the add fails and the sofa stays.
        assertFalse(WorldMap.instance.addObject(new SpriteObject(7, 1007, 7, 3, false, 123)));
        assertTrue(WorldMap.instance.objectAt(7, 3) == sofa);

        // An object put where the character stands moves the character to the nearest free tile.
        Entity player = Game.screen.player;
        int x = player.posX;
        int y = player.posY;
        // The shower is placed exactly on the player's tile.
        SpriteObject shower = new SpriteObject(13, 1013, x, y, false, 129);
        assertTrue(WorldMap.instance.addObject(shower));
        assertTrue(WorldMap.instance.objectAt(x, y) == shower);
        // The player ends one tile away, and the map records them on the new tile.
        assertEquals(1, Math.abs(player.posX - x) + Math.abs(player.posY - y));
        assertTrue(WorldMap.instance.objectAt(player.posX, player.posY) == player);

        assertTrue(WorldMap.instance.removeObject(shower));
        // Removing the shower frees its tile again.
        assertNull(WorldMap.instance.objectAt(x, y));
    }

    @Test
    public void slotChoiceSkipsTakenAndBlockedSlots() {
        // The fridge at (2,2) has slots (3,2) and (2,3).
        SpriteObject fridge = WorldMap.instance.objectAt(2, 2);
        Entity player = Game.screen.player;
        // Slot 0 is chosen first while it is free; 999 marks it as held by someone else.
        assertEquals(0, Game.chooseSlot(fridge, player));
        fridge.slotOccupants[0] = 999;
        assertEquals(1, Game.chooseSlot(fridge, player));

        // A slot tile that holds someone else is blocked, but not for the one standing there.
        Entity other = new Entity(1, 1001, 2, 3, Game.STR_CHARACTER);
        assertTrue(WorldMap.instance.addObject(other));
        // With the other character on (2,3) and slot 0 taken, the player has no slot and gets -1.
        assertEquals(-1, Game.chooseSlot(fridge, player));
        assertEquals(1, Game.chooseSlot(fridge, other));
        fridge.slotOccupants[1] = other.instance;
        // The one standing on the slot keeps it, even once recorded as its occupant.
        assertEquals(1, Game.chooseSlot(fridge, other));
        assertTrue(fridge.isSlotTaken(1, player.instance));

        // Slots and the extra character are cleared so later tests find the fridge free.
        fridge.slotOccupants[0] = -1;
        fridge.slotOccupants[1] = -1;
        assertTrue(WorldMap.instance.removeObject(other));
    }

    @Test
    public void aStepMovesTheTileAtOnceAndSlidesTheDrawingOverStepTime() {
        Entity walker = new Entity(1, 1001, 10, 14, Game.STR_CHARACTER);
        assertTrue(WorldMap.instance.addObject(walker));
        walker.moveTowards(11, 14);
        assertTrue(walker.walking);
        // Even at progress 0 the tile changes at once: the map moves the walker to (11,14), facing
        // 0 for +x.
        walker.advanceProgress(0);
        assertEquals(11, walker.posX);
        assertTrue(WorldMap.instance.objectAt(11, 14) == walker);
        assertNull(WorldMap.instance.objectAt(10, 14));
        assertEquals(0, walker.facing);
        // The drawing starts on the tile left (one tile is 16, 8 pixels along +x) and slides over.
        assertArrayEquals(new int[]{-16, -8}, walker.getOffset());
        walker.advanceProgress(Entity.STEP_TIME / 2);
        // Halfway through STEP_TIME the offset is half of (-16, -8).
        assertArrayEquals(new int[]{-8, -4}, walker.getOffset());
        walker.advanceProgress(Entity.STEP_TIME / 2);
        assertArrayEquals(new int[]{0, 0}, walker.getOffset());
        // At full STEP_TIME the offset is back to zero and the walk is over.
        assertFalse(walker.walking);
        assertTrue(WorldMap.instance.removeObject(walker));
    }
}
