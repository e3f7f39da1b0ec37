/*
 * Runs the main forecast screen. It keeps the saved locations in an ArrayAdapter, one active
 * location, a forecast model number from 0 to 3 and a bar of nine day buttons, and pushes all of
 * these into a shared WeatherViewModel that the pager pages observe. onCreate builds the views,
 * reads preferences and sets up three popup menus; onStart then picks the location from a
 * notification intent or from the stored index and hands it to the view model. Model switches,
 * list taps, day clicks and broadcasts from the updater all resync activeLocation with the
 * repository through syncLocationWithModel. They then refresh the title, the day icons and the
 * selected day's indices. Preferences hold the state that survives restarts, and forecast
 * downloads are started by broadcasting to ReceiverSchedulerUpdater, either from a repeating alarm
 * or at once.
 */
package origo.weathi.client.xcpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.astro.DayViews;
import app.astro.ForecastSeries;
import app.astro.Location;
import app.astro.LocationRecord;
import app.astro.LocationSlot;
import app.aero.chart.DetailPagerAdapter;
import app.aero.chart.WeatherViewModel;
import db.DatabaseHelper;
import weather.db.WeatherDatabase;
import origo.weathixcpro.R;
import splash.SplashGate;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Also acts as the long-click listener of every day button, wired in buildDayViews, and as the map
 * fragment's SymbolRenderer: drawSymbol turns a point picked on the map into an unsaved location.
 */
public class ActivityMain extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, WeatherMapFragment.SymbolRenderer {

    private static String TAG = "ActivityMain";
    /**
     * Static, so it outlives one instance; each onCreate replaces it in setupLocationsMenu. Nearly
     * every location method reads it without a null check, so setupLocationsMenu must run before
     * onStart, sortLocations or any selection method.
     */
    private static LocationAdapter locationAdapter;

    public TextView modelText, heightText;
    public LinearLayout locationsListLayout, locationsHeadLayout, tileLayout;
    /**
     * The singleton database, opened under the tag "ActivityMain" in onCreate and closed with the
     * same tag in onDestroy.
     */
    public WeatherDatabase repository;

    /**
     * Number of earlier launches, read from prefs in onCreate and stored again incremented at its
     * end. It drives the battery prompt on every 50th launch, ActivityStars on launch 182, and the
     * subscription offer from launch 5 on.
     */
    private int counterTask;

    /**
     * Not cancelable. It closes through its OK text or through percentReceiver once the updater
     * reports 100 percent with action 3.
     */
    private Dialog updateDialog;
    private ProgressBar updateDialogProgress, locationsProgress, newLocationProgress;
    private ImageView lockImage, menuButton, gotoLocationButton, slideListButton, fakeMenuView;
    /**
     * Caches of display preferences. Each isShowX getter rereads its preference and overwrites the
     * field, so the fields are only as fresh as the last getter call.
     */
    private boolean showCloudsBorder = true, showIsobars = true, showCcl = true, showIso = true, showInsta = true, showInverse = false, showGustOnlyGround = true, showFronts = true;
    /**
     * forecastDayIndex is the row in activeLocation.days that matches the selected button, or -1,
     * and is written only by updateSelectedHour. mapLayer, hgLevel and clLevel are filled by
     * loadDisplayPrefs.
     */
    public int forecastDayIndex = 1, mapLayer, hgLevel, clLevel;
    /**
     * lastModel is the model last synced into activeLocation. The selection methods compare it
     * with model, so a model switch forces a reload even when the location itself did not change.
     * model 0 to 3 maps to the gfs, icon global, cmc and ecm labels.
     */
    private int lastModel, speedUnit, tempUnit, heightUnit, model;
    private LinearLayout gfsLayout, iconLayout, cmcLayout, ecmLayout;
    /**
     * dayIndex indexes dayViews, 0 being yesterday; onCreate clamps the stored value to 1..8.
     * locationIndex is the adapter position of the active location and is -1 when an id lookup
     * fails.
     */
    public int dayIndex = 1, locationIndex;
    private ConstraintLayout mainLayout;
    private RelativeLayout titleLayout;
    private TextView titleText, updateText, actionText, okText;
    /**
     * Nine entries, created once by buildDayViews(true) and refreshed in place afterwards, so
     * indices stay valid for the life of the activity.
     */
    private ArrayList<DayViews> dayViews = new ArrayList<>();
    private ListView locationsListView = null;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private PopupWindow mainPopup, locationsPopup, modelPopup;

    /**
     * The fields down to notiInsta carry the location dialog's values between prepareLocationEdit
     * or openEditLocation and onActivityResult. locationDbId is the id of the row being edited and
     * is read back when REQUEST_MODIFY_LOCATION returns.
     */
    private long locationDbId;
    private String locationName;
    private int sourceType = -1;
    private double locationLat, locationLon;
    private boolean notiEnabled;
    /**
     * The unsaved location made from a map point by createLocation. It is not in the adapter, and
     * code compares it with activeLocation by identity to decide whether the goto button saves it
     * or only reloads.
     */
    private Location lastLocation = null;
    private final int REQUEST_SETTINGS = 111;
    private final int REQUEST_ADD_LOCATION = 201;
    private final int REQUEST_MODIFY_LOCATION = 202;
    /**
     * Notification thresholds passed to addLocation and updateLocation in the argument order those
     * methods expect; note that ground and height ranges are separate fields.
     */
    private float notiWindHeightAltitude;
    private float notiWindHeightTo;
    private float notiWindHeightFrom;
    private float notiWindGroundTo;
    private float notiWindGroundFrom;
    private float notiWindDirectDev;
    private float notiWindDirect;
    private float notiRain;
    private float notiCloud;
    private float notiCcl;
    private float notiInsta;
    /**
     * Read from "set_start_page" with default 4. The value 6 is special: onCreate opens main page
     * 1 and requests page 4, and the notification path of onStart sends 4 in its place.
     */
    private int startPage = 4;
    public int screenWidth, screenHeight;
    private Location activeLocation;
    /**
     * subscribedMillis is the last time the subscription screen was offered. nowMillis is set in
     * onCreate and refreshed by timestampReceiver, and both feed the three-hour offer limit.
     */
    private long subscribedMillis = 0;
    private long nowMillis = 0;
    private ViewPager2 viewPager;
    private WeatherViewModel viewModel;
    /**
     * Set in onRestart and never cleared in this class, so the location and day setup in onStart
     * runs only until the first restart.
     */
    private boolean restarted = false;
    private boolean receiversRegistered = false;
    /**
     * Read from prefs before onCreate stores false, so it is true only during the very first
     * launch.
     */
    private boolean firstRun = false;
    /**
     * When the stored version name differs from the installed one, onStart starts a foreground
     * update even if the last one was less than an hour ago.
     */
    private String previousVersionName = "";
    private String versionName = "";
    private int sortType;
    private ConnectivityManager connectivityManager;
    /**
     * False until the first call of applyPageState, which is what makes only that first jump
     * unanimated.
     */
    private boolean smoothPageChange = false;

    /**
     * Intent action that marks a start from a day notification; onStart checks it against
     * getIntent().
     */
    private String notifyStartDayAction = "NotifyStartDay";
    private String changeLocationAction = "changeLocation";

    /**
     * Receives the progress of the forecast updater and shows it in the update dialog.
     */
    private BroadcastReceiver percentReceiver = new BroadcastReceiver() {
        // Extras carry the percent and an action code. Code 1 means checking, 2 updating, 3
        // finishing; any other code only moves the two progress bars.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras()!= null) {
                int prec = intent.getExtras().getInt("set_percent_service", 0);
                int action = intent.getExtras().getInt("set_action_service", 0);
                locationsProgress.setProgress(prec);
                updateDialogProgress.setProgress(prec);

                Log.v(TAG,"receiverPercent: prec:"+prec+" action:" +action);

                if(action==1){
                    actionText.setText(R.string.dialog_update_check);
                }

                if(action==2){
                    actionText.setText(R.string.dialog_update_updating);
                }

                if(action==3){
                    // Only action 3 at 100 percent records "update_on_front", which onStart
                    // compares with one hour to decide whether to update on the next start, and
                    // closes the dialog. commit writes synchronously.
                    if(prec>=100) {
                        actionText.setText(R.string.dialog_update_finish);
                        long nowTimestamp = System.currentTimeMillis();
                        prefsEditor.putLong("update_on_front", nowTimestamp);
                        prefsEditor.commit();
                        updateDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Receives the time of the last update and stores it.
     */
    private BroadcastReceiver timestampReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras()!= null) {
                // Stores the updater's time of the last update, which onStart later reads.
                // nowMillis is refreshed so the subscription offer limit measures from the current
                // time.
                long time_update = intent.getExtras().getLong("update_timestamp", 0);
                prefsEditor.putLong("update_timestamp", time_update);
                prefsEditor.commit();
                nowMillis = System.currentTimeMillis();
            }
        }
    };

