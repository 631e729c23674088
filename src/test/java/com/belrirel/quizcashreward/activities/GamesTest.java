/*
 * Robolectric tests that play each game screen through its views, check the running totals shown,
 * then claim the points into the score ledger and check the new balance and the wonFrom value
 * stored for that game. Every test starts from a signed-in user seeded with 500 points, so each
 * claimed balance is 500 plus what the game paid. Outcomes are read from the screens' own fields
 * (wonPoints, currentPrize, pointsEarned) or fixed through a seeded Random. The quiz's Timer-based
 * delays are waited out in real time with until. The static AppConstants counters that steer ad
 * choice are zeroed before each test and set per test, and shown assigns five of them in a fixed
 * order.
 */
package com.belrirel.quizcashreward.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.adefruandta.spinningwheel.SpinningWheelView;
import com.belrirel.quizcashreward.AppStart;
import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
import com.belrirel.quizcashreward.server.QuestionServer;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.model.Question;
import app.model.Score;

/** J11-J15: the games, each played through its screen and claimed into the score ledger. */
public class GamesTest extends ScreenTest {
    /**
     * Id of the user seeded in setUpGames; assertClaimed reads this user's latest score.
     */
    long user;

    @Before
    public void setUpGames() {
        AppConstants.quizClaimCount = AppConstants.spinClaimCount = AppConstants.luckySpinClaimCount = AppConstants.scratchClaimCount = 0;
        AppConstants.loginAttempts = AppConstants.bonusPoints = AppConstants.rewardPoints = 0;
        AppConstants.streakDays = AppConstants.maxRetries = AppConstants.appLovinShowCount = 0;
        user = seedUser("9000000300", "GAME01", "", 500);
        signIn(user, "GAME01", 500);
    }

    /** Waits in real time (the quiz's java.util.Timer delays), with the main looper running, until done holds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 10 s, sleeping in real time so java.util.Timer threads can
        // fire, then running the main looper for the same 50 ms so their posted UI work follows;
        // if done never holds, the final assertion fails.
        for (long t = 0; t < 10000 && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps a button of the dialog shown last (the negative one where the dialog has it and asked). */
    static void press(boolean negativeIfAny) {
        // The cast fails if the latest dialog is not an AlertDialog; after the tap, 100 ms of
        // looper time lets the click's work run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button no = dialog.getButton(BUTTON_NEGATIVE);
        (negativeIfAny && no != null && no.getVisibility() == View.VISIBLE ? no : dialog.getButton(BUTTON_POSITIVE)).performClick();
        idle(100);
    }

    /**
     * Checks the same balance three ways: the newest stored score, the wonFrom value that marks
     * which game paid, and the header text on the screen.
     */
    void assertClaimed(Activity screen, long balance, int wonFrom) {
        Score score = latestScore(screen, user);
        assertEquals(balance, score.getPoints());
        assertEquals(wonFrom, score.getWonFrom());
        assertEquals(String.valueOf(balance), text(screen, R.id.id_title_totalpoint));
    }

