/*
 * Turns an HTTP response body into campaigns keyed by Campaign.getId, and gives each campaign
 * helpers for its cached files and reward flags. parse records the status code and runs
 * ErrorInfo's parseJson, then builds one Campaign per element of the data array; Campaign.parse in
 * turn builds the end cards through EndCard. Absent string fields come back from optString as
 * empty strings, so callers test them with TextUtils.isEmpty. A Campaign also records whether it
 * has finished, which CampaignCache reads.
 */
package ly.persona.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import ly.persona.sdk.reward.RewardInfo;

@SuppressWarnings("WeakerAccess")
final class CampaignResponse extends ErrorInfo {

    public SparseArray<Campaign> campaigns;

    static CampaignResponse parse(HttpClient.RawResponse rawResponse) {
        // A missing body yields null. So does any exception below, including a data element that
        // is not a JSON object, rather than a partial response.
        if (rawResponse == null || TextUtils.isEmpty(rawResponse.getBody())) return null;
        try {
            JSONObject json = new JSONObject(rawResponse.getBody());
            CampaignResponse response = new CampaignResponse();
            response.code = rawResponse.getStatusCode();

            response.parseJson(json);

            json.optInt("numOfCampaigns");
            // campaigns stays null when the body has no data key. append with an id that is
            // already present replaces the earlier campaign.
            if (json.has("data")) {
                JSONArray campaigns = json.getJSONArray("data");
                response.campaigns = new SparseArray<>();

                for (int i = 0; i < campaigns.length(); i++) {
                    Campaign campaign = Campaign.parse((JSONObject) campaigns.get(i));
                    if (campaign != null)
                        response.campaigns.append(campaign.getId(), campaign);
                }
            }
            return response;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * A campaign is usable only when type, impressionId and hash are all non-empty.
     */
    public static boolean isValidCampaign(final Campaign campaign) {
        return !(campaign == null || TextUtils.isEmpty(campaign.type) || TextUtils.isEmpty(campaign.impressionId) || TextUtils.isEmpty(campaign.hash));
    }

    static class Campaign {

        public String impressionId;

        public String campaignId;
        public String type;
        public String tag;
        public String preparedTrackingUrl;
        public String hash;
        public String videoUrl;
        public String zippedUrl;
        public String androidPackageId;
        public String adUnitType;
        public int rewardAmount;
        public String rewardMethod;
        public List<String> playableAssetsUrls;
        public List<EndCard> endCards;
        public String customImage;
        public String baseUrl;

        private boolean finished;

        private String cachedPath;

        private Boolean rewardedVideoCache;
        private Boolean rewardedVideoTypeCache;

        /**
         * Returns null only for null input. If a field read throws, the campaign is still returned
         * with the fields set so far.
         */
        private static Campaign parse(JSONObject json) {
            if (json == null) return null;
            Campaign campaign = null;
            try {
                campaign = new Campaign();

                campaign.impressionId = json.optString("impressionId");

                campaign.campaignId = json.optString("campaignId");
                campaign.hash = json.optString("hash");
                campaign.videoUrl = json.optString("videoUrl");
                campaign.zippedUrl = json.optString("zippedUrl");
                json.optString("trackingUrl");
                campaign.preparedTrackingUrl = json.optString("preparedTrackingUrl");

                json.optString("md5");
                campaign.type = json.optString("type");
                campaign.tag = json.optString("tag");

                campaign.androidPackageId = json.optString("androidPackageId");
                campaign.adUnitType = json.optString("adUnitType");

                campaign.rewardAmount = json.optInt("rewardAmount");
                campaign.rewardMethod = json.optString("rewardMethod");

                campaign.baseUrl = json.optString("baseUrl");
                campaign.customImage = json.optString("customImage");
                json.optString("orientation");

                // Both a missing key and an explicit JSON null leave playableAssetsUrls null.
                if (json.has("playableAssetsUrls") && !json.isNull("playableAssetsUrls"))
                    campaign.playableAssetsUrls = JsonArrayUtil.toStringList(json.getJSONArray("playableAssetsUrls"));

                campaign.endCards = EndCard.parseEndCards(json);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return campaign;
        }

        /**
         * The id is the String hashCode of hash, so two campaigns with equal hashes share one
         * cache slot.
         */
        public int getId() {
            return hash.hashCode();
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public String getPreparedTrackingUrl() {
            return preparedTrackingUrl;
        }

        public String getAndroidPackageId() {
            return androidPackageId;
        }

        String getHash() {
            return hash;
        }

        String getCacheKey() {
            return hash;
        }

        /**
         * Points into the web directory, where the playable downloads write, and remembers the
         * result in cachedPath.
         */
        String getCachedPath() {
            File dir = PersonaFiles.getWebDir();
            File file = new File(dir, getCacheKey());
            cachedPath = PersonaFiles.getIndexUrl(file);
            return cachedPath;
        }

        private String replaceImpressionId(String field, String id) {
            return field.replaceAll(Pattern.quote("{{impressionId}}"), id);
        }

        /**
         * Reads the index file from this campaign's folder under the videos directory, the one
         * downloadVideoAndEndCards fills, and puts impressionId in place of each {{impressionId}}.
         * If reading fails, null is returned; if only the replacement fails, the raw text is
         * returned.
         */
        String readHtml() {
            String html = null;
            try {
                File dir = PersonaFiles.getVideosDir();
                File file = new File(dir, getCacheKey());
                file = PersonaFiles.getIndexFile(file);
                html = PersonaFiles.readFileText(file);
                html = replaceImpressionId(html, impressionId);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return html;
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Computed once and kept in rewardedVideoCache, so later changes to adUnitType are not
         * seen. The match against rewarded_video ignores case.
         */
        final boolean isRewardedVideo() {
            if (rewardedVideoCache == null) {
                rewardedVideoCache = false;
                if (!TextUtils.isEmpty(adUnitType))
                    rewardedVideoCache = adUnitType.equalsIgnoreCase("rewarded_video");
            }
            return rewardedVideoCache;
        }

        /**
         * Uses the same memoization as isRewardedVideo, but checks type against the spelling
         * rewardedVideo.
         */
        final boolean isRewardedVideoType() {
            if (rewardedVideoTypeCache == null) {
                rewardedVideoTypeCache = false;
                if (!TextUtils.isEmpty(type))
                    rewardedVideoTypeCache = type.equalsIgnoreCase("rewardedVideo");
            }
            return rewardedVideoTypeCache;
        }

        /**
         * Only a rewardMethod equal to client, in any letter case, counts as a client reward.
         */
        final public boolean isClientReward() {
            if (!TextUtils.isEmpty(rewardMethod))
                return rewardMethod.equalsIgnoreCase("client");
            return false;
        }

        final RewardInfo toRewardInfo() {
            return new RewardInfo(impressionId, type, rewardMethod, adUnitType, rewardAmount);
        }
    }

    static class EndCard {
        public String url;
        public List<String> assets;

        public EndCard(String url) {
            this.url = url;
        }

        /**
         * Returns null only for null json. Each non-empty endUrl string becomes one end card, and
         * the i-th array in endAssets goes to the i-th card. If endAssets has fewer arrays than
         * there are cards, the lookup throws, later cards keep null assets, and the list is still
         * returned.
         */
        private static List<EndCard> parseEndCards(JSONObject json) {
            List<EndCard> endCards = null;
            if (json != null) {
                try {
                    endCards = new ArrayList<>();
                    if (json.has("endUrl") && !json.isNull("endUrl")) {
                        List<String> urls = JsonArrayUtil.toStringList(json.getJSONArray("endUrl"));
                        if (CollectionUtil.isNotEmpty(urls)) {
                            for (String url : urls) {
                                if (!TextUtils.isEmpty(url))
                                    endCards.add(new EndCard(url));
                            }
                        }
                    }
                    if (json.has("endAssets") && !json.isNull("endAssets")) {
                        JSONArray assets = json.getJSONArray("endAssets");
                        for (int i = 0; i < endCards.size(); i++)
                            endCards.get(i).assets = JsonArrayUtil.toStringList(assets.getJSONArray(i));
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            return endCards;
        }
    }

}
