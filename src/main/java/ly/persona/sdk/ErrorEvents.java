package ly.persona.sdk;

/**
 * An sdk error carrying its code: 1 bad argument or not initialized, 2 internal, 3 network or
 * loading, 4 no ads, 5 busy or already shown, 101 already initialized, 121 show the cached ad first.
 */
public final class ErrorEvents extends Exception {

    public final int code;

    private ErrorEvents(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    static Throwable createError(int code, String message) {
        return new ErrorEvents(code, message, null);
    }

    static Throwable createError(int code, Throwable cause) {
        return new ErrorEvents(code, String.valueOf(cause), cause);
    }

    static Throwable createError(int code, String message, Throwable cause) {
        return new ErrorEvents(code, message, cause);
    }
}
