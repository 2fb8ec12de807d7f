/*
 * Turns sound off from the main menu and checks that bit 0 of the para record's first byte
 * follows. It then restarts the MIDlet to see the setting read back, and turns sound on again from
 * the in-game pause menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 18: 音效 switches in both menus and stays switched across restarts.
public class SoundTest {
    @Test
    public void soundSwitchIsKeptInParaAcrossRestarts() throws Exception {
        GameDriver.start(true);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.bool("soundFlag"));
        GameDriver.choose(GameDriver.MENU_SOUND);
        assertFalse(GameDriver.bool("soundFlag"));
        assertEquals(0, GameDriver.record("para")[0] & 1);

        GameDriver.choose(GameDriver.MENU_EXIT);
        GameDriver.waitFor("the MIDlet to end", () -> !GameDriver.midletRuns());
        GameDriver.start(true);
        assertFalse(GameDriver.bool("soundFlag"));

        GameDriver.press(GameDriver.FIRE);
        GameDriver.newGame(0);
        GameDriver.press(GameDriver.LEFT_SOFT);
        // In the pause menu, item 3 is the sound switch.
        GameDriver.choose(3);
        assertTrue(GameDriver.bool("soundFlag"));
        assertEquals(1, GameDriver.record("para")[0] & 1);
    }
}
