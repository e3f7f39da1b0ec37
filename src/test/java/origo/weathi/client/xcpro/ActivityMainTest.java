/*
 * Drives ActivityMain as a user would: the title, the locations and model popups, the day buttons
 * and the main menu. Results are read from WeatherViewModel, from main.repository and from the
 * default shared preferences. AppHost.launch starts the screen and AppHost.broadcastUpdate
 * delivers the updater broadcasts ("SchedulerUpdater_1" fills the forecasts, "SchedulerUpdater_3"
 * ends the foreground update). Robolectric only records the screens main starts, so startedFor
 * finds the intent for a request code, and receiveResult hands a made-up result back. fetches, the
 * list of single-location updates main has broadcast, is also used by ActivityLocationTest.
 */
package origo.weathi.client.xcpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.aero.chart.WeatherViewModel;
import app.astro.DayData;
import app.astro.Location;
import app.astro.LocationSlot;
import origo.weathixcpro.R;

/** The main screen as a user drives it: title, locations and model popups, day bar, main menu. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    static ActivityMain start(Intent intent) throws Exception {
        // AppHost.launch returns the controller, and only the activity is kept.
        return AppHost.launch(intent).get();
    }

    static WeatherViewModel charts(ActivityMain main) {
        // The activity is the owner, so the provider returns the same WeatherViewModel instance
        // the screen uses, not a new one.
        return new ViewModelProvider(main).get(WeatherViewModel.class);
    }

    static String title(ActivityMain main) {
        // The title is trimmed, so padding spaces in the shown text do not affect comparisons.
        return ((TextView) main.findViewById(R.id.text_view_title)).getText().toString().trim();
    }

    /**
     * Taps the anchor until its popup shows and returns the view {@code item} in it. The popups stay
     * open after a pick, and a tap on the anchor of an open one closes it.
     */
    static <T extends View> T open(ActivityMain main, int anchor, int item) {
        // Two taps at most: if a popup is already open, the first tap closes it and the second
        // opens it again.
        for (int tap = 0; tap < 2; tap++) {
            main.findViewById(anchor).performClick();
            ShadowLooper.idleMainLooper();
            // The latest popup may belong to another anchor, so it counts only if it is showing
            // and contains the item.
            PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
            if (popup.isShowing() && popup.getContentView().findViewById(item) != null)
                return popup.getContentView().findViewById(item);
        }
        // The message gives the item's resource name, not its number.
        throw new AssertionError("no popup with " + main.getResources().getResourceEntryName(item));
    }

    static void menu(ActivityMain main, int item) {
        open(main, R.id.button_main_menu, item).performClick();
        ShadowLooper.idleMainLooper();
    }

    static ListView locationList(ActivityMain main) {
        return open(main, R.id.layout_view_title, R.id.listViewLocations);
    }

    /**
     * Only laid-out children are read, so rows that are scrolled away are missing from the list.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    static void pickLocation(ActivityMain main, String name) {
        ListView list = locationList(main);
        int row = names(list).indexOf(name);
        // row is used both as the child index and as the adapter position, which holds while the
        // first visible row is row 0.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        ShadowLooper.idleMainLooper();
    }

    static void pickDay(ActivityMain main, int button) {
        // The buttons are looked up by name, btnDay0 to btnDay8.
        main.findViewById(main.getResources().getIdentifier("btnDay" + button, "id", main.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The intent the screen started for this request code (other starts are skipped). */
    static Intent startedFor(ActivityMain main, int requestCode) {
        // Entries with other request codes are consumed while searching, so a later call cannot
        // find them.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; )
            if (started.requestCode == requestCode) return started.intent;
        throw new AssertionError("nothing started for request " + requestCode);
    }

    @Test public void firstStartShowsTheThreeSeededLocationsAndTheActiveOnesName() throws Exception {
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        // A first start seeds three locations and makes the first of them active.
        assertEquals(List.of("Bassano", "Kerio", "Quixada"), names(locationList(main)));
        assertEquals("Bassano", title(main));
        assertEquals("Bassano", charts(main).getLocation().getValue().getName());
    }

    @Test public void afterAnUpdatePickingALocationAndADayChangesTitleAndChartData() throws Exception {
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        // The broadcast fills the forecasts, so days can be shown.
        AppHost.broadcastUpdate(new Intent("SchedulerUpdater_1"));
        WeatherViewModel charts = charts(main);
        Integer[] startDay = charts.getDayIndices().getValue();

        pickLocation(main, "Kerio");
        assertEquals("Kerio", title(main));
        Location shown = charts.getLocation().getValue();
        assertEquals("Kerio", shown.getName());
        assertNotNull(shown.activeSeries);
        // After the update, GFS is the series shown by default.
        assertSame(shown.seriesGfs, shown.activeSeries);

        pickDay(main, 3);
        Integer[] day = charts.getDayIndices().getValue();
        // -999 in the first day index means there is no day to show.
        assertNotEquals(-999, (int) day[0]);
        assertNotEquals(startDay[0], day[0]);
        assertEquals(3, (int) charts.getSelectedDay().getValue()[1]);
        // The picked button is also stored in preferences, under "set_actual_day_6".
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("set_actual_day_6", 0));
    }

    @Test public void switchingTheModelChangesTheLabelAndTheSeries() throws Exception {
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        // Switching the model before any forecast exists leaves no day to show.
        open(main, R.id.textView_modelmenu, R.id.menu_model_ecm_global).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-999, (int) charts(main).getDayIndices().getValue()[0]);   // no forecast yet: no day to show
        AppHost.broadcastUpdate(new Intent("SchedulerUpdater_1"));
        // items and labels are parallel arrays, and the loop ends on GFS.
        int[] items = {R.id.menu_model_icon_global, R.id.menu_model_cmc_global, R.id.menu_model_ecm_global, R.id.menu_model_gfs};
        int[] labels = {R.string.model_icon_global, R.string.model_cmc_global, R.string.model_ecm_global, R.string.model_gfs};
        for (int i = 0; i < items.length; i++) {
            open(main, R.id.textView_modelmenu, items[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(main.getString(labels[i]), main.modelText.getText().toString());
            Location shown = charts(main).getLocation().getValue();
            // The expected series follows the same order as items: ICON, CMC, ECM, GFS.
            Object expected = new Object[]{shown.seriesIcg, shown.seriesCmc, shown.seriesEcm, shown.seriesGfs}[i];
            assertNotNull(expected);
            assertSame(expected, shown.activeSeries);
        }
    }

    @Test public void eachDayButtonShowsItsDaysRainAndMeanWind() throws Exception {
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        AppHost.broadcastUpdate(new Intent("SchedulerUpdater_1"));
        // from holds the lower bound of each mean-wind class, and wind holds the matching icon
        // suffix at the same index.
        double[] from = {0, 2.5, 5, 7.5, 10, 12.5, 15, 20, 25, 30, 35};
        String[] wind = {"010", "025", "050", "075", "100", "125", "150", "200", "250", "x300", "x350"};
        for (int button = 0; button < 9; button++) {
            pickDay(main, button);
            assertNotEquals(-999, (int) charts(main).getDayIndices().getValue()[0]);
            // forecastDayIndex points into the location's days for the picked button.
            DayData day = charts(main).getLocation().getValue().days.get(main.forecastDayIndex);
            // The rain icon shows only when the day's rain sum is above 2.
            assertEquals(day.rainSum > 2f, icon(main, button, 0).contains("rain"));
            // The mean is windSum / 24, and w climbs while the next bound is still reached. For
            // example, windSum 150 gives a mean of 6.25, which stops at w = 2 (5 ≤ 6.25 < 7.5), so
            // the expected icon is "day_wind_050".
            int w = 0;
            while (w + 1 < from.length && day.windSum / 24f >= from[w + 1]) w++;
            assertEquals("day_wind_" + wind[w], icon(main, button, 2));
        }
    }

    static String icon(ActivityMain main, int button, int pre) {
        ImageView view = main.findViewById(main.getResources().getIdentifier("imageDay" + button + "Pre" + pre, "id", main.getPackageName()));
        // The icon is named from the resource the drawable was created from, as recorded by its
        // shadow.
        return main.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test public void deletingALocationAfterConfirmingRemovesItFromTheListAndTheStore() throws Exception {
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        pickLocation(main, "Kerio");
        long id = charts(main).getLocation().getValue().getTimestamp();

        menu(main, R.id.menu_del_loc);
        // The negative button cancels, so all three locations stay listed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Bassano", "Kerio", "Quixada"), names(locationList(main)));

        menu(main, R.id.menu_del_loc);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing());
        assertEquals(List.of("Bassano", "Quixada"), names(locationList(main)));
        // The repository returns null for the deleted id, so the row is gone from the store as
        // well.
        assertNull(main.repository.getLocation(id));
        // After the deletion, the title switches to another location.
        assertNotEquals("Kerio", title(main));
    }

    @Test public void aNotifyStartDayIntentSelectsThatLocationAndDay() throws Exception {
        // Days change on the hour or half hour in every zone: start well clear of such a change.
        while (System.currentTimeMillis() % 1_800_000 > 1_740_000) Thread.sleep(1000);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);   // button 4: the bar starts with yesterday
        // "idDb" 2 is the seeded Kerio, and "datetime" lies three days ahead.
        Intent notified = new Intent("NotifyStartDay").putExtra("idDb", 2L).putExtra("datetime", day.getTimeInMillis());
        ActivityMain main = start(notified);
        assertEquals("Kerio", title(main));
        LocationSlot slot = charts(main).getForecast().getValue();
        assertEquals("Kerio", slot.location.getName());
        // The bar starts with yesterday at 0 and today at 1, so today plus 3 is button 4.
        assertEquals(4, slot.dayIndex);
        assertEquals(4, (int) charts(main).getSelectedDay().getValue()[1]);
    }

    @Test public void theUpdateDialogReaches100AndClosesOnTheUpdatersBroadcasts() throws Exception {
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        // The update dialog is the shown dialog that holds the progress bar.
        Dialog dialog = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.progressDialogBarUpdate) != null).findFirst().get();
        assertTrue(dialog.isShowing());   // the first start updates in the foreground
        // This broadcast ends the foreground update: the bar reaches 100 and the dialog closes.
        AppHost.broadcastUpdate(new Intent("SchedulerUpdater_3"));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressDialogBarUpdate)).getProgress());
        assertFalse(dialog.isShowing());
        // The end of the foreground update is recorded as a time above 0.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getLong("update_on_front", 0) > 0);
    }

    @Config(shadows = AppHost.StartIfNeeded.class)
    @Test public void theMainMenuItemsStartTheirScreens() throws Exception {
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) ;   // the start-up prompts

        // Settings is started for request code 111.
        menu(main, R.id.menu_settings);
        assertEquals(ActivitySettings.class.getName(), startedFor(main, 111).getComponent().getClassName());
        menu(main, R.id.menu_add_loc);
        Intent add = startedFor(main, 201);
        assertEquals(ActivityLocation.class.getName(), add.getComponent().getClassName());
        // Add carries no database id, while edit carries the active location's timestamp as
        // "dlgLoc_dbId".
        assertFalse(add.hasExtra("dlgLoc_dbId"));
        menu(main, R.id.menu_edit_loc);
        Intent edit = startedFor(main, 202);
        assertEquals(ActivityLocation.class.getName(), edit.getComponent().getClassName());
        assertEquals(charts(main).getLocation().getValue().getTimestamp(), edit.getLongExtra("dlgLoc_dbId", -1));

        // These screens are started without asking for a result, so they are read from the plain
        // started queue.
        menu(main, R.id.menu_subscription);
        assertEquals(ActivitySubscription.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu(main, R.id.menu_about);
        assertEquals(ActivityShare.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu(main, R.id.menu_manual);
        Intent manual = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals("https://forecast.example/man", manual.getDataString());
        menu(main, R.id.menu_news);
        Intent news = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("https://forecast.example/news/", news.getDataString());
    }

    /**
     * The single-location updates that the screen has broadcast. Robolectric records the
     * PendingIntent's own intent, which a later update rewrites: read each one right after it is sent.
     */
    static List<Intent> fetches(ActivityMain main) {
        List<Intent> fetches = new ArrayList<>();
        // Only "SchedulerUpdater_2" broadcasts count, kept in the order they were sent.
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents())
            if ("SchedulerUpdater_2".equals(sent.getAction())) fetches.add(sent);
        return fetches;
    }

    @Config(shadows = AppHost.StartIfNeeded.class)
    @Test public void eachLocationSavedOnTheAddScreenJoinsTheListAndTheStoreAndIsFetchedOnce() throws Exception {
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        menu(main, R.id.menu_add_loc);
        // The result extras are the "dlgLoc_" keys the editor returns, including the optional rain
        // threshold.
        Intent saved = new Intent().putExtra("dlgLoc_name", "Monte Grappa").putExtra("dlgLoc_type", 2)
                .putExtra("dlgLoc_lat", 45.87).putExtra("dlgLoc_lon", 11.8).putExtra("dlgLoc_noti_rain", 1.5f);
        shadowOf(main).receiveResult(startedFor(main, 201), Activity.RESULT_OK, saved);
        ShadowLooper.idleMainLooper();

        assertTrue(names(locationList(main)).contains("Monte Grappa"));
        // One save starts exactly one single-location update.
        assertEquals(1, fetches(main).size());
        Location stored = main.repository.fillLocation(main.repository.getLocation(fetches(main).get(0).getLongExtra("idr", -1)));
        assertEquals("Monte Grappa", stored.getName());
        assertEquals(1.5f, stored.getNotiRain(), 0f);   // rain threshold

        // a second location in the same session: its update carries its own extras
        menu(main, R.id.menu_add_loc);
        Intent second = new Intent().putExtra("dlgLoc_name", "Zermatt Heliport").putExtra("dlgLoc_type", 2)
                .putExtra("dlgLoc_lat", 46.0239).putExtra("dlgLoc_lon", 7.7505);
        // The second result uses the intent that belongs to the second start, which startedFor
        // finds.
        shadowOf(main).receiveResult(startedFor(main, 201), Activity.RESULT_OK, second);
        ShadowLooper.idleMainLooper();

        assertTrue(names(locationList(main)).contains("Zermatt Heliport"));
        // The second update is read by index, and its extras must be the second location's, not
        // the first's.
        assertEquals(2, fetches(main).size());
        Intent fetch = fetches(main).get(1);
        assertEquals("Zermatt Heliport", main.repository.getLocation(fetch.getLongExtra("idr", -1)).getName());
        assertEquals(46.0239, fetch.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(7.7505, fetch.getDoubleExtra("lon", 0), 1e-9);
    }

    @Config(shadows = AppHost.StartIfNeeded.class)
    @Test public void editingTheActiveLocationRenamesItInTheTitleTheListAndTheStore() throws Exception {
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        menu(main, R.id.menu_edit_loc);
        Intent edit = startedFor(main, 202);
        long id = edit.getLongExtra("dlgLoc_dbId", -1);
        Intent saved = new Intent().putExtra("dlgLoc_name", "Bassano del Grappa").putExtra("dlgLoc_type", 2)
                .putExtra("dlgLoc_lat", 45.77).putExtra("dlgLoc_lon", 11.73);
        // An edit result keeps the id, so the location is renamed in place.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, saved);
        ShadowLooper.idleMainLooper();

        assertEquals("Bassano del Grappa", title(main));
        // The renamed location keeps its row, so the list order is unchanged.
        assertEquals(List.of("Bassano del Grappa", "Kerio", "Quixada"), names(locationList(main)));
        Location stored = main.repository.getLocation(id);
        assertEquals("Bassano del Grappa", stored.getName());
        assertEquals(45.77, stored.getLatitude(), 1e-9);
    }

    @Test public void theNextStartShowsThePickedLocationAndTodayInsteadOfYesterday() throws Exception {
        ActivityController<ActivityMain> first = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        pickLocation(first.get(), "Kerio");
        // Button 0 is yesterday.
        pickDay(first.get(), 0);
        // Ending the first run stores the picked location and day.
        first.pause().stop().destroy();
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        assertEquals("Kerio", title(main));
        // On the next start, button 1 (today) is shown instead of yesterday.
        assertEquals(1, (int) charts(main).getSelectedDay().getValue()[1]);
    }

    @Test public void theStartPromptsAskForBatteryNotificationsAndBackgroundDataUntilDeclined() throws Exception {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));   // metered
        // A metered connection with background restriction enabled is what makes the data prompt
        // appear.
        shadowOf(net).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);

        ActivityController<ActivityMain> first = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        ShadowActivity shadow = shadowOf(first.get());
        // The notification permission is the only one requested at start.
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(shadow.getLastRequestedPermission().requestedPermissions));
        List<String> started = new ArrayList<>();
        // Each start is recorded as its action and data, so the battery request can be found among
        // the others.
        for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) started.add(i.getAction() + " " + i.getDataString());
        assertTrue(started.contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + " package:origo.weathixcpro"));
        // OK opens the background data settings for the package and stores no answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();   // OK
        ShadowLooper.idleMainLooper();
        Intent dataSettings = shadow.getNextStartedActivity();
        assertEquals("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", dataSettings.getAction());
        assertEquals("package:origo.weathixcpro", dataSettings.getDataString());
        first.pause().stop().destroy();

        ActivityController<ActivityMain> second = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());   // asked again, as OK stored nothing
        for (Intent i; (i = shadowOf(second.get()).getNextStartedActivity()) != null; )
            assertNotEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, i.getAction());   // only every 50th start
        // No is the answer that stops the prompt.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // No
        ShadowLooper.idleMainLooper();
        second.pause().stop().destroy();

        start(new Intent(Intent.ACTION_MAIN));
        // Still getting the same dialog instance means the third start built no new prompt.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());   // silent after No
    }

    @Test public void launch182OpensTheRatingScreen() throws Exception {
        // The first run ends before the counter is set, so the first-start handling does not
        // interfere.
        AppHost.launch(new Intent(Intent.ACTION_MAIN)).pause().stop().destroy();   // the first run ends
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("prefer_counter_task", 182).commit();
        ActivityMain main = start(new Intent(Intent.ACTION_MAIN));
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (i.getComponent() != null) started.add(i.getComponent().getClassName());
        assertTrue(started.contains(ActivityStars.class.getName()));
    }
}
