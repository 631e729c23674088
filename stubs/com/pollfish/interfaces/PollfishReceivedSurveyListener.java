// Stand-in for the Pollfish survey SDK listener PollfishReceivedSurveyListener (told by PollFish).
package com.pollfish.interfaces;

import com.pollfish.classes.SurveyInfo;

public interface PollfishReceivedSurveyListener {
    void onPollfishSurveyReceived(SurveyInfo surveyInfo);
}
