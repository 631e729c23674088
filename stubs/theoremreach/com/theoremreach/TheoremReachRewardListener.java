// Stand-in for the TheoremReach survey SDK's reward listener (paid by TheoremReach's reward centre).
package theoremreach.com.theoremreach;

public interface TheoremReachRewardListener {
    void onReward(int quantity);
}
