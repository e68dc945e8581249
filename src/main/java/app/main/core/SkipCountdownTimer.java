/*
 * A splash countdown that rewrites the skip view's text on every tick. When it finishes, it runs
 * the same RetryClickListener click on the counter's view that a tap would run.
 */
package app.main.core;

import android.os.CountDownTimer;

import app.update.ActivityWrapper;
import app.update.RetryClickListener;
import app.update.SkipCounter;

/**
 * Shows the seconds left on the skip view; at the end the splash closes as a tap on skip does.
 */
public class SkipCountdownTimer extends CountDownTimer {
    public final SkipCounter counter;
    public final boolean showSkip;
    public final boolean showSeconds;
    /**
     * At runtime this must be an ActivityWrapper, because onFinish casts it to reach the activity;
     * any other Listener would throw ClassCastException there.
     */
    public final SkipCounter.Listener listener;

    public SkipCountdownTimer(SkipCounter counter, long millisInFuture, long countDownInterval,
                              boolean showSkip, boolean showSeconds, SkipCounter.Listener listener) {
        super(millisInFuture, countDownInterval);
        this.counter = counter;
        this.showSkip = showSkip;
        this.showSeconds = showSeconds;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up, so any part of a second still counts as a whole one. For example, 4001 ms
        // gives 5 and 4000 ms gives 4. The final tick never reads 0.
        long seconds = (millisUntilFinished + 999) / 1000;
        // The prefix and the suffix are each optional, so 5 seconds can show as "跳过 5s", "5s", "跳过
        // 5" or "5".
        counter.view.setText((showSkip ? "跳过 " : "") + seconds + (showSeconds ? "s" : ""));
    }

    @Override
    public void onFinish() {
        new RetryClickListener(((ActivityWrapper) listener).activity).onClick(counter.view);
    }
}
