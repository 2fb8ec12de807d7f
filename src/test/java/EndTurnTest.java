/*
 * Puts 500 gold into mining at the palace, ends the turn and checks the month, the new mining
 * level, the gold after income and the start of the report before returning to the town.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 6: ending the turn advances the month, settles investments and income, and reports them.
public class EndTurnTest {
    @Test
    public void endOfTurnSettlesInvestmentsAndShowsTheMonthlyReport() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.enter(4);
        // Five presses of right on the first row move 500 gold into pending mining, and fire keeps
        // it.
        GameDriver.press(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.FIRE);
        GameDriver.press(GameDriver.RIGHT_SOFT, GameDriver.FIRE);
        GameDriver.waitFor("the report", () -> GameDriver.integer("gameScene") == 41);
        assertEquals(4, GameDriver.integer("date"));
        assertEquals(155, GameDriver.integer("miningLevel"));
        // Gold is the 5000 start less the 500 invested plus the 1550 income, the same figure the
        // report shows.
        assertEquals(5000 - 500 + 1550, GameDriver.integer("gold"));
        assertEquals(0, GameDriver.integer("pendingMining"));
        assertTrue(GameDriver.page(), GameDriver.page().startsWith("金矿业 +5战争水平 +0农业 +0资金 +1550G"));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, GameDriver.integer("gameScene"));
    }
}
