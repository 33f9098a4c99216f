package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Through the launched game and the keys: launch, scroll, hover, walk.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifeGameWalkTest {
    @BeforeClass
    public static void launch() {
        LifeGameRig.launch();
    }

    @Test
    public void a_launchShowsTheLot() {
        assertTrue(Phone.current() instanceof GameView);
        assertEquals("Fridge", WorldMap.instance.objectAt(2, 2).name);
        assertEquals("Sofa", WorldMap.instance.objectAt(7, 3).name);
        Entity player = Game.screen.player;
        // The character starts on tile (8, 12).
        assertTrue(WorldMap.instance.objectAt(8, 12) == player);

        // The view opens on the character: floor, the character above the centre cursor, an
        // object, and the top scroll arrow.
        int[] p = LifeGameRig.picture();
        assertEquals(LifeGameRig.FLOOR, LifeGameRig.at(p, 60, 250));
        assertEquals(LifeGameRig.FACING[0], LifeGameRig.at(p, 115, 130));
        assertEquals(LifeGameRig.ICON, LifeGameRig.at(p, 123, 163));
        assertEquals(0xE6E6F0, LifeGameRig.at(p, 184, 20));
        assertEquals(LifeGameRig.ICON, LifeGameRig.at(p, 117, 6));
    }

    @Test
    public void b_arrowsScrollTheViewUpToTheEdge() {
        int startX = WorldMap.instance.cameraX;
        Phone.keyDown(-4);
        // -4 is the right arrow.
        Phone.sleep(400);
        // The right arrow is lit (filled) while the view moves, the cursor stays in the centre.
        int[] p = LifeGameRig.picture();
        assertEquals(LifeGameRig.ICON, LifeGameRig.at(p, 234, 138));
        assertEquals(LifeGameRig.ICON, LifeGameRig.at(p, 123, 163));
        assertTrue(WorldMap.instance.cameraX > startX);
        // Four seconds is long enough to reach the edge. The camera must not move in the half
        // second after that.
        Phone.sleep(4000);
        int stopX = WorldMap.instance.cameraX;
        Phone.sleep(500);
        Phone.keyUp(-4);
        Phone.sleep(150);
        assertEquals(stopX, WorldMap.instance.cameraX);
        int[] centre = MapData.screenToTile(stopX + 120, WorldMap.instance.cameraY + 160);
        assertTrue(WorldMap.instance.inBounds(centre[0], centre[1]));
        // Tile (x + 1, y - 1) is 32 pixels straight to the right: 16 · 2 across, 8 · 0 down. It is
        // the next tile along the scroll, and it must be off the lot.
        assertFalse(WorldMap.instance.inBounds(centre[0] + 1, centre[1] - 1));
        // Released: the arrow is dim (an outline) again.
        assertEquals(LifeGameRig.FLOOR, LifeGameRig.at(LifeGameRig.picture(), 234, 138));
    }

    @Test
    public void c_hoverShowsTheNameAndPointer() {
        // The fridge's image spans scroller pixels (-12, 16)..(12, 44).
        LifeGameRig.look(0, 30);
        int[] p = LifeGameRig.picture();
        assertTrue(LifeGameRig.count(p, 4, 4, 60, 16, LifeGameRig.LABEL) > 10);
        // The pointer bobs above the fridge instead of the cursor in the centre.
        assertTrue(LifeGameRig.count(p, 110, 124, 20, 22, LifeGameRig.ICON) > 20);
        assertEquals(0, LifeGameRig.count(p, 120, 160, 8, 8, LifeGameRig.ICON));

        LifeGameRig.lookAtTile(8, 5);
        p = LifeGameRig.picture();
        assertEquals(0, LifeGameRig.count(p, 4, 4, 60, 16, LifeGameRig.LABEL));
        // The whole 8 x 8 cursor square is drawn, 64 pixels.
        assertEquals(64, LifeGameRig.count(p, 120, 160, 8, 8, LifeGameRig.ICON));
    }

    @Test
    public void d_fireWalksTheCharacterThereCellByCell() {
        Entity player = Game.screen.player;
        LifeGameRig.lookAtTile(8, 9);
        long start = System.currentTimeMillis();
        Phone.press(-5);
        assertTrue(Phone.waitFor(() -> player.walking, 1000));
        int[] last = {player.posX, player.posY};
        // The 5 s cap keeps a walk that never ends from hanging the test.
        while (player.walking && System.currentTimeMillis() - start < 5000) {
            // One tile at a time, and never onto a tile that holds something else.
            assertTrue(Math.abs(player.posX - last[0]) + Math.abs(player.posY - last[1]) <= 1);
            assertTrue(WorldMap.instance.objectAt(player.posX, player.posY) == player);
            last[0] = player.posX;
            last[1] = player.posY;
            Phone.sleep(30);
        }
        assertEquals(8, player.posX);
        assertEquals(9, player.posY);
        // From (8, 12) to (8, 9) is three steps, so at least three step times.
        assertTrue(System.currentTimeMillis() - start >= 3 * Entity.STEP_TIME);
        assertTrue(WorldMap.instance.objectAt(8, 12) == null);
        // It walked up the screen's right diagonal (-y) and faces that way.
        assertEquals(1, player.facing);
    }
}
