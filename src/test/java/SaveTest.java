/*
 * Saves and loads the running game and checks that it comes back unchanged, compared as a text
 * snapshot. The snapshot covers the named player, camera and stage values, plus every public,
 * non-static int, boolean and int[][] field of the escort and of each unit, bullet, hazard and
 * item, read by reflection. Each check runs on the event thread through Phone.run, so no frame
 * runs between save, scramble, load and compare. The tests also cover a message left open across a
 * load, and the pause-menu Save followed later by Load Game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Pause, save and Load Game in the running game. */
public class SaveTest {

    private static GameLevel game() {
        return Phone.game();
    }

    /** The int, boolean and frame sequence fields of an object, which a save must give back. */
    private static String fields(Object object) {
        // A null object gives "none", so a stage with no escort still compares equal.
        if (object == null) {
            return "none";
        }
        StringBuffer text = new StringBuffer(object.getClass().getName());
        // getFields returns only public fields, including inherited ones. Static fields are
        // skipped, which is why Player2.worldX and Camera.scrollX are added to the snapshot by
        // name.
        Field[] fields = object.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Class type = fields[i].getType();
            if (!Modifier.isStatic(fields[i].getModifiers()) && (type == int.class || type == boolean.class || type == int[][].class)) {
                try {
                    Object value = fields[i].get(object);
                    // int[][] values are printed with deepToString because their own toString
                    // shows the array's identity, which would differ after a load even when the
                    // contents match.
                    text.append(' ').append(fields[i].getName()).append('=')
                            .append(value instanceof int[][] ? Arrays.deepToString((int[][]) value) : value);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return text.toString();
    }

    private static String all(Vector list) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            text.append(fields(list.elementAt(i))).append('\n');
        }
        return text.toString();
    }

    private static String snapshot() {
        GameLevel game = game();
        Player2 player = game.player;
        return "stage " + game.stage.stageIndex + " combat " + game.stage.combat + " view " + Camera.scrollX + "," + Camera.scrollY
                + " player " + Player2.worldX + "," + Player2.worldY + " " + player.health + " " + player.lives + " " + player.score
                + " " + player.ammo[0] + "/" + player.ammo[1] + "/" + player.ammo[2] + " " + player.weaponIndex + " " + player.state
                + " message " + (game.showingMessages ? game.messages[0] : "none") + " wave " + game.waveActive + " " + game.waveX
                + "\nescort " + fields(game.escort) + "\nunits\n" + all(game.units) + "bullets\n" + all(game.bullets) + "hazards\n"
                + all(game.hazards) + "items\n" + all(game.items);
    }

    @Test
    public void everyStageComesBackAsItWasSaved() {
        Phone.newGame();
        for (int stage = 0; stage < 5; stage++) {
            Phone.playStage(stage);
            Phone.walkIntoArena();
            // In stage 1 the wave message is closed and the test waits until the newest unit is an
            // Assassin, so the save must also carry a unit spawned during play.
            if (stage == 1) {
                Phone.dismissMessage();
                Phone.waitFor("an assassin", () -> game().units.lastElement() instanceof Assassin);
            }
            Phone.run(() -> {
                // Stage 4 is marked complete so that the save also has to carry that flag.
                if (game().stage.stageIndex == 4) {
                    game().stage.setComplete(true);
                }
                game().addBullet(new Actor(3, Player2.worldX + 40, Player2.worldY + 8, 0, 0, game().stage));
                game().addHazard(new Actor(0, Player2.worldX + 16, Player2.worldY + 16, 1, 0, game().stage));
                game().player.addAmmo(1, 20);
                game().stage.tiles[0][0] = 3;
                // The animation start is moved 5 s back; after the load it must lie within 1 s of
                // that value. It is a long, so the snapshot does not cover it.
                game().player.sprite.frameStartTime -= 5000;
                long frameStart = game().player.sprite.frameStartTime;
                String before = snapshot();
                // saveGame and loadGame are expected to return 0 on success.
                assertEquals(0, Phone.menu().dialog.saveGame());
                // The state is scrambled before the load, so any value the load fails to restore
                // shows up as a snapshot difference.
                game().resetLevelState();
                game().stage.stageIndex = 0;
                game().stage.combat = false;
                game().stage.tiles[0][0] = 0;
                Camera.scrollX = 0;
                assertEquals(0, Phone.menu().dialog.loadGame());
                assertEquals(before, snapshot());
                assertEquals(3, game().stage.tiles[0][0]);
                assertTrue(Math.abs(game().player.sprite.frameStartTime - frameStart) < 1000);
            });
        }
        Phone.exitToMenu();
    }

    @Test
    public void aMessageSavedOpenHasBeenOpenAsLongAfterLoading() {
        Phone.newGame();
        // The message has been open for 2 s when it is saved. After the load a single FIRE must
        // close it, which it does only once the message has shown for 1.5 s, so the load must keep
        // that elapsed time.
        Phone.sleep(2000);
        Phone.run(() -> {
            assertEquals(0, Phone.menu().dialog.saveGame());
            game().resetLevelState();
            assertEquals(0, Phone.menu().dialog.loadGame());
            assertTrue(game().showingMessages);
        });
        Phone.key(Phone.FIRE);
        assertFalse(game().showingMessages);
        Phone.exitToMenu();
    }

    @Test
    public void pauseSavesResumesAndExitsAndLoadGameCarriesOn() {
        Phone.newGame();
        Phone.playStage(2);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.menu().paused);
        // UP then FIRE picks the entry above the default in the pause menu, which saves.
        // saveFrames stays above 0 while the save is shown and falls back to 0 afterwards.
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the save", () -> Phone.menu().dialog.saveFrames > 0);
        assertEquals(1, Phone.menu().hasSave);
        Phone.waitFor("the pause menu again", () -> Phone.menu().dialog.saveFrames == 0);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("play again", () -> !Phone.menu().paused);
        // The position after resuming is recorded, and Load Game must restore it later.
        final int x = Player2.worldX;
        Phone.exitToMenu();
        Phone.key(Phone.FIRE);
        Phone.waitForState(14);
        Phone.key(Phone.DOWN);
        // Once hasSave is 1, DOWN lands on Load Game at entry 1 instead of skipping it.
        assertEquals(1, Phone.menu().menuCursor);
        Phone.key(Phone.FIRE);
        Phone.waitForState(5);
        assertEquals(2, game().stage.stageIndex);
        assertEquals(x, Player2.worldX);
        assertTrue(game().escort instanceof Blabrich);
        // Holding RIGHT must move the player, which shows the loaded game runs rather than just
        // drawing.
        Phone.hold(Phone.RIGHT, 500);
        assertTrue(Player2.worldX > x);
        Phone.exitToMenu();
    }
}
