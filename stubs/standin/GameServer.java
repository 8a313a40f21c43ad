// Stand-in for the game's server (not rebuilt), on this machine at the port of cha.chg's serverUrl.
// It prints each request; /pay/check answers {"status":0,"msg":"unverified"} and every other path
// {"status":1}, unless a test's own call to setReply says otherwise ("" is no answer).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class GameServer {
    /** Each request as "path body". */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer mServer = null;
    private static final Map<String, String> mReplies = new ConcurrentHashMap<>();

    public static synchronized void start(int port) throws Exception {
        if (mServer != null) {
            return;
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("GameServer " + path + " " + body);
                requests.add(path + " " + body);
                String reply = mReplies.get(path);
                if (reply == null) {
                    reply = path.equals("/pay/check") ? "{\"status\":0,\"msg\":\"unverified\"}" : "{\"status\":1}";
                }
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        mServer.start();
    }

    public static void setReply(String path, String reply) {
        mReplies.put(path, reply);
    }

    /** Forgets the requests and the replies set. */
    public static void reset() {
        requests.clear();
        mReplies.clear();
    }
}
