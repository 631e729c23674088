/*
 * Collects the app, device and user identity that the SDK's requests and error reports use. setup
 * fills the package name, screen size, advertising ID and version name from a Context. Each step
 * catches its own failures, so one bad lookup does not skip the rest, and the callback always runs
 * at the end. The user ID is handled separately: it is read lazily from the SDK preferences,
 * generated and stored there once if absent, and can be overridden by the host app. Getters return
 * whatever has been loaded, so values read before setup are still their defaults.
 */
package ly.persona.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Builder that help building the AppInfo objects
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public final class AppInfo {

    private String userId;

    private String appId;

    private String packageName;

    /**
     * Starts as an empty string, so it stays non-null for report fields when the lookup fails.
     */
    private String advertisingId = "";

    private String gender;

    private String dateOfBirth;

    private Integer age;

    private String appVersion = "";

    private int screenWidth;

    private int screenHeight;

    private void loadPackageName(final Context context) {
        try {
            packageName = context.getPackageName();
        } catch (Throwable e) {
            DebugLog.logThrowable(e);
        }
    }

    private AppInfo loadAdvertisingId(final Context context) {
        try {
            // A blocking call into Google Play services; any failure is caught below and leaves
            // the previous value, which is initially empty.
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
            Log.w("TEST_MODE_ID", "Add TEST_MODE_ID: " + advertisingId + " to admin panel in order to use TEST_MODE");
        } catch (Throwable e) {
            DebugLog.logError("retrieveAdvertising", e);
        }
        return this;
    }

    private void loadScreenSize(final Context context) {
        try {
            // Expects the width at index 0 and the height at index 1.
            int[] sizes = SdkInfo.getScreenSize(context);
            screenWidth = sizes[0];
            screenHeight = sizes[1];
        } catch (Throwable e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Load application version name
     */
    private void loadVersionName(final Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Throwable e) {
            DebugLog.logError("No package info: ", e);
        }
    }

    /**
     * Reads application version code
     */
    private void loadVersionCode(final Context context) {
        try {
            int ignored = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            DebugLog.logError("No package info: ", e);
        }
    }

    String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Gets current user age, or null if not set
     */
    public Integer getAge() {
        return age;
    }

    public String getAppId() {
        return appId;
    }

    String getAppVersion() {
        return appVersion;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Get current user gender, or null if not set
     */
    String getGender() {
        return gender;
    }

    String getPackageName() {
        return packageName;
    }

    int getScreenHeight() {
        return screenHeight;
    }

    int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Resolved once and then cached in the field. A value set through setUserId wins; otherwise
     * the stored "userId" preference is used. If that preference is missing or empty, a random
     * UUID is generated and saved so later sessions reuse it. If the preferences can't be reached,
     * the exception is printed and null is returned.
     */
    public String getUserId() {
        if (userId == null) {
            try {
                final PrefsStore prefs = AdManager.getInstance().getPreferences();
                userId = prefs.getString("userId", null);
                if (TextUtils.isEmpty(userId)) {
                    userId = UUID.randomUUID().toString();
                    prefs.putString("userId", userId);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return userId;
    }

    AppInfo setAppId(String id) {
        appId = id;
        return this;
    }

    public AppInfo setUserId(String userId) {
        // Null or empty input is ignored, so an existing ID cannot be cleared this way; the value
        // is kept in memory only and is not written to preferences.
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
        return this;
    }

    /**
     * Each load method catches its own errors, and the finally block runs the callback even if
     * something escapes them, so the caller is never left waiting.
     */
    void setup(final Context context, final Runnable callback) {
        try {
            loadScreenSize(context);
            loadPackageName(context);
            loadAdvertisingId(context);
            loadVersionName(context);
            loadVersionCode(context);
        } catch (Throwable t) {
            DebugLog.logError("builder setup: ", t);
        } finally {
            callback.run();
        }
    }
}
