/*
 * Holds a status, an error text and a code taken from an HTTP response, either read from a JSON
 * body or copied from a raw body.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorInfo {

    public String status;
    public String error;
    public int code;

    public static boolean hasError(ErrorInfo errorInfo) {
        // Any code of 201 or more counts as an error, so 200 does not but 201 does.
        return errorInfo != null && errorInfo.code >= 201;
    }

    static ErrorInfo parseResponse(HttpClient.RawResponse response) {
        return parseResponse(response, new ErrorInfo());
    }

    /**
     * The same, with a JSON answer parsed into result, whose parseJson may read more fields.
     */
    static ErrorInfo parseResponse(HttpClient.RawResponse response, ErrorInfo result) {
        // A null response or an empty body gives null, not an ErrorInfo. A raw body goes to
        // fromRawBody, which ignores the result passed in.
        if (response == null || TextUtils.isEmpty(response.getBody())) {
            return null;
        } else if (HttpClient.RawResponse.isRawBody(response)) {
            return fromRawBody(response);
        }
        try {
            JSONObject json = new JSONObject(response.getBody());
            result.parseJson(json);
            // The HTTP status is set after parseJson, so it replaces any code a subclass read from
            // the JSON.
            result.code = response.getStatusCode();
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static ErrorInfo fromRawBody(HttpClient.RawResponse response) {
        ErrorInfo result = new ErrorInfo();
        try {
            result.code = response.getStatusCode();
            result.error = response.getBody();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    public ErrorInfo() {
    }

    void parseJson(JSONObject json) {
        if (json != null) {
            try {
                status = json.optString("status");
                // optString returns an empty string, not null, when a key is missing.
                error = json.optString("error");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("error", error);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public ErrorInfo(String status, String error, int code) {
        this.status = status;
        this.error = error;
        this.code = code;
    }
}
