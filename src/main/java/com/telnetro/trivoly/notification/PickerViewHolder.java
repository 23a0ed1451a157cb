/*
 * Wraps a NotificationPickerView that is itself the item view, and forwards each bind with the
 * AppNotification and the selection listener.
 */
package com.telnetro.trivoly.notification;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnetro.trivoly.picker.NotificationPickerView;
import com.telnetro.trivoly.picker.SelectionCallback;

public class PickerViewHolder extends RecyclerView.ViewHolder {
    NotificationPickerView picker;
    private final SelectionCallback listener;

    /**
     * itemView must be a NotificationPickerView, or the cast throws ClassCastException. listener
     * may be null and is passed along unchanged.
     */
    public PickerViewHolder(View itemView, @Nullable SelectionCallback listener) {
        super(itemView);

        this.picker = (NotificationPickerView) itemView;
        this.listener = listener;
    }

    public void bind(AppNotification item) {
        this.picker.bind(item, listener);
    }
}
