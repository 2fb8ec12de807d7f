/*
 * With score 0, upload is refused. After a new game, the number box sends the phone number and
 * score to a local ScoreServer and shows the server's text. Once the server is stopped, the
 * failure page shows instead. The game's HTTP reaches that server through the JVM proxy properties
 * set before the upload.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// Job 20: 上传成绩 sends the score and phone number to the score server and shows its answer.
public class UploadTest {
    @Test
    public void uploadShowsTheServersAnswerOrItsFailure() throws Exception {
        GameDriver.startAtMenu();
        GameDriver.choose(GameDriver.MENU_UPLOAD);
        GameDriver.waitFor("the score page", () -> GameDriver.state() == 17);
        assertEquals("您目前的成绩为0，不能上传", GameDriver.page());
        GameDriver.press(GameDriver.FIRE);

        GameDriver.newGame(0);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.choose(1);
        int score = GameDriver.integer("score");
        assertTrue(score > 0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.choose(6);
        GameDriver.press(GameDriver.FIRE);

        // Binding port 0 picks a free port, which is closed again so the score server can bind it.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        HttpServer server = ScoreServer.start(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // The number box offers 返回, which leaves it for the main menu.
        GameDriver.choose(GameDriver.MENU_UPLOAD);
        GameDriver.waitFor("a TextBox", () -> SMIDlet.display.getCurrent() instanceof TextBox);
        // Displayable.getCommands is reached reflectively to find the box's BACK command, which is
        // then fired as if chosen.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object offered : (Vector<?>) commands.invoke(SMIDlet.display.getCurrent())) {
            if (((Command) offered).getCommandType() == Command.BACK) GameDriver.canvas.commandAction((Command) offered, SMIDlet.display.getCurrent());
        }
        assertEquals(20, GameDriver.state());
        GameDriver.waitFor("the main menu", () -> SMIDlet.display.getCurrent() instanceof BeastLordGame);

        GameDriver.choose(GameDriver.MENU_UPLOAD);
        // A ten-digit number is refused and the box stays open, while eleven digits go through.
        GameDriver.answer("1380000000");
        assertTrue(SMIDlet.display.getCurrent() instanceof TextBox);
        GameDriver.answer("13800000000");
        GameDriver.waitFor("the answer", () -> GameDriver.state() == 17 && "上传得分".equals(GameDriver.text("message")));
        assertEquals("手机13800000000的成绩" + score + "分已上传", GameDriver.page());
        GameDriver.press(GameDriver.FIRE);

        // With the server stopped, the same upload shows 上传失败.
        server.stop(0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.choose(GameDriver.MENU_UPLOAD);
        GameDriver.answer("13800000000");
        GameDriver.waitFor("the answer", () -> GameDriver.state() == 17 && "上传得分".equals(GameDriver.text("message")));
        assertEquals("上传失败", GameDriver.page());
    }
}
