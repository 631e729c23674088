/*
 * Every read and write goes through the one private SharedPreferences file named by
 * AppConstants.prefAppKey. Writes use apply, which updates the in-memory values at once and saves
 * to disk in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrirel.quizcashreward.app.AppConstants;

// Keeps the logged-in user's id and invite code across launches, and whether the app was rated
public class UserIdHelper {
    /**
     * Not removed by clearUser, so the rated flag outlives a logout.
     */
    private static final String KEY_RATED = "IsRated";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AppConstants.prefAppKey, Context.MODE_PRIVATE);
    }

    // 0 when no user is stored
    public static long getUserId(Context context) {
        return prefs(context).getLong(AppConstants.prefUserIdKey, 0);
    }

    public static void saveUserId(Context context, long userId) {
        prefs(context).edit().putLong(AppConstants.prefUserIdKey, userId).apply();
    }

    public static String getInviteCode(Context context) {
        // Returns an empty string when no code is stored.
        return prefs(context).getString(AppConstants.prefInviteCodeKey, "");
    }

    public static void saveInviteCode(Context context, String inviteCode) {
        prefs(context).edit().putString(AppConstants.prefInviteCodeKey, inviteCode).apply();
    }

    // Forgets the user at logout
    public static void clearUser(Context context) {
        // One editor removes both keys in a single apply; afterwards getUserId returns 0.
        prefs(context).edit().remove(AppConstants.prefUserIdKey).remove(AppConstants.prefInviteCodeKey).apply();
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean(KEY_RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean(KEY_RATED, rated).apply();
    }
}
