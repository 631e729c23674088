/*
 * Starts the SDK once: it stores the application context and app id, then on a serial task it
 * clears cached files, refreshes the config when a network is there, and reports the result on the
 * main thread. Video placements are then loaded ahead of time. A non-null instance marks the SDK
 * as initialized, and each failure path sets it back to null so init can run again.
 */
package ly.persona.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ly.persona.sdk.ErrorEvents;

/**
 * Entry point of the sdk: performs initialization and holds the singleton instance
 * and the application context.
 */
public final class Sdk {

    /**
     * One shared app info object; the constructor sets its app id and init calls its setup.
     */
    public static final AppInfo appInfo = new AppInfo();

    /*
     * Stores the application context and passes the app id on to the shared app info
     */
    private Sdk(Context context, String appId) {
        // The application context is kept, not the context passed in, so the static field does not
        // hold an activity.
        appContext = context.getApplicationContext();
        appInfo.setAppId(appId);
    }

    /*
     * Starts loading rewarded video and video interstitial placements
     */
    static void preCacheAds() {
        try {
            // Only rewarded video and video interstitial placements start loading; other types are
            // skipped. Any exception, including one from a null type in the string switch, is
            // reported to the rest client and not thrown again.
            List<Initialization.PlacementInfo> placements = AdManager.getInstance().getPlacements();
            if (CollectionUtil.isNotEmpty(placements)) {
                for (Initialization.PlacementInfo placement : placements) {
                    switch (placement.type) {
                        case "rewarded_video":
                        case "video_interstitial":
                            CampaignAd.getInstance(placement.id).loadAd();
                            break;
                        case "app_wall":
                        case "native_ad":
                        default:
                            break;
                    }
                }
            }
        } catch (Throwable e) {
            AdManager.getInstance().restClient.reportError(e, "Can't preCache ads after initialization");
        }
    }


    /**
     * An interface to be notified on initialization success or failure
     */
    public interface InitCallback {

        void onSuccess();

        void onFailure(Throwable error);
    }

    private static void notifyFailure(final InitCallback callback, final Throwable error) {
        if (callback != null) {
            // Posting to the main looper runs onFailure on the UI thread, whatever thread the
            // failure happened on.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(error);
                }
            });
        }
    }

    /*
    application context captured on initialization
     */
    private static Context appContext;

    /**
     * Get current appContext
     *
     * @return Context current appContext
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * volatile so that setting or clearing the instance on a background thread is seen by threads
     * that call isInitialized.
     */
    private static volatile Sdk instance;

    /**
     * Returns the sdk instance
     *
     * @return Sdk instance
     */
    public static Sdk getInstance() {
        return instance;
    }

    public static void init(Context context, String appId) {
        initWithCallback(context, appId, null);
    }

    /**
     * Every outcome reaches the callback through the main
     * looper. A failed setup clears the instance so init can run again.
     */
    public static void initWithCallback(final Context context, final String appId, final InitCallback callback) {

        // A second call while an instance exists sends error 101 to the callback on the main
        // thread and does not repeat setup.
        if (isInitialized()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(ErrorEvents.createError(101, "Advertise already has been initialized"));
                    }
                }
            });
            return;
        }

        // Each init switches both logging modes off, so they stay on only if enabled after this
        // call.
        DebugLog.setEnabled(false);
        DebugLog.setFileLogging(false);

        // The instance is set before the async setup runs, so a second init during setup already
        // gets error 101.
        instance = new Sdk(context, appId);
        DebugLog.info(String.format("Initialize sdk with appId = %s", appId));

        TaskRunner.runSerial(new Runnable() {
            @Override
            public void run() {
                appInfo.setup(appContext, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PersonaFiles.clearPopupOffers();
                            PersonaFiles.clearCaches();
                            PersonaFiles.clearNativeFiles();

                            if (RestClient.isNetworkAvailable(appContext)) {
                                final AdManager adManager = AdManager.getInstance();
                                // The config update runs on this thread before the post, so
                                // hasToken on the main thread sees its result; a missing token
                                // gives error 1 and clears the instance.
                                adManager.updateConfig();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AdManager.getInstance().hasToken()) {
                                            if (callback != null) {
                                                callback.onSuccess();
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onFailure(ErrorEvents.createError(1, "Token is empty"));
                                            }
                                            instance = null;
                                        }
                                    }
                                });
                                // Preloading starts right after the post, without waiting for the
                                // token check, and only when the campaign cache is enabled.
                                if (CampaignCache.isEnabled()) {
                                    preCacheAds();
                                }
                            } else {
                                DebugLog.error("No network");
                                notifyFailure(callback,
                                        ErrorEvents.createError(3, "No network"));
                                // Without a network, the callback gets error 3 and the instance is
                                // cleared so init can be tried again.
                                instance = null;
                            }
                        } catch (Throwable e) {
                            DebugLog.logError("init", e);
                            // Any exception during setup also gives error 3, this time with the
                            // throwable attached.
                            notifyFailure(callback,
                                    ErrorEvents.createError(3, e));
                            instance = null;
                        }
                    }
                });
            }
        });
    }

     public static boolean isInitialized() {
        // Besides returning false, this logs an error, which shows up only if logging is enabled.
        if (getInstance() == null) {
            DebugLog.error("You should initialize sdk first.");
            return false;
        }
        return true;
    }
}
