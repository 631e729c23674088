package com.belrirel.quizcashreward;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.belrirel.quizcashreward.app.AppConstants;
import com.belrirel.quizcashreward.server.QuestionServer;
import com.google.firebase.database.FirebaseDatabase;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.server.OfferWallServerStub;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import ly.persona.server.AdServerStub;

/**
 * The start: launches the manifest's launcher with the stand-ins started and seeded, follows each
 * screen the app opens and prints it. `mvn -B -q test -Dtest=AppStart`
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static String questionUrl, personaUrl, ixtarelUrl;

    /**
     * Starts the stand-in servers from their data files (once per run), restarts the database
     * stand-in from its seed file and points the app's settings at them.
     */
    public static void startStandIns() throws Exception {
        if (questionUrl == null) {
            questionUrl = QuestionServer.start("stubs/data/questions.json").url();
            personaUrl = AdServerStub.start("stubs/data/persona.json").url();
            ixtarelUrl = new OfferWallServerStub("stubs/data/ixtarel.json").start();
        }
        FirebaseDatabase.reset();
        AppConstants.questionUrl = questionUrl;
        System.setProperty("persona.server.url", personaUrl);
        IxtarelSdk.apiBaseUrl = ixtarelUrl + "v2/";
        IxtarelSdk.ipServiceUrl = ixtarelUrl + "ipsrv";
        IxtarelSdk.panelistUrl = ixtarelUrl + "api/panelist";
        IxtarelSdk.destroy();
        // the quiz's sounds, as MediaPlayer.create(context, R.raw.x) names them to the MediaPlayer shadow
        for (int sound : new int[]{R.raw.right, R.raw.wrong, R.raw.timer}) {
            String uri = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Lets the main looper and the stand-ins' threads run until the screen starts another screen of the app. */
    public static Intent waitForNext(Activity screen, long millis) throws InterruptedException {
        ShadowActivity shadow = shadowOf(screen);
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    return next;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The user allows the storage permission in Dexter's request screen. */
    public static void allowPermission(Intent intent) {
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    @Test
    public void start() throws Exception {
        startStandIns();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            String name = intent.getComponent().getClassName();
            System.out.println("screen: " + name);
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            if (type == DexterActivity.class) {
                allowPermission(intent);
            } else {
                screen = Robolectric.buildActivity(type, intent).setup().get();
            }
            intent = waitForNext(screen, 5000);
        }
        System.out.println("landed: " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
    }
}
