/*
 * Starts the MIDlet while a watcher thread samples BeastLordGame.State every 5 ms until it reaches
 * 3, so the test can check that the order is 1, then 100, then 3. It then checks the loaded images
 * and screen pixels, and that a key opens the main menu in state 20.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// Job 1: splash, logo, loading bar, title, then any key opens the main menu.
public class StartTest {
    @Test
    public void startShowsLogoLoadingAndTitleThenAnyKeyOpensTheMainMenu() throws Exception {
        List<Integer> states = new ArrayList<>();
        Thread watcher = new Thread(() -> {
            while (SMIDlet.display == null) GameDriver.sleep(5);
            while (states.isEmpty() || states.get(states.size() - 1) != 3) {
                // Only changes are recorded, so a state held across many samples appears once.
                if (states.isEmpty() || states.get(states.size() - 1) != BeastLordGame.State) states.add(BeastLordGame.State);
                GameDriver.sleep(5);
            }
        });
        watcher.start();
        GameDriver.start(false);
        watcher.join();
        assertTrue(states.toString(), states.indexOf(1) < states.indexOf(100) && states.indexOf(100) < states.indexOf(3));
        assertEquals(100, GameDriver.integer("amount"));
        for (String image : new String[]{"btn", "headImg", "waterImg", "font2Img", "mapImg"}) assertNotNull(image, GameDriver.get(image));
        assertEquals(0xc0c0c0, GameDriver.pixel(88, 104));

        GameDriver.press(GameDriver.LEFT);
        GameDriver.waitFor("the main menu", () -> GameDriver.state() == 20);
        GameDriver.sleep(300);
        assertEquals(0, GameDriver.pixel(2, 60));
    }
}
