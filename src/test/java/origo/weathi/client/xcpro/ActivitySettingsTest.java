/*
 * Drives the Settings screen the way a user would and checks what each choice changes afterwards:
 * stored preferences, the numbers and labels the chart pages draw, the location list order, the
 * chosen forecast model and the page shown at the next start. chooseInSettings opens Settings from
 * the main menu, clicks controls, backs out and replays the result into the main screen, so every
 * test goes through the same result handling. For drawn text, watch puts a recording TextCanvas in
 * a chart's back buffer, and numbers pulls the one-decimal values out of what was recorded, so two
 * runs in different units can be compared value by value.
 */
package origo.weathi.client.xcpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.aero.chart.AeroChartFragment;
import app.aero.chart.CanvasPagerFragment;
import app.aero.chart.ChartFragment;
import app.aero.chart.CloudChartView;
import app.aero.chart.TemperatureFragment;
import app.aero.chart.WindFragment;
import app.astro.Location;
import origo.weathixcpro.R;

/** Settings from the main menu, and what they change on the main screen and its chart pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.StartIfNeeded.class)
public class ActivitySettingsTest {

    /** Opens Settings from the main menu, taps the given controls, and goes back to the main screen. */
    static void chooseInSettings(ActivityMain main, int... controls) {
        AppHost.menu(main, R.id.menu_settings);
        // Settings must be started for a result under request code 111; the recorded intent
        // identifies that request again when receiveResult hands Settings' result code and intent
        // back to the main screen below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        // Settings is built from the very intent the main screen sent, so it sees the same extras,
        // and setup() takes it through create, start and resume before any click.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, started.intent).setup().get();
        // Controls are clicked in the order given; with none, Settings is only opened and closed,
        // which still exercises the return path.
        for (int id : controls) settings.findViewById(id).performClick();
        // Backing out is the only exit used, so the result code and intent read on the next line
        // are whatever Settings sets when it is left by back.
        settings.onBackPressed();
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Runs the main-thread work posted while the main screen handled the result, so the
        // caller's assertions see the settings applied.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the chart view of the first attached fragment of the given page class; if none is
     * attached, the AssertionError names the missing page instead of a later failure on null.
     */
    static CloudChartView chart(ActivityMain main, Class<? extends ChartFragment> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (page.isInstance(f)) return ((ChartFragment) f).chartView;
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /** A canvas that keeps the text drawn on it. */
    static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        /**
         * The bitmap takes the chart's current width and height, so the chart must already have a
         * size; Bitmap.createBitmap rejects a zero width or height.
         */
        TextCanvas(CloudChartView chart) { super(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)); }
        /**
         * Only this drawText overload is recorded, in call order, and each call still goes on to
         * the real canvas, so drawing itself is unchanged.
         */
        @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); super.drawText(text, x, y, paint); }
    }

    /** The text a chart draws into its back buffer from now on (its refreshes) and on the screen. */
    static TextCanvas watch(CloudChartView chart) {
        TextCanvas canvas = new TextCanvas(chart);
        // Replacing backCanvas sends every later refresh into the recorder; the tests also pass
        // this same canvas to draw, so one list holds both refresh text and on-screen text.
        chart.backCanvas = canvas;
        return canvas;
    }

    static List<Float> numbers(List<String> texts) {
        List<Float> out = new ArrayList<>();
        // Keeps only texts with exactly one digit after the point and an optional minus: "12.5"
        // and "-3.0" pass, while "12", "12.50" and labels such as "[km/h]" are skipped.
        for (String t : texts) if (t.matches("-?\\d+\\.\\d")) out.add(Float.parseFloat(t));
        return out;
    }

    static List<String> listed(ActivityMain main) {
        // Reading the names leaves the location list open, so the title is clicked once more to
        // close it before returning.
        List<String> names = ActivityLocationTest.listed(main);
        main.findViewById(R.id.layout_view_title).performClick();
        return names;
    }

    /**
     * Records the wind and temperature numbers in the default units, switches to km/h and °F, then
     * checks the stored codes, the unit labels on the aero page and that every number was
     * converted by the standard factor.
     */
    @Test public void kmhAndFahrenheitAreStoredAndTheChartPagesShowThem() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        AppHost.broadcastUpdate(new Intent("SchedulerUpdater_1"));
        CloudChartView wind = chart(main, WindFragment.class), temperature = chart(main, TemperatureFragment.class);
        CloudChartView aero = chart(main, AeroChartFragment.class);
        // Before the change, refresh and draw are called by hand so the text in the default units
        // is recorded.
        TextCanvas windBefore = watch(wind), temperatureBefore = watch(temperature);
        wind.refresh();
        wind.draw(windBefore);
        temperature.refresh();
        temperature.draw(temperatureBefore);

        // New recorders go in before Settings closes, so a refresh caused by the unit change lands
        // in them; the aero page is watched only from here on.
        TextCanvas windAfter = watch(wind), temperatureAfter = watch(temperature), aeroAfter = watch(aero);
        chooseInSettings(main, R.id.radio_settings_unit_kmh, R.id.radio_settings_degrees_f);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // 2 and 1 are the stored codes of the km/h and °F radios; the getInt default of 0 would
        // show if nothing had been written.
        assertEquals(2, prefs.getInt("set_unit_speed", 0));
        assertEquals(1, prefs.getInt("set_temp_unit", 0));
        aero.draw(aeroAfter);
        wind.draw(windAfter);
        temperature.draw(temperatureAfter);
        assertTrue(aeroAfter.texts.toString(), aeroAfter.texts.containsAll(List.of("[km/h]", "[°F]", "32°F")));
        List<Float> ms = numbers(windBefore.texts), kmh = numbers(windAfter.texts);
        assertFalse(ms.isEmpty());
        assertEquals(ms.size(), kmh.size());
        // Values are paired by position, so both runs must draw the same numbers in the same
        // order. Each shown value is rounded to one decimal: 5.0 m/s gives 18.0 km/h, and the
        // worst error is 0.05 × 3.6 + 0.05 = 0.23, inside 0.25.
        for (int i = 0; i < ms.size(); i++) assertEquals(ms.get(i) * 3.6f, kmh.get(i), 0.25f);
        List<Float> c = numbers(temperatureBefore.texts), f = numbers(temperatureAfter.texts);
        assertFalse(c.isEmpty());
        assertEquals(c.size(), f.size());
        // Same pairing for temperature: 20.0 °C gives 68.0 °F, and the worst rounding error is
        // 0.05 × 1.8 + 0.05 = 0.14, inside 0.15.
        for (int i = 0; i < c.size(); i++) assertEquals(c.get(i) * 1.8f + 32, f.get(i), 0.15f);
    }

    /**
     * Switching isobars off must leave the CCL flag set; after a restart, switching CCL off clears
     * it on both the temperature and wind pages while the insta flag stays set.
     */
    @Test public void turningCclOffRemovesItFromTheChartsAndIsobarsLeaveIt() throws Exception {
        ActivityController<ActivityMain> first = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(chart(first.get(), TemperatureFragment.class).showCcl);
        chooseInSettings(first.get(), R.id.switch_settings_show_isobars);
        // The getBoolean default of true means a false read proves that false was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(first.get()).getBoolean("set_show_isobars", true));
        assertTrue(chart(first.get(), TemperatureFragment.class).showCcl);
        // Destroying the first activity makes the next launch build a fresh main screen that reads
        // the stored preferences.
        first.pause().stop().destroy();

        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertTrue(chart(main, TemperatureFragment.class).showCcl);
        chooseInSettings(main, R.id.switch_settings_show_ccl);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("set_show_ccl", true));
        assertFalse(chart(main, TemperatureFragment.class).showCcl);
        assertFalse(chart(main, WindFragment.class).showCcl);
        assertTrue(chart(main, TemperatureFragment.class).showInsta);
    }

    /**
     * Adds a location, checks it is listed first, then picks Quixada, switches to alphabetical
     * sort and checks the new order and that the shown location is still the one picked.
     */
    @Test public void theSortChoiceReordersTheLocationList() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        Intent zermatt = new Intent().putExtra("dlgLoc_name", "Zermatt").putExtra("dlgLoc_type", 3)
                .putExtra("dlgLoc_lat", 46.02).putExtra("dlgLoc_lon", 7.75);
        AppHost.menu(main, R.id.menu_add_loc);
        // Replays the add-location dialog's result with the extras it would return; the new entry
        // is listed first, ahead of Bassano, Kerio and Quixada.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, zermatt);
        assertEquals(List.of("Zermatt", "Bassano", "Kerio", "Quixada"), listed(main));

        ActivityMainTest.pickLocation(main, "Quixada");
        main.findViewById(R.id.layout_view_title).performClick();   // closes the list
        chooseInSettings(main, R.id.radio_settings_sort_locations_abc);
        // Alphabetical order moves Zermatt from first to last and Quixada from fourth to third.
        assertEquals(List.of("Bassano", "Kerio", "Quixada", "Zermatt"), listed(main));

        // a model switch reloads the location shown, wherever the sort moved its row
        ActivityMainTest.open(main, R.id.textView_modelmenu, R.id.menu_model_icon_global).performClick();
        // Idling runs the main-thread work the menu click queued, before the title and the chart
        // location are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Quixada", ActivityMainTest.title(main));
        assertEquals("Quixada", ActivityMainTest.charts(main).getLocation().getValue().getName());
    }

    /**
     * Picks the global model from the menu, opens and closes Settings with no change, and checks
     * that the model survives both that and a later location change.
     */
    @Test public void aModelPickedInTheMenuStaysAfterSettings() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        AppHost.broadcastUpdate(new Intent("SchedulerUpdater_1"));
        ActivityMainTest.open(main, R.id.textView_modelmenu, R.id.menu_model_icon_global).performClick();
        ShadowLooper.idleMainLooper();
        // No controls are clicked: Settings is only opened and closed.
        chooseInSettings(main);

        // 1 is the forecast-model value left by the global menu item, and it must survive the
        // Settings round trip.
        assertEquals(1, (int) ActivityMainTest.charts(main).getForecastModel().getValue());
        ActivityMainTest.pickLocation(main, "Kerio");
        assertEquals(main.getString(R.string.model_icon_global), main.modelText.getText().toString());
        Location shown = ActivityMainTest.charts(main).getLocation().getValue();
        assertNotNull(shown.seriesIcg);
        // The location picked afterwards has seriesIcg as its active series, the very same object,
        // so it is shown with the model chosen before Settings.
        assertSame(shown.seriesIcg, shown.activeSeries);
    }

    /**
     * Starting and stopping a drag without moving the thumb must leave the stored notification
     * maximum of 2 as it is.
     */
    @Test public void touchingTheNotificationBarWithoutMovingItKeepsTheStoredMaximum() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("settings_notification_max", 2).commit();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        SeekBar bar = settings.findViewById(R.id.seek_settings_notification_max);
        // The listener is called directly, with no progress change between the start and stop
        // calls.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The getInt default of 4 would show if the key had been removed, and any other number
        // would show a rewrite.
        assertEquals(2, prefs.getInt("settings_notification_max", 4));
    }

    /**
     * The start-page choice takes effect at the next launch: humi gives page index 2, and map,
     * chosen during the second run, gives index 1 in the third.
     */
    @Test public void theStartPageChoiceOpensThatPageAtTheNextStart() throws Exception {
        ActivityController<ActivityMain> first = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        chooseInSettings(first.get(), R.id.radio_settings_start_page_humi);
        first.pause().stop().destroy();

        ActivityController<ActivityMain> second = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        CanvasPagerFragment pages = null;
        // Keeps the last CanvasPagerFragment found; if none is attached, pages stays null and the
        // assertion below fails with a NullPointerException.
        for (Fragment f : second.get().getSupportFragmentManager().getFragments())
            if (f instanceof CanvasPagerFragment) pages = (CanvasPagerFragment) f;
        assertEquals(2, pages.viewPager.getCurrentItem());
        chooseInSettings(second.get(), R.id.radio_settings_start_page_map);
        second.pause().stop().destroy();

        ActivityMain third = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        // Reads the pager straight from the view hierarchy by id instead of through its fragment.
        assertEquals(1, ((ViewPager2) third.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
