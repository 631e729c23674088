/*
 * An immutable value with five public final fields, describing one granted reward. toString lists
 * all five for logging: it quotes the four strings and prints rewardAmount bare.
 */
package ly.persona.sdk.reward;

/**
 * The reward a finished rewarded video grants, handed to ErrorCallback.onRewarded.
 */
public final class RewardInfo {

    public final String impressionId;
    public final String type;
    public final String rewardMethod;
    public final String adUnitType;
    public final int rewardAmount;

    public RewardInfo(String impressionId, String type, String rewardMethod, String adUnitType, int rewardAmount) {
        this.impressionId = impressionId;
        this.type = type;
        this.rewardMethod = rewardMethod;
        this.adUnitType = adUnitType;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        // A null string field prints as 'null' inside the quotes.
        return "RewardInfo{impressionId='" + impressionId + "', type='" + type + "', rewardMethod='" + rewardMethod
                + "', adUnitType='" + adUnitType + "', rewardAmount=" + rewardAmount + '}';
    }
}
