/*
 * Checks the persisted five-entry score table and the menu check that opens name entry only for a
 * score above the fifth. loadScores returns the fifth score, and an insert keeps the table sorted
 * from high to low.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The "HopperHiscores" table and the check that opens the entry screen. */
public class HighScoresTest {

    @Before
    public void atTheMainMenu() {
        Phone.mainMenu();
    }

    @Test
    public void anInsertKeepsTheTableInOrderAndTheFifthDropsOff() {
        // 17000 goes between 20000 and 15000, and the old fifth entry drops off, so loadScores
        // then gives 10000.
        new HighScores().insertScore(17000, "NEW");
        HighScores table = new HighScores();
        assertEquals(10000, table.loadScores());
        assertArrayEquals(new int[] {25000, 20000, 17000, 15000, 10000}, table.scores);
        assertArrayEquals(new String[] {"Max", "Maxima", "NEW", "Hans", "Mary"}, table.names);
        // A tied 20000 goes below the earlier 20000 and above NEW.
        new HighScores().insertScore(20000, "TIE");
        table = new HighScores();
        table.refresh();
        assertArrayEquals(new String[] {"Max", "Maxima", "TIE", "NEW", "Hans"}, table.names);
    }

    @Test
    public void onlyAScoreAboveTheFifthOpensTheEntryScreen() {
        final int fifth = new HighScores().loadScores();
        // A score equal to the fifth goes straight back to menu state 1, while one point more
        // opens entry state 13 at row 4.
        Phone.run(() -> {
            Phone.game().player.score = fifth;
            Phone.menu().setState(8);
        });
        Phone.waitForState(1);
        Phone.run(() -> {
            Phone.game().player.score = fifth + 1;
            Phone.menu().setState(8);
        });
        Phone.waitForState(13);
        assertEquals(4, Phone.menu().enterPos);
        Phone.key(Phone.LEFT);
        assertEquals(9, Phone.menu().nameCursor);
        Phone.key(Phone.RIGHT);
        assertEquals(0, Phone.menu().nameCursor);
        Phone.key(Phone.DOWN);
        assertEquals('Z', Phone.menu().scoreNames[4].charAt(0));
        Phone.key(Phone.UP);
        assertEquals('A', Phone.menu().scoreNames[4].charAt(0));
        // Left twice from 0 reaches 8, where fire clears the letter. Right to 9 and fire save the
        // entry, which becomes the new fifth.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals("        ", Phone.menu().scoreNames[4]);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitForState(1);
        assertEquals(fifth + 1, new HighScores().loadScores());
    }
}
