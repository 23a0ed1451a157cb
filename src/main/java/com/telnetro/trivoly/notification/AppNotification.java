/*
 * The row model for one app whose notifications can be forwarded. It holds the app's title, icon
 * and package name and whether that package is installed. Both constructors check installation at
 * once. partitionByInstalled checks every entry of TrivolyApplication.supportedApps again and
 * sorts them into two lists owned by the caller, which it clears first.
 */
package com.telnetro.trivoly.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.telnetro.trivoly.TrivolyApplication;

import java.util.List;

public class AppNotification extends ListItem {
    int titleRes;
    int iconRes;
    private String packageName;
    /**
     * Set only by the constructor that takes a resource; the one that takes a package string
     * leaves it at 0.
     */
    private int packageNameRes;
    private boolean installed;

    public AppNotification(Context context, @StringRes int titleRes, @DrawableRes int iconRes, @StringRes int packageNameRes) {
        super(1);

        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.packageNameRes = packageNameRes;

        packageName = context.getString(packageNameRes);
        checkInstalled(context);
    }

    public AppNotification(Context context, @StringRes int titleRes, @DrawableRes int iconRes, String packageName) {
        super(1);
        this.titleRes = titleRes;
        this.iconRes = iconRes;

        this.packageName = packageName;
        checkInstalled(context);
    }

    public static void partitionByInstalled(Context context, List<ListItem> installedList, List<ListItem> notInstalledList) {
        installedList.clear();
        notInstalledList.clear();
        for (AppNotification item : TrivolyApplication.supportedApps) {
            if (isInstalled(item.getPackageName(), context)) {
                item.setInstalled(true);
                installedList.add(item);
            } else {
                item.setInstalled(false);
                notInstalledList.add(item);
            }
        }
    }

    /**
     * Any package the PackageManager can resolve counts as installed; only NameNotFoundException
     * means it is absent.
     */
    public static boolean isInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    @StringRes
    public int getNameResId() {
        return titleRes;
    }

    /**
     * Can only lower the type to 2. An installed app keeps the type 1 that the constructor gave
     * it.
     */
    void checkInstalled(Context context) {
        this.installed = isInstalled(this.packageName, context);
        if (!this.installed) {
            super.setType(2);
        }
    }

    /**
     * Sets type 1 for an installed app and type 2 for one that is not.
     */
    public void setInstalled(boolean installed) {
        if (installed) {
            super.setType(1);
        } else {
            super.setType(2);
        }
        this.installed = installed;
    }

    @DrawableRes
    public int getIconResId() {
        return iconRes;
    }

    public String getPackageName() {
        return packageName;
    }
}
