// Stand-in for the Pollfish survey SDK listener PollfishUserRejectedSurveyListener (told by PollFish).
package com.pollfish.interfaces;

public interface PollfishUserRejectedSurveyListener {
    void onUserRejectedSurvey();
}
