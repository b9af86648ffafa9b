/*
 * Drives a GameLevel directly, beside the phone that Phone.start brings up, and checks the Camera
 * rules that level play rests on: tile flags by pixel, the clamped and held view, entering the
 * arena with its boss and message, and the ways a stage ends or restarts. Each test begins on
 * stage 0 from the @Before and calls startLevel when it needs another stage. The helpers find
 * units by class and push updates through open messages.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The map and view rules that GameLevel, the player and the units rest on. */
public class CameraTest {
    private GameLevel game;
    private Camera stage;

    @Before
    public void aLevelBesideTheRunningMidlet() {
        // The running MIDlet stays on its intro; this level is driven directly.
        Phone.start();
        game = new GameLevel(null);
        stage = game.stage;
        game.startLevel(0);
    }

    /**
     * Returns the first unit of the given class in game.units order, or null when there is none;
     * setCompleteBringsBlackNoahIn relies on that null before the boss appears.
     */
    private Enemy unit(Class type) {
        for (int i = 0; i < game.units.size(); i++) {
            if (type.isInstance(game.units.elementAt(i))) {
                return (Enemy) game.units.elementAt(i);
            }
        }
        return null;
    }

    /** Closes the open message as fire does, and runs the update that follows. */
    private void dismiss() {
        game.firePressed = true;
        game.messageStart = 0;
        game.update();
        game.update();
    }

    @Test
    public void flagsComeFromTheTileUnderThePixelAndNoneOutsideTheMap() {
        // Tiles are 16 px, so (0, 112) falls in column 0, row 7. 111 is the last pixel of row 6,
        // which carries no flags.
        assertEquals(2, stage.tileFlagsAt(0, 7 * 16));
        // (559, 63) is the bottom-right pixel of tile (34, 3), so every pixel of a tile gives that
        // tile's flags.
        assertEquals(1, stage.tileFlagsAt(34 * 16 + 15, 3 * 16 + 15));
        assertEquals(0x20, stage.tileFlagsAt(33 * 16, 5 * 16));
        assertEquals(0, stage.tileFlagsAt(0, 7 * 16 - 1));
        // A negative x or y, x 1024 or y 224 all give 0 here, matching the test's claim that
        // places outside the map have no flags.
        assertEquals(0, stage.tileFlagsAt(-1, 7 * 16));
        assertEquals(0, stage.tileFlagsAt(100, -32));
        assertEquals(0, stage.tileFlagsAt(64 * 16, 7 * 16));
        assertEquals(0, stage.tileFlagsAt(0, 14 * 16));
    }

    @Test
    public void aDockWorkerClearsTheObjectThatStunsHimAndTheFloorStays() {
        game.startLevel(3);
        // x is 584, the centre of column 36. Clearing the object in row 9 zeroes only that tile,
        // and row 10 below keeps flag 2.
        int x = 36 * 16 + 8;
        assertEquals(0x80, stage.tileFlagsAt(x, 9 * 16 + 10));
        ((Shooter) unit(Shooter.class)).clearTile(x, 9 * 16 + 10);
        assertEquals(0, stage.tileFlagsAt(x, 9 * 16 + 10));
        assertEquals(2, stage.tileFlagsAt(x, 10 * 16));
    }

    @Test
    public void theViewStaysInsideTheMapAndHoldsInTheArena() {
        stage.follow(0, 80);
        assertEquals(0, Camera.scrollX);
        assertEquals(0, Camera.scrollY);
        stage.follow(448, 200);
        // The view centres on x + 8 with a 176 px width: 448 + 8 - 88 gives scroll 368.
        assertEquals(448 + 8 - 88, Camera.scrollX);
        assertEquals(4, Camera.scrollY);
        assertFalse(stage.combat);
        // x 934 would put the scroll past 1024 - 176 = 848, so it is clamped there, and reaching
        // that right end turns combat on.
        stage.follow(64 * 16 - 90, 80);
        assertEquals(64 * 16 - 176, Camera.scrollX);
        assertTrue(stage.combat);
        // Once combat is on, following a point far back to the left leaves the scroll at 848.
        stage.follow(500, 80);
        assertEquals(64 * 16 - 176, Camera.scrollX);
    }

    @Test
    public void theArenaBringsEachStagesBossAndItsMessage() {
        // Stage 3 has no boss. A null message entry means the stage's own briefing stays the open
        // message.
        Class[] bosses = {MonsieurTot.class, Cyclops.class, ShotBat.class, null, Helicopter.class};
        String[][] messages = {Enemy.messages[0], Enemy.messages[5], null, null, Enemy.messages[1]};
        for (int i = 0; i < 5; i++) {
            game.startLevel(i);
            int units = game.units.size();
            stage.follow(stage.tilesWide * 16, 80);
            assertTrue(stage.combat);
            // The count grows by one exactly when a boss is listed, and that boss is the last unit
            // added.
            assertEquals(units + (bosses[i] == null ? 0 : 1), game.units.size());
            if (bosses[i] != null) {
                assertTrue(bosses[i].isInstance(game.units.lastElement()));
            }
            assertArrayEquals(messages[i] == null ? game.briefings[i] : messages[i], game.messages);
        }
    }

    @Test
    public void setCompleteBringsBlackNoahIn() {
        game.startLevel(4);
        stage.follow(stage.tilesWide * 16, 80);
        // False adds no Boss, while true adds one at the camera's bossX and bossY.
        stage.setComplete(false);
        assertEquals(null, unit(Boss.class));
        stage.setComplete(true);
        Enemy noah = unit(Boss.class);
        assertEquals(stage.bossX, noah.posX);
        assertEquals(stage.bossY, noah.posY);
    }

    @Test
    public void setClearedCompletesTheStageAndTheNextOneStarts() {
        game.startLevel(2);
        dismiss();
        stage.setCleared(true);
        assertArrayEquals(new String[] {"Level complete!"}, game.messages);
        dismiss();
        assertEquals(3, stage.stageIndex);
    }

    /** Runs updates until a message opens. */
    private void untilMessage() {
        // Stops as soon as a message shows, or after 100 updates.
        for (int i = 0; i < 100 && !game.showingMessages; i++) {
            game.update();
        }
    }

    @Test
    public void aBossThatHadToComeAliveShotDeadFreezesTheStageAndItStartsAgain() {
        // The first dismiss closes the stage 0 briefing, and the second closes the message shown
        // on entering the arena.
        dismiss();
        stage.follow(stage.tilesWide * 16, 80);
        dismiss();
        Enemy tot = unit(MonsieurTot.class);
        tot.stunTimer = 0;
        tot.takeDamage(1000, false);
        untilMessage();
        // After the boss dies, the message set at index 2 opens with repeatLevel set, and
        // dismissing it restarts stage 0 outside combat with the briefing and the flag cleared.
        assertArrayEquals(Enemy.messages[2], game.messages);
        assertTrue(game.repeatLevel);
        dismiss();
        assertEquals(0, stage.stageIndex);
        assertFalse(stage.combat);
        assertArrayEquals(game.briefings[0], game.messages);
        assertFalse(game.repeatLevel);
    }

    @Test
    public void blabrichShotDeadFailsTheStageAndItStartsAgain() {
        game.startLevel(2);
        dismiss();
        // Killing the escort on stage 2 opens the failure message, and dismissing it restarts
        // stage 2 with the escort alive again.
        game.escort.takeDamage(1000, false);
        untilMessage();
        assertEquals("You failed to escort", game.messages[0]);
        dismiss();
        assertEquals(2, stage.stageIndex);
        assertTrue(game.escort.health > 0);
    }
}
