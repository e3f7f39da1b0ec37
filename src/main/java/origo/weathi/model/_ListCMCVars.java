/*
 * Builds a static lookup from variable keys to Cmc entries, each holding a type code, a directory
 * path, a float factor and a running index. Constructing the class fills the shared map: eleven
 * single entries first, then five families of 24 keys, one per ISBL value, for 131 keys with
 * indices 0 to 130.
 */
package origo.weathi.model;

import java.util.HashMap;

public class _ListCMCVars {
	/**
	 * The map is static, so every instance and caller share it; it stays empty until a
	 * _ListCMCVars is constructed, and HashMap iteration does not follow insertion order.
	 */
	public static HashMap<String, Cmc> mapLevelsVari = new HashMap<String, _ListCMCVars.Cmc>();

	public static String ISBL[] = { "200", "225", "250", "275", "300",
			"350", "400", "450", "500", "550", "600", "650", "700", "750",
			"800", "850", "875", "900", "925", "950", "970", "985", "1000",
			"1015" };
	static int TYPE_Levels = 2;
	static int TYPE_Singles = 3;

	/**
	 * A shared counter handed out as each Cmc's level; a second construction continues from 131,
	 * so the same keys are replaced with higher indices.
	 */
	static int levelAll = 0;

	public _ListCMCVars() {

		// Singles run first, so they take indices 0 to 10 and the ISBL families start at 11.
		initListSingels();
		initListLevels();
	}

	private void initListLevels() {
		// Each loop takes 24 consecutive indices: HGT 11-34, UGRD 35-58, VGRD 59-82, TMP 83-106,
		// RH 107-130; for example, TMP_ISBL_500 is 83 + 8 = 91.
		for (int i = 0; i < ISBL.length; i++) {
			mapLevelsVari.put(
					String.format("HGT_ISBL_%s", ISBL[i]),
					new Cmc(TYPE_Levels, "/data/wxc/cmc/gribs/", 1.0f,
							levelAll++));

		}
		for (int i = 0; i < ISBL.length; i++) {
			mapLevelsVari.put(
					String.format("UGRD_ISBL_%s", ISBL[i]),
					new Cmc(TYPE_Levels, "/data/wxc/cmc/gribs/", 100.0f,
							levelAll++));
		}

		for (int i = 0; i < ISBL.length; i++) {
			mapLevelsVari.put(
					String.format("VGRD_ISBL_%s", ISBL[i]),
					new Cmc(TYPE_Levels, "/data/wxc/cmc/gribs/", 100.0f,
							levelAll++));
		}

		for (int i = 0; i < ISBL.length; i++) {
			mapLevelsVari.put(
					String.format("TMP_ISBL_%s", ISBL[i]),
					new Cmc(TYPE_Levels, "/data/wxc/cmc/gribs/", 100.0f,
							levelAll++));

		}

		for (int i = 0; i < ISBL.length; i++) {
			mapLevelsVari.put(
					String.format("RH_ISBL_%s", ISBL[i]),
					new Cmc(TYPE_Levels, "/data/wxc/cmc/gribs/", 100.0f,
							levelAll++));

		}
	}

	void initListSingels() {
		mapLevelsVari.put(
				"HGT_SFC_0",
				new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 1.0f, levelAll++) );
		mapLevelsVari.put(
				"TMP_TGL_2",
							   new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 100.0f, levelAll++));
		mapLevelsVari.put(
				"UGRD_TGL_10", 
								new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 100.0f, levelAll++));
		
		mapLevelsVari.put(
				"VGRD_TGL_10", 
							    new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 100.0f, levelAll++));
		mapLevelsVari.put(
				"RH_TGL_2",
							     new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 1f, levelAll++));
		mapLevelsVari.put(
				"GUST_TGL_10",
			    						 new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 100.0f, levelAll++));
		
		mapLevelsVari.put(
				"TCDC_SFC_0",
							 new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 1f, levelAll++));
		
		mapLevelsVari.put(
				"PRMSL_MSL_0",
							new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 0.1f, levelAll++));
		
		mapLevelsVari.put(
				"APCP_SFC_0",
								  new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 100.0f, levelAll++));
		mapLevelsVari.put(
				"DPT_TGL_2",
								 new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 100.0f, levelAll++));
		mapLevelsVari.put(
				"CAPE_SFC_0",
								   new Cmc(TYPE_Singles, "/data/wxc/cmc/gribs/", 1f, levelAll++));
	}

	/**
	 * A non-static inner class, so each Cmc keeps a reference to its enclosing _ListCMCVars and
	 * can only be created through an instance.
	 */
	public class Cmc {
		public int type;
		public String path;
		public float shorting;
		public int level;

		Cmc(int type, String path, float shorting, int level) {
			this.type = type;
			this.path = path;
			this.shorting = shorting;
			this.level = level;
		}
	}
}
