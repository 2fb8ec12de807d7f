import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it creates the one BeastLordGame and shows it. Its static helpers
 * lay out text into BeastLordGame.info and pack values into the record bytes.
 */
public class SMIDlet extends MIDlet {
    public static Display display;
    /**
     * True while no game thread runs, so showNotify may start one.
     */
    public static boolean threadStopped;
    /**
     * Set by 退出游戏; the game thread destroys the MIDlet when it stops.
     */
    public static boolean exitRequested;
    private BeastLordGame game;
    private String streamText;

    protected void startApp() {
        if (game == null) {
            exitRequested = false;
            display = Display.getDisplay(this);
            game = new BeastLordGame(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Fills BeastLordGame.info with the lines of text, broken at '\n' and wherever the next
     * character would pass width pixels in the game's font.
     */
    public static void wrapText(String text, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && BeastLordGame.nowFont.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        BeastLordGame.info = lines;
    }

    /**
     * Lays text out for the text page of state 17, whose lines run from x 6 to 8 px short of the
     * panel's right edge.
     */
    public static void splitLines(String text) {
        wrapText(text, BeastLordGame.PANEL_WIDTH - 14);
    }

    // Writes value as four bytes, high byte first.
    public static void putInt(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >> 24);
        buf[offset + 1] = (byte) (value >> 16);
        buf[offset + 2] = (byte) (value >> 8);
        buf[offset + 3] = (byte) value;
    }

    public static int getInt(byte[] buf, int offset) {
        return (buf[offset] & 0xff) << 24 | (buf[offset + 1] & 0xff) << 16 | (buf[offset + 2] & 0xff) << 8 | buf[offset + 3] & 0xff;
    }

    // Two bytes a character, high byte first.
    public static byte[] textBytes(String text) {
        byte[] buf = new byte[text.length() << 1];
        for (int i = 0; i < text.length(); i++) {
            buf[i << 1] = (byte) (text.charAt(i) >> 8);
            buf[(i << 1) + 1] = (byte) text.charAt(i);
        }
        return buf;
    }

    /**
     * Reads back the characters that textBytes wrote in bytes from..to, both included; zero padding
     * comes back as '\0', which trim() removes.
     */
    public static String getText(byte[] buf, int from, int to) {
        StringBuffer text = new StringBuffer();
        for (int i = from; i < to; i += 2) {
            text.append((char) ((buf[i] & 0xff) << 8 | buf[i + 1] & 0xff));
        }
        return text.toString();
    }

    // Reads the whole stream as text in the given encoding, for getStreamText.
    public void readStream(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
        }
        streamText = new String(bytes.toByteArray(), encoding);
    }

    public String getStreamText() {
        return streamText;
    }
}
