/*
 * Runs ActivityMain under Robolectric through AppHost. launch finds the chart pager fragment and
 * the WeatherViewModel, and update sends a manual update broadcast, then runs the main looper
 * until the forecast has loaded. The helpers pick pages through nav items, dispatch synthetic taps
 * and flings, and draw views into a TextCanvas that records every string drawn. The tests
 * recompute the expected values straight from the stored ForecastSeries and from SolarCalculator.
 * They compare those values with what the charts draw and with what the nav bar and status line
 * show. Each test runs with the default zone set to UTC and restored afterwards.
 */
package app.aero.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.astro.ForecastSeries;
import app.astro.Location;
import origo.weathi.client.xcpro.ActivityMain;
import origo.weathi.client.xcpro.AppHost;
import origo.weathixcpro.R;
import weather.db.SolarCalculator;

/**
 * The six chart pages of the main screen (page 0 of its pager) and their nav bar, inside ActivityMain,
 * on a 1080 px wide phone screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChartPagesTest {
    /**
     * A chart draws this text while it has no forecast, so its absence shows that the forecast
     * arrived.
     */
    static final String WAITING = "Just wait for the forecast...";
    /**
     * One hour in milliseconds. Forecast slots are 3 * HOUR apart in the date arithmetic below.
     */
    static final long HOUR = 3600_000L;

    ActivityMain main;
    CanvasPagerFragment charts;
    WeatherViewModel viewModel;
    TimeZone deviceZone = TimeZone.getDefault();

    /** A phone set to UTC: the sun page takes the day's date in the device zone. */
    @Before
    public void utcDevice() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** A canvas over a real bitmap that also keeps the text drawn on it. */
    static class TextCanvas extends Canvas {
        /**
         * Every string is kept in draw order, duplicates included. Only this drawText overload is
         * recorded, so text drawn through the other overloads is not kept.
         */
        final List<String> texts = new ArrayList<>();

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    void launch() throws Exception {
        main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        // charts stays null when no CanvasPagerFragment is among the activity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CanvasPagerFragment) charts = (CanvasPagerFragment) f;
        // ViewModelProvider keyed on the activity returns the instance stored for it, so later
        // reads in a test see the same object.
        viewModel = new ViewModelProvider(main).get(WeatherViewModel.class);
    }

    /** A manual update through the stand-in; ActivityMain then reloads on its changeLocation broadcast. */
    void update() throws Exception {
        AppHost.broadcastUpdate(new Intent("SchedulerUpdater_1"));
        // idleMainLooper runs every task queued on the main looper, so the reload is finished
        // before the test reads the ViewModel.
        ShadowLooper.idleMainLooper();
    }

    /** The chart of a page, from the fragment its pager added (tagged "f" and the position). */
    CloudChartView chart(int page) {
        // Only fragments the pager has already created are searched. A page that has not been
        // bound yet throws AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ChartFragment && ("f" + page).equals(f.getTag())) return ((ChartFragment) f).chartView;
        throw new AssertionError("no chart page " + page);
    }

    View nav(int page) {
        // The children of layoutNavigator are taken in page order, so the child index is the page
        // number, as select checks.
        return ((ViewGroup) charts.getView().findViewById(R.id.layoutNavigator)).getChildAt(page);
    }

    void select(int page) {
        nav(page).performClick();
        ShadowLooper.idleMainLooper();
        // The click must move the inner pager to that page, or the test fails here.
        assertEquals(page, charts.viewPager.getCurrentItem());
    }

    static List<String> draw(View view) {
        // The bitmap takes the view's laid-out size, so the view must have been measured with a
        // width and height above 0.
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas.texts;
    }

    /** The number a nav item shows before the unit (the first of "a/b" pairs). */
    static float shown(View nav, String unit) {
        // Example: the text "12.5/8°C" with the unit "°C" gives 12.5. The first text ending in the
        // unit wins.
        for (String text : draw(nav))
            if (text.endsWith(unit))
                return Float.parseFloat(text.substring(0, text.length() - unit.length()).split("/")[0]);
        throw new AssertionError("no value in " + unit + " on " + draw(nav));
    }

    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // All three events share one time and one position, which makes the gesture a tap at (x,
        // y).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static void fling(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Five moves 10 ms apart cover the path evenly, and the UP comes at 60 ms. From 0.9w to
        // 0.4w the moves land at 0.8w, 0.7w, 0.6w, 0.5w and 0.4w.
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** x of the time half-way after slot `first + k` of the selected day: 8 slots across, shifted by the day's zone remainder. */
    static float xHalfAfter(CloudChartView view, int k, Integer[] day) {
        // Example on a 1080 px view with k = 3: day[1] = 0 gives 3.5/8 · 1080 = 472.5. day[1] = 3
        // adds one slot width, so the result is 607.5.
        return (k + 0.5f + day[1] / 3f) / 8f * view.getWidth();
    }

    /** y of a height on a chart: the surface at the bottom of the plot, surface + range at the top. */
    static float yOf(CloudChartView view, float height, ForecastSeries series) {
        // Example: groundY 900, maxValue 3000, elevation 500 and height 2000 give 900 · (1 -
        // 1500/3000) = 450.
        return view.canvasAero.groundY * (1f - (height - series.elevation) / view.canvasAero.maxValue);
    }

    /** The lowest level at least 500 m above the surface (the one below it in the arrays is higher). */
    static int levelAbove500(ForecastSeries series) {
        // Example: levels 1200, 800, 400 with elevation 300 need 800. Level 400 is too low, so the
        // walk steps on and stops at 800.
        int level = series.cols - 1;
        while (series.levels[level] < series.elevation + 500) level--;
        return level;
    }

    /** Mean of the grid at two neighbour slots and two neighbour levels: the value half-way between them. */
    static float mean4(float[][] grid, int slot, int level) {
        // level - 1 is the next higher level, so the four cells surround the point half a slot
        // later and halfway up, which is where the tests touch.
        return (grid[slot][level] + grid[slot + 1][level] + grid[slot][level - 1] + grid[slot + 1][level - 1]) / 4f;
    }

    @Test
    public void everyPageDrawsTheSelectedDayOfTheStoredForecast() throws Exception {
        launch();
        SunArcView sun = (SunArcView) chart(0);
        // The dial draws into backBitmap through backCanvas. A TextCanvas over the same bitmap,
        // swapped in before update, records the sunrise and sunset strings it writes.
        TextCanvas sunBuffer = new TextCanvas(sun.backBitmap);
        sun.backCanvas = sunBuffer;   // keeps what the dial writes into its buffer
        update();
        Location location = viewModel.getLocation().getValue();
        ForecastSeries series = location.activeSeries;
        Integer[] day = viewModel.getDayIndices().getValue();
        // The zone is cut to whole hours, both for formatTime and for the date shift below.
        int tz = (int) location.getTimeZone();

        // 0 sun: sunrise and sunset of the chart's day at the location, in its zone.
        select(0);
        assertFalse(draw(sun).contains(WAITING));
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The date is the forecast start plus (day[0] + 4) three-hour slots, the middle of the
        // eight shown. It is then shifted into the location's zone and read as a UTC calendar.
        date.setTimeInMillis(series.getDate().getTime() + (day[0] + 4) * 3 * HOUR + tz * HOUR);
        // The sun times are computed at 0h UT of that date, and their text must match what the
        // dial wrote.
        SolarCalculator solar = new SolarCalculator(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH), 0, 0, 0, Math.toRadians(location.getLongitude()), Math.toRadians(location.getLatitude()));
        solar.calculate();
        assertTrue(sunBuffer.texts.contains(SolarCalculator.formatTime(solar.sunrise, tz)));
        assertTrue(sunBuffer.texts.contains(SolarCalculator.formatTime(solar.sunset, tz)));

        draw((View) nav(0).getParent());   // the whole nav bar, with the clouds item's mini forecast

        // 1..5: each page, touched at its own time, puts the forecast's values there on the nav bar.
        int level = levelAbove500(series);
        // Halfway between the chosen level and the one above it, so each touch falls among four
        // grid cells.
        float height = (series.levels[level] + series.levels[level - 1]) / 2f;
        for (int page = 1; page <= 5; page++) {
            select(page);
            CloudChartView view = chart(page);
            assertFalse(draw(view).contains(WAITING));
            // Page k is touched half a slot after slot day[0] + k, so every page checks a
            // different time. Nav items 3 and 4 then show the temperature and wind at that point.
            touch(view, xHalfAfter(view, page, day), yOf(view, height, series));
            int slot = day[0] + page;
            // The tolerance of 0.051 allows the shown value to be rounded by up to 0.05.
            assertEquals("page " + page, mean4(series.tempGrid, slot, level), shown(nav(3), "°C"), 0.051f);
            assertEquals("page " + page, mean4(series.windGrid, slot, level), shown(nav(4), "m"), 0.051f);
        }

        // A surface near sea level (10 m) bounds no slot: the day's last slot stays on the page.
        series.elevation = 10;
        assertTrue(day[0] + 7 > series.elevation);
        // The day's last slot, day[0] + 7, must still be valid once the surface is this low.
        assertTrue(chart(5).isValidIndex(day[0] + 7, 0));
    }

    @Test
    public void touchPublishesTheTimeHeightAndValuesThere() throws Exception {
        launch();
        update();
        ForecastSeries series = viewModel.getLocation().getValue().activeSeries;
        Integer[] day = viewModel.getDayIndices().getValue();
        float tz = viewModel.getLocation().getValue().getTimeZone();
        TextView status = main.findViewById(R.id.text_view_height_hour_mins);
        select(3);
        CloudChartView view = chart(3);
        draw(view);

        int slot = day[0] + 3;
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The expected clock is the forecast start plus slot + 0.5 three-hour steps plus the zone,
        // read as UTC. For example, slot 5 is 16.5 h after the start.
        time.setTimeInMillis(series.getDate().getTime() + (long) ((slot + 0.5f) * 3 * HOUR + tz * HOUR));
        int minuteOfDay = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        float x = xHalfAfter(view, 3, day);

        // Inside the plot: the time and height in the status line, the values between slots and levels.
        int level = levelAbove500(series);
        float height = (series.levels[level] + series.levels[level - 1]) / 2f;
        touch(view, x, yOf(view, height, series));
        // Inside the plot the status line holds a time and a height separated by " / ". The height
        // ends in " m".
        String[] parts = status.getText().toString().split(" / ");
        String[] hhmm = parts[0].split(":");
        // One minute and 1 m of tolerance cover the rounding of the shown time and height.
        assertEquals(minuteOfDay, Integer.parseInt(hhmm[0]) * 60 + Integer.parseInt(hhmm[1]), 1);
        assertEquals(height, Integer.parseInt(parts[1].replace(" m", "")), 1f);
        assertEquals(mean4(series.tempGrid, slot, level), shown(nav(3), "°C"), 0.051f);

        // Below the plot: the surface rows, and "surface" in the status line.
        touch(view, x, (view.canvasAero.groundY + view.getHeight()) / 2f);
        assertTrue(status.getText().toString().endsWith(" / surface"));
        // Surface values are averaged over the two neighbouring slots only, because there is no
        // level to interpolate.
        assertEquals((series.temperature[slot] + series.temperature[slot + 1]) / 2f, shown(nav(3), "°C"), 0.051f);
        assertEquals((series.windSpeed[slot] + series.windSpeed[slot + 1]) / 2f, shown(nav(4), "m"), 0.051f);
    }

    @Test
    public void flingsMoveBetweenChartPagesAndUpToTheMap() throws Exception {
        launch();
        ViewPager2 mainPager = main.findViewById(R.id.view_pager);
        select(4);
        View wind = chart(4);
        float w = wind.getWidth(), h = wind.getHeight();

        // A horizontal fling across half the width changes only the inner chart page, so the main
        // pager stays on 0.
        fling(wind, 0.9f * w, h / 2, 0.4f * w, h / 2);      // left: next page
        assertEquals(5, charts.viewPager.getCurrentItem());
        fling(chart(5), 0.4f * w, h / 2, 0.9f * w, h / 2);  // right: previous page
        assertEquals(4, charts.viewPager.getCurrentItem());
        assertEquals(0, mainPager.getCurrentItem());
        // An upward fling of 500 px moves the main pager from the charts (0) to the map (1).
        fling(wind, w / 2, 0.9f * h, w / 2, 0.9f * h - 500); // up: the map page
        assertEquals(1, mainPager.getCurrentItem());
    }

    @Test
    public void chartPagesStopFollowingTheViewModelWithTheirViewAndFollowItAgainWithTheNext() throws Exception {
        launch();
        // Detaching destroys the fragment's view but keeps the fragment. No observer of the
        // requested page may remain, which ties that observation to the view's lifecycle.
        main.getSupportFragmentManager().beginTransaction().detach(charts).commitNow();
        assertFalse(viewModel.getRequestedPage().hasObservers());   // nothing holds the gone view's pager
        main.getSupportFragmentManager().beginTransaction().attach(charts).commitNow();
        // After reattaching, the new view observes again, so setRequestedPage(3) has to move the
        // new pager.
        viewModel.setRequestedPage(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, charts.viewPager.getCurrentItem());
    }

    /** Sum of the channel differences of two colours. */
    static int distance(int a, int b) {
        // Example: (255,128,0) against (250,130,10) gives 5 + 2 + 10 = 17, under the 40 used as a
        // match.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** The last day of the forecast: the CCL curve up to its last slot, the cursor on the rows' last slot. */
    @Test
    public void theForecastsLastDayDrawsWithinItsRows() throws Exception {
        launch();
        update();
        ForecastSeries series = viewModel.getLocation().getValue().activeSeries;
        Integer[] day = viewModel.getDayIndices().getValue();
        // A negative humidity ends the stored slots. The loop stops at the last slot whose
        // successor is still stored.
        int last = 0;
        while (series.humidity[last + 1] >= 0) last++;   // the last stored slot

        // The CCL curve keeps its colour over the day's slots that have a next one (the last has none).
        viewModel.setDayIndices(new Integer[]{last - 7, day[1], day[2]});
        ShadowLooper.idleMainLooper();
        CloudChartView temperature = chart(3);
        temperature.showCcl = true;
        temperature.refresh();
        int orange = 0;
        // The scan covers columns 3·stepX up to 6·stepX, which are slots 3 to 5 of the day. A
        // pixel counts when it is within 40 of R.color.kkh.
        for (int x = (int) (3 * temperature.stepX); x < 6 * temperature.stepX; x++)
            for (int y = 0; y < temperature.overlayBitmap.getHeight(); y++)
                if (distance(temperature.overlayBitmap.getPixel(x, y), main.getColor(R.color.kkh)) < 40) orange++;
        assertTrue(orange > 0);

        // A forecast stored to the last of its rows, the day ending there: the cursor on slot rows - 1.
        for (int i = last + 1; i < series.rows; i++) series.humidity[i] = series.humidity[last];
        // The copy fills every remaining row, so the forecast now ends at rows - 1. The day rows -
        // 8 .. rows - 1 ends on that row.
        viewModel.setDayIndices(new Integer[]{series.rows - 8, day[1], day[2]});
        ShadowLooper.idleMainLooper();
        for (int page = 1; page <= 3; page += 2) {   // aero chart, temperature
            select(page);
            View view = chart(page);
            // A touch at 99 % of the width puts the cursor on the last slot. This part passes as
            // long as the touch and the redraw do not throw.
            touch(view, 0.99f * view.getWidth(), view.getHeight() / 2f);
            draw(view);
        }
    }

    /** The aero chart's frame stays the same from one draw to the next until it is refreshed. */
    @Test
    public void theAeroChartDrawsTheSameFrameUntilItsNextRefresh() throws Exception {
        launch();
        update();
        select(1);
        View aero = chart(1);
        // The touch sets a cursor first, so both draws include it.
        touch(aero, aero.getWidth() / 2f, aero.getHeight() / 2f);
        Bitmap first = Bitmap.createBitmap(aero.getWidth(), aero.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(aero.getWidth(), aero.getHeight(), Bitmap.Config.ARGB_8888);
        aero.draw(new Canvas(first));
        aero.draw(new Canvas(second));
        // sameAs compares the pixels of two draws of the unchanged view.
        assertTrue(first.sameAs(second));
    }

    /** The sun dial: the hour of the sun's peak in the day colour; times in a half-hour zone. */
    @Test
    public void theSunDialShowsDaylightAndHalfHourZones() throws Exception {
        launch();
        SunArcView sun = (SunArcView) chart(0);
        TextCanvas buffer = new TextCanvas(sun.backBitmap);
        sun.backCanvas = buffer;
        update();
        Location location = viewModel.getLocation().getValue();
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The date of day index day[2], read in UTC.
        date.setTime(location.days.get(viewModel.getDayIndices().getValue()[2]).getDate());
        int year = date.get(Calendar.YEAR), month = date.get(Calendar.MONTH) + 1, dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        double lon = Math.toRadians(location.getLongitude()), lat = Math.toRadians(location.getLatitude());
        SolarCalculator solar = new SolarCalculator(year, month, dayOfMonth, 0, 0, 0, lon, lat);
        solar.calculate();

        // The wedge from the hour of the peak to the next, at the centre of its triangle.
        int tz = (int) location.getTimeZone();
        // The local hour of solar noon, truncated. For example, 12.7 gives 12, so the wedge runs
        // from 12:00 to 13:00.
        int hour = (int) SolarCalculator.toLocalHours(solar.maxElevationTime, tz);
        float radius = sun.canvasAero.chartWidth * 0.33f, x = sun.canvasAero.chartWidth * 0.5f, y = sun.canvasAero.chartHeight * 0.5f;
        for (int h = hour; h <= hour + 1; h++) {
            // h - tz turns the local hour back into UT for the constructor. An hour outside 0..23
            // simply moves into the neighbouring day.
            SolarCalculator at = new SolarCalculator(year, month, dayOfMonth, h - tz, 0, 0, lon, lat);
            at.calculate();
            // sin(azimuth) goes east on x and cos(azimuth) goes north, which is up, on y, both
            // shortened by cos(altitude). Adding a third of each projection to the centre gives
            // the centroid of the centre and the two sun points.
            x += radius * Math.sin(at.azimuth) * Math.cos(at.altitude) / 3;
            y -= radius * Math.cos(at.azimuth) * Math.cos(at.altitude) / 3;
        }
        assertEquals(main.getColor(R.color.sun_day), sun.backBitmap.getPixel((int) x, (int) y));

        // UTC+5:30: sunrise and sunset half an hour after those of UTC+5.
        location.setTimeZone(5.5f);
        sun.refresh();
        // Offset 5 applied to a time half an hour later reads the same clock as offset 5.5. For
        // example, 06:10 at UTC+5 becomes 06:40.
        assertTrue(buffer.texts.contains(SolarCalculator.formatTime(solar.sunrise + 0.5 / 24, 5)));
        assertTrue(buffer.texts.contains(SolarCalculator.formatTime(solar.sunset + 0.5 / 24, 5)));
    }

    /** Humidity and temperature columns: the lowest level's colour at its height, blending into the surface's below. */
    @Test
    public void theLowestLevelKeepsItsColourAboveTheSurface() throws Exception {
        launch();
        update();
        ForecastSeries series = viewModel.getLocation().getValue().activeSeries;
        int low = series.cols - 1;
        for (int i = 0; i < series.rows && series.humidity[i] >= 0; i++) {
            series.humidity[i] = (series.humidityGrid[i][low] + 50f) % 100f;   // a surface 50 % drier or moister
            series.temperature[i] = series.tempGrid[i][low] + 30f;            // and 30 °C warmer than the lowest level
        }
        int slot = viewModel.getDayIndices().getValue()[0] + 4;
        for (int page = 2; page <= 3; page++) {
            CloudChartView view = chart(page);
            view.refresh();
            // The colour of the lowest level at the slot and the colour of the surface, both taken
            // from the page's scale: humidity on page 2, temperature on page 3.
            int level = Color.parseColor(page == 2 ? view.humidityScale.colorAt(series.humidityGrid[slot][low]) : view.temperatureScale.colorAt(series.tempGrid[slot][low]));
            int surface = Color.parseColor(page == 2 ? view.humidityScale.colorAt(series.humidity[slot]) : view.temperatureScale.colorAt(series.temperature[slot]));
            // The pixel is taken 3 px below the lowest level's height, or below 70 m above the
            // surface if that is higher. There it must be nearer the level colour than the surface
            // colour.
            int y = (int) view.canvasAero.valueToY(Math.max(series.levels[low], series.elevation + 70)) + 3;
            int shown = view.backBitmap.getPixel(view.getWidth() / 2, y);
            assertTrue("page " + page, distance(shown, level) < distance(shown, surface));
        }
    }

    /** A high cloud layer with cover but no heights in any slot is drawn at the default height. */
    @Test
    public void cloudCoverWithoutHeightsIsDrawnAtTheDefaultHeight() throws Exception {
        launch();
        update();
        ForecastSeries series = viewModel.getLocation().getValue().activeSeries;
        for (int i = 0; i < series.rows; i++) {
            // Full cover with top and base 0 in every row, so no slot supplies a height.
            series.highCloudCover[i] = 100f;
            series.highCloudTop[i] = 0f;
            series.highCloudBase[i] = 0f;
        }
        CloudChartView clouds = chart(5);
        clouds.refresh();
        // The default height is sought 9250 m above the surface, at slot 4.5 of the overlay. Any
        // pixel that is not fully transparent there counts as drawn.
        int y = (int) clouds.canvasAero.valueToY(series.elevation + 9250f);
        assertTrue(Color.alpha(clouds.overlayBitmap.getPixel((int) (4.5f * clouds.stepX), y)) > 0);
    }
}
