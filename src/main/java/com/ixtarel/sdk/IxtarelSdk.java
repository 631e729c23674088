/*
 * Client entry point for an offer and survey wall. A lazily built singleton holds the credentials
 * and a Retrofit service, and it must be given a Context and keys through init() before its other
 * methods do useful work. init() stores the configuration, loads theme colours, starts analytics
 * and fires two background requests: one caches the caller's external IP and the other may mark
 * the user registered. Each fetch method runs one blocking Retrofit call inside an AsyncTask,
 * reports failures to Flurry, and hands the result, or a default, to the callback on the main
 * thread. SharedPreferences act as the shared cache for the IP, a postal-code pattern, the
 * registration flag and the survey-provider list, with save times kept for the IP and the provider
 * list.
 */
package com.ixtarel.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.belrirel.quizcashreward.R;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.ixtarel.sdk.api.ApiService;
import com.ixtarel.sdk.api.ResponseCallback;
import com.ixtarel.sdk.api.IxtarelException;
import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimResponse;
import com.ixtarel.sdk.entities.ExternalIpResponse;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.sdk.entities.IxtarelPendingClaim;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.sdk.entities.IxtarelSurveysProvider;
import com.ixtarel.sdk.entities.IxtarelUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IxtarelSdk {

  private static final String TAG = "IxtarelSdk";

  /**
   * Where the SDK's servers are. Read when the instance is built, so a start that points them
   * elsewhere (e.g. a local stand-in) sets them before the first getInstance().
   */
  public static String apiBaseUrl = "https://api.offerwall.example/v2/";
  /**
   * Passed per call to getExternalIp, so this value is read at request time rather than when the
   * instance is built.
   */
  public static String ipServiceUrl = "https://wall.offerwall.example/ipsrv";
  /**
   * Read each time sendSurveyProfileAnswers runs and passed as the request URL.
   */
  public static String panelistUrl = "https://surveywall.offerwall.example/api/panelist";

  /**
   * Volatile so the unsynchronized first check in getInstance never sees a reference to a partly
   * constructed object.
   */
  private static volatile IxtarelSdk instance = null;

  /**
   * Bound to apiBaseUrl as it stood at construction, so a later change to apiBaseUrl needs
   * destroy() and a new instance to take effect.
   */
  private final ApiService api;
  private SharedPreferences prefs;
  /**
   * Stays -1 until init() loads the resource colour.
   */
  private int primaryColor = -1;
  private int confirmColor = -1;
  private String packageName = "";
  private String apiKey;
  private String apiSecret;
  private String userId;
  private String token;
  private Integer category;
  private Context context;

  /**
   * Both timeouts are 30 seconds, so a stalled request holds its AsyncTask for up to that long
   * before the error path runs.
   */
  protected IxtarelSdk() {
    Log.d("OFFERWALL", "IxtarelSdk");

    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.readTimeout(30, TimeUnit.SECONDS);
    builder.connectTimeout(30, TimeUnit.SECONDS);

    OkHttpClient okHttpClient = builder.build();

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    retrofitBuilder.baseUrl(apiBaseUrl);
    retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
    retrofitBuilder.client(okHttpClient);
    Retrofit retrofit = retrofitBuilder.build();
    api = retrofit.create(ApiService.class);
  }

  /**
   * Double-checked locking: the lock is taken only while no instance exists, and the second check
   * stops two threads that both saw null from building two instances.
   */
  public static IxtarelSdk getInstance() {
    Log.d(IxtarelSdk.class.getSimpleName(), "getInstance");
    if (instance == null) {
      synchronized (IxtarelSdk.class) {
        if (instance == null) {
          instance = new IxtarelSdk();
        }
      }
    }
    return instance;
  }

  /** Drops the instance, so the next getInstance() and init() start afresh. */
  public static synchronized void destroy() {
    // The dropped object keeps its own state; only callers that fetch the instance again get a
    // fresh, uninitialized one.
    instance = null;
  }

  public int getConfirmColor() {
    return confirmColor;
  }

  public int getPrimaryColor() {
    return primaryColor;
  }

  /**
   * context and apiKey must be non-null; apiSecret and userId are stored as given, even if null,
   * and are sent on every request.
   */
  public synchronized void init(
      Context context,
      String apiKey,
      String apiSecret,
      String userId
  ) {
    if (context == null || apiKey == null) {
      throw new IllegalArgumentException("IxtarelSdk configuration can not be initialized with null values");
    }

    // Only the first call on an instance takes effect; later calls only log a warning, whatever
    // their arguments.
    if (!isInitialized()) {
      Log.d(TAG, "Initialize IxtarelSdk with configuration");
      // The package name is kept for the analytics parameters built by buildLogParams.
      packageName = context.getApplicationContext()
          .getPackageName();
      // Setting context is what makes isInitialized() true, and prefs, the keys and the user id
      // are set before the background fetches below read them.
      this.context = context;
      prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
      this.apiKey = apiKey;
      this.apiSecret = apiSecret;
      this.userId = userId;
      // The colours and the analytics builder both need the context stored above, so they run
      // after it.
      loadPrimaryColor();
      loadConfirmColor();
      initLogger();
      try {
        this.context.getResources().getConfiguration().locale.toString();
      } catch (Exception e) {
        IxtarelLog.error(e.getMessage());
      }
      // Both fetches run in the background, so init() returns before the IP or the registration
      // flag is cached.
      fetchExternalIpFromNetwork();
      fetchUserInfo();
    } else {
      Log.w(
          TAG,
          "Try to initialize IxtarelSdk which had already been initialized before." +
          " To re-init IxtarelSdk with new configuration call IxtarelSdk.destroy() at first."
      );
    }
  }

  /**
   * Initialization is judged only by context being set.
   */
  public boolean isInitialized() {
    return this.context != null;
  }

  /**
   * Returns false before init(), when prefs is still null.
   */
  protected boolean isUserRegistered() {
    return prefs != null && prefs.getBoolean("IXTAREL_USER_REGISTERED_PREF", false);
  }

  protected void logEvent(String message) {
    FlurryAgent.logEvent(message, buildLogParams());
  }

  /**
   * The callback receives null if the request throws or the response has no body.
   */
  protected void sendClaim(
      ClaimForm claimForm,
      ResponseCallback<ClaimResponse> callback
  ) {
    IxtarelLog.debug("sendClaim...");
    new AsyncTask<Void, Void, Void>() {
      ClaimResponse claimResponse = null;

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          Response<ClaimResponse> apiResponse = api.sendClaim(
              apiKey,
              apiSecret,
              userId,
              claimForm
          ).execute();
          // Retrofit's body() is null for a non-success HTTP status, so the callback can get null
          // here too.
          claimResponse = apiResponse.body();
        } catch (Exception e) {
          FlurryAgent.onError("sendClaim", "request error", e, buildLogParams());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        callback.onResponse(claimResponse);
      }
    }.execute();
  }

  /**
   * answers must hold at least eight entries; a shorter array throws on the caller's thread before
   * any request starts.
   */
  protected void sendSurveyProfileAnswers(
      String[] answers,
      ResponseCallback<String> callback
  ) {
    IxtarelLog.debug("sendSurveyProfileAnswers...");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", apiKey);
    params.put("api_secret", apiSecret);
    params.put("user_id", userId);
    params.put("answers[0]", answers[0]);
    params.put("answers[1]", answers[1]);
    params.put("answers[2]", answers[2]);
    params.put("answers[3]", answers[3]);
    params.put("answers[4]", answers[4]);
    params.put("answers[5]", answers[5]);
    params.put("answers[6]", answers[6]);
    params.put("answers[7]", answers[7]);

    new AsyncTask<Void, Void, Void>() {
      // The empty string is kept only when the request throws; a response without a body gives
      // null.
      String response = "";

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          Response<String> responseWrapper = api.sendPanelistAnswers(panelistUrl, params)
              .execute();
          response = responseWrapper.body();
        } catch (Exception e) {
          FlurryAgent.onError("sendSurveyProfileAnswers", "request error", e, buildLogParams());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        callback.onResponse(response);
      }
    }.execute();
  }

  /**
   * Needs init() first, since prefs is null until then.
   */
  protected void setUserRegistered() {
    prefs.edit()
        .putBoolean("IXTAREL_USER_REGISTERED_PREF", true)
        .apply();
  }

  /**
   * Does nothing before init().
   */
  public void openOfferWall() {
    if (isInitialized()) {
      OfferWallActivity.start(context);
    }
  }

  /**
   * Registration comes from setUserRegistered or from the user lookup started by init(), so a call
   * made just after init() may still open the welcome screen.
   */
  public void openSurveyWall() {
    if (isInitialized()) {
      if (isUserRegistered()) {
        SurveysOfferWallActivity.start(context);
      } else {
        SurveysWelcomeActivity.start(context);
      }
    }
  }

  /**
   * On an exception or a missing body the callback gets an empty array, never null.
   */
  protected void getClaims(ResponseCallback<IxtarelClaim[]> callback) {
    IxtarelLog.debug("Getting claims...");
    new AsyncTask<Void, Void, Void>() {
      IxtarelClaim[] claims = new IxtarelClaim[]{};

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          Response<IxtarelClaim[]> apiResponse = api.getClaims(
              apiKey,
              apiSecret,
              userId
          ).execute();
          if (apiResponse != null && apiResponse.body() != null) {
            claims = apiResponse.body();
          }
        } catch (Exception e) {
          FlurryAgent.onError("getClaims", "request error", e, buildLogParams());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        callback.onResponse(claims);
      }
    }.execute();
  }

  /**
   * Same flow as getClaims: a failed request or a missing body leaves the empty array.
   */
  protected void getClicks(ResponseCallback<IxtarelClick[]> callback) {
    IxtarelLog.debug("Getting clicks...");
    new AsyncTask<Void, Void, Void>() {
      IxtarelClick[] clicks = new IxtarelClick[]{};

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          Response<IxtarelClick[]> apiResponse = api.getClicks(
              apiKey,
              apiSecret,
              userId
          ).execute();
          if (apiResponse != null && apiResponse.body() != null) {
            clicks = apiResponse.body();
          }
        } catch (Exception e) {
          FlurryAgent.onError("getClicks", "request error", e, buildLogParams());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        callback.onResponse(clicks);
      }
    }.execute();
  }

  /**
   * Resolves the caller's IP first, then requests offers; any failure, including prefs being null
   * before init(), is caught and yields an empty array.
   */
  protected void getOffersByCategory(
      String categoryId,
      ResponseCallback<IxtarelOffer[]> callback
  ) {
    IxtarelLog.debug("Getting offers...");
    new AsyncTask<Void, Void, Void>() {
      IxtarelOffer[] offers = new IxtarelOffer[]{};

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          // The cached IP is used only while isExternalIpCached holds; otherwise it is fetched and
          // saved again here.
          String userIp = prefs.getString("EXTERNAL_IP_PREF_KEY", "");

          if (!isExternalIpCached()) {
            Response<ExternalIpResponse> externalIpResponse = api.getExternalIp(
                ipServiceUrl
            ).execute();
            // A missing IP service body throws here, which skips the offers request and ends in
            // the catch below.
            userIp = externalIpResponse.body().getIp();
            saveExternalIp(externalIpResponse.body());
          }

          // A null category is sent as an empty string.
          Response<IxtarelOffer[]> apiResponse = api.getOffers(
              apiKey,
              apiSecret,
              userId,
              category != null ? String.valueOf(category) : "",
              categoryId,
              userIp,
              "android",
              "sdk-offerwall"
          ).execute();

          if (apiResponse != null && apiResponse.body() != null) {
            offers = apiResponse.body();
          }
        } catch (Exception e) {
          // buildLogParams returns a new map, so adding the category here does not affect other
          // reports.
          Map<String, String> params = buildLogParams();
          params.put("category", categoryId);
          FlurryAgent.onError("getOffersByCategory", "request error", e, params);
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        callback.onResponse(offers);
      }
    }.execute();
  }

  /**
   * Fetches the user's pending claims and passes them to the callback.
   */
  protected void getPendingClaims(ResponseCallback<IxtarelPendingClaim[]> callback) {
    IxtarelLog.debug("Getting pending claims...");
    new AsyncTask<Void, Void, Void>() {
      IxtarelPendingClaim[] pendingClaims = new IxtarelPendingClaim[]{};

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          Response<IxtarelPendingClaim[]> apiResponse = api.getPendingClaims(
              apiKey,
              apiSecret,
              userId
          ).execute();
          if (apiResponse != null && apiResponse.body() != null) {
            pendingClaims = apiResponse.body();
          }
        } catch (Exception e) {
          FlurryAgent.onError("getPendingClaims", "request error", e, buildLogParams());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        callback.onResponse(pendingClaims);
      }
    }.execute();
  }

  /**
   * Before init() this returns a pattern that allows letters, digits and _ . -; after init() it
   * returns the pattern saved by saveExternalIp, or an empty string if none was saved.
   */
  protected String getPostalCodeRegex() {
    return prefs != null ? prefs.getString("POSTA_CODE_REGEX_PREF_KEY", "") : "^[a-zA-Z0-9_.-]*$";
  }

  public String getToken() {
    return token;
  }

  /**
   * Uses the same IP lookup and caching as getOffersByCategory before requesting surveys.
   */
  protected void getSurveys(
      String category,
      ResponseCallback<IxtarelSurvey[]> callback
  ) {
    IxtarelLog.debug("Getting surveys...");
    new AsyncTask<Void, Void, Void>() {
      IxtarelSurvey[] surveys = new IxtarelSurvey[]{};

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          String userIp = prefs.getString("EXTERNAL_IP_PREF_KEY", "");

          if (!isExternalIpCached()) {
            Response<ExternalIpResponse> externalIpResponse = api.getExternalIp(
                ipServiceUrl
            ).execute();
            userIp = externalIpResponse.body().getIp();
            saveExternalIp(externalIpResponse.body());
          }


          Response<IxtarelSurvey[]> apiResponse = api.getSurveys(
              apiKey,
              apiSecret,
              category,
              userId,
              userIp,
              true,
              "sdk-surveywall"
          ).execute();

          if (apiResponse != null && apiResponse.body() != null) {
            surveys = apiResponse.body();
            Random rand = new Random();

            for (IxtarelSurvey survey : surveys) {
              // Each survey gets a random score from 3 to 5 and a random count from 90 to 200,
              // e.g. nextInt(3) giving 2 yields a score of 5.
              survey.setScore(rand.nextInt(3) + 3);
              survey.setCount(rand.nextInt(111) + 90);
            }
          }
        } catch (Exception e) {
          FlurryAgent.onError("getSurveys", "request error", e, buildLogParams());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        callback.onResponse(surveys);
      }
    }.execute();
  }

  /**
   * On a cache hit the callback runs at once on the calling thread; only a stale or missing cache
   * goes through an AsyncTask.
   */
  protected void getSurveysProviders(ResponseCallback<IxtarelSurveysProvider[]> callback) {
    if (areSurveysProvidersStale()) {
      IxtarelLog.debug("Getting surveys providers...");
      new AsyncTask<Void, Void, Void>() {
        IxtarelSurveysProvider[] surveysProviders = new IxtarelSurveysProvider[]{};

        @Override
        protected Void doInBackground(Void... voids) {
          try {
            Response<IxtarelSurveysProvider[]> apiResponse = api.getSurveysProviders(
                apiKey,
                apiSecret
            ).execute();
            if (apiResponse != null && apiResponse.body() != null) {
              surveysProviders = apiResponse.body();
              // Only a non-null body is cached, so a failed request leaves the previous cache and
              // its timestamp unchanged.
              cacheSurveysProviders(surveysProviders);
            }
          } catch (Exception e) {
            FlurryAgent.onError("getSurveysProviders", "request error", e, buildLogParams());
          }
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          callback.onResponse(surveysProviders);
        }
      }.execute();
    } else {
      callback.onResponse(getCachedSurveysProviders());
    }
  }

  /**
   * Falls back to an empty array if parsing the stored JSON throws.
   */
  private IxtarelSurveysProvider[] getCachedSurveysProviders() {
    IxtarelSurveysProvider[] surveysProviders = new IxtarelSurveysProvider[]{};

    try {
      Gson gson = new Gson();
      surveysProviders = gson.fromJson(
          prefs.getString("SURVEYS_REQUEST_RESPONSE_PREF_KEY", ""),
          IxtarelSurveysProvider[].class
      );
    } catch (Exception ignored) {
    }

    return surveysProviders;
  }

  /**
   * Auxiliary methods.
   */
  private void loadConfirmColor() {
    confirmColor = ContextCompat.getColor(context, R.color.confirm_button_color);
  }

  private void loadPrimaryColor() {
    primaryColor = ContextCompat.getColor(context, R.color.ixtarel_primary_color);
  }

  /**
   * The cached IP counts only when it is non-empty, its timestamp is non-zero and it is under
   * 21600 seconds (6 hours) old; e.g. a save 5 hours ago gives 18000 and counts as cached.
   */
  private boolean isExternalIpCached() {
    return !TextUtils.isEmpty(prefs.getString("EXTERNAL_IP_PREF_KEY", "")) &&
        prefs.getLong("EXTERNAL_IP_DATE_PREF_KEY", 0) != 0 &&
        ((System.currentTimeMillis() - prefs.getLong("EXTERNAL_IP_DATE_PREF_KEY", 0)) / 1000) < 21600;
  }

  /**
   * Stale when prefs is missing, when nothing is stored or the date is zero, or when the data is
   * at least 604800 seconds (7 days) old; e.g. data saved 8 days ago gives 691200 and is
   * refetched.
   */
  private boolean areSurveysProvidersStale() {
    return prefs == null ||
        TextUtils.isEmpty(prefs.getString("SURVEYS_REQUEST_RESPONSE_PREF_KEY", "")) ||
        prefs.getLong("SURVEYS_REQUEST_DATE_PREF_KEY", 0) == 0 ||
        ((System.currentTimeMillis() - prefs.getLong("SURVEYS_REQUEST_DATE_PREF_KEY", 0)) / 1000) >= 604800;
  }

  /**
   * Only a sub_id above zero sets the flag; nothing here ever clears it.
   */
  private void setRegisteredFromUser(IxtarelUser user) {
    if (user != null && user.getSub_id() > 0) {
      prefs.edit()
          .putBoolean("IXTAREL_USER_REGISTERED_PREF", true)
          .apply();
    }
  }

  /**
   * Writes the IP, its save time and the postal-code pattern as three separate edits.
   */
  private void saveExternalIp(ExternalIpResponse response) throws IxtarelException {
    IxtarelLog.info("saveExternalIp - " + response.getZipRe());
    if (prefs != null) {
      if (response != null && !TextUtils.isEmpty(response.getIp())) {
        prefs.edit()
            .putString("EXTERNAL_IP_PREF_KEY", response.getIp())
            .apply();
        prefs.edit()
            .putLong("EXTERNAL_IP_DATE_PREF_KEY", System.currentTimeMillis())
            .apply();
        prefs.edit()
            .putString("POSTA_CODE_REGEX_PREF_KEY", response.getZipRe())
            .apply();
      } else {
        // Callers catch this exception and report it to Flurry, so a missing IP leaves the
        // previous cache in place.
        throw new IxtarelException("Invalid Ip");
      }
    } else {
      // When prefs is null nothing is written; the problem is only reported to analytics.
      Exception exception = new Exception("prefs == null");
      FlurryAgent.onError("saveExternalIp", exception.getMessage(), exception, buildLogParams());
    }
  }

  /**
   * The JSON is written with commit(), which blocks on this background thread, and the timestamp
   * is written afterwards; the staleness check needs both before it treats the cache as fresh.
   */
  private void cacheSurveysProviders(IxtarelSurveysProvider[] surveysProviders) {
    Gson gson = new Gson();
    String responseStr = gson.toJson(surveysProviders);

    prefs.edit()
        .putString("SURVEYS_REQUEST_RESPONSE_PREF_KEY", responseStr)
        .commit();
    prefs.edit()
        .putLong("SURVEYS_REQUEST_DATE_PREF_KEY", System.currentTimeMillis())
        .apply();
  }

  /**
   * Runs during init(), after context and the keys are set, because the builder needs the context
   * and the logged event includes them.
   */
  private void initLogger() {
    FlurryAgent.Builder builder = new FlurryAgent.Builder();
    builder.withLogEnabled(false);
    builder.build(context, "YOUR_ANALYTICS_API_KEY");
    FlurryAgent.logEvent("SDK init v.2.3.0", buildLogParams());
  }

  /**
   * Saves the IP and postal-code pattern at start-up, so later offer and survey requests can skip
   * the lookup for the next six hours.
   */
  private void fetchExternalIpFromNetwork() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        try {
          Response<ExternalIpResponse> externalIpResponse = api.getExternalIp(
              ipServiceUrl
          ).execute();
          saveExternalIp(externalIpResponse.body());
        } catch (Exception e) {
          FlurryAgent.onError("getExternalIpConfigFromNetwork", "request error", e, buildLogParams());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {

      }
    }.execute();
  }

  /**
   * Looks up the user once at start-up; a positive sub_id in the response marks the user
   * registered for openSurveyWall.
   */
  private void fetchUserInfo() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        try {
          Response<IxtarelUser> userResponse = api.getUser(
              apiKey,
              apiSecret,
              userId
          ).execute();
          setRegisteredFromUser(userResponse.body());
        } catch (Exception e) {
          FlurryAgent.onError("getUserInfo", "request error", e, buildLogParams());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {

      }
    }.execute();
  }

  /**
   * Returns an empty string before init() or when no IP is cached.
   */
  private String getExternalIp() {
    return prefs != null ? prefs.getString("EXTERNAL_IP_PREF_KEY", "") : "";
  }

  /**
   * Builds a new map on each call, so callers may add entries without affecting other reports.
   */
  private Map<String, String> buildLogParams() {
    Map<String, String> params = new HashMap<>();
    params.put("package", packageName);
    params.put("api_key", apiKey);
    params.put("sub_id", userId);
    params.put("ip", getExternalIp());
    return params;
  }

}
