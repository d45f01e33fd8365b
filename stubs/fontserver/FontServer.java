/*
 * Stand-in for the remote font catalogue API that ServiceGenerator.URL_BASE and DownloadFonts' file
 * URL name, which can't be reached here. It answers the two requests the app makes, on loopback:
 *   GET v1/fonts?type=google[&subsets=a,b]      the catalogue as a JSON list (subsets: all of them)
 *   GET v1/fonts/{id}/{subset}-400-normal.ttf  the bytes of the font file the catalogue names
 * The catalogue is a JSON list of fonts (id, family, subsets, weights, styles, category and the
 * local file it serves, relative to the catalogue's folder or absolute); it is read on each request,
 * and one that can't be read or parsed answers 500. The app reaches it through the system property
 * fontsource.base.url, e.g. -Dfontsource.base.url=http://127.0.0.1:8765/
 *
 * Run from the project folder, after a build, with [port] (8765) and [catalogue file]
 * (stubs/fontserver/catalogue.json) as optional arguments:
 *   java -cp target/classes:$(cat target/cp.txt) fontserver.FontServer 8765
 * or without compiling it: java -cp $(cat target/deps-cp.txt) stubs/fontserver/FontServer.java 8765
 */
package fontserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FontServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_CATALOGUE = "stubs/fontserver/catalogue.json";

    private static final Pattern FILE_PATH = Pattern.compile("^/v1/fonts/([^/]+)/([^/]+)-400-normal\\.ttf$");

    private final HttpServer server;
    private final File catalogue;

    private FontServer(int port, File catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/fonts", this::handle);
    }

    /**
     * Port 0 takes a free port; getBaseUrl tells which.
     */
    public static FontServer start(int port, File catalogue) throws IOException {
        FontServer fontServer = new FontServer(port, catalogue);
        fontServer.server.start();
        return fontServer;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonArray fonts;
            try {
                fonts = JsonParser.parseString(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            } catch (Exception e) {
                send(exchange, 500, "text/plain", ("catalogue unreadable: " + e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/v1/fonts") || path.equals("/v1/fonts/")) {
                sendList(exchange, fonts);
                return;
            }
            Matcher matcher = FILE_PATH.matcher(path);
            if (matcher.matches()) {
                sendFile(exchange, fonts, matcher.group(1), matcher.group(2));
                return;
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * type keeps fonts of that type (a catalogue entry without one is "google"); subsets keeps
     * fonts having every listed subset, as the real API's comma does.
     */
    private void sendList(HttpExchange exchange, JsonArray fonts) throws IOException {
        String type = null;
        List<String> subsets = new ArrayList<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (key.equals("type")) {
                    type = value;
                } else if (key.equals("subsets")) {
                    for (String subset : value.split(",")) {
                        if (!subset.trim().isEmpty()) {
                            subsets.add(subset.trim());
                        }
                    }
                }
            }
        }

        JsonArray result = new JsonArray();
        for (JsonElement element : fonts) {
            JsonObject font = element.getAsJsonObject().deepCopy();
            if (!font.has("type")) {
                font.addProperty("type", "google");
            }
            JsonArray fontSubsets = font.has("subsets") ? font.getAsJsonArray("subsets") : new JsonArray();
            if (!font.has("defSubset") && fontSubsets.size() > 0) {
                font.add("defSubset", fontSubsets.get(0));
            }
            if (type != null && !type.equals(font.get("type").getAsString())) {
                continue;
            }
            boolean hasAll = true;
            for (String subset : subsets) {
                if (!fontSubsets.contains(new JsonPrimitive(subset))) {
                    hasAll = false;
                }
            }
            if (hasAll) {
                font.remove("file");
                result.add(font);
            }
        }
        send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only the 400 normal file of a subset the font lists exists.
     */
    private void sendFile(HttpExchange exchange, JsonArray fonts, String id, String subset) throws IOException {
        for (JsonElement element : fonts) {
            JsonObject font = element.getAsJsonObject();
            if (font.has("id") && font.get("id").getAsString().equals(id) && font.has("file")
                    && font.getAsJsonArray("subsets").contains(new JsonPrimitive(subset))) {
                File file = new File(font.get("file").getAsString());
                if (!file.isAbsolute()) {
                    file = new File(catalogue.getAbsoluteFile().getParentFile(), font.get("file").getAsString());
                }
                if (file.isFile()) {
                    send(exchange, 200, "font/ttf", Files.readAllBytes(file.toPath()));
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Arguments: [port, default 8765] [catalogue file, default stubs/fontserver/catalogue.json].
     * Runs until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File catalogue = new File(args.length > 1 ? args[1] : DEFAULT_CATALOGUE);
        FontServer fontServer = start(port, catalogue);
        System.out.println("Font server on " + fontServer.getBaseUrl() + " serving " + catalogue.getAbsolutePath());
        System.out.println("Point the app at it with -Dfontsource.base.url=" + fontServer.getBaseUrl());
    }
}
