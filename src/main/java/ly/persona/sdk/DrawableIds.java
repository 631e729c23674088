package ly.persona.sdk;

import com.belrirel.quizcashreward.R;

public final class DrawableIds {
    /**
     * Exposes the two sound toggle icon resource ids as constants.
     */
    public static final int sound_on = R.drawable.pn_sound_on;
    public static final int sound_off = R.drawable.pn_sound_off;
}
