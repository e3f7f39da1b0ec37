/*
 * Builds static lookup tables that map field names to Icon records, each holding a type code, a
 * directory path, a float factor and a running index. The constructor fills listPress first. It
 * then fills the invariant map (HSURF, then the _HHL levels) and the variable map (surface fields,
 * then per-level U, V, T and per-pressure RELHUM). Indices come from two static counters that are
 * never reset, so the order of the puts fixes each Icon's level.
 */
package origo.weathi.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class _ListICONVars {
    public _ListICONVars(){
        // Must run before initListLevels, which builds the RELHUM keys from listPress; it appends
        // to the static list, so each construction adds the 13 values again.
        initListPress();

        // HSURF is put first so it takes invariant index 0, and the _HHL entries follow from 1.
        initListInvarSingels();
        initListInvarLevels();
        // Surface fields take variable indices 0 to 18 on a first construction, before the level
        // fields start at 19.
        initListSingels();
        initListLevels();
    }

    private void initListInvarLevels(){
        int i;

        // Even levels 46 to 90 give 23 keys, 46_HHL to 90_HHL, with indices 1 to 23 on a first
        // construction.
        for(i = 46; i<= 90; i+=2){
            mapLevelsInva.put(String.format("%d_HHL", i), new Icon(TYPE_InvarLevels, "/data/wxc/icg/gribs_inva/", 1f, levelAllInvar++));
        }
    }

    private void initListInvarSingels(){

        mapLevelsInva.put("HSURF", new Icon(TYPE_InvarSingles, "/data/wxc/icg/gribs_inva/", 1f, levelAllInvar++));
    }

    private void initListLevels(){
        int i;

        // U, V and T each get the same 23 levels, so on a first run U holds indices 19 to 41, V 42
        // to 64 and T 65 to 87; U and V read from gribsB, T from gribsA.
        for(i = 46; i<= 90; i+=2){
            mapLevelsVari.put(String.format("%d_U", i), new Icon(TYPE_Levels, "/data/wxc/icg/gribsB/", 100f, levelAll++));
        }

        for(i = 46; i<= 90; i+=2){
            mapLevelsVari.put(String.format("%d_V", i), new Icon(TYPE_Levels, "/data/wxc/icg/gribsB/", 100f, levelAll++));
        }

        for(i = 46; i<= 90; i+=2){
            mapLevelsVari.put(String.format("%d_T", i), new Icon(TYPE_Levels, "/data/wxc/icg/gribsA/", 100f, levelAll++));
        }

        // One key per pressure value, e.g. 850_RELHUM; the 13 entries take indices 88 to 100, for
        // 101 variable entries in all.
        for(i = 0; i< listPress.size(); i++){
            mapLevelsVari.put(String.format("%d_RELHUM", listPress.get(i)), new Icon(TYPE_Levels, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        }
        
    }

    /**
     * Static, so it needs no instance; adds 13 ascending values from 100 to 1000.
     */
    static void initListPress(){
        listPress.add(	100);
        listPress.add(	200);
        listPress.add(	300);
        listPress.add(	400);
        listPress.add(	500);
        listPress.add(	600);
        listPress.add(	700);
        listPress.add(	800);
        listPress.add(	850);
        listPress.add(	900);
        listPress.add(	925);
        listPress.add(	950);
        listPress.add(	1000);
    }

    void initListSingels(){

        mapLevelsVari.put("WW", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        mapLevelsVari.put("T_2M", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 100f, levelAll++));
        mapLevelsVari.put("U_10M", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 100f, levelAll++));
        mapLevelsVari.put("V_10M", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 100f, levelAll++));
        mapLevelsVari.put("RELHUM_2M", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        mapLevelsVari.put("VMAX_10M", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 100f, levelAll++));
        mapLevelsVari.put("CLCH", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        mapLevelsVari.put("CLCM", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        mapLevelsVari.put("CLCL", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        mapLevelsVari.put("CLCT", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        // PMSL is the only entry with factor 0.1; every other entry uses 1 or 100.
        mapLevelsVari.put("PMSL", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 0.1f, levelAll++));
        mapLevelsVari.put("HTOP_CON", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        mapLevelsVari.put("HBAS_CON", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        mapLevelsVari.put("HTOP_DC", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        mapLevelsVari.put("RAIN_CON", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 100f, levelAll++));
        mapLevelsVari.put("RAIN_GSP", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 100f, levelAll++));
        mapLevelsVari.put("TD_2M", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 100f, levelAll++));
        mapLevelsVari.put("HZEROCL", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        mapLevelsVari.put("CAPE_ML", new Icon(TYPE_Singles, "/data/wxc/icg/gribsA/", 1f, levelAll++));
    }

    /**
     * Inner non-static class, so each Icon needs an enclosing instance, which the init methods
     * supply; its fields are public and mutable.
     */
    public class Icon{
        Icon(int type, String path, float shorting, int level){
            this.type = type;
            this.path = path;
            this.shorting = shorting;
            this.level = level;
        }
        public int type;
        public String path;
        public float shorting;
        public int level;
    }

    public static HashMap<String, Icon> mapLevelsVari = new HashMap<String, Icon>();
    public static HashMap<String, Icon> mapLevelsInva = new HashMap<String, Icon>();

    public static List<Integer> listPress = new ArrayList<>();

    /**
     * Codes stored in Icon.type to tell invariant and variable, per-level and single entries
     * apart.
     */
    static int TYPE_InvarLevels = 0;
    static int TYPE_InvarSingles = 1;
    static int TYPE_Levels = 2;
    static int TYPE_Singles = 3;

    /**
     * Next index for mapLevelsVari and mapLevelsInva respectively; the post-increment gives each
     * Icon the current value and then advances the counter.
     */
    static int levelAll = 0;
    static int levelAllInvar = 0;
}
