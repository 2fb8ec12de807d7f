/*
 * Pauses the game loop once, then sets fields and calls the game's own methods through GameDriver,
 * so each rule is checked on a single step with no frame running in between. The rules covered are
 * settlement and raid loss, recruit limits, expeditions, battle targeting and damage, the end of a
 * turn, save and load, and the score. The private helpers write the fields those steps read, and
 * the scene numbers match the ones the flow tests wait for.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, run through the game's own methods while its thread is paused.
 */
public class RulesTest {
    private static final int FIRE = GameDriver.FIRE;

    @BeforeClass
    public static void pauseTheGame() throws Exception {
        GameDriver.start(false);
        GameDriver.canvas.hideNotify();
        GameDriver.waitFor("the game thread to stop", () -> SMIDlet.threadStopped);
    }

    @Test
    public void monthlySettlementAndRaidLossKeepLevelsAndGoldInRange() {
        // Mining 150, war 10 and farm 0, with 500, 250 and 900 pending and war research bonus 3,
        // end at 155, 15 and 3. Gold gains ten per new mining level (1550) plus the 100 income
        // bonus.
        levels(150, 10, 0, 1000);
        pending(500, 250, 900);
        GameDriver.set("warResearchBonus", 3);
        GameDriver.set("monthlyIncomeBonus", 100);
        GameDriver.call("applyInvestment");
        assertLevels(155, 15, 3, 1000 + 1550 + 100);
        assertEquals(0, GameDriver.integer("pendingMining") + GameDriver.integer("pendingWar") + GameDriver.integer("pendingFarm"));

        // At the caps, mining stops at 999 and war stays at 999. Gold would reach 9999000 + 9990
        // but is held at 9999999, so goldDelta reports only the 999 actually gained.
        levels(998, 999, 0, 9999000);
        pending(500, 0, 0);
        GameDriver.set("monthlyIncomeBonus", 0);
        GameDriver.call("applyInvestment");
        assertLevels(999, 999, 0, 9999999);
        assertEquals(0, GameDriver.integer("warDelta"));
        assertEquals(999, GameDriver.integer("goldDelta"));

        // A raid takes 50 from each level and 1000 gold, floored at zero. Mining 30 and gold 400
        // drop to 0, and the deltas record only what was really lost, -30 and -400.
        levels(30, 100, 60, 400);
        GameDriver.call("applyRaidLoss");
        assertLevels(0, 50, 10, 0);
        assertEquals(-30, GameDriver.integer("miningDelta"));
        assertEquals(-400, GameDriver.integer("goldDelta"));
    }

    @Test
    public void warAndFarmLevelsUnlockUnitTypes() {
        // Each row is war level, farm level and expected recruit limit. Below war 700, farm does
        // not matter: 699 with farm 999 still gives 5. At war 700, farm 349 gives 5 and farm 350
        // gives 6. At war 999, farm 699, 700 and 900 give 8, 9 and 10.
        int[][] cases = {{99, 999, 0}, {100, 0, 1}, {300, 0, 2}, {699, 999, 5}, {700, 349, 5}, {700, 350, 6},
                {800, 400, 7}, {900, 500, 8}, {999, 699, 8}, {999, 700, 9}, {999, 900, 10}};
        for (int[] c : cases) {
            GameDriver.set("warLevel", c[0]);
            GameDriver.set("farmLevel", c[1]);
            assertEquals("war " + c[0] + " farm " + c[1], c[2], GameDriver.call("getRecruitLimit"));
        }
    }

