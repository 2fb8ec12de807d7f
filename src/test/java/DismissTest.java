/*
 * Dismisses a legion from the army building after its confirmation and checks the refund, then
 * asks again once no legion is left and checks the refusal.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 9: dismissing a legion after a confirmation returns half of each soldier's price.
public class DismissTest {
    @Test
    public void dismissRefundsHalfThePriceAndIsRefusedWithNoArmy() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.legion(1, 2, 10);
        GameDriver.enter(1);
        GameDriver.choose(1);
        assertEquals(16, GameDriver.integer("gameScene"));
        // Fire on the top row changes nothing here; only after down is the slot-1 legion picked
        // and confirmation scene 21 shown.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(16, GameDriver.integer("gameScene"));
        GameDriver.press(GameDriver.DOWN, GameDriver.FIRE);
        assertEquals(21, GameDriver.integer("gameScene"));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(16, GameDriver.integer("gameScene"));
        // Ten soldiers at 80 gold refund half: 5000 + 400 = 5400, and slot 1 is emptied.
        assertEquals(5000 + 10 * 80 / 2, GameDriver.integer("gold"));
        assertEquals(0, GameDriver.ints("troopType")[1]);

        // Right soft backs out to the building menu, whose row 1 now finds no legion and shows
        // scene 11.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.choose(1);
        assertEquals(11, GameDriver.integer("gameScene"));
        assertEquals("没有军队可解雇!", GameDriver.text("message"));
    }
}
