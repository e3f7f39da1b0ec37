/*
 * Activity that edits one location: a name with auto-complete suggestions, its latitude and
 * longitude, and a set of weather notification thresholds. onCreate opens the shared
 * WeatherDatabase and, when the launching intent carries a record id, copies that record into the
 * fields. initViews then binds the widgets and listeners, and updateViews pushes the fields into
 * them. While the user works, the listeners copy control values back into the same fields. The
 * save button validates the input and hands every field back to the caller as "dlgLoc_*" extras
 * with RESULT_OK.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.astro.Location;
import origo.weathi.model.Site;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import origo.weathixcpro.R;
import app.aero.chart.BaseActivity;
import app.aero.chart.LocationAutoComplete;
import app.aero.chart.SiteAdapter;
import weather.db.WeatherDatabase;

//--------------------------------- ActivityLocation ---------------------------------------------
public class ActivityLocation extends BaseActivity {
    /**
     * Also used as the key for openDatabase and closeDatabase, so both calls are paired under the
     * same name.
     */
    private String TAG = "ActivityLocation";
    private ImageView typeImage;
    private EditText latitudeEdit, longitudeEdit;
    private ImageButton saveButton, clearButton;
    private Drawable unknownIcon, airportIcon, cityIcon, paraIcon;
    private ProgressBar loadingBar;
    private String locationName;
    private double latitude, longitude;

    private Switch notificationSwitch;
    private LinearLayout notificationLayout;
    private TextView altitudeWindText, rainText, cloudsText, cchText, instaText;
    private TextView speedGroundText, speedAltitudeText;
    private SeekBar altitudeWindSeek, cloudsSeek, rainSeek, cchSeek, instaSeek;
    private SeekBarWithTwoThumb speedGroundSeek, speedAltitudeSeek;
    private  SeekBarArc directArc;

    public List<Site> locations = new ArrayList<>();
    public CustomAutoCompleteView nameAutoComplete;
    public WeatherDatabase databaseManager;
    public SiteAdapter suggestionAdapter;
    /**
     * Stays -1 until a record or a picked suggestion sets it; 0 to 3 select the unknown, airport,
     * para and city icons.
     */
    private int locationType = -1;
    /**
     * Heights are in metres and default to 1500. cclValue and instaValue are progress*100 (0 to
     * 5000), and windHeightAltitude is progress*100+500 (500 to 11500). windDirect and
     * windDirectDeviation are read from the arc control.
     */
    private float cclValue = 1500, instaValue = 1500, windHeightAltitude = 1500, windDirectDeviation = 300, windDirect;
    private boolean notificationEnabled=false;
    /**
     * rain is in millimetres in 0.5 steps, and clouds is a percentage in 10 % steps.
     */
    private float rain = 0, clouds = 20;
    /**
     * Ground and altitude wind bounds in m/s; the speed listeners only ever write whole numbers
     * here.
     */
    private float windGroundFrom = 1, windGroundTo = 5;
    private float windHeightFrom = 1, windHeightTo = 7;

    //------------------------------- Button Click Listener ----------------------------------------
    private void openHelpPage(View view) {
        // Implicit browsable VIEW intent, so the system picks the app that opens the help page.
        Intent webBrowser = new Intent();
        webBrowser.setAction(Intent.ACTION_VIEW);
        webBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
        webBrowser.setData(Uri.parse("https://docs.example/man/location"));
        startActivity(webBrowser);
    }

    //-----------------------------------------------------------------------------------------------
    public void initViews() {
        // Every view lookup and listener below must happen after setContentView, which is why
        // onCreate calls this first.
        notificationLayout = findViewById(R.id.layout_notification_over);

        latitudeEdit = findViewById(R.id.location_detail_latitude);
        longitudeEdit = findViewById(R.id.location_detail_longitude);
        saveButton = findViewById(R.id.location_button_save);
        clearButton = findViewById(R.id.buttonClear);
        typeImage = findViewById(R.id.imageTypeSite);
        unknownIcon = getResources().getDrawable(R.drawable.type_noknow, null);
        airportIcon = getResources().getDrawable(R.drawable.type_airport, null);
        paraIcon = getResources().getDrawable(R.drawable.type_para, null);
        cityIcon = getResources().getDrawable(R.drawable.type_city, null);

        notificationSwitch = findViewById(R.id.noti_check_enable);
        altitudeWindText = findViewById(R.id.noti_text_altitudewind);
        speedAltitudeText = findViewById(R.id.noti_text_speedaltitude);
        speedGroundText  = findViewById(R.id.noti_text_speedground);
        cloudsText = findViewById(R.id.noti_text_clouds);
        rainText = findViewById(R.id.noti_text_rain);
        cchText  = findViewById(R.id.noti_text_cch);
        instaText = findViewById(R.id.noti_text_insta);

        altitudeWindSeek = findViewById(R.id.noti_seek_altitudewind);
        speedGroundSeek = findViewById(R.id.noti_seek_speedground);
        speedAltitudeSeek = findViewById(R.id.noti_seek_speedaltitude);
        cloudsSeek = findViewById(R.id.noti_seek_clouds);
        rainSeek = findViewById(R.id.noti_seek_rain);
        cchSeek = findViewById(R.id.noti_seek_cch);
        instaSeek = findViewById(R.id.noti_seek_insta);

        directArc = findViewById(R.id.seek_bar_direct_x1);

        speedGroundSeek.setThumb(R.drawable.thumb_triangle_t);
        speedAltitudeSeek.setThumb(R.drawable.thumb_triangle_t);

        // Each progress step is half a millimetre of rain.
        rainSeek.setMax(6); //3mm
        // Ranges from 110 steps of 100 m on top of 500 m, which gives 500 m to 11500 m.
        altitudeWindSeek.setMax(110);
        // Ten steps of 10 %, so 0 % to 100 % cloud.
        cloudsSeek.setMax(10);
        // 50 steps of 0.1 km, so 0.0 to 5.0 km; the matching field is progress*100 metres.
        cchSeek.setMax(50);
        instaSeek.setMax(50);

        speedGroundSeek.setThumb(R.drawable.thumb_triangle_t);
        speedGroundSeek.setRange(15);
        speedAltitudeSeek.setThumb(R.drawable.thumb_triangle_t);
        speedAltitudeSeek.setRange(15);

        // These starting thumb values are replaced by updateViews, which runs right after this
        // method.
        speedGroundSeek.setLeft_value_thumb(2);
        speedGroundSeek.setRight_value_thumb(7);
        speedAltitudeSeek.setLeft_value_thumb(3);
        speedAltitudeSeek.setRight_value_thumb(8);

        // progress bar
        loadingBar = findViewById(R.id.progressBasAutoComplete);
        // Starts hidden; the name field is given it below as its loading indicator.
        loadingBar.setVisibility(ProgressBar.GONE);

        // auto complete input site name
        nameAutoComplete = findViewById(R.id.location_detail_name);
        nameAutoComplete.setLoadingIndicator(loadingBar);
        suggestionAdapter = new SiteAdapter(this, android.R.layout.simple_dropdown_item_1line, R.id.lbl_name);
        nameAutoComplete.setAdapter(suggestionAdapter);
        TextWatcher suggestionWatcher = new LocationAutoComplete(this);
        nameAutoComplete.addTextChangedListener(suggestionWatcher);

        // click help
        LinearLayout manual = findViewById(R.id.layout_manual);
        manual.setOnClickListener(this::openHelpPage);

        //-----------------------------------------------------------------------------------------
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state goes straight into the field. A checked switch makes the
                // notification overlay layout INVISIBLE, so it keeps its space, and updateViews
                // applies the same mapping.
                notificationEnabled = isChecked;
                if(notificationEnabled)
                    notificationLayout.setVisibility(LinearLayout.INVISIBLE);
                else
                    notificationLayout.setVisibility(LinearLayout.VISIBLE);
            }
        });
        //-----------------------------------------------------------------------------------------
        altitudeWindSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Initialization
            int progressChanged = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
                // Example: progress 10 shows "1500 m".
                String formatFloat = String.format("%.0f m", (float)(progress*100 + 500));
                altitudeWindText.setText(formatFloat);
                // Written on every change, so the setProgress call in updateViews writes back the
                // same value it came from; onStopTrackingTouch repeats the same formula.
                windHeightAltitude = progressChanged*100 + 500;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }      // callback when touch to set cursor

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                windHeightAltitude = progressChanged*100 + 500;
            }       // callback when touch to set cursor
        });
        //-----------------------------------------------------------------------------------------
        directArc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                directArc.onTouchEvent(event);
                // Direction and deviation are copied into the fields only when the finger lifts;
                // moves update the arc alone.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    windDirect = directArc.getAngelDirect();
                    windDirectDeviation = directArc.getAngelDeviation();
                }
                return false;
            }
        });
        //-----------------------------------------------------------------------------------------
        speedGroundSeek.setOnTouchListener(new View.OnTouchListener() {
            int leftProgressChanged, rightProgressChanged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only UP and MOVE are forwarded here and consumed. Other actions, such as DOWN,
                // return false, so the framework passes them to the view's own onTouchEvent.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    speedGroundSeek.onTouchEvent(event);
                    // The casts drop any fraction, so the label and fields hold whole m/s values,
                    // e.g. 4.8 becomes 4.
                    leftProgressChanged = (int) speedGroundSeek.getLeft_value_thumb();
                    rightProgressChanged = (int) speedGroundSeek.getRight_value_thumb();
                    String formatText = String.format("%s %d..%d m/s", getString(R.string.noti_wind_ground), leftProgressChanged, rightProgressChanged);
                    speedGroundText.setText(formatText);
                    windGroundFrom = leftProgressChanged;
                    windGroundTo = rightProgressChanged;
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    speedGroundSeek.onTouchEvent(event);
                    leftProgressChanged = (int) speedGroundSeek.getLeft_value_thumb();
                    rightProgressChanged = (int) speedGroundSeek.getRight_value_thumb();
                    String formatText = String.format("%s %d..%d m/s", getString(R.string.noti_wind_ground), leftProgressChanged, rightProgressChanged);
                    speedGroundText.setText(formatText);
                    windGroundFrom = leftProgressChanged;
                    windGroundTo = rightProgressChanged;
                    return true;
                }
                return false;
            }
        });
        //-----------------------------------------------------------------------------------------
        speedAltitudeSeek.setOnTouchListener(new View.OnTouchListener() {
            int leftProgressChanged, rightProgressChanged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same handling as the ground bar, but it writes the windHeight bounds and uses
                // the altitude label.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    speedAltitudeSeek.onTouchEvent(event);
                    leftProgressChanged = (int) speedAltitudeSeek.getLeft_value_thumb();
                    rightProgressChanged = (int) speedAltitudeSeek.getRight_value_thumb();
                    String formatText = String.format("%s %d..%d m/s", getString(R.string.noti_wind_altitude), leftProgressChanged, rightProgressChanged);
                    speedAltitudeText.setText(formatText);
                    windHeightFrom = leftProgressChanged;
                    windHeightTo = rightProgressChanged;
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    speedAltitudeSeek.onTouchEvent(event);
                    leftProgressChanged = (int) speedAltitudeSeek.getLeft_value_thumb();
                    rightProgressChanged = (int) speedAltitudeSeek.getRight_value_thumb();
                    windHeightFrom = leftProgressChanged;
                    windHeightTo = rightProgressChanged;
                    String formatText = String.format("%s %d..%d m/s", getString(R.string.noti_wind_altitude), leftProgressChanged, rightProgressChanged);
                    speedAltitudeText.setText(formatText);
                    return true;
                }
                return false;
            }
        });
        //-----------------------------------------------------------------------------------------
        cloudsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Initialization
            int progressChanged = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                progressChanged = progress;
                // The number is joined into the format string, so "%%" prints as "%": progress 3
                // shows "clouds 30 %".
                String formatFloat = String.format("clouds " + (progressChanged*10)
                        + " %%");
                cloudsText.setText(formatFloat);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }      // callback when touch to set cursor

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // clouds changes only when a drag ends. A setProgress from updateViews updates the
                // label but not the field.
                clouds = (progressChanged*10);
            }       // callback when touch to set cursor
        });
        //-----------------------------------------------------------------------------------------
        rainSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Initialization
            int progressChanged = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                progressChanged = progress;
                // Progress 3 shows "1.5"; the label uses the default locale's decimal separator.
                String formatFloat = String.format("%.1f", progressChanged / 2f);
                rainText.setText("rain " + formatFloat + " mm");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }      // callback when touch to set cursor
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Committed only on release, like clouds; progress 6 gives 3.0 mm.
                rain = (progressChanged/2f);
            }       // callback when touch to set cursor
        });
        //-----------------------------------------------------------------------------------------
        cchSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Initialization
            int progressChanged = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                progressChanged = progress;
                // Example: progress 15 shows "1.5 km" and sets cclValue to 1500 m.
                String formatFloat = String.format("%.1f km", 0f + (float)(progressChanged)/10f);
                cchText.setText(formatFloat);
                // Unlike clouds and rain, this is written on every change, including programmatic
                // ones.
                cclValue = progressChanged*100;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }      // callback when touch to set cursor
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }       // callback when touch to set cursor
        });
        //-----------------------------------------------------------------------------------------
        instaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Initialization
            int progressChanged = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                progressChanged = progress;
                String formatFloat = String.format("%.1f km", 0f + (float)(progressChanged)/10f);
                instaText.setText(formatFloat);
                // Same scale as the cloud-base bar: progress 15 gives 1.5 km on screen and 1500 m
                // in the field.
                instaValue = progressChanged*100 + 0;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }      // callback when touch to set cursor
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }       // callback when touch to set cursor
        });
