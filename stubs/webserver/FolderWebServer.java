/*
 * Stand-in for the timetable web site that ParseSchedules crawls, which cannot be reached here: a
 * small HTTP server that answers each request with the file under a folder named by the request's
 * path, with "?" and the query appended when there is one. Programs reach it as an HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the site's own address stays in the code.
 *
 * Usage: java webserver.FolderWebServer folder port
 */
package webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FolderWebServer {

    /** Starts serving the folder on the port (0 picks a free one); returns the running server. */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            URI uri = exchange.getRequestURI();
            String name = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            File file = new File(folder, name);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : ("Not found: " + name).getBytes();
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.out.println("Usage: java webserver.FolderWebServer folder port");
            System.exit(2);
        }
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on port " + server.getAddress().getPort());
    }
}
