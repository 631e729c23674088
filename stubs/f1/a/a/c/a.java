// Stand-in for ScratchCardLayout's utilities, under the minified name its caller writes (f1.a.a.c.a).
package f1.a.a.c;

import android.content.Context;

public class a {
    /** Dip to pixels. */
    public static float a(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
