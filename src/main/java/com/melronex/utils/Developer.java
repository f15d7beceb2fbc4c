/*
 * Static helpers for the activities: the app's version text, a network check, one shared progress
 * dialog and a settings popup. showDialog and hideDialog work through the same static field, so
 * hideDialog needs a prior showDialog and dismisses only the newest dialog.
 */
package com.melronex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class Developer {

    /**
     * Static, so hideDialog can dismiss the dialog that the last showDialog opened.
     */
    private static ProgressDialog progressDialog;

    /**
     * Returns the versionName of the manifest, or "" when it can't be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the active network as ConnectivityReceiver does.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, as when offline, makes the result false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void showDialog(Context context) {
        // Each call builds a new dialog and replaces the field, so an earlier one can no longer be
        // reached from here.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    public static void hideDialog() {
        progressDialog.dismiss();
    }

    /**
     * Pops the settings menu on the given view. Its only option, Exit, finishes the activity
     * that opened it.
     */
    public static void showOptionMenu(final Context context, View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenu().add("Exit");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ((Activity) context).finish();
                // Returning true marks the click as handled.
                return true;
            }
        });
        popupMenu.show();
    }
}
