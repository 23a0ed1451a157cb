/*
 * Holds discovered devices in the order they were found and binds each one to a row. The untyped
 * RecyclerView.Adapter overrides hand off to the typed helpers onCreateItemView and
 * bindViewHolder. Every holder is therefore a DeviceViewHolder, so the cast in onBindViewHolder
 * always holds.
 */
package com.telnetro.trivoly.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.trivoly.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List<BluetoothDevice> devices = new ArrayList<>();
    private DeviceClickListener listener;

    public DeviceListAdapter(Context context, DeviceClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public DeviceViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_scan_device, parent, false);
        // Every row shares the same click listener, which is the activity or dialog that created
        // this adapter.
        return new DeviceViewHolder(this, v, listener);
    }

    public void addDevice(BluetoothDevice device) {
        // BluetoothDevice equality compares hardware addresses, so a device that advertises many
        // times during a scan is added once. Each real addition redraws the whole list.
        if (!devices.contains(device)) {
            devices.add(device);
            notifyDataSetChanged();
        }
    }

    public void bindViewHolder(DeviceViewHolder holder, int position) {
        holder.bind(devices.get(position));
    }

    public boolean isEmpty() {
        return devices.isEmpty();
    }

    public void clear() {
        devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((DeviceViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemView(parent, viewType);
    }
}
