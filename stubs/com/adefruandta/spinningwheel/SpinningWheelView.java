// Stand-in for the SpinningWheelView widget (com.adefruandta.spinningwheel:spinningwheel): a wheel of string items that spins and stops on a random one.
package com.adefruandta.spinningwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ArrayRes;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class SpinningWheelView extends View {
    private static final int[] COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B};

    public interface OnRotationListener<T> {
        void onRotation();

        void onStopRotation(T item);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private List<String> items;
    private OnRotationListener<String> onRotationListener;
    /** Clockwise turn of the wheel in degrees; item 0 starts just right of the pointer at the top. */
    private float angle;
    private boolean rotating;

    /**
     * The library's view reads its wheel_ XML attributes (items, colours, arrow colour, stroke and
     * text settings) when built this way. This stub passes attrs only to View and reads none of
     * them. So its items come only from setItems, and the segment colours, text size and pointer
     * colour are fixed.
     */
    public SpinningWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(@ArrayRes int itemsResId) {
        items = Arrays.asList(getResources().getStringArray(itemsResId));
        invalidate();
    }

    public void setOnRotationListener(OnRotationListener<String> listener) {
        onRotationListener = listener;
    }

    /**
     * Rotates: every interval ms for duration ms the wheel turns by a step that falls from about
     * maxAngle to nothing, and stops with a random item under the pointer.
     */
    public void rotate(float maxAngle, long duration, long interval) {
        if (rotating || items == null || items.isEmpty()) {
            return;
        }
        final int ticks = (int) Math.max(1, duration / Math.max(1, interval));
        float sweep = 360f / items.size();
        int target = random.nextInt(items.size());
        float base = maxAngle * (ticks + 1) / 2f;
        float end = mod(-(target + 0.5f) * sweep);
        float total = base + mod(end - mod(angle + base));
        final float firstStep = total * 2f / (ticks + 1);
        final long delay = Math.max(1, interval);
        rotating = true;
        if (onRotationListener != null) {
            onRotationListener.onRotation();
        }
        handler.postDelayed(new Runnable() {
            int tick = 0;

            @Override
            public void run() {
                angle = mod(angle + firstStep * (ticks - tick) / ticks);
                tick++;
                invalidate();
                if (tick < ticks) {
                    handler.postDelayed(this, delay);
                } else {
                    rotating = false;
                    if (onRotationListener != null) {
                        onRotationListener.onStopRotation(itemAtPointer());
                    }
                }
            }
        }, delay);
    }

    private String itemAtPointer() {
        float sweep = 360f / items.size();
        int index = (int) (mod(-angle) / sweep);
        return items.get(Math.min(index, items.size() - 1));
    }

    private static float mod(float degrees) {
        float m = degrees % 360f;
        return m < 0 ? m + 360f : m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null || items.isEmpty()) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / items.size();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 6f);
        for (int i = 0; i < items.size(); i++) {
            float start = -90f + angle + i * sweep;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            canvas.save();
            canvas.rotate(start + sweep / 2f + 90f, cx, cy);
            paint.setColor(Color.WHITE);
            canvas.drawText(items.get(i), cx, cy - radius * 0.65f, paint);
            canvas.restore();
        }
        Path pointer = new Path();
        pointer.moveTo(cx - radius / 12f, cy - radius);
        pointer.lineTo(cx + radius / 12f, cy - radius);
        pointer.lineTo(cx, cy - radius * 0.85f);
        pointer.close();
        paint.setColor(Color.BLACK);
        canvas.drawPath(pointer, paint);
    }
}
