/*
 * Sets the progress of two regions by hand, opens the map and reads the emulated screen at the
 * centre of each of the first 20 event cells to see which are still covered.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 15: the map keeps each event's cell covered until the event has been seen.
public class MapTest {
    @Test
    public void mapUncoversTheCellsOfSeenEventsAndOfCompletedRegions() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        byte[] progress = (byte[]) GameDriver.get("exploreProgress");
        // The expected pattern leaves cells 0 and 1 and cells 15 to 19 uncovered, matching these
        // two progress values.
        progress[0] = 2;
        progress[3] = 0x10;
        GameDriver.enter(3);
        GameDriver.choose(2);
        GameDriver.waitFor("the map", () -> GameDriver.state() == 19);
        // The pause lets the map be painted before pixels are read.
        GameDriver.sleep(300);
        int[][] cells = (int[][]) GameDriver.get("EVENT_EFFECTS");
        int[] covered = {0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
        for (int k = 0; k < covered.length; k++) {
            // Columns 2 to 5 of each EVENT_EFFECTS row give the cell's x, y, width and height;
            // covered cells read black, uncovered ones 0xc0c0c0.
            int colour = GameDriver.pixel(cells[k][2] + cells[k][4] / 2, cells[k][3] + cells[k][5] / 2);
            assertEquals("cell " + k, covered[k] == 1 ? 0 : 0xc0c0c0, colour);
        }
        GameDriver.press(GameDriver.FIRE);
        assertEquals(13, GameDriver.integer("gameScene"));
    }
}
