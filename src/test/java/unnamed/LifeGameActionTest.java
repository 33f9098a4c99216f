/*
 * Plays the launched life game through keys and then checks the drawn screen through LifeGameRig
 * pixel reads: using an object and its progress gauge, the needs and skills panels, the HUD
 * number, stopping while the canvas is hidden or the MIDlet is paused, and leaving through the
 * exit dialog. The tests run in name order against one shared game, so state such as the used bed,
 * the player's tile and the camera carries from one test to the next. Tests that draw fixed values
 * call setHidden(true) around their picture reads and restore it afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Through the launched game: use an object, the panels and HUD, pause, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifeGameActionTest {
    /**
     * Launches once; the last test leaves the game, so nothing runs after it.
     */
    @BeforeClass
    public static void launch() {
        LifeGameRig.launch();
    }

    @Test
    public void a_usingAnObjectWalksToASlotAndRunsTheGauge() {
        Game game = Game.screen;
        Entity player = game.player;
        // The bed stands at tile (9,8); its slot (9,9) is checked below.
        SpriteObject bed = WorldMap.instance.objectAt(9, 8);
        // The bed's image spans scroller pixels (4, 120)..(44, 152).
        LifeGameRig.look(24, 136);
        // Fire on the bed opens a type 3 dialog; a second fire confirms it and the walk and use
        // begin.
        Phone.press(-5);
        assertTrue(MessageDialog.visible);
        assertEquals(3, MessageDialog.current.type);
        Phone.press(-5);
        // actionProgress stays -1 until the use starts; a value of 0 or more means the gauge is
        // running.
        assertTrue(Phone.waitFor(() -> game.actionProgress >= 0, 5000));
        // Read only after waitFor sees the gauge, so it can be a little late; the check below
        // allows 200 ms for that.
        long start = System.currentTimeMillis();

        // At its first slot, (9,9), facing the bed (-y), holding the slot, and held in place.
        assertEquals(9, player.posX);
        assertEquals(9, player.posY);
        assertEquals(1, player.facing);
        assertEquals(player.instance, bed.slotOccupants[0]);
        // Bit 0x20 of flags is set for as long as the character is held at the slot and cleared
        // when the use ends.
        assertTrue((game.flags & 0x20) != 0);

        // The gauge over the character's head fills in ten steps.
        int last = 0;
        // Polls every 40 ms: the gauge never goes back and stays under 10 until it drops to -1.
        while (game.actionProgress >= 0) {
            assertTrue(game.actionProgress >= last && game.actionProgress < 10);
            last = game.actionProgress;
            Phone.sleep(40);
        }
        // A poll can miss the final step, so 8 is accepted as the last value seen.
        assertTrue(last >= 8);
        assertTrue(System.currentTimeMillis() - start >= Game.USE_TIME - 200);
        assertTrue(game.isDone(bed.typeId));
        // The slot is given back with -1 once the use is done.
        assertEquals(-1, bed.slotOccupants[0]);
        assertEquals(0, game.flags & 0x20);
        // The bed fills its need and trains its skill by one bead; the rest stay.
        assertEquals(Game.FULL_NEED, game.motives[4]);
        assertEquals(1, game.motives[9]);
        assertEquals(Game.FULL_NEED / 2, game.motives[3]);
        assertEquals(0, game.motives[10]);

        // A done object shows no name any more.
        Phone.sleep(1600);
        LifeGameRig.look(24, 136);
        // No label pixels in the 60x16 box at (4,4) means no name is drawn for the bed.
        assertEquals(0, LifeGameRig.count(LifeGameRig.picture(), 4, 4, 60, 16, LifeGameRig.LABEL));
    }

    @Test
    public void b_gaugeOverTheHeadShowsTheProgress() {
        Game game = Game.screen;
        game.setHidden(true);
        Phone.sleep(100);
        game.actionProgress = 4;
        // The player's tile in world pixels, minus the camera, is its screen position; the gauge
        // is drawn 75 pixels higher.
        int[] at = MapData.tileToScreen(game.player.posX, game.player.posY);
        int x = at[0] - WorldMap.instance.cameraX;
        int y = at[1] - WorldMap.instance.cameraY - 75;
        // Frame 4 of the strip: 5 of its 11 rows.
        assertEquals(4 * 5, LifeGameRig.count(LifeGameRig.picture(), x, y, 4, 11, LifeGameRig.BAR));
        // With -1 no gauge is drawn at all.
        game.actionProgress = -1;
        assertEquals(0, LifeGameRig.count(LifeGameRig.picture(), x, y, 4, 11, LifeGameRig.BAR));
        game.setHidden(false);
    }

    @Test
    public void c_panelsDrawNeedAndSkillLevelsAndSwap() {
        Game game = Game.screen;
        // Each need value is paired with its expected filled rows at needX; for example 5120 at x
        // = 52 expects 18 * 7 = 126 bar pixels in the 7x21 box at y = 275.
        int[] needs = {512, 5120, 5121, 2560, 0, 1024};
        int[] rows = {0, 18, 21, 8, 0, 2};
        int[] needX = {22, 52, 78, 106, 137, 166};
        System.arraycopy(needs, 0, game.motives, 0, 6);
        // motives 6 to 10 hold the bead counts; 1, 3 and 5 beads are expected to fill 5, 15 and 25
        // rows of a 9-wide box.
        int[] beads = {0, 1, 3, 5, 6};
        int[] beadX = {25, 58, 95, 130, 164};
        System.arraycopy(beads, 0, game.motives, 6, 5);
        // Gives the game time to draw the new values before the screen is read.
        Phone.sleep(200);

        int[] p = LifeGameRig.picture();
        // The pixel at (200, 280) tells which panel is in front.
        assertEquals(LifeGameRig.NEEDS_PANEL, LifeGameRig.at(p, 200, 280));
        for (int i = 0; i < 6; i++) {
            assertEquals(rows[i] * 7, LifeGameRig.count(p, needX[i], 275, 7, 21, LifeGameRig.BAR));
        }
        // The phone icon on the soft-key bar.
        assertEquals(0xC8C8C8, LifeGameRig.at(p, 225, 310));

        // '#' swaps in the skills panel, which slides up over the needs panel.
        Phone.press(35);
        // Allows the slide to finish before the screen is read.
        Phone.sleep(1000);
        p = LifeGameRig.picture();
        assertEquals(LifeGameRig.SKILLS_PANEL, LifeGameRig.at(p, 200, 280));
        int[] beadRows = {0, 5, 15, 25, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals(beadRows[i] * 9, LifeGameRig.count(p, beadX[i], 271, 9, 25, LifeGameRig.BEAD));
        }
        Phone.press(35);
        Phone.sleep(1000);
        assertEquals(LifeGameRig.NEEDS_PANEL, LifeGameRig.at(LifeGameRig.picture(), 200, 280));
    }

    @Test
    public void d_hudNumberShowsWhileItsFlagIsSet() {
        Game game = Game.screen;
        game.setHidden(true);
        Phone.sleep(100);
        game.hudValue = 88;
        // Bit 4 of flags turns the HUD number on, so the two pictures differ only by the number.
        game.flags |= 4;
        int[] with = LifeGameRig.picture();
        game.flags &= ~4;
        int[] without = LifeGameRig.picture();
        game.setHidden(false);
        // The number is drawn right-aligned above the panels, ending at (236, 262).
        int changed = 0;
        for (int i = 0; i < with.length; i++) {
            if (with[i] != without[i]) {
                // i % 240 is the x and i / 240 the y of the pixel; every change has to lie in x
                // 201..236, y 241..262.
                assertTrue(i % 240 > 200 && i % 240 < 237 && i / 240 > 240 && i / 240 < 263);
                changed++;
            }
        }
        // More than 10 changed pixels shows a number was actually drawn.
        assertTrue(changed > 10);
    }

    @Test
    public void e_hidingTheCanvasStopsTheGameUntilShown() {
        Entity player = Game.screen.player;
        // Three tiles along +y from where the player stands.
        int targetY = player.posY + 3;
        LifeGameRig.lookAtTile(player.posX, targetY);
        Phone.press(-5);
        // Fire on the looked-at tile starts the walk.
        assertTrue(player.walking);
        DisplayUtil.getDisplay().setCurrent(new Form("call"));
        // Position is sampled after a short settle, then has to stay put for 1200 ms while walking
        // stays true: the walk is suspended, not dropped.
        Phone.sleep(300);
        int x = player.posX;
        int y = player.posY;
        Phone.sleep(1200);
        assertEquals(x, player.posX);
        assertEquals(y, player.posY);
        assertTrue(player.walking);

        DisplayUtil.getDisplay().setCurrent(GameView.instance);
        assertTrue(Phone.waitFor(() -> !player.walking, 3000));
        // Once shown again the walk resumes and ends on the target tile.
        assertEquals(targetY, player.posY);

        // The MIDlet's pause works the same way; starting again resumes.
        Phone.midlet.pauseApp();
        int cameraX = WorldMap.instance.cameraX;
        // The right key is held while paused; the camera must not scroll until startApp.
        Phone.keyDown(-4);
        Phone.sleep(400);
        assertEquals(cameraX, WorldMap.instance.cameraX);
        Phone.midlet.startApp();
        Phone.sleep(400);
        Phone.keyUp(-4);
        // The key still held after the resume scrolls the camera to a larger x.
        assertTrue(WorldMap.instance.cameraX > cameraX);
    }

    @Test
    public void f_rightSoftKeyAsksAndYesLeavesTheGame() {
        Phone.press(-7);
        assertTrue(MessageDialog.visible);
        // The right soft key opens a type 2 dialog; fire on its first answer closes it and the
        // game stays.
        assertEquals(2, MessageDialog.current.type);
        Phone.press(-5);
        assertFalse(MessageDialog.visible);
        assertTrue(Phone.current() instanceof GameView);

        Phone.press(-7);
        // Moving to the other answer before fire leaves the game, so the canvas is replaced.
        Phone.press(-3);
        Phone.press(-5);
        assertTrue(Phone.waitFor(() -> !(Phone.current() instanceof GameView), 3000));
    }
}
