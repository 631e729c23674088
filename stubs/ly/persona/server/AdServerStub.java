// Stand-in for the Persona.ly ad server: a local HTTP server answering the SDK from stubs/data/persona.json.
package ly.persona.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves POST /init, GET /campaigns (a video placement's campaigns, a native or popup placement's
 * offer), POST /impressions/{id}[/click|/finished], GET /canReward/{id}, POST /logError, the offer
 * wall page /androidwidget/ and the campaign files. Paths in the data that start with "/" are
 * answered as URLs on this server. Every request is recorded in calls().
 */
public final class AdServerStub {

    /** One request as received. */
    public static final class Call {
        public final String method, path, query, body;

        Call(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }
    }

    private final JSONObject data;
    private final HttpServer server;
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> impressions = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    private AdServerStub(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        JSONArray offers = data.optJSONArray("impressions");
        for (int i = 0; offers != null && i < offers.length(); i++) impressions.put(offers.getString(i), "");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServerStub start(String dataFile) throws Exception {
        return new AdServerStub(dataFile);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        calls.add(new Call(method, path, ex.getRequestURI().getRawQuery(), body));
        Map<String, List<String>> query = params(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            String[] parts = path.substring(1).split("/");
            if (path.equals("/init") && method.equals("POST")) {
                init(ex, new JSONObject(body));
            } else if (path.equals("/logError")) {
                json(ex, 200, new JSONObject().put("status", "ok"));
            } else if (path.startsWith("/androidwidget/")) {
                offerWall(ex, query);
            } else if (data.getJSONObject("files").has(path)) {
                String type = path.endsWith(".html") ? "text/html" : path.endsWith(".svg") ? "image/svg+xml" : "video/mp4";
                send(ex, 200, type, data.getJSONObject("files").getString(path).replace("{{server}}", base));
            } else if (session(ex) == null) {
                json(ex, 401, error("unauthorized"));
            } else if (path.equals("/campaigns")) {
                campaigns(ex, session(ex), query, base);
            } else if (parts[0].equals("impressions") && method.equals("POST") && parts.length <= 3) {
                boolean known = impressions.containsKey(parts[1]);
                json(ex, known ? 200 : 404, known ? new JSONObject().put("status", "ok") : error("unknown impression"));
            } else if (parts[0].equals("canReward") && parts.length == 2) {
                JSONObject placement = find(session(ex).getJSONArray("placements"), "id", parts[1]);
                send(ex, 200, "text/plain", String.valueOf(placement != null && placement.optBoolean("canReward")));
            } else {
                json(ex, 404, error("not found"));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void init(HttpExchange ex, JSONObject request) throws Exception {
        JSONObject app = find(data.getJSONArray("apps"), "appId", request.optString("appId"));
        if (app == null) {
            json(ex, 404, error("unknown appId"));
            return;
        }
        String token = "tok-" + counter.incrementAndGet();
        sessions.put(token, app);
        JSONArray placements = new JSONArray();
        for (int i = 0; i < app.getJSONArray("placements").length(); i++) {
            JSONObject p = app.getJSONArray("placements").getJSONObject(i);
            placements.put(new JSONObject().put("id", p.getString("id")).put("type", p.getString("type")));
        }
        json(ex, 200, new JSONObject().put("status", "ok").put("token", token)
                .put("isTest", app.optBoolean("isTest")).put("placements", placements));
    }

    private void campaigns(HttpExchange ex, JSONObject app, Map<String, List<String>> query, String base) throws Exception {
        JSONObject placement = find(app.getJSONArray("placements"), "id", first(query, "placementId"));
        if (placement == null) {
            json(ex, 404, error("unknown placement"));
            return;
        }
        if (placement.has("offer")) { // a native ad or a popup offer: status ok and the offer's links
            json(ex, 200, ((JSONObject) absolute(placement.getJSONObject("offer"), base)).put("status", "ok"));
            return;
        }
        int max = Integer.parseInt(first(query, "numOfCampaigns") == null ? "1" : first(query, "numOfCampaigns"));
        List<String> cached = query.containsKey("cachedCampaignIds") ? query.get("cachedCampaignIds") : new ArrayList<String>();
        JSONArray ids = placement.optJSONArray("campaigns"), result = new JSONArray();
        for (int i = 0; ids != null && i < ids.length() && result.length() < max; i++) {
            if (cached.contains(ids.getString(i))) continue;
            JSONObject campaign = (JSONObject) absolute(find(data.getJSONArray("campaigns"), "campaignId", ids.getString(i)), base);
            String impression = "imp-" + counter.incrementAndGet();
            impressions.put(impression, placement.getString("id"));
            result.put(campaign.put("impressionId", impression));
        }
        json(ex, 200, new JSONObject().put("status", "ok").put("numOfCampaigns", result.length()).put("data", result));
    }

    private void offerWall(HttpExchange ex, Map<String, List<String>> query) throws Exception {
        JSONObject wall = find(data.getJSONArray("offerWalls"), "appid", first(query, "appid"));
        if (wall == null) {
            send(ex, 404, "text/html", "<html><body>Unknown app</body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>" + wall.getString("title") + "</h1><p>User "
                + first(query, "userid") + "</p><ul>");
        JSONArray offers = wall.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            html.append("<li>").append(offers.getJSONObject(i).getString("title")).append(" - ")
                    .append(offers.getJSONObject(i).getInt("points")).append(" points</li>");
        }
        send(ex, 200, "text/html", html.append("</ul><button onclick=\"Android.closeAd()\">Close</button></body></html>").toString());
    }

    private JSONObject session(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
    }

    /** A copy with every string that starts with "/" made a URL on this server. */
    private static Object absolute(Object value, String base) throws Exception {
        if (value instanceof String && ((String) value).startsWith("/")) return base + value;
        if (value instanceof JSONArray) {
            JSONArray list = (JSONArray) value, result = new JSONArray();
            for (int i = 0; i < list.length(); i++) result.put(absolute(list.get(i), base));
            return result;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value, result = new JSONObject();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, absolute(object.get(key), base));
            }
            return result;
        }
        return value;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private static Map<String, List<String>> params(String rawQuery) throws IOException {
        Map<String, List<String>> result = new ConcurrentHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return result;
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            result.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return result;
    }

    private static String first(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key).get(0) : null;
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "error").put("error", message);
    }

    private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json", body.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) >= 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
