/*
 * Shows stored TimedEntry records as one block of text, with menu actions to toggle extended
 * logging, share the text, clear the records and restart the process. onCreate first has the
 * application component fill realm, realmConfig and settings, because everything after it reads
 * them. It then hands the work to a LogsLoadTask, which builds the text off the main thread and
 * later writes it into logText and hides progressBar. formatEntry is called from that worker
 * thread for every entry. Toggling the setting only relabels the menu item. The shown text keeps
 * the filter it was loaded with until the activity is created again.
 */
package com.telnetro.trivoly.log;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnetro.trivoly.MainActivity;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.data.database.TimedEntry;
import com.telnetro.trivoly.devices.PreferenceService;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogsActivity extends AppCompatActivity {
    /**
     * Package-private so that LogsLoadTask can write to these views directly from onPostExecute.
     */
    ProgressBar progressBar;
    TextView logText;

    /**
     * Filled by LogsActivity_MembersInjector during inject(this) in onCreate. The LogsLoadTask
     * constructor then writes realmConfig again with the value passed to it.
     */
    RealmConfiguration realmConfig;
    Realm realm;
    PreferenceService settings;

    private RealmResults<TimedEntry> results;
    private LinearLayout container;

    /**
     * Builds a new SimpleDateFormat on each call, so the background task shares no formatter
     * state. The time is rendered with a Dutch locale as day-month, then 24-hour time with
     * seconds. It is placed with the entry name into the log_form string resource.
     */
    final String formatEntry(TimedEntry entry) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM HH:mm:ss", new Locale("nl", "NL"));
        String time = dateFormat.format(new Date(entry.getTimestamp()));
        return getString(R.string.log_form, time, entry.getName());
    }

    /**
     * Shows an alert that cannot be cancelled and whose only button restarts the app. The same
     * restart is also scheduled after 5000 ms, so it happens whether or not the user taps.
     */
    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.an_error_occurred)
               .setMessage(R.string.log_resetting_app)
               .setNegativeButton(R.string.suota_error_restart_button, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       restartApp();
                   }
               })
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(false);
        AlertDialog dialog = builder.show();

        // A Handler created here uses the calling thread's looper, which is the main thread
        // because this runs from a menu callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restartApp();
            }
        }, 5000);
    }

    /**
     * Flips the stored extended-logging flag. invalidateOptionsMenu makes onCreateOptionsMenu run
     * again, which relabels the read_write item.
     */
    private void toggleReadWrite() {
        boolean old = settings.isExtremeLogging();
        settings.getExtremeLoggingPref().set(!old);
        invalidateOptionsMenu();
    }

    /**
     * Only the positive button reaches clearLogs; the negative button just dismisses the dialog.
     */
    private void confirmClear() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearLogs();
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(R.string.clear_logs_confirm)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, listener)
                .show();
    }

    /**
     * Works on the injected realm field on the main thread.
     */
    final void clearLogs() {
        realm.beginTransaction();
        realm.delete(TimedEntry.class);
        realm.commitTransaction();
        logText.setText("");
        // the container is never assigned
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Sends whatever text logText currently holds through a plain ACTION_SEND intent, without a
     * chooser. The text reflects the filter that was active when the load task ran.
     */
    private void shareLog() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, logText.getText());
        startActivity(sendIntent);
    }

    /**
     * Arms an AlarmManager alarm for MainActivity 200 ms ahead, then ends the process. The alarm
     * must be set before System.exit(0), because nothing after exit runs. FLAG_CANCEL_CURRENT
     * replaces any pending intent left from an earlier request.
     */
    void restartApp() {
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        ((TrivolyApplication) getApplication()).getAppComponent().inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Logs");
        setSupportActionBar(toolbar);

        // Stays visible until the onPostExecute of LogsLoadTask hides it.
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        logText = (TextView) findViewById(R.id.log_text);
        results = realm.where(TimedEntry.class).findAll();

        // Started only after the views and injected fields are set. doInBackground reads settings
        // and realmConfig, and onPostExecute writes logText and progressBar.
        LogsLoadTask task = new LogsLoadTask(this, realmConfig);
        task.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logs, menu);

        String title;
        // The label names the action the item will perform: disable while extended logging is on,
        // enable while it is off.
        if (settings.isExtremeLogging()) {
            title = getString(R.string.log_menu_read_write_disable);
        } else {
            title = getString(R.string.log_menu_read_write_enable);
        }
        menu.findItem(R.id.read_write).setTitle(title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.read_write:
                toggleReadWrite();
                break;

            case R.id.mail:
                shareLog();
                break;

            case R.id.restart_app:
                showResetDialog();
                break;

            case R.id.clear:
                confirmClear();
                break;
        }
        // Every item is handled here and still passed on to the superclass, whose result is
        // returned unchanged.
        return super.onOptionsItemSelected(item);
    }
}
