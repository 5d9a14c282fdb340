// Stand-in for the outside Reckon analytics HTTP server that ReckonService reports to. It listens
// on 127.0.0.1, hands out device and app ids, keeps every report it is sent and answers
// {"state":"1","data":...} or {"state":"0","error":...} from what it holds.
package stubs.reckon;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsServerStandIn {
    private static final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, String> deviceIds = new HashMap<>();
    private final Map<String, String> appIds = new HashMap<>();
    private final List<String[]> received = new ArrayList<>();

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public AnalyticsServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies of the reports received on this path (e.g. "app/uploadAppInfo"), in order. */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> bodies = new ArrayList<>();
        for (String[] r : received) {
            if (r[0].equals(path)) bodies.add(gson.fromJson(r[1], JsonObject.class));
        }
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> reply = answer(path, body);
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Map<String, String> answer(String path, String body) {
        JsonObject json = gson.fromJson(body, JsonObject.class);
        if (json == null) return result(null, "empty body");
        received.add(new String[]{path, body});
        switch (path) {
            case "device/getDeviceID":
                if (!deviceIds.containsKey(body)) deviceIds.put(body, "dev-" + (deviceIds.size() + 1));
                return result(deviceIds.get(body), null);
            case "app/getAppId": {
                String pkg = text(json, "packageName");
                if (pkg == null) return result(null, "no packageName");
                if (!appIds.containsKey(pkg)) appIds.put(pkg, "app-" + (appIds.size() + 1));
                return result(appIds.get(pkg), null);
            }
            case "device/uploadDeviceState":
                return known(json, false);
            case "app/uploadAppInfo":
            case "app/uploadAppResUsed":
            case "app/appCountPlus":
                return known(json, true);
            default:
                received.remove(received.size() - 1);
                return null;
        }
    }

    /** Reports must name a device (and an app) this server handed out. */
    private Map<String, String> known(JsonObject json, boolean needApp) {
        if (!deviceIds.containsValue(text(json, "deviceId"))) return result(null, "unknown deviceId");
        if (needApp && !appIds.containsValue(text(json, "appId"))) return result(null, "unknown appId");
        return result(null, null);
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static Map<String, String> result(String data, String error) {
        Map<String, String> r = new HashMap<>();
        r.put("state", error == null ? "1" : "0");
        if (data != null) r.put("data", data);
        if (error != null) r.put("error", error);
        return r;
    }
}
