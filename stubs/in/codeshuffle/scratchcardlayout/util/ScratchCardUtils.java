// Stand-in for ScratchCardLayout's utilities (in.codeshuffle.scratchcardlayout.util.ScratchCardUtils).
package in.codeshuffle.scratchcardlayout.util;

import android.content.Context;

public class ScratchCardUtils {
    /** Dip to pixels. */
    public static float dipToPx(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
