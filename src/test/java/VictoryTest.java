/*
 * Gives a new game a strong army with four races already beaten, fights the fifth race, and checks
 * that the ending shows score 150 + 5000. It also checks that holding DOWN scrolls to the end and
 * that the score is kept at offset 1 of the para record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 21: beating the last race scrolls the ending with the score, keeps the score, then the title.
public class VictoryTest {
    @Test
    public void beatingAllFiveRacesShowsTheEndingAndKeepsTheScore() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.legion(0, 10, 10000);
        // Mask 15 sets the four lowest bits, leaving one race still to beat.
        GameDriver.set("defeatedMask", 15);
        GameDriver.enter(3);
        GameDriver.choose(1);
        GameDriver.choose(4);
        AttackTest.fight();
        assertEquals(60, GameDriver.integer("gameScene"));
        GameDriver.press(GameDriver.FIRE);

        GameDriver.waitFor("the ending", () -> GameDriver.state() == 4);
        int score = GameDriver.integer("score");
        assertEquals(150 + 5000, score);
        assertTrue(GameDriver.page(), GameDriver.page().contains("得分:" + score));
        GameDriver.canvas.keyPressed(GameDriver.DOWN);
        GameDriver.waitFor("the end of the text", 60000, () -> GameDriver.state() == 19);
        GameDriver.canvas.keyReleased(GameDriver.DOWN);
        assertEquals(score, SMIDlet.getInt(GameDriver.record("para"), 1));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the title", () -> GameDriver.state() == 3);
    }
}
