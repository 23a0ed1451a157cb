/*
 * A dialog form of the device list that does no scanning itself. The host pushes devices in
 * through onDeviceFound and calls hideProgress when it is done. A tap reports the device through
 * ScanResultListener and dismisses the dialog, and "Scan again" asks the listener for a new scan,
 * then dismisses. The views and adapter are created in onCreateDialog, so hideProgress,
 * onDeviceFound, clearDevices and isAdapterEmpty all need the dialog to have been created first.
 */
package com.telnetro.trivoly.scan;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.telnetro.trivoly.R;

public class ScanResultsDialog extends DialogFragment implements DeviceClickListener {

    private RecyclerView deviceList;
    private DeviceListAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Optional. When it is unset, picking a device or pressing "Scan again" only dismisses the
     * dialog.
     */
    ScanResultListener listener;

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void onDeviceFound(BluetoothDevice device) {
        Log.v("ScanResultsDialog", "Name: " + device.getName() + ", Mac: " + device.getAddress());
        // The adapter ignores devices it already lists, so repeated reports from the scanner do
        // not duplicate rows.
        adapter.addDevice(device);
    }

    public void setListener(ScanResultListener listener) {
        this.listener = listener;
    }

    public void clearDevices() {
        adapter.clear();
    }

    @Override
    public void onDeviceClicked(BluetoothDevice device) {
        if (listener != null) {
            listener.onDeviceSelected(device);
        }
        // Dismissing triggers onDismiss, which empties the list, so the listener must take the
        // device from this call.
        dismiss();
    }

    public boolean isAdapterEmpty() {
        return adapter.isEmpty();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The root is null because setView on the builder supplies the parent later.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scan_results, null);

        deviceList = (RecyclerView) view.findViewById(R.id.list_ble_devices);
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DeviceListAdapter(getActivity(), this);
        deviceList.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The bar shows from the moment the dialog opens. Only hideProgress hides it.
        progressBar.setVisibility(View.VISIBLE);

        builder.setTitle(R.string.scan_results)
                .setPositiveButton("Scan again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onScanAgain();
                        }
                        dismiss();
                    }
                })
                .setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The list is cleared on every dismissal, whether by selection, "Scan again" or cancel, so
        // isAdapterEmpty reports true afterwards.
        clearDevices();
    }
}
