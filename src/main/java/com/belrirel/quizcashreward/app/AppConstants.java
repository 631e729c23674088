/*
 * Holds process-wide mutable state as public static fields, which screens read and write directly
 * instead of passing values through intents. The admin screens use scoreList, scoreViewMode and
 * selectedUserId as a hand-off: a caller sets them and then starts AllScoreListActivity, which
 * reads them during its setup. Nothing here is synchronized or persisted, so the values last only
 * as long as the app process.
 */
package com.belrirel.quizcashreward.app;

import java.util.ArrayList;
import java.util.List;

import app.model.Question;
import app.model.Score;
import app.model.User;

public class AppConstants {
    public static int withdrawPoint = 0;
    public static int adShowPoint = 0;
    public static int rewardPointGift = 0;
    public static User currentUser;
    /**
     * Read only while the static initializers below run, so the URL fields keep the host they were
     * built with.
     */
    private static String serverHost = "www.quizapp.example";
    public static final String privacyPolicyUrl = "https://" + serverHost + "/terms/privacypolicy.html";
    public static final String termsOfServiceUrl = "https://" + serverHost + "/terms/terms_of_service.html";
    /**
     * Shared score cache that stays null until first assigned. The admin screens replace it with a
     * new empty list before each loadAllScores call, and AllScoreListActivity either displays it
     * or filters it.
     */
    public static ArrayList<Score> scoreList;
    public static Score currentScore;
    public static String prefAppKey = "MYREWARDAPP";
    public static String prefMoreTaskKey = "ISMORETASKSHOWN";
    public static String prefUserIdKey = "UserId";
    public static String prefInviteCodeKey = "UserInviteCode";
    /**
     * Copies the value of privacyPolicyUrl when the class loads, so reassigning this field later
     * does not change the constant.
     */
    public static String webPageUrl = privacyPolicyUrl;
    public static String questionUrl = "https://" + serverHost + "/quizlord/get_question.php";
    public static List<Question> questions;
    public static long lastRequestTime = 0;
    public static String inviteCode = "";
    public static long lastSyncTime = 0;
    public static int quizClaimCount = 0;
    public static int scratchClaimCount = 0;
    public static int spinClaimCount = 0;
    public static int luckySpinClaimCount = 0;
    public static int watchVideoCount = 0;
    public static String adNetworksShown = null;
    public static int loginAttempts = 0;
    public static int maxLoginTry = 0;
    public static int rewardPoints = 0;
    public static int bonusPoints = 0;
    public static int streakDays = 0;
    public static int displayedQuestionNumber = 1;
    public static int pointsPerCorrectAnswer = 10;
    public static int correctAnswers = 0;
    public static int wrongAnswers = 0;
    public static int scoreStep = 0;
    public static int questionNumber = 1;
    public static boolean shuffleQuestions = true;
    public static int firstQuestionIndex = 0;
    public static boolean isLoadingScores = false;
    public static int lastQuestionIndex = 1;
    public static int questionsPerRound = 10;
    public static boolean isQuizDone = false;
    public static boolean isSpinDone = false;
    public static List<Question> askedQuestions;
    public static boolean isFlagged = false;
    public static boolean isVideoDone = false;
    public static boolean isSurveyDone = false;
    public static boolean isMoreTaskDone = false;
    /**
     * Read only when scoreViewMode is 1, to choose which user's scores AllScoreListActivity shows.
     */
    public static long selectedUserId = 0;
    /**
     * With 0, AllScoreListActivity loads every score itself; with any other value, it filters the
     * existing scoreList by selectedUserId.
     */
    public static int scoreViewMode = 0;
    public static long userId = 0;
    public static long totalPoints = 0;
    public static int currentPage = 0;
    public static int maxRetries = 0;
    public static int retryCount = 0;
    public static int totalPages = 0;
    public static int appLovinShowCount = 0;
    public static boolean isScratchDone = false;
}
