/*
 * Holds the fields of an ad request and turns them into a ParamMap, leaving out empty strings, a
 * null count and empty campaign ids.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import java.util.List;

import ly.persona.sdk.ParamMap;

class AdRequestParams {

    public String connectionType;
    public String placementId;
    public Integer numOfCampaigns;
    public List<String> cachedCampaignIds;

    AdRequestParams(String connectionType, String placementId, Integer numOfCampaigns, List<String> cachedCampaignIds) {
        this.connectionType = connectionType;
        this.placementId = placementId;
        this.numOfCampaigns = numOfCampaigns;
        this.cachedCampaignIds = cachedCampaignIds;
    }

    ParamMap<String, Object> toParams() {
        ParamMap<String, Object> paramMap = new ParamMap<>();

        if (!TextUtils.isEmpty(connectionType)) {
            paramMap.put("connectionType", connectionType);
        }
        if (!TextUtils.isEmpty(placementId)) {
            paramMap.put("placementId", placementId);
        }
        if (numOfCampaigns != null) {
            // The count is stored as its decimal string, so 3 becomes "3".
            paramMap.put("numOfCampaigns", numOfCampaigns.toString());
        }

        // Each non-empty cached id gets its own put under the same cachedCampaignIds key, in list
        // order, and a null or empty list adds nothing.
        if (CollectionUtil.isNotEmpty(cachedCampaignIds)) {
            for (String id : cachedCampaignIds) {
                if (!TextUtils.isEmpty(id)) {
                    paramMap.put("cachedCampaignIds", id);
                }
            }
        }

        return paramMap;
    }
}
