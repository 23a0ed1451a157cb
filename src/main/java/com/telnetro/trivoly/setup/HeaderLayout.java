/*
 * Header holding a title and a subtitle TextView, found by id once the layout has been inflated.
 * animateTextChange resolves two string resources and swaps both texts while running alpha
 * animations on the pair. SetupActivity calls it on each step change.
 */
package com.telnetro.trivoly.setup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnetro.trivoly.R;

public class HeaderLayout extends LinearLayout {
    /**
     * Kept from the constructor so animateTextChange can resolve string resource ids.
     */
    private Context context;
    private TextView titleView;
    private TextView subtitleView;

    public HeaderLayout(Context context) {
        super(context);
        setContext(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setTitles(String title, String message){
        // Both views come from onFinishInflate, so this must not be called before inflation
        // finishes.
        titleView.setText(title);
        subtitleView.setText(message);
    }

    public void animateTextChange(int newTitleRes, int newSubtitleRes) {
        final String newTitle = context.getString(newTitleRes);
        final String newSub = context.getString(newSubtitleRes);

        AnimatorSet animatorSet = new AnimatorSet();

        // The fade-out animator set is started first, then the text is replaced right away, then
        // the fade-in animator set is started on the same two views.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(titleView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(subtitleView, "alpha", 1f, 0f));

        animatorSet.start();
        setTitles(newTitle, newSub);

        animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(subtitleView, "alpha", 0f, 1f));

        animatorSet.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain views with ids title and subtitle, or the text setters
        // later hit null.
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }

}
