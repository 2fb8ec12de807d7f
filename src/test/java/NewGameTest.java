/*
 * Starts a new game by hand, has an empty chief's name refused, then checks the introduction page
 * and the starting values once the town is reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

// Job 2: difficulty, the chief's name (an empty one refused), the introduction, then the town.
public class NewGameTest {
    @Test
    public void newGameTakesDifficultyAndNameThenShowsTheIntroductionAndTheTown() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.choose(0);
        GameDriver.waitFor("the difficulty menu", () -> GameDriver.state() == 21);
        GameDriver.choose(1);
        // An empty name keeps state 11 and the TextBox on screen, so a second answer can be given.
        GameDriver.answer("");
        assertEquals(11, GameDriver.state());
        assertTrue(SMIDlet.display.getCurrent() instanceof TextBox);

        GameDriver.answer("格罗姆");
        GameDriver.waitFor("the introduction", () -> GameDriver.state() == 16);
        assertTrue(GameDriver.page().startsWith("尊敬的酋长你好！"));
        // Right soft skips the introduction into the town.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the town", () -> GameDriver.state() == 40 && GameDriver.integer("gameScene") == 0);
        assertEquals("格罗姆", GameDriver.text("chiefName"));
        // Difficulty 1 starts with 3000 gold, where difficulty 0 gives 5000.
        assertEquals(3000, GameDriver.integer("gold"));
        assertEquals(100, GameDriver.integer("reputation"));
        for (String level : new String[]{"miningLevel", "warLevel", "farmLevel"}) assertEquals(100, GameDriver.integer(level));
        assertEquals(3, GameDriver.integer("date"));
    }
}
