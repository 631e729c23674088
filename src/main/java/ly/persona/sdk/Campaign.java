package ly.persona.sdk;

import android.text.TextUtils;

import org.json.JSONObject;

import ly.persona.sdk.ParamMap;

/**
 * Campaign data to present ad.
 */
class Campaign extends ErrorInfo {
    public String baseUrl;

    public String impressionId;

    public String trackingUrl;

    /**
     * Reads the status and error, then the page, impression id and tracking URL of a popup offer.
     */
    @Override
    void parseJson(JSONObject json) {
        super.parseJson(json);
        if (json != null) {
            baseUrl = json.optString("baseUrl");
            impressionId = json.optString("html");
            trackingUrl = json.optString("trackingUrl");
        }
    }


    static class CampaignInfo {
        public String campaignId;
        public String trackingUrl;

        /**
         * Parse campaign info from json
         *
         * @param jsonText json
         * @return parsed object
         */
        public static CampaignInfo parseJson(String jsonText) {
            // Returns null for empty text or invalid JSON. optString yields "" for missing keys,
            // so a parsed object can still fail isValid.
            CampaignInfo res = null;
            if (!TextUtils.isEmpty(jsonText)) {
                try {
                    JSONObject json = new JSONObject(jsonText);
                    CampaignInfo campaignInfo = new CampaignInfo();
                    campaignInfo.campaignId = json.optString("campaignId");
                    campaignInfo.trackingUrl = json.optString("trackingUrl");
                    res = campaignInfo;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            return res;
        }

        /**
         * Check stored campaign info is valid
         *
         * @param campaignInfo some campaign info
         * @return result of checking
         */
        public static boolean isValid(CampaignInfo campaignInfo) {
            // Both the campaign id and the tracking URL must be non-empty.
            return campaignInfo != null && !TextUtils.isEmpty(campaignInfo.campaignId) && !TextUtils.isEmpty(campaignInfo.trackingUrl);
        }

        /**
         * Wraps the campaign id as a param map (in convenient form to query string)
         *
         * @param campaignId to add to param map
         * @return param map
         */
        public static ParamMap<String, Object> toParams(String campaignId) {
            // Returns a new map on each call, which callers merge into their own params.
            ParamMap<String, Object> paramMap = new ParamMap<>();
            paramMap.put("campaignId", campaignId);
            return paramMap;
        }
    }
}
