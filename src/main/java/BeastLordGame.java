/*
 * Runs a turn-based tribe management game with artillery battles on a full-screen canvas. One loop
 * thread, started by showNotify, runs one tick per pass: it dispatches on State (splash, loading,
 * menus, text pages, TextBox entry, the game), calls repaint and spins until paint clears
 * isRepainting, then sleeps the rest of threadDelay. Key callbacks only record input in heldKey,
 * command and softKey, and the loop consumes it; inside State 40, updateScene and drawCurrentScene
 * both dispatch on gameScene. Almost every field is static and shared by the loop, paint and the
 * callbacks. Settings are kept in record store "para" and one saved game in "game".
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * The constructor writes midlet, screen size and padding into static fields, so a second instance
 * would overwrite the values of the first.
 */
public class BeastLordGame extends FullCanvas implements Runnable, CommandListener {
    /**
     * One Sound object is reused for every effect: makeSound stops it, loads new tone data with
     * init and plays it once.
     */
    private static Sound player;

    /**
     * Raw key codes compared against keyCode and softKey. keyPressed stores KEY_SOFT_LEFT,
     * KEY_BACK, KEY_SOFT_RIGHT and KEY_FIRE in softKey; the handlers treat right soft as back or
     * cancel and the other three as select.
     */
    private final static byte KEY_SOFT_LEFT = -6;
    private final static byte KEY_SOFT_RIGHT = -7;
    private final static byte KEY_UP = -1;
    private final static byte KEY_DOWN = -2;
    private final static byte KEY_LEFT = -3;
    private final static byte KEY_RIGHT = -4;
    private final static byte KEY_BACK = -10;
    private final static byte KEY_FIRE = -5;
    private final static byte KEY_CLEAR = -8;
    private final static byte NO_KEY = 0;

    /**
     * These numeric-keypad codes equal the character codes of '2', '8', '4' and '6'; keyPressed
     * maps them to the same directions as the arrow keys: -2 up, 2 down, -1 left, 1 right.
     */
    private final static byte KEY_2 = 50, KEY_8 = 56, KEY_4 = 52, KEY_6 = 54;
    /**
     * Every layout coordinate assumes this 176x208 panel; drawing adds PADDING_X and PADDING_Y to
     * place it on the real screen.
     */
    public final static int PANEL_WIDTH = 176;
    public final static int PANEL_HEIGHT = 208;
    private static int SCREEN_WIDTH;
    private static int SCREEN_HEIGHT;
    /**
     * Tone data for the current effect, replaced by makeSound before every init.
     */
    private static byte SoundArray[];

    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font nowFont;

    private final static int ANCHOR_TL = Graphics.TOP | Graphics.LEFT;
    private final static int ANCHOR_TC = Graphics.TOP | Graphics.HCENTER;
    private final static int ANCHOR_TR = Graphics.TOP | Graphics.RIGHT;
    private final static int ANCHOR_CENTER = Graphics.HCENTER | Graphics.VCENTER;

    /**
     * Packed 0xRRGGBB values for Graphics.setColor: panel titles, gold list text and body text.
     */
    private final static int COLOR_TITLE = 14082840;
    private final static int COLOR_GOLD = 13016683;
    private final static int COLOR_TEXT = 7553313;

    /**
     * Set once in the constructor; they are negative on a screen smaller than the panel.
     */
    private static int PADDING_X, PADDING_Y;
    /**
     * Created in State 0; getRandomInt depends on it.
     */
    private static Random rd;
    private static SMIDlet midlet;

    /**
     * Order matters: handleKeyAction dispatches on the index (0 new game, 1 load, 2 sound, 3 help,
     * 4 service info, 5 upload, 6 exit), and paint appends the on/off word to entry 2.
     */
    private static final String MAIN_MENU[] = {"开始游戏", "载入进度", "音效:", "游戏帮助", "客服信息", "上传成绩", "退出游戏"};
    /**
     * Pause menu indices: 0 resume, 1 save, 2 load, 3 sound (paint appends on/off), 4 help, 5
     * service info, 6 end game.
     */
    private static final String PAUSE_MENU[] = {"返回游戏", "保存进度", "载入进度", "音效:", "游戏帮助", "客服信息", "结束游戏"};
    /**
     * The chosen index becomes difficulty, which picks the starting values in initGameData and
     * adds difficulty * 1000 in countScore.
     */
    private static final String DIFFICULTY_MENU[] = {"容易", "中等", "困难"};
    /**
     * One name per exploration region, indexed by getMapLevel(expeditionCost); the same 0..9 index
     * selects the exploreProgress entry.
     */
    private static final String MAP_LIST[] = {"荆棘小径", "暴风山脉", "雷霆山崖", "花语平原", "魔法森林", "灼热峡谷", "冰雪高原", "荒芜沙漠", "遗弃之地", "大陆尽头"};
    /**
     * Indexed by buildingIndex; the same index selects the BUILDING_POS plate position and, on
     * select, game scene 10 + index.
     */
    private static final String BUILDING_NAMES[] = {"兽神圣庙", "战争磨坊", "英雄祭坛", "风暴要塞", "酋长宫殿"};
    /**
     * Five events per region, in region order; row k pairs with EVENT_EFFECTS[k].
     */
    private static final String EVENT_TEXT[] = {"碰到了泥石流，太倒霉了！损失100G",
            "在路上救到一个地精商人，做为答谢，给你600G",
            "在路边洞穴里找到一个宝箱，得到500G",
            "探索活动真是多姿多彩啊！",
            "这里就是部落外最近的地方，荆棘小径！",
            "碰到了亡灵的攻击，装备损坏了！损失200G",
            "暴风山脉里怎么到处都是怪兽啊，受到攻击，损失300G",
            "在路边找到一个宝箱，得到500G",
            "将找到的宝物疾风之靴卖给地精商人，赚到1500G", "运气太好了，我们看到了独角兽", "碰到了山洪，装备受到了损坏，损失300G",
            "发现了一个暗黑精灵的洞穴，受到暗黑精灵的攻击，损失500G", "遇到探险者，他指引了一条新的道路，发现1500G", "碰到了人类盗贼，你击败了他们，得到500G",
            "运气太好了，我们看到了美人鱼。", "遭遇了黑龙袭击，损失400G", "击败了亡灵的队伍，得到2000G", "发现了新的金矿，价值3000G", "找到了传说中的兽人遗迹", "花语平原的景色真是不错啊", "被半人马骗走了500G", "将找到的宝物智慧权仗卖给地精商人，赚了2000G", "半人马族藏在森林里的什么地方呢", "魔法森林里连蚂蚁都会魔法", "好奇异的魔法森林啊", "受到矮人军队的袭击，损失2000G", "尝试和矮人交易，赚了9000G", "进入岩洞探险，受到不明怪物袭击，损失1000G", "温度太高，探险失败，返回部落，损失1000G", "灼热峡谷里真是太热了，只有矮人一族才受得了", "受到人类军队的威胁，损失1000G", "找到了了力量水晶贩卖，赚了8000G", "遇到雪崩，损失2000G", "这种地方不适合兽人生存", "怎么哪里都有人类这个种族啊", "在沙漠中迷路，损失1000G", "被人类盗贼袭击，损失2500G", "发现了生命之泉，得到5000G", "找到了矮人的遗迹，发现了里面的宝藏，价值5000G", "发现了沙漠中的绿洲，提高了声望", "被亡灵打劫，损失3000G", "救助了被绑架的地精商人，得到10000G奖赏", "勇敢的击败了亡灵的袭击，得到5000G奖赏", "快到大陆的边缘了", "众神曾经在这里居住，但现在这里只有亡灵一族", "找到了神的法冠，价值3000G", "恐怖的黑龙又吃了你的手下，损失4000G", "发现了兽人以前的遗迹，真是太神秘了", "这个大陆的每个的角落都去过了，接下来去哪呀！", "真是太好了，找到黑龙的宝藏，得到6000G"};
    // 声望增加值，资金变化，地图上的区域 x, y, 宽, 高
    private static final int EVENT_EFFECTS[][] = {
            {3, -100, 114, 88, 22, 22},
            {10, 600, 136, 88, 20, 22},
            {3, 500, 114, 110, 42, 15},
            {3, 0, 136, 67, 20, 21},
            {3, 0, 114, 67, 22, 21},
            {3, -200, 94, 72, 20, 11},
            {3, -300, 94, 83, 20, 10},
            {3, 500, 94, 93, 20, 10},
            {3, 1500, 94, 103, 20, 11},
            {10, 0, 94, 114, 20, 12},
            {3, -300, 94, 64, 20, 8},
            {3, -500, 94, 48, 20, 16},
            {10, 1500, 87, 48, 7, 19},
            {10, 500, 80, 48, 7, 19},
            {3, 0, 73, 48, 7, 19},
            {3, -400, 68, 67, 26, 13},
            {10, 2000, 68, 80, 13, 22},
            {10, 3000, 68, 102, 13, 23},
            {10, 0, 81, 102, 13, 23},
            {10, 0, 81, 80, 13, 22},
            {3, -500, 46, 80, 22, 22},
            {10, 2000, 23, 80, 23, 22},
            {10, 0, 46, 102, 22, 23},
            {10, 0, 0, 80, 23, 62},
            {30, 0, 23, 102, 23, 23},
            {3, -1000, 94, 20, 20, 28},
            {3, -2500, 73, 20, 21, 28},
            {30, 5000, 73, 0, 41, 20},
            {10, 5000, 114, 33, 42, 34},
            {50, 0, 114, 0, 42, 33},
            {3, -1000, 23, 125, 21, 31},
            {10, 8000, 44, 125, 19, 31},
            {3, 2000, 63, 125, 14, 31},
            {10, 0, 77, 125, 21, 16},
            {30, 0, 77, 141, 21, 15},
            {3, -2000, 0, 67, 68, 13},
            {30, 9000, 41, 33, 32, 34},
            {3, -1000, 23, 0, 18, 67},
            {10, -1000, 0, 0, 23, 67},
            {10, 0, 41, 0, 32, 33},
            {3, -3000, 98, 166, 29, 42},
            {30, 10000, 64, 156, 34, 52},
            {30, 5000, 127, 166, 29, 42},
            {10, 0, 127, 125, 29, 41},
            {50, 0, 98, 125, 29, 41},
            {50, 3000, 44, 182, 20, 26},
            {30, -4000, 23, 182, 21, 26},
            {10, 0, 44, 156, 20, 26},
            {30, 0, 23, 156, 21, 26},
            {10, 6000, 0, 142, 23, 66},
    };
    /**
     * Columns are name, ability label and quote. Scene 12 lists four rows starting at scroll and
     * wraps column 2 of the selected row. The row index is also the heroMask bit and the
     * UPGRADE_DATA row, so the two tables must stay in step.
     */
    private static final String HERO_INFO[][] = {
            {"剑圣", "攻击力+500", "我将为你训练战士"},
            {"牛头酋长", "攻击力+1000", "一个军队没有长官是不行的"},
            {"灵魂行者", "战争研发+1", "我是天生的战士"},
            {"毁灭之锤", "战争研发+3", "战争是一种艺术"},
            {"巫师向导", "出征费用减100", "我游历过这个大陆的很多地方"},
            {"先知", "出征费用减300", "让我们来探索这个有太多未知的大陆吧"},
            {"地精商人", "月增加100G收入", "我和各个部落都有交易，我帮你投资吧"},
            {"影子猎手", "月增加500G收入", "给我一个机会，我给你一个宝藏"},
    };
    /**
     * Columns are name and description. The row index is the soldier kind used in SOLDIER_STATS
     * and in the shipImg strip; troopType and enemyType store kind + 1 so that 0 can mean an empty
     * slot. getRecruitLimit returns how many leading rows the player may hire.
     */
    private static final String SOLDIER_INFO[][] = {
            {"兽人苦工", "兽人军队中等级最低的兵种"},
            {"兽人步兵", "兽人步兵以邪恶和野蛮著称，在战场上不知疲倦地杀戮着"},
            {"兽人重兵", "主力近战兵种，兽人军队中强大的地面部队"},
            {"猎头者", "能够在远方准确击中目标的猎头者能够提供绝佳的火力支援"},
            {"兽人巫师", "可以在战场上设置陷阱，使用法术"},
            {"狼骑士", "狼骑士是兽人中勇猛的战士，勇猛善战，充满荣誉感"},
            {"萨满祭司", "萨满祭司信奉古老的萨满教，从大自然中吸取力量使用法术"},
            {"飞龙骑士", "有着空中优势，可以用它们锋利的爪子和牙齿攻击任何敌人"},
            {"科多怪兽", "一种威力无穷的巨兽，是兽人力量和勇气的标志"},
            {"牛头人", "兽人的终极战士，有着极高的防御力和可怕的战力"},
    };
    // 攻击力，每人防御度，每人价格
    private static final int SOLDIER_STATS[][] = {
            {15, 100, 50},
            {30, 250, 80},
            {35, 300, 100},
            {40, 400, 200},
            {55, 550, 300},
            {70, 700, 500},
            {90, 900, 800},
            {110, 1100, 1000},
            {160, 2000, 1200},
            {250, 3500, 1500}
    };
    // 敌对势力的兵种索引和总人数
    private static final int RACE_ARMIES[][] = {{4, 360}, {6, 260}, {7, 250}, {9, 100}, {9, 110}};
    // 主页面各建筑名称牌的位置
    private static final int BUILDING_POS[][] = {{86, 55}, {95, 0}, {25, 81}, {0, 0}, {5, 40}};
    /**
     * Row k belongs to the hero at HERO_INFO[k]. Type 2 values are negative and lower the
     * expedition cost.
     */
    private static final int UPGRADE_DATA[][] = {
            {15, 0, 1000},
            {30, 0, 3000},
            {1, 1, 1000},
            {3, 1, 3000},
            {-100, 2, 1000},
            {-300, 2, 3000},
            {100, 3, 1000},
            {500, 3, 3000}
            // 提升数值，提升类型(0 攻击力，1 战争研发，2 出征费用，3 收入)，金钱消耗
    };
    // 炮弹飞行的高度偏移
    private static final int BOMB_ARC[] = {0, -4, -8, -11, -14, -16, -18, -19, -20, -19, -18, -16, -14, -11, -8, -4, 0};

    // 按军队数量和落点偏差决定击中的数量
    private static final byte HIT_TABLE[][] = {
            {0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0},
            {0, 0, 1, 1, 2, 2, 2, 1, 1, 0, 0},
            {0, 0, 1, 2, 3, 3, 3, 2, 1, 0, 0},
            {0, 1, 2, 3, 3, 4, 3, 3, 2, 1, 0},
            {0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0},
    };
    /**
     * Races in the order of RACE_ARMIES rows, defeatedMask bits and flag frames.
     */
    private static final String RACE_NAMES[] = {"半人马族", "矮人", "人类", "黑暗精灵", "亡灵"};

    /**
     * Wrapped text lines drawn by the multi-line screens: hero quote, unit description, expedition
     * result, turn reports and the pages of states 4, 16 and 17. Each screen draws whatever lines
     * are current when it paints.
     */
    public static Vector info;
    /**
     * Three meanings: a pixel offset for the rising text of states 4 and 16, a line offset for the
     * paged text of state 17, and the first visible row of the hero and recruit lists.
     */
    private static int scroll;
    private static int fontHeight;
    /**
     * Cursor shared by every menu and list. During a campaign battle it keeps the chosen race
     * index, which scene 55 uses as the defeatedMask bit and drawCurrentScene as the flag frame,
     * so it must not move between scene 19 and the end of the battle.
     */
    private static int selectedIndex;
    /**
     * Number of entries the cursor wraps over; in scene 28 it is instead the largest amount that
     * may be hired.
     */
    private static int row_count;
    /**
     * Top-level mode that run() dispatches on each tick; preState holds the State of the previous
     * tick, which lets several cases do one-time work on the first tick of a state.
     */
    public static int State;
    public static int preState;
    /**
     * Sub-screen inside State 40: 0 village, 10..14 buildings, 15..28 their lists and dialogs,
     * 35..37 expedition, 41..45 end of turn and raid, 50..55 battle, 60 ending.
     */
    private static int gameScene;
    /**
     * Direction currently held, set by keyPressed and cleared by keyReleased; the loop uses it for
     * auto-repeat.
     */
    private static int heldKey;
    /**
     * One-shot direction from the latest press; consumers zero it after use so a press acts once
     * before any repeat starts.
     */
    private static int command;
    private static boolean isDirty;
    // 是否暂停
    private static boolean paused;
    /**
     * Handshake between loop and paint: run sets it, requests a repaint and spins until paint
     * clears it. volatile makes the write from the UI thread visible to the spinning loop thread.
     */
    private static volatile boolean isRepainting;
    /**
     * Sound, vibration and hint settings, stored as bits 0, 1 and 2 of byte 0 in the settings
     * record.
     */
    private static boolean soundFlag;
    private static boolean vibFlag;
    private static boolean hintFlag;
    /**
     * True while a game is in progress. It decides whether help and service pages return to the
     * pause menu (22) or the main menu (20), and whether resume in the pause menu does anything.
     */
    private static boolean startFlag;
    /**
     * Armed on the first tick of a page state and cleared by the next key press; a cleared flag
     * closes the page.
     */
    private static boolean awaitingKey;
    /**
     * Target length of the current tick in milliseconds; run sleeps for whatever the tick's work
     * left of it.
     */
    private static int threadDelay;
    /**
     * Counts ticks a direction has been held. Menus and paged text use it as a 0/1 toggle so a
     * held key steps every second tick; updateScene lets it grow so steps start on the second
     * repeat tick and grow after the third.
     */
    private static int keyRepeatCount;
    /**
     * Last soft, select or back key code; every handler zeroes it after reading so one press
     * triggers one action.
     */
    private static int softKey;
    /**
     * Used twice: the loading percentage painted in State 100 and the number of soldiers being
     * hired in scene 28. Hire limits top out at 100 (five slots of 20), which fits a byte.
     */
    private static byte amount;
    public static long frameInterval;
    private static long frameStart;
    private static long frameElapsed;
    /**
     * Scratch counter and temporaries shared by update and drawing code; a value only lasts until
     * the next method that writes the same field.
     */
    private static int currow;
    private static int innerIndex;
    private static int tmp;
    private static int fromX;
    private static int fromY;
    private static int drawX;
    private static int drawY;
    private static int toX;
    private static int toY;
    /**
     * Window that setClipIn intersects every draw with: the whole panel at rest, one 44x52 tile
     * while a reveal transition runs.
     */
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;
    /**
     * Tiles left in the 16-tile reveal; 0 means no transition is running.
     */
    private static int transitionStep;
    /**
     * Full-screen backdrop, replaced as the game moves between splash, logo, title, village and
     * ending; the old reference is dropped before the next image loads.
     */
    public static Image cimg;
    private static Image mapImg;
    private static Image mapTitleImg;
    private static Image beastImg;
    private static Image goImg;
    private static Image speakImg;
    private static Image tborder;
    private static Image sborder;
    private static Image mborder;
    private static Image bborder;
    private static Image iconImage;
    private static Image shipImg;
    private static Image headImg;
    private static Image hnameImg;
    private static Image shipBorderImg;
    private static Image seagull;
    private static Image manImg;
    private static Image numImg;
    private static Image hgImg;
    private static Image arrowImg;
    private static Image flag;
    private static Image btn;
    private static Image font1Img;
    private static Image font2Img;
    private static Image bombImg;
    private static Image boomImg;
    private static Image waterImg;
    private final static int STEP_SIZE = 100;
    private final static int SMALL_STEP = 100;
    private final static int BIG_STEP = 300;
    /**
     * Entered in a TextBox of at most 6 characters and saved in both records.
     */
    private static String chiefName;
    /**
     * Prefilled into the 11-character phone TextBox and sent with the score upload.
     */
    private static String phoneNumber;
    /**
     * Game time as yearOffset * 100 + month. The shown year is date / 100 + 1215, so date 103 is
     * month 3 of 1216. A new game starts at 3.
     */
    private static int date;
    private static int stepAmount;
    /**
     * Treasury. End-of-turn settlement keeps it within 0..9,999,999; several dialogs deduct gold
     * while the player adjusts a value and refund it on cancel.
     */
    private static int gold;
    private static int reputation;
    /**
     * Sum of the hired expedition heroes' values, so zero or negative; it is given back to the
     * player when an expedition starts.
     */
    private static int expeditionCostBonus;
    /**
     * Hero bonuses, added on hiring and rebuilt from heroMask whenever a game is loaded.
     */
    private static int monthlyIncomeBonus;
    private static int attackBonus;
    private static int warResearchBonus;
    /**
     * Economy levels kept within 0..999 by applyInvestment and applyRaidLoss. Mining sets income;
     * war and farm levels decide the recruitable kinds in getRecruitLimit.
     */
    private static int miningLevel;
    private static int warLevel;
    private static int farmLevel;
    /**
     * One bit per race in RACE_NAMES order; reaching 0x1f ends the game in victory.
     */
    private static int defeatedMask;
    /**
     * Turns left in the current raid cycle; it drops by one each turn and restarts at 24 in a new
     * year once it has reached 0.
     */
    private static int attackCountdown;
    /**
     * One bit per HERO_INFO row for heroes already hired.
     */
    private static int heroMask;
    /**
     * Gold committed to the planned expedition, 0..5000 in 100G steps; it leaves the treasury
     * while it is set, and getMapLevel turns it into the destination region.
     */
    private static int expeditionCost;
    /**
     * First seagull's flight: position, direction (0 waiting for a new flight, 1 rightwards, -1
     * leftwards), start and end heights, flight length in ticks and current tick; the gull2 fields
     * mirror these.
     */
    private static int gull1X;
    private static int gull1Y;
    private static int gull1Dir;
    private static int gull1StartY;
    private static int gull1EndY;
    private static int gull1Frames;
    private static int gull1Frame;
    private static int gull2X;
    private static int gull2Y;
    private static int gull2Dir;
    private static int gull2StartY;
    private static int gull2EndY;
    private static int gull2Frames;
    private static int gull2Frame;
    /**
     * Countdown value at which this cycle's raid strikes, 1..6, or 0 when none is planned. It is
     * -1 while a raid battle runs, which is how drawing and scene 55 tell a raid from a campaign.
     */
    private static int raidMonth;
    /**
     * Player regiments in five slots: troopType is kind + 1 (0 empty) and troopHp the regiment's
     * total defence. Soldier counts are not stored; getSoldierCount derives them from troopHp.
     */
    private static int[] troopType;
    private static int[] troopHp;
    /**
     * Gold invested in the palace this turn; applyInvestment turns it into level gains at the end
     * of the turn and zeroes it.
     */
    private static int pendingMining;
    private static int pendingWar;
    private static int pendingFarm;
    /**
     * Snapshot taken when the palace opens, restored if the player leaves with the right soft key.
     */
    private static int savedMining;
    private static int savedWar;
    private static int savedFarm;
    private static int savedGold;
    /**
     * Total raiders of the next raid. It becomes 25 at the first new year and grows by 145 each
     * later year; beating a raid sets it to 0, losing one keeps the surviving raiders.
     */
    private static int raidForce;
    /**
     * Side that fires next, 0 player and 1 enemy. When a battle ends it is left on the side whose
     * shot finished it.
     */
    private static int turnSide;
    /**
     * Enemy regiments laid out like troopType and troopHp, except that enemyCount stores the
     * soldier count and is recomputed after damage.
     */
    private static int[] enemyType;
    private static int[] enemyHp;
    /**
     * Aiming data in two phases: after assignArmySlots, targets[attacker] is the defender slot it
     * fires at, or -1; after the shot resolves it is replaced so that targets[defender] is -1 for
     * each slot hit, which the explosion frames read.
     */
    private static int[] targets;
    private static int[] enemyCount;
    /**
     * Per region: the low four bits count events already seen (0..4), and bit 0x10 marks a region
     * whose five events have all been seen.
     */
    private static byte[] exploreProgress;
    /**
     * Actual changes from the latest applyInvestment or applyRaidLoss after trimming, shown in the
     * turn reports.
     */
    private static int goldDelta;
    private static int miningDelta;
    private static int warDelta;
    private static int farmDelta;
    /**
     * Set when an expedition moves reputation into another rank, so the village can announce the
     * new title once the result screen closes.
     */
    private static boolean titleChanged;
    /**
     * Battle wind 0..6; 3 is neutral because the hit column is power + wind - 3.
     */
    private static byte wind;
    /**
     * Shot power 0..10, read from the oscillating bar.
     */
    private static byte power;
    /**
     * Number of attacking armies that hit on the last shot, from HIT_TABLE.
     */
    private static byte hits;
    /**
     * Tick counter with a meaning per scene: village animation clock, expedition walk offset,
     * battle slide-in distance and, in scene 51, the 0..19 power-bar phase.
     */
    private static int animFrame;
    /**
     * Frame of the bomb flight (0..16) and then of the explosion (0..3).
     */
    private static int animStep;
    private static int score;
    private static int difficulty;
    private static int buildingIndex;
    /**
     * One-line prompt or status text, also the page title in State 17 and the balloon text in
     * State 18.
     */
    private static String message;
    /**
     * 100 ms ticks until an auto-closing page shuts; -1 means it waits for a key.
     */
    private static int closeTimer;
    /**
     * Lines a State 17 page shows at once, derived from fontHeight in State 0.
     */
    private static int linesPerPage;
    /**
     * State a page returns to when it closes.
     */
    private static int returnState;
    /**
     * Current name or phone TextBox; commandAction reads its string.
     */
    private static TextBox textBox;
    private static Command okCommand;
    private static byte resumeState;
    private static Command backCommand;
    /**
     * Connection and stream of the score upload, kept as fields so the error path in fetchResponse
     * can close them.
     */
    HttpConnection connection;
    InputStream input;
    OutputStream output;

