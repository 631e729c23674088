package ly.persona.sdk;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Pausable countdown driven by a Handler
 */
@SuppressWarnings("ALL")
public abstract class CountdownTimer {

    /**
     * Interval between ticks in milliseconds
     */
    private long tickInterval = 1000;

    private long durationMs;
    private long endTime;
    private long remainingMs;
    private boolean cancelled = false;
    private boolean paused = false;
    private boolean running;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if(paused) return;

                long millisLeft = endTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    running = false;
                } else if (millisLeft < tickInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + tickInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than tickInterval to
                    // execute, skip to next tick
                    while (delay < 0) delay += tickInterval;
                    if(!cancelled)
                        sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    public final void cancel() {
        handler.removeMessages(1);
        cancelled = true;
    }

    public void setDuration(long durationMs)
    {
        this.durationMs = durationMs;
    }

    public final synchronized CountdownTimer start()
    {
        if(durationMs <= 0) onFinish();
        else
        {
            endTime = SystemClock.elapsedRealtime() + durationMs;
            handler.sendMessage(handler.obtainMessage(1));
            cancelled = false;
            paused = false;
        }

        return this;
    }

    // returns remaining milliseconds for later use by resume()
    public long pause()
    {
        if (paused) return remainingMs;
        handler.removeMessages(1);
        remainingMs = endTime - SystemClock.elapsedRealtime();
        paused = true;
        return remainingMs;
    }

    public boolean isPaused() {
        return paused;
    }

    // returns the remaining milliseconds the countdown resumes with
    public long resume()
    {
        endTime = SystemClock.elapsedRealtime() + remainingMs;
        paused = false;
        handler.sendMessage(handler.obtainMessage(1));
        return remainingMs;
    }

    public abstract void onTick(long millisUntilFinished);
    public abstract void onFinish();
}
