/*
 * Steps the building cursor with the direction keys. It then checks that right soft opens the
 * end-of-turn question in scene 40, that a second right soft returns to the town with date 3, and
 * that left soft pauses in state 22.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 3: directions move between the buildings; right soft asks to end the turn; left soft pauses.
public class TownTest {
    @Test
    public void directionsMoveBetweenBuildingsAndSoftKeysOpenTheTurnQuestionAndPauseMenu() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        int[] keys = {GameDriver.UP, GameDriver.LEFT, GameDriver.DOWN, GameDriver.DOWN, GameDriver.RIGHT};
        // The building expected after each key in keys, in the same order.
        int[] buildings = {1, 3, 4, 2, 0};
        for (int i = 0; i < keys.length; i++) {
            GameDriver.press(keys[i]);
            assertEquals(buildings[i], GameDriver.integer("buildingIndex"));
        }
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(40, GameDriver.integer("gameScene"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, GameDriver.integer("gameScene"));
        assertEquals(3, GameDriver.integer("date"));
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(22, GameDriver.state());
    }
}