    /**
     * Loads from the /res folder of the application resources; a failure is printed and null
     * returned instead of an exception.
     */
    public final static Image loadImage(String path) {
        try {
            return Image.createImage("/res" + path);
        } catch (Exception e) {
            System.out.println("img error: " + path);
            return null;
        }
    }

    private static void applySettings() {
    }

    /**
     * Short vibration through the device API, skipped when vibration is off.
     */
    private static void vibrate() {
        if (!vibFlag)
            return;

        DeviceControl.startVibra(100, 20L);
    }

    /**
     * Placeholder tone; makeSound loads real data into it with init before each play.
     */
    private void initSound() {
        player = new Sound(0, 1L);
    }

    /**
     * 播放音效
     *
     * @param index 音效索引：1，炮弹发射 2，出征
     */
    private static void makeSound(int index) {

        // Stopping first means any call, including index 0 after the sound setting is toggled,
        // silences a playing effect; soundFlag is checked only afterwards.
        player.stop();
        if (!soundFlag)
            return;
        switch (index) {
            case 1:
                // Data for effect 1, played through init with FORMAT_TONE; case 2 supplies the
                // data for effect 2.
                SoundArray = new byte[]{2, 74, 58, 64, 4, 0, 21, 26, 90, -124, -24, -125, 16, 73, 106, 19, -94, 12, 64, 0};
                break;
            case 2:
                SoundArray = new byte[]{2, 74, 58, 64, 4, 0, 53, 26, -125, 16, 73, 24, 21, -127, -122, 21, -127, -122, 17, -127, 88, 24, -126, -120, -79, 38, 32, -94, 44, 73, 88, 24, -126, -120, -64, -85, 8, -64, -62, 0, 0};
                break;
        }
        if (index > 0) {
            // Errors from init or play are caught and dropped, so a sound failure does not stop
            // the loop.
            try {
                player.init(SoundArray, Sound.FORMAT_TONE);
                player.play(index == 0 ? 0 : 1);
            } catch (Exception e) {

            }
        }
    }

    /**
     * paused and threadStopped start true, so the first showNotify starts the loop. PADDING_X and
     * PADDING_Y centre the 176x208 panel; on a 176x208 screen both are 0.
     */
    public BeastLordGame(SMIDlet midlet) {
        // State 0 with preState -1 makes the first loop tick only paint the first.png splash
        // before the heavy setup of the next tick.
        State = 0;
        preState = -1;
        gameScene = 0;
        paused = true;
        SMIDlet.threadStopped = true;
        BeastLordGame.midlet = midlet;
        SCREEN_WIDTH = this.getWidth();
        SCREEN_HEIGHT = this.getHeight();
        PADDING_X = ((SCREEN_WIDTH - PANEL_WIDTH) >> 1);
        PADDING_Y = ((SCREEN_HEIGHT - PANEL_HEIGHT) >> 1);
        // The small system font; fontHeight sets the line pitch of every text list.
        nowFont = smallFont;

        fontHeight = nowFont.getHeight();
        frameInterval = 1000L;
        isRepainting = false;
        awaitingKey = false;
        startFlag = false;
        cimg = loadImage("/first.png");

        SMIDlet.display.setCurrent(this);

    }

    /**
     * Pausing makes run leave its loop on the next tick, and because exitRequested is set it calls
     * notifyDestroyed on the way out.
     */
    private static void exitGame() {
        paused = true;
        SMIDlet.exitRequested = true;
    }

    // 显示可滚动的文字页面，time 为自动关闭的时间(毫秒)，-1 为等待按键
    private static void handlePage(String title, String text, int time, int next) {
        // A null or empty text skips the page and switches straight to next.
        if (text != null && text != "") {
            message = title;
            SMIDlet.splitLines(text);
            if (time >= 0) {
                // Page states tick every 100 ms, so milliseconds become ticks: 3000 gives 30. A
                // negative time gives -1, which the countdown never brings to 0, so only a key
                // closes the page.
                closeTimer = time / 100;
            } else {
                closeTimer = -1;
            }
            // State 17 draws message as the panel title above the lines in info, starting at line
            // offset 0.
            State = 17;
            scroll = 0;
            returnState = next;
            return;
        }
        State = next;
    }

    private static void showScrollingText(String text, int next) {
        // Wrapped to 141 px for the rising-text layout of State 16; scroll 0 puts the first line
        // just below the visible window.
        SMIDlet.wrapText(text, 141);
        State = 16;
        scroll = 0;
        returnState = next;
    }

    /**
     * One-line balloon in State 18 with the same time rules as handlePage.
     */
    private static void showMessage(String text, int time, int next) {
        if (text != null && text != "") {
            message = text;
            if (time >= 0) {
                closeTimer = time / 100;
            } else {
                closeTimer = -1;
            }
            State = 18;
            returnState = next;
            return;
        }
        State = next;
    }

    /**
     * paint has no case for State 19, so nothing is drawn over the previous frame until a key or
     * the timer closes it; callers use this to hold a map, report or battle result on screen.
     * Pending input is cleared so a key recorded earlier does not act on the screen it returns to.
     */
    private static void showBlank(int time, int next) {
        if (time >= 0) {
            closeTimer = time / 100;
        } else {
            closeTimer = -1;
        }
        State = 19;
        returnState = next;
        heldKey = 0;
        command = 0;
        softKey = 0;
    }

    /**
     * Returns to the pause menu while a game is running and to the main menu otherwise.
     */
    static void showClientInfo() {
        handlePage("客服信息", "魔族世界之兽人崛起 v1.0\n" +
                "客服电话: (000)00000000\n" +
                "Email: service@support.example\n", -1, startFlag ? 22 : 20);
    }

    /**
     * GAME_HELP_TEXT is appended after the rules text; the page returns like showClientInfo.
     */
    private static void showHelp() {
        String GAME_HELP_TEXT = "游戏操作：游戏主页面中方向键和数字2、4、6、8键控制光标移动，中间确定键呼出游戏选项菜单，左软键确定操作，游戏主页面左软键弹出菜单，右软键结束回合；战斗页面左软键或中间确定键攻击，要掌握好风向和攻击力才能取得战斗的胜利。\n" +
                "想拥有更多精彩内容请依次执行以下步骤：进入功能页面->网络->选项->导航选项->进入网址，输入wap.example即可轻松享有。\n";
        handlePage("游戏帮助", "在部落的酋长宫殿的投资中包括金矿开采、战争研究和农业发展，投资金矿开采可以增加收入，投资战争研究和农业发展可以增加新的战士种类。在部落的英雄祭坛中能够招到各种能力的英雄。在风暴要塞中您可以去出去探索大陆的未知区域，会有意想不到的收获。主要任务是消灭全部的5个敌对种族。\n"
                + "如果玩家顺利完成任务，则拥有底分5000，如果通关时间增加1个月，会减去5分；探险一个新事件加50分，威望每加1，则加1分，难度等级加1，则加1000分；爵位的规则为声望到达1500 \"不落骄阳\";1100 \"大陆霸主\"; 800 \"探险之王\";500 \"兽人传说\"; 200 \"希望之光\";如果玩家没有完成任务就上传分数，则仅记探险、威望、等级的得分。\n"
                + GAME_HELP_TEXT, -1, startFlag ? 22 : 20);
    }

    private void uploadScore() {
        // A zero score is refused. Otherwise State 14 makes the loop idle without repainting while
        // the TextBox is current, and commandAction carries on.
        if (score == 0) {
            handlePage("上传成绩", "您目前的成绩为0，不能上传\n", -1, 20);
        } else {
            State = 14;
            difficulty = selectedIndex;
            // Constraint 3 is TextField.PHONENUMBER: MicroEmulator's NUMERIC takes only what fits
            // an int, which no 11-digit number does.
            textBox = new TextBox("请输入您的手机号码：", phoneNumber, 11, 3);
            textBox.addCommand(okCommand);
            textBox.addCommand(backCommand);
            SMIDlet.display.setCurrent(textBox);
            textBox.setCommandListener(this);
        }
    }

    // 在当前过渡区域内设置剪裁区
    private static void setClipIn(Graphics g, int x, int y, int w, int h) {
        // Intersects the requested rectangle with the clip window; a rectangle wholly outside gets
        // an empty clip, so the next draw shows nothing. Example: window (0,0,44,52) and request
        // (30,40,20,20) give w = 44 - 30 = 14 and h = 52 - 40 = 12, so the clip is (30,40,14,12).
        if (x + w >= clipX && clipX + clipW >= x && y + h >= clipY && clipY + clipH >= y) {
            if (x < clipX) {
                w = w + x - clipX;
                if (w > clipW) {
                    w = clipW;
                }
                x = clipX;
            } else if (clipW + clipX < w + x) {
                w = clipW + clipX - x;
            }
            if (y < clipY) {
                h -= clipY - y;
                if (h > clipH) {
                    h = clipH;
                }
                y = clipY;
            } else if (clipH + clipY < h + y) {
                h = clipH + clipY - y;
            }
            g.setClip(x, y, w, h);
        } else {
            g.setClip(0, 0, 0, 0);
        }
    }

    /**
     * Thresholds match the help text; below 200 the result is the "none" string, which scene 60
     * compares against before adding a title to the chief's name.
     */
    private static String getRankTitle(int value) {
        if (value >= 1500) return "不落骄阳";
        if (value >= 1100) return "大陆霸主";
        if (value >= 800) return "探险之王";
        if (value >= 500) return "兽人传说";
        if (value >= 200) return "希望之光";
        return "无";
    }

