/*
 * Opens the help page from the main menu, scrolls it and closes it, then opens the client page
 * from the pause menu of a running game and checks that closing it returns there.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 19: the help and client pages scroll with up/down and close back to their menu.
public class PagesTest {
    @Test
    public void textPagesScrollAndCloseBackToTheMenuTheyCameFrom() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.choose(GameDriver.MENU_HELP);
        GameDriver.waitFor("the help page", () -> GameDriver.state() == 17);
        assertEquals("游戏帮助", GameDriver.text("message"));
        // Each down scrolls one line and up one back: 2, then 1.
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN);
        assertEquals(2, GameDriver.integer("scroll"));
        GameDriver.press(GameDriver.UP);
        assertEquals(1, GameDriver.integer("scroll"));
        // Left closes the help page back to main menu state 20.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.waitFor("the main menu", () -> GameDriver.state() == 20);

        GameDriver.newGame(0);
        // Row 5 of the pause menu opens the client page; fire then returns to pause menu state 22
        // rather than the main menu.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.choose(5);
        GameDriver.waitFor("the client page", () -> GameDriver.state() == 17);
        assertEquals("客服信息", GameDriver.text("message"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the pause menu", () -> GameDriver.state() == 22);
    }
}
