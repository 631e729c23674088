/*
 * Stores and reads strings in a private SharedPreferences file named at construction; each write
 * uses apply, which updates memory at once and writes to disk in the background.
 */
package ly.persona.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple string storage backed by SharedPreferences
 */
public final class PrefsStore {

    private SharedPreferences prefs;
    private Context context;

    public PrefsStore(Context context, String name) {
        this.context = context;
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
