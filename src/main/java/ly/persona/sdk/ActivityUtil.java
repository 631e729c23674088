/*
 * Reports whether an activity is null, finishing, or, on API 17 and later where the check exists,
 * already destroyed.
 */
package ly.persona.sdk;

import android.app.Activity;
import android.os.Build;

public final class ActivityUtil {

    public static boolean isActivityGone(Activity activity)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return activity == null || activity.isFinishing() || activity.isDestroyed();

        return activity == null || activity.isFinishing();
    }
}
