/*
 * Reports whether there is an active network and whether it is connected; RegisterFragment checks
 * it before and after account requests.
 */
package com.telnetro.trivoly;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a network connection.
 */
public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, and that reads as offline rather than throwing.
		return info != null && info.isConnected();
	}
}
