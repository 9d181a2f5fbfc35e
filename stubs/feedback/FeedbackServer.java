// Stand-in for the feedback server ReviewActivity posts to (not reachable here): a tiny local HTTP
// server, JDK only. Start it with `java stubs/feedback/FeedbackServer.java PORT`.
package feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on the loopback address for POSTs to PATH. A body that is a flat JSON object of strings
 * with "email" and "body" (and "androidId" when the app knows it) is stored and answered with 200;
 * anything else gets 400.
 */
public final class FeedbackServer {
    public static final String PATH = "/api/v1/cleaner/feedback";
    private static final String STRING = "\"(?:[^\"\\\\]|\\\\.)*\"";
    private static final String PAIR = "\\s*(" + STRING + ")\\s*:\\s*" + STRING + "\\s*";
    private static final Pattern OBJECT = Pattern.compile("\\s*\\{(?:" + PAIR + "(?:," + PAIR + ")*)?}\\s*");
    private static final Pattern KEY = Pattern.compile(PAIR);
    private static final Set<String> KEYS = Set.of("\"androidId\"", "\"email\"", "\"body\"");

    /** The bodies answered with 200, oldest first. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The URL to give the app in the cleaner.feedback.url system property. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 400;
        if (exchange.getRequestMethod().equals("POST") && OBJECT.matcher(body).matches()) {
            Set<String> keys = new HashSet<>();
            Matcher pair = KEY.matcher(body);
            while (pair.find()) {
                keys.add(pair.group(1));
            }
            if (KEYS.containsAll(keys) && keys.contains("\"email\"") && keys.contains("\"body\"")) {
                received.add(body);
                System.out.println("feedback: " + body);
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Feedback server on " + new FeedbackServer(Integer.parseInt(args[0])).url());
    }
}
