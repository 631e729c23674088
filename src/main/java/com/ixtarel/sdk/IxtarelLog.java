/*
 * Each method maps to one Android Log level; String.valueOf turns a null message into the text
 * "null", and the private constructor blocks instances.
 */
package com.ixtarel.sdk;

import android.util.Log;

/**
 * The SDK's own log lines, under one tag.
 */
public final class IxtarelLog {

  private static final String TAG = "IxtarelSdk";

  private IxtarelLog() {
  }

  public static void debug(String message) {
    Log.d(TAG, String.valueOf(message));
  }

  public static void info(String message) {
    Log.i(TAG, String.valueOf(message));
  }

  public static void error(String message) {
    Log.e(TAG, String.valueOf(message));
  }
}
