/*
 * Lets the user narrow a place from state to district to block through three chained spinners,
 * then opens MainMapActivity with the coordinates of the deepest level chosen. init opens the
 * local database and puts a placeholder at index 0 of each name list. onCreate then loads the
 * states, and each state or district pick reloads the level below or resets it. Each level keeps a
 * name list that backs its spinner and a parallel BlockModel list holding coordinates, which the
 * submit handler searches by name. Connectivity is checked at start, on two broadcast actions and
 * in a retry loop driven by a blocking dialog.
 */
package com.melronex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melronex.R;
import com.melronex.beans.BlockModel;
import com.melronex.database.MySqlite;
import com.melronex.utils.Developer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * The current pick at each level, copied from the matching name list whenever a spinner
     * reports a selection; an empty string or the placeholder text means that level was not
     * chosen.
     */
    String statName = "", distName = "", blockName = "";
    Spinner stat_spinner, dist_spinner, block_spinner, type_spinner;
    Button submit_button;
    /**
     * Coordinate records for the loaded states, districts and blocks, in the same order as the
     * names added to the spinner lists but without the placeholder entry.
     */
    ArrayList<BlockModel> blockModelArrayList, distModelArrayList, statModelArrayList;
    /**
     * Spinner backing lists; index 0 always holds the placeholder, so item i of a spinner maps to
     * entry i here.
     */
    ArrayList<String> statArray, districtArray, blockArray;
    MySqlite myS;
    ImageView home_setting;
    TextView versionName;

    /**
     * Views, lists and database must exist before listeners are attached and states are read,
     * which is why init runs before registerEvent and getStatRequest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();
        registerEvent();
        getStatRequest();
        isInternetAvailable();
    }

    private void init() {
        if (myS == null) {
            myS = new MySqlite(MainActivity.this);
        }
        // The database is opened here and stays open until onDestroy closes it, so every select
        // call made while the screen lives uses this one connection.
        myS.createDataBase();
        myS.openDB();

        stat_spinner = findViewById(R.id.stat_spinner);
        dist_spinner = findViewById(R.id.dist_spinner);
        block_spinner = findViewById(R.id.block_spinner);
        type_spinner = findViewById(R.id.type_spinner);
        submit_button = findViewById(R.id.submit_button);
        home_setting = findViewById(R.id.home_setting);
        versionName = findViewById(R.id.versionName);

        String version_name = Developer.getVersion(MainActivity.this);
        // An empty or null version hides the label instead of showing a bare "Version ".
        if (TextUtils.equals(version_name, "") || TextUtils.equals(version_name, null)) {
            versionName.setVisibility(View.GONE);
        } else {
            versionName.setVisibility(View.VISIBLE);
            versionName.setText("Version " + version_name);
        }

        blockModelArrayList = new ArrayList<BlockModel>();
        distModelArrayList = new ArrayList<BlockModel>();
        statModelArrayList = new ArrayList<BlockModel>();

        statArray = new ArrayList<String>();
        districtArray = new ArrayList<String>();
        blockArray = new ArrayList<String>();

        // These placeholders sit at index 0 of each list, and the listeners and submit handler
        // compare against this exact text.
        statArray.add("Select State");
        districtArray.add("Select District");
        blockArray.add("Select Block");
    }

    private void registerEvent() {
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the type spinner's current item, so the type spinner must have at
                // least one item when submit is pressed.
                String Reference = type_spinner.getSelectedItem().toString();

                // Branches go from coarsest to finest: the first level still unpicked decides the
                // map type. With no state the map is sent lat and lon "0.0" and type COUNTRIES.
                if (statName.equals("Select State") || statName.equals("")) {
                    Intent res = new Intent(MainActivity.this, MainMapActivity.class);
                    res.putExtra("lat", "0.0");
                    res.putExtra("lon", "0.0");
                    res.putExtra("STAT", "" + statName);
                    res.putExtra("DIST", "" + distName);
                    res.putExtra("BLOCK", "" + blockName);
                    res.putExtra("Reference", "" + Reference);
                    res.putExtra("type", "COUNTRIES");
                    startActivity(res);
                } else if (distName.equals("Select District") || distName.equals("")) {
                    Intent res = new Intent(MainActivity.this, MainMapActivity.class);
                    res.putExtra("lat", getlat_S(statName));
                    res.putExtra("lon", getlong_S(statName));
                    res.putExtra("STAT", "" + statName);
                    res.putExtra("DIST", "" + distName);
                    res.putExtra("BLOCK", "" + blockName);
                    res.putExtra("Reference", "" + Reference);
                    res.putExtra("type", "STAT");
                    startActivity(res);
                } else if (blockName.equals("Select Block") || blockName.equals("")) {
                    Intent res = new Intent(MainActivity.this, MainMapActivity.class);
                    res.putExtra("lat", getlat_D(distName));
                    res.putExtra("lon", getlong_D(distName));
                    res.putExtra("STAT", "" + statName);
                    res.putExtra("DIST", "" + distName);
                    res.putExtra("BLOCK", "" + blockName);
                    res.putExtra("Reference", "" + Reference);
                    res.putExtra("type", "DIST");
                    startActivity(res);
                } else {
                    Intent res = new Intent(MainActivity.this, MainMapActivity.class);
                    res.putExtra("lat", getlat_B(blockName));
                    res.putExtra("lon", getlong_B(blockName));
                    res.putExtra("STAT", "" + statName);
                    res.putExtra("DIST", "" + distName);
                    res.putExtra("BLOCK", "" + blockName);
                    res.putExtra("Reference", "" + Reference);
                    res.putExtra("type", "BLOCK");
                    startActivity(res);
                }
            }
        });

        stat_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes statArray directly, which works because the spinner adapter
                // was built from this same list.
                statName = statArray.get(i);

                // Choosing a real state reloads districts. Going back to the placeholder clears
                // both lower spinners, so a stale district or block list is not left on screen.
                if (!statName.equals("Select State") && !statName.equals("")) {
                    getDistrictRequest(statName);
                } else {
                    spiClearDistrict();
                    spiClearBlock();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        dist_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // After spiClearDistrict the spinner shows a one-item list, but position 0 of
                // districtArray is still the placeholder, so distName still reads "Select
                // District".
                distName = districtArray.get(i);

                if (!distName.equals("Select District") && !distName.equals("")) {
                    getBlockRequest(statName, distName);
                } else {
                    spiClearBlock();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        block_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Blocks have no level below, so only the name is recorded. Submit uses it later
                // to look up coordinates.
                blockName = blockArray.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        home_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Developer.showOptionMenu(MainActivity.this, view);
            }
        });
    }

    /**
     * The helper is expected to return a JSON array of objects with state, lat and long fields. If
     * any entry is malformed, the catch shows a toast and the spinner keeps whatever it had.
     */
    private void getStatRequest() {
        String result = myS.selectState();
        // An empty string, null or the literal text "null" means there is nothing to load, and the
        // method returns silently.
        if (!TextUtils.equals(result, "") && !TextUtils.equals(result, null) && !TextUtils.equals(result, "null")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {

                    // Only the model list is cleared here. statArray keeps its placeholder and
                    // gets new names appended, which keeps index i+1 of statArray aligned with
                    // index i of the models.
                    statModelArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String stat = jsonObject.getString("state");
                        String lat = jsonObject.getString("lat");
                        String lon = jsonObject.getString("long");

                        statArray.add(stat);

                        BlockModel model = new BlockModel();
                        model.setBlock(stat);
                        model.setLatitude(lat);
                        model.setLongitude(lon);
                        statModelArrayList.add(model);
                    }
                    // A fresh adapter over the full list replaces the spinner's contents, with the
                    // placeholder first.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, statArray);
                    stat_spinner.setAdapter(arrayAdapter);
                }
            } catch (Exception e) {
                // A parse or field error, such as a missing long key, lands here. The message
                // speaks of the server although the data came from the local database.
                Toast.makeText(MainActivity.this, "Unable to connect server,Please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as getStatRequest, but here the district list is rebuilt from scratch each time.
     * For example, picking state A and then state B leaves only B's districts after the
     * placeholder.
     */
    private void getDistrictRequest(String stat) {
        String result = myS.selectDistrict(stat);
        if (!TextUtils.equals(result, "") && !TextUtils.equals(result, null) && !TextUtils.equals(result, "null")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {

                    distModelArrayList.clear();
                    districtArray.clear();
                    districtArray.add("Select District");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String district = jsonObject.getString("dist");
                        String lat = jsonObject.getString("lat");
                        String lon = jsonObject.getString("long");

                        districtArray.add(district);

                        BlockModel model = new BlockModel();
                        model.setBlock(district);
                        model.setLatitude(lat);
                        model.setLongitude(lon);
                        distModelArrayList.add(model);
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, districtArray);
                    dist_spinner.setAdapter(arrayAdapter);
                } else {
                    // A state with an empty district array resets the district spinner to the
                    // placeholder.
                    spiClearDistrict();
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "Unable to connect server,Please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Blocks are filtered by both state and district names, and the block list is rebuilt the same
     * way as the district list.
     */
    private void getBlockRequest(String stat, String district) {
        String result = myS.selectBlock(stat, district);
        if (!TextUtils.equals(result, "") && !TextUtils.equals(result, null) && !TextUtils.equals(result, "null")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray.length() > 0) {

                    blockModelArrayList.clear();
                    blockArray.clear();
                    blockArray.add("Select Block");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String block = jsonObject.getString("block");
                        String lat = jsonObject.getString("lat");
                        String lon = jsonObject.getString("long");

                        blockArray.add(block);

                        BlockModel model = new BlockModel();
                        model.setBlock(block);
                        model.setLatitude(lat);
                        model.setLongitude(lon);
                        blockModelArrayList.add(model);
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, blockArray);
                    block_spinner.setAdapter(arrayAdapter);
                } else {
                    // An empty block array resets the block spinner to its placeholder.
                    spiClearBlock();
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "Unable to connect server,Please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A spinner-only reset: the adapter gets a new one-item list, while districtArray and
     * distModelArrayList keep their old contents.
     */
    public void spiClearDistrict() {
        ArrayList<String> names = new ArrayList<>();
        names.add("Select District");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, names);
        dist_spinner.setAdapter(arrayAdapter);
    }

    public void spiClearBlock() {
        ArrayList<String> names = new ArrayList<>();
        names.add("Select Block");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, names);
        block_spinner.setAdapter(arrayAdapter);
    }

    /**
     * A linear search by name in which the first match wins. If two blocks share a name, both
     * lookups return the earlier entry's coordinates.
     */
    public String getlat_B(String block) {
        for (int i = 0; i < blockModelArrayList.size(); i++) {
            if (TextUtils.equals(block, blockModelArrayList.get(i).getBlock())) {
                return blockModelArrayList.get(i).getLatitude();
            }
        }
        // An unknown name, including the placeholder, yields "0.0", the same value submit sends
        // when no state is chosen.
        return "0.0";
    }

    public String getlong_B(String block) {
        for (int i = 0; i < blockModelArrayList.size(); i++) {
            if (TextUtils.equals(block, blockModelArrayList.get(i).getBlock())) {
                return blockModelArrayList.get(i).getLongitude();
            }
        }
        return "0.0";
    }

    public String getlat_D(String district) {
        for (int i = 0; i < distModelArrayList.size(); i++) {
            if (TextUtils.equals(district, distModelArrayList.get(i).getBlock())) {
                return distModelArrayList.get(i).getLatitude();
            }
        }
        return "0.0";
    }

    public String getlong_D(String district) {
        for (int i = 0; i < distModelArrayList.size(); i++) {
            if (TextUtils.equals(district, distModelArrayList.get(i).getBlock())) {
                return distModelArrayList.get(i).getLongitude();
            }
        }
        return "0.0";
    }

    public String getlat_S(String stat) {
        for (int i = 0; i < statModelArrayList.size(); i++) {
            if (TextUtils.equals(stat, statModelArrayList.get(i).getBlock())) {
                return statModelArrayList.get(i).getLatitude();
            }
        }
        return "0.0";
    }

    public String getlong_S(String stat) {
        for (int i = 0; i < statModelArrayList.size(); i++) {
            if (TextUtils.equals(stat, statModelArrayList.get(i).getBlock())) {
                return statModelArrayList.get(i).getLongitude();
            }
        }
        return "0.0";
    }

    /**
     * The check only acts when there is no connection. It then shows a dialog whose Retry button
     * starts hold, so the check repeats until a connection is found.
     */
    public void isInternetAvailable() {
        boolean isInternet = Developer.isConnectingToInternet(MainActivity.this);
        if (!isInternet) {
            final AlertDialog alertDialog = new AlertDialog.Builder(
                    MainActivity.this).create();
            alertDialog.setTitle("No Internet Connection");
            alertDialog.setMessage("Sorry, no internet connectivity detected. Please reconnect and try again");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            // The dialog cannot be cancelled, so the only way out is Retry, which leads back to
            // this check after hold's delay.
            alertDialog.setCancelable(false);
            alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    hold();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Both actions trigger the same recheck, so a broadcast either way shows the dialog only if
     * the connection is actually down.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_INTENT_CONNECTION_ERROR")) {
                isInternetAvailable();
            } else if (action.equals("ACTION_INTENT_INTERNET_AVAILABLE")) {
                isInternetAvailable();
            }
        }
    }

    // Shows a progress dialog for eight seconds, then checks the connection again
    public void hold() {
        Developer.showDialog(MainActivity.this);
        final Handler mHandler = new Handler();
        // The wait runs on a worker thread so the UI stays responsive during the eight-second
        // pause.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(8000);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
                // mHandler was created on the calling thread, which is the UI thread when hold
                // comes from the dialog button, so hiding the dialog and rechecking happen there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A screen that was left or rebuilt has lost its window, so nothing is
                        // hidden or shown on it.
                        if (isFinishing() || isChangingConfigurations()) {
                            return;
                        }
                        Developer.hideDialog();
                        isInternetAvailable();
                    }
                });
            }
        });
        mThread.start();
    }

    /**
     * Builds a fresh receiver for the two connectivity actions and calls the framework's
     * two-argument registerReceiver. Any exception is swallowed.
     */
    public void registerReceiver() {
        try {
            receiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_INTENT_CONNECTION_ERROR");
            filter.addAction("ACTION_INTENT_INTERNET_AVAILABLE");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Holds the receiver that was last registered so that onStop can unregister it.
     */
    private MessageReceiver receiver;

    /**
     * Registering in onStart and unregistering in onStop means broadcasts are received only while
     * the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver();
    }

    /**
     * The null check covers the case where registration never produced a receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * This closes the database that init opened, ending the connection the select calls relied on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myS.closeDB();
    }

}
