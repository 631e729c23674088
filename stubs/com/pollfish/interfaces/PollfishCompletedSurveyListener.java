// Stand-in for the Pollfish survey SDK listener PollfishCompletedSurveyListener (told by PollFish).
package com.pollfish.interfaces;

import com.pollfish.classes.SurveyInfo;

public interface PollfishCompletedSurveyListener {
    void onPollfishSurveyCompleted(SurveyInfo surveyInfo);
}
