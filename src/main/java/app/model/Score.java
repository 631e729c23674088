/*
 * Carries one user's points record as a plain bean, keyed by scoreID and userID: current points, a
 * running total, a code for where the last points came from, a date string and an ad counter.
 */
package app.model;

public class Score {
    private long scoreID;
    private long userID;
    private long points;
    private long totalPoints;
    /**
     * The referral reward in UserRegistrar writes 6 here.
     */
    private int wonFrom;
    private String currentDate;
    /**
     * Held as a String rather than a number, so any arithmetic on it needs parsing first.
     */
    private String adcount;
    private int dailyLimitOver;

    public String getAdcount() {
        return adcount;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public long getPoints() {
        return points;
    }

    public long getScoreID() {
        return scoreID;
    }

    public long getTotalPoints() {
        return totalPoints;
    }

    public long getUserID() {
        return userID;
    }

    public int getWonFrom() {
        return wonFrom;
    }

    public void setAdcount(String adcount){this.adcount = adcount;}

    public void setCurrentDate(String currentDate){this.currentDate = currentDate;}

    public void setPoints(long points) {
        this.points = points;
    }

    public void setScoreID(long scoreID) {
        this.scoreID = scoreID;
    }

    public void setTotalPoints(long totalPoints) {
        this.totalPoints = totalPoints;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setWonFrom(int wonFrom) {
        this.wonFrom = wonFrom;
    }
}
