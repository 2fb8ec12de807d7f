/*
 * Moves gold into pending mining and war at the palace and back out, cancels to see it all
 * restored, then checks that a farming investment stops when gold runs short and is kept on
 * confirm.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 5: 酋长宫殿 moves gold into pending investments; right soft restores them, fire keeps them.
public class PalaceTest {
    @Test
    public void palaceInvestsGoldCappedByWhatIsHeldAndCancelRestoresIt() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.enter(4);
        assertEquals(14, GameDriver.integer("gameScene"));
        // Right on the first row puts 100 into mining; down and two rights put 200 into war, so
        // gold falls by 300 to 4700.
        GameDriver.press(GameDriver.RIGHT, GameDriver.DOWN, GameDriver.RIGHT, GameDriver.RIGHT);
        assertEquals(100, GameDriver.integer("pendingMining"));
        assertEquals(200, GameDriver.integer("pendingWar"));
        assertEquals(4700, GameDriver.integer("gold"));
        // Left takes 100 back from war into gold.
        GameDriver.press(GameDriver.LEFT);
        assertEquals(100, GameDriver.integer("pendingWar"));
        assertEquals(4800, GameDriver.integer("gold"));

        // Right soft leaves the palace and undoes both pending amounts, restoring 5000.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, GameDriver.integer("gameScene"));
        assertEquals(0, GameDriver.integer("pendingMining") + GameDriver.integer("pendingWar"));
        assertEquals(5000, GameDriver.integer("gold"));

        GameDriver.enter(4);
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.RIGHT);
        // After 100 into farming, gold is cut to 50, below one more step of 100, so the next right
        // adds nothing and takes nothing.
        GameDriver.set("gold", 50);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(100, GameDriver.integer("pendingFarm"));
        assertEquals(50, GameDriver.integer("gold"));
        // Fire leaves the palace and keeps the pending farming amount.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, GameDriver.integer("gameScene"));
        assertEquals(100, GameDriver.integer("pendingFarm"));
    }
}
