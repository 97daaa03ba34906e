package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvitor.robistorelocator.StaticDataClass;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's server (the operator's server can't be had here), on this machine only.
 * It answers the store search (stores.json, each with its distance in km from the request point,
 * nearest first), the notification list (notifications.json) and the notification pictures
 * (img/). The payment gateway is a billing service that is not rebuilt: every purchase page
 * returns at once to a "fail" address, unpaid.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test
 */
public class StubServer {
    public static final int PORT = 8765;

    private final Path dataDir;
    private HttpServer server;

    public StubServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/stores/search/", this::storeSearch);
        server.createContext("/notifications", exchange -> send(exchange, 200, "application/json",
                Files.readAllBytes(dataDir.resolve("notifications.json"))));
        server.createContext("/img/notification/", this::picture);
        server.createContext("/purchase/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/purchase/fail")) {
                send(exchange, 200, "text/html", "<p>No payment taken.</p>".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.getResponseHeaders().add("Location", "/purchase/fail");
                send(exchange, 302, "text/plain", new byte[0]);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** /stores/search/{lat}/{lng}[/1]: the stores with their distance from that point, nearest first. */
    private void storeSearch(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/stores/search/".length()).split("/");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(parts[0]);
            lng = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "lat/lng expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray stores;
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("stores.json"))) {
            stores = new Gson().fromJson(reader, JsonArray.class);
        }
        StaticDataClass haversine = new StaticDataClass();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : stores) {
            JsonObject store = element.getAsJsonObject().getAsJsonObject("Store");
            store.addProperty("distance", haversine.getDistance(lat, lng,
                    store.get("latitude").getAsDouble(), store.get("longitude").getAsDouble()));
            found.add(element.getAsJsonObject());
        }
        found.sort(Comparator.comparingDouble(o -> o.getAsJsonObject("Store").get("distance").getAsDouble()));
        send(exchange, 200, "application/json", new Gson().toJson(found).getBytes(StandardCharsets.UTF_8));
    }

    /** /img/notification/{dir}/{file}: a picture under img/. */
    private void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/notification/".length());
        Path file = dataDir.resolve("img").resolve(name).normalize();
        if (!file.startsWith(dataDir.resolve("img")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/server")).start();
        System.out.println("Stub server on http://localhost:" + PORT + "/");
    }
}
