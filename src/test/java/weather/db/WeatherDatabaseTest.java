/*
 * Tests WeatherDatabase on a new store each time. freshStore clears the singleton's static
 * instance and helper by reflection and initializes it again, so getInstance returns a store on a
 * new helper, as after a process start. Each test opens the database under the key test and closes
 * it afterwards. Locations, thresholds and GFS rows are written through the store's insert methods
 * and read back through fillLocation, getNotificationSettings and the load methods. The last test
 * swaps in a connection whose cursor factory records every cursor, to check that none stays open.
 */
package weather.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.astro.Location;
import app.astro.NotificationSettings;
import db.DatabaseHelper;
import origo.weathi.model.ExcGfs;

/** The store the updater and the screens share: seed rows, thresholds and a stored GFS forecast. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDatabaseTest {
    WeatherDatabase db;

    /** A fresh process: the singleton starts empty, as on a device. */
    public static WeatherDatabase freshStore() throws Exception {
        // Both static fields are cleared so initializeInstance builds anew; AppHost.launch calls
        // this for the same reason.
        for (String name : new String[]{"instance", "helper"}) {
            Field f = WeatherDatabase.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        WeatherDatabase.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        return WeatherDatabase.getInstance();
    }

    @Before public void open() throws Exception {
        db = freshStore();
        // The key names the holder of the open database, and close releases it under the same key.
        db.openDatabase("test");
    }

    @After public void close() { db.closeDatabase("test"); }

    @Test public void firstStartHoldsTheThreeSeededLocationsWithTheirThresholds() {
        db.loadLocationsList();
        List<Location> list = db.getLocationsList("test");
        // First start holds three locations, listed in the order Quixada, Kerio, Bassano.
        assertEquals(3, list.size());
        assertEquals("Quixada", list.get(0).getName());
        assertEquals("Bassano", list.get(2).getName());
        Location kerio = list.get(1);
        assertEquals("Kerio", kerio.getName());
        assertEquals(3500f, kerio.getNotiCcl(), 0f);   // ccl
        assertEquals(3500f, kerio.getNotiWindHeightAltitude(), 0f);        // wind height altitude
        assertEquals(90f, kerio.getNotiWindDirect(), 0f);         // wind direction
        assertEquals(30f, kerio.getNotiWindDirectDev(), 0f);           // direction deviation
        assertEquals(5f, kerio.getNotiWindGroundTo(), 0f);          // ground wind to
        assertEquals(7f, kerio.getNotiWindHeightTo(), 0f);            // height wind to
        assertTrue(kerio.isActive());
    }

    @Test public void thresholdsWrittenComeBackThroughLocationAndNotificationSettings() {
        // The arguments are name, latitude, longitude, type and notifications on, followed by the
        // eleven thresholds. Every value differs, so a swapped column shows in the assertions.
        long id = db.insertLocation("Monte Grappa", 45.87, 11.8, 1, true, 30f, 1.5f, 2f, 6f, 3f, 9f, 270f, 45f, 1800f, 2600f, 1200f);
        Location read = db.fillLocation(db.getLocation(id));
        assertEquals("Monte Grappa", read.getName());
        assertEquals(30f, read.getNotiCloud(), 0f);
        assertEquals(1.5f, read.getNotiRain(), 0f);
        assertEquals(2f, read.getNotiWindGroundFrom(), 0f);
        assertEquals(6f, read.getNotiWindGroundTo(), 0f);
        assertEquals(3f, read.getNotiWindHeightFrom(), 0f);
        assertEquals(9f, read.getNotiWindHeightTo(), 0f);
        assertEquals(270f, read.getNotiWindDirect(), 0f);
        assertEquals(45f, read.getNotiWindDirectDev(), 0f);
        assertEquals(1800f, read.getNotiWindHeightAltitude(), 0f);
        assertEquals(2600f, read.getNotiCcl(), 0f);
        assertEquals(1200f, read.getNotiInsta(), 0f);

        // The same thresholds must also come back through the separate NotificationSettings
        // lookup.
        NotificationSettings n = db.getNotificationSettings(id);
        assertEquals("Monte Grappa", n.name);
        assertTrue(n.isNoti);
        assertEquals(30f, n.notiCloud, 0f);
        assertEquals(1.5f, n.notiRain, 0f);
        assertEquals(2f, n.notiWindGroundFrom, 0f);
        assertEquals(6f, n.notiWindGroundTo, 0f);
        assertEquals(3f, n.notiWindHeightFrom, 0f);
        assertEquals(9f, n.notiWindHeightTo, 0f);
        assertEquals(270f, n.notiWindDirect, 0f);
        assertEquals(45f, n.notiWindDirectDev, 0f);
        assertEquals(1800f, n.notiWindHeightAltitude, 0f);
        assertEquals(2600f, n.notiCcl, 0f);
        assertEquals(1200f, n.notiInsta, 0f);
    }

    @Test public void storedGfsForecastLoadsBackAtTheSameStepAndLevel() {
        // A small forecast of 16 steps and 10 levels, with values that change with step and level
        // so a read at the wrong index would not match.
        ExcGfs gfs = new ExcGfs();
        gfs.hours = 16;
        gfs.levels = 10;
        gfs.surface = 200;
        gfs.year = 2026; gfs.month = 12; gfs.day = 15; gfs.hour = 6;
        // Level heights fall from 9000 in steps of 900, so level 3 is 6300.
        for (int l = 0; l < gfs.levels; l++) gfs.hhl[l] = (short) (9000 - l * 900);
        for (int h = 0; h < gfs.hours; h++) {
            for (int l = 0; l < gfs.levels; l++) {
                // At step 5, level 3 the temperature is 24000+1500+50 = 25550 hundredths of a
                // kelvin, which reads back as 255.50-273.15 = -17.65 °C.
                gfs.te[h][l] = (short) (24000 + l * 500 + h * 10);
                gfs.pw[h][l] = (short) (300 + l * 50 + h);
                gfs.cw[h][l] = (short) (10 * l + h);
                gfs.hu[h][l] = (short) (30 + l * 5);
            }
            gfs.te2[h] = 28815; gfs.hu2[h] = 60; gfs.pw10[h] = (short) (200 + h); gfs.cw10[h] = 180;
            gfs.rain[h] = (short) (h * 10); gfs.chp[h] = 10; gfs.cmp[h] = 20; gfs.clp[h] = 30; gfs.pmsl[h] = 10130;
        }
        // Rows are written under id 1, the first seeded location, so getNotificationSettings finds
        // its thresholds.
        long id = 1;
        NotificationSettings n = db.getNotificationSettings(id);
        for (int h = 0; h < gfs.hours; h++) {
            db.insertGfsAlti(id, h, gfs);
            // Each step writes its level rows and its hours row; the hours insert also takes the
            // thresholds and the run hour.
            db.insertGfsHours(id, h, gfs, n, 4, 0, 0f, gfs.hour);
        }
        // The run time and level count are recorded on the location row after all its rows are
        // written.
        db.updateLocationGfs(id, gfs.surface, gfs.year, gfs.month, gfs.day, gfs.hour, 0f, gfs.levels);

        Location loc = db.fillLocation(db.getLocation(id));
        assertNotNull(db.loadGfsData(loc));
        // Step 5, level 3 is an interior cell. Wind there is pw 300+150+5 = 455 hundredths, which
        // reads back as 4.55.
        int h = 5, l = 3;
        assertEquals(gfs.te[h][l] / 100f - 273.15f, loc.seriesGfs.tempGrid[h][l], 0.01f);
        assertEquals(gfs.pw[h][l] / 100f, loc.seriesGfs.windGrid[h][l], 0.01f);
        assertEquals(gfs.cw[h][l], loc.seriesGfs.windDirGrid[h][l], 0.01f);
        assertEquals(gfs.hu[h][l], loc.seriesGfs.humidityGrid[h][l], 0.01f);
        assertEquals(gfs.hhl[l], loc.seriesGfs.levels[l], 0.01f);
        assertEquals(gfs.pw10[h] / 100f, loc.seriesGfs.windSpeed[h], 0.01f);
        assertEquals(gfs.rain[h] / 100f, loc.seriesGfs.rain[h], 0.01f);
        // Low cloud cover comes back as the stored 30, unchanged.
        assertEquals(30f, loc.seriesGfs.lowCloudCover[h], 0f);
    }

    @Test public void loadersAndThresholdLookupsCloseEveryCursor() {
        List<Cursor> cursors = new ArrayList<>();
        SQLiteDatabase own = db.database;
        // The replacement connection opens the same file with a cursor factory that records each
        // cursor it creates, so every query below is captured.
        db.database = SQLiteDatabase.openDatabase(own.getPath(), (d, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            cursors.add(c);
            return c;
        }, SQLiteDatabase.OPEN_READWRITE);
        try {
            storedGfsForecastLoadsBackAtTheSameStepAndLevel();   // thresholds found, hours and alti rows read
            db.getNotificationSettings(424242);                    // no such location
            Location loc = db.fillLocation(db.getLocation(1));
            // Removing the level rows makes loadGfsData give up after reading the hours, which
            // exercises the cursors on that early return too.
            db.database.delete("table_alti", null, null);
            assertNull(db.loadGfsData(loc));                       // hours stored, alti rows not
            assertNull(db.loadCmcData(loc));                       // nothing stored yet
            assertNull(db.loadEcmData(loc));
            assertNull(db.loadIconData(loc));
            // Every cursor opened through the factory, whether its query found rows or not, must
            // be closed by now.
            for (Cursor c : cursors) assertTrue(c.isClosed());
        } finally {
            // The test connection is closed and the store's own connection restored, so close in
            // After works on the original.
            db.database.close();
            db.database = own;
        }
    }
}
