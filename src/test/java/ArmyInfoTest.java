/*
 * Drives a new game into the army information scene with two legions set by hand, checks the power
 * and defence totals it reports, then opens the second legion's detail page and closes it again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 11: army information lists the legions with the army's power and defence, and a legion's details.
public class ArmyInfoTest {
    @Test
    public void armyInformationShowsPowerDefenceAndALegionsDetails() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.legion(0, 1, 20);
        GameDriver.legion(1, 2, 5);
        GameDriver.enter(1);
        GameDriver.choose(3);
        assertEquals(18, GameDriver.integer("gameScene"));
        // Power sums a per-soldier figure times the count of each legion: 15 × 20 + 30 × 5 = 450
        // for twenty type-1 and five type-2 soldiers.
        assertEquals(15 * 20 + 30 * 5, GameDriver.call("getArmyPower"));
        assertEquals(100 * 20 + 250 * 5, GameDriver.call("getArmyDefense"));
        // Down then fire picks the second row, the legion in slot 1, and opens its detail scene
        // 23.
        GameDriver.press(GameDriver.DOWN, GameDriver.FIRE);
        assertEquals(23, GameDriver.integer("gameScene"));
        assertEquals("兽人步兵以邪恶和野蛮著称，在战场上不知疲倦地杀戮着", GameDriver.page());
        GameDriver.press(GameDriver.FIRE);
        assertEquals(18, GameDriver.integer("gameScene"));
    }
}
