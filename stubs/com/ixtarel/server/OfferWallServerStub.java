// Stand-in for the Ixtarel offer-wall server, its IP service and panelist service: a local HTTP server answering from a data file.
package com.ixtarel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves, on 127.0.0.1, the paths the SDK reaches: v2/... (its API base), ipsrv and api/panelist.
 * Offers are filtered by category, clicks on offer links and claims are stored, panelist answers
 * register the user, and surveys are given to registered users only.
 */
public class OfferWallServerStub {

  private final JsonObject data;
  private HttpServer server;
  private int nextId = 1000;

  /** Reads the data file, e.g. "stubs/data/ixtarel.json" relative to the project root. */
  public OfferWallServerStub(String dataFile) throws IOException {
    try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
      data = JsonParser.parseReader(reader).getAsJsonObject();
    }
  }

  /** Starts on an ephemeral port and returns the base URL, e.g. "http://127.0.0.1:40123/". */
  public String start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    boolean post = "POST".equals(exchange.getRequestMethod());
    String userId = query.get("user_id");
    if (path.equals("/ipsrv")) {
      JsonObject ip = new JsonObject();
      ip.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
      ip.addProperty("zipRe", data.get("zip_re").getAsString());
      send(exchange, 200, ip);
    } else if (path.equals("/click")) {
      JsonObject offer = find("offers", "id", query.get("offer_id"));
      if (offer == null) {
        send(exchange, 404, error("no such offer"));
        return;
      }
      JsonObject click = new JsonObject();
      click.addProperty("id", nextId++);
      click.addProperty("user_id", userId);
      click.add("offer_id", offer.get("id"));
      data.getAsJsonArray("clicks").add(click);
      exchange.getResponseHeaders().add("Location", offer.get("landing").getAsString());
      exchange.sendResponseHeaders(302, -1);
      exchange.close();
    } else if (path.equals("/api/panelist")) {
      register(exchange, parse(body));
    } else if (!authorized(query)) {
      send(exchange, 401, error("bad api key or secret"));
    } else if (path.equals("/v2/offers")) {
      String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/click?user_id=" + userId + "&offer_id=";
      JsonArray offers = new JsonArray();
      for (JsonObject offer : each("offers")) {
        String category = query.getOrDefault("category_id", "");
        if (category.isEmpty() || category.equals(offer.get("category").getAsString())) {
          JsonObject row = offer.deepCopy();
          row.addProperty("url", base + offer.get("id").getAsString());
          offers.add(row);
        }
      }
      send(exchange, 200, offers);
    } else if (path.equals("/v2/claims") && post) {
      send(exchange, 200, claim(userId, JsonParser.parseString(body).getAsJsonObject()));
    } else if (path.equals("/v2/claims") || path.equals("/v2/clicks") || path.equals("/v2/pending-claims")) {
      String list = path.substring(4).replace('-', '_');
      JsonArray rows = new JsonArray();
      for (JsonObject row : each(list)) {
        if (row.get("user_id").getAsString().equals(userId)) {
          JsonObject copy = row.deepCopy();
          copy.add("offer_name", find("offers", "id", row.get("offer_id").getAsString()).get("name"));
          rows.add(copy);
        }
      }
      send(exchange, 200, rows);
    } else if (path.equals("/v2/user")) {
      JsonObject user = find("users", "user_id", userId);
      send(exchange, user != null ? 200 : 404, user != null ? user : error("unknown user"));
    } else if (path.equals("/v2/surveys/providers")) {
      send(exchange, 200, data.get("providers"));
    } else if (path.equals("/v2/surveys")) {
      if (find("users", "user_id", userId) == null) {
        send(exchange, 403, error("not a panelist"));
        return;
      }
      JsonArray surveys = new JsonArray();
      for (JsonObject survey : each("surveys")) {
        if (survey.get("provider").getAsString().equals(query.get("category"))) {
          surveys.add(survey);
        }
      }
      send(exchange, 200, surveys);
    } else {
      send(exchange, 404, error("no such path"));
    }
  }

  /** Registers the user once all answers are given and the postal code fits the pattern. */
  private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
    if (!authorized(form)) {
      send(exchange, 401, error("bad api key or secret"));
      return;
    }
    JsonArray answers = new JsonArray();
    for (int i = 0; i < 8; i++) {
      String answer = form.get("answers[" + i + "]");
      if (answer == null || answer.isEmpty()) {
        send(exchange, 400, error("answer " + i + " missing"));
        return;
      }
      answers.add(answer);
    }
    String postalCode = answers.get(data.get("postal_code_answer").getAsInt()).getAsString();
    if (!postalCode.matches(data.get("zip_re").getAsString())) {
      send(exchange, 400, error("bad postal code"));
      return;
    }
    JsonObject user = find("users", "user_id", form.get("user_id"));
    if (user == null) {
      user = new JsonObject();
      user.addProperty("user_id", form.get("user_id"));
      user.addProperty("sub_id", nextId++);
      data.getAsJsonArray("users").add(user);
    }
    user.add("answers", answers);
    send(exchange, 200, new JsonPrimitive("registered"));
  }

  /** Stores a claim for a click of this user's on this offer, once per click. */
  private JsonObject claim(String userId, JsonObject form) {
    JsonObject reply = new JsonObject();
    JsonObject click = find("clicks", "id", form.get("click_id").getAsString());
    if (click == null || !click.get("user_id").getAsString().equals(userId)
        || !click.get("offer_id").equals(form.get("offer_id"))) {
      reply.addProperty("success", false);
      reply.addProperty("message", "No click on this offer");
    } else if (find("claims", "click_id", form.get("click_id").getAsString()) != null) {
      reply.addProperty("success", false);
      reply.addProperty("message", "This offer is already claimed");
    } else {
      JsonObject claim = new JsonObject();
      claim.addProperty("id", nextId++);
      claim.addProperty("user_id", userId);
      claim.add("click_id", form.get("click_id"));
      claim.add("offer_id", form.get("offer_id"));
      claim.addProperty("status", "open");
      data.getAsJsonArray("claims").add(claim);
      reply.addProperty("success", true);
      reply.addProperty("message", "Claim received");
    }
    return reply;
  }

  private boolean authorized(Map<String, String> params) {
    for (JsonObject app : each("apps")) {
      if (app.get("api_key").getAsString().equals(params.get("api_key"))
          && app.get("api_secret").getAsString().equals(params.get("api_secret"))) {
        return true;
      }
    }
    return false;
  }

  private Iterable<JsonObject> each(String list) {
    List<JsonObject> rows = new ArrayList<>();
    for (JsonElement row : data.getAsJsonArray(list)) {
      rows.add(row.getAsJsonObject());
    }
    return rows;
  }

  private JsonObject find(String list, String key, String value) {
    for (JsonObject row : each(list)) {
      if (row.has(key) && row.get(key).getAsString().equals(value)) {
        return row;
      }
    }
    return null;
  }

  private static JsonObject error(String message) {
    JsonObject error = new JsonObject();
    error.addProperty("error", message);
    return error;
  }

  private static Map<String, String> parse(String encoded) {
    Map<String, String> params = new HashMap<>();
    if (encoded != null && !encoded.isEmpty()) {
      for (String pair : encoded.split("&")) {
        int eq = pair.indexOf('=');
        String name = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
    byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
