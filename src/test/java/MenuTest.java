/*
 * Drives the real main menu through Phone with emulated key presses and checks where each press
 * leads by the menu state number it reaches. The tests cover cursor wrap, opening and leaving each
 * entry, cycling the options, paging the manual, the stored hiscore table, credit timing, and
 * starting a new game. The @Before step puts every test at the main menu (state 1), and each test
 * ends back in state 1, so tests can run in any order on one running MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    @Before
    public void atTheMainMenu() {
        Phone.mainMenu();
    }

    /**
     * Each DOWN is expected to move the cursor one entry, so the loop stops on the target entry
     * before FIRE opens it.
     */
    private static void open(int cursor, int state) {
        while (Phone.menu().menuCursor != cursor) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.waitForState(state);
    }

    @Test
    public void cursorWrapsAndFireOpensEachScreen() {
        // UP from entry 0 wraps to 5, so the menu has entries 0 to 5, and DOWN from 5 wraps back
        // to 0.
        Phone.key(Phone.UP);
        assertEquals(5, Phone.menu().menuCursor);
        Phone.key(Phone.DOWN);
        assertEquals(0, Phone.menu().menuCursor);
        // Entries 0 to 4 open states 14, 3, 10, 9 and 11 in that order; entry 5 is not opened
        // here.
        int[] screens = {14, 3, 10, 9, 11};
        for (int i = 0; i < screens.length; i++) {
            open(i, screens[i]);
            // State 14 is left with UP then FIRE; every other screen is left with the right soft
            // key.
            Phone.key(screens[i] == 14 ? Phone.UP : Phone.RIGHT_SOFT);
            if (screens[i] == 14) {
                Phone.key(Phone.FIRE);
            }
            Phone.waitForState(1);
        }
    }

    @Test
    public void optionsCycleSoundAndLevelAndBackReturns() {
        open(1, 3);
        // Sound toggles between 0 and 1, so two presses restore it: for example 1, then 0, then 1.
        int sound = MenuScreen.soundSetting;
        Phone.key(Phone.FIRE);
        assertEquals(1 - sound, MenuScreen.soundSetting);
        Phone.key(Phone.FIRE);
        assertEquals(sound, MenuScreen.soundSetting);
        Phone.key(Phone.DOWN);
        int level = Enemy.difficulty;
        // Difficulty cycles mod 3: starting from 2, three presses give 0, 1, 2, and levelIndex
        // follows each value.
        for (int i = 1; i <= 3; i++) {
            Phone.key(Phone.FIRE);
            assertEquals((level + i) % 3, Enemy.difficulty);
            assertEquals(Enemy.difficulty, Phone.menu().levelIndex);
        }
        // The third options entry returns to the main menu.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForState(1);
    }

    @Test
    public void manualPagesSevenLinesWithinItsBounds() {
        open(2, 10);
        MenuScreen menu = Phone.menu();
        // last is the start of the final seven-line page. With 25 lines, last is 18: DOWN goes 0,
        // 7, 14, then stops at 18; UP gives 11, then 4, then stops at 0.
        int last = menu.helpLines.length - 7;
        assertTrue(last > 7);
        for (int i = 0; i < menu.helpLines.length; i++) {
            // Loaded manual lines must not keep a trailing carriage return.
            assertFalse(menu.helpLines[i].endsWith("\r"));
        }
        Phone.key(Phone.DOWN);
        assertEquals(7, menu.menuCursor);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(last, menu.menuCursor);
        Phone.key(Phone.UP);
        assertEquals(last - 7, menu.menuCursor);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals(0, menu.menuCursor);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(1);
    }

    @Test
    public void hiscoreShowsTheStoredTable() {
        open(3, 9);
        // This table is expected in the fresh record-store folder that Phone gives each JVM.
        assertArrayEquals(new String[] {"Max", "Maxima", "Hans", "Mary", "Quess"}, Phone.menu().hiScores.names);
        assertArrayEquals(new int[] {25000, 20000, 15000, 10000, 5000}, Phone.menu().hiScores.scores);
        Phone.key(Phone.FIRE);
        Phone.waitForState(1);
    }

    @Test
    public void creditsRotateEveryThreeSecondsAndAnyKeyGoesBack() {
        open(4, 11);
        assertEquals(0, Phone.menu().creditIndex);
        // At 2.5 s the first page still shows; the next page must appear soon after.
        Phone.sleep(2500);
        assertEquals(0, Phone.menu().creditIndex);
        Phone.waitFor("the next page", new Phone.Condition() {
            public boolean holds() {
                return Phone.menu().creditIndex == 1;
            }
        });
        // The pound key is used, not FIRE, to show that any key leaves the credits.
        Phone.key(Phone.KEY_POUND);
        Phone.waitForState(1);
    }

    @Test
    public void playSkipsTheGreyedLoadGameAndNewGameStartsTheFirstStage() {
        open(0, 14);
        // With no save, Load Game at entry 1 is skipped both ways: DOWN goes from 0 to 2 and UP
        // from 2 to 0.
        assertEquals(0, Phone.menu().hasSave);
        Phone.key(Phone.DOWN);
        assertEquals(2, Phone.menu().menuCursor);
        Phone.key(Phone.UP);
        assertEquals(0, Phone.menu().menuCursor);
        Phone.key(Phone.FIRE);
        Phone.waitForState(5);
        Phone.waitForMessage();
        assertEquals(0, Phone.game().stage.stageIndex);
        // assertEquals on two arrays compares references, so the messages must be the briefing
        // array itself.
        assertEquals(Phone.game().briefings[0], Phone.game().messages);
        Phone.exitToMenu();
    }
}
