/*
 * On each broadcast it receives, it reads the active network from ConnectivityManager and counts a
 * null network, or one neither connected nor connecting, as offline. It passes the result to the
 * static listener if one is set, then re-broadcasts it as ACTION_INTENT_CONNECTION_ERROR or
 * ACTION_INTENT_INTERNET_AVAILABLE.
 */
package com.melronex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener set from outside gets results from every receiver instance; while it
     * is null, the listener call is skipped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;
    Context context;

    @Override
    public void onReceive(Context context, Intent arg1) {
        this.context = context;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }

        if (!isConnected) {
            Intent intent = new Intent();
            intent.setAction("ACTION_INTENT_CONNECTION_ERROR");
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("ACTION_INTENT_INTERNET_AVAILABLE");
            context.sendBroadcast(intent);
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

}
