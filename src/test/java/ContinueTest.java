/*
 * Saves a game through the pause menu into record stores kept on disk, leaves through the main
 * menu's exit row, starts the MIDlet again and loads from the main menu, checking that gold, a
 * legion, the chief's name and the difficulty came back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 17: 载入进度 in the main menu continues a saved game, also after the game is restarted.
public class ContinueTest {
    @Test
    public void mainMenuContinuesTheSavedGameAfterARestart() throws Exception {
        // With true the record stores live in a folder kept for this JVM, so the later restart
        // reads what this run saves.
        GameDriver.start(true);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.newGame(1);
        GameDriver.set("gold", 1234);
        GameDriver.legion(2, 1, 7);
        // Row 1 of the pause menu saves; fire dismisses the notice, left soft reopens the menu,
        // and its row 6 ends the game back at the title.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.choose(1);
        GameDriver.press(GameDriver.FIRE, GameDriver.LEFT_SOFT);
        GameDriver.choose(6);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.choose(GameDriver.MENU_EXIT);
        GameDriver.waitFor("the MIDlet to end", () -> !GameDriver.midletRuns());

        GameDriver.start(true);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.choose(GameDriver.MENU_LOAD);
        GameDriver.waitFor("the town", () -> GameDriver.state() == 40 && GameDriver.integer("gameScene") == 0);
        assertEquals(1234, GameDriver.integer("gold"));
        // Seven type-1 soldiers were set, and the loaded hit points still read 700.
        assertEquals(700, GameDriver.ints("troopHp")[2]);
        assertEquals("酋长", GameDriver.text("chiefName"));
        assertEquals(1, GameDriver.integer("difficulty"));
    }
}