    @Test
    public void expeditionCostPicksTheRegionWhoseEventsPlayInTurn() {
        // Region from expedition cost: 599 is still region 0, 600 starts region 1, and 5000 lands
        // on the last region, 9.
        assertEquals(0, GameDriver.call("getMapLevel", 599));
        assertEquals(1, GameDriver.call("getMapLevel", 600));
        assertEquals(9, GameDriver.call("getMapLevel", 5000));
        byte[] progress = (byte[]) GameDriver.get("exploreProgress");
        GameDriver.set("expeditionCostBonus", -300);
        GameDriver.set("reputation", 0);

        // Cost 99 is refused: the scene stays at 24 and the too-small message shows.
        expedition(99, 1000);
        assertEquals(24, GameDriver.integer("gameScene"));
        assertEquals("费用太少,无法出征", GameDriver.text("message"));

        // Cost 1600 plays region 3's first event, the black dragon taking 400 G. With gold already
        // charged, the net change before that loss is +300, matching the -300 cost bonus, and
        // reputation rises by 3.
        expedition(1600, 1000);
        assertEquals(35, GameDriver.integer("gameScene"));
        assertTrue(GameDriver.page().startsWith("遭遇了黑龙袭击，损失400G"));
        assertEquals(1000 + 300 - 400, GameDriver.integer("gold"));
        assertEquals(3, GameDriver.integer("reputation"));
        assertEquals(1, progress[3]);

        // A progress byte holds the region's next event in its low nibble and the completed rounds
        // in its high nibble. At 4 the next event is the scenery page and the byte wraps to 0x10;
        // the dragon then plays again and gives 0x11, so region 3 has five events.
        progress[3] = 4;
        expedition(1600, 1000);
        assertTrue(GameDriver.page().startsWith("花语平原的景色真是不错啊"));
        assertEquals(0x10, progress[3]);
        expedition(1600, 1000);
        assertTrue(GameDriver.page().startsWith("遭遇了黑龙袭击"));
        assertEquals(0x11, progress[3]);

        expedition(200, 1000);
        assertEquals(1000 + 200 - 100, GameDriver.integer("gold"));
        assertEquals(1, progress[0]);
    }

    @Test
    public void attackersTargetByArmyCountsAndDamageSpillsFromTheWeakest() {
        GameDriver.set("troopType", new int[]{1, 1, 0, 0, 0});
        GameDriver.set("enemyType", new int[]{0, 2, 0, 3, 0});
        // Two armies facing enemies at slots 1 and 3 aim at those slots in order, and each empty
        // own slot gets -1.
        GameDriver.call("assignArmySlots", 0);
        assertArrayEquals(new int[]{1, 3, -1, -1, -1}, GameDriver.ints("targets"));

        GameDriver.set("troopType", new int[]{1, 0, 0, 0, 0});
        GameDriver.set("enemyType", new int[]{1, 1, 1, 1, 1});
        GameDriver.set("enemyHp", new int[]{500, 200, 300, 400, 100});
        // One army facing five enemies of one type takes the enemy with the least health, slot 4
        // at 100.
        GameDriver.call("assignArmySlots", 0);
        assertArrayEquals(new int[]{4, -1, -1, -1, -1}, GameDriver.ints("targets"));

        GameDriver.set("troopType", new int[]{1, 1, 1, 0, 0});
        GameDriver.set("enemyType", new int[]{1, 0, 0, 1, 0});
        // Three armies facing two enemies: the first army takes slot 0 and the other two both go
        // to slot 3.
        GameDriver.call("assignArmySlots", 0);
        assertArrayEquals(new int[]{0, 3, 3, -1, -1}, GameDriver.ints("targets"));

        // With hits 2 and attack bonus 350, the blow kills slot 1's 500 health outright and
        // carries the remaining 33 into slot 2, leaving 1967 with its count of 4 unchanged. The
        // turn then passes to the other side and scene 52 follows.
        GameDriver.set("troopHp", new int[]{1000, 1000, 1000, 0, 0});
        GameDriver.set("attackBonus", 350);
        GameDriver.set("enemyType", new int[]{0, 5, 5, 0, 0});
        GameDriver.set("enemyHp", new int[]{0, 500, 2000, 0, 0});
        GameDriver.set("enemyCount", new int[]{0, 1, 4, 0, 0});
        GameDriver.set("hits", (byte) 2);
        GameDriver.set("turnSide", 0);
        damage();
        assertArrayEquals(new int[]{0, 0, 1967, 0, 0}, GameDriver.ints("enemyHp"));
        assertArrayEquals(new int[]{0, 0, 5, 0, 0}, GameDriver.ints("enemyType"));
        assertEquals(4, GameDriver.ints("enemyCount")[2]);
        assertEquals(1, GameDriver.integer("turnSide"));
        assertEquals(52, GameDriver.integer("gameScene"));

        GameDriver.set("turnSide", 0);
        GameDriver.set("hits", (byte) 3);
        GameDriver.set("attackBonus", 2000);
        damage();
        assertEquals(0, GameDriver.call("getEnemyDefense"));
        assertEquals(55, GameDriver.integer("gameScene"));
    }

