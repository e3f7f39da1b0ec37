/*
 * Creates and migrates an SQLite database through Android's SQLiteOpenHelper. The database holds a
 * table of saved locations plus pairs of numeric tables: one pair for the base set and one each
 * for the ICON, CMC and ECM sets. On first open SQLiteOpenHelper calls onCreate, which builds
 * every table with the shared create helpers and seeds three location rows through insertLocation.
 * When the stored version is lower, it calls onUpgrade instead, whose version-gated blocks reuse
 * the same create helpers and add locations columns step by step. Table names live in instance
 * fields so both paths address identical tables, and schemaLevel records the last upgrade block
 * applied.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Android calls onConfigure first, then onCreate, onUpgrade or onDowngrade as the stored version
 * requires, then onOpen, each time a database is first obtained from this helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static String LOG_TAG = "WXC_DbHelper";
	/**
	 * Read only in the constructor; the file lives in the app's databases directory under this
	 * name.
	 */
	public static String DB_NAME = "locations.db";
	/**
	 * Compared with the version stored in the file. A new file gets onCreate, a stored 24 gets
	 * onUpgrade(db, 24, 28), and a stored value above 28 goes to onDowngrade. Raising it needs a
	 * matching gated block in onUpgrade and the same column change in the create statements.
	 */
	public static int DB_VERSION = 28;

	/**
	 * Base pair: a per-level table whose prefixed columns run over indices 0 to 33, and an hourly
	 * table of single columns.
	 */
	private String altiTable = "table_alti";
	private String hoursTable = "table_hours";
	/**
	 * ICON pair, whose per-level columns run over indices 0 to 22.
	 */
	private String altiIconGlobalTable = "table_altiICONGlobal";
	private String hoursIconGlobalTable = "table_hoursICONGlobal";

	/**
	 * CMC pair, whose per-level columns run over indices 0 to 24.
	 */
	private String hoursCmcGlobalTable = "table_hoursCMCGlobal";
	private String altiCmcGlobalTable = "table_altiCMCGlobal";

	/**
	 * ECM pair, with the same index range as the CMC pair.
	 */
	private String hoursEcmGlobalTable = "table_hoursECMGlobal";
	private String altiEcmGlobalTable = "table_altiECMGlobal";

	/**
	 * The only table with an autoincrementing primary key; the other tables declare id as a plain
	 * INTEGER.
	 */
	private String locsTable = "table_locs";
	/**
	 * Set only as the last step of onCreate, so it stays false when the file already existed or
	 * when onCreate threw before finishing.
	 */
	boolean created = false;

	/**
	 * Stays 0 after construction and after onCreate. onUpgrade sets it to 26, 27 or 28, the last
	 * gated block it ran. An upgrade that runs only the 25 block leaves it at 0.
	 */
	public int schemaLevel = 0;

	/**
	 * Only records the name and version. The file is not opened or created until
	 * getReadableDatabase or getWritableDatabase is first called, and that is when the callbacks
	 * below run. The null factory selects the default cursor factory.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		Log.v(LOG_TAG,"super 0:" + context );
	}

	/**
	 * Runs before onCreate, onUpgrade and onOpen on each open; it only delegates and logs, so no
	 * connection settings are changed here.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		Log.v(LOG_TAG,"onConfigure:" );
	}
	/**
	 * Runs once for a file with no stored version, inside a transaction opened by
	 * SQLiteOpenHelper. An exception from any statement rolls back every table and seed row and
	 * leaves the version unset, so the next open tries again. Tables are built before the seed
	 * inserts because insertLocation needs locsTable to exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		//ALTITUDE
		String createTableQuery = "CREATE TABLE " + altiTable
				+ " (id INTEGER, hhl0  FLOAT, hhl1  FLOAT, hhl2  FLOAT, hhl3  FLOAT, hhl4 FLOAT,  hhl5  FLOAT, hhl6  FLOAT, hhl7  FLOAT, hhl8  FLOAT, hhl9 FLOAT,hhl10 FLOAT, hhl11 FLOAT, hhl12 FLOAT, hhl13 FLOAT, hhl14 FLOAT, hhl15 FLOAT, hhl16 FLOAT, hhl17 FLOAT, hhl18 FLOAT, hhl19 FLOAT, hhl20 FLOAT, hhl21 FLOAT, hhl22 FLOAT, hhl23 FLOAT, hhl24 FLOAT, hhl25 FLOAT, hhl26 FLOAT, hhl27 FLOAT, hhl28 FLOAT, hhl29 FLOAT, hhl30 FLOAT, hhl31 FLOAT, hhl32 FLOAT, hhl33 FLOAT, wp0  FLOAT, wp1  FLOAT, wp2  FLOAT, wp3  FLOAT, wp4 FLOAT,  wp5  FLOAT, wp6  FLOAT, wp7  FLOAT, wp8  FLOAT, wp9 FLOAT,wp10 FLOAT, wp11 FLOAT, wp12 FLOAT, wp13 FLOAT, wp14 FLOAT, wp15 FLOAT, wp16 FLOAT, wp17 FLOAT, wp18 FLOAT, wp19 FLOAT, wp20 FLOAT, wp21 FLOAT, wp22 FLOAT, wp23 FLOAT, wp24 FLOAT, wp25 FLOAT, wp26 FLOAT, wp27 FLOAT, wp28 FLOAT, wp29 FLOAT, wp30 FLOAT, wp31 FLOAT, wp32 FLOAT, wp33 FLOAT, te0  FLOAT, te1  FLOAT, te2  FLOAT, te3  FLOAT, te4 FLOAT,  te5  FLOAT, te6  FLOAT, te7  FLOAT, te8  FLOAT, te9 FLOAT,te10 FLOAT, te11 FLOAT, te12 FLOAT, te13 FLOAT, te14 FLOAT, te15 FLOAT, te16 FLOAT, te17 FLOAT, te18 FLOAT, te19 FLOAT, te20 FLOAT, te21 FLOAT, te22 FLOAT, te23 FLOAT, te24 FLOAT, te25 FLOAT, te26 FLOAT, te27 FLOAT, te28 FLOAT, te29 FLOAT, te30 FLOAT, te31 FLOAT, te32 FLOAT, te33 FLOAT, wd0  FLOAT, wd1  FLOAT, wd2  FLOAT, wd3  FLOAT, wd4 FLOAT,  wd5  FLOAT, wd6  FLOAT, wd7  FLOAT, wd8  FLOAT, wd9 FLOAT,wd10 FLOAT, wd11 FLOAT, wd12 FLOAT, wd13 FLOAT, wd14 FLOAT, wd15 FLOAT, wd16 FLOAT, wd17 FLOAT, wd18 FLOAT, wd19 FLOAT, wd20 FLOAT, wd21 FLOAT, wd22 FLOAT, wd23 FLOAT, wd24 FLOAT, wd25 FLOAT, wd26 FLOAT, wd27 FLOAT, wd28 FLOAT, wd29 FLOAT, wd30 FLOAT, wd31 FLOAT, wd32 FLOAT, wd33 FLOAT, hu0  FLOAT, hu1  FLOAT, hu2  FLOAT, hu3  FLOAT, hu4 FLOAT,  hu5  FLOAT, hu6  FLOAT, hu7  FLOAT, hu8  FLOAT, hu9 FLOAT,hu10 FLOAT, hu11 FLOAT, hu12 FLOAT, hu13 FLOAT, hu14 FLOAT, hu15 FLOAT, hu16 FLOAT, hu17 FLOAT, hu18 FLOAT, hu19 FLOAT, hu20 FLOAT, hu21 FLOAT, hu22 FLOAT, hu23 FLOAT, hu24 FLOAT, hu25 FLOAT, hu26 FLOAT, hu27 FLOAT, hu28 FLOAT, hu29 FLOAT, hu30 FLOAT, hu31 FLOAT, hu32 FLOAT, hu33 FLOAT, ro0  FLOAT, ro1  FLOAT, ro2  FLOAT, ro3  FLOAT, ro4 FLOAT,  ro5  FLOAT, ro6  FLOAT, ro7  FLOAT, ro8  FLOAT, ro9 FLOAT,ro10 FLOAT, ro11 FLOAT, ro12 FLOAT, ro13 FLOAT, ro14 FLOAT, ro15 FLOAT, ro16 FLOAT, ro17 FLOAT, ro18 FLOAT, ro19 FLOAT, ro20 FLOAT, ro21 FLOAT, ro22 FLOAT, ro23 FLOAT, ro24 FLOAT, ro25 FLOAT, ro26 FLOAT, ro27 FLOAT, ro28 FLOAT, ro29 FLOAT, ro30 FLOAT, ro31 FLOAT, ro32 FLOAT, ro33 FLOAT, tg0  FLOAT, tg1  FLOAT, tg2  FLOAT, tg3  FLOAT, tg4 FLOAT,  tg5  FLOAT, tg6  FLOAT, tg7  FLOAT, tg8  FLOAT, tg9 FLOAT,tg10 FLOAT, tg11 FLOAT, tg12 FLOAT, tg13 FLOAT, tg14 FLOAT, tg15 FLOAT, tg16 FLOAT, tg17 FLOAT, tg18 FLOAT, tg19 FLOAT, tg20 FLOAT, tg21 FLOAT, tg22 FLOAT, tg23 FLOAT, tg24 FLOAT, tg25 FLOAT, tg26 FLOAT, tg27 FLOAT, tg28 FLOAT, tg29 FLOAT, tg30 FLOAT, tg31 FLOAT, tg32 FLOAT, tg33 FLOAT, tp0  FLOAT, tp1  FLOAT, tp2  FLOAT, tp3  FLOAT, tp4 FLOAT,  tp5  FLOAT, tp6  FLOAT, tp7  FLOAT, tp8  FLOAT, tp9 FLOAT,tp10 FLOAT, tp11 FLOAT, tp12 FLOAT, tp13 FLOAT, tp14 FLOAT, tp15 FLOAT, tp16 FLOAT, tp17 FLOAT, tp18 FLOAT, tp19 FLOAT, tp20 FLOAT, tp21 FLOAT, tp22 FLOAT, tp23 FLOAT, tp24 FLOAT, tp25 FLOAT, tp26 FLOAT, tp27 FLOAT, tp28 FLOAT, tp29 FLOAT, tp30 FLOAT, tp31 FLOAT, tp32 FLOAT, tp33 FLOAT ) ;";
		db.execSQL(createTableQuery);

		//HOURS
		createTableQuery = "CREATE TABLE " + hoursTable
				+ " (id INTEGER, chp INTEGER, cmp INTEGER, clp INTEGER, cht INTEGER, cmt INTEGER,clt INTEGER, chb INTEGER, cmb INTEGER, clb INTEGER, chs FLOAT, cms FLOAT, cls FLOAT, chd FLOAT, cmd FLOAT, cld FLOAT, cc FLOAT, rain FLOAT, snow BOOLEAN, gust FLOAT, cape FLOAT, iso0 FLOAT, kkh FLOAT,pw FLOAT, cw FLOAT, te FLOAT, hu FLOAT, cx FLOAT,type_ch INTEGER, type_cm INTEGER, type_cb INTEGER, press FLOAT   ) ;";
		db.execSQL(createTableQuery);

		// These helpers use plain CREATE TABLE, so each must run only while its tables are absent;
		// onUpgrade calls the same helpers.
		createIconTables(db);
		createCmcTables(db);
		createEcmTables(db);

		// Lists the columns added by every upgrade block, so a new file has the same columns as
		// one that went through all of onUpgrade. The date and noti_* columns are filled by
		// insertLocation, and SQLite fills timestamp at insert time.
		String createTableLocs = "CREATE TABLE "
				+ locsTable
				+ " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT not null, "
				+ "lat DOUBLE, "
				+ "lon DOUBLE, "
				+ "alt INTEGER, "
				+ "date TEXT, "
				+ "type INTEGER, "
				+ "timezone FLOAT, "
				+ "prefer BOOLEAN, "
				+ "levels_gfs INTEGER, "
				+ "levels_icon INTEGER, "
				+ "levels_cmc INTEGER, "
				+ "levels_ecm INTEGER, "
				+ "surface_gfs INTEGER, "
				+ "surface_cmc INTEGER, "
				+ "surface_icon INTEGER, "
				+ "surface_ecm INTEGER, "
				+ "date_gfs TEXT,"
				+ "date_icon TEXT, "
				+ "date_cmc TEXT, "
				+ "date_ecm TEXT, "

				+ "noti_is BOOLEAN, "
				+ "noti_cloud FLOAT, "
				+ "noti_rain FLOAT, "
				+ "noti_windHeightAltitude FLOAT, "
				+ "noti_windGroundFrom FLOAT, "
				+ "noti_windGroundTo FLOAT,"
				+ "noti_windHeightFrom FLOA, "
				+ "noti_windHeightTo FLOAT, "
				+ "noti_windDirect FLOAT, "
				+ "noti_windDirectDev FLOAT, "
				+ "noti_ccl FLOAT, "
				+ "noti_insta FLOAT, "
				+ "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP "
				+ ") ;";

		db.execSQL(createTableLocs);

		// Seed rows all use type 2. The float arguments map in order to ccl, cloud, rain,
		// windHeightAltitude, windDirect, windDirectDev, windGroundFrom, windGroundTo,
		// windHeightFrom, windHeightTo and insta. So this row gets noti_ccl 2500, noti_windDirect
		// 180, noti_windGroundTo 7 and noti_windHeightTo 8.
		insertLocation(db, "Quixada", -5.04, -39.01, 2, 2500f,20f, 0.5f,
				2500f, 180f, 150f, 0f, 7f, 0f, 8f, 0f);
		insertLocation(db, "Kerio", 0.66, 35.51, 2, 3500f, 20f, 0.5f, 3500f,
				90f, 30f, 0f, 5f, 0f, 7f, 0f);
		insertLocation(db, "Bassano", 45.84, 11.78, 2, 2200f, 20f, 0.5f,
				2200f, 180f, 150f, 0f, 3f, 0f, 3f, 0f);

		created = true;
	}

	/**
	 * Builds the ICON per-level table and its hourly table. Called from onCreate, and from the
	 * version-26 upgrade block right after both tables are dropped; calling it while they exist
	 * makes CREATE TABLE throw.
	 */
	private  void createIconTables( SQLiteDatabase db ) {

		//ALTITUDE
		String createTableQuery = "CREATE TABLE " + altiIconGlobalTable
				+ " (id INTEGER, hhl0  FLOAT, hhl1  FLOAT, hhl2  FLOAT, hhl3  FLOAT, hhl4 FLOAT,  hhl5  FLOAT, hhl6  FLOAT, hhl7  FLOAT, hhl8  FLOAT, hhl9 FLOAT,hhl10 FLOAT, hhl11 FLOAT, hhl12 FLOAT, hhl13 FLOAT, hhl14 FLOAT, hhl15 FLOAT, hhl16 FLOAT, hhl17 FLOAT, hhl18 FLOAT, hhl19 FLOAT, hhl20 FLOAT, hhl21 FLOAT, hhl22 FLOAT, pw0  FLOAT, pw1  FLOAT, pw2  FLOAT, pw3  FLOAT, pw4 FLOAT,  pw5  FLOAT, pw6  FLOAT, pw7  FLOAT, pw8  FLOAT, pw9 FLOAT,pw10 FLOAT, pw11 FLOAT, pw12 FLOAT, pw13 FLOAT, pw14 FLOAT, pw15 FLOAT, pw16 FLOAT, pw17 FLOAT, pw18 FLOAT, pw19 FLOAT, pw20 FLOAT, pw21 FLOAT, pw22 FLOAT, cw0  FLOAT, cw1  FLOAT, cw2  FLOAT, cw3  FLOAT, cw4 FLOAT,  cw5  FLOAT, cw6  FLOAT, cw7  FLOAT, cw8  FLOAT, cw9 FLOAT,cw10 FLOAT, cw11 FLOAT, cw12 FLOAT, cw13 FLOAT, cw14 FLOAT, cw15 FLOAT, cw16 FLOAT, cw17 FLOAT, cw18 FLOAT, cw19 FLOAT, cw20 FLOAT, cw21 FLOAT, cw22 FLOAT, te0  FLOAT, te1  FLOAT, te2  FLOAT, te3  FLOAT, te4 FLOAT,  te5  FLOAT, te6  FLOAT, te7  FLOAT, te8  FLOAT, te9 FLOAT,te10 FLOAT, te11 FLOAT, te12 FLOAT, te13 FLOAT, te14 FLOAT, te15 FLOAT, te16 FLOAT, te17 FLOAT, te18 FLOAT, te19 FLOAT, te20 FLOAT, te21 FLOAT, te22 FLOAT, hu0  FLOAT, hu1  FLOAT, hu2  FLOAT, hu3  FLOAT, hu4 FLOAT,  hu5  FLOAT, hu6  FLOAT, hu7  FLOAT, hu8  FLOAT, hu9 FLOAT,hu10 FLOAT, hu11 FLOAT, hu12 FLOAT, hu13 FLOAT, hu14 FLOAT, hu15 FLOAT, hu16 FLOAT, hu17 FLOAT, hu18 FLOAT, hu19 FLOAT, hu20 FLOAT, hu21 FLOAT, hu22 FLOAT, ro0  FLOAT, ro1  FLOAT, ro2  FLOAT, ro3  FLOAT, ro4 FLOAT,  ro5  FLOAT, ro6  FLOAT, ro7  FLOAT, ro8  FLOAT, ro9 FLOAT,ro10 FLOAT, ro11 FLOAT, ro12 FLOAT, ro13 FLOAT, ro14 FLOAT, ro15 FLOAT, ro16 FLOAT, ro17 FLOAT, ro18 FLOAT, ro19 FLOAT, ro20 FLOAT, ro21 FLOAT, ro22, tg0  FLOAT, tg1  FLOAT, tg2  FLOAT, tg3  FLOAT, tg4 FLOAT,  tg5  FLOAT, tg6  FLOAT, tg7  FLOAT, tg8  FLOAT, tg9 FLOAT,tg10 FLOAT, tg11 FLOAT, tg12 FLOAT, tg13 FLOAT, tg14 FLOAT, tg15 FLOAT, tg16 FLOAT, tg17 FLOAT, tg18 FLOAT, tg19 FLOAT, tg20 FLOAT, tg21 FLOAT, tg22 FLOAT, tp0  FLOAT, tp1  FLOAT, tp2  FLOAT, tp3  FLOAT, tp4 FLOAT,  tp5  FLOAT, tp6  FLOAT, tp7  FLOAT, tp8  FLOAT, tp9 FLOAT,tp10 FLOAT, tp11 FLOAT, tp12 FLOAT, tp13 FLOAT, tp14 FLOAT, tp15 FLOAT, tp16 FLOAT, tp17 FLOAT, tp18 FLOAT, tp19 FLOAT, tp20 FLOAT, tp21 FLOAT, tp22 FLOAT ) ;";
		db.execSQL(createTableQuery);

		//HOURS
		createTableQuery = "CREATE TABLE "
				+ hoursIconGlobalTable
				+ " (id INTEGER, chp INTEGER, cmp INTEGER, clp INTEGER, cht INTEGER, cmt INTEGER,clt INTEGER, chb INTEGER, cmb INTEGER, clb INTEGER, chs FLOAT, cms FLOAT, cls FLOAT, chd FLOAT, cmd FLOAT, cld FLOAT, cc FLOAT, rain FLOAT, snow BOOLEAN, gust FLOAT, cape FLOAT, iso0 FLOAT, kkh FLOAT,pw FLOAT, cw FLOAT, te FLOAT, hu FLOAT, cx FLOAT,td2 FLOAT, ww FLOAT, htc FLOAT, hbc FLOAT, htd FLOAT,type_ch INTEGER, type_cm INTEGER, type_cb INTEGER, press FLOAT   ) ;";
		db.execSQL(createTableQuery);
	}

	/**
	 * Same layout as the ICON pair, but with 25 per-level columns per prefix. Called from onCreate
	 * and from the version-27 upgrade block, which drops nothing first.
	 */
	private  void createCmcTables( SQLiteDatabase db ) {

		//ALTITUDE
		String createTableQuery = "CREATE TABLE " + altiCmcGlobalTable
				+ " (id INTEGER, hhl0  FLOAT, hhl1  FLOAT, hhl2  FLOAT, hhl3  FLOAT, hhl4 FLOAT,  hhl5  FLOAT, hhl6  FLOAT, hhl7  FLOAT, hhl8  FLOAT, hhl9 FLOAT,hhl10 FLOAT, hhl11 FLOAT, hhl12 FLOAT, hhl13 FLOAT, hhl14 FLOAT, hhl15 FLOAT, hhl16 FLOAT, hhl17 FLOAT, hhl18 FLOAT, hhl19 FLOAT, hhl20 FLOAT, hhl21 FLOAT, hhl22 FLOAT, hhl23 FLOAT, hhl24 FLOAT, pw0  FLOAT, pw1  FLOAT, pw2  FLOAT, pw3  FLOAT, pw4 FLOAT,  pw5  FLOAT, pw6  FLOAT, pw7  FLOAT, pw8  FLOAT, pw9 FLOAT,pw10 FLOAT, pw11 FLOAT, pw12 FLOAT, pw13 FLOAT, pw14 FLOAT, pw15 FLOAT, pw16 FLOAT, pw17 FLOAT, pw18 FLOAT, pw19 FLOAT, pw20 FLOAT, pw21 FLOAT, pw22 FLOAT, pw23 FLOAT, pw24 FLOAT, cw0  FLOAT, cw1  FLOAT, cw2  FLOAT, cw3  FLOAT, cw4 FLOAT,  cw5  FLOAT, cw6  FLOAT, cw7  FLOAT, cw8  FLOAT, cw9 FLOAT,cw10 FLOAT, cw11 FLOAT, cw12 FLOAT, cw13 FLOAT, cw14 FLOAT, cw15 FLOAT, cw16 FLOAT, cw17 FLOAT, cw18 FLOAT, cw19 FLOAT, cw20 FLOAT, cw21 FLOAT, cw22 FLOAT, cw23 FLOAT, cw24 FLOAT, te0  FLOAT, te1  FLOAT, te2  FLOAT, te3  FLOAT, te4 FLOAT,  te5  FLOAT, te6  FLOAT, te7  FLOAT, te8  FLOAT, te9 FLOAT,te10 FLOAT, te11 FLOAT, te12 FLOAT, te13 FLOAT, te14 FLOAT, te15 FLOAT, te16 FLOAT, te17 FLOAT, te18 FLOAT, te19 FLOAT, te20 FLOAT, te21 FLOAT, te22 FLOAT, te23 FLOAT, te24 FLOAT, hu0  FLOAT, hu1  FLOAT, hu2  FLOAT, hu3  FLOAT, hu4 FLOAT,  hu5  FLOAT, hu6  FLOAT, hu7  FLOAT, hu8  FLOAT, hu9 FLOAT,hu10 FLOAT, hu11 FLOAT, hu12 FLOAT, hu13 FLOAT, hu14 FLOAT, hu15 FLOAT, hu16 FLOAT, hu17 FLOAT, hu18 FLOAT, hu19 FLOAT, hu20 FLOAT, hu21 FLOAT, hu22 FLOAT, hu23 FLOAT, hu24 FLOAT, ro0  FLOAT, ro1  FLOAT, ro2  FLOAT, ro3  FLOAT, ro4 FLOAT,  ro5  FLOAT, ro6  FLOAT, ro7  FLOAT, ro8  FLOAT, ro9 FLOAT,ro10 FLOAT, ro11 FLOAT, ro12 FLOAT, ro13 FLOAT, ro14 FLOAT, ro15 FLOAT, ro16 FLOAT, ro17 FLOAT, ro18 FLOAT, ro19 FLOAT, ro20 FLOAT, ro21 FLOAT, ro22 FLOAT, ro23 FLOAT, ro24 FLOAT, tg0  FLOAT, tg1  FLOAT, tg2  FLOAT, tg3  FLOAT, tg4 FLOAT,  tg5  FLOAT, tg6  FLOAT, tg7  FLOAT, tg8  FLOAT, tg9 FLOAT,tg10 FLOAT, tg11 FLOAT, tg12 FLOAT, tg13 FLOAT, tg14 FLOAT, tg15 FLOAT, tg16 FLOAT, tg17 FLOAT, tg18 FLOAT, tg19 FLOAT, tg20 FLOAT, tg21 FLOAT, tg22 FLOAT, tg23 FLOAT, tg24 FLOAT, tp0  FLOAT, tp1  FLOAT, tp2  FLOAT, tp3  FLOAT, tp4 FLOAT,  tp5  FLOAT, tp6  FLOAT, tp7  FLOAT, tp8  FLOAT, tp9 FLOAT,tp10 FLOAT, tp11 FLOAT, tp12 FLOAT, tp13 FLOAT, tp14 FLOAT, tp15 FLOAT, tp16 FLOAT, tp17 FLOAT, tp18 FLOAT, tp19 FLOAT, tp20 FLOAT, tp21 FLOAT, tp22 FLOAT, tp23 FLOAT, tp24 FLOAT  ) ;";
		db.execSQL(createTableQuery);

		//HOURS
		createTableQuery = "CREATE TABLE "
				+ hoursCmcGlobalTable
				+ " (id INTEGER, chp INTEGER, cmp INTEGER, clp INTEGER, cht INTEGER, cmt INTEGER,clt INTEGER, chb INTEGER, cmb INTEGER, clb INTEGER, chs FLOAT, cms FLOAT, cls FLOAT, chd FLOAT, cmd FLOAT, cld FLOAT, cc FLOAT, rain FLOAT, snow BOOLEAN, gust FLOAT, cape FLOAT, iso0 FLOAT, kkh FLOAT,pw FLOAT, cw FLOAT, te FLOAT, hu FLOAT, cx FLOAT,td2 FLOAT, ww FLOAT, htc FLOAT, hbc FLOAT, htd FLOAT,type_ch INTEGER, type_cm INTEGER, type_cb INTEGER, press FLOAT   ) ;";
		db.execSQL(createTableQuery);
	}


	/**
	 * Same column layout as the CMC pair under separate table names; run by onCreate and by the
	 * version-28 upgrade block.
	 */
	private  void createEcmTables( SQLiteDatabase db ) {

		//ALTITUDE
		String createTableQuery = "CREATE TABLE " + altiEcmGlobalTable
				+ " (id INTEGER, hhl0  FLOAT, hhl1  FLOAT, hhl2  FLOAT, hhl3  FLOAT, hhl4 FLOAT,  hhl5  FLOAT, hhl6  FLOAT, hhl7  FLOAT, hhl8  FLOAT, hhl9 FLOAT,hhl10 FLOAT, hhl11 FLOAT, hhl12 FLOAT, hhl13 FLOAT, hhl14 FLOAT, hhl15 FLOAT, hhl16 FLOAT, hhl17 FLOAT, hhl18 FLOAT, hhl19 FLOAT, hhl20 FLOAT, hhl21 FLOAT, hhl22 FLOAT, hhl23 FLOAT, hhl24 FLOAT, pw0  FLOAT, pw1  FLOAT, pw2  FLOAT, pw3  FLOAT, pw4 FLOAT,  pw5  FLOAT, pw6  FLOAT, pw7  FLOAT, pw8  FLOAT, pw9 FLOAT,pw10 FLOAT, pw11 FLOAT, pw12 FLOAT, pw13 FLOAT, pw14 FLOAT, pw15 FLOAT, pw16 FLOAT, pw17 FLOAT, pw18 FLOAT, pw19 FLOAT, pw20 FLOAT, pw21 FLOAT, pw22 FLOAT, pw23 FLOAT, pw24 FLOAT, cw0  FLOAT, cw1  FLOAT, cw2  FLOAT, cw3  FLOAT, cw4 FLOAT,  cw5  FLOAT, cw6  FLOAT, cw7  FLOAT, cw8  FLOAT, cw9 FLOAT,cw10 FLOAT, cw11 FLOAT, cw12 FLOAT, cw13 FLOAT, cw14 FLOAT, cw15 FLOAT, cw16 FLOAT, cw17 FLOAT, cw18 FLOAT, cw19 FLOAT, cw20 FLOAT, cw21 FLOAT, cw22 FLOAT, cw23 FLOAT, cw24 FLOAT, te0  FLOAT, te1  FLOAT, te2  FLOAT, te3  FLOAT, te4 FLOAT,  te5  FLOAT, te6  FLOAT, te7  FLOAT, te8  FLOAT, te9 FLOAT,te10 FLOAT, te11 FLOAT, te12 FLOAT, te13 FLOAT, te14 FLOAT, te15 FLOAT, te16 FLOAT, te17 FLOAT, te18 FLOAT, te19 FLOAT, te20 FLOAT, te21 FLOAT, te22 FLOAT, te23 FLOAT, te24 FLOAT, hu0  FLOAT, hu1  FLOAT, hu2  FLOAT, hu3  FLOAT, hu4 FLOAT,  hu5  FLOAT, hu6  FLOAT, hu7  FLOAT, hu8  FLOAT, hu9 FLOAT,hu10 FLOAT, hu11 FLOAT, hu12 FLOAT, hu13 FLOAT, hu14 FLOAT, hu15 FLOAT, hu16 FLOAT, hu17 FLOAT, hu18 FLOAT, hu19 FLOAT, hu20 FLOAT, hu21 FLOAT, hu22 FLOAT, hu23 FLOAT, hu24 FLOAT, ro0  FLOAT, ro1  FLOAT, ro2  FLOAT, ro3  FLOAT, ro4 FLOAT,  ro5  FLOAT, ro6  FLOAT, ro7  FLOAT, ro8  FLOAT, ro9 FLOAT,ro10 FLOAT, ro11 FLOAT, ro12 FLOAT, ro13 FLOAT, ro14 FLOAT, ro15 FLOAT, ro16 FLOAT, ro17 FLOAT, ro18 FLOAT, ro19 FLOAT, ro20 FLOAT, ro21 FLOAT, ro22 FLOAT, ro23 FLOAT, ro24 FLOAT, tg0  FLOAT, tg1  FLOAT, tg2  FLOAT, tg3  FLOAT, tg4 FLOAT,  tg5  FLOAT, tg6  FLOAT, tg7  FLOAT, tg8  FLOAT, tg9 FLOAT,tg10 FLOAT, tg11 FLOAT, tg12 FLOAT, tg13 FLOAT, tg14 FLOAT, tg15 FLOAT, tg16 FLOAT, tg17 FLOAT, tg18 FLOAT, tg19 FLOAT, tg20 FLOAT, tg21 FLOAT, tg22 FLOAT, tg23 FLOAT, tg24 FLOAT, tp0  FLOAT, tp1  FLOAT, tp2  FLOAT, tp3  FLOAT, tp4 FLOAT,  tp5  FLOAT, tp6  FLOAT, tp7  FLOAT, tp8  FLOAT, tp9 FLOAT,tp10 FLOAT, tp11 FLOAT, tp12 FLOAT, tp13 FLOAT, tp14 FLOAT, tp15 FLOAT, tp16 FLOAT, tp17 FLOAT, tp18 FLOAT, tp19 FLOAT, tp20 FLOAT, tp21 FLOAT, tp22 FLOAT, tp23 FLOAT, tp24 FLOAT  ) ;";
		db.execSQL(createTableQuery);

		//HOURS
		createTableQuery = "CREATE TABLE "
				+ hoursEcmGlobalTable
				+ " (id INTEGER, chp INTEGER, cmp INTEGER, clp INTEGER, cht INTEGER, cmt INTEGER,clt INTEGER, chb INTEGER, cmb INTEGER, clb INTEGER, chs FLOAT, cms FLOAT, cls FLOAT, chd FLOAT, cmd FLOAT, cld FLOAT, cc FLOAT, rain FLOAT, snow BOOLEAN, gust FLOAT, cape FLOAT, iso0 FLOAT, kkh FLOAT,pw FLOAT, cw FLOAT, te FLOAT, hu FLOAT, cx FLOAT,td2 FLOAT, ww FLOAT, htc FLOAT, hbc FLOAT, htd FLOAT,type_ch INTEGER, type_cm INTEGER, type_cb INTEGER, press FLOAT   ) ;";
		db.execSQL(createTableQuery);
	}

	/**
	 * The alt, timezone, prefer, levels_* and surface_* columns stay NULL for rows made here.
	 */
	public void insertLocation(SQLiteDatabase db, final String name,
										   final double lat, final double lon, final int type, final float ccl,
										   final float cloud, final float rain, final float windHeightAltitude,
										   final float windDirect, final float windDirectDev,
										   final float windGroundFrom, final float windGroundTo,
										   final float windHeightFrom, final float windHeightTo,
										   final float insta) {
		// Keys must match locsTable column names exactly. db.insert reports a failed row by
		// returning -1 rather than by throwing.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("lat", lat);
		values.put("lon", lon);
		values.put("type", type);

		// Each date column starts as the text 0-0-0-0, since four zeros formatted with %d and
		// joined by dashes give that string; readers see it until something overwrites the column.
		values.put("date", String.format("%d-%d-%d-%d", 0, 0, 0, 0));
		values.put("date_gfs", String.format("%d-%d-%d-%d", 0, 0, 0, 0));
		values.put("date_icon", String.format("%d-%d-%d-%d", 0, 0, 0, 0));
		values.put("date_cmc", String.format("%d-%d-%d-%d", 0, 0, 0, 0));
		values.put("date_ecm", String.format("%d-%d-%d-%d", 0, 0, 0, 0));

		// Notifications are switched on for each row written here, and the threshold floats are
		// stored as passed.
		values.put("noti_is", true);
		values.put("noti_ccl", ccl);
		values.put("noti_cloud", cloud);
		values.put("noti_rain", rain);
		values.put("noti_windHeightAltitude", windHeightAltitude);
		values.put("noti_windDirect", windDirect);
		values.put("noti_windDirectDev", windDirectDev);

		values.put("noti_windGroundFrom", windGroundFrom);
		values.put("noti_windGroundTo", windGroundTo);
		values.put("noti_windHeightFrom", windHeightFrom);
		values.put("noti_windHeightTo", windHeightTo);
		values.put("noti_insta", insta);

		// Uses the handle passed in, so during seeding the insert joins the creation transaction.
		// Calling getWritableDatabase from inside onCreate instead would fail as a recursive open.
		db.insert(locsTable, null, values);
	}

	/**
	 * Runs after any create or upgrade on every open; it only delegates and logs.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		Log.v(LOG_TAG,"onOpen" );
	}

	/**
	 * Runs in a transaction, like onCreate, when the stored version is below DB_VERSION. Each
	 * block fires when its version lies above oldVersion and at most newVersion, and blocks run in
	 * ascending order. So 24 to 28 applies the 25, 26, 27 and 28 blocks in turn, while 27 to 28
	 * applies only the last.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.i(LOG_TAG, "onUpgrade:"+oldVersion+" >> "+newVersion);

		// Existing hourly rows get 0 in the new press column because of the DEFAULT clause; only
		// the base hourly table is altered here.
		if( newVersion > oldVersion && oldVersion < 25 && newVersion >= 25) {
			db.execSQL("ALTER TABLE "+hoursTable+" ADD COLUMN press FLOAT DEFAULT 0");
		}

		if( newVersion > oldVersion && oldVersion < 26 && newVersion >= 26) {
			// Dropping first lets createIconTables use its plain CREATE TABLE. Any stored ICON
			// rows are discarded, and the tables come back with the current columns.
			db.execSQL("DROP TABLE IF EXISTS "+altiIconGlobalTable);
			db.execSQL("DROP TABLE IF EXISTS "+hoursIconGlobalTable);

			createIconTables(db);

			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN levels_gfs INTEGER ");
			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN levels_icon INTEGER ");

			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN surface_gfs INTEGER ");
			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN surface_icon INTEGER ");

			// Adds 34 columns, hhl0 through hhl33, each set to 0 for existing rows, matching the
			// range onCreate declares for the base per-level table.
			for( int i = 0; i <= 33; i++ ) {
				db.execSQL("ALTER TABLE "+altiTable+" ADD COLUMN "+String.format("hhl%d", i)+" FLOAT DEFAULT 0 ");
			}

			this.schemaLevel = 26;
		}
		if( newVersion > oldVersion && oldVersion < 27 && newVersion >= 27) {
			// The CMC tables are created without a drop. The locations table then gains the CMC
			// level and surface columns, which stay NULL for existing rows because no default is
			// given.
			createCmcTables( db );
			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN levels_cmc INTEGER ");
			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN surface_cmc INTEGER ");

			this.schemaLevel = 27;
		}

		// Adds the per-set date columns, the ECM level and surface columns, and noti_insta.
		// Existing rows get NULL in them, not the 0-0-0-0 text that insertLocation writes for new
		// rows.
		if( newVersion > oldVersion && oldVersion < 28 && newVersion >= 28) {
			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN date_gfs TEXT ");
			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN date_icon TEXT ");
			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN date_cmc TEXT ");
			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN date_ecm TEXT ");

			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN levels_ecm INTEGER ");

			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN surface_ecm INTEGER ");

			db.execSQL("ALTER TABLE "+locsTable+" ADD COLUMN noti_insta FLOAT ");

			// schemaLevel is set only after every statement in this block succeeds, because an
			// exception leaves the method before that line.
			createEcmTables( db );
			this.schemaLevel = 28;
		}
	}

	/**
	 * Overriding without calling super replaces SQLiteOpenHelper's default, which throws on a
	 * downgrade. Here the open goes on with the schema untouched, and the stored version becomes
	 * the lower number.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG,"onDowngrade:" );
	}

}
