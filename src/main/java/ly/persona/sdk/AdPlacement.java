/*
 * Keeps a single AdPlacement per placement name in a shared concurrent map and exposes fields of
 * its loaded ad result. forName returns the stored instance or creates and stores one, so every
 * caller with the same name gets the same object. getName and getPayload return null unless the
 * result has body items, and isReady adds the SDK, load and showing state to that check.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.ErrorCallback;

public class AdPlacement extends AdPresenter<AdPlacement, ErrorCallback> {

    private static final Map<String, AdPlacement> instances = new ConcurrentHashMap<>();

    private AdResult result;

    protected AdPlacement() {
    }

    public static AdPlacement forName(String name) {
        // A null name is stored under the empty-string key, so repeated null lookups share one
        // placement.
        if (name == null) {
            name = "";
        }
        AdPlacement instance = null;
        if (instances.containsKey(name))
            instance = instances.get(name);

        if (instance == null) {
            // The second lookup inside the lock stops two threads that both missed from each
            // creating and storing their own placement.
            synchronized (AdPlacement.class) {
                if (instances.containsKey(name))
                    instance = instances.get(name);

                if (instance == null) {
                    instance = new AdPlacement();
                    instance.setPlacementName(name);
                    instances.put(name, instance);
                }
            }
        }
        return instance;
    }

    String getId() {
        return result != null ? result.id : null;
    }

    String getName() {
        return AdResult.hasContent(result) ? result.name : null;
    }

    @Override
    String getPayload() {
        return AdResult.hasContent(result) ? result.body.getText() : null;
    }

    @Override
    protected void onRewardAllowed() {
    }

    @Override
    public boolean isReady() {
        // The body text is read only after hasContent has confirmed that result and body are
        // non-null, because && stops at the first false check.
        return Sdk.isInitialized() && isLoaded() && !isShowing()
                && AdResult.hasContent(result) && !TextUtils.isEmpty(getPlacementName()) && !TextUtils.isEmpty(result.body.getText());
    }
}
