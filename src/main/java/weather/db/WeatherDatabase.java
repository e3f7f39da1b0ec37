/*
 * Stores weather-model forecasts for saved locations in SQLite and loads them back into Location
 * objects. Each of the GFS, ICON, CMC and ECM sources has an hours table, with one surface row per
 * time step, and an alti table, with one row per step holding per-level columns. The insert
 * methods turn raw exchange arrays into those rows. The load methods read the rows back into a
 * location's series and into per-day DayData summaries. A single shared instance is created by
 * initializeInstance, and openDatabase must run before any query, because every method uses the
 * database field it sets. insertGfsHours also scores GFS hours against a location's notification
 * thresholds, using the instabilityTop value left by the preceding insertGfsAlti call.
 */
package weather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.astro.DayData;
import app.astro.Location;
import app.astro.NotificationSettings;
import db.DatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import origo.weathi.client.xcpro.ActivityLocation;
import origo.weathi.client.xcpro.ActivityMain;
import origo.weathi.model.ExcCmc;
import origo.weathi.model.ExcEcm;
import origo.weathi.model.ExcGfs;
import origo.weathi.model.ExcIcon;

/**
 * Only the singleton accessors, openDatabase and closeDatabase are synchronized. The insert, load
 * and scoring methods share fields such as database, instabilityTop, lastDay and cycleCounter
 * without any locking.
 */
public class WeatherDatabase {

	private static WeatherDatabase instance;
    /**
     * Assigned only together with instance on the first initializeInstance call. Later calls that
     * pass another helper are ignored, so openDatabase keeps using the first helper.
     */
    private static DatabaseHelper helper;
	/**
	 * Written by both setLocationContext and setMainContext, so it holds whichever activity was
	 * passed last.
	 */
	private Context context;
	/**
	 * Overwritten by getDateStrings with the name of the location row it read.
	 */
	private String locationName;

	/**
	 * The day argument of the previous insertGfsHours call. It starts at 0, so a first call with
	 * day 0 continues the counter instead of resetting it.
	 */
	int lastDay;
	/**
	 * Position of the current insertGfsHours call within its day. It is 0 on the first call of a
	 * new day, then counts 1 to 7 and wraps back to 0. Only positions 2 to 6 are scored.
	 */
	int cycleCounter;
	String logTag = "DatabaseManager ";
	
    /**
     * Number of openDatabase calls not yet matched by closeDatabase. The database is opened when
     * the count goes from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    
    /**
     * Filled by loadLocationsList and handed out unchanged by getLocationsList.
     */
    private List<Location> locations = new ArrayList<Location>();
    
    /**
     * Each source has an hours table and an alti table. Both are keyed by the location's id, and
     * one row is appended per time step, so one id owns many rows. Alti rows name their columns by
     * level index, such as te0, te1, hhl0.
     */
    private String hoursTable = "table_hours";
    private String altiTable = "table_alti";
    private String hoursIconTable = "table_hoursICONGlobal";
    private String altiIconTable = "table_altiICONGlobal";
    private String hoursCmcTable = "table_hoursCMCGlobal";
    private String altiCmcTable = "table_altiCMCGlobal";
    private String hoursEcmTable = "table_hoursECMGlobal";
    private String altiEcmTable = "table_altiECMGlobal";
    
    /**
     * One row per location. Its id is the key used by all eight data tables. Id 99999 is the row
     * that saveTemporaryLocation reuses and that loadLocationsList leaves out.
     */
    private String locationsTable = "table_locs";
    
    /**
     * Both projections select every column. getColumnIndexOrThrow then makes a read throw when an
     * expected column is absent from the table.
     */
    private String[] allColumns = new String[] { "*" };
	
    private String[] projection = new String[] { "*" };

	/**
	 * Used only by loadLocationsList, so the saved list comes back in ascending id order.
	 */
	private String orderById = "ID ASC";
	
    /**
     * Divisor for raw exchange values held in hundredths. A raw temperature of 29315 becomes 29315
     * / 100 - 273.15 = 20.0, and wind speeds are divided the same way.
     */
    private float unitScale = 100;

    /**
     * Refreshed from helper.schemaLevel on every openDatabase call. fillLocation stamps it onto
     * each refreshed Location through setIndex.
     */
    public int version = 0;
	
	/**
	 * Written by insertGfsAlti and read by insertGfsHours through getInstabilityTop.
	 */
	private float instabilityTop = 0;
	
	/**
	 * Counts insertGfsHours calls on day notiDay that reached cycle positions 2 to 6 of an
	 * admitted day, whether or not the hour then passed the rain and direction test.
	 */
	int notiCount = 0;
	int notiDay = 0;

    /**
     * Tests whether direction lies in the half-open arc from sourceDirection - gain up to
     * sourceDirection + gain, with both limits folded into 0 to 360. Example: source 350 and gain
     * 20 give limits 330 and 10. Because lower exceeds upper the arc wraps, so 355 and 5 pass
     * while 15 fails. A gain of 0 or 180 makes both limits equal. That lands in the wrapping
     * branch, which then accepts every direction from 0 up to 360.
     */
    private boolean isAngleInRange(float direction, float sourceDirection, float gain) {

        // Adding 360 before the modulo keeps a limit non-negative when sourceDirection - gain
        // drops below 0, as long as it stays above -360.
        float lowerLimit = (sourceDirection - gain + 360) % 360;
        float upperLimit = (sourceDirection + gain + 360) % 360;
        // Non-wrapping case, lower limit inclusive and upper exclusive. Example: source 90 and
        // gain 30 give 60 and 120, so 60 passes and 120 fails.
        if (lowerLimit < upperLimit) {
            if (lowerLimit <= direction && upperLimit > direction) return true;
        } else {
            // the range wraps around north
            if (lowerLimit <= direction && 360 > direction) return true;
            else if (0 <= direction && upperLimit > direction) return true;
        }

        return false;
    }


    /**
     * Creates the shared instance on the first call only. The database is not opened here, so
     * openDatabase is still needed before any query method.
     */
    public static synchronized void initializeInstance(DatabaseHelper dbHelper) {
        if (instance == null) {
            instance = new WeatherDatabase();
            helper = dbHelper;
        }
    }

