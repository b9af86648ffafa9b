/*
 * Plays the running game through Phone helpers and checks losing a life by damage or by falling,
 * game over, extra lives from score, and victory followed by the high-score entry screen. The
 * @Before starts a new game, closes its briefing and waits until the player stands at the saved
 * spot in state 0. Most tests leave through exitToMenu, and the others end by waiting for menu
 * state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Lives, game over, victory and the high-score entry in the running game. */
public class EndTest {

    private static GameLevel game() {
        return Phone.game();
    }

    private static Player2 player() {
        return game().player;
    }

    @Before
    public void playing() {
        Phone.newGame();
        Phone.dismissMessage();
        Phone.waitFor("a safe place", () -> player().savedX == Player2.worldX && player().state == 0);
    }

    /** Holds fire on the end screen: nothing before 5 s, then the high-score check. */
    private static void holdFireOnTheEndScreen() {
        // Waits until the game is over with no message open and the end image ready. After one
        // second of fire the menu is still in state 5.
        Phone.waitFor("the end screen", () -> game().gameOver && !game().showingMessages && game().screenImage != null);
        Phone.hold(Phone.FIRE, 1000);
        assertEquals(5, Phone.menu().state);
        Phone.hold(Phone.FIRE, 5000);
    }

    @Test
    public void losingAllHealthSinksThePlayerAndRespawnsWithALifeLess() {
        // The respawn keeps this position. The lives fall from 3 to 2 and health refills to 100.
        final int x = Player2.worldX, y = Player2.worldY;
        Phone.run(() -> player().takeDamage(1000));
        assertTrue(player().dead);
        Phone.waitFor("the respawn", () -> !player().dead);
        assertEquals(2, player().lives);
        assertEquals(100, player().health);
        assertEquals(x, Player2.worldX);
        assertEquals(y, Player2.worldY);
        Phone.exitToMenu();
    }

    @Test
    public void fallingBelowTheMapCostsALife() {
        final int y = Player2.worldY;
        // x 572 is 20 px left of column 37. Holding right runs the player off the ground there,
        // and after the fall he is put back left of x 608 at the starting height with one life
        // fewer.
        Phone.run(() -> Player2.worldX = 37 * 16 - 20);
        Phone.hold(Phone.RIGHT, 2000);
        Phone.waitFor("the fall", () -> player().lives == 2 && !player().dead);
        assertTrue(Player2.worldX < 38 * 16);
        assertEquals(y, Player2.worldY);
        Phone.exitToMenu();
    }

    @Test
    public void withNoLifeLeftTheGameIsOverAndFireLeadsToTheMenu() {
        Phone.run(() -> {
            // No life is left, so lethal damage ends the game, and fire on the end screen leads
            // back to menu state 1.
            player().lives = 0;
            player().takeDamage(1000);
        });
        holdFireOnTheEndScreen();
        Phone.waitForState(1);
    }

    @Test
    public void everyFiftyThousandPointsGiveALife() {
        Phone.run(() -> {
            // Item 13 is put in the tile row just below the player's tile. Its 10000 points lift
            // the score from 45000 to 55000 across 50000, so lives go from 3 to 4.
            player().score = 45000;
            game().addItem(13, Player2.worldX / 16, Player2.worldY / 16 + 1);
        });
        Phone.waitFor("the pickup", () -> player().score == 55000);
        assertEquals(4, player().lives);
        // 65000 crosses no new multiple of 50000, so the lives stay at 4.
        Phone.run(() -> player().addScore(10000));
        assertEquals(4, player().lives);
        Phone.exitToMenu();
    }

    @Test
    public void victoryThenAHighScoreIsEnteredAndShown() {
        Phone.playStage(4);
        Phone.run(() -> {
            player().score = 30000;
            game().showLevelComplete();
        });
        Phone.dismissMessage();
        Phone.waitFor("the victory message", () -> game().showingMessages && game().messages == Enemy.messages[4]);
        Phone.dismissMessage();
        holdFireOnTheEndScreen();
        Phone.waitForState(13);
        MenuScreen menu = Phone.menu();
        // 30000 beats the top score, so the name is entered at row 0.
        assertEquals(0, menu.enterPos);
        // Up steps a letter forward and down steps back. From blank, up gives A then B, down gives
        // Z, and up from Z wraps to A.
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals("B       ", menu.scoreNames[0]);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.DOWN);
        assertEquals("BZ      ", menu.scoreNames[0]);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals("BB      ", menu.scoreNames[0]);
        // From cursor 1 the left key wraps 0 to 9 and then reaches 8. Fire at 8 deletes the last
        // letter, and fire at 9 saves the name.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(8, menu.nameCursor);
        Phone.key(Phone.FIRE);
        assertEquals("B       ", menu.scoreNames[0]);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitForState(1);
        // This chooses the menu entry that shows the table in state 9.
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitForState(9);
        // The new 30000 entry leads, "Max" moves to second, and "Quess" is no longer fifth.
        assertEquals("B       ", menu.hiScores.names[0]);
        assertEquals(30000, menu.hiScores.scores[0]);
        assertEquals("Max", menu.hiScores.names[1]);
        assertFalse(menu.hiScores.names[4].equals("Quess"));
        Phone.key(Phone.FIRE);
        Phone.waitForState(1);
    }
}
