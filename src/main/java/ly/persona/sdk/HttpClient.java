/*
 * Performs one blocking HTTP exchange per LogInfo. execute builds the URL from the request's base
 * URL, its path and its encoded parameters. It then lets the request configure the connection,
 * writes any JSON body and reads the whole reply into a RawResponse. The connection is
 * disconnected in a finally block, whether the exchange succeeds or throws. Callers classify the
 * result with RawResponse.isError and isRawBody.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a LogInfo request over HttpURLConnection: base URL + url + "?" + params, the JSON body when
 * one is set, and reads the whole answer.
 */
final class HttpClient {

    HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Allows 15 seconds to connect and 15 seconds for each read; a slower server makes execute
        // throw a SocketTimeoutException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    RawResponse execute(LogInfo request) throws IOException {
        String url = request.getBaseUrl() + request.getUrl();
        String query = request.getEncodedParams();
        if (!TextUtils.isEmpty(query)) {
            // Uses & when the path already has a query: "/ads?x=1" plus "a=b" gives
            // "/ads?x=1&a=b".
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = openConnection(new URL(url));
        try {
            // Runs after openConnection and before any output, because HttpURLConnection refuses
            // header or method changes once the request is sent.
            request.applyTo(connection);
            String body = request.getJsonBody();
            if (body != null) {
                // setDoOutput has to precede getOutputStream. HttpURLConnection then sends a GET
                // as a POST, unless applyTo chose another method.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request if it hasn't gone yet. A 4xx or 5xx body is read
            // from the error stream, because getInputStream throws for those codes.
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new RawResponse(code, connection.getContentType(), read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can be null when the server sent no body; the result is then an empty
        // string.
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) >= 0) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    static final class RawResponse {

        private final int statusCode;
        private final String contentType;
        private final String body;

        RawResponse(int statusCode, String contentType, String body) {
            this.statusCode = statusCode;
            this.contentType = contentType;
            this.body = body;
        }

        int getStatusCode() {
            return statusCode;
        }

        String getBody() {
            return body;
        }

        /**
         * True when the answer is not JSON, e.g. a plain-text or HTML error page.
         */
        static boolean isRawBody(RawResponse response) {
            // A missing Content-Type counts as raw. The check is a substring, so
            // "application/json; charset=utf-8" counts as JSON.
            return response.contentType == null || !response.contentType.contains("json");
        }

        static boolean isError(RawResponse response) {
            // A null response also counts as an error, so callers can pass a missing response
            // without checking it first.
            return response == null || response.statusCode >= 400;
        }
    }
}