    /**
     * Throws IllegalStateException until initializeInstance has run.
     */
    public static synchronized WeatherDatabase getInstance() {
        if (instance == null) {
            throw new IllegalStateException(WeatherDatabase.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

	/**
	 * Refreshes an existing Location in place from its table_locs row, found by
	 * location.getTimestamp(), and returns that same object. The row supplies name, position,
	 * source type, time zone, notification thresholds and, per source, the level count, surface
	 * height and run date. When no row matches, only the day reset and setIndex after the
	 * transaction touch the location.
	 */
	public Location fillLocation(Location location) {
		long locationTimestamp = location.getTimestamp();
		
		// Read inside a transaction. If a date part fails to parse, the exception leaves the
		// method, and finally still ends the transaction without marking it successful.
		database.beginTransaction();
		try {
			Cursor cursor = database.query(locationsTable, projection, "id=?", new String[]{String.format("%d", locationTimestamp)}, 
					null, null, null);
			if (cursor.moveToNext()) {
				cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
				double lon = cursor.getDouble(cursor.getColumnIndexOrThrow("lon"));
				int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				float tz = cursor.getFloat(cursor.getColumnIndexOrThrow("timezone"));
				// The prefer column becomes the daylight-saving flag, and any stored value above 0
				// counts as true.
				boolean dst = cursor.getInt(cursor.getColumnIndexOrThrow("prefer")) > 0;

				boolean isNoti = cursor.getInt(cursor.getColumnIndexOrThrow("noti_is")) > 0;
				float notiCcl  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_ccl"));
				float notiInsta  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_insta"));
				float notiInstaNull  = 0;
				// getFloat alone cannot tell NULL from 0, so the isNull check makes the rule
				// explicit: a NULL noti_insta becomes 0. A 0 threshold sends insertGfsHours to its
				// sc * 1.3 branch instead of the instability ratio.
				if (!cursor.isNull(cursor.getColumnIndexOrThrow("noti_insta"))) {
					notiInstaNull = notiInsta;
				}
				float notiCloud  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_cloud"));
				float notiRain  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_rain"));
				float notiWindGroundFrom  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windGroundFrom"));
				float notiWindGroundTo  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windGroundTo"));
				float notiWindHeightFrom  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightFrom"));
				float notiWindHeightTo  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightTo"));
				float notiWindDirect  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windDirect"));
				float notiWindDirectDev  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windDirectDev"));
				float notiWindHeightAltitude  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightAltitude"));

				String dateGfs = cursor.getString(cursor.getColumnIndexOrThrow("date_gfs"));
				String dateIco = cursor.getString(cursor.getColumnIndexOrThrow("date_icon"));
				String dateCmc = cursor.getString(cursor.getColumnIndexOrThrow("date_cmc"));
				String dateEcm = cursor.getString(cursor.getColumnIndexOrThrow("date_ecm"));

				
				location.setName(name);
				location.setLatitude(lat);
				location.setLongitude(lon);
				location.setSourceType(type);
				location.setTimeZone(tz);
				location.setDst(dst);
				location.setActive(isNoti);
				location.setNotiCcl(notiCcl);
				location.setNotiInsta(notiInstaNull);
				location.setNotiCloud(notiCloud);
				location.setNotiRain(notiRain);
				location.setNotiWindDirect(notiWindDirect);
				location.setNotiWindDirectDev(notiWindDirectDev);
				location.setNotiWindGroundFrom(notiWindGroundFrom);
				location.setNotiWindGroundTo(notiWindGroundTo);
				location.setNotiWindHeightAltitude(notiWindHeightAltitude);
				location.setNotiWindHeightFrom(notiWindHeightFrom);
				location.setNotiWindHeightTo(notiWindHeightTo);

				int levelsGfs = cursor.getInt(cursor.getColumnIndexOrThrow("levels_gfs"));
				int levelsIco = cursor.getInt(cursor.getColumnIndexOrThrow("levels_icon"));
				int levelsCmc = cursor.getInt(cursor.getColumnIndexOrThrow("levels_cmc"));
				int levelsEcm = cursor.getInt(cursor.getColumnIndexOrThrow("levels_ecm"));
				
				int surfaceGfs = cursor.getInt(cursor.getColumnIndexOrThrow("surface_gfs"));
				int surfaceIco = cursor.getInt(cursor.getColumnIndexOrThrow("surface_icon"));
				int surfaceCmc = cursor.getInt(cursor.getColumnIndexOrThrow("surface_cmc"));
				int surfaceEcm = cursor.getInt(cursor.getColumnIndexOrThrow("surface_ecm"));

				// Level counts come from the updateLocation* methods. A stored 0 or NULL leaves
				// the series' current cols value in place, and the alti loaders read exactly cols
				// level columns per row.
				if (levelsGfs > 0) location.seriesGfs.cols = levelsGfs;
				if (levelsIco > 0) location.seriesIcg.cols = levelsIco;
				if (levelsCmc > 0) location.seriesCmc.cols = levelsCmc;
				if (levelsEcm > 0) location.seriesEcm.cols = levelsEcm;
				
				// Surface heights are copied even when they are 0. The alti loaders subtract this
				// elevation from each level height when they compute a day's gradientHeight.
				location.seriesGfs.elevation = surfaceGfs;
				location.seriesIcg.elevation = surfaceIco;
				location.seriesCmc.elevation = surfaceCmc;
				location.seriesEcm.elevation = surfaceEcm;
				
				// One UTC Calendar serves all four dates. It starts at the current time, and a
				// NULL or malformed date leaves it unchanged. That source then gets the current
				// time if it is parsed first, or else the previous source's date. Example: a valid
				// date_gfs followed by a NULL date_icon gives the ICON series the GFS date.
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				Date dGfs = null;
				Date dIcg = null;
				Date dCmc = null;
				Date dEcm = null;
				
				// Dates are stored as year, month, day and hour joined by '-', with a 1-based
				// month. Subtracting 1 gives Calendar's 0-based month, so a stored month of 3
				// becomes Calendar month 2. Minutes and seconds are set to 0. A part that is not a
				// number throws NumberFormatException out of the method.
				if ((dateGfs != null) && (dateGfs.split("-").length == 4)) {
					c.set(Integer.parseInt(dateGfs.split("-")[0]), Integer.parseInt(dateGfs.split("-")[1])-1, 
						Integer.parseInt(dateGfs.split("-")[2]), Integer.parseInt(dateGfs.split("-")[3]), 0, 0);
				}
				dGfs = c.getTime();
				
				if ((dateIco != null) && (dateIco.split("-").length == 4)) {
					c.set(Integer.parseInt(dateIco.split("-")[0]), Integer.parseInt(dateIco.split("-")[1])-1, 
						Integer.parseInt(dateIco.split("-")[2]), Integer.parseInt(dateIco.split("-")[3]), 0, 0);
				}
				dIcg = c.getTime();
				
				if ((dateCmc != null) && (dateCmc.split("-").length == 4)) {
					c.set(Integer.parseInt(dateCmc.split("-")[0]), Integer.parseInt(dateCmc.split("-")[1])-1, 
						Integer.parseInt(dateCmc.split("-")[2]), Integer.parseInt(dateCmc.split("-")[3]), 0, 0);
				}
				dCmc = c.getTime();
				
				if ((dateEcm != null) && (dateEcm.split("-").length == 4)) {
					c.set(Integer.parseInt(dateEcm.split("-")[0]), Integer.parseInt(dateEcm.split("-")[1])-1, 
						Integer.parseInt(dateEcm.split("-")[2]), Integer.parseInt(dateEcm.split("-")[3]), 0, 0);
				}
				dEcm = c.getTime();
				
				location.seriesGfs.setDate(dGfs);
				location.seriesIcg.setDate(dIcg);
				location.seriesCmc.setDate(dCmc);
				location.seriesEcm.setDate(dEcm);
				location.setSourceType(type);
				location.setTimeZone(tz); 
				
				// updateDays is called only after all four series dates, the source type and the
				// time zone have been set on the location.
				location.updateDays();

			}
		// Marked successful before the cursor is closed. The transaction is ended in finally on
		// every path.
		database.setTransactionSuccessful();
		cursor.close();
		} finally {
			database.endTransaction();
		}	
		
		// Runs after updateDays, so every day in the list, including any it created, starts with
		// cleared sums and ranges. A following load*Data call only adds into these sums and widens
		// these ranges.
		for (int i = 0; i < location.days.size(); i++) {
			DayData dayData = location.days.get(i);
			dayData.resetSums();
			dayData.resetRange();
		}	
		
		// version holds whatever the most recent openDatabase call copied from helper.schemaLevel.
		location.setIndex(version);
		return location;
		
	}
		
	/**
	 * Returns the four run dates of a location as semicolon-separated strings in the order GFS,
	 * ICON, CMC, ECM. It returns null when no row has that id. A stored year-month-day-hour value
	 * becomes the same four parts joined by ';' with a trailing ';'. A NULL date keeps its zero
	 * placeholder, which has the same four-part shape. The row's name is also saved in
	 * locationName.
	 */
	public String[] getDateStrings(long timestamp) {
		// Each placeholder has four zero parts, each followed by ';', which matches the shape of a
		// converted date so callers can split both the same way.
		String [] dates = {"0000;00;00;00;", "0000;00;00;00;", "0000;00;00;00;", "0000;00;00;00;"};
		database.beginTransaction();
		try {
			Cursor cursor = database.query(locationsTable, projection, "id=?", new String[]{String.format(Locale.US, "%d", timestamp)}, 
					null, null, null);
			// Only the first matching row is used. Inside the loop the method closes the cursor,
			// marks the transaction successful and returns, and finally still ends the
			// transaction.
			while (cursor.moveToNext()) {

				// Every '-' becomes ';' and one more ';' is appended, so the four stored parts
				// come out as four separated fields.
				if (cursor.getString(cursor.getColumnIndexOrThrow("date_gfs")) != null) {
					dates[0] = cursor.getString(cursor.getColumnIndexOrThrow("date_gfs"));
					dates[0] = String.format("%s;", dates[0].replace("-", ";"));
				} 	
				
				if (cursor.getString(cursor.getColumnIndexOrThrow("date_icon")) != null) {
					dates[1] = cursor.getString(cursor.getColumnIndexOrThrow("date_icon"));
					dates[1] = String.format("%s;", dates[1].replace("-", ";"));
				} 	
				
				if (cursor.getString(cursor.getColumnIndexOrThrow("date_cmc")) != null) {
					dates[2] = cursor.getString(cursor.getColumnIndexOrThrow("date_cmc"));
					dates[2] = String.format("%s;", dates[2].replace("-", ";"));
				} 	
				
				if (cursor.getString(cursor.getColumnIndexOrThrow("date_ecm")) != null) {
					dates[3] = cursor.getString(cursor.getColumnIndexOrThrow("date_ecm"));
					dates[3] = String.format("%s;", dates[3].replace("-", ";"));
				} 	
				
				locationName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				Log.v(logTag, "test_nameLocation:"+ locationName + " dateText" + dates[0] + " " + dates[1] + " "  + dates[2] + " "  + dates[3]);
				cursor.close();
				database.setTransactionSuccessful();
				return dates;
			}
		// Reached only when no row matched. The transaction ends unmarked, which changes nothing
		// because the method only read.
		cursor.close();
		} finally {
			database.endTransaction();
		}	
		return null;
	}	
	
	/**
	 * Rebuilds the shared locations list from every table_locs row except id 99999, in ascending
	 * id order. Each row becomes a new Location built from its metadata, parsed run dates and
	 * notification thresholds. The list object itself is reused, so a caller already holding it
	 * from getLocationsList sees the new contents.
	 */
	public void loadLocationsList() {

		Log.v(logTag, "ddd: makeLocationsList");
		
		// Cleared before the query runs, so if the query or a parse throws, the list is left empty
		// or partly filled.
		locations.clear();
		database.beginTransaction();
		try {
			// The filter leaves out the scratch row that saveTemporaryLocation keeps under its
			// fixed id.
			Cursor cursor = database.query(locationsTable, allColumns, "id!=99999", null, null, null, orderById);
			while (cursor.moveToNext()) {
				int timestamp = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
				double lon = cursor.getDouble(cursor.getColumnIndexOrThrow("lon"));
				// Holds the text that the updateLocation* methods write with the yyyy-MM-dd
				// HH:mm:ss pattern. It is handed to Location without parsing.
				String strTimestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
				int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				float tz = cursor.getFloat(cursor.getColumnIndexOrThrow("timezone"));
				boolean dst = cursor.getInt(cursor.getColumnIndexOrThrow("prefer")) > 0;

				String dateGfs = cursor.getString(cursor.getColumnIndexOrThrow("date_gfs"));
				String dateIco = cursor.getString(cursor.getColumnIndexOrThrow("date_icon"));
				String dateCmc = cursor.getString(cursor.getColumnIndexOrThrow("date_cmc"));
				String dateEcm = cursor.getString(cursor.getColumnIndexOrThrow("date_ecm"));

				boolean isNoti = cursor.getInt(cursor.getColumnIndexOrThrow("noti_is")) > 0;
				float notiCloud  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_cloud"));
				float notiRain  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_rain"));
				float notiWindGroundFrom  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windGroundFrom"));
				float notiWindGroundTo  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windGroundTo"));
				float notiWindHeightFrom  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightFrom"));
				float notiWindHeightTo  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightTo"));
				float notiWindDirect  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windDirect"));
				float notiWindDirectDev  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windDirectDev"));
				float notiWindHeightAltitude  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightAltitude"));
				float notiCcl  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_ccl"));
				float notiInsta  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_insta"));
				float notiInstaNull  = 0;

				if (!cursor.isNull(cursor.getColumnIndexOrThrow("noti_insta"))) {
					notiInstaNull = notiInsta;
				}

				// A new UTC Calendar per row, shared by that row's four dates. As in fillLocation,
				// a NULL or malformed date takes the current time or the previous source's date.
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				Date dateDataGfs = null;
				Date dateDataIco = null;
				Date dateDataCmc = null;
				Date dateDataEcm = null;
				
				if ((dateGfs != null) && (dateGfs.split("-").length == 4)) {
					c.set(Integer.parseInt(dateGfs.split("-")[0]), Integer.parseInt(dateGfs.split("-")[1])-1, Integer.parseInt(dateGfs.split("-")[2]), Integer.parseInt(dateGfs.split("-")[3]), 0, 0);
				}
				dateDataGfs = c.getTime();
				
				if ((dateIco != null) && (dateIco.split("-").length == 4)) {
					c.set(Integer.parseInt(dateIco.split("-")[0]), Integer.parseInt(dateIco.split("-")[1])-1, Integer.parseInt(dateIco.split("-")[2]), Integer.parseInt(dateIco.split("-")[3]), 0, 0);
				}
				dateDataIco = c.getTime();
				
				if ((dateCmc != null) && (dateCmc.split("-").length == 4)) {
					c.set(Integer.parseInt(dateCmc.split("-")[0]), Integer.parseInt(dateCmc.split("-")[1])-1, Integer.parseInt(dateCmc.split("-")[2]), Integer.parseInt(dateCmc.split("-")[3]), 0, 0);
				}
				dateDataCmc = c.getTime();
				
				if ((dateEcm != null) && (dateEcm.split("-").length == 4)) {
					c.set(Integer.parseInt(dateEcm.split("-")[0]), Integer.parseInt(dateEcm.split("-")[1])-1, Integer.parseInt(dateEcm.split("-")[2]), Integer.parseInt(dateEcm.split("-")[3]), 0, 0);
				}
				dateDataEcm = c.getTime();
				
				// notiInstaNull is passed rather than notiInsta, so a NULL noti_insta reaches the
				// Location as 0.
				Location location = new Location(timestamp, name, lat, lon, dateDataGfs, dateDataIco, dateDataCmc, dateDataEcm, strTimestamp, tz, type, dst,
						isNoti, notiCloud, notiRain, notiWindGroundFrom, notiWindGroundTo, notiWindHeightFrom, notiWindHeightTo, notiWindDirect, notiWindDirectDev, notiWindHeightAltitude, notiCcl, notiInstaNull);
				locations.add(location);
				Log.v(logTag, "ddd: post getDbLocations() locationList.add(location)" + location.getName() + " " + location.getTimestamp());

			}
			cursor.close();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}	
	}	
	
	
	/**
	 * Reference-counted open. Only the call that moves openCount from 0 to 1 asks the helper for a
	 * writable database, and later calls return the stored handle. The where text only feeds the
	 * log. Each call has to be paired with one closeDatabase, or the count never returns to 0.
	 */
	public synchronized SQLiteDatabase openDatabase(String where) {
		Log.i(logTag, "openDatabase:"+where + " " + openCount + " dbMaster:" + database  + " instance:" + instance);
		// incrementAndGet returns the new count, so exactly the call that finds the count at 0
		// performs the real open.
		if (openCount.incrementAndGet() == 1) {
			Log.i(logTag, "openDatabase: fakt "+where + " " + openCount + " dbMaster:" + database  + " instance:" + instance);
			database = helper.getWritableDatabase();
		}
		// Read on every call, not only the first, so version always follows the helper's current
		// schemaLevel.
		version = helper.schemaLevel;
		return database;
	}

    float addSurfaceCorrection(float pressure, float surface) {

        // Adds surface / 8.3 only for a positive surface height. Example: 1013 with surface 83
        // gives 1023.
        if (surface > 0) return pressure + (surface/8.3f);
        else return pressure;

    }

	/**
	 * Deletes every CMC alti row of one location, with the id appended to the SQL as a number.
	 * Like the other single-table deletes, it joins the caller's transaction if one is open and
	 * runs on its own otherwise.
	 */
	public void deleteCmcAlti(long timestamp) {
		database.execSQL("delete from "+ altiCmcTable +" WHERE ID ="+timestamp);
	}

	public void deleteEcmAlti(long timestamp) {
		database.execSQL("delete from "+ altiEcmTable +" WHERE ID ="+timestamp);
	}
	
	public void deleteGfsAlti(long timestamp) {
		database.execSQL("delete from "+ altiTable +" WHERE ID ="+timestamp);
	}
	
	public void deleteIconAlti(long timestamp) {
		database.execSQL("delete from "+ altiIconTable +" WHERE ID ="+timestamp);
	}
	
	/**
	 * The insert methods only append rows, so the hours and alti rows for an id accumulate across
	 * runs unless a delete like this one runs first. The loaders would then read the old and new
	 * rows as one longer series.
	 */
	public void deleteCmcHours(long timestamp) {
		database.execSQL("delete from "+ hoursCmcTable +" WHERE ID ="+timestamp);
	}
	
	public void deleteEcmHours(long timestamp) {
		database.execSQL("delete from "+ hoursEcmTable +" WHERE ID ="+timestamp);
	}
	
	public void deleteGfsHours(long timestamp) {
		database.execSQL("delete from "+ hoursTable +" WHERE ID ="+timestamp);
	}
	
	public void deleteIconHours(long timestamp) {
		database.execSQL("delete from "+ hoursIconTable +" WHERE ID ="+timestamp);
	}
	
	/**
	 * Removes a location completely: the alti and hours rows of all four sources, then its
	 * table_locs row. All nine deletes run in one transaction, so if any of them throws, none
	 * takes effect.
	 */
	public void deleteAllForLocation(long timestamp) {
		database.beginTransaction();
		try {
			database.execSQL("delete from "+ altiTable +" WHERE ID ="+timestamp);	
			database.execSQL("delete from "+ hoursTable +" WHERE ID ="+timestamp);
			database.execSQL("delete from "+ altiIconTable +" WHERE ID ="+timestamp);
			database.execSQL("delete from "+ hoursIconTable +" WHERE ID ="+timestamp);
			database.execSQL("delete from "+ altiCmcTable +" WHERE ID ="+timestamp);
			database.execSQL("delete from "+ hoursCmcTable +" WHERE ID ="+timestamp);
			database.execSQL("delete from "+ altiEcmTable +" WHERE ID ="+timestamp);
			database.execSQL("delete from "+ hoursEcmTable +" WHERE ID ="+timestamp);
			// The location row is deleted last, after every data row that uses its id.
			database.execSQL("delete from "+ locationsTable +" WHERE ID ="+timestamp);
			
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * The two /100 divisions cancel, so the result is the raw temperature difference over the
	 * height difference. With temperatures in hundredths of a degree, that equals degrees per 100
	 * height units. Example: 28715 at height 1000 over 28815 at 900 gives (-100 / 100) / (100 /
	 * 100) = -1. Equal heights divide by zero and produce an infinite or NaN float.
	 */
	public float computeLapseRate(float levelHeight, float sfrcHeight, float sfrcTemp, float levelTemp) {
		return ((levelTemp-sfrcTemp)/100f)/((levelHeight-sfrcHeight)/100f);
	}

    /**
     * Set by the first openDatabase and used directly by every query, insert and delete here. It
     * is null until openDatabase has run.
     */
    public SQLiteDatabase database;

	/**
	 * Compares a level with a line that starts at the surface temperature and falls one degree per
	 * 100 height units above the surface. The result is how many degrees the level is colder than
	 * that line, with raw hundredths scaled here. Example: surface 29315, level 28315, height
	 * 1500, surface height 500 give 293.15 - 10 - 283.15 = 0. A level at 28215 gives 1. The
	 * callers use tp above 1 and tp at least 0 as thresholds.
	 */
	public float computeSurfaceDelta(float levelHeight, float sfrcTemp, float levelTemp, float sfrcHeight) {
		return (sfrcTemp/100f) + ((levelHeight-sfrcHeight) /100f * -1) - (levelTemp/100f);
	}

	/**
	 * This setter and setMainContext write the same context field, so whichever ran last decides
	 * the stored context.
	 */
	public void setLocationContext(ActivityLocation locationActivity) {
		this.context = locationActivity;
	}

	public void setMainContext(ActivityMain mainActivity) {
		this.context = mainActivity;
	}
 
	/**
	 * Records a new CMC run for a location. It writes the run date as year-month-day-hour, the
	 * format fillLocation and getDateStrings parse, and the surface height alt into both alt and
	 * surface_cmc. It also writes the level count that fillLocation copies into seriesCmc.cols,
	 * and the current local time into timestamp. Like the GFS and ICON variants, it also
	 * overwrites the shared date column.
	 */
	public void updateLocationCmc(long timestamp, int alt, int year, int month, int day, int hour, float timeZone, int levels) {
	    ContentValues values = new ContentValues();
	    // Locale.US keeps the digits ASCII, and %02d pads month, day and hour. Example: month 3,
	    // day 7, hour 6 become 03, 07 and 06, so splitting on '-' always yields four parts.
	    values.put("date", String.format(Locale.US, "%d-%02d-%02d-%02d", year, month, day, hour));
	    values.put("date_cmc", String.format(Locale.US, "%d-%02d-%02d-%02d", year, month, day, hour));
	    values.put("alt", alt);
	    values.put("timeZone", timeZone);
	    values.put("levels_cmc", levels);
	    values.put("surface_cmc", alt);
	    // Formatted in the device's default time zone, unlike the UTC run dates parsed elsewhere.
	    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	    Date date = new Date();
	    values.put("timestamp", sdf.format(date));
	    // Only an existing row changes. No row is created when the id is absent.
	    database.update(locationsTable, values, "id = "+timestamp, null);
	}
	
	/**
	 * ECM counterpart of updateLocationCmc, writing date_ecm, levels_ecm and surface_ecm. Unlike
	 * the other three variants, it leaves the shared date column unchanged.
	 */
	public void updateLocationEcm(long timestamp, int alt, int year, int month, int day, int hour, float timeZone, int levels) {
	    ContentValues values = new ContentValues();
	    values.put("date_ecm", String.format(Locale.US, "%d-%02d-%02d-%02d", year, month, day, hour));
	    values.put("alt", alt);
	    values.put("timeZone", timeZone);
	    values.put("levels_ecm", levels);
	    values.put("surface_ecm", alt);
	    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	    Date date = new Date();
	    values.put("timestamp", sdf.format(date));
	    database.update(locationsTable, values, "id = "+timestamp, null);
	}
	
	/**
	 * GFS counterpart of updateLocationCmc. loadGfsData reads seriesGfs.cols level columns, and
	 * fillLocation takes that count from levels_gfs. The count therefore has to stay within the
	 * level columns that table_alti has, because getColumnIndexOrThrow throws for an absent one.
	 */
	public void updateLocationGfs(long timestamp, int alt, int year, int month, int day, int hour, float timeZone, int levels) {
	    ContentValues values = new ContentValues();
	    values.put("date", String.format(Locale.US, "%d-%02d-%02d-%02d", year, month, day, hour));
	    values.put("date_gfs", String.format(Locale.US, "%d-%02d-%02d-%02d", year, month, day, hour));
	    values.put("alt", alt);
	    values.put("timeZone", timeZone);
	    values.put("levels_gfs", levels);
	    values.put("surface_gfs", alt);
	    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	    Date date = new Date();
	    values.put("timestamp", sdf.format(date));
	    database.update(locationsTable, values, "id = "+timestamp, null);
	    Log.v(logTag, "updateLocationGfs:"+String.format(Locale.US, "%d-%02d-%02d-%02d", year, month, day, hour)+" || "+ date);
	}
	
	/**
	 * ICON counterpart of updateLocationCmc, writing date_icon, levels_icon and surface_icon as
	 * well as the shared date column.
	 */
	public void updateLocationIcon(long timestamp, int alt, int year, int month, int day, int hour, float timeZone, int levels) {
	    ContentValues values = new ContentValues();
	    values.put("date", String.format(Locale.US, "%d-%02d-%02d-%02d", year, month, day, hour));
	    values.put("date_icon", String.format(Locale.US, "%d-%02d-%02d-%02d", year, month, day, hour));
	    values.put("alt", alt);
	    values.put("timeZone", timeZone);
	    values.put("levels_icon", levels);
	    values.put("surface_icon", alt);
	    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	    Date date = new Date();
	    values.put("timestamp", sdf.format(date));
	    database.update(locationsTable, values, "id = "+timestamp, null);
	}

	/**
	 * Rewrites a location's position, name, type and all notification thresholds by id. It returns
	 * the number of rows changed, which is 0 for an unknown id. Run dates, level counts and
	 * surface heights are left as they are.
	 */
	public int updateLocation(long timestamp, double lat, double lon, String name, int type, boolean isNoti, float notiCloud, float notiRain, float notiWindGroundFrom, float notiWindGroundTo,
			float notiWindHeightFrom, float notiWindHeightTo, float notiWindDirect, float notiWindDirectDev, 
			float notiWindHeightAltitude, float notiCcl, float notiInsta) {

	    ContentValues values = new ContentValues();
	    values.put("lat", lat);
	    values.put("lon", lon);
	    values.put("name", name);
	    values.put("type", type);
	    // The boolean is stored as 1 or 0, and every reader tests noti_is > 0.
	    values.put("noti_is", isNoti);
	    values.put("noti_cloud", notiCloud);
	    values.put("noti_rain", notiRain);
	    values.put("noti_windGroundFrom", notiWindGroundFrom);
	    values.put("noti_windGroundTo", notiWindGroundTo);
	    values.put("noti_windHeightFrom", notiWindHeightFrom);
	    values.put("noti_windHeightTo", notiWindHeightTo);
	    values.put("noti_windDirect", notiWindDirect);
	    values.put("noti_windDirectDev", notiWindDirectDev);
	    values.put("noti_windHeightAltitude", notiWindHeightAltitude);
	    values.put("noti_ccl", notiCcl);
	    values.put("noti_insta", notiInsta);

	    database.beginTransaction();
	    int result = database.update(locationsTable, values, "id = "+timestamp, null);
		database.setTransactionSuccessful();
		database.endTransaction();

		return result;
	}
	
	/**
	 * Appends one CMC alti row for one time step of a location. For each level it stores the
	 * height hhl, temperature in Celsius, wind pw scaled by unitScale, direction cw, humidity hu,
	 * dew point ro, lapse rate tg to the previous level and surface delta tp. hour indexes the
	 * exchange's time arrays and must be below their length. Nothing is deleted first, so two
	 * calls for the same step store two rows.
	 */
	public void insertCmcAlti(long timestamp, int hour, ExcCmc exchange) {

		ContentValues values = new ContentValues();
		// levelCount comes from the exchange. Columns for higher level indexes are not written by
		// this insert.
		int levelCount = exchange.levels;
		values.put("id", timestamp);
		
		for (int level=0; level < levelCount; level++) {
			float hhl = exchange.hhl[level];
			values.put("hhl"+level, hhl);
			// Raw temperatures are converted to Celsius, for example 29315 / 100 - 273.15 = 20.0.
			values.put("te"+level, exchange.te[hour][level]/unitScale - 273.15f);
			values.put("pw"+level, exchange.pw[hour][level]/unitScale);
			values.put("cw"+level, exchange.cw[hour][level]);
			values.put("hu"+level, exchange.hu[hour][level]);
			// The dew point uses the converted Celsius temperature and the level humidity in
			// percent. A humidity of 0 makes computeDewPoint return NaN.
			float td = computeDewPoint(exchange.te[hour][level]/unitScale - 273.15f, exchange.hu[hour][level]);
			values.put("ro"+level, td);
			// Level 0 has no previous level and gets tg 0. Raw temperatures are passed because
			// computeLapseRate scales them itself.
			float tg = 0;
			if (level > 0) tg = computeLapseRate(hhl, exchange.hhl[level-1], exchange.te[hour][level-1], exchange.te[hour][level]);
			values.put("tg"+level, tg);
			// tp compares each level with the surface temperature te2 of the same hour, starting
			// the line at exchange.surface. Raw values are passed, since computeSurfaceDelta does
			// its own /100.
			float tp = computeSurfaceDelta(hhl, exchange.te2[hour], exchange.te[hour][level], exchange.surface);
			values.put("tp"+level, tp);
		}
		
		database.insert(altiCmcTable, null, values);
		
	}
	
	/**
	 * ECM counterpart of insertCmcAlti, with the same column names, conversions and hour
	 * precondition.
	 */
	public void insertEcmAlti(long timestamp, int hour, ExcEcm exchange) {

		ContentValues values = new ContentValues();
		int levelCount = exchange.levels;
		values.put("id", timestamp);
		
		for (int level=0; level < levelCount; level++) {
			float hhl = exchange.hhl[level];
			values.put("hhl"+level, hhl);
			values.put("te"+level, exchange.te[hour][level]/unitScale - 273.15f);
			values.put("pw"+level, exchange.pw[hour][level]/unitScale);
			values.put("cw"+level, exchange.cw[hour][level]);
			values.put("hu"+level, exchange.hu[hour][level]);
			float td = computeDewPoint(exchange.te[hour][level]/unitScale - 273.15f, exchange.hu[hour][level]);
			values.put("ro"+level, td);
			float tg = 0;
			if (level > 0) tg = computeLapseRate(hhl, exchange.hhl[level-1], exchange.te[hour][level-1], exchange.te[hour][level]);
			values.put("tg"+level, tg);
			float tp = computeSurfaceDelta(hhl, exchange.te2[hour], exchange.te[hour][level], exchange.surface);
			values.put("tp"+level, tp);
		}
		
		database.insert(altiEcmTable, null, values);
	}

	/**
	 * GFS counterpart of insertCmcAlti, with two differences. Wind speed and direction go into
	 * columns wp and wd, the names loadGfsData reads. The method also recomputes instabilityTop
	 * from the row it builds.
	 */
	public void insertGfsAlti(long timestamp, int hour, ExcGfs exchange) {

		ContentValues values = new ContentValues();
		int levelCount = exchange.levels;
		instabilityTop = 0;
		values.put("id", timestamp);
		
		for (int level=0; level < levelCount; level++) {
			float hhl = exchange.hhl[level];
			values.put("hhl"+level, exchange.hhl[level]);
			values.put("te"+level, exchange.te[hour][level]/unitScale - 273.15f);
			values.put("wp"+level, exchange.pw[hour][level]/unitScale);
			values.put("wd"+level, exchange.cw[hour][level]);
			values.put("hu"+level, exchange.hu[hour][level]);
			float td = computeDewPoint(exchange.te[hour][level]/unitScale - 273.15f, exchange.hu[hour][level]);
			values.put("ro"+level, td);
			float tg = 0;
			if (level > 0) tg = computeLapseRate(hhl, exchange.hhl[level-1], exchange.te[hour][level-1], exchange.te[hour][level]);
			values.put("tg"+level, tg);
			float tp = computeSurfaceDelta(hhl, exchange.te2[hour], exchange.te[hour][level], exchange.surface);
			values.put("tp"+level, tp);
			// instabilityTop is reset here and then raised to the highest hhl whose tp exceeds 1.
			// insertGfsHours reads it through getInstabilityTop as its insta term. The alti row for an
			// hour must therefore be inserted before the hours row of that same hour, or the score
			// uses the previous hour's value. Only this GFS insert updates instabilityTop.
			if ((tp > 1) && (instabilityTop < hhl)) instabilityTop = hhl;
		}
		
		database.insert(altiTable, null, values);
		
	}
	
	/**
	 * ICON counterpart of insertCmcAlti, with the same column names and conversions.
	 */
	public void insertIconAlti(long timestamp, int hour, ExcIcon exchange) {

		ContentValues values = new ContentValues();
		int levelCount = exchange.levels;
		values.put("id", timestamp);
		
		for (int level=0; level < levelCount; level++) {
			float hhl = exchange.hhl[level];
			values.put("hhl"+level, hhl);
			values.put("te"+level, exchange.te[hour][level]/unitScale - 273.15f);
			values.put("pw"+level, exchange.pw[hour][level]/unitScale);
			values.put("cw"+level, exchange.cw[hour][level]);
			values.put("hu"+level, exchange.hu[hour][level]);
			float td = computeDewPoint(exchange.te[hour][level]/unitScale - 273.15f, exchange.hu[hour][level]);
			values.put("ro"+level, td);
			float tg = 0;
			if (level > 0) tg = computeLapseRate(hhl, exchange.hhl[level-1], exchange.te[hour][level-1], exchange.te[hour][level]);
			values.put("tg"+level, tg);
			float tp = computeSurfaceDelta(hhl, exchange.te2[hour], exchange.te[hour][level], exchange.surface);
			values.put("tp"+level, tp);
		}
		
		database.insert(altiIconTable, null, values);
		
	}

	/**
	 * Appends one CMC hours row for one time step. The row holds cloud cover, top and base per
	 * layer, rain, gust, cape, zero-degree height iso0, kkh, pressure, surface wind and direction,
	 * temperature, humidity and dew point cx. Always returns 0.
	 */
	public int insertCmcHours(long timestamp, int hour, ExcCmc exchange) {

		ContentValues values = new ContentValues();
		values.put("id", timestamp);
        values.put("chp", exchange.chp[hour]);
		values.put("cmp", exchange.cmp[hour]);
		values.put("clp", exchange.clp[hour]);
		values.put("cht", exchange.cht[hour]);
		values.put("cmt", exchange.cmt[hour]);
		values.put("clt", exchange.clt[hour]);
		values.put("chb", exchange.chb[hour]);
		values.put("cmb", exchange.cmb[hour]);
		values.put("clb", exchange.clb[hour]);
		// Rain is divided by 100 here, as for GFS and ICON, while ECM divides by 10. The loaders
		// sum the stored value into rainSum without further scaling.
		values.put("rain", exchange.rain[hour]/100f);
		values.put("gust", exchange.gust[hour]/unitScale);
		values.put("cape", exchange.cape[hour]);
		// Interpolated from this hour's alti levels. A result of 0 means no neighbouring pair of
		// levels crossed 0 degrees.
		values.put("iso0", findZeroDegreeCmc(hour, exchange));
		// kkh uses the source's own dew point td2, converted like the temperature. ECM derives its
		// dew point instead.
		values.put("kkh", computeKkhIndex(exchange.surface, exchange.te2[hour]/unitScale - 273.15f, exchange.td2[hour]/unitScale - 273.15f));
		// Pressure is divided by 10 with no surface correction. Only insertGfsHours applies
		// addSurfaceCorrection.
		values.put("press", exchange.pmsl[hour]/10f);
		values.put("pw", exchange.pw10[hour]/unitScale);
		values.put("cw", exchange.cw10[hour]);
		values.put("te", exchange.te2[hour]/unitScale - 273.15f);
		values.put("hu", exchange.hu2[hour]);
		values.put("cx", exchange.td2[hour]/unitScale - 273.15f);
		database.insert(hoursCmcTable, null, values);
		
		return 0;
		
	}
	
	/**
	 * ECM counterpart of insertCmcHours, with two differences. Rain is divided by 10, and kkh uses
	 * a dew point computed from te2 and hu2 instead of td2. cx still stores the converted td2.
	 * Always returns 0.
	 */
	public int insertEcmHours(long timestamp, int hour, ExcEcm exchange) {

		ContentValues values = new ContentValues();
		values.put("id", timestamp);
		values.put("chp", exchange.chp[hour]);
		values.put("cmp", exchange.cmp[hour]);
		values.put("clp", exchange.clp[hour]);
		values.put("cht", exchange.cht[hour]);
		values.put("cmt", exchange.cmt[hour]);
		values.put("clt", exchange.clt[hour]);
		values.put("chb", exchange.chb[hour]);
		values.put("cmb", exchange.cmb[hour]);
		values.put("clb", exchange.clb[hour]);
		values.put("rain", exchange.rain[hour]/10f);
		values.put("gust", exchange.gust[hour]/unitScale);
		values.put("cape", exchange.cape[hour]);
		values.put("iso0", findZeroDegreeEcm(hour, exchange));
		float tempTd = computeDewPoint(exchange.te2[hour]/unitScale - 273.15f, exchange.hu2[hour]);
		values.put("kkh", computeKkhIndex(exchange.surface, exchange.te2[hour]/unitScale - 273.15f, tempTd));
		values.put("press", exchange.pmsl[hour]/10f);
		values.put("pw", exchange.pw10[hour]/unitScale);
		values.put("cw", exchange.cw10[hour]);
		values.put("te", exchange.te2[hour]/unitScale - 273.15f);
		values.put("hu", exchange.hu2[hour]);
		values.put("cx", exchange.td2[hour]/unitScale - 273.15f);
		database.insert(hoursEcmTable, null, values);

		return 0;
		
	}

	/**
	 * Appends one GFS hours row and, for admitted days and cycle positions, scores the hour
	 * against the notification thresholds. It returns the score truncated toward zero, or 0 when
	 * the hour was not scored. Calls must come in time order, eight per day, for cycleCounter to
	 * match the position within the day. The alti row of the same hour must already be inserted,
	 * because its instabilityTop is read here.
	 */
	public int insertGfsHours( 
			long timestamp, int hour, ExcGfs exchange, NotificationSettings notification, int dayCount, int day, float timeZone, int firstHour) {
		// outValue stays 0 unless the scoring branch assigns it.
		float outValue = 0;
		
		ContentValues values = new ContentValues();
		values.put("id", timestamp);

		// hour 16 takes its cloud values from the hour before
		if (hour != 16) {
			values.put("chp", exchange.chp[hour]);
			values.put("cmp", exchange.cmp[hour]);
			values.put("clp", exchange.clp[hour]);
			values.put("cht", exchange.cht[hour]);
			values.put("cmt", exchange.cmt[hour]);
			values.put("clt", exchange.clt[hour]);
			values.put("chb", exchange.chb[hour]);
			values.put("cmb", exchange.cmb[hour]);
			values.put("clb", exchange.clb[hour]);
		} else {
			values.put("chp", exchange.chp[hour-1]);
			values.put("cmp", exchange.cmp[hour-1]);
			values.put("clp", exchange.clp[hour-1]);
			values.put("cht", exchange.cht[hour-1]);
			values.put("cmt", exchange.cmt[hour-1]);
			values.put("clt", exchange.clt[hour-1]);
			values.put("chb", exchange.chb[hour-1]);
			values.put("cmb", exchange.cmb[hour-1]);
			values.put("clb", exchange.clb[hour-1]);
		}
		// cc takes the mid cloud top cmt of the current hour, even for hour 16 where the other
		// cloud columns come from hour 15. loadGfsData reads cc into rowT.
		values.put("cc", exchange.cmt[hour]);
		// Kept in a local because the scoring test below compares it with notiRain.
		float rain = exchange.rain[hour]/100f;
		// Derived from te2 in Celsius and hu2. It is stored as cx and also feeds kkh, which the
		// score compares with notiCcl.
		float td = computeDewPoint(exchange.te2[hour]/unitScale - 273.15f, exchange.hu2[hour]);
		float kkh = computeKkhIndex(exchange.surface, exchange.te2[hour]/unitScale - 273.15f, td);
		// The surface correction is applied only when the surface height is positive.
		float adjustedPressure = addSurfaceCorrection(exchange.pmsl[hour]/10f, exchange.surface);
		
		values.put("rain", rain);
		// Stored unscaled, unlike the other sources, which divide by unitScale first. loadGfsData
		// divides by 100 when it reads the value back.
		values.put("gust", exchange.gust[hour]);
		values.put("cape", exchange.cape[hour]);
		values.put("iso0", findZeroDegreeGfs(hour, exchange));
		values.put("press", adjustedPressure);
		values.put("kkh", kkh);
		values.put("pw", exchange.pw10[hour]/unitScale);
		values.put("cw", exchange.cw10[hour]);
		values.put("te", exchange.te2[hour]/unitScale - 273.15f);
		values.put("hu", exchange.hu2[hour]);
		values.put("cx", td);

		// The row is inserted before any scoring, so the stored data never depends on the
		// notification settings.
		database.insert(hoursTable, null, values);
		
		// Example for day 3: the first call sets cycleCounter to 0, the following calls to 1, 2
		// and on to 7, and a ninth call would wrap back to 0.
		if (lastDay != day) {
			lastDay = day;
			cycleCounter = 0;
		} else {
			cycleCounter = (cycleCounter + 1)%8;
		}
		
		// Two ways to pass this gate. Day 2 is admitted only when the local time of the first hour,
		// timeZone + firstHour, is under 3 hours in absolute value. Days 3 through dayCount+2 are always
		// admitted. In both cases notification must be non-null with isNoti set, and dayCount must
		// be positive. Example: with dayCount 5 and offset 1, days 2 to 7 are scored; with offset
		// 4, only days 3 to 7.
		if (((Math.abs((timeZone + firstHour)) < 3) && (day >= 2) && (day <= (dayCount+2) && (dayCount > 0) && (notification != null) && (notification.isNoti) ))
				|| ((day > 2) && (day <= dayCount+2) && (dayCount > 0) && (notification != null) && (notification.isNoti) ))  {
			// Only cycle positions 2 through 6 are scored. Positions 0, 1 and 7 return 0 and leave
			// notiCount unchanged.
			if (cycleCounter > 1 && cycleCounter < 7) {
				
				float sc = 0;
				// Winds are taken from lowerLevel up to the last level index. findLevelBelow
				// returns 0 both when level 0 is already below the altitude and when no level is.
				int lowerLevel = findLevelBelow(exchange, notification.notiWindHeightAltitude);
				float ct = (exchange.clp[hour]*0.9f + exchange.cmp[hour]*1.2f + exchange.chp[hour]*0.5f)/2.6f;
				
				float wh = 0; 
				float wm = 0;
				
				// zisti vietor v hladinach
				for (int i = lowerLevel; i < exchange.levels; i++) {
					wh = wh + (exchange.pw[hour][i]/unitScale);
					if (wm < (exchange.pw[hour][i]/unitScale)) wm = exchange.pw[hour][i]/unitScale;
				}
				// The divisor is the number of levels summed. Example: 10 levels with lowerLevel 4
				// average 6 values. With exchange.levels at 0 the divisor is 0 and wh becomes NaN.
				wh = wh / (exchange.levels - lowerLevel);
				// Surface wind speed is pw10 scaled by unitScale, and cg is the raw surface
				// direction cw10.
				float wg = exchange.pw10[hour]/unitScale;
				float cg = exchange.cw10[hour];
				
				
				// Scoring needs rain at or below notiRain and a surface direction within
				// notiWindDirectDev of notiWindDirect. Otherwise outValue stays 0, although
				// notiCount still counts the call.
				if ((notification.notiRain >= rain) && isAngleInRange(cg, notification.notiWindDirect, notification.notiWindDirectDev)) {
					
					// zakladna sanca vznika aj z vetra v zemi
					float groundScore = 0;
					// Ground wind scores 24 inside notiWindGroundFrom to notiWindGroundTo, 4.8
					// within 1.5 outside either end, and 0 beyond that. Example: with a range of 2
					// to 6, wg 7 gives 4.8 and wg 8 gives 0.
					if ((notification.notiWindGroundTo >= wg) && (notification.notiWindGroundFrom <= wg)) groundScore = 24;
					
					if ((wg > notification.notiWindGroundTo) && (wg < (notification.notiWindGroundTo + 1.5f))) {
						groundScore = 4.8f;
					}
						
					if ((wg < notification.notiWindGroundFrom) && ( wg > (notification.notiWindGroundFrom - 1.5f))) {
						groundScore = 4.8f;
					}
					sc = sc + groundScore;
					
					// sanca vznika aj z vetra vo vyske
					float heightScore = 0;
					// The mean wind of the chosen levels scores 19 inside the height range and
					// 2.7142856 within 1.5 outside either end.
					if ((notification.notiWindHeightTo >= wh) && (notification.notiWindHeightFrom <= wh)) heightScore = 19;
					
					if ((wh > notification.notiWindHeightTo) && (wh < (notification.notiWindHeightTo + 1.5f))) {
						heightScore = 2.7142856f;
					}
							
					if ((wh < notification.notiWindHeightFrom) && (wh > (notification.notiWindHeightFrom - 1.5f))) {
						heightScore = 2.7142856f;
					}
					sc = sc + heightScore;

					// sanca vznika z max vetra v intervale
					float maxWindScore = 0;
					// The strongest level wind scores 21 inside the same height range and 3 within
					// 1.5 outside it. With all three winds inside their ranges, sc reaches 24 + 19
					// + 21 = 64, the highest base score.
					if ((notification.notiWindHeightTo >= wm) && (notification.notiWindHeightFrom <= wm)) maxWindScore = 21;
					
					if ((wm > notification.notiWindHeightTo) && (wm < (notification.notiWindHeightTo + 1.5f))) {
						maxWindScore = 3f;
					}
							
					if ((wm < notification.notiWindHeightFrom) && (wm > (notification.notiWindHeightFrom - 1.5f))) {
						maxWindScore = 3f;
					}
					
					Log.v(logTag, "notiScore: wmax:" + notification.name + " sc:"+ sc + " d:" + day+ " h:" + hour + " wm:" + maxWindScore);
					sc = sc + maxWindScore;
					
					// Each cloud layer above notiCloud multiplies sc by one minus its excess over
					// notiCloud, divided by 100. Example: sc 64, notiCloud 20 and clp 50 give 50 *
					// 0.8 - 20 = 20, so sc becomes 64 * 0.8 = 51.2. A cmp of 30 then applies 0.9,
					// giving 46.08.
					if (notification.notiCloud < exchange.clp[hour]) {
						sc = sc * (1f - (exchange.clp[hour]*0.8f - notification.notiCloud)/100f);  //nizka vrstva bude mat 80% dopadu
					}
					
					if (notification.notiCloud < exchange.cmp[hour]) {
						sc = sc * (1f - (exchange.cmp[hour] - notification.notiCloud)/100f);
					}
					
	 				if (notification.notiCloud < exchange.chp[hour]) {
	 					sc = sc * (1f - (exchange.chp[hour] - notification.notiCloud)/100f);
	 				}
	 				
	 				// When notiCcl exceeds 1.3 times kkh, sc is scaled by their ratio. Example:
	 				// kkh 1000 and notiCcl 2600 give 1300 / 2600 = 0.5.
	 				if ((notification.notiCcl > (kkh * 1.3f) )) {
	 					sc = sc * (kkh * 1.3f) / notification.notiCcl;
	 				}
	 				
	 				// insta is whatever the most recent insertGfsAlti call left in instabilityTop. It is
	 				// 0 when no GFS level had tp above 1.
	 				float insta = getInstabilityTop();
	 				float score;
	 				// With a positive notiInsta, the score is sc * (4000 + insta) / (4000 +
	 				// notiInsta). Equal values keep sc, insta 0 against notiInsta 4000 halves it,
	 				// and insta above the threshold raises it. Without a threshold the score is sc
	 				// * 1.3, so 64 becomes 83.2.
	 				if (notification.notiInsta > 0) {
	 					score = (4000f + insta) * sc / (notification.notiInsta + 4000f);
	 				} else {
	 					score = sc * 1.3f;
	 				}
	 				Log.v(logTag, "notiInsta: " + hour + " " + notification.name + " prac:" + sc + " notiScore:" + score + " insta:" + insta + " " + notification.notiInsta);
	 				
					Log.v(logTag, "notiScore: " + notification.name + " sc:"+ score + " d:" + day+ " h:" + hour
								+ " r:"+rain+" wg:"+wg+" cg:"+cg+" wh:"+wh+" cl:"+ kkh + " ct:"+ct);

	 				// Only this path sets outValue. The int cast on return drops the fraction, so
	 				// 46.08 returns 46.
	 				outValue = score;
	 			}
	 			
	 			// notiCount restarts whenever a call reaching this point carries a new day.
	 			if (notiDay != day) {
	 				notiDay = day;
	 				notiCount = 0;
	 			}
	 			
				notiCount++;
			}
		}
	return (int)outValue;
	}
	
	/**
	 * ICON counterpart of insertCmcHours. iso0 comes straight from exchange.iso instead of being
	 * interpolated from levels, and kkh and cx use td2. Always returns 0.
	 */
	public int insertIconHours(long timestamp, int hour, ExcIcon exchange) {

		ContentValues values = new ContentValues();
		values.put("id", timestamp);
        values.put("chp", exchange.chp[hour]);
		values.put("cmp", exchange.cmp[hour]);
		values.put("clp", exchange.clp[hour]);
		values.put("cht", exchange.cht[hour]);
		values.put("cmt", exchange.cmt[hour]);
		values.put("clt", exchange.clt[hour]);
		values.put("chb", exchange.chb[hour]);
		values.put("cmb", exchange.cmb[hour]);
		values.put("clb", exchange.clb[hour]);
		values.put("rain", exchange.rain[hour]/100f);
		values.put("gust", exchange.gust[hour]/unitScale);
		values.put("cape", exchange.cape[hour]);
		values.put("iso0", exchange.iso[hour]);
		values.put("kkh", computeKkhIndex(exchange.surface, exchange.te2[hour]/unitScale - 273.15f, exchange.td2[hour]/unitScale - 273.15f));
		values.put("press", exchange.pmsl[hour]/10f);
		values.put("pw", exchange.pw10[hour]/unitScale);
		values.put("cw", exchange.cw10[hour]);
		values.put("te", exchange.te2[hour]/unitScale - 273.15f);
		values.put("hu", exchange.hu2[hour]);
		values.put("cx", exchange.td2[hour]/unitScale - 273.15f);
		database.insert(hoursIconTable, null, values);
		
		return 0;
		
	}
	
	/**
	 * Keeps a single scratch location under the fixed id 99999, which loadLocationsList leaves out
	 * of the saved list. The insert is tried with CONFLICT_IGNORE, which returns -1 when a row
	 * with that id exists. In that case the same values are written with an update, so the row
	 * ends up holding the latest arguments. A caught Throwable leaves the transaction unmarked, so
	 * its changes roll back, and 99999 is still returned.
	 */
	public long saveTemporaryLocation(String name, double lat, double lon, int type, boolean isNoti, float notiCloud, float notiRain, float notiWindGroundFrom, float notiWindGroundTo, float notiWindHeightFrom, 
			float notiWindHeightTo, float notiWindDirect, 
			float notiWindDirectDev, float notiWindHeightAltitude, float notiCcl, float notiInsta) {
		Log.v(logTag, "ddd: addTemporaryTransaction :" + name + " " + lat + " " + lon + " " + type);
		ContentValues newValues = new ContentValues();
		newValues.put("name", name);
		newValues.put("lat", lat);
		newValues.put("lon", lon);
		newValues.put("type", type);
		
	    newValues.put("noti_is", isNoti);
	    newValues.put("noti_cloud", notiCloud);
	    newValues.put("noti_rain", notiRain);
	    newValues.put("noti_windGroundFrom", notiWindGroundFrom);
	    newValues.put("noti_windGroundTo", notiWindGroundTo);
	    newValues.put("noti_windHeightFrom", notiWindHeightFrom);
	    newValues.put("noti_windHeightTo", notiWindHeightTo);
	    newValues.put("noti_windDirect", notiWindDirect);
	    newValues.put("noti_windDirectDev", notiWindDirectDev);
	    newValues.put("noti_windHeightAltitude", notiWindHeightAltitude);
	    newValues.put("noti_ccl", notiCcl);
	    newValues.put("noti_insta", notiInsta);
		
		newValues.put("id", 99999);
		
		database.beginTransaction();
		try {
			// The long row id is cast to int only so it can be compared with -1.
			int result = (int) database.insertWithOnConflict(locationsTable, null, newValues, SQLiteDatabase.CONFLICT_IGNORE);
			if (result == -1) {
				database.update(locationsTable, newValues, "id=?", new String[]{"99999"});
			}
			
		database.setTransactionSuccessful();
		} catch (Throwable e) {
			
		}
		database.endTransaction();
		return 99999;
	}

	/**
	 * Adds a new location row with name, position, type and notification thresholds, leaving the
	 * id to the database. It returns what insert returns: the new row id, or -1 when the insert
	 * fails. If insert itself throws, the Throwable is caught, ret stays 0 and the unmarked
	 * transaction rolls back. Run dates, level counts and surface heights are not set here; the
	 * updateLocation* methods write them.
	 */
	public long insertLocation(String name, double lat, double lon, int type, boolean isNoti, float notiCloud, float notiRain, float notiWindGroundFrom, float notiWindGroundTo, float notiWindHeightFrom, 
			float notiWindHeightTo, float notiWindDirect, 
			float notiWindDirectDev, float notiWindHeightAltitude, float notiCcl, float notiInsta) {
		
		Log.v(logTag, "ddd: add:" + name + " " + lat + " " + lon + " " + type);
		long ret = 0;
		try {
			ContentValues newValues = new ContentValues();
			newValues.put("name", name);
			newValues.put("lat", lat);
			newValues.put("lon", lon);
			newValues.put("type", type);
	
		    newValues.put("noti_is", isNoti);
		    newValues.put("noti_cloud", notiCloud);
		    newValues.put("noti_rain", notiRain);
		    newValues.put("noti_windGroundFrom", notiWindGroundFrom);
		    newValues.put("noti_windGroundTo", notiWindGroundTo);
		    newValues.put("noti_windHeightFrom", notiWindHeightFrom);
		    newValues.put("noti_windHeightTo", notiWindHeightTo);
		    newValues.put("noti_windDirect", notiWindDirect);
		    newValues.put("noti_windDirectDev", notiWindDirectDev);
		    newValues.put("noti_windHeightAltitude", notiWindHeightAltitude);
		    
		    newValues.put("noti_ccl", notiCcl);
		    newValues.put("noti_insta", notiInsta);
	
			database.beginTransaction();
			
			ret = database.insert(locationsTable, null, newValues);
			database.setTransactionSuccessful();
			
		} catch (Throwable e) { }
		
		database.endTransaction();
		return ret;
	}

	/**
	 * Counterpart of openDatabase. The call that brings openCount to 0 closes the database, and
	 * the field keeps the closed handle until the next first open replaces it. Calls must pair
	 * with openDatabase. An extra close drives the count below 0, and the next open then never
	 * reaches 1 and returns the closed handle.
	 */
	public synchronized void closeDatabase(String where) {
		Log.i(logTag, "closeDatabase:"+where + " " + openCount + " dbMaster:" + database  + " instance:" + instance);
		if (openCount.decrementAndGet() == 0) {
			Log.i(logTag, "closeDatabase: fakt "+where + " " + openCount + " dbMaster:" + database  + " instance:" + instance);
	 		database.close();
		}
	}
	
	/**
	 * Dew point in Celsius from a Celsius temperature and a humidity in percent. Since tc is -te,
	 * the exponent equals a * te / (b + te), and the two 6.112 factors cancel. That gives gamma =
	 * ln(hu / 100) + a * te / (b + te) and a result of b * gamma / (a - gamma). Example: hu 100
	 * makes the logarithm 0, so the result equals te. hu 0 makes gamma negative infinity and the
	 * result NaN.
	 */
	public float computeDewPoint(float te, float hu) {
		
		float a = 17.67f; 
		float b = 243.5f;
		float tc = te * -1;
		float rh = hu/100f;

		float gamma = (float) Math.log(rh * (float) (Math.exp((-a*tc)/(b-tc)) * 6.112f) / 6.112f);
		return -b * gamma / (gamma - a); // dewpoint

	}

	/**
	 * Returns the highest level height with tp above 1 from the most recent insertGfsAlti call, or
	 * 0 when no level qualified or no such call has run.
	 */
	public float getInstabilityTop() {
		return instabilityTop;
	}


	/**
	 * Returns the index of the first level, scanning from 0, whose height is below height. It
	 * returns 0 both when level 0 already qualifies and when none does. Example: heights 3000,
	 * 2000, 1000 with height 1500 give index 2.
	 */
	int findLevelBelow(ExcGfs exGfs, float height){
		for (int level=0; level < exGfs.levels; level++) {
			if (exGfs.hhl[level] < height) {
				return level;
			}
		}
		return 0;
	}
	
	/**
	 * Compares each level from index 1 with the level before it and returns the linearly
	 * interpolated height of the first pair whose Celsius temperatures have opposite signs or
	 * touch 0. It returns 0 when there is no such pair or fewer than two levels. Example: 2
	 * degrees at 1500 and -2 at 2000 give s = (1500 - 2000) / (-2 - 2) = 125, then 125 * -2 + 2000
	 * = 1750. Two neighbours both at exactly 0 give NaN.
	 */
	public float findZeroDegreeCmc(int hour, ExcCmc exCmc) {
		for (int level=1; level < exCmc.levels; level++) {
			int levelB = level - 1;
			if (levelB < 0) levelB = 0;
			float te = exCmc.te[hour][level]/unitScale - 273.15f;
			float te2 = exCmc.te[hour][levelB]/unitScale - 273.15f;
			float hhl = exCmc.hhl[level];
			float hhl2 = exCmc.hhl[levelB];
			if (((te >= 0) && (te2 <= 0)) || ((te <= 0) && (te2 >= 0))) {
				float s = (hhl2-hhl) / (te - te2);
				return (s * te + hhl);				
			}
		}
		return 0;
	}
	
	/**
	 * Same interpolation as findZeroDegreeCmc, applied to the ECM levels of one hour.
	 */
	public float findZeroDegreeEcm(int hour, ExcEcm exEcm) {
		for (int level=1; level < exEcm.levels; level++) {
			int levelB = level - 1;
			if (levelB < 0) levelB = 0;
			float te = exEcm.te[hour][level]/unitScale - 273.15f;
			float te2 = exEcm.te[hour][levelB]/unitScale - 273.15f;
			float hhl = exEcm.hhl[level];
			float hhl2 = exEcm.hhl[levelB];
			if (((te >= 0) && (te2 <= 0)) || ((te <= 0) && (te2 >= 0))) {
				float s = (hhl2-hhl) / (te - te2);
				return (s * te + hhl);				
			}
		}
		return 0;
	}

	/**
	 * Same interpolation as findZeroDegreeCmc, applied to the GFS levels of one hour.
	 */
	public float findZeroDegreeGfs(int hour, ExcGfs exGfs) {
		for (int level=1; level < exGfs.levels; level++) {
			int levelB = level - 1;
			if (levelB < 0) levelB = 0;
			float te = exGfs.te[hour][level]/unitScale - 273.15f;
			float te2 = exGfs.te[hour][levelB]/unitScale - 273.15f;
			float hhl = exGfs.hhl[level];
			float hhl2 = exGfs.hhl[levelB];
			if (((te >= 0) && (te2 <= 0)) || ((te <= 0) && (te2 >= 0))) {
				float s = (hhl2-hhl) / (te - te2);
				return (s * te + hhl);				
			}
		}
		return 0;
	}

	
	/**
	 * Adds 122.6 height units per degree of spread between temperature and dew point to the
	 * surface height. Example: 20 and 10 degrees over a surface of 300 give 10 * 122.6 + 300 =
	 * 1526. A spread of 0 returns the surface height itself.
	 */
	public float computeKkhIndex(float sfrcHeight, float te, float td) {
		return (te-td)*122.6f + sfrcHeight;
	}
	
	
	/**
	 * Fills location.seriesCmc and the per-day summaries from the stored CMC rows. It returns null
	 * when either the hours or the alti table has no rows for the location. Hours rows go first,
	 * each into index pos of the series arrays and added into the DayData computed from pos; alti
	 * rows then fill the per-level grids. The queries have no ORDER BY, so pos follows the order
	 * rows come back in. fillLocation supplies the date, cols and elevation read here.
	 */
	public Location loadCmcData(Location location) {
		long timestamp = location.getTimestamp();


		// Cover values are set to 0 and humidity to -1 for every series row, so rows past the last
		// stored step keep these values.
		for (int i=0; i < location.seriesCmc.rows; i++){
			location.seriesCmc.highCloudCover[i] = 0;
			location.seriesCmc.midCloudCover[i] = 0;
			location.seriesCmc.lowCloudCover[i] = 0;
			location.seriesCmc.humidity[i] = -1;
		}
		// Sums and ranges are cleared because both passes below only add to them or widen them.
		for (int i = 0; i < location.days.size(); i++) {
			DayData dayData = location.days.get(i);
			dayData.resetSums();
			dayData.resetRange();
		
		}

		database.beginTransaction();
		try {
			Cursor cursor = database.query(hoursCmcTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, 
					null, null, null);
			// Returning inside the try still runs finally, which ends the transaction, and the
			// series and days stay in their reset state.
			if (cursor.getCount() == 0) {
				Log.v(logTag, "cursor.getCount() == 0, table_hoursICONGlobal ");
				cursor.close();
				return null;
			}
			
			// A cursor with rows that has not moved yet is not after its last row. The hour flag
			// is therefore set false here, and true again once the loop has consumed every row.
			boolean nextPos = cursor.isAfterLast();
			location.setHourLoaded(nextPos);

			int pos = 0;
			while (cursor.moveToNext()) {
				if (pos >= 0) {
					// each day spans 8 three-hour steps
					int startSlot = (int)(location.seriesCmc.getTimestamp()/3600L)%24/3;
					// startSlot is the three-hour slot, 0 to 7, given by the series timestamp /
					// 3600 % 24 / 3, and the time zone adds tz / 3 slots. Example: an hour value
					// of 12 gives slot 4, and tz 1 adds 0.33, so (int) 4.33 = 4. Positions 0 to 3
					// then fall in day 0 and position 4 starts day 1.
					int day = ((int)(location.getTimeZone()/3f + startSlot)%8+pos)/8;
					if (day < 0) day = 0;
					// Positions past the last day are folded into the last DayData instead of
					// indexing out of range.
					if (day > location.days.size()-1) day = location.days.size()-1;
					DayData dayData = location.days.get(day);
					
					// Surface values of the hours row go into the one-dimensional series arrays at
					// index pos.
					location.seriesCmc.windSpeed[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("pw"));
					location.seriesCmc.windDirection[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cw"));
					location.seriesCmc.temperature[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("te"));
					location.seriesCmc.humidity[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("hu"));
					location.seriesCmc.gust[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("gust"));
					location.seriesCmc.cclHeights[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("kkh"));
					location.seriesCmc.isoHeights[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("iso0"));
					location.seriesCmc.pressure[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("press"));
					location.seriesCmc.dewPoint[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cx"));
					location.seriesCmc.highCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("chp"));
					location.seriesCmc.midCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmp"));
					location.seriesCmc.lowCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clp"));
					location.seriesCmc.highCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cht"));
					location.seriesCmc.midCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmt"));
					location.seriesCmc.lowCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clt"));
					location.seriesCmc.highCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("chb"));
					location.seriesCmc.midCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmb"));
					location.seriesCmc.lowCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clb"));
					location.seriesCmc.rowT[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cc"));
					location.seriesCmc.rain[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("rain"));
					location.seriesCmc.snow[pos] = cursor.getInt(cursor.getColumnIndexOrThrow("snow"));
					location.seriesCmc.cape[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cape"));
					
					// dataReady marks every day that received at least one hours row.
					dayData.dataReady = true;
					dayData.rainSum = dayData.rainSum + location.seriesCmc.rain[pos];
					dayData.snowSum = dayData.snowSum + location.seriesCmc.snow[pos];
					
					dayData.highCloudSum = dayData.highCloudSum + location.seriesCmc.highCloudCover[pos];
					dayData.midCloudSum = dayData.midCloudSum + location.seriesCmc.midCloudCover[pos];
					dayData.lowCloudSum = dayData.lowCloudSum + location.seriesCmc.lowCloudCover[pos];
					// surfaceWindSum adds the stored surface wind divided by unitScale again,
					// while windSum in the alti pass adds it undivided.
					dayData.surfaceWindSum = dayData.surfaceWindSum + location.seriesCmc.windSpeed[pos]/unitScale;
					dayData.capeSum = dayData.capeSum + location.seriesCmc.cape[pos];
					
					// Keeps the highest high-cloud top seen on this day.
					if (dayData.highCloudTopMax < location.seriesCmc.highCloudTop[pos]) dayData.highCloudTopMax = location.seriesCmc.highCloudTop[pos];
					
				}
				pos++;
			}

			boolean newPos;
			newPos = cursor.isAfterLast();
			location.setHourLoaded(newPos);
			cursor.close();

			// Alti rows are matched to steps by order alone, so the n-th alti row is treated as
			// the same step as the n-th hours row.
			Cursor cursor2 = database.query(altiCmcTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, 
					null, null, null);
			// This null return comes after the hours pass has already written into the series and
			// days.
			if (cursor2.getCount() == 0) {
				Log.v(logTag, "cursor.getCount() == 0, table_altiICONGlobal ");
				cursor2.close();
				return null;
			}
			
			newPos = cursor2.isAfterLast();
			location.setAltiLoaded(newPos);
			pos = 0;
			while (cursor2.moveToNext()) {
			if (pos >= 0) {
					// The same day formula is used, so alti row n is summarized into the same day
					// as hours row n.
					int startSlot = (int)(location.seriesCmc.getTimestamp()/3600L)%24/3;
					int day = ((int)(location.getTimeZone()/3f + startSlot)%8+pos)/8;
					if (day < 0) day = 0;
					if (day > location.days.size()-1) day = location.days.size()-1;
					DayData dayData = location.days.get(day);
					
				// Reads seriesCmc.cols levels, the count fillLocation took from levels_cmc. Each
				// level needs its te, pw, cw, hu, ro, tg, tp and hhl columns, or
				// getColumnIndexOrThrow throws.
				for (int level = 0; level < location.seriesCmc.cols; level++) {
					
						float te = cursor2.getFloat(cursor2.getColumnIndexOrThrow("te"+level));
						float pw = cursor2.getFloat(cursor2.getColumnIndexOrThrow("pw"+level));
						float cw = cursor2.getFloat(cursor2.getColumnIndexOrThrow("cw"+level));
						float hu = cursor2.getFloat(cursor2.getColumnIndexOrThrow("hu"+level));
						float ro = cursor2.getFloat(cursor2.getColumnIndexOrThrow("ro"+level));
						float tg = cursor2.getFloat(cursor2.getColumnIndexOrThrow("tg"+level));
						float tp = cursor2.getFloat(cursor2.getColumnIndexOrThrow("tp"+level));
						float hhl = cursor2.getFloat(cursor2.getColumnIndexOrThrow("hhl"+level));
						
						location.seriesCmc.tempGrid[pos][level] = te;
						location.seriesCmc.windGrid[pos][level] = pw;
						location.seriesCmc.windDirGrid[pos][level] = cw;
						location.seriesCmc.humidityGrid[pos][level] = hu;
						location.seriesCmc.dewGrid[pos][level] = ro;
						location.seriesCmc.lapseGrid[pos][level] = tg;
						location.seriesCmc.deltaGrid[pos][level] = tp;
						// levels is overwritten by every row, so after the loop it holds the
						// heights of the last alti row read.
						location.seriesCmc.levels[level] = hhl;
						
						// Only levels with index 19 and above feed the daily wind, temperature,
						// humidity and dew point ranges.
						if ((level > 18) && (level < location.seriesCmc.cols)) {
							if (location.days.get(day).windMax < pw) location.days.get(day).windMax = pw;
							if (location.days.get(day).windMin > pw) location.days.get(day).windMin = pw;
							if (location.days.get(day).temperatureMax < te) location.days.get(day).temperatureMax = te;
							if (location.days.get(day).temperatureMin > te) location.days.get(day).temperatureMin = te;
							if (location.days.get(day).humidityMax < hu) location.days.get(day).humidityMax = hu;
							if (location.days.get(day).humidityMin > hu) location.days.get(day).humidityMin = hu;
							if (location.days.get(day).dewPointMax < ro) location.days.get(day).dewPointMax = ro;
							if (location.days.get(day).dewPointMin > ro) location.days.get(day).dewPointMin = ro;
						}
						
						// elevation holds the surface_* value set in fillLocation. This keeps the
						// greatest height above that surface at which tp is non-negative.
						if (tp >= 0) {
							if ((hhl - location.seriesCmc.elevation) > (location.days.get(day).gradientHeight)) location.days.get(day).gradientHeight = (hhl - location.seriesCmc.elevation);
						}
						// Humidity and tp are summed over each level higher than the step's low
						// cloud base from the hours pass. These sums add to whatever the arrays
						// already hold.
						if (location.seriesCmc.levels[level]>location.seriesCmc.lowCloudBase[pos]){
							location.seriesCmc.humidityAboveLowBase[pos] = location.seriesCmc.humidityAboveLowBase[pos] + hu;
							location.seriesCmc.deltaAboveLowBase[pos] = location.seriesCmc.deltaAboveLowBase[pos] + tp;
						} 
						
						location.seriesCmc.tempGrid[pos][level] = te;
						location.seriesCmc.windGrid[pos][level] = pw;
						location.seriesCmc.windDirGrid[pos][level] = cw;
						location.seriesCmc.humidityGrid[pos][level] = hu;
						location.seriesCmc.dewGrid[pos][level] = ro;
						location.seriesCmc.lapseGrid[pos][level] = tg;
						location.seriesCmc.deltaGrid[pos][level] = tp;
						location.seriesCmc.levels[level] = hhl;
						
					
					}
					// buildLookup runs once per alti row, after that row's levels are stored.
					location.seriesCmc.buildLookup();
					// windSum takes the surface wind plus the two highest-index level winds, so
					// seriesCmc.cols must be at least 2.
					dayData.windSum = dayData.windSum + location.seriesCmc.windSpeed[pos];
					float[] windSpeeds = location.seriesCmc.windGrid[pos];
					dayData.windSum = dayData.windSum + windSpeeds[location.seriesCmc.cols-1] + windSpeeds[location.seriesCmc.cols-2];
				}
				pos++;
				
			}
			
			newPos = cursor2.isAfterLast();
			location.setAltiLoaded(newPos);

			cursor2.close();
			database.setTransactionSuccessful();				
		} finally {
			database.endTransaction();
	
		}
		return location;
	}
	/**
	 * ECM counterpart of loadCmcData. It fills seriesEcm with the same reset, day mapping,
	 * summaries and null returns, and also logs each level's height above elevation together with
	 * its tp.
	 */
	public Location loadEcmData(Location location) {
		long timestamp = location.getTimestamp();


		for (int i=0; i < location.seriesEcm.rows; i++){
			location.seriesEcm.highCloudCover[i] = 0;
			location.seriesEcm.midCloudCover[i] = 0;
			location.seriesEcm.lowCloudCover[i] = 0;
			location.seriesEcm.humidity[i] = -1;
		}
		for (int i = 0; i < location.days.size(); i++) {
			DayData dayData = location.days.get(i);
			dayData.resetSums();
			dayData.resetRange();
		
		}

		database.beginTransaction();
		try {
			Cursor cursor = database.query(hoursEcmTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, 
					null, null, null);
			if (cursor.getCount() == 0) {
				Log.v(logTag, "cursor.getCount() == 0, table_hoursICONGlobal ");
				cursor.close();
				return null;
			}
			
			boolean nextPos = cursor.isAfterLast();
			location.setHourLoaded(nextPos);

			int pos = 0;
			while (cursor.moveToNext()) {
				if (pos >= 0) {
					int startSlot = (int)(location.seriesEcm.getTimestamp()/3600L)%24/3;
					int day = ((int)(location.getTimeZone()/3f + startSlot)%8+pos)/8;
					if (day < 0) day = 0;
					if (day > location.days.size()-1) day = location.days.size()-1;
					DayData dayData = location.days.get(day);
									
					location.seriesEcm.windSpeed[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("pw"));
					location.seriesEcm.windDirection[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cw"));
					location.seriesEcm.temperature[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("te"));
					location.seriesEcm.humidity[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("hu"));
					location.seriesEcm.gust[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("gust"));
					location.seriesEcm.cclHeights[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("kkh"));
					location.seriesEcm.isoHeights[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("iso0"));
					location.seriesEcm.pressure[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("press"));
					location.seriesEcm.dewPoint[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cx"));
					location.seriesEcm.highCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("chp"));
					location.seriesEcm.midCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmp"));
					location.seriesEcm.lowCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clp"));
					location.seriesEcm.highCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cht"));
					location.seriesEcm.midCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmt"));
					location.seriesEcm.lowCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clt"));
					location.seriesEcm.highCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("chb"));
					location.seriesEcm.midCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmb"));
					location.seriesEcm.lowCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clb"));
					location.seriesEcm.rowT[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cc"));
					location.seriesEcm.rain[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("rain"));
					location.seriesEcm.snow[pos] = cursor.getInt(cursor.getColumnIndexOrThrow("snow"));
					location.seriesEcm.cape[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cape"));

					dayData.dataReady = true;
					dayData.rainSum = dayData.rainSum + location.seriesEcm.rain[pos];
					dayData.snowSum = dayData.snowSum + location.seriesEcm.snow[pos];
					
					dayData.highCloudSum = dayData.highCloudSum + location.seriesEcm.highCloudCover[pos];
					dayData.midCloudSum = dayData.midCloudSum + location.seriesEcm.midCloudCover[pos];
					dayData.lowCloudSum = dayData.lowCloudSum + location.seriesEcm.lowCloudCover[pos];
					dayData.surfaceWindSum = dayData.surfaceWindSum + location.seriesEcm.windSpeed[pos]/unitScale;
					dayData.capeSum = dayData.capeSum + location.seriesEcm.cape[pos];
					
					if (dayData.highCloudTopMax < location.seriesEcm.highCloudTop[pos]) dayData.highCloudTopMax = location.seriesEcm.highCloudTop[pos];
					
				}
				pos++;
			}

			boolean newPos;
			newPos = cursor.isAfterLast();
			location.setHourLoaded(newPos);
			cursor.close();

			Cursor cursor2 = database.query(altiEcmTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, 
					null, null, null);
			if (cursor2.getCount() == 0) {
				Log.v(logTag, "cursor.getCount() == 0, table_altiICONGlobal ");
				cursor2.close();
				return null;
			}
			
			newPos = cursor2.isAfterLast();
			location.setAltiLoaded(newPos);
			pos = 0;
			while (cursor2.moveToNext()) {
			if (pos >= 0) {
					int startSlot = (int)(location.seriesEcm.getTimestamp()/3600L)%24/3;
					int day = ((int)(location.getTimeZone()/3f + startSlot)%8+pos)/8;
					if (day < 0) day = 0;
					if (day > location.days.size()-1) day = location.days.size()-1;
					DayData dayData = location.days.get(day);
					
				for (int level = 0; level < location.seriesEcm.cols; level++) {
					
						float te = cursor2.getFloat(cursor2.getColumnIndexOrThrow("te"+level));
						float pw = cursor2.getFloat(cursor2.getColumnIndexOrThrow("pw"+level));
						float cw = cursor2.getFloat(cursor2.getColumnIndexOrThrow("cw"+level));
						float hu = cursor2.getFloat(cursor2.getColumnIndexOrThrow("hu"+level));
						float ro = cursor2.getFloat(cursor2.getColumnIndexOrThrow("ro"+level));
						float tg = cursor2.getFloat(cursor2.getColumnIndexOrThrow("tg"+level));
						float tp = cursor2.getFloat(cursor2.getColumnIndexOrThrow("tp"+level));
						float hhl = cursor2.getFloat(cursor2.getColumnIndexOrThrow("hhl"+level));
						
						location.seriesEcm.tempGrid[pos][level] = te;
						location.seriesEcm.windGrid[pos][level] = pw;
						location.seriesEcm.windDirGrid[pos][level] = cw;
						location.seriesEcm.humidityGrid[pos][level] = hu;
						location.seriesEcm.dewGrid[pos][level] = ro;
						location.seriesEcm.lapseGrid[pos][level] = tg;
						location.seriesEcm.deltaGrid[pos][level] = tp;
						location.seriesEcm.levels[level] = hhl;
						
						if ((level > 18) && (level < location.seriesEcm.cols)) {
							if (location.days.get(day).windMax < pw) location.days.get(day).windMax = pw;
							if (location.days.get(day).windMin > pw) location.days.get(day).windMin = pw;
							if (location.days.get(day).temperatureMax < te) location.days.get(day).temperatureMax = te;
							if (location.days.get(day).temperatureMin > te) location.days.get(day).temperatureMin = te;
							if (location.days.get(day).humidityMax < hu) location.days.get(day).humidityMax = hu;
							if (location.days.get(day).humidityMin > hu) location.days.get(day).humidityMin = hu;
							if (location.days.get(day).dewPointMax < ro) location.days.get(day).dewPointMax = ro;
							if (location.days.get(day).dewPointMin > ro) location.days.get(day).dewPointMin = ro;
						}
						
						if (tp >= 0) {
							if ((hhl - location.seriesEcm.elevation) > (location.days.get(day).gradientHeight)) location.days.get(day).gradientHeight = (hhl - location.seriesEcm.elevation);
						}
						// Logs, for every step and level, the height above the series elevation
						// and the tp that the gradientHeight test just used.
						Log.v(logTag, "valTPget:"+pos+" "+level+" "+(hhl - location.seriesEcm.elevation)+ " "  + tp); 
						if (location.seriesEcm.levels[level]>location.seriesEcm.lowCloudBase[pos]){
							location.seriesEcm.humidityAboveLowBase[pos] = location.seriesEcm.humidityAboveLowBase[pos] + hu;
							location.seriesEcm.deltaAboveLowBase[pos] = location.seriesEcm.deltaAboveLowBase[pos] + tp;
						} 
							
						location.seriesEcm.tempGrid[pos][level] = te;
						location.seriesEcm.windGrid[pos][level] = pw;
						location.seriesEcm.windDirGrid[pos][level] = cw;
						location.seriesEcm.humidityGrid[pos][level] = hu;
						location.seriesEcm.dewGrid[pos][level] = ro;
						location.seriesEcm.lapseGrid[pos][level] = tg;
						location.seriesEcm.deltaGrid[pos][level] = tp;
						location.seriesEcm.levels[level] = hhl;
									
					}
					location.seriesEcm.buildLookup();
					dayData.windSum = dayData.windSum + location.seriesEcm.windSpeed[pos];
					float[] windSpeeds = location.seriesEcm.windGrid[pos];
					dayData.windSum = dayData.windSum + windSpeeds[location.seriesEcm.cols-1] + windSpeeds[location.seriesEcm.cols-2];
				}
				pos++;
				
			}
			newPos = cursor2.isAfterLast();

			location.setAltiLoaded(newPos);
			cursor2.close();
			database.setTransactionSuccessful();				
		} finally {
			database.endTransaction();
	
		}
		return location;
	}
	
	/**
	 * GFS counterpart of loadCmcData, with four differences. It resets the cover and humidity
	 * arrays only after the hours query finds rows. It divides gust by 100 to undo the unscaled
	 * storage in insertGfsHours. It reads wind from columns wp and wd. It records in deltaTop, per
	 * step, the highest level with tp above 1.
	 */
	public Location loadGfsData(Location location) {
		
		long timestamp = location.getTimestamp();
		for (int i = 0; i < location.days.size(); i++) {
			DayData dayData = location.days.get(i);
			dayData.resetSums();
			dayData.resetRange();
		}

		database.beginTransaction();
		try {
			Cursor cursor = database.query(hoursTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, 
					null, null, null);
			if (cursor.getCount() == 0) {
				Log.v(logTag, "cursor.getCount() == 0, table_hours ");
				cursor.close();
				return null;
			}
			
			boolean nextPos = cursor.isAfterLast();
			location.setHourLoaded(nextPos);
			
			// Because this reset comes after the empty check, an empty hours result returns null
			// and leaves the previous GFS series values in place.
			for (int i=0; i < location.seriesGfs.rows; i++){
				location.seriesGfs.highCloudCover[i] = 0;
				location.seriesGfs.midCloudCover[i] = 0;
				location.seriesGfs.lowCloudCover[i] = 0;
				location.seriesGfs.humidity[i] = -1;
			}
			
			int pos = 0;
			while (cursor.moveToNext()) {

				int startSlot = (int)(location.seriesGfs.getTimestamp()/3600L)%24/3;
				int day = ((int)(location.getTimeZone()/3f + startSlot)%8+pos)/8;
				if (day < 0) day = 0;
				if (day > location.days.size()-1) day = location.days.size()-1;
				DayData dayData = location.days.get(day);
				
				location.seriesGfs.highCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("chp"));
				location.seriesGfs.midCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmp"));
				location.seriesGfs.lowCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clp"));
				location.seriesGfs.highCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cht"));
				location.seriesGfs.midCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmt"));
				location.seriesGfs.lowCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clt"));
				location.seriesGfs.highCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("chb"));
				location.seriesGfs.midCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmb"));
				location.seriesGfs.lowCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clb"));
				location.seriesGfs.rowT[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cc"));
				location.seriesGfs.windSpeed[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("pw"));
				location.seriesGfs.windDirection[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cw"));
				location.seriesGfs.temperature[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("te"));
				location.seriesGfs.humidity[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("hu"));
				location.seriesGfs.dewPoint[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cx"));
				location.seriesGfs.rain[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("rain"));
				location.seriesGfs.snow[pos] = cursor.getInt(cursor.getColumnIndexOrThrow("snow"));
				location.seriesGfs.gust[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("gust"))/100;
				location.seriesGfs.cape[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cape"));
				location.seriesGfs.isoHeights[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("iso0"));
				location.seriesGfs.cclHeights[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("kkh"));
				location.seriesGfs.pressure[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("press"));

				dayData.dataReady = true;

				dayData.rainSum = dayData.rainSum + location.seriesGfs.rain[pos];
				dayData.snowSum = dayData.snowSum + location.seriesGfs.snow[pos];
				
				dayData.highCloudSum = dayData.highCloudSum + location.seriesGfs.highCloudCover[pos];
				dayData.midCloudSum = dayData.midCloudSum + location.seriesGfs.midCloudCover[pos];
				dayData.lowCloudSum = dayData.lowCloudSum + location.seriesGfs.lowCloudCover[pos];
				dayData.surfaceWindSum = dayData.surfaceWindSum + location.seriesGfs.windSpeed[pos]/unitScale;
				dayData.capeSum = dayData.capeSum + location.seriesGfs.cape[pos];
				
				if (dayData.highCloudTopMax < location.seriesGfs.highCloudTop[pos]) dayData.highCloudTopMax = location.seriesGfs.highCloudTop[pos];
				
				pos++;
			}
			
			boolean newPos;
			newPos = cursor.isAfterLast();
			location.setHourLoaded(newPos);
			cursor.close();
			
			Cursor cursor2 = database.query(altiTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, 
					null, null, null);
			if (cursor2.getCount() == 0) {
				Log.v(logTag, "cursor.getCount() == 0, table_alti ");
				cursor2.close();
				return null;
			}
			
			newPos = cursor2.isAfterLast();
			location.setAltiLoaded(newPos);
			pos = 0;
			while (cursor2.moveToNext()) {

				int startSlot = (int)(location.seriesGfs.getTimestamp()/3600L)%24/3;
				int day = ((int)(location.getTimeZone()/3f + startSlot)%8+pos)/8;
				if (day < 0) day = 0;
				if (day > location.days.size()-1) day = location.days.size()-1;
				DayData dayData = location.days.get(day);
			
				for (int level = 0; level < location.seriesGfs.cols; level++) {
					float te = cursor2.getFloat(cursor2.getColumnIndexOrThrow("te"+level));
					float pw = cursor2.getFloat(cursor2.getColumnIndexOrThrow("wp"+level));
					float cw = cursor2.getFloat(cursor2.getColumnIndexOrThrow("wd"+level));
					float hu = cursor2.getFloat(cursor2.getColumnIndexOrThrow("hu"+level));
					float ro = cursor2.getFloat(cursor2.getColumnIndexOrThrow("ro"+level));
					float tg = cursor2.getFloat(cursor2.getColumnIndexOrThrow("tg"+level));
					float tp = cursor2.getFloat(cursor2.getColumnIndexOrThrow("tp"+level));
					float hhl = cursor2.getFloat(cursor2.getColumnIndexOrThrow("hhl"+level));
					
					if ((level > 18) && (level < location.seriesGfs.cols)) {
						if (location.days.get(day).windMax < pw) location.days.get(day).windMax = pw;
						if (location.days.get(day).windMin > pw) location.days.get(day).windMin = pw;
						if (location.days.get(day).temperatureMax < te) location.days.get(day).temperatureMax = te;
						if (location.days.get(day).temperatureMin > te) location.days.get(day).temperatureMin = te;
						if (location.days.get(day).humidityMax < hu) location.days.get(day).humidityMax = hu;
						if (location.days.get(day).humidityMin > hu) location.days.get(day).humidityMin = hu;
						if (location.days.get(day).dewPointMax < ro) location.days.get(day).dewPointMax = ro;
						if (location.days.get(day).dewPointMin > ro) location.days.get(day).dewPointMin = ro;
					}
					
					if (tp >= 0) {
						if ((hhl - location.seriesGfs.elevation) > (location.days.get(day).gradientHeight)) location.days.get(day).gradientHeight = (hhl - location.seriesGfs.elevation);
					}
					
					if (hhl > location.seriesGfs.lowCloudBase[pos]){
						location.seriesGfs.humidityAboveLowBase[pos] = location.seriesGfs.humidityAboveLowBase[pos] + hu;
						location.seriesGfs.deltaAboveLowBase[pos] = location.seriesGfs.deltaAboveLowBase[pos] + tp;
					}
					
					location.seriesGfs.tempGrid[pos][level] = te;
					location.seriesGfs.windGrid[pos][level] = pw;
					location.seriesGfs.windDirGrid[pos][level] = cw;
					location.seriesGfs.humidityGrid[pos][level] = hu;
					location.seriesGfs.dewGrid[pos][level] = ro;
					location.seriesGfs.lapseGrid[pos][level] = tg;
					location.seriesGfs.deltaGrid[pos][level] = tp;
					location.seriesGfs.levels[level] = hhl;
					// Same rule as instabilityTop in insertGfsAlti: the highest hhl of this row where tp
					// exceeds 1.
					if (tp > 1) if (location.seriesGfs.deltaTop[pos] < hhl) location.seriesGfs.deltaTop[pos] = hhl;

				}
				location.seriesGfs.buildLookup();
				dayData.windSum = dayData.windSum + location.seriesGfs.windSpeed[pos];
				float[] windSpeeds = location.seriesGfs.windGrid[pos];
				dayData.windSum = dayData.windSum + windSpeeds[location.seriesGfs.cols-1] + windSpeeds[location.seriesGfs.cols-2];
				pos++;
				
			}
			newPos = cursor2.isAfterLast();
			location.setAltiLoaded(newPos);
			cursor2.close();
			database.setTransactionSuccessful();				
		} finally {
			database.endTransaction();
		}
				
					
		return location;
	}

	/**
	 * ICON counterpart of loadCmcData. The hours query runs before the transaction begins, so an
	 * empty result returns null without opening one, and the rest runs inside the transaction.
	 */
	public Location loadIconData(Location location) {
		long timestamp = location.getTimestamp();


		for (int i = 0; i < location.seriesIcg.rows; i++){
			location.seriesIcg.highCloudCover[i] = 0;
			location.seriesIcg.midCloudCover[i] = 0;
			location.seriesIcg.lowCloudCover[i] = 0;
			location.seriesIcg.humidity[i] = -1;
		}
		for (int i = 0; i < location.days.size(); i++) {
			DayData dayData = location.days.get(i);
			dayData.resetSums();
			dayData.resetRange();
		
		}
		
		Cursor cursor = database.query(hoursIconTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, null, null, null);
		if (cursor.getCount() == 0) {
			Log.v(logTag, "cursor.getCount() == 0, table_hoursICONGlobal ");
			cursor.close();
			return null;
		}
		
		boolean nextPos = cursor.isAfterLast();
		location.setHourLoaded(nextPos);

		database.beginTransaction();
		try {
			int pos = 0;
			while (cursor.moveToNext()) {
					int startSlot = (int)(location.seriesIcg.getTimestamp()/3600L)%24/3;
					int day = ((int)(location.getTimeZone()/3f + startSlot)%8+pos)/8;
					if (day < 0) day = 0;
					if (day > location.days.size()-1) day = location.days.size()-1;
					DayData dayData = location.days.get(day);

					
					location.seriesIcg.windSpeed[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("pw"));
					location.seriesIcg.windDirection[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cw"));
					location.seriesIcg.temperature[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("te"));
					location.seriesIcg.humidity[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("hu"));
					location.seriesIcg.gust[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("gust"));
					location.seriesIcg.cclHeights[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("kkh"));
					location.seriesIcg.isoHeights[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("iso0"));
					location.seriesIcg.pressure[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("press"));
					location.seriesIcg.dewPoint[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cx"));
					location.seriesIcg.highCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("chp"));
					location.seriesIcg.midCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmp"));
					location.seriesIcg.lowCloudCover[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clp"));
					location.seriesIcg.highCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cht"));
					location.seriesIcg.midCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmt"));
					location.seriesIcg.lowCloudTop[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clt"));
					location.seriesIcg.highCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("chb"));
					location.seriesIcg.midCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cmb"));
					location.seriesIcg.lowCloudBase[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("clb"));
					location.seriesIcg.rowT[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cc"));
					location.seriesIcg.rain[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("rain"));
					location.seriesIcg.snow[pos] = cursor.getInt(cursor.getColumnIndexOrThrow("snow"));
					location.seriesIcg.cape[pos] = cursor.getFloat(cursor.getColumnIndexOrThrow("cape"));
					
					dayData.dataReady = true;
					dayData.rainSum = dayData.rainSum + location.seriesIcg.rain[pos];
					dayData.snowSum = dayData.snowSum + location.seriesIcg.snow[pos];
					
					dayData.highCloudSum = dayData.highCloudSum + location.seriesIcg.highCloudCover[pos];
					dayData.midCloudSum = dayData.midCloudSum + location.seriesIcg.midCloudCover[pos];
					dayData.lowCloudSum = dayData.lowCloudSum + location.seriesIcg.lowCloudCover[pos];
					dayData.surfaceWindSum = dayData.surfaceWindSum + location.seriesIcg.windSpeed[pos]/unitScale;
					dayData.capeSum = dayData.capeSum + location.seriesIcg.cape[pos];
					if (dayData.highCloudTopMax < location.seriesIcg.highCloudTop[pos]) dayData.highCloudTopMax = location.seriesIcg.highCloudTop[pos];
					
					pos++;
			}
			boolean nextPosAlti = cursor.isAfterLast();
			location.setHourLoaded(nextPosAlti);
			cursor.close();
			
			Cursor cursor2 = database.query(altiIconTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, 
					null, null, null);
			if (cursor2.getCount() == 0) {
				Log.v(logTag, "cursor.getCount() == 0, table_altiICONGlobal ");
				cursor2.close();
				return null;
			}
			
			nextPosAlti = cursor2.isAfterLast();
			location.setAltiLoaded(nextPosAlti);
			
			pos = 0;
			while (cursor2.moveToNext()) {
				int startSlot = (int)(location.seriesIcg.getTimestamp()/3600L)%24/3;
				int day = ((int)(location.getTimeZone()/3f + startSlot)%8+pos)/8;
				if (day < 0) day = 0;
				if (day > location.days.size()-1) day = location.days.size()-1;
				DayData dayData = location.days.get(day);
				for (int level = 0; level < location.seriesIcg.cols; level++) {
					float te = cursor2.getFloat(cursor2.getColumnIndexOrThrow("te"+level));
					float pw = cursor2.getFloat(cursor2.getColumnIndexOrThrow("pw"+level));
					float cw = cursor2.getFloat(cursor2.getColumnIndexOrThrow("cw"+level));
					float hu = cursor2.getFloat(cursor2.getColumnIndexOrThrow("hu"+level));
					float ro = cursor2.getFloat(cursor2.getColumnIndexOrThrow("ro"+level));
					float tg = cursor2.getFloat(cursor2.getColumnIndexOrThrow("tg"+level));
					float tp = cursor2.getFloat(cursor2.getColumnIndexOrThrow("tp"+level));
					float hhl = cursor2.getFloat(cursor2.getColumnIndexOrThrow("hhl"+level));
					
					location.seriesIcg.tempGrid[pos][level] = te;
					location.seriesIcg.windGrid[pos][level] = pw;
					location.seriesIcg.windDirGrid[pos][level] = cw;
					location.seriesIcg.humidityGrid[pos][level] = hu;
					location.seriesIcg.dewGrid[pos][level] = ro;
					location.seriesIcg.lapseGrid[pos][level] = tg;
					location.seriesIcg.deltaGrid[pos][level] = tp;
					location.seriesIcg.levels[level] = hhl;
					
					if ((level > 18) && (level < location.seriesIcg.cols)) {
						if (location.days.get(day).windMax < pw) location.days.get(day).windMax = pw;
						if (location.days.get(day).windMin > pw) location.days.get(day).windMin = pw;
						if (location.days.get(day).temperatureMax < te) location.days.get(day).temperatureMax = te;
						if (location.days.get(day).temperatureMin > te) location.days.get(day).temperatureMin = te;
						if (location.days.get(day).humidityMax < hu) location.days.get(day).humidityMax = hu;
						if (location.days.get(day).humidityMin > hu) location.days.get(day).humidityMin = hu;
						if (location.days.get(day).dewPointMax < ro) location.days.get(day).dewPointMax = ro;
						if (location.days.get(day).dewPointMin > ro) location.days.get(day).dewPointMin = ro;
					}
					
					if (tp >= 0) {
						if ((hhl - location.seriesIcg.elevation) > (location.days.get(day).gradientHeight)) location.days.get(day).gradientHeight = (hhl - location.seriesIcg.elevation);
					}
					
					if (location.seriesIcg.levels[level]>location.seriesIcg.lowCloudBase[pos]){
						location.seriesIcg.humidityAboveLowBase[pos] = location.seriesIcg.humidityAboveLowBase[pos] + hu;
						location.seriesIcg.deltaAboveLowBase[pos] = location.seriesIcg.deltaAboveLowBase[pos] + tp;
					}
						
					location.seriesIcg.tempGrid[pos][level] = te;
					location.seriesIcg.windGrid[pos][level] = pw;
					location.seriesIcg.windDirGrid[pos][level] = cw;
					location.seriesIcg.humidityGrid[pos][level] = hu;
					location.seriesIcg.dewGrid[pos][level] = ro;
					location.seriesIcg.lapseGrid[pos][level] = tg;
					location.seriesIcg.deltaGrid[pos][level] = tp;
					location.seriesIcg.levels[level] = hhl;
					
				}
				location.seriesIcg.buildLookup();
				dayData.windSum = dayData.windSum + location.seriesIcg.windSpeed[pos];
				float[] windSpeeds = location.seriesIcg.windGrid[pos];
				dayData.windSum = dayData.windSum + windSpeeds[location.seriesIcg.cols-1] + windSpeeds[location.seriesIcg.cols-2];
				pos++;
			}
			
			nextPosAlti = cursor2.isAfterLast();
			location.setAltiLoaded(nextPosAlti);
			cursor2.close();
			database.setTransactionSuccessful();				
		} finally {
			database.endTransaction();
		}
		
		return location;
	}

	/**
	 * Returns the list field itself, not a copy. It reflects the database only after
	 * loadLocationsList has run, and that method clears and refills this same list.
	 */
	public List<Location> getLocationsList(String where) {
		Log.v(logTag, "ddd: getLocationsList:"+where);
		return locations;
	}

	/**
	 * Builds NotificationSettings from a location row, or returns null when no row has that id. A
	 * null makes the insertGfsHours gate fail, so no hour is scored. A NULL noti_insta becomes 0.
	 * The query runs without a transaction.
	 */
	public NotificationSettings getNotificationSettings(long timestamp) {
		int timestamp2;
		String name;
		boolean isNoti;
		

		float notiCcl;
		float notiInsta;
		float notiInstaNull = 0;
		float notiCloud;
		float notiRain;
		float notiWindGroundFrom;
		float notiWindGroundTo;
		float notiWindHeightFrom;
		float notiWindHeightTo;
		float notiWindDirect;
		float notiWindDirectDev;
		float notiWindHeightAltitude;

		NotificationSettings notificationSettings = null;
		
		Cursor cursor = database.query(locationsTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, 
				null, null, null);
		if (cursor.moveToNext()) {
			timestamp2 = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			isNoti = cursor.getInt(cursor.getColumnIndexOrThrow("noti_is")) > 0;
			notiCloud  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_cloud"));
			notiRain  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_rain"));
			notiWindGroundFrom  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windGroundFrom"));
			notiWindGroundTo  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windGroundTo"));
			notiWindHeightFrom  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightFrom"));
			notiWindHeightTo  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightTo"));
			notiWindDirect  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windDirect"));
			notiWindDirectDev  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windDirectDev"));
			notiWindHeightAltitude  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightAltitude"));
			notiCcl  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_ccl"));
			notiInsta  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_insta"));

			if (!cursor.isNull(cursor.getColumnIndexOrThrow("noti_insta"))) {
				notiInstaNull = notiInsta;
			}
			  
			notificationSettings = new NotificationSettings(timestamp2, name, isNoti, notiCloud, notiRain, notiWindGroundFrom, notiWindGroundTo, notiWindHeightFrom, notiWindHeightTo, notiWindDirect, notiWindDirectDev, notiWindHeightAltitude, notiCcl, notiInstaNull);
		}
		cursor.close();
		return notificationSettings;
	}
	
	/**
	 * Builds a new Location from one table_locs row, or returns null for an unknown id. Unlike
	 * loadLocationsList it passes an empty timestampString instead of the stored timestamp text.
	 * Unlike fillLocation it does not copy level counts or surface heights onto the series.
	 */
	public Location getLocation(long timestamp) {
		
		Location location = null;
		double lat;
		double lon;
		int timestamp2;
		int type;
		String name;
		String timestampString;
		float tz;
		boolean dst;
		boolean isNoti;
		Date dateDataGfs = null;
		Date dateDataIco = null;
		Date dateDataCmc = null;
		Date dateDataEcm = null;

		float notiCcl;
		float notiInsta;
		float notiInstaNull = 0;
		float notiCloud;
		float notiRain;
		float notiWindGroundFrom;
		float notiWindGroundTo;
		float notiWindHeightFrom;
		float notiWindHeightTo;
		float notiWindDirect;
		float notiWindDirectDev;
		float notiWindHeightAltitude;
		
		String dGfs;
		String dIco;
		String dCmc;
		String dEcm;
		
		database.beginTransaction();
		try {
			Cursor cursor = database.query(locationsTable, projection, "id=?", new String[]{String.format("%d", timestamp)}, 
					null, null, null);
			if (cursor.moveToNext()) {
				timestamp2 = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
				lon = cursor.getDouble(cursor.getColumnIndexOrThrow("lon"));
				type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				tz = cursor.getFloat(cursor.getColumnIndexOrThrow("timezone"));
				dst = cursor.getInt(cursor.getColumnIndexOrThrow("prefer")) > 0;

				isNoti = cursor.getInt(cursor.getColumnIndexOrThrow("noti_is")) > 0;
				notiCcl  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_ccl"));
				notiInsta  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_insta"));
				if (!cursor.isNull(cursor.getColumnIndexOrThrow("noti_insta"))) {
					notiInstaNull = notiInsta;
				}			
				notiCloud  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_cloud"));
				notiRain  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_rain"));
				notiWindGroundFrom  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windGroundFrom"));
				notiWindGroundTo  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windGroundTo"));
				notiWindHeightFrom  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightFrom"));
				notiWindHeightTo  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightTo"));
				notiWindDirect  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windDirect"));
				notiWindDirectDev  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windDirectDev"));
				notiWindHeightAltitude  = cursor.getFloat(cursor.getColumnIndexOrThrow("noti_windHeightAltitude"));

				dGfs = cursor.getString(cursor.getColumnIndexOrThrow("date_gfs"));
				dIco = cursor.getString(cursor.getColumnIndexOrThrow("date_icon"));
				dCmc = cursor.getString(cursor.getColumnIndexOrThrow("date_cmc"));
				dEcm = cursor.getString(cursor.getColumnIndexOrThrow("date_ecm"));
				
				cursor.getInt(cursor.getColumnIndexOrThrow("levels_gfs"));
				cursor.getInt(cursor.getColumnIndexOrThrow("levels_icon"));
				cursor.getInt(cursor.getColumnIndexOrThrow("levels_cmc"));
				cursor.getInt(cursor.getColumnIndexOrThrow("levels_ecm"));
				cursor.getInt(cursor.getColumnIndexOrThrow("surface_gfs"));
				cursor.getInt(cursor.getColumnIndexOrThrow("surface_icon"));
				cursor.getInt(cursor.getColumnIndexOrThrow("surface_cmc"));
				cursor.getInt(cursor.getColumnIndexOrThrow("surface_ecm"));
				
				// As in fillLocation, one Calendar serves all four dates, so a NULL or malformed
				// date falls back to the current time or to the previous source's date.
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

				if ((dGfs != null) && (dGfs.split("-").length == 4)) {
					c.set(Integer.parseInt(dGfs.split("-")[0]), Integer.parseInt(dGfs.split("-")[1])-1,
							Integer.parseInt(dGfs.split("-")[2]), Integer.parseInt(dGfs.split("-")[3]), 0, 0);
				}
				dateDataGfs = c.getTime();
				
				if ((dIco != null) && (dIco.split("-").length == 4)) {
				c.set(Integer.parseInt(dIco.split("-")[0]), Integer.parseInt(dIco.split("-")[1])-1,
						Integer.parseInt(dIco.split("-")[2]), Integer.parseInt(dIco.split("-")[3]), 0, 0);
				}
				dateDataIco = c.getTime();
				
				if ((dCmc != null) && (dCmc.split("-").length == 4)) {
				c.set(Integer.parseInt(dCmc.split("-")[0]), Integer.parseInt(dCmc.split("-")[1])-1,
						Integer.parseInt(dCmc.split("-")[2]), Integer.parseInt(dCmc.split("-")[3]), 0, 0);
				}
				dateDataCmc = c.getTime();
				
				if ((dEcm != null) && (dEcm.split("-").length == 4)) {
				c.set(Integer.parseInt(dEcm.split("-")[0]), Integer.parseInt(dEcm.split("-")[1])-1,
						Integer.parseInt(dEcm.split("-")[2]), Integer.parseInt(dEcm.split("-")[3]), 0, 0);
				}
				dateDataEcm = c.getTime();
				
				timestampString = "";
				location = new Location(timestamp2, name, lat, lon, dateDataGfs, dateDataIco, dateDataCmc, dateDataEcm, timestampString, tz, type, dst,
						isNoti, notiCloud, notiRain, notiWindGroundFrom, notiWindGroundTo, notiWindHeightFrom, notiWindHeightTo, notiWindDirect, notiWindDirectDev, notiWindHeightAltitude, notiCcl, notiInstaNull);

			}
			cursor.close();
			database.setTransactionSuccessful();
		} finally {
			Log.v(logTag, "finally endTransaction");
			database.endTransaction();
		} 

		return location;
	}
}
