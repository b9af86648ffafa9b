/*
 * Plays each of the five stages in the running MIDlet from its briefing to "Level complete!". Keys
 * are pressed through Phone, and positions and health are set between frames through Phone.run.
 * start begins a stage, checks that walking right moves the player, and walks into the arena. The
 * other helpers find units by class, whip a boss until the stage completes, check that a bouncing
 * boss lands inside the held view, and wait for the next briefing. After each test the @After step
 * leaves through the pause menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Each stage played from its briefing to "Level complete!" in the running game. */
public class StageTest {
    private static GameLevel game() {
        return Phone.game();
    }

    /**
     * Returns the first unit of the given class in units order, or null if there is none.
     */
    private static Enemy unit(Class type) {
        for (int i = 0; i < game().units.size(); i++) {
            if (type.isInstance(game().units.elementAt(i))) {
                return (Enemy) game().units.elementAt(i);
            }
        }
        return null;
    }

    private static void start(int stage) {
        Phone.newGame();
        // newGame already starts stage 0 with its briefing open, so only that briefing is closed;
        // other stages are started through playStage.
        if (stage == 0) {
            Phone.dismissMessage();
        } else {
            Phone.playStage(stage);
        }
        int x = Player2.worldX;
        Phone.hold(Phone.RIGHT, 500);
        assertTrue(Player2.worldX > x);
        Phone.walkIntoArena();
    }

    /** Whips a boss whose health is nearly gone, which brings it in alive. */
    private static void whip(final Enemy boss) {
        // Each round sets the player 20 px left of the boss, with worldY 36 above the boss's feet,
        // facing 1 and in state 0. It sets the boss's health to 3 and clears its stun, then holds
        // key 0 for 400 ms, repeating until the completion message shows.
        while (!complete()) {
            Phone.run(() -> {
                Player2.worldX = boss.getLeft() - 20;
                Player2.worldY = boss.getFeetY() - 36;
                game().player.facing = 1;
                game().player.setState(0);
                boss.health = 3;
                boss.stunTimer = 0;
            });
            Phone.hold(Phone.KEY_0, 400);
        }
    }

    /** Waits for the boss's next bounce to land and checks its hit box lies in the held view. */
    private static void landsInView(final Enemy boss) {
        // The test waits for state 4 to begin and then to end, so the check runs on the frame
        // after landing.
        Phone.waitFor("a bounce", () -> boss.state == 4);
        Phone.waitFor("the landing", () -> boss.state != 4);
        Phone.run(() -> {
            assertTrue(boss.getLeft() >= Camera.scrollX);
            assertTrue(boss.getRight() <= Camera.scrollX + MainCanvas.screenWidth);
        });
    }

    private static boolean complete() {
        // The constant is on the left so that a null first line gives false rather than an
        // exception.
        return game().showingMessages && "Level complete!".equals(game().messages[0]);
    }

    private static void completeAndAdvance(int stage) {
        Phone.waitFor("level complete", StageTest::complete);
        Phone.dismissMessage();
        // Either the next stage begins or the game ends, which happens after stage 4.
        Phone.waitFor("the next briefing", () -> game().stage.stageIndex == stage + 1 || game().gameOver);
        Phone.waitForMessage();
    }

    @After
    public void backToTheMenu() {
        Phone.exitToMenu();
    }

    @Test
    public void stage0MonsieurTotIsWhippedAlive() {
        start(0);
        assertArrayEquals(Enemy.messages[0], game().messages);
        Phone.dismissMessage();
        Enemy tot = unit(MonsieurTot.class);
        landsInView(tot);
        landsInView(tot);
        whip(tot);
        completeAndAdvance(0);
        assertEquals(game().briefings[1], game().messages);
    }

    @Test
    public void stage1CyclopsCallsAssassinsAndIsWhippedAlive() {
        start(1);
        // Stage 1 starts with a wave active, showing message 5.
        assertTrue(game().waveActive);
        assertArrayEquals(Enemy.messages[5], game().messages);
        Phone.dismissMessage();
        Phone.waitFor("an assassin", () -> unit(Assassin.class) != null);
        whip(unit(Cyclops.class));
        completeAndAdvance(1);
    }

    @Test
    public void stage2BlabrichReachesHerGoal() {
        start(2);
        // Moving the escort to x 3200 in state 2 is enough for her to reach her goal; afterwards
        // the escort is null.
        assertTrue(unit(ShotBat.class).boss);
        final Blabrich blabrich = game().escort;
        Phone.run(() -> {
            blabrich.posX = 3200;
            blabrich.setState(2);
        });
        completeAndAdvance(2);
        assertEquals(null, game().escort);
    }

    @Test
    public void stage3EndsAtTheRightEdgeOfTheHeldView() {
        start(3);
        // After blinkOn turns true, three seconds of holding RIGHT reach the right edge of the
        // held view and end the stage.
        Phone.waitFor("the arrow", () -> game().blinkOn);
        Phone.hold(Phone.RIGHT, 3000);
        completeAndAdvance(3);
    }

    /** Stage 4 to its arena, the propeller shot down and Black Noah in. */
    private static Enemy blackNoah() {
        start(4);
        assertArrayEquals(Enemy.messages[1], game().messages);
        Phone.dismissMessage();
        final Enemy propeller = unit(Helicopter.class);
        Phone.run(() -> {
            // The propeller is left at health 1 with the player at x 2070 facing right. Each check
            // of the wait condition holds FIRE for 300 ms, so shooting repeats until the propeller
            // is dying.
            propeller.health = 1;
            Player2.worldX = 2070;
            game().player.facing = 1;
        });
        Phone.waitFor("the propeller down", () -> {
            Phone.hold(Phone.FIRE, 300);
            return propeller.dying;
        });
        Phone.waitFor("Black Noah", () -> unit(Boss.class) != null);
        return unit(Boss.class);
    }

    @Test
    public void stage4BlackNoahShotDeadStartsTheStageAgain() {
        final Enemy noah = blackNoah();
        Phone.run(() -> {
            noah.stunTimer = 0;
            // Killing the boss with 1000 damage fails the stage: message 3 shows, then stage 4's
            // briefing, and lives and score stay as they were.
            noah.takeDamage(1000, false);
        });
        Phone.waitFor("the failure", () -> game().showingMessages && game().messages == Enemy.messages[3]);
        final int lives = game().player.lives, score = game().player.score;
        Phone.dismissMessage();
        Phone.waitFor("the briefing", () -> game().showingMessages && game().messages == game().briefings[4]);
        assertEquals(4, game().stage.stageIndex);
        assertFalse(game().gameOver);
        assertEquals(lives, game().player.lives);
        assertEquals(score, game().player.score);
    }

    @Test
    public void stage4PropellerFirstThenBlackNoahThenVictory() {
        // Whipping the boss alive instead ends with message 4 and gameOver set.
        whip(blackNoah());
        completeAndAdvance(4);
        assertArrayEquals(Enemy.messages[4], game().messages);
        assertTrue(game().gameOver);
    }
}
