/*
 * Stand-in for the game's score server, which is not rebuilt here: a small HTTP server on this
 * machine's loopback that answers GET /weiqi/upload.jsp with a short UTF-8 text made from the
 * request's score and mobileid. The game reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings. Run: java -cp target/classes ScoreServer PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class ScoreServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weiqi/upload.jsp", ScoreServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String score = null;
        String mobileid = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (name.equals("score")) score = value;
                if (name.equals("mobileid")) mobileid = value;
            }
        }
        int status = 200;
        String text = "手机" + mobileid + "的成绩" + score + "分已上传";
        if (!"GET".equals(exchange.getRequestMethod()) || score == null || mobileid == null) {
            status = 400;
            text = "请求缺少score或mobileid";
        }
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
