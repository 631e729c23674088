/*
 * Holds process-wide SDK session state. A lazily built single instance owns the RestClient, and
 * updateConfig pulls a session from it; the token, test flag and placements from that session are
 * what the other getters report. Until updateConfig succeeds, hasToken is false, isTestMode is
 * false and getPlacements returns null.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.util.List;

final class AdManager {

    final RestClient restClient;

    private Initialization config;
    private String token;
    private PrefsStore preferences;
    private boolean testMode;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AdManager instance;

    private AdManager() {
        restClient = new RestClient();
    }

    public static AdManager getInstance() {
        AdManager localInstance = instance;
        if (localInstance == null) {
            synchronized (AdManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdManager();
                }
            }
        }
        return localInstance;
    }

    void updateConfig() {
        config = restClient.initSession();
        // When the session fails, token and testMode keep their old values, but config becomes
        // null, so getPlacements returns null.
        if (config != null) {
            token = config.token;
            testMode = config.testMode;
        }
    }

    public List<Initialization.PlacementInfo> getPlacements(){
        return config != null ? config.placements : null;
    }
    
    final boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    PrefsStore getPreferences() {
        // Built on the first call and reused afterwards.
        if (preferences == null) preferences = new PrefsStore(Sdk.getContext(), "personaly_store");
        return preferences;
    }

    boolean isTestMode() {
        return testMode;
    }
}
