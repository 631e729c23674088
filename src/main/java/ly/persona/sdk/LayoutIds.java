/*
 * Exposes the media layout resource id as a constant.
 */
package ly.persona.sdk;

import com.belrirel.quizcashreward.R;

public final class LayoutIds {
    public static final int pn_media_layout = R.layout.pn_media_layout;
}
