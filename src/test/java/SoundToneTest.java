/*
 * Plays an expedition and then a battle in a new game, reading the phone Sound object's private
 * fields to see which tone data is playing. The expedition tone is 41 bytes, and the tone once a
 * shot reaches scene 52 is 20 bytes.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

// Job 18: an expedition and each shot play their tones through the phone's sound API.
public class SoundToneTest {
    @Test
    public void expeditionAndFiringPlayTheirTonesThroughThePhone() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.legion(0, 1, 20);
        GameDriver.enter(3);
        GameDriver.press(GameDriver.FIRE, GameDriver.RIGHT, GameDriver.FIRE);
        // The expedition tone is checked right after the keys, before the event page appears.
        assertEquals(41, playing().length);

        GameDriver.waitFor("the event page", () -> GameDriver.state() == 19);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the town", () -> GameDriver.integer("gameScene") == 0);
        GameDriver.enter(3);
        GameDriver.press(GameDriver.DOWN, GameDriver.FIRE, GameDriver.FIRE);
        GameDriver.waitFor("the first shot", () -> GameDriver.integer("gameScene") == 51);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the shot", () -> GameDriver.integer("gameScene") == 52);
        GameDriver.waitFor("the firing tone", () -> playing() != null && playing().length == 20);
    }

    // The tone the phone's Sound plays now, or null.
    private static byte[] playing() {
        try {
            Object player = GameDriver.get("player");
            Field playing = player.getClass().getDeclaredField("playing");
            Field data = player.getClass().getDeclaredField("data");
            playing.setAccessible(true);
            data.setAccessible(true);
            // Sound keeps its data after stop, so only the playing flag decides whether a tone
            // counts as playing.
            return playing.getBoolean(player) ? (byte[]) data.get(player) : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
