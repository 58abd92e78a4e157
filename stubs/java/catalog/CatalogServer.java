// Stand-in for the catalog server: serves the app lists and images in its data folder and records token posts.
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogServer {
    private static final Pattern LIST_PATH = Pattern.compile("/(main_6|exit_6)/([A-Za-z0-9_-]+)");
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/([A-Za-z0-9_-]+\\.png)");

    private final HttpServer server;
    private final File dataDir;
    private final List<String> tokens = new CopyOnWriteArrayList<String>();

    private CatalogServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static CatalogServer start(int port, File dataDir) throws IOException {
        CatalogServer catalogServer = new CatalogServer(port, dataDir);
        catalogServer.server.start();
        return catalogServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The raw form bodies of the token posts received, in order. */
    public List<String> tokens() {
        return new ArrayList<String>(tokens);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher list = LIST_PATH.matcher(path);
        Matcher image = IMAGE_PATH.matcher(path);
        if ("POST".equals(exchange.getRequestMethod()) && "/token".equals(path)) {
            tokens.add(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            send(exchange, 200, "{\"status\":\"ok\"}".getBytes("UTF-8"));
        } else if ("GET".equals(exchange.getRequestMethod()) && list.matches()) {
            sendFile(exchange, new File(new File(dataDir, list.group(1)), list.group(2) + ".json"), "application/json; charset=utf-8");
        } else if ("GET".equals(exchange.getRequestMethod()) && image.matches()) {
            sendFile(exchange, new File(new File(dataDir, "images"), image.group(1)), "image/png");
        } else {
            send(exchange, 404, "{\"status\":\"not found\"}".getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body);
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "{\"status\":\"not found\"}".getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Args: port (default 8808), data folder (default stubs/catalog). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8808;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/catalog");
        start(port, dataDir);
        System.out.println("Catalog server on http://127.0.0.1:" + port + "/ serving " + dataDir.getAbsolutePath());
    }
}
