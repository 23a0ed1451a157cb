/*
 * Binds to ConnectionService when constructed and keeps the service reference once the connection
 * arrives. The connection is asynchronous: onServiceConnected fills connectionService, sets bound
 * and sends ACTION_ON_SERVICE_CONNECTED so callers know when to use it. ensureConnected reports
 * whether the service is usable and, if not, starts another bind.
 */
package com.telnetro.trivoly.connectivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class ConnectionHelper {
  boolean bound;
  public ConnectionService connectionService;
  Context context;

  private ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
      // Bound to ConnectionService, cast the IBinder and get the service instance
      ConnectionBinder binder = (ConnectionBinder) service;
      ConnectionHelper.this.connectionService = binder.getService();
      bound = true;

      context.sendBroadcast(new Intent("com.telnetro.trivoly.ACTION_ON_SERVICE_CONNECTED"));
      Log.wtf("ConnectionHelper", "onServiceConnected connectionService: " + connectionService);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      Log.e("ConnectionHelper", "onServiceDisconnected connectionService: " + connectionService);
      // connectionService keeps its old reference here, which is why ensureConnected checks bound
      // as well.
      bound = false;
    }
  };

  public ConnectionHelper(Context context) {
    Log.wtf("ConnectionHelper", "Constructor called");
    this.context = context;
    bindConnectionService();
  }

  public void bindConnectionService() {
    Intent connectionIntent = new Intent(context, ConnectionService.class);
    // BIND_AUTO_CREATE starts the service if it is not running; every call reuses the same
    // ServiceConnection.
    context.bindService(connectionIntent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  public boolean ensureConnected() {
    Log.i("ConnectionHelper", "isConnectionServiceBound mBound: " + bound + ", connectionService: " + connectionService);
    // Returns false at once, because binding completes later; callers can retry after the
    // connected broadcast.
    if(!bound || connectionService == null) {
      Log.i("ConnectionHelper", "Calling init");
      bindConnectionService();
      return false;
    }
    return true;
  }
}
