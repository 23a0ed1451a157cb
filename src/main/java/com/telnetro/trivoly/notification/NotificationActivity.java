/*
 * Lists the notification sources that can be forwarded, in four parts. First a defaults section
 * with the phone's dialer and a messenger entry, then installed supported apps, then supported
 * apps that are not installed, and finally a row for requesting a missing app. onCreate asks for
 * phone-state permission and notification-listener access, then wires a RecyclerView to a
 * NotificationAdapter. The list itself is built in refreshList, which runs on every onResume,
 * so install state is checked again each time. The scroll position is saved as a layout manager
 * Parcelable and reapplied before the list is refilled.
 */
package com.telnetro.trivoly.notification;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.telnetro.trivoly.BaseActivity;
import com.telnetro.trivoly.DividerItemDecoration;
import com.telnetro.trivoly.PermissionUtils;
import com.telnetro.trivoly.R;
import com.telnetro.trivoly.TrivolyApplication;
import com.telnetro.trivoly.log.LogsActivity;
import com.telnetro.trivoly.picker.SelectionCallback;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity implements SelectionCallback {
    /**
     * These lists are reused on each call. partitionByInstalled clears installedApps and
     * supportedApps, and refreshList clears items, before refilling them, so repeated resumes
     * do not duplicate rows.
     */
    List<ListItem> installedApps = new ArrayList<>();
    List<ListItem> supportedApps = new ArrayList<>();
    List<ListItem> items = new ArrayList<>();

    RecyclerView recyclerView;
    NotificationAdapter adapter;
    private Parcelable listState;

    private LinearLayoutManager layoutManager;

    /**
     * Rebuilds the whole list in display order. Each HeaderItem comes before its section, and the
     * MissingAppItem always comes last. The entries in installedApps and supportedApps are the
     * shared TrivolyApplication.supportedApps objects, and their installed flag is updated in
     * place.
     */
    void refreshList() {
        AppNotification.partitionByInstalled(this, installedApps, supportedApps);

        items.clear();
        items.add(new HeaderItem(R.string.defaults));

        // do not add dialer app notification if no default dialer app
        String defaultDialerPackage = TrivolyApplication.getDefaultDialerPackage(this);
        if (defaultDialerPackage != null) {
            // This dialer row uses the constructor that takes a package string, because the name
            // is only known at runtime. The messenger's package comes from a string resource.
            AppNotification dialer = new AppNotification(this, R.string.dialer, R.drawable.dialer, defaultDialerPackage);
            items.add(dialer);
        }

        // The constructor resolves the package name and checks installation right away, so a
        // messenger that is not installed gets type 2.
        AppNotification messenger = new AppNotification(this, R.string.messenger, R.drawable.messenger, R.string.messenger_package);
        items.add(messenger);

        items.add(new HeaderItem(R.string.installed));
        items.addAll(installedApps);

        items.add(new HeaderItem(R.string.supported));
        items.addAll(supportedApps);

        items.add(new MissingAppItem(R.string.missing_an_app));

        adapter.setItems(items);
    }

    @Override
    public void onSelectionMade() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_notification);
        setupDrawers(savedInstanceState, true);

        setSuppressSoftwareCheck(true);

        setTitle(R.string.notifications);


        PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, true,
                getString(R.string.marshmallow_phone_rationale), 706);
        // Shows its dialog only when this app is not yet listed as an enabled notification
        // listener.
        TrivolyNotificationListener.promptForAccess(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_notifications);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if ("live".equals("dev")) {
            getMenuInflater().inflate(R.menu.menu_notification, menu);
        }
        return true;
    }

    /**
     * Every menu item opens LogsActivity, whatever its id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, LogsActivity.class);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("NotifActivity", "onRestoreInstanceState");
        // Restore state members from saved instance
        listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onRestoreInstanceState runs before onResume, so a restored position is applied here; the
        // list is then refilled by refreshList.
        if (listState != null) {
            layoutManager.onRestoreInstanceState(listState);
        }
        refreshList();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Log.e("NotifActivity", "onSaveInstanceState");
        // Save list state
        listState = layoutManager.onSaveInstanceState();
        savedInstanceState.putParcelable("LIST_STATE_KEY", listState);
    }
}
