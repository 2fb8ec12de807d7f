/*
 * Drives a fresh game to the end of a turn in the raid month and checks both outcomes. With no
 * army, the loss report takes 50 from each level and 1000 gold. With an army, a battle opens
 * against five raider armies. raidNextTurn has to run after newGame so that the warning appears in
 * a live game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 7: a raid in its month: a battle against five raider armies, or with no army the loss report.
public class RaidTest {
    @Test
    public void raidWithoutAnArmyCutsLevelsAndGoldThenTheMonthSettles() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        raidNextTurn();
        GameDriver.waitFor("the loss report", () -> GameDriver.integer("gameScene") == 45 && GameDriver.state() == 19);
        assertTrue(GameDriver.page(), GameDriver.page().contains("金矿业-50战争水平 -50农业 -50资金 -1000G"));
        // The report's -1000 G leaves 4000. The monthly settlement then adds ten gold per mining
        // level, 100 × 10, which brings gold back to 5000.
        assertEquals(4000, GameDriver.integer("gold"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the monthly report", () -> GameDriver.integer("gameScene") == 41);
        assertEquals(100, GameDriver.integer("miningLevel"));
        assertEquals(5000, GameDriver.integer("gold"));
    }

    @Test
    public void raidOnAnArmyStartsABattleWithFiveRaiderArmies() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.legion(0, 1, 20);
        // Twenty-five raiders split across five armies give the 5 per army asserted below.
        GameDriver.set("raidForce", 25);
        raidNextTurn();
        GameDriver.waitFor("the battle", () -> GameDriver.integer("gameScene") >= 50);
        assertEquals(-1, GameDriver.integer("raidMonth"));
        assertArrayEquals(new int[]{4, 4, 4, 4, 4}, GameDriver.ints("enemyType"));
        assertArrayEquals(new int[]{5, 5, 5, 5, 5}, GameDriver.ints("enemyCount"));
    }

    // Ends a turn whose month is the raid's, and dismisses the warning.
    private static void raidNextTurn() {
        GameDriver.set("attackCountdown", 3);
        GameDriver.set("raidMonth", 3);
        GameDriver.press(GameDriver.RIGHT_SOFT, GameDriver.FIRE);
        GameDriver.waitFor("the warning", () -> GameDriver.state() == 18);
        assertEquals("敌对势力袭击基地!", GameDriver.text("message"));
        GameDriver.press(GameDriver.FIRE);
    }
}
