/*
 * Horizontal list of vibration choices for one app, slid so the chosen item sits in the hit area,
 * with the choice saved as the item's position. bind reads the stored index and restores that
 * selection. show slides the content in and makes every item clickable and visible. A tap recolors
 * the items, scrolls, saves the index and calls hide, which disables taps and asks the reset
 * listener to move the panels back. Every layout change of the content container restores the
 * saved selection again.
 */
package com.telnetro.trivoly.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnetro.trivoly.R;
import com.telnetro.trivoly.notification.AppNotification;
import com.telnetro.trivoly.notification.NotificationPreferences;

public class VibrationPicker extends RelativeLayout implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Holds the selectable items; a child's index is the value stored as the vibration count.
     */
    private ViewGroup itemContainer;
    private NotificationPreferences preferences;
    private AppNotification appNotification;
    private int selectedIndex;
    private PickerResetListener resetListener;
    private int hitAreaWidth;
    private Context context;
    private int neededWidth;
    /**
     * The view that is moved and faded; its first child stays hidden while the picker is closed.
     */
    ViewGroup contentContainer;

    public VibrationPicker(Context context) {
        super(context);
        initialize(context);
    }

    public VibrationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VibrationPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        preferences = new NotificationPreferences(context);
    }

    private void scrollToView(View v, final Runnable runnable) {

        // Same offset rule as the LED picker. Example: the last item's left at 300, the chosen
        // first item at 0 with width 80, and a hit area of 150 give 300 - 0 + (40 - 75) = 265.
        float scrollX = itemContainer.getChildAt(itemContainer.getChildCount() - 1).getLeft() - v.getLeft() + (v.getWidth() / 2 - hitAreaWidth / 2);
        contentContainer.animate().x(scrollX).withEndAction(runnable);
    }

    private void restoreSelection() {
        View v = itemContainer.getChildAt(selectedIndex);
        setContentColors(v);
        scrollToView(v, fadeInRunnable);
    }

    private Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            contentContainer.animate().alpha(1f);
        }
    };

    private void setContentColors(View v) {
        int itemCount = itemContainer.getChildCount();
        // Unselected items get this dimmed color, but alpha 0 hides them until show makes them
        // visible again.
        int textWhiteA60 = context.getResources().getColor(R.color.vibration_picker_text_color);
        for (int i = 0; i < itemCount; i++) {
            View item = itemContainer.getChildAt(i);
            if (item.equals(v)) {
                ((TextView)item).setTextColor(Color.WHITE);
                item.setAlpha(1);
            } else {
                ((TextView)item).setTextColor(textWhiteA60);
                // Hiding the unselected items leaves only the chosen one visible in the closed
                // picker.
                item.setAlpha(0);
            }
        }
        // first item must not be visible
        contentContainer.getChildAt(0).setAlpha(0);
    }

    public void hide() {
        setItemsClickable(false, false);
        if (resetListener != null) {
            resetListener.reset();
        }
    }

    public void bind(AppNotification notification) {
        appNotification = notification;
        selectedIndex = preferences.getVibrationCount(appNotification.getPackageName());
        restoreSelection();
    }

    public void show(PickerResetListener resetListener) {
        contentContainer.animate().x(0);
        this.resetListener = resetListener;
        setItemsClickable(true, true);
    }

    /**
     * resetAlpha is true only when called from show, which makes all items and the content's first
     * child visible for choosing. hide passes false, so they stay as setContentColors left them.
     */
    public void setItemsClickable(boolean clickable, boolean resetAlpha) {
        OnClickListener listener = clickable ? this: null;
        int itemCount = itemContainer.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View v = itemContainer.getChildAt(i);
            v.setOnClickListener(listener);
            v.setClickable(clickable);
            if (resetAlpha)
                v.setAlpha(1);
        }
        if (resetAlpha)
            contentContainer.getChildAt(0).setAlpha(1);
    }

    @Override
    public void onClick(View v) {
        setContentColors(v);
        scrollToView(v, null);
        // The tapped item's position is what gets stored, so reordering the items in the layout
        // changes what saved values mean.
        int indexOfClicked = itemContainer.indexOfChild(v);
        preferences.setVibrationCount(indexOfClicked, appNotification.getPackageName());
        hide();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentContainer = (ViewGroup) findViewById(R.id.vibrations_content);
        itemContainer = (ViewGroup) findViewById(R.id.vibrations_container);
        contentContainer.addOnLayoutChangeListener(this);
        // Starts invisible; fadeInRunnable brings it to full opacity after the first scroll to the
        // saved item.
        contentContainer.setAlpha(0);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Scrolls back to the saved item after any layout change, for example when the parent
        // assigns a new width.
        restoreSelection();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same forced sizing as GeneralView: the width comes from setNeededWidth rather than the
        // spec, and the height from the current layout.
        int width = neededWidth;
        int height = getHeight();
        setMeasuredDimension(width, height);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            view.measure(width, height);
        }

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setHitAreaWidth(int hitAreaWidth) {
        this.hitAreaWidth = hitAreaWidth;
    }

    public void setNeededWidth(int neededWidth) {
        this.neededWidth = neededWidth;
    }
}
