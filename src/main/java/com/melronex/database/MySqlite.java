/*
 * Copies a bundled SQLite file from the app's assets to a fixed absolute path if no file is there
 * yet, then opens that file read-write and answers location and crop lookups as JSON array
 * strings. Callers should run createDataBase before openDB, openDB before any select method, and
 * closeDB when done, because every select method reads the shared myDatabase field. Each select
 * method binds its arguments, turns each row into one JSONObject of string values, and logs rather
 * than throws on failure.
 */
package com.melronex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySqlite extends SQLiteOpenHelper {

    /**
     * Joined to DATABANAME by plain concatenation, so the trailing slash is required, giving
     * "/data/data/com.melronex/melronex.sqlite".
     */
    public static final String DATABASEPATH = "/data/data/com.melronex/";
    /**
     * Serves as the helper's database name, the asset file name and the file name under
     * DATABASEPATH.
     */
    public static final String DATABANAME = "melronex.sqlite";

    // Database object
    public SQLiteDatabase myDatabase;

    /**
     * Used only to reach getAssets() when copying the bundled file.
     */
    public Context myContext;

    private String sSQLQuery;

    /**
     * Version 1 with no cursor factory, so the helper calls onCreate or onUpgrade only when its
     * own database is opened through getReadableDatabase or getWritableDatabase, not from openDB.
     */
    public MySqlite(Context context) {
        super(context, DATABANAME, null, 1);
        this.myContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The copy is made before the helper-supplied handle is closed.
        createDataB();
        db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only repeats the copy-if-missing step, so an existing file at the path is
        // kept, not replaced.
        onCreate(db);
    }

    /**
     * Copies the bundled database from the assets if it isn't present yet.
     */
    public void createDataBase() {
        createDataB();
    }

    public void createDataB() {
        // Only existence is checked, not content, so any file already at the path is reused as is.
        boolean mDataBaseExist = checkDB();
        if (!mDataBaseExist) {
            copyMyDatabase();
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDB() {
        File dbFile = new File(DATABASEPATH + DATABANAME);
        return dbFile.exists() && !dbFile.isDirectory();
    }

    /**
     * Copies the asset in 1024-byte chunks until read returns -1. Any exception is only logged, and
     * a partly written copy is deleted, so the next createDataBase copies it again.
     */
    public void copyMyDatabase() {
        String outFileName = DATABASEPATH + DATABANAME;
        try (InputStream mInput = myContext.getAssets().open(DATABANAME);
             OutputStream mOutput = new FileOutputStream(outFileName)) {
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }

            // Flushes before try-with-resources closes both streams.
            mOutput.flush();
        } catch (Exception e) {
            Log.e("copyMyDatabase()", e.getMessage());
            new File(outFileName).delete();
        }
    }

    public void openDB() throws SQLException {
        String myPath = DATABASEPATH + DATABANAME;
        // Without a create flag, opening fails with an SQLException subclass if the file is
        // missing, so the copy must have succeeded first.
        myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void closeDB() {
        // myDatabase stays null until openDB has run.
        myDatabase.close();

    }

    /**
     * Returns, for example, [{"state":"A","lat":"12.3","long":"45.6"}]; every column is read with
     * getString, so numbers come back as strings.
     */
    public String selectState() {
        JSONArray jaData = new JSONArray();
        String sSQLQuery = "SELECT state_master.state, state_master.lat, state_master.long FROM state_master";
        try {
            Cursor mCur = myDatabase.rawQuery(sSQLQuery, null);
            // moveToFirst is false for an empty result, leaving the array as "[]".
            if (mCur.moveToFirst()) {
                do {
                    JSONObject joData = new JSONObject();
                    joData.put("state", mCur.getString(0));
                    joData.put("lat", mCur.getString(1));
                    joData.put("long", mCur.getString(2));
                    jaData.put(joData);
                } while (mCur.moveToNext());
            }
            mCur.close();
        } catch (Exception e) {
            // On an error, only the rows added before it are returned, which is "[]" if the query
            // itself failed.
            Log.e("selectState()", e.getMessage());
        }
        return jaData.toString();
    }


    public String selectDistrict(String sState) {
        JSONArray jaData = new JSONArray();
        // GROUP BY yields one row per district; with no aggregate function, SQLite takes lat and
        // long from one of that district's rows, not a fixed one.
        String sSQLQuery = "SELECT area_master.dist, area_master.lat, area_master.`long` FROM `area_master` WHERE area_master.state = ? GROUP BY area_master.dist";
        try {
            Cursor mCur = myDatabase.rawQuery(sSQLQuery, new String[]{sState});
            if (mCur.moveToFirst()) {
                do {
                    JSONObject joData = new JSONObject();
                    joData.put("dist", mCur.getString(0));
                    joData.put("lat", mCur.getString(1));
                    joData.put("long", mCur.getString(2));
                    jaData.put(joData);
                } while (mCur.moveToNext());
            }
            mCur.close();
        } catch (Exception e) {
            Log.e("selectDistrict()", e.getMessage());
        }
        return jaData.toString();
    }

    public String selectBlock(String sState, String sDist) {
        JSONArray jaData = new JSONArray();
        // DISTINCT applies to block, lat and long together, so a block stored with two coordinate
        // pairs appears twice, ordered by block name.
        String sSQLQuery = "SELECT DISTINCT area_master.block,area_master.lat,area_master.long FROM area_master WHERE area_master.dist = ? AND area_master.state = ? ORDER BY area_master.block";
        try {
            // Argument order follows the placeholders: district first, then state.
            Cursor mCur = myDatabase.rawQuery(sSQLQuery, new String[]{sDist, sState});
            if (mCur.moveToFirst()) {
                do {
                    JSONObject joData = new JSONObject();
                    joData.put("block", mCur.getString(0));
                    joData.put("lat", mCur.getString(1));
                    joData.put("long", mCur.getString(2));
                    jaData.put(joData);
                } while (mCur.moveToNext());
            }
            mCur.close();
        } catch (Exception e) {
            Log.e("selectBlock()", e.getMessage());
        }
        return jaData.toString();
    }

    public String selectCropName() {
        JSONArray jaData = new JSONArray();
        // Every crop_master row is returned, so repeated names appear repeatedly.
        String sSQLQuery = "SELECT crop_name FROM crop_master";
        try {
            Cursor mCur = myDatabase.rawQuery(sSQLQuery, null);
            if (mCur.moveToFirst()) {
                do {
                    JSONObject joData = new JSONObject();
                    joData.put("crop_name", mCur.getString(0));
                    jaData.put(joData);
                } while (mCur.moveToNext());
            }
            mCur.close();
        } catch (Exception e) {
            Log.e("selectCropName()", e.getMessage());
        }
        return jaData.toString();
    }

    public String selectCropQuery(String cropName) {
        JSONArray jaData = new JSONArray();
        // Yields one object per row whose crop_name equals the argument exactly, so the result is
        // "[]" for an unknown name.
        String sSQLQuery = "SELECT crop_master.crop_s1, crop_master.crop_s2, crop_master.crop_s3, crop_master.crop_n FROM crop_master WHERE crop_master.crop_name = ?";
        try {
            Cursor mCur = myDatabase.rawQuery(sSQLQuery, new String[]{cropName});
            if (mCur.moveToFirst()) {
                do {
                    JSONObject joData = new JSONObject();
                    joData.put("crop_s1", mCur.getString(0));
                    joData.put("crop_s2", mCur.getString(1));
                    joData.put("crop_s3", mCur.getString(2));
                    joData.put("crop_n", mCur.getString(3));
                    jaData.put(joData);
                } while (mCur.moveToNext());
            }
            mCur.close();
        } catch (Exception e) {
            Log.e("selectCropQuery()", e.getMessage());
        }
        return jaData.toString();
    }

    public String selectCropQueryPotential(String cropName) {
        JSONArray jaData = new JSONArray();
        // Runs the same query as selectCropQuery, but renames the keys: crop_s1 to crop_hp,
        // crop_s2 to crop_mp, crop_s3 to crop_mgp and crop_n to crop_lp.
        String sSQLQuery = "SELECT crop_master.crop_s1, crop_master.crop_s2, crop_master.crop_s3, crop_master.crop_n FROM crop_master WHERE crop_master.crop_name = ?";
        try {
            Cursor mCur = myDatabase.rawQuery(sSQLQuery, new String[]{cropName});
            if (mCur.moveToFirst()) {
                do {
                    JSONObject joData = new JSONObject();
                    joData.put("crop_hp", mCur.getString(0));
                    joData.put("crop_mp", mCur.getString(1));
                    joData.put("crop_mgp", mCur.getString(2));
                    joData.put("crop_lp", mCur.getString(3));
                    jaData.put(joData);
                } while (mCur.moveToNext());
            }
            mCur.close();
        } catch (Exception e) {
            Log.e("selectCropQueryP()", e.getMessage());
        }
        return jaData.toString();
    }
}
