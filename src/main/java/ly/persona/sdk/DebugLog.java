/*
 * Static logger that writes to the Android log when enabled and appends to a text file in the
 * external cache directory when file logging is on. The two switches are set on their own, but
 * some methods check only one of them: logError needs enabled, and error writes to the file only
 * when enabled is off or through errorWithTag.
 */
package ly.persona.sdk;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class DebugLog {
    /**
     * Every method uses this as the log tag, and methods with their own TAG parameter put that
     * value in front of the message.
     */
    private static String TAG = "Personaly";
    private static String LOG_FILE_NAME = "PersonaLog.txt";
    private static boolean enabled;
    private static boolean fileLogging;

    private static String getLogDir() {
        // This is called only inside writeToFile's try block, so a missing context or cache
        // directory ends in a printed stack trace, not a crash.
        return Sdk.getContext().getExternalCacheDir().toString();
    }

    public static void info(String message) {
        infoTagged(TAG, message);
    }

    public static void infoTagged(String TAG, String message) {
        if (enabled)
            Log.i(DebugLog.TAG, TAG + " - " + message);
        if (fileLogging)
            writeToFile(DebugLog.TAG, TAG + " - " + message, false);
    }

    public static void errorTagged(String TAG, String message, Throwable throwable) {
        if (enabled)
            Log.e(TAG, message, throwable);
        if (fileLogging)
            writeToFile(DebugLog.TAG, TAG + " - " + message, false);
    }

    /**
     * Each call opens the file, appends one line with a timestamp and closes it again; reset
     * deletes the old file first. The message already ends in a newline and newLine adds another,
     * so a blank line follows each entry.
     */
    public static void writeToFile(String TAG, String message, boolean reset) {
        try {
            String time = "[" + SdkInfo.getCurrentTime() + "] ";
            String msg = TAG + ": " + message + "\n";
            File dir = new File(getLogDir());
            File file = new File(dir + File.separator + LOG_FILE_NAME);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            if (file.exists() && reset) {
                file.delete();
            }

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            try {
                buf.append(time + msg);
                buf.newLine();
            } finally {
                buf.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void logError(String TAG, Throwable throwable) {
        // Nothing is logged unless enabled is on, even with file logging on; the caller's TAG
        // becomes the message text.
        if (enabled)
            errorTagged(DebugLog.TAG, TAG, throwable);
    }

    public static void logThrowable(Throwable throwable) {
        // This logs whatever the enabled and file-logging switches say, and only to the Android
        // log.
        Log.e(DebugLog.TAG, throwable.getMessage(), throwable);
    }

    public static void setEnabled(boolean enabled) {
        Log.i("PersonaSdkLog", "enableLogging: " + enabled);
        DebugLog.enabled = enabled;
    }

    public static void testMode(boolean enabled, String message) {
        // This checks its own parameter, not the enabled field, and logLong writes to the Android
        // log either way.
        if (enabled)
            logLong("TEST MODE", message);
    }

    public static void error(String message) {
        // When enabled, errorWithTag also writes to the file if file logging is on, so the else
        // branch covers only the file-only case.
        if (enabled)
            errorWithTag(TAG, message);
        else if (fileLogging)
            writeToFile(TAG, message, false);
    }

    public static void errorWithTag(String TAG, String message) {
        if (enabled)
            Log.e(DebugLog.TAG, TAG + " - " + message);
        if (fileLogging)
            writeToFile(DebugLog.TAG, TAG + " - " + message, false);
    }

    public static void setFileLogging(boolean fileLogging) {
        DebugLog.fileLogging = fileLogging;
    }

    public static void warn(String message) {
        if (enabled)
            Log.w(TAG, message);
        if (fileLogging)
            writeToFile(TAG, message, false);
    }

    public static void debugTagged(String tag, String message) {
        if (enabled)
            logLong(TAG, tag + " - " + message);
    }

    public static void debug(String message) {
        if (enabled)
            logLong(TAG, message);
    }

    /**
     * Splits the text at newlines and then into pieces of at most 4000 characters. A
     * 9000-character line logs the ranges 0–4000, 4000–8000 and 8000–9000. The start++ step skips
     * the newline. An empty line between two newlines still logs one empty piece, and empty data
     * logs nothing.
     */
    public static void logLong(String TAG, String data) {
        final int LOG_MAX_SIZE = 4000;
        final int length = data.length();
        int start = 0;
        while (start < length) {
            int lineEnd = data.indexOf('\n', start);
            if (lineEnd == -1)
                lineEnd = length;
            do {
                int end = Math.min(lineEnd, start + LOG_MAX_SIZE);
                String sub = TAG + " - " + data.substring(start, end);
                Log.d(DebugLog.TAG, sub);
                if (fileLogging)
                    writeToFile(DebugLog.TAG, sub, false);
                start = end;
            } while (start < lineEnd);
            start++;
        }
    }
}
