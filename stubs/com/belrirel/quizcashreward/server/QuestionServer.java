// Stand-in for the quiz question server (get_question.php): a local HTTP server answering from stubs/data/questions.json.
package com.belrirel.quizcashreward.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class QuestionServer {
    private final HttpServer server;

    private QuestionServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the question sets of the data file on 127.0.0.1; the returned URL is what the app posts to. */
    public static QuestionServer start(String dataFile) throws IOException {
        final JsonObject sets;
        try (Reader reader = new FileReader(dataFile)) {
            sets = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get_question.php", exchange -> {
            String qid = null;
            try (InputStream in = exchange.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2 && kv[0].equals("qid")) qid = URLDecoder.decode(kv[1], "UTF-8");
                }
            }
            JsonObject answer = new JsonObject();
            if (qid != null && sets.has(qid)) {
                answer.addProperty("success", 1);
                answer.addProperty("message", "Question set " + qid);
                answer.add("questions", sets.get(qid));
            } else {
                answer.addProperty("success", 0);
                answer.addProperty("message", "No question set " + qid);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new QuestionServer(server);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/get_question.php";
    }

    public void stop() {
        server.stop(0);
    }
}
