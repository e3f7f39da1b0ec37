/*
 * Shows the settings screen and keeps each setting in step across the default SharedPreferences, a
 * cached field in this activity and, for most display settings, the WeatherViewModel. onCreate
 * obtains the view model, loadSettings reads the stored values into the fields, and bindViews puts
 * those values on switches, radio groups and a seek bar before it attaches any listener. Each
 * listener calls a setter that writes the key with a synchronous commit, updates the field and,
 * for display settings, passes the value to the view model. The ...ButtonId methods turn stored
 * integer codes into radio button ids, and the radio listeners turn ids back into the same codes.
 */
package origo.weathi.client.xcpro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import origo.weathixcpro.R;

import app.aero.chart.BaseActivity;
import app.aero.chart.WeatherViewModel;

public class ActivitySettings extends BaseActivity {
    /**
     * Tag for the verbose log line written by setWindIcon.
     */
    String TAG = "ActivitySettings";
    /**
     * Null until loadSettings runs, so every load and set method relies on onCreate having called
     * loadSettings first.
     */
    private SharedPreferences prefs = null;

    /**
     * One editor is taken from prefs in loadSettings and reused by every setter; each setter
     * commits right after its put, so no change waits on a later write.
     */
    private SharedPreferences.Editor editor;

    /**
     * Integer codes as stored in preferences; the ...ButtonId methods and the radio listeners fix
     * what each number selects, for example speed code 1 is knots and 2 is km/h.
     */
    private int speedUnit,tempUnit,heightUnit,windIcon,startModel, notificationMax, sortType;

    /**
     * Cached copies of the boolean keys; showIsobars is filled only when bindViews calls
     * loadShowIsobars, since loadSettings does not read it.
     */
    private boolean showCloudsBorder, showIsobars, showCcl, showIso, showInsta, showInverse, showFronts, showGustOnlyGround;

    private int startPage;

    /**
     * Read by loadMapLayerLevels with a default of 0 each; no control bound on this screen changes
     * them.
     */
    private int mapLayer,clLevel,hgLevel;



    /**
     * Kept as a field because the seek bar listener rewrites its text when a drag ends.
     */
    private TextView tvSettingsNotiMax;

    private WeatherViewModel viewModel ;

    /**
     * Reads the cached settings in one pass; keys that were never written fall back to the default
     * in each load method, such as 4 for the start page and true for most flags.
     */
    private void loadSettings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        startModel = loadStartModel();

        startPage = loadStartPage();
        sortType = loadSortType();
        speedUnit = loadSpeedUnit();
        tempUnit = loadTempUnit();
        heightUnit = loadHeightUnit();

        showGustOnlyGround = loadShowGustOnlyGround();
        showCcl = loadShowCcl();
        showCloudsBorder = loadShowCloudsBorder();
        showInsta =  loadShowInsta();
        showInverse =  loadShowInverse();
        showIso = loadShowIso();
        showFronts = loadShowFronts();

