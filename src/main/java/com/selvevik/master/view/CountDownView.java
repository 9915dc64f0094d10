/*
 * Counts down on the main thread with a Handler. start shows the seconds rounded up and posts
 * tick. Each tick subtracts the step it waited, redraws and reposts itself until nothing is left,
 * then calls the listener. Steps are sized so the number changes exactly as each whole second
 * passes.
 */
package com.selvevik.master.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the whole seconds left and calls the listener once when the time is up.
 */
public class CountDownView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set this before start; a negative total is treated as zero.
     */
    private long totalTime;
    /**
     * Milliseconds left. Only start and tick change it, both on the main thread.
     */
    private long remaining;
    private CountDownListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // nextStep returns the same delay this run was posted with, because remaining has not
            // changed since it was posted.
            remaining -= nextStep();
            if (remaining > 0) {
                showRemaining();
                handler.postDelayed(this, nextStep());
            } else if (listener != null) {
                listener.onCountDownOver();
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setOnCountDownOverListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Starts, or restarts, from the total time.
     */
    public void start() {
        // Drops any pending tick, so a restart never runs two countdowns at once.
        handler.removeCallbacks(tick);
        remaining = Math.max(totalTime, 0);
        showRemaining();
        // With a total of 0, the step is 0, so tick runs at once, leaves remaining at 0 and
        // reports the end.
        handler.postDelayed(tick, nextStep());
    }

    // Time until the shown number drops: 1000 ms, or the odd part of a total like 2500 ms.
    private long nextStep() {
        long rest = remaining % 1000;
        return rest == 0 && remaining > 0 ? 1000 : rest;
    }

    private void showRemaining() {
        // Rounds up: 2500 ms shows 3, 1 ms shows 1, and 0 shows 0.
        setText(String.valueOf((remaining + 999) / 1000));
    }

    @Override
    protected void onDetachedFromWindow() {
        // A destroyed screen must not get the callback.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public interface CountDownListener {
        void onCountDownOver();
    }
}
