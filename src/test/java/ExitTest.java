import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 22: 退出游戏 stops the game thread and destroys the MIDlet.
public class ExitTest {
    @Test
    public void exitStopsTheThreadAndDestroysTheMidlet() throws Exception {
        GameDriver.startAtMenu();
        assertTrue(GameDriver.midletRuns());
        GameDriver.choose(GameDriver.MENU_EXIT);
        GameDriver.waitFor("the MIDlet to end", () -> SMIDlet.threadStopped && !GameDriver.midletRuns());
    }
}
