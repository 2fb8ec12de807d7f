/*
 * Sets reputation three short of a new title, has a low expedition cost refused, raises the cost
 * to 600, then follows the event the expedition meets and the title announced on its return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 13: an expedition reaches the region its cost pays for, meets the region's next event and
// announces a new title on return.
public class ExpeditionTest {
    @Test
    public void expeditionMeetsItsRegionsNextEventAndAnnouncesANewTitle() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.legion(0, 1, 20);
        GameDriver.set("reputation", 197);
        GameDriver.enter(3);
        // Fire opens expedition setup scene 24; fire again at the starting cost is refused.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(24, GameDriver.integer("gameScene"));
        GameDriver.press(GameDriver.FIRE);
        assertEquals("费用太少,无法出征", GameDriver.text("message"));

        // Six presses of right bring the cost to 600, taken from gold at once: 5000 − 600 = 4400.
        for (int i = 0; i < 6; i++) GameDriver.press(GameDriver.RIGHT);
        assertEquals(600, GameDriver.integer("expeditionCost"));
        assertEquals(4400, GameDriver.integer("gold"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the event page", () -> GameDriver.state() == 19);
        // The event takes 200 gold and gives 3 reputation: 4400 − 200 = 4200 and 197 + 3 = 200.
        assertTrue(GameDriver.page(), GameDriver.page().startsWith("碰到了亡灵的攻击，装备损坏了！损失200G声望增加3"));
        assertEquals(4200, GameDriver.integer("gold"));
        assertEquals(200, GameDriver.integer("reputation"));
        // The second region's progress byte reads 1 after its first event.
        assertEquals(1, ((byte[]) GameDriver.get("exploreProgress"))[1]);

        // Reaching reputation 200 makes the return show the title notice before the town.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the title", () -> GameDriver.state() == 18);
        assertEquals("您被授予\"希望之光\"", GameDriver.text("message"));
        assertEquals(0, GameDriver.integer("gameScene"));
    }
}
