/*
 * Builds the log text for LogsActivity on a worker thread. doInBackground gets its own j from the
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

import io.realm.ab;
import io.realm.ac;
import io.realm.ag;
import io.realm.j;
import io.realm.q;

class LogsLoadTask extends AsyncTask<Void, Void, String> {
    final LogsActivity activity;

    public LogsLoadTask(LogsActivity activity, q realmConfig) {
        this.activity = activity;
        activity.realmConfig = realmConfig;
    }

    @Override
    protected String doInBackground(Void... params) {
        j realm = j.b(activity.realmConfig);

        ab<TimedEntry> query = realm.a(TimedEntry.class);

        // filter logs in a simple mode
        if (!activity.settings.isExtremeLogging()) {
            query.a("type", 3);
        }

        ac<TimedEntry> sortedResults = query.a()
                                            .a("timeStamp", ag.DESCENDING);
        sortedResults.a("timeStamp", ag.DESCENDING);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Each entry becomes one line ending in a newline, so a non-empty result always ends with
        // one. No entries gives an empty string.
        for (int i = 0, size = sortedResults.size(); i < size; i++) {
            TimedEntry entry = sortedResults.a(i);
            ssb.append(activity.formatEntry(entry));
            ssb.append("\n");
            int pos = ssb.length();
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
