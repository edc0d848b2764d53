/*
 * Stand-in for the site's account server, which can't be had here: an HTTP server on 127.0.0.1
 * and a free port that keeps the firebase ids that are logged in. /login logs the caller's
 * firebase-id in (as the site's login page does), /is_login answers 200 when it is logged in and
 * 401 when not, /logout logs it out with 200, or answers 401 when it was not logged in.
 */
package example.appsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SiteServer {

    private final HttpServer server;
    private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();

    public SiteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(answer(exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("firebase-id")), -1);
                exchange.close();
            }
        });
        server.start();
    }

    private int answer(String path, String id) {
        if (id == null)
            return 401;
        switch (path) {
            case "/login":
                loggedIn.add(id);
                return 200;
            case "/is_login":
                return loggedIn.contains(id) ? 200 : 401;
            case "/logout":
                return loggedIn.remove(id) ? 200 : 401;
            default:
                return 404;
        }
    }

    /** The server's address, for API.site. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
