// Stand-in for the app store's listing page: a small HTTP server on 127.0.0.1 that serves the
// page with the version it is given, in the form VersionChecker reads.
// Run: java stubs/store/StoreServer.java PORT VERSION   (PORT 0 takes a free one)
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StoreServer {

    public static void main(String[] args) throws IOException {
        byte[] page = ("<html><body><div>Current Version</div><span>" + args[1] + "</span></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
        System.out.println("Store listing on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