    @Test
    public void checkInDayByDay() {
        // The check-in screen keeps LASTCHECKIN and DAY1 to DAY7 in these preferences; the test
        // rewrites them to move the calendar instead of waiting.
        SharedPreferences prefs = app.getSharedPreferences("PREFCHECKIN", 0);
        // Yesterday in the screen's dd-MM-yyyy form: now minus 86 400 000 ms, one day.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        CheckInActivity screen = open(CheckInActivity.class);
        // Day 1 pays 100, so 500 becomes 600.
        click(screen, R.id.id_cv_day1);
        assertClaimed(screen, 600, 1);
        // A second card on the same day is refused: the balance stays 600 even after reopening the
        // screen.
        click(screen, R.id.id_cv_day2);
        screen = open(CheckInActivity.class);
        click(screen, R.id.id_cv_day2);
        assertEquals(600, latestScore(screen, user).getPoints()); // day 2 waits for the next day
        // Dating the last check-in to yesterday lets day 2 pay 200, taking 600 to 800.
        prefs.edit().putString("LASTCHECKIN", yesterday).commit();
        screen = open(CheckInActivity.class);
        click(screen, R.id.id_cv_day2);
        assertClaimed(screen, 800, 1);
        // All seven days are marked done with the last check-in yesterday; day 1 then pays 100
        // (800 to 900) and DAY7 must be stored as false, which the true default passed to
        // getBoolean makes visible.
        SharedPreferences.Editor week = prefs.edit().putString("LASTCHECKIN", yesterday);
        for (int day = 1; day <= 7; day++) week.putBoolean("DAY" + day, true);
        week.commit();
        screen = open(CheckInActivity.class);
        click(screen, R.id.id_cv_day1);
        assertClaimed(screen, 900, 1); // the day after day 7 starts a new week
        assertFalse(prefs.getBoolean("DAY7", true));
        // Last check-in two days ago: day 1 again pays 100, taking 900 to 1000.
        prefs.edit().putString("LASTCHECKIN", new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 2 * 86400000L))).commit();
        screen = open(CheckInActivity.class);
        click(screen, R.id.id_cv_day1);
        assertClaimed(screen, 1000, 1); // a skipped day restarts the week too
    }

    @Test
    public void quizScoredSkippedClaimed() throws Exception {
        // Starts from the dashboard so the quiz is launched as a user would launch it; waitForNext
        // allows up to 5 s for the loading step to start it.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.id_cv_quiz);
        Intent next = AppStart.waitForNext(main, 5000);
        assertEquals(QuizActivity.class.getName(), next.getComponent().getClassName());
        // The quiz is built from that intent so whatever the dashboard put into it reaches the
        // screen.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, next).setup().get();
        Button[] options = {quiz.optionOneButton, quiz.optionTwoButton, quiz.optionThreeButton, quiz.optionFourButton};
        Button right = null, wrong = null;
        // Hidden option buttons are skipped; right ends as the visible button whose text equals
        // the current answer.
        for (Button option : options) {
            if (option.getVisibility() != View.VISIBLE) continue;
            if (option.getText().toString().equals(quiz.currentQuizQuestion.getAnswer())) right = option;
        }
        right.performClick();
        // A right answer scores 10; the wait is in real time because the quiz moves on through its
        // Timer.
        until(() -> quiz.pointsEarned == 10);
        assertEquals(R.drawable.bckgrnd_gradient_btnoptiongreen, shadowOf(right.getBackground()).getCreatedFromResId());
        until(() -> text(quiz, R.id.id_tv_questcount).equals("Question 2/10"));
        // For question 2 the visible buttons are split: right is the answer and wrong ends as the
        // last other visible option.
        for (Button option : options) {
            if (option.getVisibility() != View.VISIBLE) continue;
            if (option.getText().toString().equals(quiz.currentQuizQuestion.getAnswer())) right = option;
            else wrong = option;
        }
        wrong.performClick();
        // A wrong answer raises the static wrongAnswers counter, keeps the 10 points, and colours
        // the chosen button red and the right one green.
        until(() -> AppConstants.wrongAnswers == 1);
        assertEquals(10, quiz.pointsEarned);
        assertEquals(R.drawable.bckgrnd_gradient_btnoptionred, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bckgrnd_gradient_btnoptiongreen, shadowOf(right.getBackground()).getCreatedFromResId());
        // Questions 3 to 10 are skipped; count is declared on each pass because the lambda needs
        // an effectively final value.
        for (int question = 3; question <= 10; question++) {
            String count = "Question " + question + "/10";
            until(() -> text(quiz, R.id.id_tv_questcount).equals(count));
            click(quiz, R.id.id_btn_skipQuest);
        }
        until(() -> quiz.findViewById(R.id.id_lyt_quiz_result).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.id_lyt_watchad).getVisibility());
        // Before the ad the quiz holds 10 points; after watching it the result reads 20, and
        // claiming stores 500 + 20 = 520 with wonFrom 2.
        click(quiz, R.id.id_btn_watchad);
        idle(100);
        assertEquals("You won 20 points", text(quiz, R.id.id_txtvw_endscore));
        click(quiz, R.id.id_btn_claimPoint);
        assertClaimed(quiz, 520, 2);
        click(quiz, R.id.id_btn_playAgain);
        idle(100);
        // Play again restarts at question 1 on the same screen.
        assertEquals("Question 1/10", text(quiz, R.id.id_tv_questcount));
    }

    @Test
    public void quizUnknownSetShowsLoadError() throws Exception {
        // A question file whose only set, keyed 40, is empty, served through QuestionServer so the
        // quiz load reads it from questionUrl.
        File data = File.createTempFile("questions", ".json");
        Files.write(data.toPath(), "{\"40\": []}".getBytes());
        AppConstants.questionUrl = QuestionServer.start(data.getPath()).url();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.id_cv_quiz);
        // No quiz screen starts within 2 s, and the load-error toast is shown instead.
        assertNull(AppStart.waitForNext(main, 2000));
        assertEquals("Problem loading question set. Please try again in sometime.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spinCreditsEachStopAndAnAdGivesTwoMore() {
        SpinActivity spin = open(SpinActivity.class);
        // Lets the screen finish its setup; each spin then needs 6 s of looper time for the wheel
        // to stop before wonPoints holds that spin's prize.
        idle(100);
        int earned = 0;
        for (int left = 10; left > 0; left--) {
            click(spin, R.id.id_btn_spin);
            idle(6000);
            earned += spin.wonPoints;
            // The result dialog is answered with its negative button where one shows, and the
            // running total must equal the sum of prizes so far.
            press(true);
            assertEquals("Points earned: " + earned, text(spin, R.id.id_tv_totalpointtoday));
        }
        // After ten spins the spin button is hidden; watching an ad grants two more spins and
        // shows the button again without changing the total.
        assertEquals(View.GONE, spin.findViewById(R.id.id_btn_spin).getVisibility());
        click(spin, R.id.id_btn_watchad);
        idle(100);
        assertEquals("Spins left: 2", text(spin, R.id.id_tv_spinLeft));
        assertEquals(View.VISIBLE, spin.findViewById(R.id.id_btn_spin).getVisibility());
        assertEquals("Points earned: " + earned, text(spin, R.id.id_tv_totalpointtoday));
        click(spin, R.id.id_btn_claimPoint);
        // Claiming stores 500 plus the ten prizes with wonFrom 3.
        assertClaimed(spin, 500 + earned, 3);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void luckySpinWinsOnlyOnTheChosenNumber() throws Exception {
        LuckySpinActivity lucky = open(LuckySpinActivity.class);
        idle(100);
        click(lucky, R.id.id_btn_spin);
        // Spinning before a number is chosen is refused with a toast.
        assertEquals("Please choose your lucky number.", ShadowToast.getTextOfLatestToast());
        ((Spinner) lucky.findViewById(R.id.id_spnr_selectNumber)).setSelection(1); // 20
        idle(100);
        SpinningWheelView wheel = lucky.findViewById(R.id.id_spinwheel);
        // The wheel's private random and onRotationListener fields are reached by reflection: the
        // seed 7 makes the stops repeat on every run, and the screen's own listener is kept so the
        // wrapper can pass each event on after recording the stopped item in stop[0].
        Field random = SpinningWheelView.class.getDeclaredField("random");
        Field listener = SpinningWheelView.class.getDeclaredField("onRotationListener");
        random.setAccessible(true);
        listener.setAccessible(true);
        random.set(wheel, new Random(7)); // a fixed run of stops
        // This local named app hides ScreenTest's app field within the method.
        SpinningWheelView.OnRotationListener<String> app = (SpinningWheelView.OnRotationListener<String>) listener.get(wheel);
        String[] stop = new String[1];
        wheel.setOnRotationListener(new SpinningWheelView.OnRotationListener<String>() {
            public void onRotation() { app.onRotation(); }
            public void onStopRotation(String item) { stop[0] = item; app.onStopRotation(item); }
        });
        int earned = 0, wins = 0;
        for (int left = 10; left > 0; left--) {
            click(lucky, R.id.id_btn_spin);
            idle(6000);
            // Only a stop on the chosen 20 pays, 20 points; any other stop adds 0.
            if (stop[0].equals("20")) wins++;
            earned += stop[0].equals("20") ? 20 : 0;
            press(false);
            assertEquals("Points earned: " + earned, text(lucky, R.id.id_tv_totalpointtoday));
        }
        // The seeded run must hold both wins and losses, so the screen's pay and no-pay branches
        // both run.
        assertTrue(wins > 0 && wins < 10);
        click(lucky, R.id.id_btn_watchad);
        idle(100);
        assertEquals("Spins left: 2", text(lucky, R.id.id_tv_spinLeft));
        assertEquals(View.VISIBLE, lucky.findViewById(R.id.id_btn_spin).getVisibility());
        click(lucky, R.id.id_btn_claimPoint);
        // Claiming stores 500 plus the winning spins' points with wonFrom 4.
        assertClaimed(lucky, 500 + earned, 4);
    }

    @Test
    public void scratchCardsRevealTheirPrize() {
        ScratchActivity scratch = open(ScratchActivity.class);
        idle(100);
        View card = scratch.findViewById(R.id.id_scratchCard);
        int earned = 0;
        for (int left = 10; left > 0; left--) {
            // The prize is fixed before scratching and already written under the card.
            int prize = scratch.currentPrize;
            assertEquals("You won " + prize + " points", text(scratch, R.id.id_tvYouWon));
            long t = SystemClock.uptimeMillis();
            // One press at the corner, then moves sweeping across the full width every 8 px from
            // top to bottom, all stamped with the same time t, uncover the card.
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            for (int y = 0; y <= card.getHeight(); y += 8) {
                card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
                card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
            }
            earned += prize;
            // The reveal dialog's positive button is tapped, and the total grows by this card's
            // prize.
            press(false);
            assertEquals("Points earned: " + earned, text(scratch, R.id.id_tv_totalpointtoday));
        }
        assertEquals(View.VISIBLE, scratch.findViewById(R.id.id_lyt_watchad).getVisibility());
        click(scratch, R.id.id_btn_watchad);
        idle(100);
        // Watching an ad after the tenth card gives two more cards, and claiming stores 500 plus
        // the ten prizes with wonFrom 5.
        assertEquals("Scratch cards left: 2", text(scratch, R.id.id_tv_scratchcardLeft));
        assertEquals("Points earned: " + earned, text(scratch, R.id.id_tv_totalpointtoday));
        click(scratch, R.id.id_btn_claimPoint);
        assertClaimed(scratch, 500 + earned, 5);
    }

    /** Sets the show counts of (in order) AdColony, Unity, Vungle, StartApp and AppLovin as most screens count them. */
    static void shown(int adColony, int unity, int vungle, int startApp, int appLovin) {
        AppConstants.loginAttempts = adColony;
        AppConstants.bonusPoints = unity;
        AppConstants.streakDays = vungle;
        AppConstants.maxRetries = startApp;
        AppConstants.rewardPoints = appLovin;
    }

    @Test
    public void adsAtTheirCapOrSpentLetTheGamesGoOn() {
        // With all five counters at 10, a spin and a scratch must each still count down by one,
        // with no ad stopping the game.
        shown(10, 10, 10, 10, 10);
        SpinActivity spin = open(SpinActivity.class);
        idle(100);
        click(spin, R.id.id_btn_spin);
        idle(6000);
        press(true);
        assertEquals("Spins left: 9", text(spin, R.id.id_tv_spinLeft)); // every network shown its 10 times: no ad

        ScratchActivity scratch = open(ScratchActivity.class);
        idle(100);
        View card = scratch.findViewById(R.id.id_scratchCard);
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= card.getHeight(); y += 8) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
        }
        press(false);
        assertEquals("Scratch cards left: 9", text(scratch, R.id.id_tv_scratchcardLeft));

        // Ten copies of one question are put in AppConstants.questions so the quiz opens without
        // loading a set.
        Question question = new Question();
        question.setQuestion("2 + 2?");
        question.setOptionOne("3");
        question.setOptionTwo("5");
        question.setOptionThree("6");
        question.setAnswer("4");
        question.setQuestiontype(1);
        AppConstants.questions = new ArrayList<>(Collections.nCopies(10, question));
        QuizActivity quiz = open(QuizActivity.class);
        // Two passes, with startApp first 10 and then 8; in each pass showResult and play again
        // run twice, and the result must be hidden after each round.
        for (int startApp = 10; startApp >= 8; startApp -= 2) {
            shown(10, 10, 10, startApp, 10); // then only StartApp may show, twice running
            for (int round = 0; round < 2; round++) {
                quiz.showResult();
                click(quiz, R.id.id_btn_playAgain);
                idle(100);
                assertEquals(View.GONE, quiz.findViewById(R.id.id_lyt_quiz_result).getVisibility());
            }
        }
        // maxRetries ends at 10 from the 8 set for the second pass, so that pass's two rounds
        // raised it by 2 in all.
        assertEquals(10, AppConstants.maxRetries);
    }

    @Test
    public void luckySpinGoesOnPastAReloadedOrSkippedAd() {
        // loginAttempts and maxRetries stay 0 from setUpGames, while the four counters named here
        // are set to 10.
        AppConstants.bonusPoints = AppConstants.rewardPoints = AppConstants.appLovinShowCount = AppConstants.streakDays = 10;
        LuckySpinActivity lucky = open(LuckySpinActivity.class);
        idle(100);
        ((Spinner) lucky.findViewById(R.id.id_spnr_selectNumber)).setSelection(1);
        for (int left = 10; left > 0; left--) { // forced ads at 9, 6 and 3 spins left, all from StartApp
            click(lucky, R.id.id_btn_spin);
            idle(6000);
            // The positive button closes each result dialog; the game must reach 0 spins despite
            // the ads shown between spins.
            press(false);
        }
        assertEquals("Spins left: 0", text(lucky, R.id.id_tv_spinLeft));
        // maxRetries counted up from 0 to 3, one for each ad in the note above.
        assertEquals(3, AppConstants.maxRetries);

        AppConstants.rewardPoints = 0; // now only Unity may show, and its viewer skips it
        AppConstants.maxRetries = 10;
        lucky = open(LuckySpinActivity.class);
        LuckySpinActivity screen = lucky;
        // The listener handed to Unity passes readiness on to the screen and reports every finish
        // as SKIPPED whatever the real state, so the screen's skip path runs.
        UnityAds.initialize(lucky, "", new IUnityAdsListener() {
            public void onUnityAdsReady(String s) { screen.onUnityAdsReady(s); }
            public void onUnityAdsStart(String s) { }
            public void onUnityAdsFinish(String s, UnityAds.FinishState state) { screen.onUnityAdsFinish(s, UnityAds.FinishState.SKIPPED); }
            public void onUnityAdsError(UnityAds.UnityAdsError error, String s) { }
        });
        idle(100);
        ((Spinner) lucky.findViewById(R.id.id_spnr_selectNumber)).setSelection(1);
        for (int left = 10; left > 8; left--) {
            click(lucky, R.id.id_btn_spin);
            idle(6000);
            press(false);
        }
        // Two spins go through past the skipped ad: 8 are left and the spin button is still
        // clickable.
        assertEquals("Spins left: 8", text(lucky, R.id.id_tv_spinLeft));
        assertTrue(lucky.findViewById(R.id.id_btn_spin).isClickable());
    }

    @Test
    public void quizTimerSoundResumesOnlyWhereItWasPaused() {
        // One question of type 4 with a single option, copied ten times, lets the quiz start
        // directly without an intent.
        Question question = new Question();
        question.setQuestion("2 + 2?");
        question.setAnswer("4");
        question.setOptionOne("3");
        question.setQuestiontype(4);
        AppConstants.questions = new ArrayList<>(Collections.nCopies(10, question));
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class).setup();
        // A pause and resume mid-quiz restarts the timer sound; after showResult the same pair
        // must leave it silent.
        controller.pause().resume();
        assertTrue(controller.get().timerSound.isPlaying());
        controller.get().showResult();
        controller.pause().resume();
        assertFalse(controller.get().timerSound.isPlaying());
    }
}
