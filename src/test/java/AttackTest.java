import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 14: attacking a race fights it turn by turn until one side has no defence; a win beats it.
public class AttackTest {
    @Test
    public void attackFightsUntilTheRaceHasNoDefenceAndMarksItBeaten() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.legion(0, 10, 10000);
        GameDriver.set("defeatedMask", 2);
        GameDriver.enter(3);
        GameDriver.choose(1);
        assertEquals(19, GameDriver.integer("gameScene"));
        GameDriver.choose(1);
        assertEquals("矮人已被击败!", GameDriver.text("message"));
        GameDriver.press(GameDriver.UP, GameDriver.FIRE);

        fight();
        assertEquals(0, GameDriver.call("getEnemyDefense"));
        assertTrue(GameDriver.ints("troopHp")[0] > 0);
        assertEquals(3, GameDriver.integer("defeatedMask"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the town", () -> GameDriver.state() == 40 && GameDriver.integer("gameScene") == 0);
    }

    /**
     * Fires each of the player's shots at the peak of the charge for the wind, until the battle
     * ends.
     */
    static void fight() {
        GameDriver.waitFor("the battle", 90000, () -> {
            if (GameDriver.integer("gameScene") == 51 && GameDriver.integer("animFrame") == 7 - GameDriver.integer("wind")) {
                GameDriver.canvas.keyPressed(GameDriver.FIRE);
                GameDriver.canvas.keyReleased(GameDriver.FIRE);
                GameDriver.sleep(200);
            }
            return GameDriver.integer("gameScene") < 50 || GameDriver.integer("gameScene") > 55;
        });
        GameDriver.waitFor("the battle's end", () -> GameDriver.state() == 19);
    }
}
