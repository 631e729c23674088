/*
 * Arms, cancels and receives a one-shot alarm that reruns ad pre-caching. reschedule(true) sets
 * the alarm and reschedule(false) cancels it. When the alarm fires, onReceive calls
 * Sdk.preCacheAds, but only while an Sdk instance exists.
 */
package ly.persona.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Retries pre-caching a minute after a campaign failed to cache; a success cancels the retry.
 */
public final class CampaignAlarmReceiver extends BroadcastReceiver {

    private static final long RETRY_MS = 60 * 1000;

    static void reschedule(boolean retry) {
        Context context = Sdk.getContext();
        // Without a context no alarm can be built, so the call does nothing.
        if (context == null) return;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The context, request code 0 and target component are the same on every call, so this
        // PendingIntent matches the earlier one; set replaces the single pending alarm and cancel
        // removes it.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, CampaignAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        if (retry) {
            // ELAPSED_REALTIME counts from boot, so clock changes don't affect it, and it does not
            // wake a sleeping device.
            alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RETRY_MS, intent);
        } else {
            alarms.cancel(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives after the sdk is gone is ignored.
        if (Sdk.getInstance() != null) {
            Sdk.preCacheAds();
        }
    }
}