        windIcon=loadWindIcon();
        loadMapLayerLevels();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_settings);

        // The order matters: viewModel has to exist before loadSettings, which calls
        // viewModel.setForecastModel. Running loadSettings first would throw a NullPointerException.
        viewModel = new ViewModelProvider(this).get(WeatherViewModel.class);

        loadSettings();

        bindViews();
    }

    /**
     * All three levels default to 0 when their keys have never been written.
     */
    public void loadMapLayerLevels() {
        mapLayer = prefs.getInt("set_map_layer", 0);
        hgLevel = prefs.getInt("set_hg_level", 0);
        clLevel = prefs.getInt("set_cl_level", 0);
    }

    public int loadHeightUnit(){
        heightUnit = prefs.getInt("set_height_unit",0);
        return heightUnit;
    }

    /**
     * Any code other than 1, including an unexpected 2 from storage, selects the metres button;
     * only 1 selects feet.
     */
    public int heightUnitButtonId() {
        if (heightUnit!=1) {
            return R.id.radio_settings_height_m;
        }else {
            return R.id.radio_settings_height_f;
        }

    }

    /**
     * Defaults to 4 when nothing is stored; 0 is the value the screen shows as not active, as
     * bindViews and the seek bar listener show.
     */
    public int loadNotificationMax() {
        notificationMax = prefs.getInt("settings_notification_max", 4);
        return notificationMax;
    }

    /**
     * Each loadShow... method refreshes its field from prefs and also returns it, so one call both
     * fills the cache and gives bindViews the value for its switch.
     */
    public boolean loadShowCcl() {
        showCcl =  prefs.getBoolean("set_show_ccl",true);
        return showCcl;
    }

    public boolean loadShowCloudsBorder() {
        showCloudsBorder =  prefs.getBoolean("set_show_clouds_border",true);
        return showCloudsBorder;
    }

    public boolean loadShowFronts() {
        showFronts =  prefs.getBoolean("set_show_fronts",true);
        return showFronts;
    }

    public boolean loadShowGustOnlyGround() {
        showGustOnlyGround =  prefs.getBoolean("set_show_gust_only_ground",true);
        return showGustOnlyGround;
    }

    public boolean loadShowInsta() {
        showInsta =  prefs.getBoolean("set_show_insta",true);
        return showInsta;
    }

    /**
     * The only flag here that defaults to false when its key is missing.
     */
    public boolean loadShowInverse() {
        showInverse =  prefs.getBoolean("set_show_inverse",false);
        return showInverse;
    }

    public boolean loadShowIso() {
        showIso =  prefs.getBoolean("set_show_iso",true);
        return showIso;
    }

    public boolean loadShowIsobars() {
        showIsobars =  prefs.getBoolean("set_show_isobars",true);
        return showIsobars;
    }

    /**
     * Code 0 and any unknown code both pick the time button, so a stored 5 is shown as time
     * sorting while 5 stays in prefs until the user picks a button.
     */
    public int sortTypeButtonId() {
        switch(sortType) {
            case   0:

               return R.id.radio_settings_sort_locations_time;

            case   1:

                return R.id.radio_settings_sort_locations_abc;

            case 2:

                return R.id.radio_settings_sort_locations_noti;

            default:

                return R.id.radio_settings_sort_locations_time;
        }
    }

    /**
     * Defaults to 0, which sortTypeButtonId shows as sorting by time.
     */
    public int loadSortType(){
        sortType = prefs.getInt("set_sort_type",0);
        return sortType;
    }

    public int loadSpeedUnit(){
        speedUnit = prefs.getInt("set_unit_speed",0);
        return speedUnit;
    }

    /**
     * Code 1 gives knots, 2 gives km/h, and 0 or any other value falls to m/s, matching the codes
     * the speed listener in bindViews writes.
     */
    public int speedUnitButtonId() {
        switch(speedUnit) {
            case   1:
                return R.id.radio_settings_unit_knots;

            case   2: {
                return R.id.radio_settings_unit_kmh;
            }
            default:
            {
                return R.id.radio_settings_unit_ms;
            }
        }
    }

    /**
     * Besides returning the code, this forwards it to viewModel.setForecastModel, so viewModel must be
     * non-null here.
     */
    public int loadStartModel(){
        startModel = prefs.getInt("set_start_model",0);
        viewModel.setForecastModel(startModel);
        return startModel;
    }

    /**
     * Codes 1 to 3 pick the icon, cmc and ecm buttons; 0, the default, and any other code pick
     * gfs, and the model listener writes the same numbers back.
     */
    public int startModelButtonId() {
        switch(startModel) {
            case   1:
            {
                return R.id.radio_settings_start_model_icon;
            }
            case   2: {
                return R.id.radio_settings_start_model_cmc;
            }
            case 3:{
                return R.id.radio_settings_start_model_ecm;
            }
            default:
            {
                return R.id.radio_settings_start_model_gfs;
            }
        }
    }

    /**
     * The default 4 has no case of its own in startPageButtonId; it lands in the default branch,
     * the wind button, and the page listener writes 4 when wind is picked.
     */
    public int loadStartPage(){
        startPage = prefs.getInt("set_start_page",4);
        return startPage;
    }

    /**
     * Example: a stored 5 selects the clouds button, while a stored 4 or an unknown 9 selects
     * wind.
     */
    public int startPageButtonId() {
        switch(startPage) {

            case   1:
            {
                return R.id.radio_settings_start_page_aero;
            }
            case   2: {
                return R.id.radio_settings_start_page_humi;
            }
            case 3:{
                return R.id.radio_settings_start_page_temp;
            }
            case   5:
            {
                return R.id.radio_settings_start_page_clouds;
            }
            case   6:
            {
                return R.id.radio_settings_start_page_map;
            }
            default:
            {
                return R.id.radio_settings_start_page_wind;
            }
        }
    }

    public int loadTempUnit(){
        tempUnit = prefs.getInt("set_temp_unit",0);
        return tempUnit;
    }

    /**
     * Only code 1 selects Fahrenheit; 0 and any other value select Celsius.
     */
    public int tempUnitButtonId() {
        switch(tempUnit) {
            case   1:
            {
                return R.id.radio_settings_degrees_f;
            }
            default:
            {
                return R.id.radio_settings_degrees_c;
            }
        }
    }

    public int loadWindIcon(){
        windIcon = prefs.getInt("set_wind_icon",0);
        return windIcon;
    }

    /**
     * Codes 1, 2 and 3 pick flags, particles and no wind icon; 0 and unknown codes pick arrows.
     */
    public int windIconButtonId() {
        switch(windIcon) {
            case   1:
            {
                return R.id.radio_settings_wind_flags;
            }
            case   2:
            {
                return R.id.radio_settings_wind_particles;
            }
            case   3:
            {
                return R.id.radio_settings_wind_noshow;
            }
            default:
            {
                return R.id.radio_settings_wind_arrows;
            }
        }
    }

    /**
     * The key is committed before the field and view model change, so the stored value is already
     * written when viewModel.setHeightUnit runs; the other setters keep the same order.
     */
    public void setHeightUnit(int heightUnit) {
        editor.putInt("set_height_unit", heightUnit);
        editor.commit();
        this.heightUnit = heightUnit;
        viewModel.setHeightUnit(heightUnit);
    }

    /**
     * Stored and cached only; unlike the display setters it makes no view model call.
     */
    public void setNotificationMax(int notificationMax) {
        editor.putInt("settings_notification_max", notificationMax);
        editor.commit();

        this.notificationMax = notificationMax;
    }

    /**
     * After passing the flag on it also calls setRefreshing(true); the clouds border, insta,
     * inverse and iso setters do the same, while the fronts, gust and isobars setters only pass
     * the flag.
     */
    public void setShowCcl(boolean show) {
        editor.putBoolean("set_show_ccl", show);
        editor.commit();

        showCcl = show;
        viewModel.setCclVisible(show);
        viewModel.setRefreshing(true);
    }

    public void setShowCloudsBorder(boolean show) {
        editor.putBoolean("set_show_clouds_border", show);
        editor.commit();

        showCloudsBorder = show;
        viewModel.setCloudsBorderVisible(show);
        viewModel.setRefreshing(true);
    }

    public void setShowFronts(boolean show) {
        editor.putBoolean("set_show_fronts", show);
        editor.commit();
        showFronts = show;
        viewModel.setFrontsVisible(show);

    }

    public void setShowGustOnlyGround(boolean show) {
        editor.putBoolean("set_show_gust_only_ground", show);
        editor.commit();
        showGustOnlyGround = show;

        viewModel.setGustOnlyGround(show);
    }

    public void setShowInsta(boolean show) {
        editor.putBoolean("set_show_insta", show);
        editor.commit();

        showInsta = show;
        viewModel.setInstaVisible(show);
        viewModel.setRefreshing(true);
    }

    public void setShowInverse(boolean show) {
        editor.putBoolean("set_show_inverse", show);
        editor.commit();

        showInverse = show;

        viewModel.setInverseVisible(show);
        viewModel.setRefreshing(true);
    }

    /**
     * Finds every control, sets it from the stored value, and only then attaches its listener.
     * Because setChecked and check run while no listener is attached, opening the screen does not
     * rewrite preferences or push values to viewModel.
     */
    public void bindViews() {
        tvSettingsNotiMax = findViewById(R.id.text_view_settings_notification_max);
        SeekBar sbSettingsNotiMax = findViewById(R.id.seek_settings_notification_max);
        SwitchCompat swSettingsShowClouds = findViewById(R.id.switch_settings_show_clouds);
        SwitchCompat swSettingsShowIsobars = findViewById(R.id.switch_settings_show_isobars);
        SwitchCompat swSettingsShowCcl = findViewById(R.id.switch_settings_show_ccl);
        SwitchCompat swSettingsShowInsta = findViewById(R.id.switch_settings_show_insta);
        SwitchCompat swSettingsShowInverse = findViewById(R.id.switch_settings_show_inverse);
        SwitchCompat swSettingsShowIso = findViewById(R.id.switch_settings_show_iso);
        SwitchCompat swSettingsShowGusterOnlyGround = findViewById(R.id.switch_settings_gust_all);
        SwitchCompat swSettingsShowFronts = findViewById(R.id.switch_settings_fronts);

        RadioGroup rgStartPage = findViewById(R.id.radiogroup_settings_start_page);
        RadioGroup rgSpeedUnits = findViewById(R.id.radiogroup_settings_speed_units);
        RadioGroup rgHeightUnits = findViewById(R.id.radiogroup_settings_height_units);
        RadioGroup rgDegreeUnits = findViewById(R.id.radiogroup_settings_degree_units);
        RadioGroup rgStartModel = findViewById(R.id.radiogroup_settings_start_model);
        RadioGroup rgWindIcons = findViewById(R.id.radiogroup_settings_wind_icon);
        RadioGroup rgSortType = findViewById(R.id.radiogroup_settings_sort_locations);

        // The switch found as switch_settings_show_clouds drives the clouds-border preference.
        swSettingsShowClouds.setChecked(loadShowCloudsBorder());
        swSettingsShowClouds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The new state goes straight to the setter, which commits it, caches it and
                // passes it to viewModel.
                setShowCloudsBorder(b);
            }
        });

        // This is the first read of showIsobars, since loadSettings skips it.
        swSettingsShowIsobars.setChecked(loadShowIsobars());
        swSettingsShowIsobars.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setShowIsobars(b);
            }
        });

        swSettingsShowCcl.setChecked(loadShowCcl());
        swSettingsShowCcl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setShowCcl(b);
            }
        });

        swSettingsShowInsta.setChecked(loadShowInsta());
        swSettingsShowInsta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setShowInsta(b);
            }
        });

        swSettingsShowInverse.setChecked(loadShowInverse());
        swSettingsShowInverse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setShowInverse(b);
            }
        });

        swSettingsShowIso.setChecked(loadShowIso());
        swSettingsShowIso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setShowIso(b);
            }
        });

        // The switch found as switch_settings_gust_all drives the gust-only-ground preference.
        swSettingsShowGusterOnlyGround.setChecked(loadShowGustOnlyGround());
        swSettingsShowGusterOnlyGround.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setShowGustOnlyGround(b);
            }
        });

        swSettingsShowFronts.setChecked(loadShowFronts());
        swSettingsShowFronts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setShowFronts(b);
            }
        });

        // Selects the saved page's button before the listener exists, so this initial check does
        // not call setStartPage.
        rgStartPage.check(startPageButtonId());
        rgStartPage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the RadioButton selected
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Turns the checked button id back into the stored page code; wind writes 4, the
                // default code, and an id not listed writes nothing.
                switch(checkedId) {
                    case R.id.radio_settings_start_page_wind:
                        setStartPage(4);
                        break;
                    case R.id.radio_settings_start_page_aero:
                        setStartPage(1);
                        break;
                    case R.id.radio_settings_start_page_humi:
                        setStartPage(2);
                        break;
                    case R.id.radio_settings_start_page_temp:
                        setStartPage(3);
                        break;
                    case R.id.radio_settings_start_page_clouds:
                        setStartPage(5);
                        break;
                    case R.id.radio_settings_start_page_map:
                        setStartPage(6);
                        break;
                }
            }
        });

        rgSpeedUnits.check(speedUnitButtonId());
        rgSpeedUnits.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the RadioButton selected
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Ids map to 0, 1 and 2 in the same order speedUnitButtonId reads them.
                switch(checkedId) {
                    case R.id.radio_settings_unit_ms:
                        setSpeedUnit(0);
                        break;
                    case R.id.radio_settings_unit_knots:
                        setSpeedUnit(1);
                        break;
                    case R.id.radio_settings_unit_kmh:
                        setSpeedUnit(2);
                        break;
                }
            }
        });

        // Loaded here rather than in loadSettings; the value is both the seek bar's start position
        // and the listener's starting progress.
        int storedNotiMax = loadNotificationMax();
        sbSettingsNotiMax.setProgress(storedNotiMax);
        // Only the 0 case sets the label here; for any other value the label keeps the text from
        // the layout until a drag ends.
        if (storedNotiMax==0) {tvSettingsNotiMax.setText(getString(R.string.settings_group_max_days_noactive));}
        sbSettingsNotiMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // This starts at the stored maximum and tracks every change. It is saved only when the
            // touch ends, so one drag causes one commit rather than one per step.
            int progress = storedNotiMax;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // fromUser is ignored, so any progress change, not only a touch, updates the value
                // that the next touch end saves.
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: a drag from 4 down to 0 commits 0 once and switches the label to the
                // not-active text; dragging again to 2 commits 2 and shows the notification text.
                setNotificationMax(progress);
                if (progress==0) {
                    tvSettingsNotiMax.setText(getString(R.string.settings_group_max_days_noactive));
                } else { tvSettingsNotiMax.setText(getString(R.string.settings_group_max_days_notification));}
            }
        });

        rgDegreeUnits.check(tempUnitButtonId());
        rgDegreeUnits.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the RadioButton selected
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Celsius writes 0 and Fahrenheit 1, the codes tempUnitButtonId reads.
                switch(checkedId) {
                    case R.id.radio_settings_degrees_c:
                        setTempUnit(0);
                        break;
                    case R.id.radio_settings_degrees_f:
                        setTempUnit(1);
                        break;
                }

            }
        });

        rgHeightUnits.check(heightUnitButtonId());
        rgHeightUnits.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the RadioButton selected
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Metres writes 0 and feet 1; heightUnitButtonId treats every code other than 1 as
                // metres.
                switch(checkedId) {
                    case R.id.radio_settings_height_m:
                        setHeightUnit(0);
                        break;
                    case R.id.radio_settings_height_f:
                        setHeightUnit(1);
                        break;
                }
            }
        });

        rgStartModel.check(startModelButtonId());
        rgStartModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the RadioButton selected
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Picking a model stores and caches the code only; among the methods shown,
                // loadStartModel is the one that passes a model code to viewModel.
                switch(checkedId) {
                    case R.id.radio_settings_start_model_gfs:
                        setStartModel(0);
                        break;
                    case R.id.radio_settings_start_model_icon:
                        setStartModel(1);
                        break;
                    case R.id.radio_settings_start_model_cmc:
                        setStartModel(2);
                        break;
                    case R.id.radio_settings_start_model_ecm:
                        setStartModel(3);
                        break;
                }
            }
        });


        rgWindIcons.check(windIconButtonId());
        rgWindIcons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the RadioButton selected
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Codes 0 to 3 stand for arrows, flags, particles and no icon; setWindIcon also
                // forwards the code to viewModel and logs it.
                switch(checkedId) {
                    case R.id.radio_settings_wind_arrows:
                        setWindIcon(0);
                        break;
                    case R.id.radio_settings_wind_flags:
                        setWindIcon(1);
                        break;
                    case R.id.radio_settings_wind_particles:
                        setWindIcon(2);
                        break;
                    case R.id.radio_settings_wind_noshow:
                        setWindIcon(3);
                        break;
                }
            }
        });



    rgSortType.check(sortTypeButtonId());
        rgSortType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the RadioButton selected
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Sort codes 0, 1 and 2 stand for time, alphabetical and notification order; they
                // are stored and cached with no view model call.
                switch(checkedId) {
                    case R.id.radio_settings_sort_locations_time:
                        setSortType(0);
                        break;
                    case R.id.radio_settings_sort_locations_abc:
                        setSortType(1);
                        break;
                    case R.id.radio_settings_sort_locations_noti:
                        setSortType(2);
                        break;
                }
            }
        });
    }

    /**
     * Same order as the other display setters: commit, cache, pass the flag on, then request a
     * refresh.
     */
    public void setShowIso(boolean b) {
        editor.putBoolean("set_show_iso", b);
        editor.commit();
        showIso = b;
        viewModel.setIsoVisible(b);
        viewModel.setRefreshing(true);
    }

    /**
     * No setRefreshing call follows here, unlike setShowIso.
     */
    public void setShowIsobars(boolean b) {
        editor.putBoolean("set_show_isobars", b);
        editor.commit();
        showIsobars = b;

        viewModel.setIsobarsVisible(b);
    }

    public void setSortType(int st) {
        editor.putInt("set_sort_type", st);
        editor.commit();
        sortType = st;
    }

    public void setSpeedUnit(int speedUnit) {
        editor.putInt("set_unit_speed", speedUnit);
        editor.commit();

        this.speedUnit = speedUnit;

        viewModel.setSpeedUnit(speedUnit);
    }

    public void setStartModel(int model) {
        editor.putInt("set_start_model", model);
        editor.commit();

        this.startModel = model;
    }

    /**
     * Stored and cached only; the start page code has no view model setter on this screen.
     */
    public void setStartPage(int startPage) {
        editor.putInt("set_start_page", startPage);
        editor.commit();
        this.startPage = startPage;
    }

    public void setTempUnit(int tempUnit) {
        editor.putInt("set_temp_unit", tempUnit);
        editor.commit();

        this.tempUnit = tempUnit;

        viewModel.setTemperatureUnit(tempUnit);
    }

    public void setWindIcon(int windType) {
        editor.putInt("set_wind_icon", windType);
        editor.commit();

        this.windIcon = windType;

        viewModel.setWindIcon(windType);

        // Records each wind icon code as it is written.
        Log.v(TAG,"setSetWindType:"+windType);
    }
}
