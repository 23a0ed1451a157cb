/*
 * Binder that ConnectionService returns from onBind; a client in the same process casts to it and
 * calls getService to reach the service object directly.
 */
package com.telnetro.trivoly.connectivity;

import android.os.Binder;

/**
 * Class to bind the ConnectionService
 */
public class ConnectionBinder extends Binder {
  final ConnectionService service;

  public ConnectionBinder(ConnectionService service) {
    this.service = service;
  }

  public ConnectionService getService() {
    return service;
  }
}
