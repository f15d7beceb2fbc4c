/*
 * Robolectric tests drive MainActivity through its State, District, Block and map-type spinners,
 * its submit button, its settings menu and its no-internet dialogs, then check the intent it sends
 * and what MainMapActivity loads from it. Each test deletes the database file first, so data comes
 * from the shipped copy again. The helpers idle the main looper after each selection so the
 * spinner listeners refill the next level before assertions. setOnline swaps the shadowed active
 * network between the one present at startup and null.
 */
package com.melronex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.melronex.R;
import com.melronex.database.MySqlite;
import com.melronex.receiver.ConnectivityReceiver;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured once from Robolectric's default connected network, so setOnline(true) can put it
     * back after going offline.
     */
    private final NetworkInfo online = cm.getActiveNetworkInfo();

    @Before
    public void freshDatabase() {
        // The host makes the app's data folder on a device; here the test does
        new File(MySqlite.DATABASEPATH).mkdirs();
        // Removing the file makes a later copy start from the shipped rows, so edits such as the
        // Goa insert don't carry into other tests.
        new File(MySqlite.DATABASEPATH + MySqlite.DATABANAME).delete();
    }

    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.melronex");
        // Checks that the manifest's launcher entry points at MainActivity; setup() then takes the
        // activity through create, start and resume.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static String items(Spinner spinner) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Joins every item, placeholder included, with ", ", as in "Select State, Maharashtra,
            // Karnataka".
            items.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
        }
        return items.toString();
    }

    private static Spinner select(MainActivity activity, int id, int position) {
        Spinner spinner = activity.findViewById(id);
        spinner.setSelection(position);
        // setSelection only posts the selection callback; idling the main looper runs it, so the
        // next spinner is refilled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return spinner;
    }

    private static Intent submit(MainActivity activity) {
        activity.findViewById(R.id.submit_button).performClick();
        // Returns and consumes the intent the click started, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void setOnline(boolean isOnline) {
        // Null means no active network, which Developer.isConnectingToInternet reports as false.
        shadowOf(cm).setActiveNetworkInfo(isOnline ? online : null);
    }

    @Test
    public void launcherOpensHomeScreen() {
        MainActivity activity = start();
        Spinner stat = activity.findViewById(R.id.stat_spinner);
        TextView version = activity.findViewById(R.id.versionName);
        System.out.println("Home screen: [" + items(stat) + "] [" + items(activity.findViewById(R.id.dist_spinner))
                + "] [" + items(activity.findViewById(R.id.block_spinner)) + "] [" + items(activity.findViewById(R.id.type_spinner))
                + "] " + ((TextView) activity.findViewById(R.id.submit_button)).getText() + ", " + version.getText());
        assertEquals("Select State, Maharashtra, Karnataka", items(stat));
        assertEquals("Select District", items(activity.findViewById(R.id.dist_spinner)));
        assertEquals("Select Block", items(activity.findViewById(R.id.block_spinner)));
        assertEquals("Soil, LandUse, CropSuitability", items(activity.findViewById(R.id.type_spinner)));
        assertEquals("Submit", ((TextView) activity.findViewById(R.id.submit_button)).getText().toString());
        assertTrue(activity.findViewById(R.id.home_setting).isShown());
        assertEquals("Version 1.0", version.getText().toString());
        // The device is online at launch, so no dialog may be showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void choosingALevelListsTheNextAndAPlaceholderClearsThem() {
        MainActivity activity = start();
        // Position 0 is the placeholder, so position 2 is Karnataka.
        select(activity, R.id.stat_spinner, 2);
        assertEquals("Select District, Belagavi, Dharwad", items(activity.findViewById(R.id.dist_spinner)));
        select(activity, R.id.dist_spinner, 2);
        assertEquals("Select Block, Hubli, Kalghatgi", items(activity.findViewById(R.id.block_spinner)));

        // Going back to the State placeholder resets both levels below to their placeholders.
        select(activity, R.id.stat_spinner, 0);
        assertEquals("Select District", items(activity.findViewById(R.id.dist_spinner)));
        assertEquals("Select Block", items(activity.findViewById(R.id.block_spinner)));
    }

    @Test
    public void submitSendsTheChosenBlock() {
        MainActivity activity = start();
        select(activity, R.id.stat_spinner, 1);
        select(activity, R.id.dist_spinner, 2);
        select(activity, R.id.block_spinner, 2);
        // These positions pick Maharashtra, Pune, Mulshi and LandUse. The deepest level's key,
        // BLOCK, is sent as type and also names the extra that holds Mulshi.
        select(activity, R.id.type_spinner, 1);
        Intent res = submit(activity);
        assertEquals(MainMapActivity.class.getName(), res.getComponent().getClassName());
        assertEquals("18.5246", res.getStringExtra("lat"));
        assertEquals("73.5147", res.getStringExtra("lon"));
        assertEquals("Maharashtra/Pune/Mulshi", res.getStringExtra("STAT") + "/" + res.getStringExtra("DIST") + "/" + res.getStringExtra("BLOCK"));
        assertEquals("LandUse", res.getStringExtra("Reference"));
        assertEquals("BLOCK", res.getStringExtra("type"));
    }

    @Test
    public void submitSendsTheDeepestLevelChosen() {
        MainActivity activity = start();
        // With nothing chosen, submit sends COUNTRIES with "0.0" coordinates.
        Intent res = submit(activity);
        assertEquals("COUNTRIES 0.0 0.0", res.getStringExtra("type") + " " + res.getStringExtra("lat") + " " + res.getStringExtra("lon"));
        select(activity, R.id.stat_spinner, 2);
        res = submit(activity);
        assertEquals("STAT 15.3173 75.7139", res.getStringExtra("type") + " " + res.getStringExtra("lat") + " " + res.getStringExtra("lon"));
        select(activity, R.id.dist_spinner, 1);
        res = submit(activity);
        assertEquals("DIST Belagavi", res.getStringExtra("type") + " " + res.getStringExtra("DIST"));
        // Either of two latitudes is accepted, so this test does not pin which Belagavi
        // coordinates are sent.
        assertTrue(res.getStringExtra("lat").equals("15.6394") || res.getStringExtra("lat").equals("16.7270"));
    }

    @Test
    public void aLevelWithNothingBelowClearsTheOldChoice() {
        MySqlite myS = new MySqlite(app);
        myS.createDataBase();
        myS.openDB();
        // Adds a fourth state, Goa, reached at position 3, with no districts under it.
        myS.myDatabase.execSQL("INSERT INTO state_master VALUES (?, ?, ?)", new Object[]{"Goa", "15.2993", "74.1240"});
        MainActivity activity = start();
        select(activity, R.id.stat_spinner, 1);
        select(activity, R.id.dist_spinner, 2);
        select(activity, R.id.block_spinner, 2);
        // Nashik's blocks query now comes back empty
        myS.myDatabase.delete("area_master", "dist = ?", new String[]{"Nashik"});
        myS.closeDB();
        // Choosing Nashik now lists no blocks, so the old Mulshi choice must drop and submit falls
        // back to DIST.
        select(activity, R.id.dist_spinner, 1);
        assertEquals("Select Block", items(activity.findViewById(R.id.block_spinner)));
        Intent res = submit(activity);
        assertEquals("DIST Nashik", res.getStringExtra("type") + " " + res.getStringExtra("DIST"));

        // Goa has no districts, so the District spinner resets and submit sends STAT with Goa's
        // own latitude.
        select(activity, R.id.stat_spinner, 3);
        assertEquals("Select District", items(activity.findViewById(R.id.dist_spinner)));
        res = submit(activity);
        assertEquals("STAT Goa 15.2993", res.getStringExtra("type") + " " + res.getStringExtra("STAT") + " " + res.getStringExtra("lat"));
    }

    @Test
    public void mapScreenShowsTheChosenPlace() {
        MainActivity activity = start();
        // The submitted intent is fed straight into MainMapActivity, so both screens are tested
        // together.
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class, submit(activity)).setup().get();
        assertEquals("Soil", map.getTitle().toString());
        // With nothing chosen, the title is just the reference and the box is the fixed
        // whole-country one.
        assertEquals("http://203.0.113.10/gis/rest/services/mobile/Soil/MapServer/export?bbox=68,6,98,38&bboxSR=4326&f=image", loadedUrl(map));

        select(activity, R.id.stat_spinner, 1);
        select(activity, R.id.dist_spinner, 2);
        select(activity, R.id.block_spinner, 2);
        map = Robolectric.buildActivity(MainMapActivity.class, submit(activity)).setup().get();
        assertEquals("Mulshi - Soil", map.getTitle().toString());
        String url = loadedUrl(map);
        assertTrue(url, url.startsWith("http://203.0.113.10/gis/rest/services/mobile/Soil/MapServer/export?bbox=") && url.endsWith("&bboxSR=4326&f=image"));
        // Takes the four numbers between "bbox=" (five characters) and the first "&".
        String[] box = url.substring(url.indexOf("bbox=") + 5, url.indexOf("&")).split(",");
        // Mulshi's lon 73.5147 and lat 18.5246, each shifted by the block size 0.1, in
        // minLon,minLat,maxLon,maxLat order. The tolerance absorbs floating tails from
        // double-to-string concatenation.
        double[] expected = {73.4147, 18.4246, 73.6147, 18.6246};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], Double.parseDouble(box[i]), 1e-9);
        }
    }

    private static String loadedUrl(MainMapActivity map) {
        ViewGroup content = map.findViewById(android.R.id.content);
        // MainMapActivity sets its WebView as the whole content view, so it is the first child of
        // android.R.id.content.
        return shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void settingsMenuExitFinishesHomeScreen() {
        MainActivity activity = start();
        activity.findViewById(R.id.home_setting).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popupMenu).isShowing());
        assertEquals("Exit", popupMenu.getMenu().getItem(0).getTitle().toString());
        // Fires the item's click listener as a tap would.
        popupMenu.getMenu().performIdentifierAction(popupMenu.getMenu().getItem(0).getItemId(), 0);
        assertTrue(activity.isFinishing());
    }

    /**
     * Taps the positive button, expects the "Please wait..." dialog and waits for it to close. It
     * then returns the newest dialog, so callers can see whether another alert followed.
     */
    private static Dialog retry(AlertDialog noInternet) throws InterruptedException {
        noInternet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Please wait...", shadowOf(progress).getMessage().toString());
        // hold() waits eight seconds on its own thread before it posts the check
        for (int i = 0; i < 300 && progress.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void offlineStartShowsNoInternetUntilRetryFindsAConnection() throws InterruptedException {
        setOnline(false);
        start();
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noInternet.isShowing());
        assertEquals("No Internet Connection", shadowOf(noInternet).getTitle().toString());
        // The alert is not cancelable, so Back can't dismiss it.
        assertFalse(shadowOf(noInternet).isCancelable());

        AlertDialog again = (AlertDialog) retry(noInternet);
        // Each failed retry builds a fresh alert rather than showing the old one again.
        assertNotSame(noInternet, again);
        assertTrue(again.isShowing());
        assertEquals("No Internet Connection", shadowOf(again).getTitle().toString());

        setOnline(true);
        // Once online, a retry leaves no dialog showing.
        assertFalse(retry(again).isShowing());
    }

    @Test
    public void retryThenLeavingShowsNothingOnTheLeftScreen() throws InterruptedException {
        setOnline(false);
        MainActivity activity = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The screen is left before hold()'s eight seconds are up
        activity.finish();
        // Sleeps past the eight seconds, then idles, so any posted check has had its chance to
        // run.
        Thread.sleep(9000);
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog is still the latest, so no alert was raised on the finished screen.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void connectivityChangeReachesHomeScreenThroughReceiver() {
        start();
        // The device is online at launch, so no alert has been built yet.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        final Boolean[] heard = {null};
        // Swaps the static listener for one that records what the receiver reports. It is reset to
        // null afterwards so it does not leak into other tests.
        ConnectivityReceiver.connectivityReceiverListener = new ConnectivityReceiver.ConnectivityReceiverListener() {
            @Override
            public void onNetworkConnectionChanged(boolean isConnected) {
                heard[0] = isConnected;
            }
        };
        setOnline(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityReceiver.connectivityReceiverListener = null;
        assertEquals(Boolean.FALSE, heard[0]);
        // The home screen still raises its no-internet alert.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
