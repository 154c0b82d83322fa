/*
 * Serves the pages map over HTTP on the loopback address, so tests can exercise downloads without
 * the network. Each request reads the map, so pages can be added after the server starts.
 */
package slide.watchFrenzy;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** Test helper: an HTTP server on 127.0.0.1 that answers each known path with its bytes, others with 404. */
public class LoopbackServer {
    public final Map<String, byte[]> pages = new HashMap<String, byte[]>();
    private final HttpServer m_server;

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port; Url reads back the one chosen.
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", exchange -> {
            byte[] body = pages.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        });
        m_server.start();
    }

    public String Url(String path) {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
    }

    public void Stop() {
        m_server.stop(0);
    }
}
