// Stand-in for Google Fit's HistoryApi (Play services is not served by the registries here):
// insertData keeps each DataSet in insertedDataSets, where a run can read it back, and reports
// success; with a client that is not connected it reports failure and keeps nothing.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

import java.util.ArrayList;
import java.util.List;

public class HistoryApi {
    public static final List<DataSet> insertedDataSets = new ArrayList<>();

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(4));
        }
        insertedDataSets.add(dataSet);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
