/*
 * Heals a legion short of 50 hit points in the army building and checks the cost and the restored
 * hit points, then tries again with too little gold and checks that the refusal changes nothing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 10: a wounded legion is healed for a tenth of a soldier's price, refused when gold is short.
public class HealTest {
    @Test
    public void healRestoresAWoundedLegionForATenthOfThePrice() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.legion(0, 3, 10);
        // 2950 of the 3000 a ten-soldier type-3 legion starts with leaves it wounded.
        GameDriver.ints("troopHp")[0] = 2950;
        GameDriver.enter(1);
        GameDriver.choose(2);
        assertEquals(17, GameDriver.integer("gameScene"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the notice", () -> GameDriver.state() == 18);
        assertEquals("军队的战士已痊愈!", GameDriver.text("message"));
        assertEquals(3000, GameDriver.ints("troopHp")[0]);
        // The heal cost 10 gold, so 5000 became 4990.
        assertEquals(4990, GameDriver.integer("gold"));
        GameDriver.press(GameDriver.FIRE);

        GameDriver.ints("troopHp")[0] = 2950;
        // Nine gold is below that cost, so the next fire is refused and hit points and gold stay
        // as they are.
        GameDriver.set("gold", 9);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the refusal", () -> GameDriver.state() == 18);
        assertEquals("您的资金不够。", GameDriver.text("message"));
        assertEquals(2950, GameDriver.ints("troopHp")[0]);
        assertEquals(9, GameDriver.integer("gold"));
    }
}
