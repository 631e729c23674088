// Stand-in for the remote logger y0.c.a.b (no registry serves it): events and errors go to logcat.
package y0.c.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b {

  private static final String TAG = "RemoteLog";

  /** Logs an event with its parameters. */
  public static void d(String message, Map<String, String> params) {
    Log.i(TAG, message + " " + params);
  }

  /** Logs a failure of the named call. */
  public static void g(String where, String message, Exception e, Map<String, String> params) {
    Log.e(TAG, where + ": " + message + " " + params, e);
  }

  /** The logger's configuration. */
  public static class a {
    private boolean debug;

    public void b(boolean debug) {
      this.debug = debug;
    }

    public void a(Context context, String apiKey) {
      Log.d(TAG, "logging for " + context.getPackageName() + (debug ? " (debug)" : ""));
    }
  }
}
