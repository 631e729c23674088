package ly.persona.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.persona.sdk.reward.RewardInfo;
import ly.persona.server.AdServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PersonaSdkTest {

    private AdServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AdServerStub.start("stubs/data/persona.json");
        System.setProperty("persona.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        Field instance = Sdk.class.getDeclaredField("instance"); // each test starts the sdk afresh
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("persona.server.url");
    }

    /** Runs the serial tasks queued so far (init, then the loads it queued). */
    private void drain() throws Exception {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            TaskRunner.runSerial(done::countDown);
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AdServerStub.Call call(String method, String path) {
        for (AdServerStub.Call c : server.calls()) {
            if (c.method.equals(method) && c.path.equals(path)) return c;
        }
        return null;
    }

    private void awaitCall(final String method, final String path) throws Exception {
        await(() -> call(method, path) != null);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void initPostsDeviceAndUserThenPreCachesVideoPlacements() throws Exception {
        Sdk.cache.setUserId("user-25");
        Sdk.init(app, "pn-app-init-0001");
        drain();

        JSONObject init = new JSONObject(call("POST", "/init").body);
        assertEquals("pn-app-init-0001", init.getString("appId"));
        assertEquals("user-25", init.getString("userId"));
        assertEquals(app.getPackageName(), init.getString("package"));
        assertTrue(init.has("model") && init.has("osSdk") && init.has("sWidth") && init.has("installedPackages"));
        assertEquals(2, AdManager.getInstance().getCampaignItems().size());
        // the token came back on /campaigns (the stand-in answers 401 without it)
        assertTrue(call("GET", "/campaigns").query.contains("placementId=pn-video-init"));
        CampaignAd ad = CampaignAd.getInstance("pn-video-init");
        assertTrue(ad.isSdkReady());
        assertTrue(new File(ad.getVideoUri().getPath()).isFile());
        assertTrue(ad.defaultTag().contains("<h1>Quest</h1>"));
    }

    @Test
    public void failedInitReportsItsError() throws Exception {
        final Throwable[] failure = new Throwable[1];
        Sdk.initWithCallback(app, "pn-app-unknown-99", new Sdk.InitCallback() {
            @Override public void onSuccess() {}
            @Override public void onFailure(Throwable error) { failure[0] = error; }
        });
        drain();
        assertEquals(1, ((ErrorEvents) failure[0]).code);
        awaitCall("POST", "/logError");
        JSONObject report = new JSONObject(call("POST", "/logError").body);
        assertEquals("/init", new JSONObject(report.getString("log")).getString("url"));
        assertTrue(report.getString("exception"), report.getString("exception").contains("status='error'"));
        assertEquals(null, Sdk.getInstance());
    }

    @Test
    public void offerWallOpensWallPageForAppAndUserAndPageCloseFinishesIt() throws Exception {
        Sdk.cache.setUserId("user-26");
        Sdk.init(app, "pn-app-wall-0003");
        drain();
        OfferWallAd wall = OfferWallAd.getInstance("pn-wall-1");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        wall.show();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Personaly"); // no callback is set here: the error is only logged
        assertEquals(3, ((ErrorEvents) logged.get(logged.size() - 1).throwable).code);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        wall.show();
        OfferWallActivity activity = Robolectric.buildActivity(OfferWallActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/androidwidget/?appid=pn-wall-1&userid=user-26&"));
        ((BaseAdActivity) shadowOf(activity.webView).getJavascriptInterface("Android")).closeAd();
        assertTrue(activity.isFinishing());
    }

    /** Starts the video screen for the loaded placement and its surface, the video lasting millis. */
    private CampaignVideoActivity play(CampaignAd ad, String placement, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ad.getVideoUri()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        CampaignVideoActivity activity = Robolectric.buildActivity(CampaignVideoActivity.class,
                new Intent(app, CampaignVideoActivity.class).putExtra("CampaignAd", placement)).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(find(activity.layout, SurfaceView.class)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return activity;
    }

    @Test
    public void videoPlaysCountsDownToSkipShowsEndCardAndReports() throws Exception {
        Sdk.init(app, "pn-app-play-0002");
        drain();
        CampaignAd ad = CampaignAd.getInstance("pn-video-play");
        String impression = ad.getCampaignTitle();
        CampaignVideoActivity activity = play(ad, "pn-video-play", 20000);

        await(() -> "5".contentEquals(activity.timerText.getText()));
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        ImageView sound = find(activity.layout, ImageView.class);
        sound.performClick();
        assertEquals(DrawableIds.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> "2".contentEquals(activity.timerText.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> activity.closeButton.getVisibility() == View.VISIBLE);

        activity.closeButton.performClick();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("<h1>Racer</h1><img src='file://"));
        awaitCall("POST", "/impressions/" + impression);
        awaitCall("POST", "/impressions/" + impression + "/finished");
        awaitCall("GET", "/canReward/pn-video-play");
    }

    @Test
    public void rewardedVideoPlaysToItsEndShowsCachedEndCardAndRewardsTheListener() throws Exception {
        Sdk.init(app, "pn-app-reward-0004");
        drain();
        final RewardInfo[] reward = new RewardInfo[1];
        CampaignAd ad = CampaignAd.getInstance("pn-video-reward").setCallback(new ErrorCallback() {
            @Override public void onError(Throwable e) {}
            @Override public void onRewarded(RewardInfo info) { reward[0] = info; }
        });
        CampaignVideoActivity activity = play(ad, "pn-video-reward", 3000);
        await(() -> "3".contentEquals(activity.timerText.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> activity.webView.getVisibility() == View.VISIBLE);

        Matcher image = Pattern.compile("<img src='file://([^']*)'>").matcher(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
        assertTrue(image.find());
        assertTrue(image.group(1), new File(image.group(1)).isFile());
        await(() -> reward[0] != null);
        assertEquals(50, reward[0].rewardAmount);
    }

    @Test
    public void nativeAdAndPopupOfferLoadShowTheirPagesAndReportClicks() throws Exception {
        Sdk.init(app, "pn-app-wall-0003");
        drain();
        final Throwable[] error = new Throwable[1];
        final boolean[] loaded = new boolean[1];
        NativeAd.getInstance("pn-native-unknown").setCallback(e -> error[0] = e).load();
        NativeAd.getInstance("pn-native-1").load();
        Placement.getInstance("pn-popup-1").setCallback(new ErrorCallback() {
            @Override public void onError(Throwable e) { error[0] = e; }
            @Override public void onLoaded() { loaded[0] = true; }
        }).load();
        drain();
        assertEquals(4, ((ErrorEvents) error[0]).code);
        assertTrue(loaded[0]);

        String nativePage = server.url() + "/files/native-offer.html";
        NativeAdActivity nativeAd = Robolectric.buildActivity(NativeAdActivity.class, new Intent(app, NativeAdActivity.class)
                .putExtra("placementId", "pn-native-1").putExtra("appId", "imp-native-1").putExtra("trackingUrl", nativePage)).setup().get();
        assertEquals(nativePage, shadowOf(nativeAd.webView).getLastLoadedUrl());
        awaitCall("POST", "/impressions/imp-native-1/click");

        PopupOfferActivity popup = Robolectric.buildActivity(PopupOfferActivity.class,
                new Intent(app, PopupOfferActivity.class).putExtra("PopupOfferAd", "pn-popup-1")).setup().get();
        assertEquals(server.url() + "/files/popup-offer.html", shadowOf(popup.webView).getLastLoadedUrl());
        ((BaseAdActivity) shadowOf(popup.webView).getJavascriptInterface("Android")).reportClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.quest", shadowOf(popup.webView).getLastLoadedUrl());
        awaitCall("POST", "/impressions/imp-popup-1");
        awaitCall("POST", "/impressions/imp-popup-1/click");
    }

    @Test
    public void mediaViewSoundButtonMutesItsPlayingVideo() {
        MediaView media = new MediaView(app, null);
        MediaPlayer player = new MediaPlayer();
        shadowOf(media.getVideoView()).getOnPreparedListener().onPrepared(player);
        ImageView sound = (ImageView) media.findViewById(ViewIds.pn_media_sound_button);
        sound.performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(DrawableIds.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }
}
