/*
 * Builds the log text for LogsActivity on a worker thread. doInBackground gets its own Realm from the
 * activity's realmConfig, queries TimedEntry and formats each entry with formatEntry into a line
 * of its own. onPostExecute then runs on the main thread and puts the text into the activity's
 * views. The task holds the activity itself and reads its settings and realmConfig fields
 * directly.
 */
package com.telnetro.trivoly.log;

import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.telnetro.trivoly.data.database.TimedEntry;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

class LogsLoadTask extends AsyncTask<Void, Void, String> {
    final LogsActivity activity;

    public LogsLoadTask(LogsActivity activity, RealmConfiguration realmConfig) {
        this.activity = activity;
        activity.realmConfig = realmConfig;
    }

    @Override
    protected String doInBackground(Void... params) {
        Realm realm = Realm.getInstance(activity.realmConfig);

        RealmQuery<TimedEntry> query = realm.where(TimedEntry.class);

        // filter logs in a simple mode
        if (!activity.settings.isExtremeLogging()) {
            query.equalTo("value", 3);
        }

        RealmResults<TimedEntry> sortedResults = query.findAll()
                                            .sort("timestamp", Sort.DESCENDING);
        sortedResults.sort("timestamp", Sort.DESCENDING);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Each entry becomes one line ending in a newline, so a non-empty result always ends with
        // one. No entries gives an empty string.
        for (int i = 0, size = sortedResults.size(); i < size; i++) {
            TimedEntry entry = sortedResults.get(i);
            ssb.append(activity.formatEntry(entry));
            ssb.append("\n");
        }

        // Closed only after the loop, since the entries are read inside it.
        realm.close();

        return ssb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        showLogs(result);
    }

    /**
     * Touches views, so it must run on the main thread; onPostExecute guarantees that.
     */
    protected void showLogs(String logs) {
        activity.logText.setText(logs);
        activity.progressBar.setVisibility(View.GONE);
    }
}
