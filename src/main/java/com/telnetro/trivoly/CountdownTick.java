/*
 * Runs one countdown step against the owning CountdownTimer's package-private fields; each run
 * either shows and decrements the count or ends the countdown.
 */
package com.telnetro.trivoly;

import android.view.View;

class CountdownTick implements Runnable {
    final CountdownTimer countdown;

    CountdownTick(CountdownTimer countdown) {
        this.countdown = countdown;
    }

    public void run() {
        if (countdown.remainingSeconds > 0) {
            countdown.textView.setText("" + countdown.remainingSeconds);
            countdown.textView.startAnimation(countdown.animation);
            if (countdown.listener != null) {
                // onTick gets the value before it is decremented, so the first call receives
                // startValue.
                countdown.listener.onTick(countdown.remainingSeconds);
            }
            countdown.remainingSeconds--;
        } else {
            countdown.textView.setVisibility(View.GONE);
            if (countdown.listener != null) {
                countdown.listener.onFinished(countdown);
            }
        }
    }
}
