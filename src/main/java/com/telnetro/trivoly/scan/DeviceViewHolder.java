/*
 * One row of the device list. It keeps the device it was last bound to, so a click reports the
 * device the row currently shows, even after the view is recycled for another position.
 */
package com.telnetro.trivoly.scan;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnetro.trivoly.R;

public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    BluetoothDevice device;
    DeviceClickListener listener;

    TextView nameView;
    TextView addressView;

    final DeviceListAdapter adapter;

    public DeviceViewHolder(DeviceListAdapter adapter, View itemView, DeviceClickListener listener) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
        this.listener = listener;

        nameView = (TextView) itemView.findViewById(R.id.device_name);
        addressView = (TextView) itemView.findViewById(R.id.device_address);
    }

    public void bind(BluetoothDevice device) {
        this.device = device;
        String name = device.getName();
        // A missing name and the literal text "null" are both shown as "Unknown device". The
        // address is always shown.
        if (null == name || "null".equals(name)) {
            name = "Unknown device";
        }
        nameView.setText(name);
        addressView.setText(device.getAddress());
    }

    @Override
    public void onClick(View v) {
        // The listener may be null, in which case a click does nothing.
        if (listener != null) {
            listener.onDeviceClicked(device);
        }
    }
}
