/*
 * Checks the intro timing and that quitting stores the options the next start reads.
 * NAME_ASCENDING runs the intro test first, so its Phone.start launches a fresh MIDlet whose logo
 * (state 0, splashState 0) is still showing. The second test changes sound and difficulty, quits,
 * reads the stored record, and restarts the MIDlet to see the options loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndQuitTest {

    @Test
    public void introShowsTheLogoThenAfterThreeSecondsTheSplashThenTheMenu() {
        long start = System.currentTimeMillis();
        Phone.start();
        assertEquals(0, Phone.menu().state);
        assertEquals(0, Phone.menu().splashState);
        Phone.waitFor("the splash", new Phone.Condition() {
            public boolean holds() {
                return Phone.menu().splashState == 1;
            }
        });
        // The splash must not appear until at least 3 s after the start call.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        Phone.key(Phone.FIRE);
        Phone.waitForState(1);
    }

    @Test
    public void quitWritesTheOptionsThatTheNextStartReads() throws Exception {
        Phone.mainMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForState(3);
        // The test expects sound to start at 1 and difficulty at 0: one FIRE sets sound to 0, and
        // after DOWN, two FIREs set difficulty to 2.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals(0, MenuScreen.soundSetting);
        assertEquals(2, Enemy.difficulty);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(1);
        final DetectiveMIDlet midlet = DetectiveMIDlet.instance;
        // UP from entry 0 wraps to entry 5, and FIRE there ends the MIDlet.
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", new Phone.Condition() {
            public boolean holds() {
                return DetectiveMIDlet.instance == null;
            }
        });
        assertEquals(12, midlet.canvas.state.state);
        RecordStore store = RecordStore.openRecordStore("menu save", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Record 1 of "menu save" holds sound in byte 0 and difficulty in byte 1.
        assertEquals(0, record[0]);
        assertEquals(2, record[1]);

        // Both statics are overwritten so the values seen after the restart must come from the
        // store; the test waits for difficulty because it is set after the menu appears.
        MenuScreen.soundSetting = 1;
        Enemy.difficulty = 0;
        Phone.start();
        Phone.waitFor("the settings", new Phone.Condition() {
            public boolean holds() {
                return Enemy.difficulty == 2;
            }
        });
        assertEquals(0, MenuScreen.soundSetting);
    }
}
