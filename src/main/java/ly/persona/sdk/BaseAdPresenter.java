/*
 * Shared base for ad presenters that holds a placement name, an error callback, extra request
 * parameters and volatile loaded, loading and showing flags. Fluent setters return this object
 * cast to T so calls can chain. Errors go through handleError, which logs them and then delivers
 * them to the callback on the main thread. toParamMap copies the parameters for a request and
 * drops blank entries.
 */
package ly.persona.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

/**
 * T should be the concrete subclass itself, because setCallback and withPlacementName cast this to
 * T unchecked.
 */
abstract class BaseAdPresenter<T, L extends ErrorCallback> {

    private volatile String placementName;

    private L callback;

    private Map<String, String> params;
    private volatile boolean loaded;
    private volatile boolean loading;

    private volatile boolean showing;

    /**
     * Does nothing when no callback is set; otherwise a new main-looper Handler runs onError, so
     * the callback fires on the UI thread even when the error was raised on a background thread.
     */
    private void postErrorOnMain(final Throwable throwable) {
        if (callback != null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(throwable);
                }
            });
        }
    }


    public String getPlacementName() {
        return placementName;
    }

    public T setCallback(L callback) {
        this.callback = callback;
        return (T) this;
    }

    L getCallback() {
        return callback;
    }

    public Map<String, String> getParams() {
        return params;
    }

    final ParamMap<String, Object> toParamMap() {

        ParamMap<String, Object> result = new ParamMap<>();

        try
        {
            // Reads the field once into a local so the whole loop works on a single map reference.
            Map<String, String> params = this.params;
            if(CollectionUtil.isNotEmpty(params))
            {
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    final String key = entry.getKey();
                    final String value = entry.getValue();
                    // Entries with a null or empty key or value are skipped, so a map of a=1 and
                    // b="" yields only a=1.
                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                        result.put(key, value);
                }
            }
        }
        catch (Throwable tr)
        {
            // A failure while iterating is printed, and the entries copied before it are still
            // returned.
            tr.printStackTrace();
        }

        return result;
    }

    boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading()
    {
        return loading;
    }

    /**
     * Readiness depends only on SDK initialization, not on the loaded flag.
     */
    public boolean isReady() {
        return Sdk.isInitialized();
    }

    public boolean isShowing() {
        return showing;
    }

    void logMessage(String message) {
        DebugLog.testMode(AdManager.getInstance().isTestMode(), message);
    }

    void handleError(Throwable throwable) {
        DebugLog.logThrowable(throwable);
        postErrorOnMain(throwable);
    }

    T withPlacementName(String placementName) {
        this.placementName = placementName;
        return (T) this;
    }

    @SuppressWarnings("unused")
    void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    @SuppressWarnings("SameParameterValue")
    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    void setShowing(boolean value) {
        this.showing = value;
    }

    String getPayload() {
        return null;
    }
}