    @Test
    public void monthTwelveRollsToTheNextYearAndTheRaidCountdownFires() {
        // Dates are year × 100 + month, so month 12 of year 0 rolls to 101, and 112 rolls to 201.
        GameDriver.set("raidMonth", 0);
        // With raid month 0 and countdown 0, the turn ends in scene 45, which is where RaidTest
        // waits for the loss report, and it sets countdown 23 and raid force 25.
        endTurn(12, 0, 0);
        assertEquals(101, GameDriver.integer("date"));
        assertEquals(25, GameDriver.integer("raidForce"));
        assertEquals(23, GameDriver.integer("attackCountdown"));
        assertEquals(45, GameDriver.integer("gameScene"));

        endTurn(112, 25, 5);
        assertEquals(201, GameDriver.integer("date"));
        assertEquals(170, GameDriver.integer("raidForce"));
        assertEquals(4, GameDriver.integer("attackCountdown"));

        endTurn(5, 0, 12);
        int raidMonth = GameDriver.integer("raidMonth");
        assertTrue("raid month " + raidMonth, raidMonth >= 1 && raidMonth <= 6);
        assertEquals(11, GameDriver.integer("attackCountdown"));

        // When raid month and countdown are both 3, the raid fires: the month is cleared to -1,
        // the countdown ends at 0 and the scene is 42.
        GameDriver.set("raidMonth", 3);
        endTurn(5, 0, 3);
        assertEquals(6, GameDriver.integer("date"));
        assertEquals(-1, GameDriver.integer("raidMonth"));
        assertEquals(0, GameDriver.integer("attackCountdown"));
        assertEquals(42, GameDriver.integer("gameScene"));
    }

    @Test
    public void savedGameComesBackWithItsHeroBonusesRebuilt() throws Exception {
        levels(1, 2, 3, 4321);
        pending(100, 200, 300);
        GameDriver.set("reputation", 77);
        GameDriver.set("troopType", new int[]{1, 0, 3, 0, 10});
        GameDriver.set("troopHp", new int[]{100, 0, 900, 0, 35000});
        GameDriver.set("defeatedMask", 5);
        GameDriver.set("difficulty", 2);
        GameDriver.set("attackCountdown", 4);
        GameDriver.set("exploreProgress", new byte[]{1, 2, 0x10, 0, 0, 0, 0, 0, 0, 4});
        // attackBonus is zeroed before the load yet comes back as 15, so the bonuses asserted
        // after loading come from this hero mask rather than from saved values.
        GameDriver.set("heroMask", 0x95);
        GameDriver.set("chiefName", "格罗姆");
        GameDriver.set("raidForce", 170);
        GameDriver.set("date", 205);
        assertEquals(true, GameDriver.call("saveGameState"));

        levels(0, 0, 0, 0);
        pending(0, 0, 0);
        for (String name : new String[]{"reputation", "defeatedMask", "difficulty", "heroMask", "raidForce", "date", "attackBonus"}) {
            GameDriver.set(name, 0);
        }
        GameDriver.set("troopType", new int[5]);
        GameDriver.set("troopHp", new int[5]);
        GameDriver.set("exploreProgress", new byte[10]);
        GameDriver.set("chiefName", "");
        assertEquals(true, GameDriver.call("loadGameState"));
        assertLevels(1, 2, 3, 4321);
        assertEquals(300, GameDriver.integer("pendingFarm"));
        assertEquals(77, GameDriver.integer("reputation"));
        assertArrayEquals(new int[]{1, 0, 3, 0, 10}, GameDriver.ints("troopType"));
        assertArrayEquals(new int[]{100, 0, 900, 0, 35000}, GameDriver.ints("troopHp"));
        assertEquals(5, GameDriver.integer("defeatedMask"));
        assertEquals(2, GameDriver.integer("difficulty"));
        assertEquals(4, GameDriver.integer("attackCountdown"));
        assertArrayEquals(new byte[]{1, 2, 0x10, 0, 0, 0, 0, 0, 0, 4}, (byte[]) GameDriver.get("exploreProgress"));
        assertEquals("格罗姆", GameDriver.text("chiefName"));
        assertEquals(170, GameDriver.integer("raidForce"));
        assertEquals(205, GameDriver.integer("date"));
        assertEquals(15, GameDriver.integer("attackBonus"));
        assertEquals(1, GameDriver.integer("warResearchBonus"));
        assertEquals(-100, GameDriver.integer("expeditionCostBonus"));
        assertEquals(500, GameDriver.integer("monthlyIncomeBonus"));
        // The assertion expects the load to draw a raid month between 1 and the saved countdown of
        // 4.
        int raidMonth = GameDriver.integer("raidMonth");
        assertTrue("raid month " + raidMonth, raidMonth >= 1 && raidMonth <= 4);

        // Replacing record 1 of store "game" with ten zero bytes makes the load report failure.
        RecordStore store = RecordStore.openRecordStore("game", true);
        store.setRecord(1, new byte[10], 0, 10);
        store.closeRecordStore();
        assertFalse((Boolean) GameDriver.call("loadGameState"));
    }

