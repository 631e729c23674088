/*
 * Runs the Ixtarel SDK against a local OfferWallServerStub fed from stubs/data/ixtarel.json. setUp
 * points the SDK's three static URLs at the server and destroys any earlier singleton, and
 * tearDown destroys it again and stops the server. Each test inits the singleton, asks it to open
 * a wall, builds the activity it started with open(), then uses await() to poll until background
 * requests have filled the ListViews, and compares row texts taken from the adapters' items.
 */
package com.ixtarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrirel.quizcashreward.R;
import com.ixtarel.server.OfferWallServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class IxtarelSdkTest {

  private OfferWallServerStub server;
  private Application app;

  @Before
  public void setUp() throws Exception {
    server = new OfferWallServerStub("stubs/data/ixtarel.json");
    String base = server.start();
    // The SDK reads these statics, so they are set before any init in the test, and destroy
    // follows so no instance built earlier survives.
    IxtarelSdk.apiBaseUrl = base + "v2/";
    IxtarelSdk.ipServiceUrl = base + "ipsrv";
    IxtarelSdk.panelistUrl = base + "api/panelist";
    IxtarelSdk.destroy();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() {
    IxtarelSdk.destroy();
    server.stop();
  }

  @Test
  public void initKeepsIpAndPostalPatternAndRegistersKnownUser() throws Exception {
    IxtarelSdk sdk = init("1001");
    // Registration and the postal pattern arrive in the background, so both are polled; the stored
    // external IP is the address the server reports.
    await(() -> sdk.isUserRegistered() && !sdk.getPostalCodeRegex().isEmpty());
    assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(app).getString("EXTERNAL_IP_PREF_KEY", ""));
    assertEquals("^[0-9]{5}$", sdk.getPostalCodeRegex());

    // A second init on the live instance, with other keys and user, logs a warning under the
    // IxtarelSdk tag; only the level of the last entry is checked.
    sdk.init(app, "other-key", "other-secret", "2002");
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IxtarelSdk");
    assertEquals(Log.WARN, logs.get(logs.size() - 1).type);
  }

  @Test
  public void offerWallListsOffersByCategoryAndClaimsClickedOffer() throws Exception {
    init("1001").openOfferWall();
    Activity wall = open(OfferWallActivity.class);
    ListView offers = wall.findViewById(R.id.ixtarel_offers);
    ListView clicks = wall.findViewById(R.id.ixtarel_clicks);
    ListView claims = wall.findViewById(R.id.ixtarel_claims);
    // The three lists fill independently, so all sizes are awaited before any text is compared;
    // offer rows join title and reward with two spaces.
    await(() -> rows(offers).size() == 2 && rows(clicks).size() == 1 && rows(claims).size() == 1);
    assertEquals(Arrays.asList("Install Budget Planner  +120", "Try Photo Studio for 3 days  +80"), rows(offers));
    assertEquals(Arrays.asList("Reach level 10 in Tower Quest"), rows(clicks));
    assertEquals(Arrays.asList("Play Word Garden: +150 pending"), rows(claims));

    ((LinearLayout) wall.findViewById(R.id.ixtarel_categories)).getChildAt(1).performClick();
    // Choosing the second category reloads the offers, so the wait keys on the new first row.
    await(() -> rows(offers).get(0).startsWith("Reach level 10"));
    assertEquals(Arrays.asList("Reach level 10 in Tower Quest  +300", "Play Word Garden  +150"), rows(offers));

    // Clicking the first click entry claims it: a second claim row appears first with status open,
    // and a toast confirms.
    clicks.performItemClick(null, 0, 0);
    await(() -> rows(claims).size() == 2);
    assertEquals("Claim received", ShadowToast.getTextOfLatestToast());
    assertEquals("Reach level 10 in Tower Quest: open", rows(claims).get(0));
  }

  @Test
  public void surveyWallRegistersNewUserWithValidPostalCodeThenListsSurveys() throws Exception {
    IxtarelSdk sdk = init("3003");
    await(() -> !sdk.getPostalCodeRegex().isEmpty());
    sdk.openSurveyWall();
    Activity welcome = open(SurveysWelcomeActivity.class);
    LinearLayout questions = welcome.findViewById(R.id.ixtarel_questions);
    // Eight answers are typed; the third field is the postal code, and "AB-12" fails the
    // ^[0-9]{5}$ pattern, so continue is refused.
    for (int i = 0; i < 8; i++) {
      ((EditText) questions.getChildAt(i)).setText(i == 2 ? "AB-12" : "answer " + i);
    }
    welcome.findViewById(R.id.ixtarel_continue).performClick();
    assertEquals("Invalid postal code", ShadowToast.getTextOfLatestToast());

    ((EditText) questions.getChildAt(2)).setText("10115");
    // "10115" passes the pattern, so continuing registers the user and finishes the welcome
    // screen, which has started the survey wall.
    welcome.findViewById(R.id.ixtarel_continue).performClick();
    await(sdk::isUserRegistered);
    assertTrue(welcome.isFinishing());
    Activity wall = open(SurveysOfferWallActivity.class);
    ListView surveys = wall.findViewById(R.id.ixtarel_surveys);
    await(() -> rows(surveys).size() == 2);
    assertTrue(rows(surveys).get(0).startsWith("Your shopping habits  +60"));
    ((LinearLayout) wall.findViewById(R.id.ixtarel_providers)).getChildAt(1).performClick();
    // The second provider narrows the list to one survey.
    await(() -> rows(surveys).size() == 1);
    assertTrue(rows(surveys).get(0).startsWith("Morning routines  +20"));

    // Once registered, opening the survey wall goes straight to the wall, skipping the welcome
    // screen.
    sdk.openSurveyWall();
    assertEquals(SurveysOfferWallActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  private IxtarelSdk init(String userId) {
    IxtarelSdk sdk = IxtarelSdk.getInstance();
    sdk.init(app, "ixtarel-demo-key", "ixtarel-demo-secret", userId);
    // Registration runs in the background, so right after init the user must still read as
    // unregistered.
    assertFalse(sdk.isUserRegistered());
    return sdk;
  }

  /** Builds the screen the SDK has just started. */
  private Activity open(Class<? extends Activity> screen) {
    // Consumes the pending start and checks its class before building the activity from it.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** The SDK's requests run on AsyncTask threads; their results reach the main looper. */
  private static void await(BooleanSupplier done) throws InterruptedException {
    // Up to 500 rounds of idling the main looper plus a 10 ms sleep, about five seconds, before
    // the final assertion fails.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  private static List<String> rows(ListView list) {
    List<String> rows = new ArrayList<>();
    ListAdapter adapter = list.getAdapter();
    // A null adapter gives an empty list, so await conditions can be checked before the screen has
    // data.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      rows.add(String.valueOf(adapter.getItem(i)));
    }
    return rows;
  }
}
