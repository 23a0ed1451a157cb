/*
 * Lays out one app row as three stacked panels that slide left to reveal one another: the app
 * panel, the vibration picker and the LED color picker. Their widths are the row width minus two,
 * one and zero hit areas (60 dp each), so lower panels keep a strip showing at the right. Tapping
 * a strip opens that picker by sliding the panels above it off to the left. bind passes one
 * AppNotification to all three panels, and the pickers report back through hide and reset once a
 * choice is made.
 */
package com.telnetro.trivoly.picker;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.notification.AppNotification;

public class NotificationPickerView extends RelativeLayout implements View.OnClickListener, PickerDismissListener, PickerResetListener {

    public NotificationPickerView(Context context) {
        super(context);
        initialize(context);
    }

    public NotificationPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NotificationPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public NotificationPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    int vibrationWidth;
    int generalWidth;
    int height;
    int width;

    private VibrationPicker vibrationPicker;
    private LedColorPicker ledColorPicker;
    private GeneralView generalView;
    AppNotification notification;
    /**
     * True while the vibration picker is revealed; it stops repeat taps from re-running the slide
     * animations.
     */
    private boolean vibrationPickerOpen;
    private boolean ledPickerOpen;
    private int hitAreaWidth;
    private SelectionCallback selectionCallback;
    Context context;
    private String packageName;

    private void initialize(Context context) {
        this.context = context;
        // 60 dp converted to pixels for the display density, e.g. 150 px at density 2.5.
        hitAreaWidth = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Rows whose package equals this stored name call selectionCallback whenever either picker
        // is tapped open.
        packageName = TrivolyApplication.readPackageName(context);
    }

    private void openVibrationPicker() {
        // Checked before the open guard, so the callback fires on every tap, even when the picker
        // is already open.
        if (notification.getPackageName().equals(packageName) && selectionCallback != null) {
            selectionCallback.onSelectionMade();
        }

        if (!vibrationPickerOpen) {
            // Moving the app panel left by its own width reveals the vibration picker, whose show
            // then slides its content back to x 0.
            generalView.animate().x(-generalWidth);
            vibrationPicker.show(this);
            vibrationPickerOpen = true;
        }
    }
    private void openLedColorPicker() {
        if (notification.getPackageName().equals(packageName) && selectionCallback != null) {
            selectionCallback.onSelectionMade();
        }

        if (!ledPickerOpen) {
            generalView.animate().x(-generalWidth);
            // Both upper panels move off, leaving the full-width color strip in view.
            vibrationPicker.animate().x(-vibrationWidth);
            ledColorPicker.show(this);
            ledPickerOpen = true;
        }
    }

    @Override
    public void hide() {
        generalView.animate().x(0);
        vibrationPicker.animate().x(0);
        ledPickerOpen = false;
        vibrationPickerOpen = false;
    }

    public void bind(AppNotification notification, SelectionCallback selectionCallback) {
        this.notification = notification;
        generalView.bind(notification);
        vibrationPicker.bind(notification);
        ledColorPicker.bind(notification);
        this.selectionCallback = selectionCallback;
    }

    @Override
    public void reset() {
        generalView.animate().x(0);
        vibrationPickerOpen = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vibration_picker:
                openVibrationPicker();
                break;
            case R.id.led_picker:
                openLedColorPicker();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        generalView = (GeneralView) findViewById(R.id.general);
        vibrationPicker = (VibrationPicker) findViewById(R.id.vibration_picker);
        ledColorPicker = (LedColorPicker) findViewById(R.id.led_picker);

        // All three panels send clicks here; the app panel's id matches no case in onClick, so its
        // clicks do nothing there.
        generalView.setOnClickListener(this);
        vibrationPicker.setOnClickListener(this);
        ledColorPicker.setOnClickListener(this);

        vibrationPicker.setHitAreaWidth(hitAreaWidth);
        ledColorPicker.setHitAreaWidth(hitAreaWidth);

        // gestureListener is a field initializer, so it already exists when inflation finishes.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);

        generalView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the app panel feeds the detector, so double-taps elsewhere do not start the
                // service.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View v = getChildAt(i);
            int top = getPaddingTop() + (height / 2 - v.getMeasuredHeight() / 2);
            if (v instanceof VibrationPicker){
                // Every panel is placed at the left edge with its own width; only the animated x
                // offset separates them.
                v.layout(0, 0, vibrationWidth, height);
            } else if (v instanceof GeneralView) {
                v.layout(0, 0, generalWidth, height);
            } else if (v instanceof LedColorPicker) {
                v.layout(0, 0, width, height);
            }
        }
    }

    GestureDetectorCompat gestureDetector;
    private DoubleTapServiceListener gestureListener = new DoubleTapServiceListener(this);


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Stored for onLayout, which places the children using these sizes.
        width = widthSize;
        height = heightSize;

        setMeasuredDimension(widthSize, heightSize);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            if (view instanceof VibrationPicker){
                // Example: a 1080 px row with a 150 px hit area gives a 930 px vibration picker, a
                // 780 px app panel and a 1080 px LED picker.
                vibrationWidth = widthSize - hitAreaWidth;
                vibrationPicker.setNeededWidth(vibrationWidth);
                view.measure(vibrationWidth, heightSize);
            } else if (view instanceof GeneralView) {
                generalWidth = widthSize - hitAreaWidth * 2;
                generalView.setNeededWidth(generalWidth);
                view.measure(generalWidth, heightSize);
            } else if (view instanceof LedColorPicker) {
                view.measure(widthSize, heightSize);
            }
        }
        // RelativeLayout's own measure then runs with the original specs, and it measures the
        // children as well.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
