/*
 * Reports whether the system's active network is connected. It answers false when there is no
 * connectivity service, no active network, or a network that is not connected.
 */
package com.cyvelio.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. The screens check it before each request and
 * show their retry pane when it is false.
 */
public class CheckInternetConnection {
  Context context;

  public CheckInternetConnection(Context context) {
    this.context = context;
  }

  public boolean isConnectingToInternet() {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A device without the service counts as offline instead of throwing.
    if (connectivityManager == null) return false;
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }
}
