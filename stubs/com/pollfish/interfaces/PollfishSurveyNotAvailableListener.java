// Stand-in for the Pollfish survey SDK listener PollfishSurveyNotAvailableListener (told by PollFish).
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}
