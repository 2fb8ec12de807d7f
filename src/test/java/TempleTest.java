import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 4: 兽神圣庙 shows the tribe's levels, gold, chief, reputation and title.
public class TempleTest {
    @Test
    public void templeShowsItsPanelAndClosesBackToTheTown() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.enter(0);
        GameDriver.waitFor("the temple", () -> GameDriver.integer("gameScene") == 10 && GameDriver.integer("transitionStep") == 0);
        GameDriver.sleep(300);
        assertEquals(0, GameDriver.pixel(2, 60));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the town", () -> GameDriver.integer("gameScene") == 0 && GameDriver.integer("transitionStep") == 0);
        GameDriver.sleep(300);
        // The town's gulls fly anywhere, so one may cover the point for a few frames.
        GameDriver.waitFor("the town's background", () -> GameDriver.pixel(2, 60) == 0xc0c0c0);
    }
}
