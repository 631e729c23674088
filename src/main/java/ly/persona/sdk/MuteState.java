/*
 * A mutable mute flag, false until setMuted changes it.
 */
package ly.persona.sdk;

final class MuteState {

    private boolean muted;

    boolean isMuted() {
        return muted;
    }

    void setMuted(boolean muted) {
        this.muted = muted;
    }
}
