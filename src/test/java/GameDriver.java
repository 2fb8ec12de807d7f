import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs SMIDlet in MicroEmulator headless, as the phone runs it, presses keys on its canvas and
 * reads the game's static state by reflection.
 */
public class GameDriver {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * Main menu rows, town buildings and the keys that walk from the temple to each building.
     */
    static final int MENU_LOAD = 1, MENU_SOUND = 2, MENU_HELP = 3, MENU_CLIENT = 4, MENU_UPLOAD = 5, MENU_EXIT = 6;
    static final int[][] WALK = {{}, {UP}, {DOWN}, {UP, LEFT}, {LEFT}};

    static BeastLordGame canvas;

    /**
     * Starts the game and waits for the title. With fileRms the record stores live in a folder
     * kept for this JVM, so a second start reads what the first wrote.
     */
    static void start(boolean fileRms) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (fileRms && !System.getProperty("user.home").contains("beastlord")) {
            File home = Files.createTempDirectory("beastlord").toFile();
            System.setProperty("user.home", home.getPath());
        }
        if (canvas != null && !SMIDlet.threadStopped) {
            canvas.hideNotify();
            waitFor("the last game to stop", () -> SMIDlet.threadStopped);
        }
        Headless.main(new String[]{"--rms", fileRms ? "file" : "memory", "--appclassloader", "system", "SMIDlet"});
        waitFor("the title", () -> SMIDlet.display.getCurrent() instanceof BeastLordGame && state() == 3 && bool("awaitingKey"));
        canvas = (BeastLordGame) SMIDlet.display.getCurrent();
    }

    static void startAtMenu() throws Exception {
        start(false);
        press(FIRE);
        waitFor("the main menu", () -> state() == 20);
    }

    /**
     * Presses and releases a key once the game can take it: after a page has armed itself and
     * after the town's reveal, which drops keys.
     */
    static void press(int key) {
        waitFor("the reveal to end", () -> state() != 40 || integer("transitionStep") == 0);
        int s = state();
        if (s == 3 || s >= 17 && s <= 19) waitFor("the page to arm", () -> bool("awaitingKey"));
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        waitFor("the key to be taken", () -> integer("command") == 0 && integer("softKey") == 0);
        if ((s == 3 || s >= 17 && s <= 19) && !bool("awaitingKey")) waitFor("the page to close", () -> state() != s);
        sleep(300);
    }

    static void press(int... keys) {
        for (int key : keys) press(key);
    }

    // Picks a row of the menu shown, counting from the top.
    static void choose(int row) {
        while (integer("selectedIndex") != row) press(DOWN);
        press(FIRE);
    }

    // Answers the TextBox on screen through the game's own OK command.
    static void answer(String text) {
        waitFor("a TextBox", () -> SMIDlet.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) SMIDlet.display.getCurrent();
        box.setString(text);
        canvas.commandAction((Command) get("okCommand"), box);
        sleep(300);
    }

    /**
     * From the main menu: a new game of the given difficulty, past the introduction, in the town.
     */
    static void newGame(int difficulty) {
        choose(0);
        waitFor("the difficulty menu", () -> state() == 21);
        choose(difficulty);
        answer("酋长");
        waitFor("the introduction", () -> state() == 16);
        press(RIGHT_SOFT);
        waitFor("the town", () -> state() == 40 && integer("gameScene") == 0);
    }

    // From the town: walks to a building and opens it.
    static void enter(int building) {
        press(WALK[building]);
        press(FIRE);
    }

    /**
     * A hired legion of count soldiers of type (1-based) in slot, as scene 28 leaves it.
     */
    static void legion(int slot, int type, int count) {
        ints("troopType")[slot] = type;
        ints("troopHp")[slot] = count * ((int[][]) get("SOLDIER_STATS"))[type - 1][1];
    }

    static int state() {
        return BeastLordGame.State;
    }

    static Object get(String name) {
        try {
            Field f = BeastLordGame.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field f = BeastLordGame.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int integer(String name) {
        return ((Number) get(name)).intValue();
    }

    static boolean bool(String name) {
        return (Boolean) get(name);
    }

    static int[] ints(String name) {
        return (int[]) get(name);
    }

    static String text(String name) {
        return String.valueOf(get(name));
    }

    // Calls one of the game's methods by name, with int arguments.
    static Object call(String name, int... args) {
        try {
            for (Method m : BeastLordGame.class.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    Object[] boxed = new Object[args.length];
                    for (int i = 0; i < args.length; i++) boxed[i] = args[i];
                    return m.invoke(canvas, boxed);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + name);
    }

    // The lines of the text on screen, joined.
    static String page() {
        StringBuilder text = new StringBuilder();
        for (Object line : BeastLordGame.info) text.append(line);
        return text.toString();
    }

    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    // The colour the emulated screen shows at a point of the game's panel.
    static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int top = (canvas.getHeight() - BeastLordGame.PANEL_HEIGHT) / 2;
        return ((BufferedImage) screen.getImage()).getRGB(x, y + top) & 0xffffff;
    }

    static boolean midletRuns() {
        return MIDletBridge.getCurrentMIDlet() instanceof SMIDlet;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 10000, condition);
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