    @Test
    public void scoreCountsEventsReputationDifficultyAndTheFinishBonus() {
        GameDriver.set("exploreProgress", new byte[]{0x10, 3, 0, 0, 0, 0, 0, 0, 0, 0});
        GameDriver.set("reputation", 600);
        GameDriver.set("difficulty", 2);
        GameDriver.set("date", 205);
        // With argument 1, region 0's 0x10 counts five events and region 1's 3 adds three more,
        // giving 8 × 50, plus reputation 600 and another 2000.
        assertEquals(8 * 50 + 600 + 2000, GameDriver.call("countScore", 1));
        // With argument 0, the score is that 3000 plus the 5000 finish bonus that VictoryTest also
        // expects, less 26 × 5 at date 205.
        assertEquals(3000 + 5000 - 26 * 5, GameDriver.call("countScore", 0));

        GameDriver.set("exploreProgress", new byte[10]);
        GameDriver.set("reputation", 0);
        GameDriver.set("difficulty", 0);
        GameDriver.set("date", 9912);
        // An empty tribe at date 9912 still scores 1.
        assertEquals(1, GameDriver.call("countScore", 0));
    }

    private static void levels(int mining, int war, int farm, int gold) {
        GameDriver.set("miningLevel", mining);
        GameDriver.set("warLevel", war);
        GameDriver.set("farmLevel", farm);
        GameDriver.set("gold", gold);
    }

    private static void pending(int mining, int war, int farm) {
        GameDriver.set("pendingMining", mining);
        GameDriver.set("pendingWar", war);
        GameDriver.set("pendingFarm", farm);
    }

    private static void assertLevels(int mining, int war, int farm, int gold) {
        assertArrayEquals(new int[]{mining, war, farm, gold}, new int[]{GameDriver.integer("miningLevel"),
                GameDriver.integer("warLevel"), GameDriver.integer("farmLevel"), GameDriver.integer("gold")});
    }

    // Fire in scene 24 with the given cost already paid out of gold.
    private static void expedition(int cost, int gold) {
        GameDriver.set("gameScene", 24);
        GameDriver.set("expeditionCost", cost);
        GameDriver.set("gold", gold);
        GameDriver.set("softKey", FIRE);
        GameDriver.call("updateScene");
    }

    // The last frame of a hit, when the damage lands.
    private static void damage() {
        GameDriver.set("gameScene", 53);
        GameDriver.set("animStep", 3);
        GameDriver.call("updateScene");
    }

    // Fire on the end-of-turn question.
    private static void endTurn(int date, int raidForce, int attackCountdown) {
        GameDriver.set("date", date);
        GameDriver.set("raidForce", raidForce);
        GameDriver.set("attackCountdown", attackCountdown);
        GameDriver.set("gameScene", 40);
        GameDriver.set("softKey", FIRE);
        GameDriver.call("updateScene");
    }
}
