/*
 * A double-tap on a picker row starts NotificationService, passing the row's package name as the
 * packageName extra. The context and bound notification are read straight from the picker view.
 * Returning true marks the gesture as consumed.
 */
package com.telnetro.trivoly.picker;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.telnetro.trivoly.notification.NotificationService;

class DoubleTapServiceListener extends GestureDetector.SimpleOnGestureListener {
    final NotificationPickerView pickerView;

    DoubleTapServiceListener(NotificationPickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Intent intent = new Intent(pickerView.context, NotificationService.class);
        intent.putExtra("packageName", pickerView.notification.getPackageName());

        pickerView.context.startService(intent);
        return true;
    }
}
