package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class IdUtil {
    private static final AtomicLong lastId = new AtomicLong();

    // A new id for a user, score or withdraw request: the current time in milliseconds, raised
    // past the last id given so two ids made in the same millisecond still differ
    public static long generateId() {
        return lastId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    // What sign-up stores in place of the password
    public static String encryptPassword(String password) {
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // Turns a stored password back into the one the user typed
    public static String decryptPassword(String stored) {
        return new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
