// Stand-in for the Pollfish survey SDK listener PollfishUserNotEligibleListener (told by PollFish).
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}
