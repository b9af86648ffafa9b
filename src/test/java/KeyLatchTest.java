/*
 * Checks MenuScreen's key latch: a key reads false while it is held, reads true from its release
 * until endKeyFrame, and after clearKeys a release is not read at all.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MenuScreen reads a key once, on the frame it is let go. */
public class KeyLatchTest {

    @Test
    public void aReleaseReadsOnceAndAHeldKeyNotAtAll() {
        MenuScreen menu = new MenuScreen();
        menu.pressKey(8);
        assertFalse(menu.isKeyDown(8));
        assertFalse(menu.isKeyDown(999));
        menu.releaseKey(8);
        assertTrue(menu.isKeyDown(8));
        // Code 999 reads true along with the released key, but code 1 just below does not.
        assertTrue(menu.isKeyDown(999));
        assertFalse(menu.isKeyDown(1));
        menu.endKeyFrame();
        assertFalse(menu.isKeyDown(8));
        assertFalse(menu.isKeyDown(999));
    }

    @Test
    public void aKeyHeldAcrossClearKeysIsNotReadWhenLetGo() {
        MenuScreen menu = new MenuScreen();
        menu.pressKey(8);
        menu.clearKeys();
        menu.releaseKey(8);
        assertFalse(menu.isKeyDown(8));
        // A key that was never pressed, released after clearKeys, is not read either.
        menu.releaseKey(120);
        assertFalse(menu.isKeyDown(120));
    }
}
