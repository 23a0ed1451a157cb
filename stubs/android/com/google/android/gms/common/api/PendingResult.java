// Stand-in for Google Play services PendingResult (not served by the registries here): holds a
// result that is already known and hands it to the callback when one is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
