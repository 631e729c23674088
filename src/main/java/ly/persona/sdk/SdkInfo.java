/*
 * Static helpers that gather device and app facts such as network type, screen size, locale, time
 * zone, carrier, volume, ringer, battery, storage, install times, installed packages and a root
 * check, and that open store pages or URLs and configure a WebView. Many readers catch any
 * Throwable, print it and fall back to a default such as an empty string, zero, "UNKNOWN" or null,
 * so callers must handle those values. getNetworkType reads Sdk.getContext(), while most other
 * helpers take the context or activity as a parameter.
 */
package ly.persona.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class SdkInfo {

    /**
     * Returns Configuration.orientation, such as ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation(Activity activity) {
        final Configuration configuration = activity.getResources().getConfiguration();
        return configuration.orientation;
    }

    public static String getNetworkType() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) Sdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        final TelephonyManager telephonyManager = (TelephonyManager) Sdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony type is read before the checks but is used only when mobile data is
        // connected.
        final int networkType = telephonyManager.getNetworkType();

        // Wi-Fi wins over mobile, so with both connected the result is WIFI; mobile types map to
        // G2, G3 or G4, other mobile types to DATA, and no connection to NO.
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting()) {
            return "WIFI";
        } else if (mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting()) {

            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "G2";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "G3";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "G4";
                default:
                    return "DATA";
            }

        } else
            return "NO";
    }

    public static void openPlayStore(Activity activity, String packageName) throws Throwable {

        // Tries the store app through the market scheme first and falls back to the web store
        // page.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        final PackageManager packageManager = activity.getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        boolean found = false;
        // Only a resolved activity from the com.android.vending package is used, and pinning its
        // component keeps other apps that handle the market scheme from opening it.
        for (ResolveInfo resolveInfo : list)
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                activity.startActivityForResult(intent, 138);
                found = true;
                break;
            }
        if (!found) {
            // With no matching store app, openUrl hands the web address to whatever app handles
            // it.
            openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }


    @SuppressWarnings("deprecation")
    @SuppressLint("JavascriptInterface")
    public static void setupWebView(Object javascriptInterface, WebView wv) {
        if(wv==null) return;

        // Remote debugging of WebView contents is enabled only when the host app is built
        // debuggable; the setting is static and applies to every WebView in the process.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) WebView.setWebContentsDebuggingEnabled((wv.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        final WebSettings settings = wv.getSettings();
        // JavaScript must be enabled for page scripts to call the interface added below.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes each load fetch from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        wv.setScrollbarFadingEnabled(true);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalFadingEdgeEnabled(false);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Exposes the given object to page scripts as window.Android; on API 17 and later only its
        // methods annotated with JavascriptInterface are callable.
        wv.addJavascriptInterface(javascriptInterface, "Android");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else                                                    wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static boolean isStoreUrl(String url) {
        // True when the URL is non-empty and either starts with market or contains the web store
        // host; an empty string gives false, a string starting with market gives true.
        return ! (TextUtils.isEmpty(url) || !url.startsWith("market") && !url.contains("play.google.com"));
    }

    public static int[] getScreenSize(Context context)
    {
        // Returns null for a null context, otherwise width then height in pixels for the current
        // display metrics.
        int[] result = null;

        if(context != null)
        {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            result = new int[] {metrics.widthPixels, metrics.heightPixels};
        }
        return result;
    }

    public static String getCurrentTime() {
        // Formats the local wall-clock time with milliseconds, for example 14:05:09.123, without
        // the date.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static ArrayList<String> getUserAppPackages(Context context) {
        ArrayList<String> res = new ArrayList<String>();
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
            for(ApplicationInfo appInfo:installedApps) {
                // FLAG_SYSTEM is bit value 1, so this comparison skips preinstalled system apps.
                if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
                if((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1) continue;
                res.add(appInfo.packageName);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return res;
    }

    public static void openUrl(Activity activity, String url) throws Throwable
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer start in its own task; the same request code is used in
        // openPlayStore.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));

        activity.startActivityForResult(intent, 138);
    }

    public static float getFreeStorageBytes()
    {
        // Measures the primary external storage volume.
        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        final long blockSize, availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        // Free bytes are block size times available blocks, for example 4096 times 1000 gives
        // 4,096,000, returned as a float.
        return blockSize * availableBlocks;
    }

    public static String getCountryCode(Context context) {
        String countryCode = "";
        try {
            // The country comes from the app's configuration locale, not from the SIM or network,
            // and may be an empty string.
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    public static String getCarrierName(Context context)
    {
        String result = "";
        try {
            final TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Returns an empty string if the telephony lookup throws.
            result = manager.getNetworkOperatorName();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    public static boolean isRooted()
    {
        boolean result = false;
        try
        {
            String[] path = new String[8];
            path[0] = "/sbin/";
            path[1] = "/system/bin/";
            path[2] = "/system/xbin/";
            path[3] = "/data/local/xbin/";
            path[4] = "/data/local/bin/";
            path[5] = "/system/sd/xbin/";
            path[6] = "/system/bin/failsafe/";
            path[7] = "/data/local/";
            // Returns true as soon as a file named su exists in any of these eight directories; a
            // failed check is printed and reported as false.
            for (String item : path)
                if (new File(item + "su").exists())
                    return true;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return result;
    }

    public static Float getVolumeRatio(Context context)
    {
        Float result = null;

        try
        {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final int currentVol = getMusicVolume(context);
            // Ratio of current to maximum music-stream volume, for example 7 of 15 gives about
            // 0.47; null if any step throws.
            result = (float) currentVol / maxVol;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return result;
    }

    public static String getLocale()
    {
        return Locale.getDefault().toString();
    }

    public static int getMusicVolume(Context context)
    {
        int result = 0;

        try
        {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Returns the raw music-stream level in volume steps, or 0 on failure.
            result = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return result;
    }

    public static String getTimeZoneId()
    {
        return TimeZone.getDefault().getID();
    }

    public static int isRingerNormal(Context context)
    {
        int result = 0;

        try
        {
            final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Returns 1 only in normal ringer mode; silent, vibrate and failures give 0.
            if(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) result = 1;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return result;
    }

    public static Float getBatteryLevel(Context context)
    {
        Float result = null;

        try
        {
            final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without keeping any listener.
            final Intent batteryStatus = context.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Level over scale, for example 45 of 100 gives 0.45; a level of 0 or a missing
                // extra leaves the result null.
                if (level > 0 && scale > 0) result = (float) level / (float) scale;
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return result;
    }

    public static String getBatteryStatus(Context context)
    {
        String result = "UNKNOWN";

        try
        {
            final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            final Intent batteryStatus = context.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                // A missing status extra falls back to BATTERY_STATUS_UNKNOWN, which maps to
                // UNKNOWN like any unlisted value.
                final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                switch (status)
                {
                    case BatteryManager.BATTERY_STATUS_CHARGING: result = "CHARGING"; break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING: result = "DISCHARGING"; break;
                    case BatteryManager.BATTERY_STATUS_FULL: result = "FULL"; break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING: result = "NOT_CHARGING"; break;
                    default:result = "UNKNOWN";
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return result;
    }

    public static Long getInstallTime(Context context)
    {
        Long result = null;

        try
        {
            // firstInstallTime is in milliseconds since the epoch; null if the package lookup
            // throws.
            result = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).firstInstallTime;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return result;
    }

    public static Long getLastUpdateTime(Context context)
    {
        Long result = null;

        try
        {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            final File appFile = new File(applicationInfo.sourceDir);
            // Uses the modification time of the installed package file in epoch milliseconds;
            // File.lastModified gives 0 if the file cannot be read.
            result = appFile.lastModified();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return result;
    }
}
