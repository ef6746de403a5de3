package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the practice's web server, which can't be had here: it serves a site folder at the
 * host and port of the app's url_about_path. GET /<page>.php answers <folder>/<page>.html,
 * GET /update-assets.php the names of the files in <folder>/assets joined by ", ", and
 * GET /assets/<name> that file; anything missing answers 404.
 */
public class PracticeWebServer {

    public static HttpServer start(String webRoot, File site) throws IOException {
        URL url = new URL(webRoot);
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            File file = null;
            if (path.equals("/update-assets.php")) {
                String[] names = new File(site, "assets").list();
                if (names != null) {
                    body = String.join(", ", names).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.endsWith(".php")) {
                file = new File(site, path.substring(1, path.length() - ".php".length()) + ".html");
            } else if (path.startsWith("/assets/")) {
                file = new File(site, path.substring(1));
            }
            if (file != null && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
