/*
 * Builds static lookup tables that map field names to Icon records, each holding a type code, a
 * directory path, a float factor and a running index. The level numbers for the _HHL, U, V and T
 * keys come from the fixed mapLevels list, while RELHUM keys come from listPress. The constructor
 * fills listPress, then the invariant map (HSURF, then _HHL) and the variable map (surface fields,
 * then level fields). Two static counters, never reset, number the entries in put order.
 */
package origo.weathi.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class _ListICONVars_v7 {

    /**
     * 23 level numbers: steps of 3 from 67 to 94, then steps of 2 from 96 to 120; every per-level
     * loop below walks this list in this order.
     */
    static ArrayList<Integer> mapLevels = new ArrayList<Integer>(Arrays.asList(
            67,70,73,76,79,82,85,88,91,94,96,98,100,102,104,106,108,110,112,114,116,118,120) );

    public _ListICONVars_v7(){
        // Must run before initListLevels, which formats RELHUM keys from listPress; the list is
        // static and only appended to, so each construction adds 13 more values.
        initListPress();

        // HSURF is put first so it takes invariant index 0; the _HHL keys then get 1 to 23.
        initListInvarSingels();
        initListInvarLevels();
        // Surface fields take variable indices 0 to 18, so level fields start at 19 on a first
        // construction.
        initListSingels();
        initListLevels();
    }

    private void initListInvarLevels(){

        // Gives keys such as 67_HHL and 120_HHL, read from the gribs_inva_reg directory.
        for(Integer level : mapLevels){
            mapLevelsInva.put(String.format("%d_HHL", level), new Icon(TYPE_InvarLevels, "/data/wxc/icg/gribs_inva_reg/", 1f, levelAllInvar++));
        }
    }

    private void initListInvarSingels(){

        mapLevelsInva.put("HSURF", new Icon(TYPE_InvarSingles, "/data/wxc/icg/gribs_inva_reg/", 1f, levelAllInvar++));
    }

    private void initListLevels(){


        // With 23 levels per field, a first run gives U indices 19 to 41 (67_U is 19), V 42 to 64
        // and T 65 to 87; U and V use gribsB, T uses gribsA.
        for(Integer level : mapLevels){
            mapLevelsVari.put(String.format("%d_U", level), new Icon(TYPE_Levels, "/data/wxc/icg/gribsB/", 100f, levelAll++));
        }

        for(Integer level : mapLevels){
            mapLevelsVari.put(String.format("%d_V", level), new Icon(TYPE_Levels, "/data/wxc/icg/gribsB/", 100f, levelAll++));
        }

        for(Integer level : mapLevels){
            mapLevelsVari.put(String.format("%d_T", level), new Icon(TYPE_Levels, "/data/wxc/icg/gribsA/", 100f, levelAll++));
        }

        // Pressure keys such as 1000_RELHUM take indices 88 to 100, giving 101 variable entries in
        // all.
        for(int i = 0; i< listPress.size(); i++){
            mapLevelsVari.put(String.format("%d_RELHUM", listPress.get(i)), new Icon(TYPE_Levels, "/data/wxc/icg/gribsA/", 1f, levelAll++));
        }
        
    }

    /**
     * Static so it can run without an instance; adds 13 ascending values from 100 to 1000.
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
     * provide; its four fields are public and set only here.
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
     * Type codes stored in Icon.type; the invariant maps use the first two, the variable map the
     * last two.
     */
    static int TYPE_InvarLevels = 0;
    static int TYPE_InvarSingles = 1;
    static int TYPE_Levels = 2;
    static int TYPE_Singles = 3;

    /**
     * Running indices for mapLevelsVari and mapLevelsInva; levelAll++ hands out the current value
     * and then advances, so a re-run continues from where the last one stopped.
     */
    static int levelAll = 0;
    static int levelAllInvar = 0;
}
