/*
 * Tracks campaigns in a per-instance SparseArray keyed by Campaign.getId, next to a static map
 * that every instance shares. getCurrent picks the entry with the lowest id when none is selected,
 * and removeCurrent drops that entry so the next call picks again. canShowCurrent is true when
 * there is no current campaign or when it has finished.
 */
package ly.persona.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

final class CampaignCache {

    private static volatile boolean cacheEnabled = true;
    private static final ConcurrentHashMap<Integer, CampaignResponse.Campaign> globalCache = new ConcurrentHashMap<>();
    private final SparseArray<CampaignResponse.Campaign> localCache = new SparseArray<>();
    private CampaignResponse.Campaign currentCampaign = null;

    static boolean isEnabled() {
        return cacheEnabled;
    }

    final boolean canShowCurrent() {
        CampaignResponse.Campaign current = getCurrent();
        return current == null || current.isFinished();
    }

    boolean isInLocalCache(CampaignResponse.Campaign campaign) {
        return campaign != null && localCache.get(campaign.getId()) != null;
    }

    boolean isInGlobalCache(CampaignResponse.Campaign campaign) {
        return campaign != null && globalCache.containsKey(campaign.getId());
    }

    final CampaignResponse.Campaign getCurrent() {
        // SparseArray keeps its keys sorted, so index 0 holds the lowest id.
        if (currentCampaign == null && CollectionUtil.isNotEmpty(localCache))
            currentCampaign = localCache.valueAt(0);
        return currentCampaign;
    }

    final void addToGlobalCache(CampaignResponse.Campaign campaign) {
        // Entries are keyed by id only, so a later campaign with the same hash is ignored and the
        // first one stays.
        if (!isInGlobalCache(campaign)) {
            globalCache.put(campaign.getId(), campaign);
            DebugLog.infoTagged("CAMPAIGNS", "added Entry to global cache: " + campaign.getId());
        }
    }

    final void removeCurrent() {
        if (CollectionUtil.isNotEmpty(localCache)) {
            localCache.remove(currentCampaign.getId());
            currentCampaign = null;
        }
    }

    final void addToLocalCache(CampaignResponse.Campaign campaign) {
        if (!isInLocalCache(campaign)) {
            // As with the global map, a campaign whose id is already present is not stored again.
            localCache.put(campaign.getId(), campaign);
            DebugLog.infoTagged("CAMPAIGNS", "added Entry to local cache: " + campaign.getId());
        }
    }

    /**
     * Follows the local cache's key order and skips campaigns without a campaignId.
     */
    public List<String> getCampaignIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < localCache.size(); i++) {
            final CampaignResponse.Campaign campaign = localCache.valueAt(i);
            if (campaign != null && !TextUtils.isEmpty(campaign.campaignId)) {
                ids.add(campaign.campaignId);
            }
        }
        return ids;
    }
}
