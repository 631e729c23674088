// Stand-in for Vungle's error (com.vungle.warren.error.VungleException).
package com.vungle.warren.error;

public class VungleException extends Exception {

    public VungleException(String message) {
        super(message);
    }
}
