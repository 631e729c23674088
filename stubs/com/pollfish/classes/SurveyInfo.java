// Stand-in for the Pollfish survey SDK's SurveyInfo: the description of one survey.
package com.pollfish.classes;

public class SurveyInfo {
    private final int surveyCPA;
    private final String surveyClass;
    private final int surveyLOI;
    private final int surveyIR;
    private final String rewardName;
    private final int rewardValue;

    public SurveyInfo(int surveyCPA, String surveyClass, int surveyLOI, int surveyIR, String rewardName, int rewardValue) {
        this.surveyCPA = surveyCPA;
        this.surveyClass = surveyClass;
        this.surveyLOI = surveyLOI;
        this.surveyIR = surveyIR;
        this.rewardName = rewardName;
        this.rewardValue = rewardValue;
    }

    public int getSurveyCPA() {
        return surveyCPA;
    }

    public String getSurveyClass() {
        return surveyClass;
    }

    public int getSurveyLOI() {
        return surveyLOI;
    }

    public int getSurveyIR() {
        return surveyIR;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardValue() {
        return rewardValue;
    }
}
