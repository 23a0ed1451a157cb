/*
 * Horizontal strip of LED color choices for one app. It slides sideways to bring the selected
 * color into the hit area and saves the choice when a color is tapped. bind reads the stored
 * index, marks that child selected and scrolls to it. show slides the strip fully in and enables
 * taps. A tap selects, scrolls and saves, then calls hide, which disables taps and tells the
 * dismiss listener. Children of the color container are matched to the colors list by position, so
 * both must hold the same order and count.
 */
package com.telnetro.trivoly.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telnetro.trivoly.LedColor;
import com.telnetro.trivoly.LedColors;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.notification.AppNotification;
import com.telnetro.trivoly.notification.NotificationPreferences;

import java.util.ArrayList;
import java.util.List;

public class LedColorPicker extends RelativeLayout implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Filled by LedColors.populate in the same order as the container's children; onClick and
     * initSavedColor both map between the two by index.
     */
    private List<LedColor> colors = new ArrayList<LedColor>();
    private AppNotification appNotification;
    private LedColor selectedColor;
    private NotificationPreferences preferences;
    ViewGroup colorContainer;
    private PickerDismissListener dismissListener;
    /**
     * Width of the area in which the selected color is placed; NotificationPickerView sets it to
     * its 60 dp hit area.
     */
    private int hitAreaWidth;


    public LedColorPicker(Context context) {
        super(context);
        initialize(context);
    }

    public LedColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LedColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        LedColors.populate(colors);
        preferences = new NotificationPreferences(context);
    }

    private void scrollToView(View view, final Runnable runnable) {
        Log.i("LedPicker", "scrollToContent v.getWidth: " + view.getWidth());

        // Moves the container so the chosen child lands in the hit area: the last child's left
        // edge minus the chosen child's left edge, plus half the child's width minus half the hit
        // area. Example: last child at 400, chosen child at 100 with width 60, hit area 160 gives
        // 400 - 100 + (30 - 80) = 250.
        float scrollX = colorContainer.getChildAt(colorContainer.getChildCount() - 1).getLeft() - view.getLeft() + (view.getWidth() / 2 - hitAreaWidth / 2);
        colorContainer.animate().x(scrollX).withEndAction(runnable);
    }

    private void setSelectedStates(View v) {
        int colorCount = colorContainer.getChildCount();
        for (int i = 0; i < colorCount; i++) {
            View color = colorContainer.getChildAt(i);
            if (color.equals(v)){
                color.setSelected(true);
            } else {
                color.setSelected(false);
            }
        }
    }

    public void hide() {
        setItemsClickable(false);
        if (dismissListener != null){
            dismissListener.hide();
        }
    }

    public void bind(AppNotification appNotification) {
        this.appNotification = appNotification;
        // The stored value is the color index that LedColors.forIndex takes.
        selectedColor = LedColors.forIndex(preferences.getColor(this.appNotification.getPackageName()));
        initSavedColor();
        Log.w("LedColor", "Follow bind");
    }

    public void show(PickerDismissListener dismissListener) {
        colorContainer.animate().x(0);
        this.dismissListener = dismissListener;
        setItemsClickable(true);
    }

    public void setItemsClickable(boolean clickable) {
        // A null listener plus setClickable(false) makes a closed picker ignore taps on the
        // colors.
        OnClickListener listener = clickable ? this: null;
        int colorCount = colorContainer.getChildCount();
        for (int i = 0; i < colorCount; i++) {
            colorContainer.getChildAt(i).setOnClickListener(listener);
            colorContainer.getChildAt(i).setClickable(clickable);
        }
    }

    public void initSavedColor() {
        Log.w("LedColor", "Follow initSavedColor");
        int selectedIndex = colors.indexOf(selectedColor);
        View v = colorContainer.getChildAt(selectedIndex);
        setSelectedStates(v);
        // The fade-in runs only once the scroll ends, so the strip, at alpha 0 since inflation,
        // appears already resting on the saved color.
        scrollToView(v, fadeInRunnable);
    }
    private Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            colorContainer.animate().alpha(1f);
        }
    };

    @Override
    public void onClick(View v) {
        setSelectedStates(v);
        scrollToView(v, null);
        int indexOfClicked = colorContainer.indexOfChild(v);
        // The tapped child's position doubles as the color's index, relying on the shared order.
        LedColor color = colors.get(indexOfClicked);
        selectedColor = color;
        preferences.setColor(color, appNotification.getPackageName());
        hide();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        colorContainer = (ViewGroup) findViewById(R.id.led_container);
        colorContainer.addOnLayoutChangeListener(this);
        colorContainer.setAlpha(0);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Every layout change of the container scrolls back to the selected color again.
        initSavedColor();
    }

    public void setHitAreaWidth(int hitAreaWidth) {
        this.hitAreaWidth = hitAreaWidth;
    }
}
