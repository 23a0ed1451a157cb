/*
 * Shows a second-by-second countdown in a TextView and fades the text on each tick. start() queues
 * one immediate tick plus one tick per second on a Handler. CountdownTick reads and decrements the
 * shared remainingSeconds field.
 */
package com.telnetro.trivoly;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class CountdownTimer {

    /**
     * Created with no Looper argument, so ticks run on the thread that constructed the timer.
     */
    private Handler handler = new Handler();

    TextView textView;
    int remainingSeconds;
    private int startValue;
    CountdownListener listener;
    Animation animation;
    private final Runnable tickRunnable = new CountdownTick(this);

    public CountdownTimer(TextView textView, int startValue) {
        this.textView = textView;
        this.startValue = startValue;
        this.animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
    }

    public void start() {
        handler.removeCallbacks(tickRunnable);
        textView.setText(String.valueOf(startValue));
        textView.setVisibility(View.VISIBLE);
        remainingSeconds = startValue;
        handler.post(tickRunnable);
        // For startValue 3, ticks fire at 0, 1000, 2000 and 3000 ms: the first three show 3, 2 and
        // 1, and the last finds zero and finishes.
        for (int i = 1; i <= startValue; i++) {
            handler.postDelayed(tickRunnable, i * 1000);
        }
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
        if (this.animation.getDuration() == 0) {
            this.animation.setDuration(1000);
        }
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Removes pending ticks but leaves remainingSeconds unchanged and never calls onFinished.
     */
    public void stop() {
        handler.removeCallbacks(tickRunnable);
        textView.setText("");
        textView.setVisibility(View.GONE);
    }
}
