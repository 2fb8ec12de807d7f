/*
 * Opens the hero altar, hires one hero and checks its cost, its bonus and its bit in heroMask,
 * then sees the same hero refused as already hired and the next one refused for want of gold.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 12: 英雄祭坛 scrolls the eight heroes and hires each once for its bonus.
public class HeroTest {
    @Test
    public void heroIsHiredOnceForItsBonusAndRefusedWhenGoldIsShort() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.newGame(0);
        GameDriver.enter(2);
        assertEquals(12, GameDriver.integer("gameScene"));
        assertEquals("我将为你训练战士", GameDriver.page());
        // Walking down four rows scrolls the list by one; the hire takes 1000 gold, lowers the
        // expedition cost by 100 and sets bit 4 of heroMask.
        GameDriver.choose(4);
        assertEquals(1, GameDriver.integer("scroll"));
        GameDriver.waitFor("the notice", () -> GameDriver.state() == 18);
        assertEquals("雇用巫师向导成功", GameDriver.text("message"));
        assertEquals(4000, GameDriver.integer("gold"));
        assertEquals(-100, GameDriver.integer("expeditionCostBonus"));
        assertEquals(1 << 4, GameDriver.integer("heroMask"));
        GameDriver.press(GameDriver.FIRE);

        GameDriver.waitFor("the altar", () -> GameDriver.state() == 40);
        // Fire on the same hero again only reports that it is already hired.
        GameDriver.press(GameDriver.FIRE);
        assertEquals("已雇用巫师向导", GameDriver.text("message"));
        // Down moves to the next hero, whose price of 3000 is one more than the 2999 gold set
        // next.
        GameDriver.press(GameDriver.FIRE, GameDriver.DOWN);
        assertEquals("让我们来探索这个有太多未知的大陆吧", GameDriver.page());
        GameDriver.set("gold", 2999);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("资金不足,需要3000G", GameDriver.text("message"));
        assertEquals(2999, GameDriver.integer("gold"));
    }
}
