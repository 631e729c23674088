/*
 * Builds JSON strings for error reports: one from a local exception and message, and one from a
 * backend error and its log. Both start with shared app, user, device and SDK fields taken from
 * Sdk.appInfo. A failure while filling the object is printed, and the fields already set are still
 * returned.
 */
package ly.persona.sdk;

import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

class ErrorReport {

    static String buildExceptionJson(final Throwable cause, final String message) {

        final JSONObject result = new JSONObject();

        try {
            addCommonFields(result);

            if (cause != null) {
                result.put("exception", cause.toString());
            }

            if (cause != null) {
                result.put("log", Log.getStackTraceString(cause));
            }

            // On Android's JSONObject, a null message removes the key instead of writing null.
            result.put("description", message);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    static String buildBackendErrorJson(final ErrorInfo cause, final LogInfo log) {

        final JSONObject result = new JSONObject();
        try {
            addCommonFields(result);

            if (cause != null) {
                result.put("exception", cause.toString());
            }

            if (log != null) {
                result.put("log", log.toString());
            }

            result.put("description", "Error on backend side");

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    private static void addCommonFields(final JSONObject result) throws Throwable {

        // Sdk.appInfo must already exist; if it is null this throws, the callers catch it, and an
        // empty object is returned.
        final AppInfo builder = Sdk.appInfo;

        result.put("appId", builder.getAppId());
        // getUserId may create and persist a new user ID if none exists yet.
        result.put("userId", builder.getUserId());
        result.put("googleAdId", builder.getAdvertisingId());
        result.put("package", builder.getPackageName());
        result.put("osVersion", Build.VERSION.RELEASE);
        result.put("osSdk", "" + Build.VERSION.SDK_INT);
        result.put("sdkVersion", "1.0.678");
        result.put("model", Build.MODEL);
        result.put("manufacturer", Build.MANUFACTURER);

        result.put("sWidth", builder.getScreenWidth());
        result.put("sHeight", builder.getScreenHeight());

    }
}
