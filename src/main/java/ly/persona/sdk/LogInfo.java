/*
 * Describes one HTTP request: its method, its URL, an optional JSON body, its headers and its URL
 * parameters. applyTo copies the headers and the method onto an HttpURLConnection, so buildHeaders
 * or buildDefaultHeaders must run first, or no headers are set. toString turns all the fields into
 * JSON for logging.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ly.persona.sdk.ParamMap;

public class LogInfo implements Serializable {

    private String baseUrl;
    private String url;
    private String method;
    private String jsonBody;
    private Map<String, String> requestHeaders;
    private ParamMap<String, Object> urlParams;
    /**
     * Used as the prefix of each header line that applyTo logs.
     */
    private String tag = "Request";

    protected LogInfo() {
    }

    /**
     * Created on first use, so getEncodedParams works even if setUrlParams was never called.
     */
    private ParamMap<String, Object> ensureUrlParams() {
        if (urlParams == null)
            urlParams = new ParamMap<>();
        return urlParams;
    }

    final Map buildHeaders(String token) {
        // Each call replaces the earlier header map; the map returned is the one applyTo uses
        // later.
        requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/json; charset=UTF-8");
        requestHeaders.put("Accept", "application/json;");
        // A null or empty token adds no Authorization header, which is what buildDefaultHeaders
        // relies on.
        if (!TextUtils.isEmpty(token))
            requestHeaders.put("Authorization", "Bearer " + token);
        return requestHeaders;
    }

    final void buildDefaultHeaders() {
        buildHeaders(null);
    }

    final void applyTo(HttpURLConnection connection) throws ProtocolException {
        if (requestHeaders != null) {
            for (String key : requestHeaders.keySet()) {
                String value = requestHeaders.get(key);
                connection.setRequestProperty(key, value);
                // the bearer token is not written to the log
                DebugLog.debugTagged(tag, key + " : " + ("Authorization".equals(key) ? "***" : value));
            }
        }
        // With no method set, the connection keeps HttpURLConnection's default of GET.
        if (!TextUtils.isEmpty(method)) {
            connection.setRequestMethod(method);
        }
    }

    final void setUrlParams(ParamMap<String, Object> urlParams) {
        this.urlParams = urlParams;
    }

    final String getEncodedParams() {
        return ensureUrlParams().toEncodedString();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    final void setUrl(String url) {
        this.url = url;
    }

    final String getUrl() {
        return url;
    }

    final void setTag(String tag) {
        this.tag = tag;
    }

    final String getMethod() {
        return method;
    }

    final void setJsonBody(String json) {
        this.jsonBody = json;
    }

    final String getJsonBody() {
        return jsonBody;
    }

    public final String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("baseUrl", baseUrl);
            jsonObject.put("url", url);
            jsonObject.put("method", method);
            jsonObject.put("jsonBody", jsonBody);
            jsonObject.put("requestHeaders", requestHeaders);
            jsonObject.put("urlParamsMap", urlParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    LogInfo(String method, String url, String... args) {
        this.method = method;
        // With args, the url is a format pattern, so "/ads/%s" with "42" becomes "/ads/42".
        // Without args it is used as given, and any % in it is not read as a format code.
        if (args != null && args.length > 0) {
            this.url = String.format(url, args);
        } else {
            this.url = url;
        }
    }
}
