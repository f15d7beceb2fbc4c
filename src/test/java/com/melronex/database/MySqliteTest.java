/*
 * Checks MySqlite against its shipped database: the JSON text that the select methods return for
 * known and unknown names, and that a copy which fails partway leaves nothing checkDB accepts.
 * Before each test the database file is deleted, copied fresh with createDataBase and opened.
 */
package com.melronex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySqliteTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own helper on the
     * Robolectric application.
     */
    private final MySqlite myS = new MySqlite(RuntimeEnvironment.getApplication());

    @Before
    public void freshDatabase() {
        new File(MySqlite.DATABASEPATH).mkdirs();
        new File(MySqlite.DATABASEPATH + MySqlite.DATABANAME).delete();
        myS.createDataBase();
        myS.openDB();
    }

    @Test
    public void selectsReturnTheShippedRows() {
        // Results are JSON array text with keys per query and rows in the order returned;
        // coordinates stay strings.
        assertEquals("[{\"state\":\"Maharashtra\",\"lat\":\"19.7515\",\"long\":\"75.7139\"},{\"state\":\"Karnataka\",\"lat\":\"15.3173\",\"long\":\"75.7139\"}]", myS.selectState());
        assertEquals("[{\"block\":\"Haveli\",\"lat\":\"18.4920\",\"long\":\"73.9580\"},{\"block\":\"Mulshi\",\"lat\":\"18.5246\",\"long\":\"73.5147\"}]", myS.selectBlock("Maharashtra", "Pune"));
        assertEquals("[{\"crop_name\":\"Rice\"},{\"crop_name\":\"Cotton\"}]", myS.selectCropName());
        assertEquals("[{\"crop_s1\":\"Deep black soil\",\"crop_s2\":\"Medium black soil\",\"crop_s3\":\"Shallow black soil\",\"crop_n\":\"Gravelly\"}]", myS.selectCropQuery("Cotton"));
        assertEquals("[{\"crop_hp\":\"Deep black soil\",\"crop_mp\":\"Medium black soil\",\"crop_mgp\":\"Shallow black soil\",\"crop_lp\":\"Gravelly\"}]", myS.selectCropQueryPotential("Cotton"));
    }

    @Test
    public void unknownNamesGiveEmptyArrays() {
        assertEquals("[]", myS.selectDistrict("Atlantis"));
        // The block lookup matches state and district together: Pune exists, but not under
        // Karnataka.
        assertEquals("[]", myS.selectBlock("Karnataka", "Pune"));
        assertEquals("[]", myS.selectCropQuery("Atlantis"));
        assertEquals("[]", myS.selectCropQueryPotential("Atlantis"));
    }

    @Test
    public void aFailedCopyLeavesNoFileBehind() throws Exception {
        File dbFile = new File(MySqlite.DATABASEPATH + MySqlite.DATABANAME);
        dbFile.delete();
        // Every write to /dev/full fails, as it does on a full disk
        Files.createSymbolicLink(dbFile.toPath(), Paths.get("/dev/full"));
        myS.copyMyDatabase();
        // checkDB returning false means no usable database remains at the path after the failed
        // copy.
        assertFalse(myS.checkDB());
    }
}
