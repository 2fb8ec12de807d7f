/*
 * Walks the hire flow of the army building: explanation page, type list, quantity scene with gold
 * taken per soldier and refunded on cancel, and a purchase that tops up a partial legion before
 * starting a new one; a second test forces each refusal.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 8: hiring in 战争磨坊: explanation, unlocked types, a paid quantity, legions filled to 20.
public class HireTest {
    @Test
    public void hirePaysAsTheQuantityChangesRefundsOnCancelAndFillsLegionsFirst() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        // Eighteen soldiers leave room for two in slot 0.
        GameDriver.legion(0, 1, 18);
        GameDriver.enter(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the explanation", () -> GameDriver.state() == 17);
        assertEquals("组建军队说明", GameDriver.text("message"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the types", () -> GameDriver.state() == 40 && GameDriver.integer("gameScene") == 15);
        // At the new game's levels only one type is listed.
        assertEquals(1, GameDriver.integer("row_count"));

        // The second fire picks the type and opens quantity scene 28.
        GameDriver.press(GameDriver.FIRE, GameDriver.FIRE);
        assertEquals(28, GameDriver.integer("gameScene"));
        assertEquals(82, GameDriver.integer("row_count"));
        // Each right adds a soldier and charges for it at once: two presses make 3 soldiers and
        // 5000 − 150 = 4850 gold, 50 each.
        GameDriver.press(GameDriver.RIGHT, GameDriver.RIGHT);
        assertEquals(3, GameDriver.integer("amount"));
        assertEquals(4850, GameDriver.integer("gold"));
        // Right soft cancels, refunding the whole 150 and leaving scene 28 for scene 20.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(20, GameDriver.integer("gameScene"));
        assertEquals(5000, GameDriver.integer("gold"));

        // Four rights make 5 soldiers for 250 gold; two fill slot 0 to 20, or 2000 hit points, and
        // three start slot 1 with 300.
        GameDriver.press(GameDriver.FIRE, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.FIRE);
        GameDriver.waitFor("the notice", () -> GameDriver.state() == 18);
        assertEquals("雇佣了兽人苦工", GameDriver.text("message"));
        assertEquals(4750, GameDriver.integer("gold"));
        assertEquals(2000, GameDriver.ints("troopHp")[0]);
        assertEquals(1, GameDriver.ints("troopType")[1]);
        assertEquals(300, GameDriver.ints("troopHp")[1]);
    }

    /**
     * Difficulty 2 starts with no type to hire; the refusals are then met one by one by changing
     * state between presses.
     */
    @Test
    public void hireIsRefusedWithoutTypesGoldOrRoom() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(2);
        GameDriver.enter(1);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("没有军队可雇佣!", GameDriver.text("message"));

        // Raising warLevel to 300 makes a type available for the next fires.
        GameDriver.set("warLevel", 300);
        GameDriver.press(GameDriver.FIRE, GameDriver.FIRE);
        // Ten gold cannot pay even one soldier, so the quantity step is refused back in scene 20.
        GameDriver.set("gold", 10);
        GameDriver.press(GameDriver.FIRE, GameDriver.FIRE);
        assertEquals(20, GameDriver.integer("gameScene"));
        assertEquals("您的资金不足。", GameDriver.page());

        GameDriver.set("gold", 5000);
        // Five legions of 20 fill every slot, which the last three refusals need.
        for (int slot = 0; slot < 5; slot++) GameDriver.legion(slot, 1, 20);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("该兵种配置已满!", GameDriver.page());
        // Right soft backs out, and the next type down meets a different refusal.
        GameDriver.press(GameDriver.RIGHT_SOFT, GameDriver.DOWN, GameDriver.FIRE, GameDriver.FIRE);
        assertEquals("军队兵种已满!", GameDriver.page());
        // Two right softs leave to the building menu, whose hire row now refuses at scene 11.
        GameDriver.press(GameDriver.RIGHT_SOFT, GameDriver.RIGHT_SOFT, GameDriver.FIRE);
        assertEquals(11, GameDriver.integer("gameScene"));
        assertEquals("军队编制已满!", GameDriver.text("message"));
    }
}
