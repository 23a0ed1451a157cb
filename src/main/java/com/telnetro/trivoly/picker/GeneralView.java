/*
 * Shows an app's icon and name as the top panel of a picker row, sized by a width its parent sets
 * rather than by the measure spec. onFinishInflate finds the two views, bind fills them from an
 * AppNotification, and onMeasure forces the stored width.
 */
package com.telnetro.trivoly.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnetro.trivoly.R;
import com.telnetro.trivoly.notification.AppNotification;

public class GeneralView extends RelativeLayout  {
    private ImageView icon;
    private TextView name;
    private int bindCount = 0;
    private int neededWidth;

    public GeneralView(Context context) {
        super(context);
    }

    public GeneralView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs onFinishInflate to have run first, because icon and name are looked up there.
     */
    public void bind(AppNotification item) {
        bindCount++;
        Context ctx = name.getContext();
        icon.setImageResource(item.getIconResId());
        String appName = ctx.getString(item.getNameResId());
        name.setText(appName);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.app_icon);
        name = (TextView) findViewById(R.id.app_name);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming width spec is ignored: the width given to setNeededWidth is used exactly.
        // The height is the current laid-out height, which is 0 before the first layout.
        int width = neededWidth;
        int height = getHeight();
        setMeasuredDimension(width, height);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            // Raw sizes passed as specs carry no mode bits, so children see UNSPECIFIED mode with
            // that size.
            view.measure(width, height);
        }

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("GeneralView", "onSizeChanged new width: " + w + ", oldWidth: " + oldw);
    }


    /**
     * Set by NotificationPickerView during its own measure pass, just before it measures this
     * view.
     */
    public void setNeededWidth(int neededWidth) {
        this.neededWidth = neededWidth;
    }
}
