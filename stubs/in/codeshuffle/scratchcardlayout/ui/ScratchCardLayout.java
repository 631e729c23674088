// Stand-in for the ScratchCardLayout widget (in.codeshuffle.scratchcardlayout:ScratchCardLayout): a card covered by a drawable that touch scratches away.
package in.codeshuffle.scratchcardlayout.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

import in.codeshuffle.scratchcardlayout.listener.ScratchListener;
import in.codeshuffle.scratchcardlayout.util.ScratchCardUtils;

import java.util.Arrays;

public class ScratchCardLayout extends CardView {
    /** Cells per side of the grid the scratched share is counted on. */
    private static final int GRID = 20;

    private final boolean[] scratched = new boolean[GRID * GRID];
    private final Path scratchPath = new Path();
    private Drawable scratchDrawable;
    private ScratchListener listener;
    private float scratchWidth;
    private int revealFullAtPercent = 100;
    private boolean scratchEnabled = true;
    private boolean started;
    private boolean revealed;
    private int percent;
    private float lastX;
    private float lastY;

    public ScratchCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scratchWidth = ScratchCardUtils.dipToPx(context, 20);
    }

    public void setScratchDrawable(Drawable drawable) {
        scratchDrawable = drawable;
        invalidate();
    }

    public void setScratchListener(ScratchListener listener) {
        this.listener = listener;
    }

    /** The brush width; the caller hands it already converted to pixels. */
    public void setScratchWidthDip(float width) {
        scratchWidth = width;
    }

    public void setRevealFullAtPercent(int percent) {
        revealFullAtPercent = percent;
    }

    public void setScratchEnabled(boolean enabled) {
        scratchEnabled = enabled;
    }

    /** Covers the card again. */
    public void resetScratch() {
        scratchPath.reset();
        Arrays.fill(scratched, false);
        started = false;
        revealed = false;
        percent = 0;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scratchEnabled && !revealed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scratchEnabled || revealed) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!started) {
                    started = true;
                    if (listener != null) {
                        listener.onScratchStarted();
                    }
                }
                scratch(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                scratch(lastX, lastY, x, y);
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Clears a brush-wide line from (x0, y0) to (x1, y1) and reports the share now uncovered. */
    private void scratch(float x0, float y0, float x1, float y1) {
        float radius = Math.max(1f, scratchWidth / 2f);
        int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / (radius / 2f)) + 1;
        for (int i = 0; i < steps; i++) {
            float t = steps == 1 ? 0f : i / (float) (steps - 1);
            float x = x0 + (x1 - x0) * t;
            float y = y0 + (y1 - y0) * t;
            scratchPath.addCircle(x, y, radius, Path.Direction.CW);
            markCells(x, y, radius);
        }
        invalidate();
        int count = 0;
        for (boolean cell : scratched) {
            if (cell) {
                count++;
            }
        }
        int now = count * 100 / scratched.length;
        if (now != percent) {
            percent = now;
            if (listener != null) {
                listener.onScratchProgress(this, percent);
            }
        }
        if (percent >= revealFullAtPercent) {
            revealed = true;
            invalidate();
            if (listener != null) {
                listener.onScratchComplete();
            }
        }
    }

    /** Marks the grid cells the brush circle at (x, y) touches. */
    private void markCells(float x, float y, float radius) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float cellW = getWidth() / (float) GRID;
        float cellH = getHeight() / (float) GRID;
        int c0 = Math.max(0, (int) ((x - radius) / cellW));
        int c1 = Math.min(GRID - 1, (int) ((x + radius) / cellW));
        int r0 = Math.max(0, (int) ((y - radius) / cellH));
        int r1 = Math.min(GRID - 1, (int) ((y + radius) / cellH));
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                float nearX = Math.max(c * cellW, Math.min(x, (c + 1) * cellW));
                float nearY = Math.max(r * cellH, Math.min(y, (r + 1) * cellH));
                if (Math.hypot(nearX - x, nearY - y) <= radius) {
                    scratched[r * GRID + c] = true;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scratchDrawable == null || revealed) {
            return;
        }
        canvas.save();
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutPath(scratchPath);
        } else {
            canvas.clipPath(scratchPath, Region.Op.DIFFERENCE);
        }
        scratchDrawable.setBounds(0, 0, getWidth(), getHeight());
        scratchDrawable.draw(canvas);
        canvas.restore();
    }
}
