/*
 * Runs the Persona SDK under Robolectric against an AdServerStub fed from stubs/data/persona.json,
 * whose URL reaches the SDK through the persona.server.url system property. setUp also clears the
 * static Sdk.instance, so each Sdk.init builds a new one. The SDK's work runs on TaskRunner's
 * serial queue; drain() waits for it and then idles the main looper, while await() and awaitCall()
 * poll until a condition holds or the server has recorded a request. The tests cover init and
 * pre-caching, init failure, the offer wall, video playback with its end card, native and popup
 * pages, and the CountdownTimer, TaskRunner delays, RestClient downloads and ZipUtil on their own.
 */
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.annotation.Config;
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
        // Set before any init so the SDK addresses the local server, and cleared in tearDown so no
        // later test inherits it.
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
        // Each pass queues a latch-releasing task and waits up to 20 s for it, so every task
        // queued before it has run; the second pass also covers tasks those first tasks queued.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            TaskRunner.runSerial(done::countDown);
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
        // Results posted to the main thread are delivered only after the serial work is done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Checks the condition first, then fails once 10 s have passed, sleeping 50 ms and idling
        // the main looper between checks so posted callbacks can change the outcome.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AdServerStub.Call call(String method, String path) {
        // Returns the first recorded request whose method and exact path match, ignoring the
        // query, or null if none was made.
        for (AdServerStub.Call c : server.calls()) {
            if (c.method.equals(method) && c.path.equals(path)) return c;
        }
        return null;
    }

    private void awaitCall(final String method, final String path) throws Exception {
        await(() -> call(method, path) != null);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, root included; returns the first view of the requested type or null.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void initPostsDeviceAndUserThenPreCachesVideoPlacements() throws Exception {
        // Set on the static appInfo before init, and the /init body is then checked to carry it.
        Sdk.appInfo.setUserId("user-25");
        Sdk.init(app, "pn-app-init-0001");
        drain();

        JSONObject init = new JSONObject(call("POST", "/init").body);
        assertEquals("pn-app-init-0001", init.getString("appId"));
        assertEquals("user-25", init.getString("userId"));
        assertEquals(app.getPackageName(), init.getString("package"));
        // Only the presence of the device fields is checked, not their values.
        assertTrue(init.has("model") && init.has("osSdk") && init.has("sWidth") && init.has("installedPackages"));
        // Init's answer yields two placements.
        assertEquals(2, AdManager.getInstance().getPlacements().size());
        // the token came back on /campaigns (the stand-in answers 401 without it)
        assertTrue(server.calls().stream().anyMatch(c -> c.path.equals("/campaigns") && c.query.contains("placementId=pn-video-init")));
        CampaignAd ad = CampaignAd.getInstance("pn-video-init");
        // The video placement is ready, its video downloaded to a local file and its end-card
        // payload loaded; the other placement has no video URI.
        assertTrue(ad.isReady());
        assertTrue(new File(ad.getVideoUri().getPath()).isFile());
        assertTrue(ad.getPayload().contains("<h1>Quest</h1>"));
        assertEquals(null, CampaignAd.getInstance("pn-video-none").getVideoUri());
    }

    @Test
    public void campaignWithAMissingEndCardAssetIsNotCached() throws Exception {
        // The end card refers to an asset the server lacks: the first drain runs init, the asset
        // request is awaited, and a second drain lets the caching task finish before the placement
        // is checked as not ready.
        Sdk.init(app, "pn-app-lost-0005");
        drain();
        awaitCall("GET", "/files/lost-icon.svg");
        drain();
        assertTrue(!CampaignAd.getInstance("pn-video-lost").isReady());
    }

    @Test
    public void failedInitReportsItsError() throws Exception {
        // One-element arrays let the anonymous callback hand values back to the test.
        final Throwable[] failure = new Throwable[1];
        Sdk.initWithCallback(app, "pn-app-unknown-99", new Sdk.InitCallback() {
            @Override public void onSuccess() {}
            @Override public void onFailure(Throwable error) { failure[0] = error; }
        });
        drain();
        // An unknown app id fails init with ErrorEvents code 1, and the error is also posted to
        // /logError, whose log names /init as the URL.
        assertEquals(1, ((ErrorEvents) failure[0]).code);
        awaitCall("POST", "/logError");
        JSONObject report = new JSONObject(call("POST", "/logError").body);
        assertEquals("/init", new JSONObject(report.getString("log")).getString("url"));
        assertTrue(report.getString("exception"), report.getString("exception").contains("status='error'"));
        // After the failure no Sdk instance is kept, yet the videos directory exists.
        assertEquals(null, Sdk.getInstance());
        assertTrue(PersonaFiles.getVideosDir().isDirectory());
    }

    @Test
    public void offerWallOpensWallPageForAppAndUserAndPageCloseFinishesIt() throws Exception {
        Sdk.appInfo.setUserId("user-26");
        Sdk.init(app, "pn-app-wall-0003");
        drain();
        OfferWallAd wall = OfferWallAd.getInstance("pn-wall-1");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, show() reports ErrorEvents code 3 and starts nothing; the saved
        // NetworkInfo is restored before the second show.
        shadowOf(cm).setActiveNetworkInfo(null);
        wall.show();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Personaly"); // no callback is set here: the error is only logged
        assertEquals(3, ((ErrorEvents) logged.get(logged.size() - 1).throwable).code);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        wall.show();
        // The second show starts OfferWallActivity, whose URL carries the wall placement id and
        // the user id set before init.
        OfferWallActivity activity = Robolectric.buildActivity(OfferWallActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/androidwidget/?appid=pn-wall-1&userid=user-26&"));
        ((BaseAdActivity) shadowOf(activity.webView).getJavascriptInterface("Android")).closeAd();
        // Calling closeAd through the page's Android JavaScript interface finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** Starts the video screen for the loaded placement and its surface, the video lasting millis. */
    private CampaignVideoActivity play(CampaignAd ad, String placement, int millis) {
        // Gives ShadowMediaPlayer a duration of millis and no preparation delay for this video
        // URI; without it the shadow player has no media for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ad.getVideoUri()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        CampaignVideoActivity activity = Robolectric.buildActivity(CampaignVideoActivity.class,
                new Intent(app, CampaignVideoActivity.class).putExtra("CampaignAd", placement)).setup().get();
        // Robolectric never creates a real surface, so each registered surface callback is invoked
        // by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(find(activity.layout, SurfaceView.class)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return activity;
    }

    @Test
    public void videoPlaysCountsDownToSkipShowsEndCardAndReports() throws Exception {
        Sdk.init(app, "pn-app-play-0002");
        drain();
        CampaignAd ad = CampaignAd.getInstance("pn-video-play");
        // Read before playing, since the impression requests awaited below use this id in their
        // paths.
        String impression = ad.getImpressionId();
        CampaignVideoActivity activity = play(ad, "pn-video-play", 20000);

        // For the 20 s video the skip countdown starts at 5 with the close button hidden; 3 s of
        // clock brings it to 2, and another 3 s shows the close button.
        await(() -> "5".contentEquals(activity.timerText.getText()));
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        // The first ImageView in the layout is the sound toggle; one click switches it to the
        // sound_off drawable.
        ImageView sound = find(activity.layout, ImageView.class);
        sound.performClick();
        assertEquals(DrawableIds.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> "2".contentEquals(activity.timerText.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> activity.closeButton.getVisibility() == View.VISIBLE);

        activity.closeButton.performClick();
        // Closing shows the end-card page, which refers to its images as local files, and posts
        // the impression, finished and canReward requests.
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("<h1>Racer</h1><img src='file://"));
        awaitCall("POST", "/impressions/" + impression);
        awaitCall("POST", "/impressions/" + impression + "/finished");
        awaitCall("GET", "/canReward/pn-video-play");

        MediaPlayer player = player(activity);
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // wrong states fail as on a device
        // replay hides the page and restarts the same player; onDestroy leaves it in the END
        // state, which a MediaPlayer reaches after release().
        activity.replay();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, activity.webView.getVisibility());
        activity.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private static MediaPlayer player(CampaignVideoActivity activity) throws Exception {
        // The player field is private, so it is read by reflection and must keep this name in
        // CampaignVideoActivity.
        Field player = CampaignVideoActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(activity);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeVideoFillsTheScreenAndAPlayerThatCannotBeRebuiltShowsThePage() throws Exception {
        Sdk.init(app, "pn-app-reward-0004");
        drain();
        CampaignAd ad = CampaignAd.getInstance("pn-video-reward");
        CampaignVideoActivity activity = play(ad, "pn-video-reward", 3000);
        // Under the land qualifier, handling the configuration change sizes the surface to the
        // display height.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(),
                find(activity.layout, SurfaceView.class).getLayoutParams().height, 1.0);

        // With an IOException registered for the video URI, rebuilding the player after the error
        // callback fails, so the end page is shown; back then finishes the activity.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, ad.getVideoUri()), new IOException("video gone"));
        shadowOf(player(activity)).invokeErrorListener(1, 0);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardedVideoPlaysToItsEndShowsCachedEndCardAndRewardsTheListener() throws Exception {
        Sdk.init(app, "pn-app-reward-0004");
        drain();
        final RewardInfo[] reward = new RewardInfo[1];
        // setCallback returns the ad, so the callback is attached before the video starts.
        CampaignAd ad = CampaignAd.getInstance("pn-video-reward").setCallback(new ErrorCallback() {
            @Override public void onError(Throwable e) {}
            @Override public void onRewarded(RewardInfo info) { reward[0] = info; }
        });
        CampaignVideoActivity activity = play(ad, "pn-video-reward", 3000);
        // The 3 s video counts down from 3; 4 s of clock passes its end, after which the end card
        // becomes visible.
        await(() -> "3".contentEquals(activity.timerText.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> activity.webView.getVisibility() == View.VISIBLE);

        // The image src is pulled from the loaded end-card HTML and must name an existing cached
        // file.
        Matcher image = Pattern.compile("<img src='file://([^']*)'>").matcher(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
        assertTrue(image.find());
        assertTrue(image.group(1), new File(image.group(1)).isFile());
        // The reward arrives on a later callback, with amount 50.
        await(() -> reward[0] != null);
        assertEquals(50, reward[0].rewardAmount);
    }

    @Test
    public void nativeAdAndPopupOfferLoadShowTheirPagesAndReportClicks() throws Exception {
        Sdk.init(app, "pn-app-wall-0003");
        drain();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // a device without wifi
        final Throwable[] error = new Throwable[1];
        final boolean[] loaded = new boolean[1];
        // The unknown native placement reports ErrorEvents code 4 through its callback while the
        // popup placement loads; both callbacks write to the same error holder, and only the
        // unknown placement is expected to fail.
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
        // NativeAdActivity loads the trackingUrl extra as given and posts a click using the appId
        // extra as the impression id.
        NativeAdActivity nativeAd = Robolectric.buildActivity(NativeAdActivity.class, new Intent(app, NativeAdActivity.class)
                .putExtra("placementId", "pn-native-1").putExtra("appId", "imp-native-1").putExtra("trackingUrl", nativePage)).setup().get();
        assertEquals(nativePage, shadowOf(nativeAd.webView).getLastLoadedUrl());
        awaitCall("POST", "/impressions/imp-native-1/click");

        PopupOfferActivity popup = Robolectric.buildActivity(PopupOfferActivity.class,
                new Intent(app, PopupOfferActivity.class).putExtra("PopupOfferAd", "pn-popup-1")).setup().get();
        // The popup page URL comes from the data its placement loaded.
        assertEquals(server.url() + "/files/popup-offer.html", shadowOf(popup.webView).getLastLoadedUrl());
        ((BaseAdActivity) shadowOf(popup.webView).getJavascriptInterface("Android")).reportClick();
        // reportClick through the JavaScript interface loads the store URL and posts both the
        // impression and the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.quest", shadowOf(popup.webView).getLastLoadedUrl());
        awaitCall("POST", "/impressions/imp-popup-1");
        awaitCall("POST", "/impressions/imp-popup-1/click");
    }

    @Test
    public void mediaViewSoundButtonMutesItsPlayingVideo() {
        MediaView media = new MediaView(app, null);
        MediaPlayer player = new MediaPlayer();
        // Invoking onPrepared by hand hands the MediaView its player; each sound click then
        // toggles the left volume between 0 and 1 and swaps the icon.
        shadowOf(media.getVideoView()).getOnPreparedListener().onPrepared(player);
        ImageView sound = (ImageView) media.findViewById(ViewIds.pn_media_sound_button);
        sound.performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(DrawableIds.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void countdownResumedBeforeItsQueuedTickTicksOncePerInterval() {
        final int[] ticks = new int[1];
        CountdownTimer timer = new CountdownTimer() {
            @Override public void onTick(long millisUntilFinished) { ticks[0]++; }
            @Override public void onFinish() {}
        };
        timer.setDuration(10000);
        timer.start();
        // The first idle runs the start tick, then pause and resume happen before the queued tick
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        timer.pause();
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Exactly 5 ticks after the further 3.5 s shows the tick left queued before pause and the
        // one resume schedules do not both run.
        assertEquals(5, ticks[0]);
    }

    @Test
    public void taggedTaskWaitingBehindAnotherKeepsItsOwnDelay() throws Exception {
        final CountDownLatch release = new CountDownLatch(1), done = new CountDownLatch(1);
        final long[] ranAt = new long[1];
        // The first task, with the same tag and no delay, blocks on the latch, so the second must
        // wait behind it.
        TaskRunner.enqueue(new TaskRunner.ScheduledTask("", 0, "test-tag") {
            @Override public void execute() {
                try { release.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
        });
        long start = System.currentTimeMillis();
        TaskRunner.enqueue(new TaskRunner.ScheduledTask("", 600, "test-tag") {
            @Override public void execute() { ranAt[0] = System.currentTimeMillis(); done.countDown(); }
        });
        // The latch is released at once, yet the second task must run no earlier than 550 ms after
        // start, a 50 ms margin below its own 600 ms delay, so that delay still counts while it
        // waits.
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(String.valueOf(ranAt[0] - start), ranAt[0] - start >= 550);
    }

    @Test
    public void downloadOfUnknownLengthCompletesAPartialFileAndZipUnpacksIntoSubfolders() throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            // A response length of 0 makes the JDK HttpServer use chunked encoding, so the client
            // sees no content length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("whole video".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        chunked.start();
        File dir = Files.createTempDirectory("persona").toFile();
        // The target already holds the partial text "whole"; after the download it must contain
        // the full "whole video".
        Files.write(new File(dir, "video").toPath(), "whole".getBytes(StandardCharsets.UTF_8));
        try {
            assertTrue(new RestClient().downloadFile(new URL("http://127.0.0.1:" + chunked.getAddress().getPort() + "/v"), dir, "video"));
        } finally {
            chunked.stop(0);
        }
        assertEquals("whole video", new String(Files.readAllBytes(new File(dir, "video").toPath()), StandardCharsets.UTF_8));

        File zip = new File(dir, "page.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits in a subfolder, so unzip must create img/ before it can write the
            // file.
            out.putNextEntry(new ZipEntry("img/icon.svg"));
            out.write("<svg/>".getBytes(StandardCharsets.UTF_8));
        }
        ZipUtil.unzip(zip.getPath(), dir.getPath());
        assertTrue(new File(dir, "img/icon.svg").isFile());
    }
}
