/*
 * Uses each pause menu row in a running game: load before any save, return, a save into full
 * storage, a real save with its record sizes and score, a load that restores gold, and ending back
 * at the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

// Job 16: the pause menu returns to the game, saves the game and score, loads it, and ends it.
public class PauseMenuTest {
    @Test
    public void pauseMenuSavesLoadsReturnsAndEndsTheGame() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.press(GameDriver.LEFT_SOFT);
        // Row 2 loads, and with nothing saved yet it is refused.
        GameDriver.choose(2);
        GameDriver.waitFor("the refusal", () -> GameDriver.state() == 18);
        assertEquals("没有进度", GameDriver.text("message"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the pause menu", () -> GameDriver.state() == 22);
        // Row 0 returns straight to town state 40.
        GameDriver.choose(0);
        assertEquals(40, GameDriver.state());

        // A full storage takes no record, and the save says so.
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        // The real manager is kept so it can be put back once the failed save has been seen.
        RecordStoreManager storage = phone.getRecordStoreManager();
        // A manager reporting zero bytes free makes the save fail.
        phone.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0;
            }
        });
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.choose(1);
        assertEquals("保存进度失败", GameDriver.text("message"));
        GameDriver.press(GameDriver.FIRE);
        phone.setRecordStoreManager(storage);

        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.choose(1);
        assertEquals("保存进度成功", GameDriver.text("message"));
        // The game record takes 118 bytes, and the para record holds the score as four big-endian
        // bytes from byte 1, read back with getInt.
        assertEquals(118, GameDriver.record("game").length);
        assertEquals(GameDriver.integer("score"), SMIDlet.getInt(GameDriver.record("para"), 1));
        assertEquals(150, GameDriver.integer("score"));
        GameDriver.press(GameDriver.FIRE);

        // Gold is set to 1 after saving, so a load must bring back the saved 5000.
        GameDriver.set("gold", 1);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.choose(2);
        assertEquals(40, GameDriver.state());
        assertEquals(5000, GameDriver.integer("gold"));

        GameDriver.press(GameDriver.LEFT_SOFT);
        // Row 6 ends the game and returns to title state 3.
        GameDriver.choose(6);
        GameDriver.waitFor("the title", () -> GameDriver.state() == 3);
    }
}