    /**
     * Receives a change of the location data and refreshes the views.
     */
    private final BroadcastReceiver changeLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras()!= null) {
                // buildDayViews(false) runs first so the buttons' dates are current before the
                // day-number matching in updateAllDayIcons and updateSelectedHour.
                // syncLocationWithModel must come before those calls too, because it reloads the
                // series they read.
                buildDayViews(false);
                syncLocationWithModel();
                sortLocations(sortType);
                updateTitle();
                updateAllDayIcons();

                repository.version = 0;
                updateSelectedHour();

                viewModel.setLocation(activeLocation);
                Log.i(TAG, "aaa receiverChangeLocation: setInvalidateView ");
                viewModel.setRefreshing(true);

                // Only the id, name, coordinates and source type go to the view model as a
                // LocationRecord; the same five-field snapshot is built wherever the active
                // location changes.
                LocationRecord locationRecord = new LocationRecord(
                        activeLocation.getTimestamp(),
                        activeLocation.getName(),
                        activeLocation.getLatitude(),
                        activeLocation.getLongitude(),
                        activeLocation.getSourceType()
                );

                viewModel.setLocationRecord(locationRecord);
            }
            // Runs with or without extras, so any changeLocation broadcast ends the spinner that
            // drawSymbol showed.
            if(newLocationProgress.getVisibility() == View.VISIBLE){
                newLocationProgress.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The splash keep-condition reads a one-element array so the delayed Runnable in onCreate can
     * clear it; a local boolean could not be changed from inside the lambda.
     */
    private static boolean readFlag(boolean[] flag) {
        return flag[0];
    }

    /**
     * The first page change jumps without animation because smoothPageChange starts false. All
     * later changes animate. The height text is shown only on page 0.
     */
    private void applyPageState(Integer page) {
        viewPager.setCurrentItem(page, smoothPageChange);
        smoothPageChange = true;
        // Showing page 0 also sends startPage again as the selected page, the same as the swipe
        // observer in onCreate does.
        if (page == 0) {
            heightText.setVisibility(View.VISIBLE);
            viewModel.setSelectedPage(startPage);
        } else {
            heightText.setVisibility(View.INVISIBLE);
        }
    }

    private void setHeightText(String text) {
        heightText.setText(text);
    }

    private void onTitleImageChanged(Integer state) {
        updateTitleImage(state);
    }

    /**
     * Called when the view model publishes a location id, for example after a map tap.
     * selectLocationById ignores ids that are not in the adapter.
     */
    private void onLocationIdChanged(Long id) {
        Log.v(TAG, "idxxx:" + id);
        selectLocationById(id);
    }

    private void onLockClick(View view) {
        mainPopup.dismiss();
        Intent intentSubscription = new Intent(this, ActivitySubscription.class);
        startActivity(intentSubscription);
    }

    private void onGotoLocationClick(View view) {
        // Identity test: true only while the active location is the unsaved map point created by
        // createLocation. Otherwise the current location is only sent to the view model again.
        if (activeLocation != null && activeLocation == lastLocation) {
            prepareLocationEdit();
            Intent intent = new Intent(this, ActivityLocation.class);
            // Opens the location dialog under REQUEST_ADD_LOCATION, so a RESULT_OK reply is stored
            // as a new location through addLocation. prepareLocationEdit fills the dialog fields
            // beforehand.
            intent.putExtra("dlgLoc_dbId", 99999L);
            startActivityIfNeeded(intent, REQUEST_ADD_LOCATION);
        } else {
            LocationRecord locationRecord = new LocationRecord(
                activeLocation.getTimestamp(),
                activeLocation.getName(),
                activeLocation.getLatitude(),
                activeLocation.getLongitude(),
                activeLocation.getSourceType()
            );
            viewModel.setLocationRecord(locationRecord);
            // State 0 clears the goto button image to the blank drawable.
            updateTitleImage(0);
        }
    }

    /**
     * Last step of the subscription chain started in onCreate: isPurchased(0) leads to
     * onSubscriptionChecked3, then isPurchased(1) to onSubscriptionChecked6, then isPurchased(2)
     * to here. The next plan is asked only when the previous one is not held. subscriptions is a
     * shared one-element counter of plans found.
     */
    private void onSubscriptionChecked12(int[] subscriptions, Boolean hasSubscription) {
        Log.v(TAG, "isPurchased Subs 12:" + hasSubscription);
        if (hasSubscription) {
            subscriptions[0]++;
            lockImage.setImageResource(R.drawable.icon_unlock);
            Log.v(TAG, "isPurchased Subs 12 PurchasedAndAcknowledge");
        } else {
            Log.v(TAG, "isPurchased Subs 12 no");
            Log.v(TAG, "isPurchased Subs purchased:" + subscriptions[0]);
            subscribedMillis = prefs.getLong("set_last_timestamp_subscribe", 0);
            // offer the subscription at most every 3 hours
            boolean shouldShow = subscriptions[0] == 0 && !firstRun && counterTask >= 5 && counterTask != 182 && nowMillis - subscribedMillis > 10_800_000;
            if (shouldShow) {
                mainPopup.dismiss();
                // Stores the offer time before starting the screen, so a repeated observer
                // callback within three hours does not open it again.
                prefs.edit().putLong("set_last_timestamp_subscribe", nowMillis).commit();
                Intent intentSubscription = new Intent(this, ActivitySubscription.class);
                Log.v(TAG, "isPurchased startActivity(intentSubscription)");
                startActivity(intentSubscription);
                lockImage.setImageResource(R.drawable.icon_lock);
            }
        }
    }

    private void onSubscriptionChecked6(int[] subscriptions, Boolean hasSubscription) {
        Log.v(TAG, "isPurchased Subs 6:" + hasSubscription);
        if (hasSubscription) {
            subscriptions[0]++;
            lockImage.setImageResource(R.drawable.icon_unlock);
            Log.v(TAG, "isPurchased Subs 6 PurchasedAndAcknowledge");
        } else {
            Log.v(TAG, "isPurchased Subs 6 no");
            ((AeroXCApplication) getApplication()).billingHolder.dataSource.isPurchased(2)
                    .observe(this, value -> onSubscriptionChecked12(subscriptions, value));
        }
    }

    private void onSubscriptionChecked3(int[] subscriptions, Boolean hasSubscription) {
        Log.v(TAG, "isPurchased Subs 3:" + hasSubscription);
        if (hasSubscription) {
            subscriptions[0]++;
            lockImage.setImageResource(R.drawable.icon_unlock);
            Log.v(TAG, "isPurchased Subs 3 PurchasedAndAcknowledge");
        } else {
            Log.v(TAG, "isPurchased Subs 3 no");
            ((AeroXCApplication) getApplication()).billingHolder.dataSource.isPurchased(1)
                    .observe(this, value -> onSubscriptionChecked6(subscriptions, value));
        }
    }

    /**
     * Returns true only when a network is present, which consumes the long click. Action 1 is the
     * same manual update that the menu's update item sends.
     */
    private boolean onUpdateLongClick(View view) {
        if (isNetworkAvailable()) {
            startSchedulerUpdater(1);
            showUpdateDialog();
            return true;
        }
        return false;
    }

    private void onLocationItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Selecting by position first syncs the new location's model data; the title, icons and
        // selected hour below all read activeLocation and would show the old location without it.
        selectLocationByPosition(position);
        updateTitle();
        updateAllDayIcons();
        updateSelectedHour();
        Log.i(TAG, "listViewLocations: setInvalidateView ");
        viewModel.setRefreshing(true);

        LocationRecord locationRecord = new LocationRecord(
                activeLocation.getTimestamp(),
                activeLocation.getName(),
                activeLocation.getLatitude(),
                activeLocation.getLongitude(),
                activeLocation.getSourceType()
        );

        viewModel.setLocationRecord(locationRecord);
        updateTitleImage(0);
    }

    private void toggleLocationsMenu(View view) {
        if (locationsPopup.isShowing()) {
            locationsPopup.dismiss();
        } else {
            // Anchored under fakeMenuView and shifted right by a third of its width.
            locationsPopup.showAsDropDown(fakeMenuView, fakeMenuView.getWidth() / 3, 0);
        }
    }

    private void onAddLocationClick(View view) {
        mainPopup.dismiss();
        Intent intent = new Intent(this, ActivityLocation.class);
        startActivityIfNeeded(intent, REQUEST_ADD_LOCATION);
    }

    private void onSettingsClick(View view) {
        mainPopup.dismiss();
        Intent intent = new Intent(this, ActivitySettings.class);
        startActivityIfNeeded(intent, REQUEST_SETTINGS);
    }

    private void onAboutClick(View view) {
        mainPopup.dismiss();
        Intent intent = new Intent(this, ActivityShare.class);

        // An empty bundle: ActivityShare gets no extras.
        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void onManualClick(View view) {
        mainPopup.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forecast.example/man"));
        startActivity(intent);
    }

    private void onSubscriptionClick(View view) {
        mainPopup.dismiss();
        Intent intent = new Intent(this, ActivitySubscription.class);
        startActivity(intent);
    }

    private DetailPagerAdapter createPagerAdapter() {
        return new DetailPagerAdapter(this);
    }

    private void onDeleteLocationClick(View view) {
        mainPopup.dismiss();
        // findActiveIndex compares by identity, so when the unsaved map point is active it returns
        // -1 and the delete is skipped.
        int position = findActiveIndex();
        if (position >= 0) {
            confirmDelete(position);
        }
    }

    private void onEditLocationClick(View view) {
        mainPopup.dismiss();
        int position = findActiveIndex();
        if (position >= 0) {
            // Same rule as delete: only a listed location can be edited.
            openEditLocation(position);
        }
    }

    private void onUpdateClick(View view) {
        mainPopup.dismiss();
        if (isNetworkAvailable()) {
            // Same manual update as the long click on the progress bar: action 1 plus the progress
            // dialog.
            startSchedulerUpdater(1);
            showUpdateDialog();
        }
    }

    private void onNewsClick(View view) {
        mainPopup.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forecast.example/news/"));
        startActivity(intent);
    }

    private void toggleMainMenu(View view) {
        if (mainPopup.isShowing()) {
            mainPopup.dismiss();
        } else {
            mainPopup.showAsDropDown(menuButton, 0, 0);
        }
    }

    /**
     * Switches to model 0. A listed location is reselected by position, where the lastModel check
     * forces a reload; the unsaved map point is not in the adapter, so refreshActiveLocation
     * reloads it directly. The four text colours then mark only the chosen model.
     */
    private void onModelGfsClick(View view) {
        model = 0;
        modelText.setText(getResources().getString(R.string.model_gfs));
        viewModel.setForecastModel(model);
        // Also true when lastLocation is null, which is the case until a map point has been
        // picked.
        if (lastLocation != activeLocation) {
            selectLocationByPosition(locationIndex);
        } else {
            refreshActiveLocation();
        }
        updateSelectedHour();
        // forecastDayIndex was set by updateSelectedHour just above. When the selected day is missing, it
        // is -1 and updateSelectedHour has already sent the no-data marker.
        if (forecastDayIndex >= 0) {
            viewModel.setDayIndices(activeLocation.days.get(forecastDayIndex).getIndices());
        }
        Log.i(TAG, "menu_gfs: setInvalidateView ");
        viewModel.setRefreshing(true);
        updateTitle();
        updateAllDayIcons();
        ((TextView) gfsLayout.findViewById(R.id.menu_model_txt_gfs)).setTextColor(getResources().getColor(R.color.selected));
        ((TextView) iconLayout.findViewById(R.id.menu_model_txt_icg)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) cmcLayout.findViewById(R.id.menu_model_txt_cmc)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) ecmLayout.findViewById(R.id.menu_model_txt_ecm)).setTextColor(getResources().getColor(R.color.text_popup_menu));
    }

    /**
     * Writes the model into seriesSelector, then replaces activeLocation with the object
     * fillLocation returns. A series is assigned only when its loader returns non-null; otherwise
     * activeSeries keeps whatever it held, and updateDayIcons draws out-of-range days when it is
     * null.
     */
    private void syncLocationWithModel() {
        activeLocation.seriesSelector = model;
        activeLocation = repository.fillLocation(activeLocation);
        Log.v(TAG, "fromDbToLocation locationActive:" + activeLocation);

        if (model == 0 && repository.loadGfsData(activeLocation) != null) {
            activeLocation.activeSeries = activeLocation.seriesGfs;
        }
        if (model == 1 && repository.loadIconData(activeLocation) != null) {
            activeLocation.activeSeries = activeLocation.seriesIcg;
        }
        if (model == 2 && repository.loadCmcData(activeLocation) != null) {
            activeLocation.activeSeries = activeLocation.seriesCmc;
        }
        if (model == 3 && repository.loadEcmData(activeLocation) != null) {
            activeLocation.activeSeries = activeLocation.seriesEcm;
        }
    }

    /**
     * Same sequence as onModelGfsClick with model 1.
     */
    private void onModelIconClick(View view) {
        model = 1;
        modelText.setText(getResources().getString(R.string.model_icon_global));
        viewModel.setForecastModel(model);
        if (lastLocation != activeLocation) {
            selectLocationByPosition(locationIndex);
        } else {
            refreshActiveLocation();
        }
        updateSelectedHour();
        if (forecastDayIndex >= 0) {
            viewModel.setDayIndices(activeLocation.days.get(forecastDayIndex).getIndices());
        }
        Log.i(TAG, "menu_icg: setInvalidateView ");
        viewModel.setRefreshing(true);
        updateTitle();
        updateAllDayIcons();
        ((TextView) gfsLayout.findViewById(R.id.menu_model_txt_gfs)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) iconLayout.findViewById(R.id.menu_model_txt_icg)).setTextColor(getResources().getColor(R.color.selected));
        ((TextView) cmcLayout.findViewById(R.id.menu_model_txt_cmc)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) ecmLayout.findViewById(R.id.menu_model_txt_ecm)).setTextColor(getResources().getColor(R.color.text_popup_menu));
    }

    /**
     * Compares by object identity, not by id, so it returns -1 for the unsaved map point or for
     * any Location object that is not the adapter's own.
     */
    private int findActiveIndex() {
        for (int i = 0; i < locationAdapter.getCount(); i++) {
            if (locationAdapter.getItem(i) == activeLocation) {
                Log.v(TAG, "activName:" + i + " " + activeLocation.getTimestamp() + " " + activeLocation.getName());
                return i;
            }
        }
        return -1;
    }

    /**
     * Same sequence as onModelGfsClick with model 2.
     */
    private void onModelCmcClick(View view) {
        model = 2;
        modelText.setText(getResources().getString(R.string.model_cmc_global));
        viewModel.setForecastModel(model);
        if (lastLocation != activeLocation) {
            selectLocationByPosition(locationIndex);
        } else {
            refreshActiveLocation();
        }
        updateSelectedHour();
        if (forecastDayIndex >= 0) {
            viewModel.setDayIndices(activeLocation.days.get(forecastDayIndex).getIndices());
        }
        Log.i(TAG, "menu_cmc: setInvalidateView ");
        viewModel.setRefreshing(true);
        updateTitle();
        updateAllDayIcons();
        ((TextView) gfsLayout.findViewById(R.id.menu_model_txt_gfs)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) iconLayout.findViewById(R.id.menu_model_txt_icg)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) cmcLayout.findViewById(R.id.menu_model_txt_cmc)).setTextColor(getResources().getColor(R.color.selected));
        ((TextView) ecmLayout.findViewById(R.id.menu_model_txt_ecm)).setTextColor(getResources().getColor(R.color.text_popup_menu));
    }

    /**
     * Same sequence as onModelGfsClick with model 3.
     */
    private void onModelEcmClick(View view) {
        model = 3;
        modelText.setText(getResources().getString(R.string.model_ecm_global));
        viewModel.setForecastModel(model);
        if (lastLocation != activeLocation) {
            selectLocationByPosition(locationIndex);
        } else {
            refreshActiveLocation();
        }
        updateSelectedHour();
        if (forecastDayIndex >= 0) {
            viewModel.setDayIndices(activeLocation.days.get(forecastDayIndex).getIndices());
        }
        Log.i(TAG, "menu_ecm: setInvalidateView ");
        viewModel.setRefreshing(true);
        updateTitle();
        updateAllDayIcons();
        ((TextView) gfsLayout.findViewById(R.id.menu_model_txt_gfs)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) iconLayout.findViewById(R.id.menu_model_txt_icg)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) cmcLayout.findViewById(R.id.menu_model_txt_cmc)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) ecmLayout.findViewById(R.id.menu_model_txt_ecm)).setTextColor(getResources().getColor(R.color.selected));
    }

    private void toggleModelMenu(View view) {
        if (modelPopup.isShowing()) {
            modelPopup.dismiss();
        } else {
            // Anchored under the model label and shifted right by a third of its width, as the
            // locations menu is.
            modelPopup.showAsDropDown(modelText, modelText.getWidth() / 3, 0);
        }
    }

    private void handleNotificationIntent(Intent intent) {
        // Reads the location id (default -1) and the notified time in milliseconds (default 0). An
        // id not in the list gives index -1, which selectLocationByPosition turns into 0, the
        // first row.
        BaseBundle notiExtras = intent.getExtras();
        if (notiExtras != null) {
            long idDb = notiExtras.getLong("idDb", -1);
            long datetimeNoti = notiExtras.getLong("datetime", 0);

            Date dateToTrigger = new Date(datetimeNoti);

            int selectedPosition = indexOfLocation(idDb);
            selectLocationByPosition(selectedPosition);
            locationsListView.smoothScrollToPositionFromTop(selectedPosition, 0);
            locationAdapter.notifyDataSetChanged();

            for (int i = 0; i < dayViews.size(); i++) {
                // day number of the notified time and of the day button, in the location's time zone
                int selectedDayNumber = (int) ((dateToTrigger.getTime() + (int) activeLocation.getTimeZone() * 3600 * 1000) / 3600 / 24 / 1000);
                int buttonDayNumber = (int) ((dayViews.get(i).date.getTime() + (int) (activeLocation.getTimeZone() * 3600 * 1000)) / 1000 / 3600 / 24);
                if (buttonDayNumber == selectedDayNumber) {
                    dayIndex = i;
                    return;
                }
            }
        }
    }

    private void updateDayIcons(int index) {
        // Same day-number scale as in updateSelectedHour and handleNotificationIntent. For
        // example, a button date of 86,400,000 ms at zone 0 is day 1, and it is matched against
        // activeLocation.days[i].dayId.
        int dayNumber = (int) ((dayViews.get(index).date.getTime() + (int) (activeLocation.getTimeZone() * 3600 * 1000)) / 1000 / 3600 / 24);

        // falls back to the button index when the day is not in the forecast
        int dayDataIndex = index;
        for (int i = 0; i < activeLocation.days.size(); i++) {
            if (activeLocation.days.get(i).dayId == dayNumber) {
                dayDataIndex = i;
                break;
            }
        }
        ForecastSeries series = activeLocation.activeSeries;
        // rowsCopy counts forecast rows at eight per day. For example 40 rows give 5 days, so
        // buttons 0 to 4 get icons and buttons 5 to 8 show the out-of-range image.
        if (series == null || (index + 1 > series.rowsCopy / 8)) {
            dayViews.get(index).icon_mid.setImageResource(R.drawable.day_out_off_range);
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_fake);
            dayViews.get(index).icon_right.setImageResource(R.drawable.day_fake);
            return;
        }

        // Sets defaults first. The middle and right icons are always reassigned below; the left
        // one only when the wind mean is not negative.
        dayViews.get(index).setIcons(R.drawable.day_clouds_sunny_s_cloudy, R.drawable.day_gradient_middle, R.drawable.day_wind_025);
        // Low and mid clouds are weighted 0.8 and 0.9 against high clouds before averaging over
        // three layers. Each sum runs over the day's eight 3-hour steps, so a day overcast in all
        // layers gives 8 * (100 + 90 + 80) / 3 = 720, which selects cloudy (> 200).
        float meanClouds = (activeLocation.days.get(dayDataIndex).highCloudSum + activeLocation.days.get(dayDataIndex).midCloudSum * 0.9f + activeLocation.days.get(dayDataIndex).lowCloudSum * 0.8f) / 3f;
        dayViews.get(index).icon_mid.setImageResource(R.drawable.day_clouds_sunny);
        // The checks run in rising order and each match overwrites the previous one, so the
        // highest threshold passed wins. For example a mean of 100 passes 30 and 80 but not 200
        // and shows partly cloudy.
        if (meanClouds > 30) dayViews.get(index).icon_mid.setImageResource(R.drawable.day_clouds_sunny_s_cloudy);
        if (meanClouds > 80) dayViews.get(index).icon_mid.setImageResource(R.drawable.day_clouds_partly_cloudy);
        if (meanClouds > 200) dayViews.get(index).icon_mid.setImageResource(R.drawable.day_clouds_cloudy);
        // More than 2 of summed rain replaces any cloud icon, and the 300 split picks the rain
        // variant. For example rain 5 with a mean of 720 shows the rainy cloudy icon.
        if (activeLocation.days.get(dayDataIndex).rainSum > 2f && meanClouds <= 300)
            dayViews.get(index).icon_mid.setImageResource(R.drawable.day_clouds_partly_cloudy_rain);
        if (activeLocation.days.get(dayDataIndex).rainSum > 2f && meanClouds > 300)
            dayViews.get(index).icon_mid.setImageResource(R.drawable.day_clouds_rain_s_cloudy);

        // windSum (3 winds per step) is averaged over 24 values. For example, 120 gives 5.0. At an exact
        // boundary such as 5.0, two ranges match, and the later assignment (day_wind_050) wins
        // because it runs last.
        double windSpeedMs = activeLocation.days.get(dayDataIndex).windSum / 24f;
        if (windSpeedMs >= 0 && windSpeedMs <= 2.5)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_010);
        if (windSpeedMs >= 2.5 && windSpeedMs <= 5)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_025);
        if (windSpeedMs >= 5 && windSpeedMs < 7.5)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_050);
        if (windSpeedMs >= 7.5 && windSpeedMs < 10)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_075);
        if (windSpeedMs >= 10 && windSpeedMs < 12.5)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_100);
        if (windSpeedMs >= 12.5 && windSpeedMs < 15)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_125);
        if (windSpeedMs >= 15 && windSpeedMs < 20)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_150);
        if (windSpeedMs >= 20 && windSpeedMs < 25)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_200);
        if (windSpeedMs >= 25 && windSpeedMs < 30)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_250);
        if (windSpeedMs >= 30 && windSpeedMs < 35)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_x300);
        if (windSpeedMs >= 35)
            dayViews.get(index).icon_left.setImageResource(R.drawable.day_wind_x350);

        dayViews.get(index).icon_right.setImageResource(R.drawable.day_gradient_stable);
        // Same overwrite order: for example a gradientHeight of 1500 passes 200 and 1000 and shows
        // the middle icon. 200 or less keeps the stable icon.
        if (activeLocation.days.get(dayDataIndex).gradientHeight > 200)
            dayViews.get(index).icon_right.setImageResource(R.drawable.day_gradient_small);
        if (activeLocation.days.get(dayDataIndex).gradientHeight > 1000)
            dayViews.get(index).icon_right.setImageResource(R.drawable.day_gradient_middle);
        if (activeLocation.days.get(dayDataIndex).gradientHeight > 2000)
            dayViews.get(index).icon_right.setImageResource(R.drawable.day_gradient_big);
    }

    /**
     * Builds the locations popup, fills the static adapter from the database, applies the sort and
     * wires the listeners. It needs the repository already open and titleLayout already found, so
     * onCreate calls it after both.
     */
    private void setupLocationsMenu(int initialSortType) {
        final float[] lastItemY = {0};
        final int[] lastPosition = {0};
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View pageLocationList = layoutInflater.inflate(R.layout.menu_locations, null);
        locationsPopup = new PopupWindow(this);
        locationsPopup.setContentView(pageLocationList);
        locationsPopup.setAnimationStyle(R.style.popup_menu_right_animation);
        locationsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        locationsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        locationsPopup.setOutsideTouchable(true);
        locationsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        locationsHeadLayout = pageLocationList.findViewById(R.id.layout_locations_head_list);
        locationsProgress = pageLocationList.findViewById(R.id.progressBarUpdate);

        updateText = pageLocationList.findViewById(R.id.last_time_update);
        locationsListLayout = pageLocationList.findViewById(R.id.layout_location_listview);

        // Starts at the percent stored in prefs, falling back to 0; percentReceiver moves it
        // afterwards.
        locationsProgress.setProgress(prefs.getInt("set_percent_service", 0));

        // A long click on the progress bar in the popup starts a manual update.
        locationsProgress.setOnLongClickListener(this::onUpdateLongClick);

        List<Location> locations = loadLocations();

        locationAdapter = new LocationAdapter(getApplicationContext(), R.layout.location_line, locations);

        locationAdapter.setNotifyOnChange(true);
        sortLocations(initialSortType);
        locationsListView = locationsListLayout.findViewById(
                R.id.listViewLocations);
        locationsListView.setAdapter(locationAdapter);
        locationsListView.requestLayout();
        locationsListView.setOnItemClickListener((parent, v, position, id) -> onLocationItemClick(parent, v, position, id)
        );

        locationsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                View v = locationsListView.getChildAt(0);

                // Free height is the main layout minus the tile bar. The list height is recomputed
                // on every scroll callback, including the first layout pass.
                int max_height_listview = mainLayout.getHeight() - tileLayout.getHeight();

                if (totalItemCount > 0 && v != null) {
                    lastItemY[0] = v.getY();
                    lastPosition[0] = firstVisibleItem;
                    // Row pitch is the first child's height plus 15 percent. For example free
                    // height 1000 and rows of 80 give a pitch of 92 and a half height of 500; ten
                    // rows (920) are cut to floor(500 / 92) = 5 rows, so 460, and three rows stay
                    // at 276.
                    float position_y = locationsListView.getChildAt(0).getHeight() * 1.15f;
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // the list takes at most half of the free height, in whole rows
                    float half_height = max_height_listview * 0.5f;
                    float list_height = totalItemCount * position_y;
                    if (half_height > list_height) {
                        params.height = (int) list_height;
                    } else {
                        params.height = (int) ((int) (half_height / position_y) * position_y);
                    }

                    view.setLayoutParams(params);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.v(TAG, "onScrollStateChanged scrollState " + scrollState);
            }
        });

        // Tapping the title bar opens or closes the locations popup.
        titleLayout.setOnClickListener(v -> toggleLocationsMenu(v));
    }

    /**
     * Builds the main popup. Every item handler dismisses the popup before acting, and the menu
     * button toggles it.
     */
    private void setupMainMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View pageMenu = layoutInflater.inflate(R.layout.menu_main, null);
        LinearLayout settings = pageMenu.findViewById(R.id.menu_settings);
        LinearLayout about = pageMenu.findViewById(R.id.menu_about);
        LinearLayout manual = pageMenu.findViewById(R.id.menu_manual);
        LinearLayout subscription = pageMenu.findViewById(R.id.menu_subscription);
        LinearLayout addLoc = pageMenu.findViewById(R.id.menu_add_loc);
        LinearLayout delLoc = pageMenu.findViewById(R.id.menu_del_loc);
        LinearLayout editLoc = pageMenu.findViewById(R.id.menu_edit_loc);
        LinearLayout updateLocs = pageMenu.findViewById(R.id.menu_update_locs);
        LinearLayout news = pageMenu.findViewById(R.id.menu_news);
        mainPopup = new PopupWindow(this);
        mainPopup.setContentView(pageMenu);
        mainPopup.setAnimationStyle(R.style.popup_menu_left_animation);
        mainPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mainPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mainPopup.setOutsideTouchable(true);
        mainPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addLoc.setOnClickListener(v -> onAddLocationClick(v));
        settings.setOnClickListener(v -> onSettingsClick(v));
        about.setOnClickListener(v -> onAboutClick(v));
        manual.setOnClickListener(v -> onManualClick(v));
        subscription.setOnClickListener(v -> onSubscriptionClick(v));
        delLoc.setOnClickListener(v -> onDeleteLocationClick(v));
        editLoc.setOnClickListener(v -> onEditLocationClick(v));
        updateLocs.setOnClickListener(v -> onUpdateClick(v));
        news.setOnClickListener(v -> onNewsClick(v));
        menuButton.setOnClickListener(v -> toggleMainMenu(v));
    }

    /**
     * Builds the model popup and colours the current model's label. It reads model, so it must run
     * after syncViewModel has loaded the start model, as it does in onCreate.
     */
    private void setupModelMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View pageModelList = layoutInflater.inflate(R.layout.menu_models, null);
        gfsLayout = pageModelList.findViewById(R.id.menu_model_gfs);
        iconLayout = pageModelList.findViewById(R.id.menu_model_icon_global);
        cmcLayout = pageModelList.findViewById(R.id.menu_model_cmc_global);
        ecmLayout = pageModelList.findViewById(R.id.menu_model_ecm_global);


        ((TextView) gfsLayout.findViewById(R.id.menu_model_txt_gfs)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) iconLayout.findViewById(R.id.menu_model_txt_icg)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) cmcLayout.findViewById(R.id.menu_model_txt_cmc)).setTextColor(getResources().getColor(R.color.text_popup_menu));
        ((TextView) ecmLayout.findViewById(R.id.menu_model_txt_ecm)).setTextColor(getResources().getColor(R.color.text_popup_menu));

        if (model == 0)
            ((TextView) gfsLayout.findViewById(R.id.menu_model_txt_gfs)).setTextColor(getResources().getColor(R.color.selected));
        if (model == 1)
            ((TextView) iconLayout.findViewById(R.id.menu_model_txt_icg)).setTextColor(getResources().getColor(R.color.selected));
        if (model == 2)
            ((TextView) cmcLayout.findViewById(R.id.menu_model_txt_cmc)).setTextColor(getResources().getColor(R.color.selected));
        if (model == 3)
            ((TextView) ecmLayout.findViewById(R.id.menu_model_txt_ecm)).setTextColor(getResources().getColor(R.color.selected));

        modelPopup = new PopupWindow(this);
        modelPopup.setContentView(pageModelList);
        modelPopup.setAnimationStyle(R.style.popup_menu_right_animation);
        modelPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        modelPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        modelPopup.setOutsideTouchable(true);
        modelPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        gfsLayout.setOnClickListener(v -> onModelGfsClick(v));
        iconLayout.setOnClickListener(v -> onModelIconClick(v));
        cmcLayout.setOnClickListener(v -> onModelCmcClick(v));
        ecmLayout.setOnClickListener(v -> onModelEcmClick(v));
        modelText.setOnClickListener(v -> toggleModelMenu(v));
    }

    /**
     * Nothing happens before mainLayout is set or when the layout has no day scroller.
     */
    private void scrollDaysTo(int position) {
        if (mainLayout == null) return;
        HorizontalScrollView hv = mainLayout.findViewById(R.id.scrollViewDays_vertical);

        if (mainLayout != null && mainLayout.findViewById(R.id.scrollViewDays_vertical) != null) {
            // Each day button is taken as 150 dp wide. For example density 2 gives a scale of 300;
            // position 3 on a 1080 px screen gives 900 - 150 - 540 = 210. Position 1 gives -390,
            // which the scroll view clamps to its start.
            final float scale = this.getResources().getDisplayMetrics().density * 150;
            // centre the selected day button on the screen
            final int dx = (int) ((position) * scale - 0.5f * scale - (screenWidth / 2));
            // Posted so the scroll runs after the pending layout pass, when the scroller knows its
            // content width.
            hv.post(new Runnable() {
                @Override
                public void run() {
                    hv.scrollTo(dx, 0);
                }
            });
        }
    }

    /**
     * Start of the day in the device's default time zone, in epoch seconds. Milliseconds are not
     * cleared, but the division by 1000 drops them: 12:34:56.789 becomes 00:00:00.789 and then a
     * whole second.
     */
    public static int startOfDayEpoch(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Log.v("startOfDay", timeInMillis + " " + calendar.getTime().toString() + " " + calendar.getTimeInMillis() / 1000);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /**
     * Reloads every setting from prefs into fields and the view model. loadStartModel overwrites
     * model with the start model, which is why onActivityResult saves and restores the picked
     * model around this call. getStartPage and getSortType are called for the fields they fill.
     */
    private void syncViewModel() {
        loadStartModel();
        getStartPage();
        getSortType();
        viewModel.setIsobarsVisible(isShowIsobars());
        viewModel.setSpeedUnit(getSpeedUnit());
        viewModel.setTemperatureUnit(getTempUnit());
        viewModel.setHeightUnit(getHeightUnit());
        viewModel.setGustOnlyGround(isShowGustOnlyGround());
        viewModel.setCclVisible(isShowCcl());
        viewModel.setCloudsBorderVisible(isShowCloudsBorder());
        viewModel.setInstaVisible(isShowInsta());
        viewModel.setInverseVisible(isShowInverse());
        viewModel.setIsoVisible(isShowIso());
        viewModel.setFrontsVisible(isShowFronts());
        viewModel.setWindIcon(getWindIcon());
        loadDisplayPrefs();

        Log.v(TAG, "ViewModel: get_speed_unit    " + getSpeedUnit());
        Log.v(TAG, "ViewModel: get_temp_unit     " + getTempUnit());
        Log.v(TAG, "ViewModel: get_height_unit   " + getHeightUnit());
        Log.v(TAG, "ViewModel: get_show_gust_all " + isShowGustOnlyGround());
        Log.v(TAG, "ViewModel: get_show_ccl      " + isShowCcl());
        Log.v(TAG, "ViewModel: get_wind_icon     " + getWindIcon());
    }

    /**
     * Opens the system screen for background data exemption for this package. If no screen handles
     * it, the exception is only logged.
     */
    private void onBackgroundSettingsClick(DialogInterface ds, int i) {
        try {
            Log.v(TAG, "BACKGROUND data: data app is RESTRICT_BACKGROUND_STATUS_ENABLED");
            Intent intent = new Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS");
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.setData(uri);
            this.startActivity(intent);
        } catch (Exception xx) {
            Log.e(TAG, "RESTRICT_BACKGROUND_STATUS_ENABLED");
        }
    }

    /**
     * Stores when the prompt was declined; checkBackgroundRestriction then stays silent for 30
     * days.
     */
    private void onBackgroundIgnoreClick(DialogInterface ds, int i) {
        long nowTimestamp = System.currentTimeMillis();
        prefsEditor.putLong("set_bgr_data_ignored", nowTimestamp).commit();
    }

    /**
     * Removes the row and its data, then closes the dialog.
     */
    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        deleteLocation(position);
        dialog.cancel();
    }

    // background updater scheduler block
    private void scheduleUpdates() {

        if (!isNetworkAvailable()) return;
        long now = SystemClock.elapsedRealtime();

        Intent updater = new Intent(this, ReceiverSchedulerUpdater.class);
        updater.setAction(String.format(Locale.US, "SchedulerUpdater_%d", 0));
        PendingIntent updaterPending = PendingIntent.getBroadcast(
                this, 0, updater,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + 14 * 60_000, 44 * 60_000, updaterPending);
    }

    /**
     * Static because it uses nothing from the activity.
     */
    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onUpdateDismissClick(View view) {
        updateDialog.dismiss();
    }

    /**
     * Inserts the location into the database and, when the returned id is not negative, adds it to
     * the list, makes it active and requests its forecast. The id is stored as the location's
     * timestamp, which serves as the database id everywhere in this class. A negative id is
     * returned unchanged and nothing else happens.
     */
    public long addLocation(
            double latitude,
            double longitude,
            String name, int sourceType, boolean noti,
            float noti_cloud, float noti_rain,
            float noti_wgfr, float noti_wgto,
            float noti_whfr, float noti_whto,
            float noti_windDirect, float noti_windDirectDev, float noti_hwa,
            float noti_ccl, float noti_insta
            )

    {
        Location newLocation = new Location(
                0, name, latitude, longitude,
                new Date(), new Date(), new Date(), new Date(),
                "", 0f, sourceType, false, noti,
                noti_cloud, noti_rain, noti_wgfr, noti_wgto, noti_whfr, noti_whto, noti_windDirect, noti_windDirectDev, noti_hwa, noti_ccl, noti_insta
        );

        long locationDbId = repository.insertLocation(
                name, latitude, longitude, sourceType, noti, noti_cloud, noti_rain, noti_wgfr, noti_wgto, noti_whfr, noti_whto, noti_windDirect, noti_windDirectDev, noti_hwa, noti_ccl, noti_insta
        );

        if (locationDbId >= 0) {
            newLocation.setTimestamp(locationDbId);
            locationAdapter.add(newLocation);
            locationAdapter.notifyDataSetChanged();
            // The new row was just added, so the lookup normally finds it; the fallback 0 covers a
            // failed lookup.
            locationIndex = indexOfLocation(locationDbId);
            if (locationIndex==-1) locationIndex = 0;
            activeLocation = locationAdapter.getItem(locationIndex);

            // Asks the updater to download this point at once; sendLocationUpdate does nothing
            // when offline.
            sendLocationUpdate(locationDbId, latitude, longitude);

            viewModel.clearResetSignal();
        }
        return locationDbId;
    }
    /**
     * Like addLocation, but saves a temporary record and does not add it to the adapter.
     * lastLocation and activeLocation both point to it, which is how onGotoLocationClick later
     * knows to offer saving it. The returned id is used without a sign check.
     */
    public long createLocation(
            double latitude,
            double longitude,
            String name, int sourceType, boolean noti,
            float noti_cloud, float noti_rain,
            float noti_wgfr, float noti_wgto,
            float noti_whfr, float noti_whto,
            float noti_windDirect, float noti_windDirectDev, float noti_hwa,
            float noti_ccl, float noti_insta
    )

    {
        Location newLocation = new Location(
                0, name, latitude, longitude,
                new Date(), new Date(), new Date(), new Date(),
                "", 0f, sourceType, false, noti,
                noti_cloud, noti_rain, noti_wgfr, noti_wgto, noti_whfr, noti_whto, noti_windDirect, noti_windDirectDev, noti_hwa, noti_ccl, noti_insta
        );

        long locationDbId = repository.saveTemporaryLocation(
                name, latitude, longitude, sourceType, noti, noti_cloud, noti_rain, noti_wgfr, noti_wgto, noti_whfr, noti_whto, noti_windDirect, noti_windDirectDev, noti_hwa, noti_ccl, noti_insta
        );
        newLocation.setTimestamp(locationDbId);
        lastLocation = activeLocation = newLocation;

        sendLocationUpdate(locationDbId, latitude, longitude);
        // Reloads the repository's location list after saving the temporary record.
        repository.loadLocationsList();
        return locationDbId;
    }

    public void checkBackgroundRestriction() {
        long timestamp = prefs.getLong("set_bgr_data_ignored", 0L);
        Log.i(TAG, "set_bgr_data_ignored:" + timestamp);
        // ask again at most once per 30 days
        if (!(timestamp == 0 || System.currentTimeMillis() - timestamp > 1000L * 60 * 60 * 24 * 30)) return;

        // getRestrictBackgroundStatus needs API 24, so older systems never see the prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The data saver only matters on a metered network, so unmetered connections end the check
        // here.
        if (!connectivityManager.isActiveNetworkMetered()) return;

        switch (connectivityManager.getRestrictBackgroundStatus()) {
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                Log.v(TAG, "BACKGROUND data: data app is whitelisted");
                break;
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                Log.v(TAG, "BACKGROUND data: saver is disabled, metered network");
                break;
            // Only the enabled status shows the prompt: OK opens the system setting, No records
            // the decline time.
            case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                AlertDialog.Builder builder = new AlertDialog.Builder(mainLayout.getContext());
                builder.setIcon(R.drawable.info_zarovka);
                builder.setTitle(R.string.info_netbgr_title);
                builder.setMessage(R.string.info_netbgr_text);
                builder.setNeutralButton("OK", (dialog, which) -> onBackgroundSettingsClick(dialog, which));
                builder.setNegativeButton("No", (dialog, which) -> onBackgroundIgnoreClick(dialog, which));
                builder.create().show();
                break;
        }
    }

    public void deleteLocation(int position) {
        // The id is read before removal because the row is gone afterwards.
        long locationDbId = locationAdapter.getItem(position).getTimestamp();
        locationAdapter.remove(locationAdapter.getItem(position));
        locationAdapter.notifyDataSetChanged();
        repository.deleteAllForLocation(locationDbId);
        if (locationAdapter.getCount() > 0) {
            // Selects the row that moved into the deleted position, wrapping at the end. For
            // example deleting position 3 of 4 leaves 3 rows and 3 % 3 = 0 selects the first. With
            // no rows left, nothing else is refreshed.
            selectLocationByPosition(position % locationAdapter.getCount());
            updateSelectedHour();
            updateTitle();
            updateAllDayIcons();
            locationsListView.smoothScrollToPositionFromTop(locationIndex, 0);
            locationAdapter.notifyDataSetChanged();
            viewModel.clearResetSignal();
            Log.i(TAG, "delLocation: setInvalidateView ");
            viewModel.setRefreshing(true);
        }
    }

    /**
     * Not cancelable, so the user must answer yes or no.
     */
    public void confirmDelete(int position) {
        String name = locationAdapter.getItem(position).getName();
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle(getString(R.string.info_dlg_delete_title));
        dlgAlert.setMessage(getString(R.string.info_dlg_delete_message) + ":\n'" + name + "' ?")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.info_yes), (dialog, id) -> onDeleteConfirmed(position, dialog, id))
                .setNegativeButton(getString(R.string.info_no), (dialog, id) -> onDeleteCancelled(dialog, id));
        dlgAlert.create().show();
    }

    public void showUpdateDialog() {
        // Resets the action text each time; percentReceiver replaces it as the updater reports
        // progress.
        actionText.setText("I'm doing a forecast check");
        okText.setOnClickListener(view -> onUpdateDismissClick(view));
        updateDialog.show();
    }

    public void openEditLocation(int position) {
        // Kept in the field because onActivityResult needs the id of the edited row when
        // REQUEST_MODIFY_LOCATION returns.
        locationDbId = locationAdapter.getItem(position).getTimestamp();
        Intent intent = new Intent(this, ActivityLocation.class);
        intent.putExtra("dlgLoc_dbId", locationDbId);
        startActivityIfNeeded(intent, REQUEST_MODIFY_LOCATION);
    }

    public void onInitialized() {
    }

    public List<Location> loadLocations() {
        Log.v(TAG, "getDbLocations()");
        // Locations come from the repository's list under the "main" key.
        List<Location> loc = repository.getLocationsList("main");
        return loc;
    }

    /**
     * Linear search by id. Returns -1 for an empty list or an unknown id; onCreate passes the int
     * stored under "set_actual_location".
     */
    public int indexOfLocation(long timestamp) {
        if (locationAdapter.getCount() > 0) {
            for (int i = 0; i < locationAdapter.getCount(); i++) {
                if (locationAdapter.getItem(i).getTimestamp() == timestamp) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Acts only when the id is listed and the location or model differs from what is shown;
     * otherwise nothing changes, not even the toast.
     */
    public void selectLocationById(long timestamp) {
        locationIndex = indexOfLocation(timestamp);
        if (locationAdapter.getCount() > 0 && locationIndex >= 0) {
            if (activeLocation != locationAdapter.getItem(locationIndex) || (lastModel != model)) {
                activeLocation = locationAdapter.getItem(locationIndex);
                lastModel = model;
                syncLocationWithModel();
                updateAllDayIcons();
                Toast.makeText(this,
                        activeLocation.getName(),
                        Toast.LENGTH_SHORT
                ).show();
                viewModel.setLocation(activeLocation);

                Log.i(TAG, "getLocationByDbIdFromMap: setInvalidateView ");
                viewModel.setRefreshing(true);
                updateTitle();
                Log.v(TAG, "getLocationByDbIdFromMap   locationListAdapter.notifyDataSetChanged();:");
                locationsListView.smoothScrollToPositionFromTop(locationIndex, 0);
                locationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads the active location without looking it up in the adapter, which the unsaved map
     * point requires because it is not listed.
     */
    public void refreshActiveLocation() {
        lastModel = model;
        Log.i(TAG, "locationTempoUpdate: setInvalidateView ");
        syncLocationWithModel();
        updateAllDayIcons();
        Toast.makeText(this, activeLocation.getName(), Toast.LENGTH_SHORT).show();
        updateSelectedHour();
        viewModel.setLocation(activeLocation);
        viewModel.setRefreshing(true);
        updateTitle();
    }

    public void loadDisplayPrefs() {
        mapLayer = prefs.getInt("set_map_layer", 0);
        hgLevel = prefs.getInt("set_hg_level", 0);
        clLevel = prefs.getInt("set_cl_level", 0);
    }

    /**
     * Copies the active location's name, type and coordinates into the dialog fields and resets
     * notifications to off with fixed default thresholds.
     */
    public void prepareLocationEdit() {
        locationName = activeLocation.getName();
        sourceType = activeLocation.getSourceType();
        locationLat = activeLocation.getLatitude();
        locationLon = activeLocation.getLongitude();

        notiEnabled = false;

        // default notification thresholds for a new location
        notiWindHeightAltitude = 2000f;
        notiWindGroundFrom = 0f;
        notiWindGroundTo = 4f;
        notiWindHeightFrom = 0f;
        notiWindHeightTo = 4f;
        notiWindDirectDev = 160;
        notiWindDirect = 225f;
        notiRain = 1f;
        notiCloud = 20f;
        notiCcl = 2000f;
    }

    /**
     * The unit and sort getters each reread their preference, cache it in the field and return it.
     */
    public int getHeightUnit() {
        heightUnit = prefs.getInt("set_height_unit", 0);
        return heightUnit;
    }

    /**
     * Opens the system request only while the app is not exempt from battery optimisation; any
     * exception is logged. onCreate calls it when counterTask % 50 is 0, which includes the first
     * launch.
     */
    @SuppressLint("BatteryLife")
    public void requestBatteryExemption() {
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        Log.v(TAG, "isIgnoringBatteryOptimizations:" + pm.isIgnoringBatteryOptimizations(packageName));
        try {
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                Log.v(TAG, "isIgnoringBatteryOptimizations: setAction ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            } else {
                Log.v(TAG, "isIgnoringBatteryOptimizations: setAction ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
            }
        } catch (Exception e) {
            Log.e(TAG, "isIgnoringBatteryOptimizations:" + e.getMessage());
        }
    }

    public boolean isShowCcl() {
        showCcl = prefs.getBoolean("set_show_ccl", true);
        return showCcl;
    }

    /**
     * Needed only on Android 13 and later; the permission request uses code 101.
     */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }
    }

    public boolean isShowCloudsBorder() {
        showCloudsBorder = prefs.getBoolean("set_show_clouds_border", true);
        return showCloudsBorder;
    }

    /**
     * One pass per button; each call matches the button's date against activeLocation.days.
     */
    protected void updateAllDayIcons() {
        for (int i = 0; i < dayViews.size(); i++) {
            updateDayIcons(i);
        }
    }

    public boolean isShowFronts() {
        showFronts = prefs.getBoolean("set_show_fronts", true);
        return showFronts;
    }

    public boolean isShowGustOnlyGround() {
        showGustOnlyGround = prefs.getBoolean("set_show_gust_only_ground", true);
        return showGustOnlyGround;
    }

    public boolean isShowInsta() {
        showInsta = prefs.getBoolean("set_show_insta", true);
        return showInsta;
    }

    /**
     * Out-of-range positions fall back to 0: 5 with three rows gives 0, and -1 gives 0. Work is
     * skipped when the row is already active and the model has not changed.
     */
    public void selectLocationByPosition(int locationMenuIndex) {
        Log.v(TAG, "nextLocationByListPosition");

        if (locationMenuIndex > locationAdapter.getCount() - 1)
            locationMenuIndex = 0;
        if (locationMenuIndex < 0)
            locationMenuIndex = 0;

        if (locationAdapter.getCount() > 0 && (activeLocation != locationAdapter.getItem(locationMenuIndex) || lastModel != model)) {
            activeLocation = locationAdapter.getItem(locationMenuIndex);
            lastModel = model;
            syncLocationWithModel();
            Log.v(TAG, "test locationActive:" + activeLocation.getName());
            viewModel.setLocation(activeLocation);
            // Stores the id as an int, which onCreate reads back to restore the selection on the
            // next launch.
            prefsEditor.putInt("set_actual_location", (int) activeLocation.getTimestamp());
            prefsEditor.commit();
            locationIndex = indexOfLocation(activeLocation.getTimestamp());
            locationAdapter.notifyDataSetChanged();
        }

    }

    public boolean isShowInverse() {
        showInverse = prefs.getBoolean("set_show_inverse", false);
        return showInverse;
    }

    public boolean isShowIso() {
        showIso = prefs.getBoolean("set_show_iso", true);
        return showIso;
    }

    /**
     * Called by the map fragment for a picked point. The spinner stays until
     * changeLocationReceiver or the back key hides it; the main page switches to 0 and the goto
     * button shows the save icon.
     */
    @Override
    public void drawSymbol(double lat,double lon,String name, int sourceType, boolean noti,
                           float noti_cloud, float noti_rain,
                           float noti_wgfr, float noti_wgto,
                           float noti_whfr, float noti_whto,
                           float noti_windDirect, float noti_windDirectDev, float noti_hwa,
                           float noti_ccl, float noti_insta
    ) {
        newLocationProgress.setVisibility(View.VISIBLE);

        createLocation(
                lat, lon, name,sourceType, noti,
                noti_cloud, noti_rain, noti_wgfr,  noti_wgto,  noti_whfr,   noti_whto,  noti_windDirect,  noti_windDirectDev,noti_hwa,  noti_ccl,noti_insta
        );

        viewModel.setMainPage(0);
        updateTitleImage(2);
    }

    public boolean isShowIsobars() {
        showIsobars = prefs.getBoolean("set_show_isobars", true);
        return showIsobars;
    }

    public int getSortType() {
        sortType = prefs.getInt("set_sort_type", 0);
        return sortType;
    }
    public int getSpeedUnit() {
        speedUnit = prefs.getInt("set_unit_speed", 0);
        return speedUnit;
    }

    /**
     * When dayIndex is 0 the past-day style goes on button 0 whatever position is passed; callers
     * pass dayIndex, so both branches mark the selected button.
     */
    public void highlightDay(int position) {
        if (dayIndex == 0)
            dayViews.get(0).day_layout.setBackground(getResources().getDrawable(R.drawable.day_bgr_radius_past_sel));
        else
            dayViews.get(position).day_layout.setBackground(getResources().getDrawable(R.drawable.day_bgr_radius_sel));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult:" + requestCode + " " + resultCode + " " + data);

        // Settings return with any result code. Sorting and a refresh follow so new units and sort
        // order show at once.
        if (requestCode == REQUEST_SETTINGS) {
            // reload the settings after returning from the settings screen. The start model
            // applies at the next start: the model picked in the menu stays shown and loaded.
            int pickedModel = model;
            syncViewModel();
            model = pickedModel;
            viewModel.setForecastModel(model);
            sortLocations(sortType);
            Log.i(TAG, "onActivityResult: setInvalidateView A "+requestCode+" "+resultCode+" "+data);
            Log.i(TAG, "onActivityResult: setInvalidateView B ");
            viewModel.setRefreshing(true);
            Log.i(TAG, "onActivityResult: setInvalidateView C ");
        }

        // Extras are read for any add reply that has data, or for a successful edit; missing
        // extras become 0 or false. Only RESULT_OK then stores anything.
        if ((data != null && requestCode == REQUEST_ADD_LOCATION) || (requestCode == REQUEST_MODIFY_LOCATION && resultCode == RESULT_OK)) {
            locationName = data.getStringExtra("dlgLoc_name");
            sourceType = data.getIntExtra("dlgLoc_type", 0);
            locationLat = data.getDoubleExtra("dlgLoc_lat", 0);
            locationLon = data.getDoubleExtra("dlgLoc_lon", 0);
            notiEnabled = data.getBooleanExtra("dlgLoc_noti_is", false);

            notiWindHeightAltitude = data.getFloatExtra("dlgLoc_noti_windHeightAltitude", 0);
            notiWindGroundFrom = data.getFloatExtra("dlgLoc_noti_windGroundFrom", 0);
            notiWindGroundTo = data.getFloatExtra("dlgLoc_noti_windGroundTo", 0);
            notiWindHeightFrom = data.getFloatExtra("dlgLoc_noti_windHeightFrom", 0);
            notiWindHeightTo = data.getFloatExtra("dlgLoc_noti_windHeightTo", 0);
            notiWindDirect = data.getFloatExtra("dlgLoc_noti_windDirect", 0);
            notiWindDirectDev = data.getFloatExtra("dlgLoc_noti_windDirectDev", 0);
            notiRain = data.getFloatExtra("dlgLoc_noti_rain", 0);
            notiCloud = data.getFloatExtra("dlgLoc_noti_cloud", 0);
            notiInsta = data.getFloatExtra("dlgLoc_noti_insta", 0);
            notiCcl = data.getFloatExtra("dlgLoc_noti_ccl", 0);

            if (requestCode == REQUEST_ADD_LOCATION && resultCode == RESULT_OK) {
                Log.v(TAG, "requestCodeActivityLocationAdded: name:" + locationName + " dbId:" + locationDbId + " noti:" + notiEnabled);
                Toast.makeText(this, "saving new location:" + locationName, Toast.LENGTH_LONG).show();

                addLocation(
                        locationLat, locationLon, locationName, sourceType, notiEnabled,
                        notiCloud, notiRain,
                        notiWindGroundFrom, notiWindGroundTo, notiWindHeightFrom, notiWindHeightTo, notiWindDirect, notiWindDirectDev, notiWindHeightAltitude, notiCcl, notiInsta
                );

                sortLocations(sortType);
            }
            if (requestCode == REQUEST_MODIFY_LOCATION && resultCode == RESULT_OK) {
                Log.v(TAG, "requestCodeActivityLocationModify: name:" + locationName + " dbId:" + locationDbId + " noti:" + notiEnabled);
                updateLocation(
                        locationDbId, locationLat, locationLon, locationName, sourceType, notiEnabled,
                        notiCloud, notiRain,
                        notiWindGroundFrom, notiWindGroundTo, notiWindHeightFrom, notiWindHeightTo, notiWindDirect, notiWindDirectDev, notiWindHeightAltitude, notiCcl, notiInsta
                );
                // The edited row is the active one, because openEditLocation is only reached
                // through onEditLocationClick with the active index.
                activeLocation.setName(locationName);
                updateTitle();
                Toast.makeText(this, "saving location:" + locationName, Toast.LENGTH_LONG).show();
                sortLocations(sortType);
            }
        }
    }

    /**
     * Back first hides the new-location spinner, then closes any open popups, and only when
     * neither is showing leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (newLocationProgress.getVisibility() == View.VISIBLE) {
            newLocationProgress.setVisibility(View.INVISIBLE);
            return;
        }
        if (mainPopup.isShowing() || locationsPopup.isShowing() || modelPopup.isShowing()) {
            if (mainPopup.isShowing())
                mainPopup.dismiss();
            if (locationsPopup.isShowing())
                locationsPopup.dismiss();
            if (modelPopup.isShowing())
                modelPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick " + v.getId());

        // DayViews.buttonId holds the resource id of each btnDay view, so the clicked id selects
        // the day. Button 0 is reset to the past-day style.
        for (int i = 0; i < dayViews.size(); i++) {
            if (dayViews.get(i).buttonId == v.getId()) {
                dayIndex = i;
                highlightDay(i);
            } else {
                if (i == 0)
                    dayViews.get(i).day_layout.setBackground(getResources().getDrawable(R.drawable.day_bgr_radius_past));
                else
                    dayViews.get(i).day_layout.setBackground(getResources().getDrawable(R.drawable.day_bgr_radius));
            }
        }
        // Sends the day's start in epoch seconds with its index, stores the index for the next
        // launch, and updateSelectedHour then sends the matching forecast indices.
        Integer[] selectedDay = {dayViews.get(dayIndex).dayStart, dayIndex};
        viewModel.setSelectedDay(selectedDay);
        prefsEditor.putInt("set_actual_day_6", dayIndex);
        prefsEditor.commit();

        updateSelectedHour();

        Log.i(TAG, "onClick: setInvalidateView ");
        viewModel.setRefreshing(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "aaa onCreate");
        // The database singleton is initialised before anything else so getInstance below returns
        // a ready instance.
        WeatherDatabase.initializeInstance(new DatabaseHelper(getApplicationContext()));

        super.onCreate(savedInstanceState);
        SplashGate gate = SplashGate.install(this);
        boolean[] isSplashShowing = {true};
        // the splash stays until the flag is cleared
        gate.setKeepCondition(() -> readFlag(isSplashShowing));
        // Clears the splash flag after 2500 ms on the main thread; the splash is held until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isSplashShowing[0] = false;
            }
        }, 2500);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // The update dialog is built before setContentView because it has its own layout; its
        // views are found on the dialog, not on the activity.
        updateDialog = new Dialog(this);
        updateDialog.setContentView(R.layout.layout_dialog_update_progress);

        updateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateDialog.setCancelable(false);
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateDialogProgress = updateDialog.findViewById(R.id.progressDialogBarUpdate);
        okText = updateDialog.findViewById(R.id.textview_ok);
        actionText = updateDialog.findViewById(R.id.textview_action);

        setContentView(R.layout.layout_main);
        mainLayout = findViewById(R.id.layoutMain);

        // Needs the main layout set, since it finds the day views by id.
        buildDayViews(true);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        repository = WeatherDatabase.getInstance();
        repository.setMainContext(this);
        repository.openDatabase("ActivityMain");
        repository.loadLocationsList();
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(createPagerAdapter());
        // Swiping is off; pages change only through the view model's main page and swipe values.
        viewPager.setUserInputEnabled(false);
        viewPager.setOffscreenPageLimit(1);

        viewModel = new ViewModelProvider(this).get(WeatherViewModel.class);
        viewModel.getMainPage().observe(this, this::applyPageState);
        viewModel.getSwipe().observe(this, new Observer<Integer>() {
            int swipePrevious = 3;
            int swipeNext = 4;

            @Override
            public void onChanged(Integer state) {
                int item = viewPager.getCurrentItem();
                // States 3 and 4 move one page back or forward, clamped to pages 0 and 1. For
                // example state 4 on page 1 gives 2, which is clamped back to 1.
                if (state == swipePrevious) item = item - 1;
                if (state == swipeNext) item = item + 1;
                if (item > 1) item = 1;
                if (item < 0) item = 0;

                viewPager.setCurrentItem(item, true);

                if (item == 0) {
                    heightText.setVisibility(View.VISIBLE);
                    viewModel.setSelectedPage(startPage);
                } else {
                    // The text keeps its layout space.
                    heightText.setVisibility(View.INVISIBLE);
                }
            }
        });
        viewModel.getHeightText().observe(this, this::setHeightText);
        viewModel.getTitleImage().observe(this, this::onTitleImageChanged);
        viewModel.getLocationId().observe(this, this::onLocationIdChanged);

        // Loads the model and page before setupModelMenu and the start page checks below read
        // them.
        syncViewModel();

        nowMillis = System.currentTimeMillis();
        try {
            // The previous version name is read before the new one is stored, so onStart can
            // detect an app update on this launch.
            versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            previousVersionName = prefs.getString("prefer_versionName", "noname");

            prefsEditor.putString("prefer_versionName", versionName);
            prefsEditor.commit();

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "problem:current_versionName");
        }
        firstRun = prefs.getBoolean("prefer_firstrun", true);
        counterTask = prefs.getInt("prefer_counter_task", 0);
        lockImage = findViewById(R.id.imageView_lock);

        menuButton = findViewById(R.id.button_main_menu);
        fakeMenuView = findViewById(R.id.image_view_fake_menu);
        slideListButton = findViewById(R.id.button_slide_list_maps);
        tileLayout = findViewById(R.id.linearLayoutTile);
        heightText = findViewById(R.id.text_view_height_hour_mins);

        titleText = findViewById(R.id.text_view_title);
        gotoLocationButton = findViewById(R.id.image_view_goto_location);
        titleLayout = findViewById(R.id.layout_view_title);
        newLocationProgress = findViewById(R.id.progressBar_newLocation);
        lockImage.setOnClickListener(view -> onLockClick(view));
        modelText = findViewById(R.id.textView_modelmenu);

        setupMainMenu();
        setupModelMenu();
        // Sorts the list with the type that syncViewModel read.
        setupLocationsMenu(sortType);

        if (model == 0) modelText.setText(getResources().getString(R.string.model_gfs));
        if (model == 1) modelText.setText(getResources().getString(R.string.model_icon_global));
        if (model == 2) modelText.setText(getResources().getString(R.string.model_cmc_global));
        if (model == 3) modelText.setText(getResources().getString(R.string.model_ecm_global));
        gotoLocationButton.setOnClickListener(view -> onGotoLocationClick(view));

        // Restores the last selected location; an unknown id gives -1, which onStart turns into 0.
        locationIndex = indexOfLocation(prefs.getInt("set_actual_location", 0));
        // The default 2 is used when nothing is stored; stored values outside 1..8 are clamped, so
        // yesterday is never the start day.
        dayIndex = prefs.getInt("set_actual_day_6", 2);
        if (dayIndex <= 0) dayIndex = 1;
        if (dayIndex >= 8) dayIndex = 8;

        scheduleUpdates(); // repeating
        Log.i(TAG, "prefer_counter_task:" + counterTask);
        // True on launches 0, 50, 100 and so on.
        if (counterTask % 50 == 0)
            requestBatteryExemption();
        onInitialized();
        requestNotificationPermission();
        if (!firstRun) {
            // Only on launch 182 and never on the first run; the time is stored under
            // "star_timestamp".
            if (counterTask == 182) {
                Intent intent = new Intent(getApplicationContext(), ActivityStars.class);
                startActivity(intent);

                prefs.edit().putLong("star_timestamp", nowMillis).commit();
            }
        }
        if (startPage!=6) viewModel.setRequestedPage(startPage);
        if (startPage==6){
            viewModel.setMainPage(1);
            viewModel.setRequestedPage(4);
        }

        // Counter of plans found, shared by the chained subscription callbacks.
        final int[] stateX = {0};

        lockImage.setImageResource(R.drawable.icon_lock);
        ((AeroXCApplication) getApplication()).billingHolder.dataSource.isPurchased(0)
                .observe(this, value -> onSubscriptionChecked3(stateX, value));

        // Incremented and firstrun cleared only after all checks above have seen the old values.
        this.counterTask++;
        prefs.edit().putInt("prefer_counter_task", this.counterTask).putBoolean("prefer_firstrun", false).commit();


        Log.v(TAG, "Subscription Subs is:" + stateX[0]);

        Log.v(TAG, "aaa onCreate end");
    }

    /**
     * Unregisters the three receivers registered in the first onResume and closes the database
     * under the same tag that opened it.
     */
    @Override
    protected void onDestroy() {
        Log.v(TAG, "divnost onDestroy receiverChangeLocation");
        unregisterReceiver(percentReceiver);
        unregisterReceiver(timestampReceiver);
        unregisterReceiver(changeLocationReceiver);
        repository.closeDatabase("ActivityMain");
        super.onDestroy();
    }

    /**
     * Opens a help page for the day bar. Returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        Log.v(TAG, "onLongClick " + v.getId());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forecast.example/controls/bar-with-days/"));
        startActivity(intent);
        return false;
    }

    /**
     * Only calls super; without setIntent, getIntent in onStart still returns the intent that
     * created the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Marks that the next onStart comes from a restart, which skips the start-up selection.
     */
    @Override
    protected void onRestart() {
        Log.v(TAG, "divnost onRestart");
        restarted = true;
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, "bundleSet onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // super.onResume runs first. Registration happens only on the first resume because of the
        // flag below.
        super.onResume();

        Log.v(TAG, "aaa divnost onResume  receiverChangeLocation");
        // Registered at the first onResume and unregistered only in onDestroy, so an update that
        // ends while another screen is open still reaches this one.
        if (receiversRegistered) return;
        receiversRegistered = true;
        registerReceiver(percentReceiver, new IntentFilter("PercentUpdate"));
        registerReceiver(timestampReceiver, new IntentFilter("LastUpdate"));
        registerReceiver(changeLocationReceiver, new IntentFilter(changeLocationAction));
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "divnost onStart: " + restarted);
        if (!restarted) {
            String intentAction = getIntent().getAction();
            Log.v(TAG, "onStart: volano z ? ");
            // Notification start: the action must match and extras must be present. The location
            // and day come from the notification and page 6 becomes page 4.
            if (intentAction != null && intentAction.equals(notifyStartDayAction) && getIntent().getExtras() != null) {
                Log.v(TAG, "onStart: volano z notifikaci a apk je down ");
                BaseBundle notiExtras = getIntent().getExtras();
                long idDb = notiExtras.getLong("idDb", -1);
                long datetimeNoti = notiExtras.getLong("datetime", 0);
                Log.v(TAG, "onStart getIntent: idDb:" + idDb + " ds:" + datetimeNoti);
                handleNotificationIntent(getIntent());
                int shownPage = this.startPage;
                if (shownPage == 6) shownPage = 4;
                LocationSlot locationSlot = new LocationSlot(activeLocation, shownPage, dayIndex);
                viewModel.setForecast(locationSlot);
                updateSelectedHour();
                highlightDay(dayIndex);
                scrollDaysTo(dayIndex);
                updateTitle();
                updateAllDayIcons();
                LocationRecord locationRecord = new LocationRecord(
                        activeLocation.getTimestamp(),
                        activeLocation.getName(),
                        activeLocation.getLatitude(),
                        activeLocation.getLongitude(),
                        activeLocation.getSourceType()
                );

                viewModel.setLocationRecord(locationRecord);

            } else {
                Log.v(TAG, "onStart: volano klasicky z plochy apod");

                // Normal start: needs at least one location. The stored index, or 0, is selected
                // and sent with startPage and dayIndex.
                if (locationAdapter.getCount() > 0) {
                    if (locationIndex==-1) locationIndex = 0;
                    selectLocationByPosition(locationIndex);

                    LocationSlot locationSlot = new LocationSlot(activeLocation, startPage, dayIndex);
                    viewModel.setForecast(locationSlot);
                    LocationRecord locationRecord = new LocationRecord(
                            activeLocation.getTimestamp(),
                            activeLocation.getName(),
                            activeLocation.getLatitude(),
                            activeLocation.getLongitude(),
                            activeLocation.getSourceType()
                    );
                    viewModel.setLocationRecord(locationRecord);
                    highlightDay(dayIndex);
                    scrollDaysTo(dayIndex);
                    updateTitle();
                    updateAllDayIcons();
                    updateSelectedHour();
                    locationsListView.smoothScrollToPositionFromTop(locationIndex, 0);
                    locationAdapter.notifyDataSetChanged();

                    // update in the foreground once an hour or after an app update
                    if ((System.currentTimeMillis() - prefs.getLong("update_on_front", 0) > 1000 * 60 * 60 || !previousVersionName.equals(versionName)) && isNetworkAvailable()) {
                        // Action 3 is the foreground update, with the progress dialog shown.
                        startSchedulerUpdater(3);
                        showUpdateDialog();
                    }
                }
            }

            long timeUpdateLast = prefs.getLong("update_timestamp", 0);
            long diffMillis = nowMillis - timeUpdateLast;
            Log.v(TAG, "update_timestamp:" + nowMillis + " " + timeUpdateLast + " " + diffMillis);

            // Sent on both start paths. dayStart is the start of the day in epoch seconds, and the
            // second element is the button index.
            Integer[] selectedDay = {dayViews.get(dayIndex).dayStart, dayIndex};
            viewModel.setSelectedDay(selectedDay);

        }
        // Runs on every start, including restarts; the 30-day limit inside keeps it quiet.
        checkBackgroundRestriction();
        Log.v(TAG, "divnost onStart: end");
        // super.onStart is called last, after the view model has been loaded.
        super.onStart();

    }

    @Override
    protected void onStop() {
        Log.v(TAG, "divnost onStop");
        super.onStop();
    }

    /**
     * Loads the start model from prefs and sends it to the view model at once.
     */
    public int loadStartModel() {
        model = prefs.getInt("set_start_model", 0);
        viewModel.setForecastModel(model);
        return model;
    }

    public void updateSelectedHour() {
        if (activeLocation!=null) {
            // day number of the selected day button, in the location's time zone
            int selectedDayNumber = (int) ((dayViews.get(dayIndex).date.getTime() + (int) (activeLocation.getTimeZone() * 3600 * 1000)) / 1000 / 3600 / 24);
            boolean isExist = false;
            Log.v(TAG, "blabla selected dayLayoutId:" + selectedDayNumber);
            for (int j = 0; j < activeLocation.days.size(); j++) {
                // Rows whose day id differs are skipped; the first match ends the loop.
                if (activeLocation.days.get(j).getDayId() != selectedDayNumber) {
                    continue;
                }

                Integer selectedIndices[] = activeLocation.days.get(j).getIndices();
                Log.v(TAG, "viewDrawAero.setHour8CurrentDayBegin(hd8[0]) " + selectedIndices[0]);
                viewModel.setDayIndices(selectedIndices);
                // Remembered for the model switchers, which read days.get(forecastDayIndex). It is -1
                // when no day matches.
                forecastDayIndex = j;
                isExist = true;
                break;
            }

            if (!isExist) {
                Log.v(TAG, "blabla  !isExist -999");
                forecastDayIndex = -1;
                Integer selectedIndices[] = {-999, 0, 0};
                viewModel.setDayIndices(selectedIndices);
                Log.v(TAG, "viewDrawAero.setHour8CurrentDayBegin(hd8[0]) " + selectedIndices[0]);
            }
        }
    }

    /**
     * Reads the start page; 6 is handled as a special case in onCreate and onStart.
     */
    public int getStartPage() {
        startPage = prefs.getInt("set_start_page", 4);
        return startPage;
    }

    public void updateTitle(){
        // "%3.20s" cuts names after 20 characters and pads shorter ones to 3: "Hi" becomes " Hi".
        titleText.setText(String.format(Locale.US, "%3.20s", activeLocation.getName()));

        DateFormat sdf;
        // The init time of the active series is shown as hour, day and month in UTC; without a
        // series the text reads "init:unknown".
        sdf = new SimpleDateFormat("HH'h' dd.MM.", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String initText = "init:unknown";
        if(activeLocation.activeSeries != null ) {
            initText = String.format("init:%s[utc]", sdf.format(activeLocation.activeSeries.getDate()));
        }
        updateText.setText(initText);
    }

    public int getTempUnit() {
        tempUnit = prefs.getInt("set_temp_unit", 0);
        return tempUnit;
    }

    /**
     * State 0 clears the button, state 1 shows the my-location icon unless the unsaved point is
     * active, and state 2 shows the save icon. Other values leave the image as it is.
     */
    public void updateTitleImage(int state){
        Log.v(TAG, "setTitleImage:"+state);
        if(state == 0){
            gotoLocationButton.setImageResource(R.drawable.day_fake);

        }
        if(state == 1 && activeLocation!=lastLocation){
            gotoLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);

        }
        if(state == 2){
            gotoLocationButton.setImageResource(R.drawable.bar_top_save);
        }
    }

    /**
     * Unlike the other getters it caches nothing and reads the preference directly.
     */
    public int getWindIcon() {
        Log.v(TAG, "onActivityResult: set_wind_icon:" + prefs.getInt("set_wind_icon", 0));
        return prefs.getInt("set_wind_icon", 0);
    }

    /**
     * Stores the type and sorts: 0 newest id first, 1 by name, 2 locations with notifications
     * first. Any other type is only stored.
     */
    public void sortLocations(int type) {
        Log.v(TAG, "set_sort_locations:"+type);
        prefsEditor.putInt("set_sort_type", type);
        prefsEditor.commit();
        sortType = type;
        if (type == 0) {
            locationAdapter.sort(sortById);
        }
        if (type == 1) {
            locationAdapter.sort(sortByName);
        }
        if (type == 2) {
            locationAdapter.sort(sortByVisible);
        }
        // The active location's row may have moved. The unsaved map point, which is not listed,
        // keeps the last index.
        int activeIndex = findActiveIndex();
        if (activeIndex >= 0) locationIndex = activeIndex;
    }

    /**
     * NFD splits accented letters into a base letter and a mark, so an accented name sorts next to
     * names with the same base letter. The negated reverse compare gives ascending order that
     * ignores case.
     */
    Comparator<Location> sortByName = new Comparator<Location>() {
        @Override
        public int compare(Location r1, Location r2) {
            String name1 = r1.getName();
            String name2 = r2.getName();

            String s1 = Normalizer.normalize(name1, Normalizer.Form.NFD);
            String s2 = Normalizer.normalize(name2, Normalizer.Form.NFD);
            return (-1) * s2.compareToIgnoreCase(s1);
        }
    };

    /**
     * Descending by id, so newer rows come first: compare(3, 7) gives 7 - 3 = 4, which places 7
     * before 3.
     */
    Comparator<Location> sortById = new Comparator<Location>() {
        @Override
        public int compare(Location r1, Location r2) {
            long id1 = r1.getTimestamp();
            long id2 = r2.getTimestamp();

            return (int) id2 - (int) id1;
        }
    };


    /**
     * Locations with notifications on come first. Ties return 0, and ArrayAdapter.sort uses the
     * stable Collections.sort, so the earlier order holds inside each group.
     */
    Comparator<Location> sortByVisible = new Comparator<Location>() {
        @Override
        public int compare(Location o1, Location o2) {

            boolean ac1 = o1.isActive();
            boolean ac2 = o2.isActive();

            return ac2 == ac1 ? 0 : ac2 ? 1 : -1;
        }
    };


    /**
     * Builds or refreshes the nine buttons from yesterday to seven days ahead. Views are found by
     * generated names such as "btnDay0". The first build creates the entries and sets the
     * long-click listener; later builds only update dates, labels and dayStart, so the bar shifts
     * after midnight.
     */
    protected void buildDayViews(boolean firstBuild) {
        // Labels use the device's default locale for the weekday name.
        DateFormat sdf = new SimpleDateFormat("EE d.M");
        Calendar c = Calendar.getInstance();
        // the bar starts with yesterday
        c.add(Calendar.DAY_OF_MONTH, -1);
        for (int i = 0; i < 9; i++) {
            String buttonName = "btnDay" + i;
            String rectName = "day" + i + "Rect";
            String labelName = "day" + i;
            String midIconName = "imageDay" + i + "Pre0";
            String rightIconName = "imageDay" + i + "Pre1";
            String leftIconName = "imageDay" + i + "Pre2";

            int buttonId = getResources().getIdentifier(buttonName, "id", getPackageName());
            int rectId = getResources().getIdentifier(rectName, "id", getPackageName());
            int labelId = getResources().getIdentifier(labelName, "id", getPackageName());
            int midIconId = getResources().getIdentifier(midIconName, "id", getPackageName());
            int rightIconId = getResources().getIdentifier(rightIconName, "id", getPackageName());
            int leftIconId = getResources().getIdentifier(leftIconName, "id", getPackageName());
            if (firstBuild) {
                DayViews dayView = new DayViews();
                dayView.buttonId = buttonId;
                findViewById(buttonId).setOnLongClickListener(this);
                dayView.day_layout = findViewById(rectId);
                dayView.label = findViewById(labelId);
                dayView.icon_mid = findViewById(midIconId);
                dayView.icon_right = findViewById(rightIconId);
                dayView.icon_left = findViewById(leftIconId);
                dayView.label.setText(sdf.format(c.getTime()));
                dayView.date = c.getTime();
                // dayStart is the start of that day in epoch seconds. It is sent to the view model
                // with the button index.
                dayView.dayStart = startOfDayEpoch(c.getTimeInMillis());
                dayViews.add(dayView);
            } else {
                DayViews dayView = dayViews.get(i);
                dayView.buttonId = buttonId;
                dayView.day_layout = findViewById(rectId);
                dayView.label = findViewById(labelId);
                dayView.icon_mid = findViewById(midIconId);
                dayView.icon_right = findViewById(rightIconId);
                dayView.icon_left = findViewById(leftIconId);
                dayView.label.setText(sdf.format(c.getTime()));
                dayView.date = c.getTime();
                dayView.dayStart = startOfDayEpoch(c.getTimeInMillis());
            }

            Log.v(ActivityMain.TAG, "c.getTime():" + sdf.format(c.getTime()) + " / " + c.getTime().getTime() / 1000);
            // Advances one day per button.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Also shows a toast when offline, so each guard that calls it tells the user why nothing
     * happened.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!isNetworkAvailable)
            Toast.makeText(this, "!!!network is not available!!!!", Toast.LENGTH_LONG).show();
        return isNetworkAvailable;
    }

    public void startSchedulerUpdater(int action) {
        Log.v(TAG, "startSchedulerUpdater:" + action);
        Intent updater = new Intent(this, ReceiverSchedulerUpdater.class);
        // The action suffix is what tells the updater's broadcasts apart: 1 for a manual update, 3
        // for the foreground one on start. It also keeps each PendingIntent distinct from the
        // alarm's action 0.
        updater.setAction(String.format(Locale.US, "SchedulerUpdater_%d", action));

        // Sent at once rather than scheduled; a cancelled intent is only printed.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, updater, PendingIntent.FLAG_IMMUTABLE);
        try {
            alarmIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public void sendLocationUpdate(long idr, double lat, double lon) {
        if (!isNetworkAvailable())
            return;

        Intent updater = new Intent(this, ReceiverSchedulerUpdater.class);
        // Action 2 asks for one location, identified by id and coordinates.
        updater.setAction(String.format(Locale.US, "SchedulerUpdater_%d", 2));
        updater.putExtra("idr", idr);
        updater.putExtra("lat", lat);
        updater.putExtra("lon", lon);

        // FLAG_UPDATE_CURRENT is needed because extras do not count when PendingIntents are
        // compared. Without it, a matching PendingIntent would keep the previous point's
        // coordinates.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, updater, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            alarmIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the database first, then mirrors every field into the adapter's own Location object
     * so the list shows the change without a reload.
     */
    public void updateLocation(long locationDbId, double latitude, double longitude, String name, int sourceType, boolean noti,
                               float noti_cloud, float noti_rain,
                               float noti_wgfr, float noti_wgto,
                               float noti_whfr, float noti_whto,
                               float noti_windDirect, float noti_windDirectDev, float noti_hwa,
                               float noti_ccl, float noti_insta
    ) {
        int res = repository.updateLocation(locationDbId, latitude, longitude, name, sourceType, noti,
                noti_cloud, noti_rain,
                noti_wgfr, noti_wgto,
                noti_whfr, noti_whto,
                noti_windDirect, noti_windDirectDev, noti_hwa,
                noti_ccl, noti_insta);
        Log.v(TAG, "updateLocation: updated:" + res + " dbid:" + locationDbId + " name:" + name);
        int position = indexOfLocation(locationDbId);
        // The position comes from the id lookup, which assumes the edited id is still listed.
        locationAdapter.getItem(position).setName(name);
        locationAdapter.getItem(position).setLatitude(latitude);
        locationAdapter.getItem(position).setLongitude(longitude);
        locationAdapter.getItem(position).setSourceType(sourceType);
        // The notification switch is also the active flag, which the third sort type and the row
        // colour both read.
        locationAdapter.getItem(position).setActive(noti);

        locationAdapter.getItem(position).setNotiWindGroundFrom(noti_wgfr);
        locationAdapter.getItem(position).setNotiWindGroundTo(noti_wgto);
        locationAdapter.getItem(position).setNotiWindHeightFrom(noti_whfr);
        locationAdapter.getItem(position).setNotiWindHeightTo(noti_whto);
        locationAdapter.getItem(position).setNotiWindDirect(noti_windDirect);
        locationAdapter.getItem(position).setNotiWindDirectDev(noti_windDirectDev);
        locationAdapter.getItem(position).setNotiWindHeightAltitude(noti_hwa);
        locationAdapter.getItem(position).setNotiCloud(noti_cloud);
        locationAdapter.getItem(position).setNotiRain(noti_rain);

        locationAdapter.getItem(position).setNotiCcl(noti_ccl);
        locationAdapter.getItem(position).setNotiInsta(noti_insta);

        locationAdapter.notifyDataSetChanged();
    }

    /**
     * Inner class so getView can read activeLocation. The list passed in is the same one
     * ArrayAdapter sorts and edits, so locations always matches the adapter's order.
     */
    public class LocationAdapter extends ArrayAdapter<Location> {
        public List<Location> locations;

        public LocationAdapter(Context context, int rowLayout,
                               List<Location> objects) {
            super(context, 0, rowLayout, objects);
            locations = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final Location location = locations.get(position);

            // New rows are inflated with a ViewHolder in the tag; recycled rows reuse it and skip
            // the findViewById calls.
            if (convertView == null) {
                convertView = ((LayoutInflater)
                        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.location_line, null);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.name);
                holder.typeIcon = convertView.findViewById(R.id.imageTypeSite);

                holder.rowLayout = convertView.findViewById(R.id.rowLocation);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.nameView.setText(location.getName());

            // Source types 0 to 3 each set an icon. Any other value leaves the icon of the
            // recycled row.
            if (location.getSourceType() == 0)
                holder.typeIcon.setImageResource(R.drawable.type_noknow_white);

            if (location.getSourceType() == 1)
                holder.typeIcon.setImageResource(R.drawable.type_airport_white);


            if (location.getSourceType() == 2)
                holder.typeIcon.setImageResource(R.drawable.type_para_white);

            if (location.getSourceType() == 3)
                holder.typeIcon.setImageResource(R.drawable.type_city_white);


            // Rows with notifications on get the highlight colour; others get a transparent
            // background, which also clears a recycled row.
            if (location.isActive())
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.noti_is));
            else
                holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);

            // The active row is found by id, so the selected colour also works after the active
            // object has been replaced by fillLocation.
            if (activeLocation.getTimestamp() == location.getTimestamp())
                holder.nameView.setTextColor(getResources().getColor(R.color.selected));
            else
                holder.nameView.setTextColor(getResources().getColor(R.color.text_popup_menu));
            return convertView;
        }

        // trieda udrzujuca objekty v repezentaci riadku zoznamu
        private class ViewHolder {
            TextView nameView;
            ImageView typeIcon;
            LinearLayout rowLayout;
        }
    }

}