//---------------------------------------------------------------------------------------------

        //-----------------------------------------------------------------------------------------
        // --- button save ---
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failed field aborts the save; validateInput has already put error markers on
                // the bad fields.
                if (validateInput() > 0) return;

                // The comma is swapped for a dot because the fields can be filled with a locale
                // decimal comma and the validator accepts either. This local shadows the field of
                // the same name.
                double latitude = Double.parseDouble(latitudeEdit.getText().toString().replace(',','.'));

                // The limits themselves are accepted. Example: 70.5 or -50.1 shows a long toast,
                // and the activity stays open without a result.
                if (latitude > 70 || latitude < -50)
                {
                    Context context = getApplicationContext();
                    CharSequence text = getResources().getString(R.string.info_bad_location);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                    return;
                }

                // The name is read as typed, untrimmed; only picking a suggestion trims it.
                locationName = nameAutoComplete.getText().toString();
                double longitude = Double.parseDouble(longitudeEdit.getText().toString().replace(',','.'));
                // The keys must match what the caller reads. The float fields go as float extras,
                // latitude and longitude as doubles, and the type as an int that can still be -1.
                Intent resultIntent = new Intent()
                        .putExtra("dlgLoc_name", locationName)
                        .putExtra("dlgLoc_type", locationType)
                        .putExtra("dlgLoc_lat", latitude)
                        .putExtra("dlgLoc_lon", longitude)
                        .putExtra("dlgLoc_noti_is", notificationEnabled)
                        .putExtra("dlgLoc_noti_windHeightAltitude", windHeightAltitude)
                        .putExtra("dlgLoc_noti_windGroundFrom", windGroundFrom)
                        .putExtra("dlgLoc_noti_windGroundTo", windGroundTo)
                        .putExtra("dlgLoc_noti_windHeightFrom", windHeightFrom)
                        .putExtra("dlgLoc_noti_windHeightTo", windHeightTo)
                        .putExtra("dlgLoc_noti_windDirect", windDirect)
                        .putExtra("dlgLoc_noti_windDirectDev", windDirectDeviation)
                        .putExtra("dlgLoc_noti_rain", rain)
                        .putExtra("dlgLoc_noti_cloud", clouds)
                        .putExtra("dlgLoc_noti_insta", instaValue)
                        .putExtra("dlgLoc_noti_ccl", cclValue)
                        ;
                // The result is only set here, so leaving the activity any other way returns no OK
                // result.
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }); // set Button onClickListener
        //-----------------------------------------------------------------------------------------
        //--- button clear ---
        clearButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // Only the name and the icon are reset; locationType and the coordinate fields
                // keep their current values.
                nameAutoComplete.replaceText("");
                typeImage.setImageDrawable(unknownIcon);
            }
        });
        //-----------------------------------------------------------------------------------------
        // auto complete event
        nameAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click arriving after the adapter's list has been emptied.
                if(suggestionAdapter.isEmpty()) return;

                Site location = suggestionAdapter.getItem(position);
                if(location == null) return;

                // Coordinates are written with four decimals in the default locale, in a form that
                // passes the validator's pattern.
                latitudeEdit.setText(String.format("%.4f", location.lat));
                longitudeEdit.setText(String.format("%.4f", location.lon));
                nameAutoComplete.setText(location.name.trim());
                // Moves the cursor to the end of the inserted name.
                nameAutoComplete.setSelection(nameAutoComplete.getText().length());
                // Types outside 0 to 3 leave both locationType and the icon unchanged.
                if(location.type==0) {
                    locationType = 0;
                    typeImage.setImageDrawable(unknownIcon);
                }
                if(location.type==1) {
                    locationType = 1;
                    typeImage.setImageDrawable(airportIcon);
                }
                if(location.type==2) {
                    locationType = 2;
                    typeImage.setImageDrawable(paraIcon);
                }
                if(location.type==3) {
                    locationType = 3;
                    typeImage.setImageDrawable(cityIcon);
                }
            }
        });
        // Suggestions start after three characters, which matches the minimum name length that
        // validateInput requires.
        nameAutoComplete.setThreshold(3);
    }

    //--------------------------- Validate Lat / Lon -------------------------------------------
    /*
     * validateInput
     *
     * return: 0 is OK, otherwise the code of the last invalid field
     *  1   name
     *  2   latitude
     *  3   longitude
     *
     */
    public int validateInput() {
        // All three checks always run, so every bad field gets its own error marker. The returned
        // code comes from the last failing check: a bad name plus a bad longitude returns 3.
        int errorCode = 0;
        String siteName = nameAutoComplete.getText().toString();
        String latPart = latitudeEdit.getText().toString();
        String lonPart = longitudeEdit.getText().toString();

        // Normalize text to chunk accent character.
        String normalizedName = Normalizer.normalize(siteName, Normalizer.Form.NFD);
        // NFD splits accented letters into a base letter plus combining marks. Removing the marks
        // makes the length check count base letters: a decomposed "é" counts as one character.
        String pattern = "\\p{InCombiningDiacriticalMarks}+";
        String result = normalizedName.replaceAll(pattern, "");

        // matches() tests the whole string, so the name must be 3 to 50 characters; "." does not
        // match line breaks.
        if(!result.matches("(.){3,50}")) {
            String errorValue = getString(R.string.info_location_shortname);
            errorCode = 1;
            nameAutoComplete.setError(errorValue);
        }

        // Requires an optional minus sign, 1 to 3 digits, exactly one comma or dot, then 1 to 6
        // digits. "45.5" and "-7,25" pass; "45" and "45." fail.
        if(!latPart.matches("-{0,1}[0-9]{1,3}[\\,.]{1}[0-9]{1,6}+" )) {
            String errorValue = getString(R.string.info_location_wrongnumber);
            errorCode = 2;
            latitudeEdit.setError(errorValue);
        }
        // Uses the same pattern as latitude. The range check on latitude is done later, in the
        // save handler.
        if(!lonPart.matches("-{0,1}[0-9]{1,3}[\\,.]{1}[0-9]{1,6}+") ) {
            String errorValue = getString(R.string.info_location_wrongnumber);
            errorCode = 3;
            longitudeEdit.setError(errorValue);
        }
        return errorCode;
    }

    //--------------------------- onCreate -----------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_location);
        // The context is set before the database is opened, and the open is paired with the close
        // in onDestroy under TAG.
        databaseManager = WeatherDatabase.getInstance();
        databaseManager.setLocationContext(this);
        databaseManager.openDatabase(TAG);
        // With no id extra this is -1, so a new location starts from the field defaults.
        long dbId = getIntent().getLongExtra("dlgLoc_dbId", -1);

        if (dbId >= 0) {
            Location location = databaseManager.getLocation(dbId);
            locationName    = location.getName();
            locationType    = location.getSourceType();
            latitude        = location.getLatitude();
            longitude       = location.getLongitude();
            // For id 99999 only the name, type and coordinates are loaded; the notification fields
            // keep their defaults.
            if(dbId!=99999) {
                notificationEnabled = location.isActive();
                windHeightAltitude = location.getNotiWindHeightAltitude();
                windGroundFrom = location.getNotiWindGroundFrom();
                windGroundTo = location.getNotiWindGroundTo();
                windHeightFrom = location.getNotiWindHeightFrom();
                windHeightTo = location.getNotiWindHeightTo();
                windDirect = location.getNotiWindDirect();
                windDirectDeviation = location.getNotiWindDirectDev();
                rain = location.getNotiRain();
                clouds = location.getNotiCloud();
                cclValue = location.getNotiCcl();
                instaValue = location.getNotiInsta();
            }
        }

        // initViews must run first because updateViews writes into the views it finds.
        initViews();
        updateViews();
    }

    //-----------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Closed before the superclass teardown, using the same TAG that opened it.
        databaseManager.closeDatabase(TAG);
        super.onDestroy();
        Log.v(TAG, "onDestroy & mDatabaseManager.closeDatabase()");
    }

    //-----------------------------------------------------------------------------------------
    public void updateViews() {
        // Formatted with the default locale; a decimal comma is accepted by the validator and
        // converted on save.
        latitudeEdit.setText(String.format("%.4f", latitude));
        longitudeEdit.setText(String.format("%.4f", longitude));
        nameAutoComplete.setText(locationName);

        notificationSwitch.setChecked(notificationEnabled);
        // The cast applies before the division, so this is integer division: 20 % gives progress 2
        // and 25 % also gives 2.
        cloudsSeek.setProgress((int)clouds/10);
        rainSeek.setProgress((int) (rain*2));
        // Inverts progress*100+500: 1500 m gives (2000/100)-10 = 10. Setting the progress fires
        // the listener, which writes the same altitude back.
        altitudeWindSeek.setProgress((int)((windHeightAltitude + 500)/100 - 10));
        // Inverts progress*100: 1500 m gives 15. Setting the progress fires the listener, which
        // rewrites cclValue unchanged.
        cchSeek.setProgress((int)(cclValue/100 - 0));
        instaSeek.setProgress((int)(instaValue/100 - 0));

        speedGroundSeek.setLeft_value_thumb((int) windGroundFrom);
        // Equal bounds are pulled apart in the field itself, so a stored 4..4 becomes 4..5. The
        // widened range is also what a later save returns.
        if (windGroundTo == windGroundFrom) windGroundTo++;
        speedGroundSeek.setRight_value_thumb((int) windGroundTo);
        speedGroundSeek.layoutThumbs();
        speedAltitudeSeek.setLeft_value_thumb((int) windHeightFrom);
        if (windHeightTo == windHeightFrom) windHeightTo++;
        speedAltitudeSeek.setRight_value_thumb((int) windHeightTo);
        speedAltitudeSeek.layoutThumbs();
        directArc.setAngelDeviation(windDirectDeviation);
        directArc.setAngelDirect(windDirect);

        // These labels overwrite the ones that the setProgress calls above produced through the
        // listeners, so they must come after them.
        float alt = windHeightAltitude;
        String altString = String.format(Locale.getDefault(),"%.0f m", alt);
        altitudeWindText.setText(altString);

        float cch = cclValue/1000;
        String cchString = String.format(Locale.getDefault(), "%.1f km", cch);
        cchText.setText(cchString);

        // The prefix comes from a string resource here, while a drag relabels it with the fixed
        // word "rain".
        String rainString = String.format(Locale.getDefault(), "%s %.1f mm", getString(R.string.noti_rain), rain);
        rainText.setText(rainString);

        String groundString = String.format(Locale.getDefault(), "%s %d..%d m/s", getString(R.string.noti_wind_ground), (int)windGroundFrom, (int)windGroundTo);
        speedGroundText.setText(groundString);

        String altitudeString = String.format(Locale.getDefault(), "%s %d..%d m/s", getString(R.string.noti_wind_altitude), (int)windHeightFrom, (int)windHeightTo);
        speedAltitudeText.setText(altitudeString);

        String cloudsString = String.format(Locale.getDefault(), "%s %d %%", getString(R.string.noti_clouds), (int)clouds);
        cloudsText.setText(cloudsString);

        // With any other type, including the initial -1, the image keeps its layout default.
        if(locationType==0) typeImage.setImageDrawable(this.unknownIcon);
        if(locationType==1) typeImage.setImageDrawable(this.airportIcon);
        if(locationType==2) typeImage.setImageDrawable(this.paraIcon);
        if(locationType==3) typeImage.setImageDrawable(this.cityIcon);

        // Repeats the switch listener's mapping, because setChecked fires the listener only when
        // the state actually changes.
        if(notificationEnabled)
            notificationLayout.setVisibility(LinearLayout.INVISIBLE);
        else
            notificationLayout.setVisibility(LinearLayout.VISIBLE);
    }
}
