/*
 * Feeds a RecyclerView from one flat list of ListItem objects, where each item's getType() value
 * picks both the row layout and the holder class. setItems replaces the whole list and redraws the
 * rows. getItemViewType reports the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder and item back to the concrete classes for that same type. The
 * SelectionCallback given to the constructor is handed only to picker rows (type 1).
 */
package com.telnetro.trivoly.notification;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.trivoly.R;
import com.telnetro.trivoly.picker.SelectionCallback;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: setItems copies the caller's entries in, so later changes to the
     * caller's list do not reach the rows until setItems is called again.
     */
    List<ListItem> items = new ArrayList<>();

    SelectionCallback selectionCallback;

    public NotificationAdapter(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setItems(List<ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // A full refresh with no per-item change events, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        // Type codes must match those in onCreateViewHolder: 0 header, 1 picker, 2 supported app,
        // 3 missing app. An item whose getType() does not fit its class fails the cast here with
        // ClassCastException.
        switch (item.getType()) {
            case 0:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.bind((HeaderItem) item);
                break;
            case 1:
                Log.e("Adapter", "onBindViewHolder notificationPicker for position called: " + position);
                PickerViewHolder notificationHolder = (PickerViewHolder) holder;
                notificationHolder.bind((AppNotification) item);
                break;
            case 2:
                SupportedAppViewHolder supportedAppViewHolder = (SupportedAppViewHolder) holder;
                supportedAppViewHolder.bind((AppNotification) item);
                break;
            case 3:
                MissingAppViewHolder  moreHeaderHolder = (MissingAppViewHolder) holder;
                moreHeaderHolder.bind((MissingAppItem) item);
                break;
            default:
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.list_item_notification_header, parent, false);
                holder = new HeaderViewHolder(itemView);
                break;
            case 1:
                Log.e("Adapter", "onCreateViewHolder notificationPicker ");
                itemView = inflater.inflate(R.layout.list_item_notification, parent, false);
                holder = new PickerViewHolder(itemView, selectionCallback);
                break;
            case 2:
                itemView = inflater.inflate(R.layout.list_supported_item_notification, parent, false);
                holder = new SupportedAppViewHolder(itemView);
                break;
            // Type 3 reuses the header layout but wraps it in a MissingAppViewHolder.
            case 3:
                itemView = inflater.inflate(R.layout.list_item_notification_header, parent, false);
                holder = new MissingAppViewHolder(itemView);
                break;
            default:
                // Any type code outside 0 to 3 stops the row from being built at all, instead of
                // showing a blank row.
                throw new IllegalArgumentException("Invalid viewType");
        }
        return holder;
    }
}