    private static void drawCurrentScene(Graphics g) {
        // Scenes 26 and 37 last one tick but also draw the village, so it stays on screen while
        // they pass.
        if (gameScene == 0 || gameScene == 26 || gameScene == 37) {
            g.drawImage(cimg, 0, 0, ANCHOR_TL);
            // Picks the 22-px frame column of the three animated figures: animFrame & 7 below 4
            // gives offset 22, otherwise 0, so they alternate every four ticks. Each figure reads
            // its own pair of columns, starting 0, 44 and 88 px into manImg.
            tmp = animFrame & 7;
            if (tmp < 4)
                tmp = 22;
            else
                tmp = 0;
            setClipIn(g, PADDING_X + 58, PADDING_Y + 30, 22, 32);
            g.drawImage(manImg, PADDING_X + 58 - tmp, PADDING_Y + 30, ANCHOR_TL);
            setClipIn(g, PADDING_X + 111, PADDING_Y + 110, 22, 32);
            g.drawImage(manImg, PADDING_X + 111 - 44 - tmp, PADDING_Y + 110, ANCHOR_TL);
            setClipIn(g, PADDING_X + 88, PADDING_Y + 138, 22, 32);
            g.drawImage(manImg, PADDING_X + 88 - 88 - tmp, PADDING_Y + 138, ANCHOR_TL);
            // The gull strip holds five 25-px frames played from the last one back; animFrame 7
            // gives 7 % 5 = 2 and offset (4 - 2) * 25 = 50. The second gull runs two frames
            // behind.
            tmp = (4 - animFrame % 5) * 25;
            setClipIn(g, PADDING_X + gull1X, PADDING_Y + gull1Y, 25, 20);
            g.drawImage(seagull, PADDING_X + gull1X - tmp, PADDING_Y + gull1Y, ANCHOR_TL);
            tmp = (4 - (animFrame - 2) % 5) * 25;
            setClipIn(g, PADDING_X + gull2X, PADDING_Y + gull2Y, 25, 20);
            g.drawImage(seagull, PADDING_X + gull2X - tmp, PADDING_Y + gull2Y, ANCHOR_TL);

            // Year and month in sprite digits at the top left.
            drawNumber(g, date / 100 + 1215, PADDING_X + 1, PADDING_Y + 2, true);
            drawNumber(g, date % 100, PADDING_X + 50, PADDING_Y + 2, true);

            g.drawImage(hgImg, PADDING_X + 35, PADDING_Y + 5, ANCHOR_TL);

            // Name plate of the highlighted building at its BUILDING_POS entry.
            setClipIn(g, PADDING_X + BUILDING_POS[buildingIndex][0], PADDING_Y + BUILDING_POS[buildingIndex][1], 72, 23);
            g.drawImage(hnameImg, PADDING_X + BUILDING_POS[buildingIndex][0], PADDING_Y + BUILDING_POS[buildingIndex][1], ANCHOR_TL);
            g.drawString(BUILDING_NAMES[buildingIndex], PADDING_X + BUILDING_POS[buildingIndex][0] + 15, PADDING_Y + BUILDING_POS[buildingIndex][1] + 6, ANCHOR_TL);

            // btn is a strip of 15-px icons: a 15x15 clip with x shifted by a multiple of 15
            // chooses which icon shows. iconImage, flag and headImg are read the same way.
            setClipIn(g, PADDING_X + 5, 188, 15, 15);
            g.drawImage(btn, PADDING_X + 5 - 30, 188, ANCHOR_TL);
            setClipIn(g, 156, 188, 15, 15);
            g.drawImage(btn, 111, 188, ANCHOR_TL);
            // A full-screen request through setClipIn yields the clip window itself, which is the
            // clip left for the next drawing.
            setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        } else if (gameScene == 10) {
            // Status page: levels, gold, chief, reputation and rank, each with its icon.
            drawPanel(g, "兽神圣庙", 1, 0);
            g.setColor(COLOR_GOLD);
            g.drawString("金矿开采 " + miningLevel, PADDING_X + 46, PADDING_Y + 43, ANCHOR_TL);
            g.drawString("战争研究 " + warLevel, PADDING_X + 46, PADDING_Y + 63, ANCHOR_TL);
            g.drawString("农业发展 " + farmLevel, PADDING_X + 46, PADDING_Y + 83, ANCHOR_TL);
            g.drawString("所有资产 " + gold, PADDING_X + 46, PADDING_Y + 103, ANCHOR_TL);
            g.drawString("酋长 " + chiefName, PADDING_X + 46, PADDING_Y + 123, ANCHOR_TL);
            g.drawString("声望 " + reputation, PADDING_X + 46, PADDING_Y + 143, ANCHOR_TL);
            g.drawString("称号 " + getRankTitle(reputation), PADDING_X + 46, PADDING_Y + 163, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 42, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 105, PADDING_Y + 42, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 62, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 30, PADDING_Y + 62, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 82, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 45, PADDING_Y + 82, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 102, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 60, PADDING_Y + 102, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 122, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 135, PADDING_Y + 122, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 142, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 75, PADDING_Y + 142, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 162, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 90, PADDING_Y + 162, ANCHOR_TL);
            setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        } else if (gameScene == 11) {
            // War mill menu; the cursor icon moves 20 px per selectedIndex.
            drawPanel(g, "战争磨坊", 1, 1);
            g.setColor(COLOR_TEXT);
            g.drawString(message, PADDING_X + 58, PADDING_Y + 149, ANCHOR_TL);
            g.setColor(COLOR_GOLD);
            g.drawString("组建军队", PADDING_X + 46, PADDING_Y + 41, ANCHOR_TL);
            g.drawString("解雇战士", PADDING_X + 46, PADDING_Y + 61, ANCHOR_TL);
            g.drawString("治疗伤兵", PADDING_X + 46, PADDING_Y + 81, ANCHOR_TL);
            g.drawString("军队情报", PADDING_X + 46, PADDING_Y + 101, ANCHOR_TL);
            setClipIn(g, PADDING_X + 6, PADDING_Y + 40 + selectedIndex * 20, 15, 15);
            g.drawImage(btn, PADDING_X + 6 - 90, PADDING_Y + 40 + selectedIndex * 20, ANCHOR_TL);
            setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        } else if (gameScene == 12) {
            // Hero altar; needDrawHead selectedIndex + 2 shows portrait column selectedIndex + 1
            // of headImg.
            drawPanel(g, "英雄祭坛", 1, selectedIndex + 2);
            g.setColor(COLOR_TEXT);
            drawY = PADDING_Y + 143;
            drawX = PADDING_X + 52;
            currow = 0;
            while (currow < info.size()) {
                g.drawString(info.elementAt(currow).toString(), drawX, drawY, ANCHOR_TL);
                currow++;
                drawY += fontHeight;
            }
            g.setColor(COLOR_GOLD);
            g.drawString("称号", PADDING_X + 35, PADDING_Y + 30, ANCHOR_TL);
            g.drawString("能力", PADDING_X + 100, PADDING_Y + 30, ANCHOR_TL);
            currow = 0;
            // Four rows from scroll. The navigation code keeps scroll within selectedIndex - 3 ..
            // selectedIndex, so scroll + 3 stays within the eight heroes.
            while (currow < 4) {
                g.drawString(HERO_INFO[scroll + currow][0], PADDING_X + 35, PADDING_Y + 53 + currow * 20, ANCHOR_TL);
                g.drawString(HERO_INFO[scroll + currow][1], PADDING_X + 91, PADDING_Y + 53 + currow * 20, ANCHOR_TL);
                currow++;
            }
            // 上下滚动箭头
            setClipIn(g, PADDING_X + 10, PADDING_Y + 31, 15, 15);
            g.drawImage(btn, PADDING_X + 10 - 60, PADDING_Y + 31, ANCHOR_TL);
            setClipIn(g, PADDING_X + 10, PADDING_Y + 125, 15, 15);
            g.drawImage(btn, PADDING_X + 10 - 75, PADDING_Y + 125, ANCHOR_TL);
            // The cursor row is relative to the visible window.
            setClipIn(g, PADDING_X + 6, PADDING_Y + 50 + (selectedIndex - scroll) * 20, 15, 15);
            g.drawImage(btn, PADDING_X + 6 - 90, PADDING_Y + 50 + (selectedIndex - scroll) * 20, ANCHOR_TL);
            setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        } else if (gameScene == 13) {
            // Storm fortress menu: explore, attack and view map on rows 60, 80 and 100, matching
            // selectedIndex 0..2.
            drawPanel(g, "风暴要塞", 1, 1);
            g.setColor(COLOR_TEXT);
            g.drawString(message, PADDING_X + 58, PADDING_Y + 149, ANCHOR_TL);
            g.setColor(COLOR_GOLD);
            g.drawString("出征探索大陆", PADDING_X + 46, PADDING_Y + 61, ANCHOR_TL);
            g.drawString("攻击敌对种族", PADDING_X + 46, PADDING_Y + 81, ANCHOR_TL);
            g.drawString("察看已知地图", PADDING_X + 46, PADDING_Y + 101, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 60, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25, PADDING_Y + 60, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 80, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 15, PADDING_Y + 80, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 100, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 150, PADDING_Y + 100, ANCHOR_TL);
            setClipIn(g, PADDING_X + 6, PADDING_Y + 60 + selectedIndex * 20, 15, 15);
            g.drawImage(btn, PADDING_X + 6 - 90, PADDING_Y + 60 + selectedIndex * 20, ANCHOR_TL);
            setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        } else if (gameScene == 14) {
            // Palace: current levels and this turn's pending investment per sector with left and
            // right arrows; the gold shown already excludes the pending amounts.
            drawPanel(g, "酋长宫殿", 1, 1);
            g.setColor(COLOR_TEXT);
            g.drawString("请您决定投资额", PADDING_X + 64, PADDING_Y + 149, ANCHOR_TL);
            g.setColor(COLOR_GOLD);
            g.drawString("资金 " + gold + "G", PADDING_X + 46, PADDING_Y + 31, ANCHOR_TL);
            g.drawString("行业", PADDING_X + 46, PADDING_Y + 51, ANCHOR_TL);
            g.drawString("现在数值", PADDING_X + 74, PADDING_Y + 51, ANCHOR_TL);
            g.drawString("投资额", PADDING_X + 128, PADDING_Y + 51, ANCHOR_TL);
            g.drawString("金矿开采 " + miningLevel, PADDING_X + 46, PADDING_Y + 71, ANCHOR_TL);
            g.drawString("战争研究 " + warLevel, PADDING_X + 46, PADDING_Y + 91, ANCHOR_TL);
            g.drawString("农业发展 " + farmLevel, PADDING_X + 46, PADDING_Y + 111, ANCHOR_TL);
            g.drawString(pendingMining + "G", PADDING_X + 162, PADDING_Y + 71, ANCHOR_TR);
            g.drawString(pendingWar + "G", PADDING_X + 162, PADDING_Y + 91, ANCHOR_TR);
            g.drawString(pendingFarm + "G", PADDING_X + 162, PADDING_Y + 111, ANCHOR_TR);
            setClipIn(g, PADDING_X + 118, PADDING_Y + 69, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 118, PADDING_Y + 69, ANCHOR_TL);
            setClipIn(g, PADDING_X + 163, PADDING_Y + 69, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 163 - 7, PADDING_Y + 69, ANCHOR_TL);
            setClipIn(g, PADDING_X + 118, PADDING_Y + 89, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 118, PADDING_Y + 89, ANCHOR_TL);
            setClipIn(g, PADDING_X + 163, PADDING_Y + 89, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 163 - 7, PADDING_Y + 89, ANCHOR_TL);
            setClipIn(g, PADDING_X + 118, PADDING_Y + 109, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 118, PADDING_Y + 109, ANCHOR_TL);
            setClipIn(g, PADDING_X + 163, PADDING_Y + 109, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 163 - 7, PADDING_Y + 109, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 30, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 60, PADDING_Y + 30, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 70, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 105, PADDING_Y + 70, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 90, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 30, PADDING_Y + 90, ANCHOR_TL);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 110, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 45, PADDING_Y + 110, ANCHOR_TL);
            setClipIn(g, PADDING_X + 6, PADDING_Y + 70 + selectedIndex * 20, 15, 15);
            g.drawImage(btn, PADDING_X + 6 - 90, PADDING_Y + 70 + selectedIndex * 20, ANCHOR_TL);
            setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        } else if (gameScene == 15 || gameScene == 25) {
            drawPanel(g, "组建军队", 1, 0);
            g.setColor(COLOR_GOLD);
            g.drawString("战士名称", PADDING_X + 25, PADDING_Y + 30, ANCHOR_TL);
            g.drawString("雇佣价格", PADDING_X + 115, PADDING_Y + 30, ANCHOR_TL);
            tmp = row_count;
            if (row_count > 6) tmp = 6;
            currow = 0;
            while (currow < tmp) {
                g.drawString(SOLDIER_INFO[scroll + currow][0], PADDING_X + 25, PADDING_Y + 50 + currow * 20, ANCHOR_TL);
                g.drawString(SOLDIER_STATS[scroll + currow][2] + "G/人", PADDING_X + 115, PADDING_Y + 50 + currow * 20, ANCHOR_TL);
                currow++;
            }
            if (row_count > 6) {
                setClipIn(g, PADDING_X + 10, PADDING_Y + 31, 15, 15);
                g.drawImage(btn, PADDING_X + 10 - 60, PADDING_Y + 31, ANCHOR_TL);
                setClipIn(g, PADDING_X + 10, PADDING_Y + 165, 15, 15);
                g.drawImage(btn, PADDING_X + 10 - 75, PADDING_Y + 165, ANCHOR_TL);
            }
            setClipIn(g, PADDING_X + 6, PADDING_Y + 50 + (selectedIndex - scroll) * 20, 15, 15);
            g.drawImage(btn, PADDING_X + 6 - 90, PADDING_Y + 50 + (selectedIndex - scroll) * 20, ANCHOR_TL);
        } else if (gameScene == 16) {
            // Refund shown is half the hiring price of the current soldiers, price * count >> 1:
            // seven soldiers at 80G give 280G.
            drawPanel(g, "解雇战士", 1, 0);
            g.setColor(COLOR_GOLD);
            g.drawString("战士名称", PADDING_X + 25, PADDING_Y + 40, ANCHOR_TL);
            g.drawString("解雇价格", PADDING_X + 115, PADDING_Y + 40, ANCHOR_TL);
            fromY = PADDING_Y + 60;
            currow = 0;
            while (currow < 5) {
                if (troopType[currow] <= 0) {
                    g.drawString((currow + 1) + ".无", PADDING_X + 25, PADDING_Y + 60 + currow * 20, ANCHOR_TL);
                } else {
                    tmp = getSoldierCount(currow);
                    g.drawString((currow + 1) + "." + SOLDIER_INFO[troopType[currow] - 1][0] + "(" + tmp + "人)", PADDING_X + 25, fromY, ANCHOR_TL);
                    g.drawString((SOLDIER_STATS[troopType[currow] - 1][2] * tmp >> 1) + "G", PADDING_X + 115, fromY, ANCHOR_TL);
                }
                currow++;
                fromY += 20;
            }
            setClipIn(g, PADDING_X + 6, PADDING_Y + 60 + selectedIndex * 20, 15, 15);
            g.drawImage(btn, PADDING_X + 6 - 90, PADDING_Y + 60 + selectedIndex * 20, ANCHOR_TL);
        } else if (gameScene == 17) {
            // Healing costs a flat tenth of one soldier's price, whatever the damage. A regiment
            // needs it when troopHp is below count * per-soldier defence: with 100 per soldier and
            // troopHp 950 the count is 10 and full is 1000, so it shows 50 / 10 = 5G.
            drawPanel(g, "治疗伤兵", 1, 0);
            g.setColor(COLOR_GOLD);
            g.drawString("战士名称", PADDING_X + 25, PADDING_Y + 40, ANCHOR_TL);
            g.drawString("治疗费用", PADDING_X + 115, PADDING_Y + 40, ANCHOR_TL);
            fromY = PADDING_Y + 60;
            currow = 0;
            while (currow < 5) {
                if (troopType[currow] <= 0) {
                    g.drawString((currow + 1) + ".无", PADDING_X + 25, PADDING_Y + 60 + currow * 20, ANCHOR_TL);
                } else {
                    g.drawString((currow + 1) + "." + SOLDIER_INFO[troopType[currow] - 1][0] + "(" + getSoldierCount(currow) + "人)", PADDING_X + 25, fromY, ANCHOR_TL);
                    if (troopHp[currow] < SOLDIER_STATS[troopType[currow] - 1][1] * getSoldierCount(currow)) {
                        g.drawString((SOLDIER_STATS[troopType[currow] - 1][2] / 10) + "G", PADDING_X + 115, fromY, ANCHOR_TL);
                    } else {
                        g.drawString("无需治疗", PADDING_X + 115, fromY, ANCHOR_TL);
                    }
                }
                currow++;
                fromY += 20;
            }
            setClipIn(g, PADDING_X + 6, PADDING_Y + 60 + selectedIndex * 20, 15, 15);
            g.drawImage(btn, PADDING_X + 6 - 90, PADDING_Y + 60 + selectedIndex * 20, ANCHOR_TL);
        } else if (gameScene == 18) {
            // Army overview with total attack power (hero bonus included) and total defence.
            drawPanel(g, "军队情报", 1, 0);
            g.setColor(COLOR_GOLD);
            g.drawString("军队战斗力 " + getArmyPower(), PADDING_X + 25, PADDING_Y + 140, ANCHOR_TL);
            g.drawString("军队防御度 " + getArmyDefense(), PADDING_X + 25, PADDING_Y + 160, ANCHOR_TL);
            fromY = PADDING_Y + 30;
            currow = 0;
            while (currow < 5) {
                if (troopType[currow] <= 0) {
                    g.drawString((currow + 1) + ".无", PADDING_X + 25, fromY, ANCHOR_TL);
                } else {
                    g.drawString((currow + 1) + "." + SOLDIER_INFO[troopType[currow] - 1][0] + "(" + getSoldierCount(currow) + "人)", PADDING_X + 25, fromY, ANCHOR_TL);
                }
                currow++;
                fromY += 20;
            }
            setClipIn(g, PADDING_X + 6, PADDING_Y + 30 + selectedIndex * 20, 15, 15);
            g.drawImage(btn, PADDING_X + 6 - 90, PADDING_Y + 30 + selectedIndex * 20, ANCHOR_TL);
        } else if (gameScene == 19) {
            // Race selection; each race shows its flag frame and a defeated marker when its bit is
            // set in defeatedMask.
            drawPanel(g, "选择势力", 1, 1);
            g.setColor(COLOR_TEXT);
            g.drawString(message, PADDING_X + 58, PADDING_Y + 149, ANCHOR_TL);
            g.setColor(COLOR_GOLD);
            currow = 0;
            while (currow < 5) {
                setClipIn(g, PADDING_X + 25, PADDING_Y + 30 + currow * 20, 15, 15);
                g.drawImage(flag, PADDING_X + 25 - currow * 15, PADDING_Y + 30 + currow * 20, ANCHOR_TL);
                setClipIn(g, PADDING_X, PADDING_Y, PANEL_WIDTH, PANEL_HEIGHT);
                g.drawString(RACE_NAMES[currow], PADDING_X + 45, PADDING_Y + 30 + currow * 20, ANCHOR_TL);
                if ((defeatedMask & 1 << currow) != 0) {
                    g.drawString("已击败", PADDING_X + PANEL_WIDTH - 1, PADDING_Y + 30 + currow * 20, ANCHOR_TR);
                }
                currow++;
            }
            setClipIn(g, PADDING_X + 6, PADDING_Y + 30 + selectedIndex * 20, 15, 15);
            g.drawImage(btn, PADDING_X + 6 - 90, PADDING_Y + 30 + selectedIndex * 20, ANCHOR_TL);
        } else if (gameScene == 20 || gameScene == 23) {
            // Unit card for scene 20 (a kind from the hire list) and 23 (the kind in the selected
            // regiment). 129 = 128 | 1 gives head column 0 with the tall mborder frame.
            drawPanel(g, (gameScene == 20 ? "雇佣军队" : "军队页面"), 1, 128 + 1);
            g.setColor(COLOR_GOLD);
            int kind;
            if (gameScene == 20) {
                kind = selectedIndex;
            } else {
                kind = troopType[selectedIndex] - 1;
            }
            g.drawString(SOLDIER_INFO[kind][0], PADDING_X + 72, PADDING_Y + 30, ANCHOR_TL);
            g.drawString("攻击力: " + SOLDIER_STATS[kind][0], PADDING_X + 72, PADDING_Y + 46, ANCHOR_TL);
            g.drawString("防御度: " + SOLDIER_STATS[kind][1], PADDING_X + 72, PADDING_Y + 62, ANCHOR_TL);
            g.drawString("　价格: " + SOLDIER_STATS[kind][2] + "G/人", PADDING_X + 72, PADDING_Y + 78, ANCHOR_TL);
            g.setColor(COLOR_TEXT);
            drawY = PADDING_Y + 115;
            drawX = PADDING_X + 52;
            currow = 0;
            while (currow < info.size()) {
                g.drawString(info.elementAt(currow).toString(), drawX, drawY, ANCHOR_TL);
                currow++;
                drawY += fontHeight;
            }
            setClipIn(g, PADDING_X + 20, PADDING_Y + 30, 40, 40);
            g.drawImage(shipBorderImg, PADDING_X + 20, PADDING_Y + 30, ANCHOR_TL);
            // The unit strip has one 40-px column per kind; this card shows its top row.
            g.drawImage(shipImg, PADDING_X + 20 - kind * 40, PADDING_Y + 30, ANCHOR_TL);
        } else if (gameScene == 21) {
            // Dismiss confirmation; the price shown is half the hiring price per soldier.
            drawPanel(g, "解雇军队", 1, 1);
            g.setColor(COLOR_GOLD);
            g.drawString(SOLDIER_INFO[troopType[selectedIndex] - 1][0], PADDING_X + 72, PADDING_Y + 42, ANCHOR_TL);
            g.drawString("攻击力: " + SOLDIER_STATS[troopType[selectedIndex] - 1][0], PADDING_X + 20, PADDING_Y + 80, ANCHOR_TL);
            g.drawString("防御度: " + SOLDIER_STATS[troopType[selectedIndex] - 1][1], PADDING_X + 20, PADDING_Y + 96, ANCHOR_TL);
            g.drawString("　价格: " + (SOLDIER_STATS[troopType[selectedIndex] - 1][2] >> 1) + "G/人", PADDING_X + 20, PADDING_Y + 112, ANCHOR_TL);
            g.setColor(COLOR_TEXT);
            g.drawString("真的解雇该军队吗?", PADDING_X + 52, PADDING_Y + 149, ANCHOR_TL);
            setClipIn(g, PADDING_X + 20, PADDING_Y + 30, 40, 40);
            g.drawImage(shipBorderImg, PADDING_X + 20, PADDING_Y + 30, ANCHOR_TL);
            g.drawImage(shipImg, PADDING_X + 20 - (troopType[selectedIndex] - 1) * 40, PADDING_Y + 30, ANCHOR_TL);
        } else if (gameScene == 24) {
            // Expedition cost dialog; left and right change the amount.
            drawPanel(g, "出征探索大陆", 1, 1);
            g.setColor(COLOR_TEXT);
            g.drawString(message, PADDING_X + 58, PADDING_Y + 149, ANCHOR_TL);
            g.setColor(COLOR_GOLD);
            g.drawString("出征费用", PADDING_X + 50, PADDING_Y + 67, ANCHOR_TL);
            g.drawString(expeditionCost + "G", PADDING_X + 162, PADDING_Y + 70, ANCHOR_TR);
            setClipIn(g, PADDING_X + 25, PADDING_Y + 65, 15, 15);
            g.drawImage(iconImage, PADDING_X + 25 - 120, PADDING_Y + 65, ANCHOR_TL);
            setClipIn(g, PADDING_X + 118, PADDING_Y + 64, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 118, PADDING_Y + 64, ANCHOR_TL);
            setClipIn(g, PADDING_X + 163, PADDING_Y + 64, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 163 - 7, PADDING_Y + 64, ANCHOR_TL);
        } else if (gameScene == 27) {
            // Known-map view: the map is drawn 10 px left of the panel, and a black 20-px column
            // on the right carries the map title.
            g.drawImage(mapImg, PADDING_X - 10, PADDING_Y, ANCHOR_TL);
            g.setColor(0);
            g.fillRect(PADDING_X + PANEL_WIDTH - 20, PADDING_Y, 20, PANEL_HEIGHT);
            g.drawImage(mapTitleImg, PADDING_X + PANEL_WIDTH - 18, PADDING_Y + 104, Graphics.VCENTER | Graphics.LEFT);
            // 遮住尚未探索的区域
            currow = 0;
            // Blacks out the cells of unseen events. A region with bit 0x10 shows all five;
            // otherwise events at or above the seen count stay covered. Example:
            // exploreProgress[2] = 3 covers events 3 and 4, rows 13 and 14 of EVENT_EFFECTS, whose
            // columns 2..5 give the cell.
            while (currow < 10) {
                innerIndex = 0;
                while (innerIndex < 5) {
                    if ((exploreProgress[currow] & 0x10) == 0 && (exploreProgress[currow] & 0xf) <= innerIndex) {
                        tmp = currow * 5 + innerIndex;
                        g.fillRect(PADDING_X + EVENT_EFFECTS[tmp][2], PADDING_Y + EVENT_EFFECTS[tmp][3], EVENT_EFFECTS[tmp][4], EVENT_EFFECTS[tmp][5]);
                    }
                    innerIndex++;
                }
                currow++;
            }
        } else if (gameScene == 28) {
            // Quantity dialog; gold is charged as the amount changes, so the funds shown already
            // exclude the soldiers chosen so far.
            drawPanel(g, "雇佣军队", 1, 1);
            g.setColor(COLOR_GOLD);
            g.drawString(SOLDIER_INFO[selectedIndex][0], PADDING_X + 72, PADDING_Y + 30, ANCHOR_TL);
            g.drawString("价格: " + SOLDIER_STATS[selectedIndex][2] + "G/人", PADDING_X + 72, PADDING_Y + 46, ANCHOR_TL);
            g.drawString("资金: " + gold + "G", PADDING_X + 72, PADDING_Y + 62, ANCHOR_TL);
            g.drawString("数量(1-" + row_count + ")", PADDING_X + 88, PADDING_Y + 85, ANCHOR_TC);
            g.drawString(amount + "", PADDING_X + 88, PADDING_Y + 107, ANCHOR_TC);
            setClipIn(g, PADDING_X + 60, PADDING_Y + 105, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 60, PADDING_Y + 105, ANCHOR_TL);
            setClipIn(g, PADDING_X + 105, PADDING_Y + 105, 7, 16);
            g.drawImage(arrowImg, PADDING_X + 105 - 7, PADDING_Y + 105, ANCHOR_TL);
            setClipIn(g, PADDING_X, PADDING_Y, PANEL_WIDTH, PANEL_HEIGHT);
            g.setColor(COLOR_TEXT);
            g.drawString("需要雇佣的数量", PADDING_X + 52, PADDING_Y + 143, ANCHOR_TL);
            setClipIn(g, PADDING_X + 20, PADDING_Y + 30, 40, 40);
            g.drawImage(shipBorderImg, PADDING_X + 20, PADDING_Y + 30, ANCHOR_TL);
            g.drawImage(shipImg, PADDING_X + 20 - selectedIndex * 40, PADDING_Y + 30, ANCHOR_TL);
        } else if (gameScene == 35) {
            // Expedition walk. The region name comes from the committed cost; the beast moves
            // right with animFrame and cycles three 56-px frames every 8 px, and the speech bubble
            // changes frame past 80 px.
            g.setColor(0);
            g.fillRect(PADDING_X, PADDING_Y, PANEL_WIDTH, PANEL_HEIGHT);
            g.setColor(COLOR_GOLD);
            g.drawString("来到 " + MAP_LIST[getMapLevel(expeditionCost)], PADDING_X + 88, PADDING_Y + 10, ANCHOR_TC);
            g.drawImage(goImg, PADDING_X, PADDING_Y + 38, ANCHOR_TL);
            setClipIn(g, PADDING_X + animFrame, PADDING_Y + 97, 56, 49);
            g.drawImage(beastImg, PADDING_X + animFrame - (animFrame / 4 % 6 >> 1) * 56, PADDING_Y + 97, ANCHOR_TL);
            setClipIn(g, PADDING_X + animFrame + 50, PADDING_Y + 75, 25, 29);
            g.drawImage(speakImg, PADDING_X + animFrame + 50 - (animFrame > 80 ? 1 : 0) * 25, PADDING_Y + 75, ANCHOR_TL);
        } else if (gameScene == 36) {
            // Expedition result: the wrapped event text in a bordered box beside portrait column
            // 6.
            drawPanel(g, "出征探索大陆", 1, 0);
            g.drawImage(mborder, PADDING_X + 40, PADDING_Y + 60, ANCHOR_TL);
            g.setColor(COLOR_TEXT);
            drawX = PADDING_X + 60;
            drawY = PADDING_Y + 77;
            currow = 0;
            while (currow < info.size()) {
                g.drawString(info.elementAt(currow).toString(), drawX, drawY, ANCHOR_TL);
                currow++;
                drawY += fontHeight;
            }
            setClipIn(g, PADDING_X + 8, PADDING_Y + 93, 25, 25);
            g.drawImage(headImg, PADDING_X + 8 - 150, PADDING_Y + 93, ANCHOR_TL);
        } else if (gameScene == 41 || gameScene == 44) {
            // Scene 41 is the monthly report with a date heading; scene 44 is the raid loss
            // report, which starts higher because it has no date line.
            g.drawImage(bborder, PADDING_X + 6, PADDING_Y + 34, ANCHOR_TL);
            drawX = PADDING_X + 25;
            if (gameScene == 41) {
                g.setColor(0);
                g.drawString((date / 100 + 1215) + "年" + (date % 100) + "月", PADDING_X + 88, PADDING_Y + 50, ANCHOR_TC);
                drawY = PADDING_Y + 70;
            } else {
                drawY = PADDING_Y + 54;
            }
            g.setColor(COLOR_TEXT);
            currow = 0;
            while (currow < info.size()) {
                g.drawString(info.elementAt(currow).toString(), drawX, drawY, ANCHOR_TL);
                currow++;
                drawY += fontHeight;
            }
            setClipIn(g, PADDING_X + 5, PADDING_Y + PANEL_HEIGHT - 20, 15, 15);
            g.drawImage(btn, PADDING_X + 5, PADDING_Y + PANEL_HEIGHT - 20, ANCHOR_TL);
            setClipIn(g, PADDING_X + PANEL_WIDTH - 20, PADDING_Y + PANEL_HEIGHT - 20, 15, 15);
            g.drawImage(btn, PADDING_X + PANEL_WIDTH - 35, PADDING_Y + PANEL_HEIGHT - 20, ANCHOR_TL);
        } else if (gameScene >= 50 && gameScene <= 55) {
            // 战斗画面
            g.setColor(0);
            // Shared battle screen for scenes 50..55: wind and power bars, both sides' total
            // defence, portraits or race flag, and the five regiment rows.
            g.fillRect(PADDING_X, PADDING_Y, PANEL_WIDTH, PANEL_HEIGHT);
            g.drawImage(waterImg, PADDING_X, PADDING_Y + 38, ANCHOR_TL);
            g.setColor(0xFFFFFF);
            g.fillRect(PADDING_X + 61, PADDING_Y + 178, 70, 4);
            g.fillRect(PADDING_X + 61, PADDING_Y + 193, 70, 4);
            if (gameScene >= 51 && gameScene <= 55) {
                // 风向和攻击力条
                g.setColor(11154176);
                // The wind marker fills cell wind of seven 10-px cells; wind 3 sits on the tick at
                // x 95 and is neutral.
                g.fillRect(PADDING_X + 61 + wind * 10, PADDING_Y + 178, 10, 4);
                // Power bar: animFrame 0..10 rises and 11..19 falls back as 20 - animFrame, 7 px
                // per step, so animFrame 14 draws 6 * 7 = 42 px.
                g.setColor(13226);
                tmp = animFrame;
                if (animFrame > 10) {
                    tmp = 20 - animFrame;
                }
                g.fillRect(PADDING_X + 61, PADDING_Y + 193, tmp * 7, 4);
            }
            g.setColor(16733525);
            g.drawRect(PADDING_X + 60, PADDING_Y + 177, 71, 5);
            g.setColor(5592575);
            g.drawRect(PADDING_X + 60, PADDING_Y + 192, 71, 5);
            g.setColor(16733525);
            g.drawLine(PADDING_X + 95, PADDING_Y + 177, PADDING_X + 95, PADDING_Y + 182);
            setClipIn(g, PADDING_X + 10, PADDING_Y + 173, 26, 13);
            g.drawImage(font1Img, PADDING_X + 10, PADDING_Y + 173, ANCHOR_TL);
            setClipIn(g, PADDING_X + 10, PADDING_Y + 188, 26, 13);
            g.drawImage(font1Img, PADDING_X + 10 - 26, PADDING_Y + 188, ANCHOR_TL);
            setClipIn(g, PADDING_X + 46, PADDING_Y + 173, 13, 13);
            g.drawImage(font1Img, PADDING_X + 46 - 52, PADDING_Y + 173, ANCHOR_TL);
            setClipIn(g, PADDING_X + 133, PADDING_Y + 173, 13, 13);
            g.drawImage(font1Img, PADDING_X + 133 - 65, PADDING_Y + 173, ANCHOR_TL);
            setClipIn(g, PADDING_X + 133, PADDING_Y + 188, 26, 13);
            g.drawImage(font1Img, PADDING_X + 133 - 78, PADDING_Y + 188, ANCHOR_TL);
            drawNumber(g, getArmyDefense(), PADDING_X + 35, PADDING_Y + 13, true);
            drawNumber(g, getEnemyDefense(), PADDING_X + 120, PADDING_Y + 13, true);
            setClipIn(g, PADDING_X + 7, PADDING_Y + 4, 25, 25);
            g.drawImage(headImg, PADDING_X + 7 - 150, PADDING_Y + 4, ANCHOR_TL);
            // raidMonth -1 marks a raid, shown with portrait column 8; a campaign shows the flag
            // of the race in selectedIndex.
            if (raidMonth == -1) {
                setClipIn(g, PADDING_X + 95, PADDING_Y + 4, 25, 25);
                g.drawImage(headImg, PADDING_X + 95 - 200, PADDING_Y + 4, ANCHOR_TL);
            } else {
                setClipIn(g, PADDING_X + 100, PADDING_Y + 10, 15, 15);
                g.drawImage(flag, PADDING_X + 100 - selectedIndex * 15, PADDING_Y + 10, ANCHOR_TL);
            }
            // Scene 50 slides both sides in until tmp caps at 40; later scenes draw them in place.
            // Odd slots are set 25 px toward the centre so the five rows, 23 px apart, stagger.
            if (gameScene == 50) {
                tmp = animFrame;
                if (tmp > 40) {
                    tmp = 40;
                }
            } else {
                tmp = 40;
            }
            drawY = PADDING_Y + 36;
            drawX = PADDING_X + tmp - 40;
            fromX = PADDING_X + PANEL_WIDTH - tmp;
            currow = 0;
            while (currow < 5) {
                if (troopType[currow] > 0) {
                    setClipIn(g, drawX + ((currow & 1) == 0 ? 0 : 25), drawY, 40, 40);
                    // Player units use the second 40-px row of shipImg, hence y - 40; enemy units
                    // use the first row.
                    g.drawImage(shipImg, drawX + ((currow & 1) == 0 ? 0 : 25) - (troopType[currow] - 1) * 40, drawY - 40, ANCHOR_TL);
                    drawNumber(g, getSoldierCount(currow), drawX + ((currow & 1) == 0 ? 0 : 25) + 28, drawY + 32, false);
                }
                if (enemyType[currow] > 0) {
                    setClipIn(g, fromX - ((currow & 1) == 0 ? 0 : 25), drawY, 40, 40);
                    g.drawImage(shipImg, fromX - ((currow & 1) == 0 ? 0 : 25) - (enemyType[currow] - 1) * 40, drawY, ANCHOR_TL);
                    drawNumber(g, getEnemySoldierCount(currow), fromX - ((currow & 1) == 0 ? 0 : 25) + 28, drawY + 32, false);
                }
                currow++;
                drawY += 23;
            }
            // After the slide the third 131-px banner of font2Img blinks; animFrame grows by 3 a
            // tick, so (animFrame - 40) / 3 flips parity every tick.
            if (gameScene == 50 && animFrame > 40) {
                tmp = (animFrame - 40) / 3;
                if ((tmp & 1) == 0) {
                    setClipIn(g, PADDING_X + 22, PADDING_Y + 88, 131, 31);
                    g.drawImage(font2Img, PADDING_X + 22 - 262, PADDING_Y + 88, ANCHOR_TL);
                }
            } else if (gameScene == 52) {
                // 炮弹飞行
                setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                currow = 0;
                while (currow < 5) {
                    // Player shots fly from each living regiment to its target on the right; the
                    // enemy branch mirrors this.
                    if (turnSide == 0) {
                        if (troopType[currow] > 0) {
                            fromX = PADDING_X + ((currow & 1) == 0 ? 20 : 45);
                            fromY = PADDING_Y + 60 + currow * 23;
                            toX = PADDING_X + PANEL_WIDTH - ((targets[currow] & 1) == 0 ? 20 : 45);
                            toY = PADDING_Y + 60 + targets[currow] * 23;
                            drawX = fromX + (toX - fromX) * animStep / (BOMB_ARC.length - 1);
                            // The bomb moves linearly from shooter to target over BOMB_ARC.length
                            // - 1 = 16 steps, and BOMB_ARC lifts it into an arc. Example: at
                            // animStep 8 it is halfway across and 20 px above the straight line.
                            drawY = fromY + (toY - fromY) * animStep / (BOMB_ARC.length - 1) + BOMB_ARC[animStep];
                            g.drawImage(bombImg, drawX, drawY, ANCHOR_TL);
                        }
                    } else if (enemyType[currow] > 0) {
                        fromX = PADDING_X + PANEL_WIDTH - ((currow & 1) == 0 ? 20 : 45);
                        fromY = PADDING_Y + 60 + currow * 23;
                        toX = PADDING_X + ((targets[currow] & 1) == 0 ? 20 : 45);
                        toY = PADDING_Y + 60 + targets[currow] * 23;
                        drawX = fromX + (toX - fromX) * animStep / (BOMB_ARC.length - 1);
                        drawY = fromY + (toY - fromY) * animStep / (BOMB_ARC.length - 1) + BOMB_ARC[animStep];
                        g.drawImage(bombImg, drawX, drawY, ANCHOR_TL);
                    }
                    currow++;
                }
            } else if (gameScene == 53) {
                // 爆炸
                if (animStep < 4) {
                    // Four 30-px explosion frames on each defender slot marked -1 in targets.
                    currow = 0;
                    while (currow < 5) {
                        if (targets[currow] < 0) {
                            if (turnSide == 0) {
                                toX = PADDING_X + PANEL_WIDTH - ((currow & 1) == 0 ? 40 : 65);
                            } else {
                                toX = PADDING_X + ((currow & 1) == 0 ? 0 : 25);
                            }
                            toY = PADDING_Y + 55 + currow * 23;
                            setClipIn(g, toX, toY, 30, 21);
                            g.drawImage(boomImg, toX - animStep * 30, toY, ANCHOR_TL);
                        }
                        currow++;
                    }
                }
            } else if (gameScene == 55) {
                // End banner: the first frame when the player's shot ended the battle, the second
                // when the enemy's did.
                setClipIn(g, PADDING_X + 22, PADDING_Y + 88, 131, 31);
                g.drawImage(font2Img, PADDING_X + 22 - (turnSide == 0 ? 0 : 131), PADDING_Y + 88, ANCHOR_TL);
            }
        }
        g.setClip(0, 0, PANEL_WIDTH, PANEL_HEIGHT);
    }

    // 按出征费用决定到达的区域
    private static int getMapLevel(int cost) {
        // Regions come in 500G bands from 600 upward: 1250G gives region 2, and the 5000G maximum
        // gives 9.
        if (cost >= 4600) return 9;
        if (cost >= 4100) return 8;
        if (cost >= 3600) return 7;
        if (cost >= 3100) return 6;
        if (cost >= 2600) return 5;
        if (cost >= 2100) return 4;
        if (cost >= 1600) return 3;
        if (cost >= 1100) return 2;
        if (cost >= 600) return 1;
        return 0;
    }

    /**
     * Counts occupied slots, which is also the number of armies a side brings to a shot.
     */
    private static int countActiveArmies() {
        int count = 0;
        for (int b = 0; b < 5; b++)
            if (troopType[b] > 0) {
                count++;
            }
        return count;
    }

    private static int countEnemyArmies() {
        int count = 0;
        for (int b = 0; b < 5; b++)
            if (enemyType[b] > 0) {
                count++;
            }
        return count;
    }

    /**
     * Surviving raiders, carried into raidForce when a raid is lost.
     */
    private static int sumEnemyUnits() {
        int total = 0;
        for (int b = 0; b < 5; b++)
            total += getEnemySoldierCount(b);
        return total;
    }

    /**
     * 得到军队战力
     */
    private static int getArmyPower() {
        // Each regiment adds per-soldier attack times soldier count; attackBonus is added once.
        // Ten kind-1 soldiers (30 each) with a +500 hero give 800.
        int total = 0;
        for (int b = 0; b < 5; b++) {
            if (troopType[b] > 0) {
                total += SOLDIER_STATS[troopType[b] - 1][0] * getSoldierCount(b);
            }
        }
        return total + attackBonus;
    }

    /**
     * No bonus applies to enemies.
     */
    private static int getEnemyPower() {
        int total = 0;
        for (int b = 0; b < 5; b++) {
            if (enemyType[b] > 0) {
                total += SOLDIER_STATS[enemyType[b] - 1][0] * getEnemySoldierCount(b);
            }
        }
        return total;
    }

    // 军队防御度
    private static int getArmyDefense() {
        // Total defence is the sum of regiment troopHp; the battle ends when either side's sum
        // reaches 0.
        int total = 0;
        for (int b = 0; b < 5; b++) {
            if (troopType[b] > 0) {
                total += troopHp[b];
            }
        }
        return total;
    }

    private static int getEnemyDefense() {
        int total = 0;
        for (int b = 0; b < 5; b++) {
            if (enemyType[b] > 0) total += enemyHp[b];
        }
        return total;
    }

    // 计算士兵数量
    private static int getSoldierCount(int i) {
        // Rounds up: per-soldier defence 100 and troopHp 950 give (950 + 99) / 100 = 10, so a
        // wounded soldier counts until his whole share is gone; troopHp 0 gives 0.
        if (troopType[i] <= 0)
            return 0;
        return (troopHp[i] + SOLDIER_STATS[troopType[i] - 1][1] - 1) / SOLDIER_STATS[troopType[i] - 1][1];
    }

    // 计算敌方士兵数量
    private static int getEnemySoldierCount(int i) {
        if (enemyType[i] <= 0)
            return 0;
        // Enemy counts are stored and recomputed with the same rounding after damage in scene 53.
        return enemyCount[i];
    }

    /**
     * Game loop: one tick per pass, dispatching on State, then a synchronous repaint, then a sleep
     * that pads the tick to threadDelay.
     */
    public void run() {
        while (true) {
            // Leaving here is the only way this thread ends; threadStopped lets the next
            // showNotify start a fresh thread, and a pending exit request destroys the MIDlet
            // instead.
            if (paused) {
                SMIDlet.threadStopped = true;
                if (SMIDlet.exitRequested) midlet.notifyDestroyed();
                return;
            }
            frameStart = System.currentTimeMillis();
            switch (State) {
                case 0:
                    // The first tick only records preState and yields, so the splash loaded by the
                    // constructor is painted before the setup below.
                    if (preState != 0) {
                        preState = 0;
                        threadDelay = 1;
                        break;
                    }
                    troopType = new int[5];
                    troopHp = new int[5];
                    enemyType = new int[5];
                    enemyCount = new int[5];
                    enemyHp = new int[5];
                    targets = new int[5];
                    exploreProgress = new byte[10];
                    score = 0;
                    // Lines per State 17 page: panel height minus a title band, divided by the
                    // line pitch. If fontHeight were 14 this would be (208 - 34) / 15 = 11.
                    linesPerPage = (PANEL_HEIGHT - (fontHeight + 20)) / (fontHeight + 1);
                    softKey = 0;
                    isDirty = false;
                    resumeState = -1;
                    chiefName = "我是谁";
                    phoneNumber = "13";
                    // The clip window starts as the whole panel so setClipIn does not cut the
                    // menus.
                    clipX = PADDING_X;
                    clipY = PADDING_Y;
                    clipW = PANEL_WIDTH;
                    clipH = PANEL_HEIGHT;
                    selectedIndex = 0;
                    row_count = MAIN_MENU.length;
                    rd = new Random();
                    okCommand = new Command("确定", Command.OK, 1);
                    backCommand = new Command("返回", Command.BACK, 1);
                    initSound();
                    cimg = null;
                    cimg = loadImage("/logo.png");
                    State = 1;
                    amount = 0;
                    hintFlag = true;
                    vibFlag = true;
                    soundFlag = true;
                    // Stored settings, score, name and phone number replace the defaults above
                    // when the record exists.
                    loadInit();
                    // The logo stays up for 2.2 s before State 1.
                    threadDelay = 2200;
                    break;
                case 1:
                    // Moves to the loading state, which loads images and paints the progress bar.
                    threadDelay = 1;
                    State = 100;
                    preState = 1;
                    break;
                case 2:
                    // The title is up; State 3 then waits for a key.
                    preState = 2;
                    threadDelay = 1;
                    State = 3;
                    break;
                case 3:
                    threadDelay = 200;
                    // The first frame after the title (preState 2) arms awaitingKey. The next key
                    // press clears it, which opens the main menu.
                    if (preState == 2) {
                        awaitingKey = true;
                    } else if (!awaitingKey) {
                        State = 20;
                        row_count = MAIN_MENU.length;
                        selectedIndex = 0;
                        threadDelay = 1;
                    }
                    preState = 3;
                    break;
                case 4:
                case 16:// 滚动文字页面
                    preState = State;
                    // Down, pressed or held, adds 3 extra pixels per tick.
                    if (command == 2 || heldKey == 2) {
                        scroll += 3;
                        command = 0;
                    }
                    threadDelay = 100;
                    scroll++;
                    // One pixel per 100 ms tick; the text ends once scroll - 110 reaches the full
                    // text height, that is when the last line has risen out of the 110-px window.
                    // State 16 also ends on the right soft key.
                    if (scroll - 110 < info.size() * (fontHeight + 1) && (State != 16 || softKey != KEY_SOFT_RIGHT)) {
                        break;
                    }
                    // State 16 returns to its caller. For State 4, the ending text, end1.png is
                    // painted by State 5's paint case at the end of this tick, after the settings
                    // record (with the final score) is saved.
                    if (State == 16) {
                        State = returnState;
                        awaitingKey = false;
                    } else {
                        cimg = null;
                        cimg = loadImage("/end1.png");
                        saveInitData();
                        State = 5;
                    }
                    threadDelay = 1;
                    scroll = 0;
                    softKey = 0;
                    break;
                case 5:
                    // Clears startFlag and loads the title for State 2; State 19 leaves the
                    // picture painted on the previous tick up until a key is pressed.
                    startFlag = false;
                    cimg = null;
                    cimg = loadImage("/title.png");
                    showBlank(-1, 2);
                    break;
                case 9:
                case 17:
                case 18:
                case 19:
                    threadDelay = 100;
                    // The first frame of a page only arms awaitingKey. keyPressed clears it, and
                    // that counts as dismissal.
                    if (preState != State) {
                        awaitingKey = true;
                        preState = State;
                        break;
                    }
                    // Only the page states 17..19 count down; State 9 waits for a key.
                    if (closeTimer > 0 && State >= 17) closeTimer--;
                    // States 9 and 17 scroll by line. A press acts at once; a held key acts every
                    // second tick because keyRepeatCount + 1 & 1 toggles between 1 and 0.
                    // Scrolling stops at 0 and when the last page is in view.
                    if (State <= 17) {
                        tmp = 0;
                        if (command != 0) {
                            tmp = command;
                            command = 0;
                            keyRepeatCount = 0;
                        } else if (heldKey != 0) {
                            keyRepeatCount = keyRepeatCount + 1 & 1;
                            if (keyRepeatCount == 0) tmp = heldKey;
                        }
                        if (tmp < 0) {
                            if (scroll > 0) {
                                scroll--;
                            }
                        } else if (tmp > 0 && scroll + (State == 8 ? linesPerPage - 1 : linesPerPage) < (State == 9 ? 10 : info.size())) {
                            scroll++;
                        }
                    }

                    // The page closes when the timer reaches 0 or when a key press has cleared
                    // awaitingKey.
                    if (State >= 17 && closeTimer == 0 || !awaitingKey) {
                        // State 9 goes to 24 while resumeState is -1, otherwise resets it and goes
                        // to the title.
                        if (State == 9) {
                            if (resumeState < 0) {
                                State = 24;
                            } else {
                                resumeState = -1;
                                State = 2;
                            }
                        } else {
                            State = returnState;
                        }
                        awaitingKey = false;
                        threadDelay = 1;
                        softKey = 0;
                    }
                    break;
                case 11:// 输入酋长名字
                // The canvas is not current while a TextBox is up, so the loop idles and skips the
                // repaint below.
                case 14:// 输入手机号码
                    threadDelay = 120;
                    preState = State;
                    break;
                case 12:
                    tmp = 0;
                    // Advisor introduction shown after the chief's name is entered; closing it
                    // leads to State 13.
                    showScrollingText("尊敬的酋长你好！\n我是您的辅佐长老，我叫洛克。您知道我们兽人在这个大陆上的地位非常低，甚至有很多的同胞还是其他种族的奴隶，这是因为在以往的几次战争中，我们兽人都失败了。但现在我们有了您，尊敬的酋长，希望您能带领我们走出这耻辱！下面我将告诉你，如何治理一个兽人部落和完成身为一个酋长的使命。在部落的酋长宫殿中，可以投资金矿开采、战争研究和农业发展。投资金矿开采可以增加收入，投资战争研究和农业发展可以招募到新的战士种类，并且农业发展决定你招募士兵的总数量。在部落的的英雄祭坛中能够招到中有各种能力的英雄。有一定的势力之后，你可以从风暴要塞去出征探险，会有意想不到的收获！做为一个酋长，你要带领你的族人，消灭全部的5个敌对种族，使我们的部落成为这个大陆上唯一的主人！好了，马上开始你的酋长生涯吧！", 13);
                    break;
                case 13:
                    // Resets stats for the difficulty chosen in State 21, then loads the village
                    // and starts its reveal; play continues in State 40 on the village scene.
                    initGameData();
                    startNewGame();
                    threadDelay = 1;
                    gameScene = 0;
                    State = 40;
                    break;
                case 20:// 游戏主菜单
                case 21:// 游戏难度
                case 22:// 游戏暂停菜单
                case 23:
                case 24:
                    // Menu states run handleKeyAction every 120 ms.
                    threadDelay = 120;
                    preState = State;
                    handleKeyAction();
                    break;
                case 40:// 游戏界面
                    // In-game logic runs every 130 ms unless a scene sets another delay.
                    threadDelay = 130;
                    preState = 40;
                    updateScene();
                    break;
                case 61: {
                    String content;
                    try {
                        // The upload blocks this thread until the request finishes; the reply, or
                        // the failure text, is then shown as a page that returns to the title.
                        content = fetchResponse("http://upload.example/weiqi/upload.jsp?score=" + score + "&mobileid=" + phoneNumber);
                    } catch (IOException e) {
                        content = null;
                    }
                    if (content == null) content = "上传失败";
                    preState = 61;
                    handlePage("上传得分", content, -1, 2);
                    break;
                }
                case 100:// 加载页面
                    // First tick: load every image while painting progress at 50, 60, 80 and 100
                    // %, then hold the full bar 1.8 s; the second tick swaps in the title.
                    if (preState != 100) {
                        loadAllImages();
                        System.gc();
                        handleLoadDataFrame((byte) 100);
                        preState = 100;
                        threadDelay = 1800;
                        break;
                    }
                    cimg = null;
                    cimg = loadImage("/title.png");
                    State = 2;
                    threadDelay = 1;
                    break;
            }
            // The loop waits for paint to clear isRepainting, so the next update does not change
            // shared fields while a frame is being drawn.
            if (State != 11 && State != 14) {
                isRepainting = true;
                repaint();
                serviceRepaints();
                while (isRepainting) ;
            }
            frameElapsed = System.currentTimeMillis() - frameStart;
            // Only the rest of the tick is slept: threadDelay 130 with 40 ms of work sleeps 90 ms,
            // and a tick longer than threadDelay does not sleep.
            if (frameElapsed < threadDelay) {
                try {
                    Thread.sleep(threadDelay - frameElapsed);
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * 处理菜单按键事件
     */
    private void handleKeyAction() {
        // Right soft backs out: main menu to title, difficulty list to main menu, pause menu to
        // the game.
        if (softKey == KEY_SOFT_RIGHT) {
            switch (State) {
                case 20:
                    State = 2;
                    break;
                case 21:
                    State = 20;
                    selectedIndex = 0;
                    row_count = MAIN_MENU.length;
                    break;
                case 22:
                    State = 40;
                    break;
            }
        } else if (softKey != KEY_SOFT_LEFT && softKey != KEY_BACK && softKey != KEY_FIRE) {
            tmp = 0;
            if (command != 0) {
                tmp = command;
                command = 0;
                keyRepeatCount = 0;
            } else if (heldKey != 0) {
                keyRepeatCount = keyRepeatCount + 1 & 1;
                if (keyRepeatCount == 0) tmp = heldKey;
            }

            if (tmp < 0) {
                selectedIndex--;
                if (selectedIndex < 0) selectedIndex = row_count - 1;
            } else if (tmp > 0) {
                selectedIndex++;
                if (selectedIndex >= row_count) selectedIndex = 0;
            }
        } else {
            // Left soft, select and back all confirm the highlighted entry.
            switch (State) {
                case 20:
                    switch (selectedIndex) {
                        case 0:
                            row_count = DIFFICULTY_MENU.length;
                            State = 21;
                            selectedIndex = 0;
                            break;
                        case 1:
                            // A loaded save goes through startNewGame like a new game, which loads
                            // the village images; without a save the message returns to this menu.
                            if (loadGameState()) {
                                startNewGame();
                                State = 40;
                                gameScene = 0;
                            } else {
                                showMessage("没有进度", 3000, State);
                            }
                            selectedIndex = 0;
                            break;
                        case 2:
                            // The setting flips, any playing effect stops and the choice is saved
                            // at once.
                            soundFlag = !soundFlag;
                            makeSound(0);
                            saveInitData();
                            break;
                        case 3:
                            showHelp();
                            break;
                        case 4:
                            showClientInfo();
                            break;
                        case 5:
                            uploadScore();
                            break;
                        case 6:
                            exitGame();
                            break;
                    }
                    break;
                case 21:
                    State = 11;
                    difficulty = selectedIndex;
                    // Name TextBox of at most 6 characters with constraint 0 (any text);
                    // commandAction handles OK and Back.
                    textBox = new TextBox("请输入酋长的名字：", chiefName, 6, 0);
                    textBox.addCommand(okCommand);
                    textBox.addCommand(backCommand);
                    SMIDlet.display.setCurrent(textBox);
                    textBox.setCommandListener(this);
                    break;
                case 22:
                    switch (selectedIndex) {
                        case 0:
                            // Resume only works once a game has been started.
                            if (startFlag) {
                                State = 40;
                            }
                            break;
                        case 1:
                            if (saveGameState()) {
                                // Saving also stores the unfinished-game score in the settings
                                // record, which the upload later sends.
                                score = countScore(1);
                                saveInitData();
                                showMessage("保存进度成功", 3000, 40);
                                break;
                            }
                            showMessage("保存进度失败", -1, 40);
                            break;
                        case 2:
                            if (loadGameState()) {
                                startNewGame();
                                State = 40;
                                gameScene = 0;
                            } else {
                                showMessage("没有进度", 3000, State);
                            }
                            selectedIndex = 0;
                            break;
                        case 3:
                            soundFlag = !soundFlag;
                            makeSound(0);
                            saveInitData();
                            break;
                        case 4:
                            showHelp();
                            break;
                        case 5:
                            showClientInfo();
                            break;
                        case 6:
                            // Ending the game clears startFlag and returns to the title.
                            startFlag = false;
                            State = 2;
                            cimg = null;
                            cimg = loadImage("/title.png");
                            break;
                    }
                    break;
            }
        }
        // The soft key is consumed so one press acts once.
        softKey = 0;
    }

    public static final int getRandomInt(int i) {
        // Reduces a random int modulo i to pick among i values; i must be positive.
        return Math.abs(rd.nextInt()) % i;
    }

    // 结算本月投资和收入
    private static void applyInvestment() {
        farmDelta = 0;
        warDelta = 0;
        miningDelta = 0;
        goldDelta = 0;
        // Every 100G in mining or war gives one level and every 300G in farming one; remainders
        // are used up without effect. War also gains warResearchBonus each turn.
        miningDelta = pendingMining / 100;
        warDelta = pendingWar / 100 + warResearchBonus;
        farmDelta = pendingFarm / 300;
        // Income uses the mining level after this turn's gain but before trimming: mining 150 with
        // 500G invested gives delta 5 and (150 + 5) * 10 = 1550G, plus monthlyIncomeBonus.
        goldDelta = (miningLevel + miningDelta) * 10 + monthlyIncomeBonus;
        // Each delta is trimmed so its level stays in 0..999 and gold in 0..9,999,999; the trimmed
        // delta is what the report shows.
        if (miningDelta + miningLevel > 999) {
            miningDelta = 999 - miningLevel;
        } else if (miningDelta + miningLevel < 0) {
            miningDelta = -miningLevel;
        }
        miningLevel += miningDelta;
        if (warDelta + warLevel > 999) {
            warDelta = 999 - warLevel;
        } else if (warDelta + warLevel < 0) {
            warDelta = -warLevel;
        }
        warLevel += warDelta;
        if (farmDelta + farmLevel > 999) {
            farmDelta = 999 - farmLevel;
        } else if (farmDelta + farmLevel < 0) {
            farmDelta = -farmLevel;
        }
        farmLevel += farmDelta;
        if (goldDelta + gold > 9999999) {
            goldDelta = 9999999 - gold;
        } else if (goldDelta + gold < 0) {
            goldDelta = -gold;
        }
        gold += goldDelta;
        // Pending investment is spent even when a level was already at 999.
        pendingFarm = 0;
        pendingWar = 0;
        pendingMining = 0;
    }

    // 基地被攻陷时的损失
    private static void applyRaidLoss() {
        farmDelta = 0;
        warDelta = 0;
        miningDelta = 0;
        goldDelta = 0;
        // Fixed raid loss of 50 per level and 1000G, trimmed at zero: with mining 30 the mining
        // delta becomes -30.
        miningDelta = -50;
        warDelta = -50;
        farmDelta = -50;
        goldDelta = -1000;
        if (miningDelta + miningLevel > 999) {
            miningDelta = 999 - miningLevel;
        } else if (miningDelta + miningLevel < 0) {
            miningDelta = -miningLevel;
        }
        miningLevel += miningDelta;
        if (warDelta + warLevel > 999) {
            warDelta = 999 - warLevel;
        } else if (warDelta + warLevel < 0) {
            warDelta = -warLevel;
        }
        warLevel += warDelta;
        if (farmDelta + farmLevel > 999) {
            farmDelta = 999 - farmLevel;
        } else if (farmDelta + farmLevel < 0) {
            farmDelta = -farmLevel;
        }
        farmLevel += farmDelta;
        if (goldDelta + gold > 9999999) {
            goldDelta = 9999999 - gold;
        } else if (goldDelta + gold < 0) {
            goldDelta = -gold;
        }
        gold += goldDelta;
    }

    // 开始分块显示的过渡效果
    private static void resetMapTransition() {
        // Sixteen 44x52 tiles make a 4x4 grid covering the 176x208 panel; this starts on the
        // top-left tile, and updateScene moves to the next tile each 30 ms tick.
        transitionStep = 16;
        clipX = PADDING_X;
        clipY = PADDING_Y;
        clipW = 44;
        clipH = 52;
        threadDelay = 30;
    }

    // 为攻击方的每支军队选定目标，side 为 0 时我方攻击
    private static void assignArmySlots(int side) {
        // Every slot is cleared first, so slots without a living attacker keep -1.
        currow = 0;
        while (currow < 5) {
            targets[currow] = -1;
            currow++;
        }
        int attackers;
        int defenders;
        int[] attackerTypes;
        int[] defenderTypes;
        int[] defenderHp;
        // side 0 means the player attacks the enemy; otherwise the roles swap.
        if (side == 0) {
            attackers = countActiveArmies();
            defenders = countEnemyArmies();
            attackerTypes = troopType;
            defenderTypes = enemyType;
            defenderHp = enemyHp;
        } else {
            attackers = countEnemyArmies();
            defenders = countActiveArmies();
            attackerTypes = enemyType;
            defenderTypes = troopType;
            defenderHp = troopHp;
        }
        // Equal counts: attackers and defenders pair up in slot order.
        if (attackers == defenders) {
            innerIndex = 0;
            currow = 0;
            while (currow < 5) {
                if (attackerTypes[currow] > 0) {
                    while (defenderTypes[innerIndex] <= 0) {
                        innerIndex++;
                    }
                    targets[currow] = innerIndex++;
                }
                currow++;
            }
        } else if (attackers < defenders) {
            // 优先攻击防御度最低的军队
            int[] chosen = new int[5];
            // Fewer attackers: chosen collects the hp of as many defenders as there are attackers,
            // replacing the strongest chosen one whenever a weaker defender turns up, so it ends
            // with the weakest defenders; attackers are then matched to those in slot order.
            currow = 0;
            while (currow < 5) {
                chosen[currow] = 0;
                currow++;
            }
            currow = 0;
            while (currow < 5) {
                if (defenderTypes[currow] > 0) {
                    tmp = 0;
                    int maxHp = 0;
                    int maxIndex = -1;
                    innerIndex = 0;
                    while (innerIndex < 5) {
                        if (chosen[innerIndex] > 0) {
                            tmp++;
                            if (chosen[innerIndex] > maxHp) {
                                maxHp = chosen[innerIndex];
                                maxIndex = innerIndex;
                            }
                        }
                        innerIndex++;
                    }
                    if (tmp < attackers) {
                        chosen[currow] = defenderHp[currow];
                    } else if (maxIndex >= 0 && maxHp > defenderHp[currow]) {
                        chosen[currow] = defenderHp[currow];
                        chosen[maxIndex] = 0;
                    }
                }
                currow++;
            }
            innerIndex = 0;
            currow = 0;
            while (currow < 5) {
                if (attackerTypes[currow] > 0) {
                    while (chosen[innerIndex] <= 0) {
                        innerIndex++;
                    }
                    targets[currow] = innerIndex++;
                }
                currow++;
            }
        } else {
            // More attackers: they take defenders in slot order, and once the defenders run out
            // every remaining attacker aims at the last one. Defenders in slots 0 and 3 with four
            // attackers give targets 0, 3, 3, 3.
            innerIndex = 0;
            tmp = 0;
            currow = 0;
            while (currow < 5) {
                if (attackerTypes[currow] > 0) {
                    while (defenderTypes[innerIndex] <= 0) {
                        innerIndex++;
                        if (innerIndex >= 5) {
                            innerIndex = tmp;
                            break;
                        }
                    }
                    tmp = innerIndex;
                    targets[currow] = innerIndex++;
                    if (innerIndex >= 5) {
                        innerIndex = tmp;
                    }
                }
                currow++;
            }
        }
    }

    private void updateScene() {
        // While a reveal runs, scene logic and input are suspended. Tile n = 16 - transitionStep
        // sits at column n % 4 and row n / 4, so transitionStep 10 gives tile 6 at (88, 52). At 0
        // the window returns to the full panel.
        if (transitionStep > 0) {
            transitionStep--;
            if (transitionStep == 0) {
                clipX = PADDING_X;
                clipY = PADDING_Y;
                clipW = PANEL_WIDTH;
                clipH = PANEL_HEIGHT;
            } else {
                clipW = 44;
                clipH = 52;
                clipX = PADDING_X + (16 - transitionStep) % 4 * clipW;
                clipY = PADDING_Y + (16 - transitionStep) / 4 * clipH;
            }
            threadDelay = 30;
            softKey = 0;
            command = 0;
            keyRepeatCount = 0;
            return;
        }
        switch (gameScene) {
            case 0:
                animFrame++;
                // Wraps before animFrame can overflow.
                if (animFrame > 1073741823) animFrame = 0;

                // 两只海鸥随机飞过
                if (gull1Dir == 0) {
                    // A gull with direction 0 starts a new flight: random side, random start and
                    // end heights in 0..192 and a length of 20..49 ticks.
                    gull1Dir = getRandomInt(2);
                    if (gull1Dir == 0) {
                        gull1Dir = -1;
                        gull1X = 201;
                    } else {
                        gull1X = -25;
                    }
                    gull1StartY = getRandomInt(193);
                    gull1EndY = getRandomInt(193);
                    gull1Y = gull1StartY;
                    gull1Frames = getRandomInt(30) + 20;
                    gull1Frame = 0;
                } else {
                    gull1Frame++;
                    if (gull1Frame > gull1Frames) {
                        gull1Dir = 0;
                    } else {
                        if (gull1Dir > 0) {
                            // x sweeps 226 px from -25 to 201 over the flight: with 40 frames,
                            // frame 10 rightwards gives 226 * 10 / 40 - 25 = 31.
                            gull1X = 226 * gull1Frame / gull1Frames - 25;
                        } else {
                            gull1X = 226 * (gull1Frames - gull1Frame) / gull1Frames - 25;
                        }
                        // Height moves linearly from the start to the end height.
                        gull1Y = gull1StartY + (gull1EndY - gull1StartY) * gull1Frame / gull1Frames;
                    }
                }
                if (gull2Dir == 0) {
                    gull2Dir = getRandomInt(2);
                    if (gull2Dir == 0) {
                        gull2Dir = -1;
                        gull2X = 201;
                    } else {
                        gull2X = -25;
                    }
                    gull2StartY = getRandomInt(193);
                    gull2EndY = getRandomInt(193);
                    gull2Y = gull2StartY;
                    gull2Frames = getRandomInt(30) + 20;
                    gull2Frame = 0;
                    break;
                }
                gull2Frame++;
                if (gull2Frame > gull2Frames) {
                    gull2Dir = 0;
                    break;
                }
                if (gull2Dir > 0) {
                    gull2X = 226 * gull2Frame / gull2Frames - 25;
                } else {
                    gull2X = 226 * (gull2Frames - gull2Frame) / gull2Frames - 25;
                }
                gull2Y = gull2StartY + (gull2EndY - gull2StartY) * gull2Frame / gull2Frames;
                break;
            case 25:
                // After a hire, show the result and return to the recruit list.
                gameScene = 15;
                showMessage("雇佣了" + SOLDIER_INFO[selectedIndex][0], 3000, 40);
                threadDelay = 1;
                break;
            case 26:
                threadDelay = 1;
                // Raid battle over; scene 43 decides whether the base takes losses.
                gameScene = 43;
                break;
            case 27:
                threadDelay = 1;
                // The map was drawn this tick; State 19 keeps it up until a key, after which the
                // fortress menu shows.
                gameScene = 13;
                showBlank(-1, 40);
                break;
            case 35:
                animFrame += 3;
                // 35 ticks of 3 px each, then the result.
                if (animFrame >= 105) {
                    gameScene = 36;
                }
                break;
            case 36:
                // The result text is up; the next key starts the reveal back to the village.
                expeditionCost = 0;
                resetMapTransition();
                gameScene = 37;
                showBlank(-1, 40);
                break;
            case 37:
                gameScene = 0;
                // Announces a rank gained on the expedition once the village is back.
                if (titleChanged) {
                    titleChanged = false;
                    showMessage("您被授予\"" + getRankTitle(reputation) + "\"", 3000, 40);
                }
                break;
            case 42:
                // 敌对势力袭击基地
                if (countActiveArmies() > 0) {
                    // Raid: with any army, five slots of kind row 3 (stored as type 4) each take
                    // raidForce / 5 soldiers and the player fires first; 170 raiders give 34 per
                    // slot. Without an army the base takes the loss directly.
                    animFrame = 0;
                    currow = 0;
                    while (currow < 5) {
                        enemyType[currow] = 4;
                        enemyCount[currow] = raidForce / 5;
                        enemyHp[currow] = SOLDIER_STATS[enemyType[currow] - 1][1] * enemyCount[currow];
                        currow++;
                    }
                    turnSide = 0;
                    gameScene = 50;
                    break;
                }
                turnSide = 1;
                gameScene = 43;
                break;
            case 43:
                // turnSide 1 means the raiders won or met no army: apply the loss and build its
                // report.
                if (turnSide == 1) {
                    applyRaidLoss();
                    SMIDlet.wrapText("您的主基地被敌对势力所攻击，遭受损失。\n金矿业" + (miningDelta >= 0 ? "+" : "") + miningDelta + "\n" + "战争水平 " + (warDelta >= 0 ? "+" : "") + warDelta + "\n" + "农业 " + (farmDelta >= 0 ? "+" : "") + farmDelta + "\n" +
                            "资金 " + (goldDelta >= 0 ? "+" : "") + goldDelta + "G", 125);
                    gameScene = 44;
                    break;
                }
                gameScene = 45;
                break;
            case 44:
                // After the raid report, continue with the monthly settlement.
                gameScene = 45;
                showBlank(-1, 40);
                break;
            case 45:
                // Monthly settlement; the cursor returns to the first building.
                applyInvestment();
                buildingIndex = 0;
                SMIDlet.wrapText("金矿业 " + (miningDelta >= 0 ? "+" : "") + miningDelta + "\n" + "战争水平 " + (warDelta >= 0 ? "+" : "") + warDelta + "\n" + "农业 " + (farmDelta >= 0 ? "+" : "") + farmDelta + "\n" +
                        "资金 " + (goldDelta >= 0 ? "+" : "") + goldDelta + "G", 125);
                gameScene = 41;
                break;
            case 50:
                animFrame += 3;
                // The slide-in lasts 20 ticks; then wind is drawn and the first shot aimed.
                if (animFrame >= 58) {
                    wind = (byte) getRandomInt(7);
                    animFrame = 0;
                    gameScene = 51;
                    assignArmySlots(turnSide);
                }
                break;
            case 51:// 等待玩家发射
                // The power bar cycles 0..19 every 70 ms until the player fires.
                threadDelay = 70;
                animFrame++;
                if (animFrame >= 20) animFrame = 0;
                break;
            case 52:// 炮弹飞行
                threadDelay = 90;
                // Firing sound on the first flight frame.
                if (animStep == 0)
                    makeSound(1);
                animStep++;
                // After 17 frames the shot lands; power comes from the frozen animFrame, folded
                // like the bar so 0..19 becomes 0..10.
                if (animStep >= BOMB_ARC.length) {
                    animStep = 0;
                    if (animFrame > 10) {
                        power = (byte) (20 - animFrame);
                    } else {
                        power = (byte) animFrame;
                    }
                    tmp = power + wind - 3;
                    if (tmp >= 0 && tmp < HIT_TABLE[0].length) {
                        // hits comes from HIT_TABLE. The row is the number of attacking armies
                        // minus one. The column is power + wind - 3, and any column outside 0..10
                        // is a complete miss. Example: three armies, power 6 and wind 2 give row
                        // 2, column 5, so 3 hits. Power 10 with wind 6 gives column 13, so 0 hits.
                        // Row r never holds more than r + 1, so hits never exceeds the number of
                        // attacking armies.
                        hits = HIT_TABLE[(turnSide == 0 ? countActiveArmies() : countEnemyArmies()) - 1][tmp];
                    } else {
                        hits = 0;
                    }
                    // alive[attacker] holds its target's hp, later -1 for each attacker that hits.
                    int[] alive = new int[5];
                    currow = 0;
                    while (currow < 5) {
                        alive[currow] = 0;
                        currow++;
                    }
                    currow = 0;
                    while (currow < 5) {
                        if (targets[currow] >= 0) {
                            alive[currow] = turnSide == 0 ? enemyHp[targets[currow]] : troopHp[targets[currow]];
                        }
                        currow++;
                    }
                    // When every attacker hits, all living targets are marked.
                    if (hits == (turnSide == 0 ? countActiveArmies() : countEnemyArmies())) {// 全部命中
                        currow = 0;
                        while (currow < 5) {
                            if (alive[currow] > 0) {
                                alive[currow] = -1;
                            }
                            currow++;
                        }
                    } else {
                        // Otherwise the first hit goes to the attacker whose target is weakest.
                        tmp = hits;
                        if (tmp > 0) {
                            // 先命中最虚弱的目标
                            int minHp = 5000000;
                            int minIndex = -1;
                            innerIndex = 0;
                            while (innerIndex < 5) {
                                if (alive[innerIndex] > 0 && alive[innerIndex] < minHp) {
                                    minHp = alive[innerIndex];
                                    minIndex = innerIndex;
                                }
                                innerIndex++;
                            }
                            alive[minIndex] = -1;
                            tmp--;
                        }
                        if (tmp > 0) {
                            // 其余随机命中
                            innerIndex = 0;
                            // Remaining hits walk the attackers cyclically, and each unmarked one
                            // is hit on a coin flip until the count is placed.
                            currow = 0;
                            while (currow < tmp) {
                                while (true) {
                                    if (alive[innerIndex] <= 0) {
                                        innerIndex++;
                                        if (innerIndex >= 5) {
                                            innerIndex = 0;
                                        }
                                        continue;
                                    }
                                    if (getRandomInt(2) == 1) {
                                        alive[innerIndex] = -1;
                                        currow++;
                                        break;
                                    }
                                    innerIndex++;
                                    if (innerIndex >= 5) {
                                        innerIndex = 0;
                                    }
                                }
                            }
                        }
                    }
                    // 记录被命中的军队
                    int[] hitSlots = new int[5];
                    // Converts attacker marks to defender slots: hitSlots[d] becomes -1 for every
                    // defender hit and 0 otherwise.
                    currow = 0;
                    while (currow < 5) {
                        hitSlots[currow] = 0;
                        currow++;
                    }
                    currow = 0;
                    while (currow < 5) {
                        if (targets[currow] >= 0 && alive[currow] < 0) {
                            hitSlots[targets[currow]] = -1;
                        }
                        currow++;
                    }
                    System.arraycopy(hitSlots, 0, targets, 0, 5);
                    animStep = 0;
                    gameScene = 53;
                }
                break;
            case 53:// 结算伤害
                animStep++;
                if (animStep >= 4) {
                    if (turnSide == 0) {
                        // Damage is the side's attack power scaled by the share of its armies that
                        // hit: power 800 with 2 hits from 4 armies gives 400.
                        tmp = getArmyPower() * hits / countActiveArmies();
                    } else {
                        tmp = getEnemyPower() * hits / countEnemyArmies();
                    }
                    // Damage goes to the weakest living regiment first; which slots were marked
                    // only decides where explosions appear. A regiment with hp at or below the
                    // remaining damage is removed and the rest carries on: 400 against hp 300 and
                    // 1000 removes the first and leaves 900.
                    while (tmp > 0) {
                        int minHp = 5000000;
                        int minIndex = -1;
                        if (turnSide == 0) {
                            innerIndex = 0;
                            while (innerIndex < 5) {
                                if (enemyHp[innerIndex] > 0 && enemyHp[innerIndex] < minHp) {
                                    minHp = enemyHp[innerIndex];
                                    minIndex = innerIndex;
                                }
                                innerIndex++;
                            }
                            if (minIndex >= 0) {
                                if (enemyHp[minIndex] <= tmp) {
                                    tmp -= enemyHp[minIndex];
                                    enemyHp[minIndex] = 0;
                                    enemyType[minIndex] = 0;
                                    enemyCount[minIndex] = 0;
                                    continue;
                                }
                                enemyHp[minIndex] -= tmp;
                                // Enemy soldier count re-derived with round-up.
                                enemyCount[minIndex] = (enemyHp[minIndex] + SOLDIER_STATS[enemyType[minIndex] - 1][1] - 1) / SOLDIER_STATS[enemyType[minIndex] - 1][1];
                            }
                        } else {
                            innerIndex = 0;
                            while (innerIndex < 5) {
                                if (troopHp[innerIndex] > 0 && troopHp[innerIndex] < minHp) {
                                    minHp = troopHp[innerIndex];
                                    minIndex = innerIndex;
                                }
                                innerIndex++;
                            }
                            if (minIndex >= 0) {
                                if (troopHp[minIndex] <= tmp) {
                                    tmp -= troopHp[minIndex];
                                    troopHp[minIndex] = 0;
                                    troopType[minIndex] = 0;
                                    continue;
                                }
                                troopHp[minIndex] -= tmp;
                            }
                        }
                        break;
                    }
                    animStep = 0;
                    // Both sides still have defence: hand the turn over and re-aim.
                    if (getEnemyDefense() != 0 && getArmyDefense() != 0) {
                        if (turnSide == 0) {
                            turnSide = 1;
                            // The enemy shot is aimed here instead of charged. animFrame becomes r
                            // + 8 - wind for a random r in -3..3, and is folded back by 2|r| when
                            // it leaves 0..10. Through the power formula in scene 52 the wind term
                            // cancels, so the enemy lands exactly |r| columns from column 5, the
                            // peak of every HIT_TABLE row. Example: wind 2 and r = -1 give
                            // animFrame 5, power 5, column 4. The enemy skips scene 51 and fires
                            // at once.
                            animFrame = getRandomInt(7) - 3;
                            tmp = Math.abs(animFrame) * 2;
                            animFrame += 3 - wind + 5;
                            if (animFrame < 0) {
                                animFrame += tmp;
                            } else if (animFrame >= HIT_TABLE[0].length) {
                                animFrame -= tmp;
                            }
                            gameScene = 52;
                        } else {
                            // Back to the player: new wind, bar from 0, wait in scene 51.
                            wind = (byte) getRandomInt(7);
                            turnSide = 0;
                            animFrame = 0;
                            gameScene = 51;
                        }
                        assignArmySlots(turnSide);
                    } else {
                        // One side has no defence left; turnSide still names the side that fired
                        // last.
                        gameScene = 55;
                    }
                }
                break;
            case 55:// 战斗结束
                // After a raid: a loss keeps the surviving raiders for next time and a win clears
                // raidForce; scene 26 then leads to the base-loss check.
                if (raidMonth == -1) {
                    gameScene = 26;
                    raidMonth = 0;
                    if (turnSide == 1) {
                        raidForce = sumEnemyUnits();
                    } else {
                        raidForce = 0;
                    }
                } else {
                    // After a campaign a player win marks the race defeated, then the village is
                    // revealed again.
                    gameScene = 0;
                    if (turnSide == 0) {
                        defeatedMask |= 1 << selectedIndex;
                    }
                    resetMapTransition();
                }
                // All five races beaten: load the ending picture and go to scene 60.
                if ((defeatedMask & 0x1f) == 31) {
                    cimg = null;
                    System.gc();
                    cimg = loadImage("/end2.png");
                    gameScene = 60;
                }
                // State 19 keeps the final battle frame up until a key.
                showBlank(-1, 40);
                break;
            case 60: {
                // The chief is addressed with the rank title appended unless the rank is "none".
                String rank = getRankTitle(reputation);
                String chief;
                if (rank.compareTo("无") != 0) {
                    chief = chiefName + rank;
                } else {
                    chief = chiefName;
                }
                String dateText = (date / 100 + 1215) + "年" + (date % 100) + "月";
                // 计算通关得分
                score = countScore(0);
                message = "恭喜您，我亲爱的酋长" + chief + "，您在" + dateText
                        + "您完成了不可完成的任务，今后整个大陆的霸权将由您" + chief
                        + "来掌握，5个敌对势力已经臣服在你的麾下。而您" + chief
                        + "也将会领导兽族战士接受更严酷的挑战...\n\n\n得分:" + score
                        + "\n\n\n\n主策划:\n    张三\n主程式:\n    李四\n发行公司:\n    示例公司\n    版权所有\n    2005年7月";
                // The ending text rises in State 4, after which run saves the settings and returns
                // to the title.
                SMIDlet.wrapText(message, 143);
                State = 4;
                scroll = 0;
                break;
            }
        }
        // Right soft key: back or cancel for the current scene.
        if (softKey == KEY_SOFT_RIGHT) {
            if (gameScene == 0) {
                // In the village it opens the end-of-turn prompt.
                gameScene = 40;
            } else if (gameScene >= 10 && gameScene <= 14) {
                // 取消投资，恢复原值
                if (gameScene == 14) {
                    // Leaving the palace this way restores the snapshot taken on entry, undoing
                    // this visit's changes.
                    pendingMining = savedMining;
                    pendingWar = savedWar;
                    pendingFarm = savedFarm;
                    gold = savedGold;
                }
                gameScene = 0;
                resetMapTransition();
            } else if (gameScene >= 15 && gameScene <= 18) {
                message = "您想要做什么？";
                gameScene = 11;
                selectedIndex = 0;
                row_count = 4;
            } else if (gameScene >= 20 && gameScene <= 23) {
                if (gameScene == 20) {
                    scroll = 0;
                    if (selectedIndex >= scroll + 6)
                        scroll = selectedIndex - 5;
                    message = "您想要做什么？";
                }
                // Cards 20..23 step back 5 to the list they came from (20 to 15 up to 23 to 18);
                // from 20 the recruit window is scrolled to keep the kind in view.
                gameScene -= 5;
                isDirty = true;
            } else if (gameScene == 28) {
                // Cancelling a hire refunds the soldiers charged so far: 3 at 100G gives 300G
                // back.
                gold += amount * SOLDIER_STATS[selectedIndex][2];
                gameScene = 20;
                row_count = getRecruitLimit();
            } else if (gameScene == 19 || gameScene == 24) {
                // Cancelling an expedition refunds the committed cost.
                if (gameScene == 24)
                    gold += expeditionCost;
                selectedIndex = 0;
                row_count = 3;
                message = "您想要做什么？";
                gameScene = 13;
            } else if (gameScene == 40 || gameScene == 41) {
                gameScene = 0;
            } else if (gameScene == 43) {
                gameScene = 45;
            }
        } else if (softKey != KEY_SOFT_LEFT && softKey != KEY_BACK && softKey != KEY_FIRE) {
            // Unlike the menus, keyRepeatCount keeps counting here: a press acts at once, the
            // first held tick does nothing, the next two act with the small step and later ticks
            // with the large step.
            tmp = 0;
            if (command != 0) {
                tmp = command;
                command = 0;
                keyRepeatCount = 0;
            } else if (heldKey != 0) {
                keyRepeatCount++;
                if (keyRepeatCount > 1) tmp = heldKey;
            }
            if (gameScene == 0) {
                // 在主页面的建筑之间移动
                switch (tmp) {
                    // Moves between the five building plates; each direction has a fixed target
                    // per building, and other combinations leave buildingIndex as it is.
                    case -2:
                        if (buildingIndex == 4) {
                            buildingIndex = 3;
                        } else if (buildingIndex == 0) {
                            buildingIndex = 1;
                        } else if (buildingIndex == 2) {
                            buildingIndex = 4;
                        }
                        break;
                    case -1:
                        if (buildingIndex == 0 || buildingIndex == 2) {
                            buildingIndex = 4;
                        } else if (buildingIndex == 1) {
                            buildingIndex = 3;
                        }
                        break;
                    case 1:
                        if (buildingIndex == 4 || buildingIndex == 2) {
                            buildingIndex = 0;
                        } else if (buildingIndex == 3) {
                            buildingIndex = 1;
                        }
                        break;
                    case 2:
                        if (buildingIndex == 3) {
                            buildingIndex = 4;
                        } else if (buildingIndex == 1) {
                            buildingIndex = 0;
                        } else if (buildingIndex == 4 || buildingIndex == 0) {
                            buildingIndex = 2;
                        }
                        break;
                }
            } else if ((gameScene >= 11 && gameScene <= 19) || gameScene == 24 || gameScene == 28) {
                switch (tmp) {
                    case -2:
                        if (gameScene == 28)
                            break;
                        selectedIndex--;
                        if (selectedIndex < 0)
                            selectedIndex = row_count - 1;
                        // Lists with scroll windows (4 hero rows, 6 recruit rows) keep the cursor
                        // inside the window; the altar also rewraps the quote.
                        if (gameScene == 12 || gameScene == 15) {
                            if (gameScene == 12)
                                tmp = 4;
                            else
                                tmp = 6;
                            if (selectedIndex < scroll)
                                scroll = selectedIndex;
                            else if (selectedIndex >= scroll + tmp)
                                scroll = selectedIndex - tmp + 1;
                            if (gameScene == 12) {
                                SMIDlet.wrapText(HERO_INFO[selectedIndex][2], 110);
                            }
                        } else if (gameScene == 11 || gameScene == 13) {
                            message = "您想要做什么？";
                        } else if (gameScene == 19) {
                            message = "攻击哪个敌对势力？";
                        }
                        break;
                    case -1:
                        // Left in the palace moves 100G (300G when held) from the selected sector
                        // back into gold, or all of it if less is pending.
                        if (gameScene == 14) {
                            if (keyRepeatCount > 3)
                                stepAmount = BIG_STEP;
                            else
                                stepAmount = SMALL_STEP;
                            if (selectedIndex == 0) {
                                if (pendingMining >= stepAmount) {
                                    pendingMining -= stepAmount;
                                    gold += stepAmount;
                                    break;
                                }
                                gold += pendingMining;
                                pendingMining = 0;
                                break;
                            }
                            if (selectedIndex == 1) {
                                if (pendingWar >= stepAmount) {
                                    pendingWar -= stepAmount;
                                    gold += stepAmount;
                                    break;
                                }
                                gold += pendingWar;
                                pendingWar = 0;
                                break;
                            }
                            if (pendingFarm >= stepAmount) {
                                pendingFarm -= stepAmount;
                                gold += stepAmount;
                                break;
                            }
                            gold += pendingFarm;
                            pendingFarm = 0;
                            break;
                        }
                        if (gameScene == 24) {
                            // Left lowers the expedition cost the same way and refunds the gold.
                            if (keyRepeatCount > 3)
                                stepAmount = BIG_STEP;
                            else
                                stepAmount = SMALL_STEP;
                            if (expeditionCost >= stepAmount) {
                                expeditionCost -= stepAmount;
                                gold += stepAmount;
                            } else {
                                gold += expeditionCost;
                                expeditionCost = 0;
                            }
                            message = "您想要出征吗？";
                            break;
                        }
                        if (gameScene == 28) {
                            // Left lowers the amount by 1 (5 when held long), never below 1,
                            // refunding one price per soldier removed: amount 3 with step 5
                            // refunds two soldiers.
                            if (keyRepeatCount > 4)
                                stepAmount = 5;
                            else
                                stepAmount = 1;
                            if (amount > stepAmount) {
                                amount -= stepAmount;
                                gold += stepAmount * SOLDIER_STATS[selectedIndex][2];
                                break;
                            }
                            gold += (amount - 1) * SOLDIER_STATS[selectedIndex][2];
                            amount = 1;
                        }
                        break;
                    case 1:
                        if (gameScene == 14) {
                            // Holding the key for more than three ticks raises the step from
                            // SMALL_STEP to BIG_STEP. Without enough gold, the step shrinks to the
                            // gold available in whole 100G.
                            if (keyRepeatCount > 3)
                                stepAmount = BIG_STEP;
                            else
                                stepAmount = SMALL_STEP;
                            if (gold < stepAmount)
                                stepAmount = gold / STEP_SIZE * STEP_SIZE;
                            if (selectedIndex == 0) {
                                // A sector takes at most 999900G pending; near that cap only the
                                // difference is charged.
                                if (pendingMining <= 999900 - stepAmount) {
                                    gold -= stepAmount;
                                    pendingMining += stepAmount;
                                    break;
                                }
                                gold -= 999900 - pendingMining;
                                pendingMining = 999900;
                                break;
                            }
                            if (selectedIndex == 1) {
                                if (pendingWar <= 999900 - stepAmount) {
                                    gold -= stepAmount;
                                    pendingWar += stepAmount;
                                    break;
                                }
                                gold -= 999900 - pendingWar;
                                pendingWar = 999900;
                                break;
                            }
                            if (selectedIndex == 2) {
                                if (pendingFarm <= 999900 - stepAmount) {
                                    gold -= stepAmount;
                                    pendingFarm += stepAmount;
                                    break;
                                }
                                gold -= 999900 - pendingFarm;
                                pendingFarm = 999900;
                            }
                            break;
                        }
                        if (gameScene == 24) {
                            if (keyRepeatCount > 3)
                                stepAmount = BIG_STEP;
                            else
                                stepAmount = SMALL_STEP;
                            // The hero discount, zero or negative, is refunded on departure, so
                            // the cost may be raised by up to that much beyond current gold; gold
                            // can then sit below zero by no more than the discount until the
                            // expedition starts or is cancelled. The cost stops at 5000.
                            if (gold - expeditionCostBonus < stepAmount)
                                stepAmount = (gold - expeditionCostBonus) / STEP_SIZE * STEP_SIZE;
                            if (expeditionCost <= 5000 - stepAmount) {
                                gold -= stepAmount;
                                expeditionCost += stepAmount;
                            } else {
                                gold -= 5000 - expeditionCost;
                                expeditionCost = 5000;
                            }
                            message = "您想要出征吗？";
                            break;
                        }
                        if (gameScene == 28) {
                            if (keyRepeatCount > 4)
                                stepAmount = 5;
                            else
                                stepAmount = 1;
                            // Right raises the amount by 1 (5 when held long) up to row_count,
                            // charging the price per soldier.
                            if (amount + stepAmount < row_count) {
                                gold -= stepAmount * SOLDIER_STATS[selectedIndex][2];
                                amount += stepAmount;
                                break;
                            }
                            gold -= (row_count - amount) * SOLDIER_STATS[selectedIndex][2];
                            amount = (byte) row_count;
                        }
                        break;
                    case 2:
                        if (gameScene == 28)
                            break;
                        // Down moves the cursor with wraparound; scene 28 uses left and right
                        // instead.
                        selectedIndex++;
                        if (selectedIndex >= row_count) {
                            selectedIndex = 0;
                        }
                        if (gameScene == 12 || gameScene == 15) {
                            if (gameScene == 12)
                                tmp = 4;
                            else
                                tmp = 6;
                            if (selectedIndex < scroll)
                                scroll = selectedIndex;
                            else if (selectedIndex >= scroll + tmp)
                                scroll = selectedIndex - tmp + 1;
                            if (gameScene == 12) {
                                SMIDlet.wrapText(HERO_INFO[selectedIndex][2], 110);
                            }
                        } else if (gameScene == 11 || gameScene == 13) {
                            message = "您想要做什么？";
                        } else if (gameScene == 19) {
                            message = "攻击哪个敌对势力？";
                        }
                        break;
                }
                isDirty = true;
            }
        } else {
            switch (gameScene) {
                case 0:
                    // Left soft in the village opens the pause menu; select or back enters the
                    // highlighted building.
                    if (softKey == KEY_SOFT_LEFT) {
                        // 暂停菜单
                        State = 22;
                        row_count = PAUSE_MENU.length;
                        selectedIndex = 0;
                        break;
                    }
                    switch (buildingIndex) {
                        case 0:
                            gameScene = 10;
                            resetMapTransition();
                            isDirty = true;
                            break;
                        case 1:
                            selectedIndex = 0;
                            row_count = 4;
                            gameScene = 11;
                            message = "您想要做什么？";
                            resetMapTransition();
                            isDirty = true;
                            break;
                        case 2:// 英雄祭坛
                            scroll = 0;
                            selectedIndex = 0;
                            row_count = 8;
                            SMIDlet.wrapText(HERO_INFO[selectedIndex][2], 110);
                            resetMapTransition();
                            gameScene = 12;
                            isDirty = true;
                            break;
                        case 3:// 风暴要塞
                            selectedIndex = 0;
                            row_count = 3;
                            resetMapTransition();
                            message = "您想要做什么？";
                            gameScene = 13;
                            isDirty = true;
                            break;
                        case 4:// 酋长宫殿
                            // Snapshot for cancelling the palace visit.
                            savedMining = pendingMining;
                            savedWar = pendingWar;
                            savedFarm = pendingFarm;
                            savedGold = gold;
                            selectedIndex = 0;
                            row_count = 3;
                            resetMapTransition();
                            gameScene = 14;
                            isDirty = true;
                            break;
                    }
                    break;
                case 10:
                case 14:
                    resetMapTransition();
                    gameScene = 0;
                    break;
                case 11:
                    if (selectedIndex == 0) {
                        // 还能招募的士兵总数
                        tmp = 0;
                        // Room for recruits: 20 per empty slot plus the free places in filled
                        // ones, so one regiment of 12 leaves 8 + 4 * 20 = 88. Recruiting also
                        // needs at least one hireable kind.
                        currow = 0;
                        while (currow < 5) {
                            if (troopType[currow] <= 0) {
                                tmp += 20;
                            } else {
                                tmp += 20 - getSoldierCount(currow);
                            }
                            currow++;
                        }
                        if (getRecruitLimit() == 0) {
                            message = "没有军队可雇佣!";
                            break;
                        }
                        if (tmp == 0) {
                            message = "军队编制已满!";
                            break;
                        }
                        gameScene = 15;
                        selectedIndex = 0;
                        scroll = 0;
                        row_count = getRecruitLimit();
                        message = "您最多可以组建5个军团，每个军团为同一种类战士组成，每个军团最多20人。\n军队现在可招募各种战士的最大数量为" + tmp + "。\n可招募的战士种类为" + (5 - countActiveArmies());
                        // The explanation page returns to State 40, which then shows the recruit
                        // list of scene 15.
                        handlePage("组建军队说明", message, -1, 40);
                        break;
                    }
                    if (selectedIndex == 1) {
                        if (countActiveArmies() == 0) {
                            message = "没有军队可解雇!";
                            break;
                        }
                        gameScene = 16;
                        selectedIndex = 0;
                        row_count = 5;
                        break;
                    }
                    if (selectedIndex == 2) {
                        if (countActiveArmies() == 0) {
                            message = "没有军队需要治疗!";
                            break;
                        }
                        gameScene = 17;
                        selectedIndex = 0;
                        row_count = 5;
                        break;
                    }
                    if (countActiveArmies() == 0) {
                        message = "没有军队可查看!";
                        break;
                    }
                    selectedIndex = 0;
                    row_count = 5;
                    gameScene = 18;
                    break;
                case 12:
                    // heroMask has one bit per hero, in the order of HERO_INFO and UPGRADE_DATA, so
                    // each hero can be hired only once.
                    if ((heroMask & 1 << selectedIndex) != 0) {
                        showMessage("已雇用" + HERO_INFO[selectedIndex][0], -1, State);
                        break;
                    }
                    if (gold < UPGRADE_DATA[selectedIndex][2]) {
                        showMessage("资金不足,需要" + UPGRADE_DATA[selectedIndex][2] + "G", -1, State);
                        break;
                    }
                    // The bonus applies at once; loadGameState rebuilds the same sums from
                    // heroMask.
                    gold -= UPGRADE_DATA[selectedIndex][2];
                    switch (UPGRADE_DATA[selectedIndex][1]) {
                        case 0:
                            attackBonus += UPGRADE_DATA[selectedIndex][0];
                            break;
                        case 1:
                            warResearchBonus += UPGRADE_DATA[selectedIndex][0];
                            break;
                        case 2:
                            expeditionCostBonus += UPGRADE_DATA[selectedIndex][0];
                            break;
                        case 3:
                            monthlyIncomeBonus += UPGRADE_DATA[selectedIndex][0];
                            break;
                    }
                    heroMask |= 1 << selectedIndex;
                    showMessage("雇用" + HERO_INFO[selectedIndex][0] + "成功", 3000, State);
                    break;
                case 13:
                    // Exploring and attacking need at least one regiment; the map does not.
                    if (selectedIndex == 0) {
                        if (countActiveArmies() == 0) {
                            message = "您还没有组成军队!";
                            break;
                        }
                        message = "您想要出征探索吗？";
                        // A new expedition starts with no gold committed.
                        expeditionCost = 0;
                        gameScene = 24;
                        break;
                    }
                    if (selectedIndex == 1) {
                        if (countActiveArmies() == 0) {
                            message = "您还没有组成军队!";
                            break;
                        }
                        message = "攻击哪个敌对势力？";
                        gameScene = 19;
                        selectedIndex = 0;
                        row_count = 5;
                        break;
                    }
                    if (selectedIndex == 2) {
                        gameScene = 27;
                    }
                    break;
                case 15:
                case 18:
                    // Opens the unit card for the highlighted kind (15) or regiment (18), moving
                    // to scene 20 or 23.
                    if (gameScene == 15) {
                        SMIDlet.wrapText(SOLDIER_INFO[selectedIndex][1], 110);
                    } else {
                        if (troopType[selectedIndex] <= 0)
                            break;
                        SMIDlet.wrapText(SOLDIER_INFO[troopType[selectedIndex] - 1][1], 110);
                    }
                    gameScene += 5;
                    isDirty = true;
                    break;
                case 16:
                    if (troopType[selectedIndex] > 0) {
                        gameScene = 21;
                    }
                    break;
                case 17:
                    // Healing restores the regiment to count * per-soldier defence for a tenth of
                    // one soldier's price; a regiment at full strength is left alone.
                    if (troopType[selectedIndex] > 0 && troopHp[selectedIndex] < SOLDIER_STATS[troopType[selectedIndex] - 1][1] * getSoldierCount(selectedIndex)) {
                        if (gold < SOLDIER_STATS[troopType[selectedIndex] - 1][2] / 10) {
                            showMessage("您的资金不够。", 3000, 40);
                            break;
                        }
                        gold -= SOLDIER_STATS[troopType[selectedIndex] - 1][2] / 10;
                        troopHp[selectedIndex] = SOLDIER_STATS[troopType[selectedIndex] - 1][1] * getSoldierCount(selectedIndex);
                        showMessage("军队的战士已痊愈!", 3000, 40);
                    }
                    break;
                case 19:
                    // A defeated race cannot be attacked again.
                    if ((defeatedMask & 1 << selectedIndex) != 0) {
                        message = RACE_NAMES[selectedIndex] + "已被击败!";
                        break;
                    }
                    animFrame = 0;
                    currow = 0;
                    while (currow < 5) {
                        // Campaign: five equal slots of the race's kind (RACE_ARMIES row + 1 as
                        // type) share its total. Race 0 gives 72 soldiers of kind row 4 per slot,
                        // 550 * 72 = 39600 defence each. selectedIndex stays on the race through
                        // the battle.
                        enemyType[currow] = RACE_ARMIES[selectedIndex][0] + 1;
                        enemyCount[currow] = RACE_ARMIES[selectedIndex][1] / 5;
                        enemyHp[currow] = SOLDIER_STATS[enemyType[currow] - 1][1] * enemyCount[currow];
                        currow++;
                    }
                    turnSide = 0;
                    gameScene = 50;
                    break;
                case 20: {
                    boolean refused = false;
                    // A hire needs gold for one soldier; with five regiments only a kind already
                    // present with free places can be added.
                    if (gold < SOLDIER_STATS[selectedIndex][2]) {
                        SMIDlet.wrapText("您的资金不足。", 110);
                        refused = true;
                    } else if (countActiveArmies() >= 5) {
                        currow = 0;
                        while (currow < 5 && troopType[currow] != selectedIndex + 1) {
                            currow++;
                        }
                        if (currow >= 5) {
                            SMIDlet.wrapText("军队兵种已满!", 88);
                            refused = true;
                        } else {
                            tmp = 0;
                            currow = 0;
                            while (currow < 5) {
                                if (troopType[currow] == selectedIndex + 1) {
                                    tmp += 20 - getSoldierCount(currow);
                                }
                                currow++;
                            }
                            if (tmp == 0) {
                                SMIDlet.wrapText("该兵种配置已满!", 88);
                                refused = true;
                            }
                        }
                    }
                    // Largest amount: 20 per free slot plus free places in same-kind regiments,
                    // capped by what gold buys. Two free slots and a same-kind regiment of 15 give
                    // 45; 2000G at 80G caps it at 25. The first soldier is charged now.
                    if (!refused) {
                        // 可雇佣的最大数量
                        row_count = (5 - countActiveArmies()) * 20;
                        currow = 0;
                        while (currow < 5) {
                            if (troopType[currow] == selectedIndex + 1) {
                                row_count += 20 - getSoldierCount(currow);
                            }
                            currow++;
                        }
                        tmp = gold / SOLDIER_STATS[selectedIndex][2];
                        if (row_count > tmp)
                            row_count = tmp;
                        amount = 1;
                        gold -= SOLDIER_STATS[selectedIndex][2];
                        gameScene = 28;
                    }
                    break;
                }
                case 21:
                    // Dismissal refunds half the price of the remaining soldiers and empties the
                    // slot.
                    gold += SOLDIER_STATS[troopType[selectedIndex] - 1][2] * getSoldierCount(selectedIndex) >> 1;
                    troopType[selectedIndex] = 0;
                    troopHp[selectedIndex] = 0;
                    gameScene = 16;
                    break;
                case 23:
                    gameScene -= 5;
                    isDirty = true;
                    break;
                case 24: { // 出征探险
                    // At least 100G must be committed.
                    if (expeditionCost < 100) {
                        message = "费用太少,无法出征";
                        break;
                    }
                    // The discount is settled now: refunded in full, or the whole cost when the
                    // discount exceeds it. The region still follows the full cost: 1100G with a
                    // -300 discount nets 800G and goes to region 2.
                    if (-expeditionCostBonus < expeditionCost) {
                        gold -= expeditionCostBonus;
                    } else {
                        gold += expeditionCost;
                    }
                    int level = getMapLevel(expeditionCost);
                    if (level < 0 || level > 9) level = 0;
                    int step = exploreProgress[level] & 0xf;
                    if (step < 0 || step > 4) step = 0;
                    // Progress advances; at five events the region becomes 16, done with its
                    // counter at 0, and later visits cycle through its events again with bit 0x10
                    // kept.
                    exploreProgress[level]++;
                    if ((exploreProgress[level] & 0xf) >= 5)
                        exploreProgress[level] = 16;
                    // Region level owns rows level*5 .. level*5+4 of EVENT_TEXT and
                    // EVENT_EFFECTS. The row gives the reputation gain, the gold change and the map
                    // cell this event uncovers. Example: level 2, step 3 uses row 13.
                    int eventRow = step + level * 5;
                    if (eventRow < 0 || eventRow > 49) eventRow = 0;
                    SMIDlet.wrapText(EVENT_TEXT[eventRow] + "声望增加" + EVENT_EFFECTS[eventRow][0], 100);
                    // Gold change from the event, with gold kept at 0 or above.
                    gold += EVENT_EFFECTS[eventRow][1];
                    if (gold < 0) gold = 0;
                    // titleChanged is set when the gain crosses a rank threshold, compared before
                    // reputation is raised.
                    if (getRankTitle(reputation).compareTo(getRankTitle(reputation + EVENT_EFFECTS[eventRow][0])) != 0) {
                        titleChanged = true;
                    }
                    reputation += EVENT_EFFECTS[eventRow][0];
                    makeSound(2);
                    gameScene = 35;
                    animFrame = 0;
                    break;
                }
                case 28:
                    // 先补满已有的同兵种军团，再组建新军团
                    currow = 0;
                    while (currow < 5) {
                        if (troopType[currow] == selectedIndex + 1) {
                            // Example: hiring 30 with a same-kind regiment of 15 adds 5 there,
                            // then a new slot of 20 and another of 5.
                            tmp = getSoldierCount(currow) + amount;
                            if (tmp <= 20) {
                                troopHp[currow] += amount * SOLDIER_STATS[selectedIndex][1];
                                amount = 0;
                                break;
                            }
                            int room = 20 - getSoldierCount(currow);
                            troopHp[currow] += room * SOLDIER_STATS[selectedIndex][1];
                            amount -= room;
                        }
                        currow++;
                    }
                    if (amount > 0) {
                        currow = 0;
                        while (currow < 5) {
                            if (troopType[currow] <= 0) {
                                troopType[currow] = selectedIndex + 1;
                                if (amount <= 20) {
                                    troopHp[currow] = amount * SOLDIER_STATS[selectedIndex][1];
                                    amount = 0;
                                    break;
                                }
                                troopHp[currow] += 20 * SOLDIER_STATS[selectedIndex][1];
                                amount -= 20;
                            }
                            currow++;
                        }
                    }
                    // Scene 25 shows the confirmation next tick; the recruit window is scrolled to
                    // keep the kind visible.
                    gameScene = 25;
                    scroll = 0;
                    row_count = getRecruitLimit();
                    if (selectedIndex >= 6)
                        scroll = selectedIndex - 5;
                    break;
                case 40: // 结束本回合
                    // Month 13 rolls over to month 1 of the next year: date 112 becomes 201. Each
                    // new year strengthens the next raid and restarts a countdown that has run
                    // out.
                    date++;
                    if (date % 100 > 12) {
                        date /= 100;
                        date++;
                        date *= 100;
                        date++;
                        if (raidForce == 0)
                            raidForce = 25;
                        else
                            raidForce += 145;
                        // attackCountdown restarts at 24 only once it has run out. It drops by one
                        // every turn, below.
                        if (attackCountdown <= 0) {
                            attackCountdown = 24;
                        }
                    }
                    gameScene = 45;
                    // At countdown 12 a raid turn 1..6 is drawn; when the countdown, decremented
                    // below each turn, reaches it, the raid starts. raidMonth 4 strikes 8 turns
                    // later.
                    if (attackCountdown == 12) {
                        raidMonth = getRandomInt(6) + 1;
                    } else if (attackCountdown == raidMonth && raidMonth > 0) {
                        attackCountdown = 0;
                        raidMonth = -1;
                        // The raid warning shows first; closing it returns to State 40, where
                        // scene 42 runs.
                        gameScene = 42;
                        showMessage("敌对势力袭击基地!", -1, 40);
                    }
                    if (attackCountdown > 0) attackCountdown--;
                    break;
                case 41:
                    gameScene = 0;
                    break;
                case 51:
                    // Fire: animFrame freezes at the current power phase and the flight begins.
                    animStep = 0;
                    gameScene = 52;
                    break;
            }
        }
        softKey = 0;
    }

    // 按战争研究和农业发展决定可雇佣的兵种数
    private static int getRecruitLimit() {
        // Number of leading SOLDIER_INFO kinds the player may hire. War level alone unlocks the
        // first five; the rest also need farming. War 650 with farm 300 gives 5, war 999 with farm
        // 800 gives 9.
        if (warLevel >= 999) {
            if (farmLevel >= 900)
                return 10;
            if (farmLevel >= 700)
                return 9;
        }
        if (warLevel >= 900 && farmLevel >= 500)
            return 8;
        if (warLevel >= 800 && farmLevel >= 400)
            return 7;
        if (warLevel >= 700 && farmLevel >= 350)
            return 6;
        if (warLevel >= 600)
            return 5;
        if (warLevel >= 500)
            return 4;
        if (warLevel >= 400)
            return 3;
        if (warLevel >= 300)
            return 2;
        if (warLevel >= 100)
            return 1;
        return 0;
    }

    private void handleLoadDataFrame(byte progress) {
        // Stores the percentage and paints synchronously, so the loading bar advances while the
        // loop is still inside one tick.
        amount = progress;
        isRepainting = true;
        repaint();
        serviceRepaints();

        while (isRepainting) ;

    }

    public void showNotify() {
        // Restarts the loop only when the previous thread has already left it; input from the
        // hidden period is dropped.
        if (paused) {
            paused = false;
            if (SMIDlet.threadStopped) {
                System.gc();
                SMIDlet.threadStopped = false;
                heldKey = 0;
                command = 0;
                softKey = 0;
                new Thread(this).start();
            }
        }
    }

    public void hideNotify() {
        // The loop thread sees the flag on its next tick and ends; State is kept, so play resumes
        // where it was.
        paused = true;

    }

    /**
     * 绘制屏幕上的元素
     */
    public void paint(Graphics g) {
        // 暂停时不绘制
        if (paused) {
            // paint must still clear the flag, or run would keep waiting.
            isRepainting = false;
            return;
        }

        g.setFont(nowFont);
        g.setColor(0);
        g.setStrokeStyle(Graphics.SOLID);

        // States without a case here, such as 19, draw nothing, leaving the previous frame as it
        // was.
        switch (State) {
            case 0:
                g.drawImage(cimg, PADDING_X + 88, PADDING_Y + 104, ANCHOR_CENTER);
                break;
            case 2:
            case 3:
            case 5:
                g.drawImage(cimg, PADDING_X, PADDING_Y, ANCHOR_TL);
                break;
            case 4:
            case 16:
                drawMessageList(g);
                break;
            case 8:
                drawListScreen(g, "", info.size(), State);
                break;
            case 17:
                drawListScreen(g, message, info.size(), State);
                break;
            case 18:
                // Balloon message beside the advisor portrait.
                g.setClip(PADDING_X + 9, PADDING_Y + 98, 25, 25);
                g.drawImage(headImg, PADDING_X + 9, PADDING_Y + 98, ANCHOR_TL);
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(sborder, PADDING_X + 37, PADDING_Y + 81, ANCHOR_TL);
                g.setColor(COLOR_TEXT);
                g.drawString(message, PADDING_X + 55, PADDING_Y + 103, ANCHOR_TL);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                if (State == 20 || State == 22)
                    drawPanel(g, "菜    单", 1, 0);
                else if (State == 21) {
                    drawPanel(g, "游戏难度", 1, 0);
                }
                g.setColor(COLOR_GOLD);
                drawX = PADDING_X + 88;
                currow = 0;
                // Menu rows start lower for the shorter difficulty list and sit fontHeight + 8
                // apart.
                innerIndex = PADDING_Y + (State == 21 ? 50 : 35);
                while (currow < row_count) {
                    if (selectedIndex == currow) {
                        // 选中项的箭头
                        g.setClip(PADDING_X + 40, innerIndex, 15, 15);
                        g.drawImage(btn, PADDING_X + 40 - 90, innerIndex, ANCHOR_TL);
                        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    }
                    if (State == 20) {
                        String selectItem = (currow == 2 ? MAIN_MENU[currow] + (soundFlag ? "开启" : "关闭") : MAIN_MENU[currow]);
                        g.drawString(selectItem, drawX, innerIndex, ANCHOR_TC);
                    } else if (State == 21) {
                        g.drawString(DIFFICULTY_MENU[currow], drawX, innerIndex, ANCHOR_TC);
                    } else if (State == 22) {
                        String selectItem = (currow == 3 ? PAUSE_MENU[currow] + (soundFlag ? "开启" : "关闭") : PAUSE_MENU[currow]);
                        g.drawString(selectItem, drawX, innerIndex, ANCHOR_TC);
                    }
                    currow++;
                    innerIndex += fontHeight + 8;
                }
                break;
            case 40:
                drawGameScreen(g);
                break;
            case 61:
                drawListScreen(g, message, info.size(), 17);
                break;
            case 100: // 加载页面
                // The logo is drawn during the progress paints made from loadAllImages; once
                // preState is 100 only the bar is drawn.
                if (preState != 100)
                    g.drawImage(cimg, PADDING_X + 24, PADDING_Y + 44, ANCHOR_TL);
                // Bar of up to 76 px: 50 % gives 38 px.
                drawX = amount * 76 / 100;
                g.setColor(1613055);
                g.fillRect(PADDING_X + 26 + 24, PADDING_Y + 112 + 44, drawX, 4);
                g.setColor(0);
                break;
        }

        g.setFont(nowFont);
        g.setColor(0);
        g.setStrokeStyle(Graphics.SOLID);
        // Clearing the flag last releases the waiting loop.
        isRepainting = false;
    }

    /**
     * Black panel with a centred title plate. isDrawBottomMenu adds the two soft-key icons.
     * needDrawHead 0 draws no portrait; otherwise its low 7 bits minus one pick the portrait
     * column and bit 128 picks the tall mborder frame over sborder, so 3 shows column 2.
     */
    private static void drawPanel(Graphics g, String title, int isDrawBottomMenu, int needDrawHead) {
        g.setColor(0);
        g.fillRect(PADDING_X, PADDING_Y, PANEL_WIDTH, PANEL_HEIGHT);
        if (isDrawBottomMenu != 0) {
            setClipIn(g, PADDING_X + 5, PADDING_Y + PANEL_HEIGHT - 20, 15, 15);
            g.drawImage(btn, PADDING_X + 5, PADDING_Y + PANEL_HEIGHT - 20, ANCHOR_TL);
            setClipIn(g, PADDING_X + PANEL_WIDTH - 20, PADDING_Y + PANEL_HEIGHT - 20, 15, 15);
            g.drawImage(btn, PADDING_X + PANEL_WIDTH - 35, PADDING_Y + PANEL_HEIGHT - 20, ANCHOR_TL);
            setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        if (needDrawHead != 0) {
            setClipIn(g, PADDING_X + 9, PADDING_Y + 144, 25, 25);
            g.drawImage(headImg, PADDING_X + 9 - ((needDrawHead & 127) - 1) * 25, PADDING_Y + 144, ANCHOR_TL);
            setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // 中间消息区域边框
            if ((needDrawHead & 128) > 0)
                g.drawImage(mborder, PADDING_X + 40, PADDING_Y + 100, ANCHOR_TL);
            else
                g.drawImage(sborder, PADDING_X + 40, PADDING_Y + 128, ANCHOR_TL);
        }
        drawX = PADDING_X + 88;

        g.drawImage(tborder, drawX, PADDING_Y + 4, ANCHOR_TC);

        g.setColor(COLOR_TITLE);

        g.drawString(title, drawX, PADDING_Y + 6, ANCHOR_TC);
    }

    private static void drawMessageList(Graphics g) {
        // State 16 draws the advisor layout; State 4 draws the current backdrop.
        if (State == 16) {
            g.setColor(0);
            g.fillRect(PADDING_X, PADDING_Y, PANEL_WIDTH, PANEL_HEIGHT);
            g.drawImage(bborder, PADDING_X + 4, PADDING_Y + 38, ANCHOR_TL);
            g.setClip(PADDING_X + 5, PADDING_Y + 8, 25, 25);
            g.drawImage(headImg, PADDING_X + 5, PADDING_Y + 8, ANCHOR_TL);
            g.setClip(PADDING_X + 5, 188, 15, 15);
            g.drawImage(btn, PADDING_X + 5 - 30, 188, ANCHOR_TL);
            g.setClip(156, 188, 15, 15);
            g.drawImage(btn, 111, 188, ANCHOR_TL);
        } else
            g.drawImage(cimg, PADDING_X, PADDING_Y, ANCHOR_TL);
        g.setClip(20, 48, 146, 110);
        int first = (scroll - 110) / (fontHeight + 1);
        if (first < 0) first = 0;
        int last = scroll / (fontHeight + 1);
        if (last >= info.size()) last = info.size() - 1;
        fromY = PADDING_Y + 48 + 110 - scroll + first * (fontHeight + 1);
        currow = first;
        while (currow <= last) {
            g.drawString(info.elementAt(currow).toString(), 20, fromY, ANCHOR_TL);
            currow++;
            fromY += fontHeight + 1;
        }
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Title panel and up to linesPerPage lines from scroll (one fewer for State 8); 20 lines with
     * 11 per page at scroll 15 draw 5.
     */
    private static void drawListScreen(Graphics g, String title, int lineCount, int pageState) {
        drawPanel(g, title, 0, 0);
        if (pageState == 8)
            currow = PANEL_HEIGHT - fontHeight * 2 - 20;
        else
            currow = PANEL_HEIGHT - fontHeight - 20;
        drawX = PADDING_X + 6;
        fromX = PADDING_X + PANEL_WIDTH - 8;
        if (pageState == 8)
            tmp = linesPerPage - 1;
        else
            tmp = linesPerPage;
        if (lineCount - scroll < tmp)
            tmp = lineCount - scroll;
        g.setColor(COLOR_GOLD);
        drawY = PADDING_Y + fontHeight + 11;
        currow = 0;
        while (currow < tmp) {
            g.drawString(info.elementAt(scroll + currow).toString(), drawX, drawY, ANCHOR_TL);
            currow++;
            drawY += fontHeight + 1;
        }
    }

    private static void drawGameScreen(Graphics g) {
        // The end-turn prompt is drawn over the previous frame without clearing it.
        if (gameScene == 40) {
            g.drawImage(sborder, PADDING_X + 37, PADDING_Y + 81, ANCHOR_TL);
            g.setColor(COLOR_TEXT);
            g.drawString("结束本回合吗？", PADDING_X + 55, PADDING_Y + 103, ANCHOR_TL);

            g.setClip(PADDING_X + 9, PADDING_Y + 98, 25, 25);
            g.drawImage(headImg, PADDING_X + 9, PADDING_Y + 98, ANCHOR_TL);
            g.setClip(PADDING_X + 5, PADDING_Y + PANEL_HEIGHT - 20, 15, 15);
            g.drawImage(btn, PADDING_X + 5, PADDING_Y + PANEL_HEIGHT - 20, ANCHOR_TL);
            g.setClip(PADDING_X + PANEL_WIDTH - 20, PADDING_Y + PANEL_HEIGHT - 20, 15, 15);
            g.drawImage(btn, PADDING_X + PANEL_WIDTH - 35, PADDING_Y + PANEL_HEIGHT - 20, ANCHOR_TL);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            return;
        }

        // Other scenes draw within the transition window.
        if (isDirty) isDirty = false;
        setClipIn(g, PADDING_X, PADDING_Y, PANEL_WIDTH, PANEL_HEIGHT);
        drawCurrentScene(g);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x000000);

    }

    /**
     * Draws |no| from an 8-px digit strip, digits 7 px apart. toRight puts the leading digit at x;
     * otherwise the last digit ends at x. 1215 at x 1 with toRight draws digits at 22, 15, 8 and
     * 1, right to left. Zero draws a single 0.
     */
    private static void drawNumber(Graphics g, long no, int x, int y, boolean toRight) {
        if (no == 0L) {
            if (!toRight)
                x -= 7;
            setClipIn(g, x, y, 8, 8);
            g.drawImage(numImg, x, y, ANCHOR_TL);
        } else {
            int n = 0, m = 7;
            long value = Math.abs(no);
            // Counts the decimal digits of value.
            if (n == 0) {
                for (long i = value; i > 0L; n++)
                    i /= 10L;
            }
            int pos = toRight ? x + (n - 1) * m : x - m;
            int u;
            for (int i = 0; i < n; i++) {
                if (value == 0L) u = 0;
                else {
                    u = (int) (value % 10L);
                    value /= 10L;
                }
                setClipIn(g, pos, y, 8, 8);
                g.drawImage(numImg, pos - u * 8, y, ANCHOR_TL);
                pos -= m;
            }
        }
        setClipIn(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public void keyPressed(int keyCode) {
        // While awaitingKey is armed, any key dismisses the page. Only in states 9 and 17 do up and
        // down (or 2 and 8) scroll instead.
        if (awaitingKey) {
            if (State != 9 && State != 17) {
                awaitingKey = false;
                softKey = 0;
                command = 0;
                heldKey = 0;
            } else {
                int gameAction = getGameAction(keyCode);
                if ((gameAction == Canvas.UP || keyCode == KEY_2) && heldKey != -2) {
                    heldKey = -2;
                    command = -2;
                } else if ((gameAction == Canvas.DOWN || keyCode == KEY_8) && heldKey != 2) {
                    heldKey = 2;
                    command = 2;
                } else {
                    awaitingKey = false;
                    softKey = 0;
                    command = 0;
                    heldKey = 0;
                }
            }
        } else if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_BACK && keyCode != KEY_SOFT_RIGHT && keyCode != KEY_FIRE) {
            // Directions are -2 up, -1 left, 1 right and 2 down. command is a one-shot press for
            // the loop, while heldKey stays set until release and drives repeats.
            if (State >= 7 && State <= 40 || State >= 60 || State == 4) {
                // Arrow game actions come first and keys 2, 4, 6 and 8 are the fallback; pressing
                // the direction already held does not set command again.
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        if (heldKey != -2) {
                            heldKey = -2;
                            command = -2;
                        }
                        break;
                    case Canvas.LEFT:
                        if (heldKey != -1) {
                            heldKey = -1;
                            command = -1;
                        }
                        break;
                    case Canvas.RIGHT:
                        if (heldKey != 1) {
                            heldKey = 1;
                            command = 1;
                        }
                        break;
                    case Canvas.DOWN:
                        if (heldKey != 2) {
                            heldKey = 2;
                            command = 2;
                        }
                        break;
                    default:
                        switch (keyCode) {
                            case KEY_2:
                                if (heldKey != -2) {
                                    heldKey = -2;
                                    command = -2;
                                }
                                break;
                            case KEY_4:
                                if (heldKey != -1) {
                                    heldKey = -1;
                                    command = -1;
                                }
                                break;
                            case KEY_6:
                                if (heldKey != 1) {
                                    heldKey = 1;
                                    command = 1;
                                }
                                break;
                            case KEY_8:
                                if (heldKey != 2) {
                                    heldKey = 2;
                                    command = 2;
                                }
                                break;
                        }
                        break;
                }
            }
        } else {
            // Soft, select and back keys are stored for the loop in any state.
            softKey = keyCode;
        }
    }

    public void keyReleased(int keyCode) {
        // Any release ends the held direction.
        heldKey = 0;
    }

    /**
     * Loads the shared images in four groups, painting progress between them; State 100 paints the
     * final 100 % itself.
     */
    private void loadAllImages() {
        arrowImg = loadImage("/hb.png");
        shipImg = loadImage("/ship.png");
        shipBorderImg = loadImage("/shipbd.png");
        hgImg = loadImage("/hg.png");
        iconImage = loadImage("/res.png");
        handleLoadDataFrame((byte) 50);
        tborder = loadImage("/tborder.png");
        sborder = loadImage("/sborder.png");
        mborder = loadImage("/mborder.png");
        bborder = loadImage("/bborder.png");
        flag = loadImage("/flag.png");
        seagull = loadImage("/seagull.png");
        handleLoadDataFrame((byte) 60);
        mapImg = loadImage("/map.png");
        mapTitleImg = loadImage("/maptitle.png");
        goImg = loadImage("/go.png");
        beastImg = loadImage("/beast.png");
        speakImg = loadImage("/speek.png");
        font1Img = loadImage("/font1.png");
        font2Img = loadImage("/font2.png");
        bombImg = loadImage("/bomb.png");
        boomImg = loadImage("/pboom.png");
        handleLoadDataFrame((byte) 80);
        numImg = loadImage("/num.png");
        btn = loadImage("/botton.png");
        headImg = loadImage("/head.png");
        waterImg = loadImage("/water.png");
    }

    private static void saveInitData() {
        try {
            // Record store "para" holds the settings record and is created if missing.
            RecordStore recordstore = RecordStore.openRecordStore("para", true);

            // Settings record, 60 bytes. Byte 0 holds sound (bit 0), vibration (bit 1) and hint
            // (bit 2), and the score starts at offset 1. chiefName fills bytes 10..29 and
            // phoneNumber bytes 30..59, two bytes per character and zero-padded. The name TextBox
            // allows 6 characters and the number TextBox 11, so both fit.
            byte abyte0[] = new byte[60];
            abyte0[0] |= (soundFlag ? 1 : 0);
            abyte0[0] |= (vibFlag ? 1 : 0) << 1;
            abyte0[0] |= (hintFlag ? 1 : 0) << 2;
            SMIDlet.putInt(abyte0, 1, score);
            System.arraycopy(SMIDlet.textBytes(chiefName), 0, abyte0, 10, chiefName
                    .length() << 1);
            currow = 10 + (chiefName.length() << 1);
            while (currow < 30) {
                abyte0[currow] = 0;
                currow++;
            }

            System.arraycopy(SMIDlet.textBytes(phoneNumber), 0, abyte0, 30, phoneNumber
                    .length() << 1);
            currow = 30 + (phoneNumber.length() << 1);
            while (currow < 60) {
                abyte0[currow] = 0;
                currow++;
            }

            try {
                // Record 1 is overwritten; if it does not exist yet, addRecord creates it, and the
                // first record of a new store gets ID 1. Other failures are ignored.
                recordstore.setRecord(1, abyte0, 0, abyte0.length);
            } catch (InvalidRecordIDException invalidrecordidexception) {
                try {
                    recordstore.addRecord(abyte0, 0, abyte0.length);
                } catch (Exception exception) {
                }
            } catch (Exception exception1) {
            }
            recordstore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    private static void loadInit() {
        try {
            // A missing store or record leaves the defaults from State 0; finally closes the store
            // even when getRecord fails.
            RecordStore recordstore = RecordStore.openRecordStore("para", true);

            byte abyte0[];
            try {
                abyte0 = recordstore.getRecord(1);
            } finally {
                recordstore.closeRecordStore();
            }

            soundFlag = (abyte0[0] & 1) > 0;
            vibFlag = (abyte0[0] & 2) > 0;
            hintFlag = (abyte0[0] & 4) > 0;
            score = SMIDlet.getInt(abyte0, 1);
            chiefName = SMIDlet.getText(abyte0, 10, 29).trim();
            phoneNumber = SMIDlet.getText(abyte0, 30, 59).trim();
        } catch (Exception exception) {
        }
        applySettings();
        // Index 0 only stops the player and plays nothing.
        makeSound(0);
    }

    private static boolean saveGameState() {
        // 118-byte save with four-byte ints: gold 0, reputation 4, levels 20..28, pending
        // investment 32..40, troopHp 48..64; then single bytes troopType 68..72, defeatedMask 73,
        // difficulty 74, attackCountdown 75, exploreProgress 76..85, heroMask 86; chiefName
        // 90..109, raidForce 110 and date 114. Bonuses, raidMonth and battle state are not stored.
        byte abyte0[] = new byte[118];
        SMIDlet.putInt(abyte0, 0, gold);
        SMIDlet.putInt(abyte0, 4, reputation);
        SMIDlet.putInt(abyte0, 20, miningLevel);
        SMIDlet.putInt(abyte0, 24, warLevel);
        SMIDlet.putInt(abyte0, 28, farmLevel);
        SMIDlet.putInt(abyte0, 32, pendingMining);
        SMIDlet.putInt(abyte0, 36, pendingWar);
        SMIDlet.putInt(abyte0, 40, pendingFarm);
        SMIDlet.putInt(abyte0, 48, troopHp[0]);
        SMIDlet.putInt(abyte0, 52, troopHp[1]);
        SMIDlet.putInt(abyte0, 56, troopHp[2]);
        SMIDlet.putInt(abyte0, 60, troopHp[3]);
        SMIDlet.putInt(abyte0, 64, troopHp[4]);
        abyte0[68] = (byte) troopType[0];
        abyte0[69] = (byte) troopType[1];
        abyte0[70] = (byte) troopType[2];
        abyte0[71] = (byte) troopType[3];
        abyte0[72] = (byte) troopType[4];
        abyte0[73] = (byte) defeatedMask;
        abyte0[74] = (byte) difficulty;
        abyte0[75] = (byte) attackCountdown;
        System.arraycopy(exploreProgress, 0, abyte0, 76, 10);
        abyte0[86] = (byte) heroMask;
        System.arraycopy(SMIDlet.textBytes(chiefName), 0, abyte0, 90, chiefName.length() << 1);
        currow = 90 + (chiefName.length() << 1);
        while (currow < 110) {
            abyte0[currow] = 0;
            currow++;
        }

        SMIDlet.putInt(abyte0, 110, raidForce);
        SMIDlet.putInt(abyte0, 114, date);
        try {
            // Store "game", record 1, written with the same set-or-add pattern as saveInitData;
            // any failure yields false.
            RecordStore recordstore = RecordStore.openRecordStore("game", true);
            boolean saved = true;
            try {
                recordstore.setRecord(1, abyte0, 0, abyte0.length);
            } catch (InvalidRecordIDException invalidrecordidexception) {
                try {
                    recordstore.addRecord(abyte0, 0, abyte0.length);
                } catch (Exception exception) {
                    saved = false;
                }
            } catch (Exception exception1) {
                saved = false;
            }
            recordstore.closeRecordStore();
            return saved;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Restores the save into the live fields and returns false when no valid record exists; it
     * writes into troopType, troopHp and exploreProgress, which State 0 allocates.
     */
    private static boolean loadGameState() {
        try {
            RecordStore recordstore = RecordStore.openRecordStore("game", true);

            byte abyte0[];
            try {
                abyte0 = recordstore.getRecord(1);
            } finally {
                recordstore.closeRecordStore();
            }
            // A record of any other size is rejected.
            if (abyte0.length != 118)
                return false;
            gold = SMIDlet.getInt(abyte0, 0);
            reputation = SMIDlet.getInt(abyte0, 4);
            miningLevel = SMIDlet.getInt(abyte0, 20);
            warLevel = SMIDlet.getInt(abyte0, 24);
            farmLevel = SMIDlet.getInt(abyte0, 28);
            pendingMining = SMIDlet.getInt(abyte0, 32);
            pendingWar = SMIDlet.getInt(abyte0, 36);
            pendingFarm = SMIDlet.getInt(abyte0, 40);
            troopHp[0] = SMIDlet.getInt(abyte0, 48);
            troopHp[1] = SMIDlet.getInt(abyte0, 52);
            troopHp[2] = SMIDlet.getInt(abyte0, 56);
            troopHp[3] = SMIDlet.getInt(abyte0, 60);
            troopHp[4] = SMIDlet.getInt(abyte0, 64);

            troopType[0] = abyte0[68];
            troopType[1] = abyte0[69];
            troopType[2] = abyte0[70];
            troopType[3] = abyte0[71];
            troopType[4] = abyte0[72];
            defeatedMask = abyte0[73];

            difficulty = abyte0[74];
            attackCountdown = abyte0[75];

            System.arraycopy(abyte0, 76, exploreProgress, 0, 10);
            heroMask = abyte0[86];

            // 按已雇用的英雄重新计算加成
            attackBonus = 0;
            warResearchBonus = 0;
            expeditionCostBonus = 0;
            monthlyIncomeBonus = 0;
            currow = 0;
            while (currow < 8) {
                if ((heroMask & 1 << currow) != 0) {
                    switch (UPGRADE_DATA[currow][1]) {
                        case 0:
                            attackBonus += UPGRADE_DATA[currow][0];
                            break;
                        case 1:
                            warResearchBonus += UPGRADE_DATA[currow][0];
                            break;
                        case 2:
                            expeditionCostBonus += UPGRADE_DATA[currow][0];
                            break;
                        case 3:
                            monthlyIncomeBonus += UPGRADE_DATA[currow][0];
                            break;
                    }
                }
                currow++;
            }

            // Name bytes 90..109 are read back like in loadInit.
            chiefName = SMIDlet.getText(abyte0, 90, 109).trim();
            raidForce = SMIDlet.getInt(abyte0, 110);
            date = SMIDlet.getInt(abyte0, 114);
            // raidMonth is not saved, so it is drawn again: countdown 6 or more gives 1..6, 1..5
            // gives 1..countdown (4 gives 1..4), and 0 leaves it unchanged.
            if (attackCountdown >= 6)
                raidMonth = getRandomInt(6) + 1;
            else if (attackCountdown > 0)
                raidMonth = getRandomInt(attackCountdown) + 1;

            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private static void initGameData() {
        // Resets the campaign: empty regiments and map, date 3 (month 3 of 1215), first raid
        // countdown 21 and no heroes.
        currow = 0;
        while (currow < 5) {
            troopType[currow] = 0;
            troopHp[currow] = 0;
            currow++;
        }
        currow = 0;
        while (currow < 10) {
            exploreProgress[currow] = 0;
            currow++;
        }

        raidForce = 0;
        date = 3;
        attackCountdown = 21;
        raidMonth = 0;
        defeatedMask = 0;
        heroMask = 0;
        expeditionCostBonus = 0;
        monthlyIncomeBonus = 0;
        attackBonus = 0;
        warResearchBonus = 0;
        pendingMining = 0;
        pendingFarm = 0;
        pendingWar = 0;
        // Starting values by difficulty, 0 easy, 1 medium, 2 hard: gold 5000, 3000 or 1500 and the
        // other stats 150, 100 or 50.
        switch (difficulty) {
            case 0:
                gold = 5000;
                reputation = 150;
                miningLevel = 150;
                warLevel = 150;
                farmLevel = 150;
                break;
            case 1:
                gold = 3000;
                reputation = 100;
                miningLevel = 100;
                warLevel = 100;
                farmLevel = 100;
                break;
            case 2:
                gold = 1500;
                reputation = 50;
                miningLevel = 50;
                warLevel = 50;
                farmLevel = 50;
                break;
        }
    }

    /**
     * Shared start for new and loaded games: loads the village images, puts the cursor on the
     * first building and starts the reveal.
     */
    private static void startNewGame() {
        startFlag = true;
        cimg = null;
        manImg = null;
        cimg = loadImage("/bg.png");
        manImg = loadImage("/man.png");
        hnameImg = loadImage("/hname.png");
        buildingIndex = 0;
        animFrame = 0;
        gull1Dir = 0;
        titleChanged = false;
        clipX = PADDING_X;
        clipY = PADDING_Y;
        clipW = PANEL_WIDTH;
        clipH = PANEL_HEIGHT;
        resetMapTransition();
        isDirty = true;
        scroll = 0;
        softKey = 0;
        heldKey = 0;
    }

    // 计算得分，finished 为 0 时按通关计算
    private static int countScore(int finished) {
        // Counts events seen per region, 5 for finished regions.
        int sum = 0;
        currow = 0;
        while (currow < 10) {
            if ((exploreProgress[currow] & 0x10) == 0)
                sum += exploreProgress[currow] & 0xf;
            else
                sum += 5;
            currow++;
        }
        // Score = events * 50 + reputation + difficulty * 1000.
        int total = sum * 50 + reputation + difficulty * 1000;
        if (finished == 0) {
            // A finished game adds 5000 minus 5 per month since the start at date 3: date 205 is 2
            // * 12 + 5 - 3 = 26 months, adding 4870.
            tmp = date / 100 * 12 + date % 100 - 3;
            total += 5000 - tmp * 5;
        }
        // The result is at least 1.
        if (total <= 0) total = 1;
        return total;
    }

    public void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            if (State == 11) {
                // An empty name is ignored and the TextBox stays.
                if (textBox.getString().compareTo("") != 0) {
                    chiefName = textBox.getString();
                    saveInitData();
                    State = 12;
                    SMIDlet.display.setCurrent(this);
                }
            } else if (State == 14 && textBox.getString().length() == 11) {
                phoneNumber = textBox.getString();
                saveInitData();
                // time 1 makes closeTimer 1 / 100 = 0, so the page shows for one tick before State
                // 61 uploads.
                handlePage("上传成绩", "正在连接......", 1, 61);
                SMIDlet.display.setCurrent(this);
            }
        } else if (c == backCommand) {
            // Back returns to the difficulty list or the main menu.
            if (State == 11) {
                State = 21;
                SMIDlet.display.setCurrent(this);
            } else if (State == 14) {
                State = 20;
                SMIDlet.display.setCurrent(this);
            }
        }
    }

    /**
     * Opens the request with Connector.open and reads the reply through the midlet; on any error
     * it closes what was opened and returns the failure text instead of throwing.
     */
    public String fetchResponse(String url) throws IOException {
        System.out.println("opening");
        try {
            connection = (HttpConnection) Connector.open(url);
            input = connection.openInputStream();
            midlet.readStream(input, "UTF8");
            String response = midlet.getStreamText();
            System.out.println("get=" + response + "=get");
            input.close();
            connection.close();
            // Fields are cleared so a later error path does not close them again.
            connection = null;
            input = null;
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (input != null) input.close();
                if (connection != null) connection.close();
            } catch (IOException ex) {
            }
            connection = null;
            input = null;
            return "上传失败";
        }
    }
}
