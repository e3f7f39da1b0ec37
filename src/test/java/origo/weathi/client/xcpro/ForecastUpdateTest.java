/*
 * Tests the forecast update path end to end. Each test launches ActivityMain through AppHost
 * against ForecastServer, with the ForecastHandler host replaced by a handler that records every
 * request path. Updates are started by broadcast, and the results are read from the
 * WeatherDatabase hours tables and from the broadcasts and notifications the app sent. The lambda
 * registered in start reads the served field on every request, so a test can swap it midway to
 * answer 404 or another payload. The now field is the handler's clock, so moving it forward makes
 * newer model runs appear.
 */
package origo.weathi.client.xcpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.astro.Location;
import origo.weathi.model.ExcGfs;
import origo.weathixcpro.R;
import stubs.server.ForecastHandler;
import stubs.server.ForecastServer;
import weather.db.WeatherDatabase;

/** The forecast updater against the stand-in server: what it stores, reports and notifies. */
@RunWith(RobolectricTestRunner.class)
public class ForecastUpdateTest {
    /** The stand-in's clock: 1 May 2026 05:30 UTC, when the last GFS run is that day's 00 UTC run. */
    static final long NOW = Instant.parse("2026-05-01T05:30:00Z").toEpochMilli();
    /**
     * There is one hours table per model, and a location counts as fully updated only when each of
     * these tables has rows for its id.
     */
    static final String[] HOURS_TABLES = {"table_hours", "table_hoursICONGlobal", "table_hoursCMCGlobal", "table_hoursECMGlobal"};

    final Application app = RuntimeEnvironment.getApplication();
    /** Requests the stand-in answered ("GetWeaherGfs?lat=0.66&lon=35.51", "GetStatusModels?..."). */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * This is mutable so tests can move the clock, because the handler reads it through the
     * supplier on each request.
     */
    long now = NOW;
    HttpHandler served = recording(new ForecastHandler(() -> now));
    HttpHandler before;
    ActivityController<ActivityMain> main;
    WeatherDatabase db;

    @Before public void start() throws Exception {
        // registerHost returns the handler it replaced, which is kept for stop. The lambda reads
        // served at call time rather than capturing its value now.
        before = ForecastServer.registerHost(ForecastHandler.HOST, exchange -> served.handle(exchange));
        main = AppHost.launch(new Intent(app, ActivityMain.class));
        db = WeatherDatabase.getInstance();
    }

    @After public void stop() {
        ForecastServer.registerHost(ForecastHandler.HOST, before);
    }

    HttpHandler recording(HttpHandler handler) {
        return exchange -> {
            String uri = exchange.getRequestURI().toString();
            // Only the part after the proxy prefix is kept. 14 is the length of ProxyWeathi70/, so
            // a path ending in ProxyWeathi70/GetStatusModels?x is recorded as GetStatusModels?x.
            requests.add(uri.substring(uri.indexOf("ProxyWeathi70/") + 14));
            handler.handle(exchange);
        };
    }

    void update(int type) throws InterruptedException {
        // Builds the broadcast a screen sends, with the update type as the action suffix, and runs
        // it through the receiver and the job.
        AppHost.broadcastUpdate(new Intent(app, ReceiverSchedulerUpdater.class).setAction("SchedulerUpdater_" + type));
    }

    Location seeded(String name) {
        // Finds one of the three locations seeded on first start; an unknown name fails the test
        // with the name as its message.
        for (Location l : db.getLocationsList("test")) if (l.getName().equals(name)) return l;
        throw new AssertionError(name);
    }

    long rows(String table, Location l) {
        // Hours rows are keyed by the location's timestamp, which serves as its id, so the count
        // is per location and per model table.
        return DatabaseUtils.queryNumEntries(db.database, table, "id=?", new String[]{"" + l.getTimestamp()});
    }

    /** The last broadcast the app sent with this action. */
    Intent lastSent(String action) {
        // The last match is kept because one run can send the same action several times, and the
        // final one holds the end state.
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) last = i;
        }
        assertNotNull(action, last);
        return last;
    }

    List<String> modelRequests() {
        List<String> out = new ArrayList<>();
        // Only model data requests start with GetWeaher, so status queries are left out.
        for (String r : requests) if (r.startsWith("GetWeaher")) out.add(r);
        return out;
    }

    @Test public void updateNowFromTheMenuStoresEveryLocationFromTheServerAndReportsTheEnd() throws Exception {
        main.get().findViewById(R.id.button_main_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_update_locs).performClick();
        // The menu item only sends the broadcast; the test forwards that exact intent to the
        // receiver and the job, as the system would.
        AppHost.broadcastUpdate(lastSent("SchedulerUpdater_1"));

        for (String name : new String[]{"Quixada", "Kerio", "Bassano"}) {
            Location l = seeded(name);
            for (String table : HOURS_TABLES) assertTrue(name + " " + table, rows(table, l) > 0);
            // ForecastHandler.build makes the same payload the server sends for this place and
            // clock, so the stored values can be checked against it.
            ExcGfs gfs = (ExcGfs) ForecastHandler.build("Gfs", l.getLatitude(), l.getLongitude(), NOW);
            Location read = db.loadGfsData(db.fillLocation(db.getLocation(l.getTimestamp())));
            assertEquals(gfs.hours, rows("table_hours", l));
            // Temperatures travel in hundredths of a kelvin: a raw 28815 is 288.15 K, which reads
            // back as 15.00 °C.
            assertEquals(gfs.te2[40] / 100f - 273.15f, read.seriesGfs.temperature[40], 0.01f);
        }
        // 100 percent and a nonzero last-update time show the update ran to its end, by which
        // point the progress dialog is closed.
        assertEquals(100, lastSent("PercentUpdate").getIntExtra("set_percent_service", 0));
        assertTrue(lastSent("LastUpdate").getLongExtra("update_timestamp", 0) > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void addingALocationFetchesThatLocationOnly() throws Exception {
        // as ActivityMain stores what ActivityLocation returns: place, name, type, notifications off, thresholds
        long id = main.get().addLocation(46.02, 7.75, "Zermatt", 2, false, 20f, 0.5f, 0f, 5f, 0f, 7f, 180f, 90f, 3000f, 2500f, 0f);
        // addLocation sends SchedulerUpdater_2, and only the new place is expected to be fetched:
        // one request per model for its coordinates, in the order GFS, ICON, CMC, ECM.
        AppHost.broadcastUpdate(lastSent("SchedulerUpdater_2"));

        assertEquals(List.of("GetWeaherGfs?lat=46.02&lon=7.75", "GetWeaherIcg?lat=46.02&lon=7.75",
                "GetWeaherCmc?lat=46.02&lon=7.75", "GetWeaherEcm?lat=46.02&lon=7.75"), modelRequests());
        Location added = db.getLocation(id);
        for (String table : HOURS_TABLES) assertTrue(table, rows(table, added) > 0);
        // Kerio is seeded but not fetched in this test, so it still has no GFS rows, which shows
        // the other locations were skipped.
        assertEquals(0, rows("table_hours", seeded("Kerio")));
    }

    @Test public void aDayThatMeetsTheThresholdsIsNotifiedAndOpensThatLocationAndDay() throws Exception {
        // The loop walks a copy of the list, because each updateLocation call writes to the store
        // the list came from.
        for (Location l : new ArrayList<>(db.getLocationsList("test"))) thresholds(l, l.getName().equals("Kerio"));
        update(1);

        // Id 1 is the notification this test expects for met thresholds. Its big content view is
        // inflated so the click on a line can be run as the system would.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull(n);
        View expanded = n.bigContentView.apply(app, new FrameLayout(app));
        View line = expanded.findViewById(R.id.notification_line);
        line.performClick();
        // Clicking the line fires its pending intent, which Robolectric records as a started
        // activity.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("NotifyStartDay", opened.getAction());
        assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
        assertEquals(seeded("Kerio").getTimestamp(), opened.getLongExtra("idDb", -1));
        // Every day meets them, so the first line is Kerio's first scored day: the 00 UTC run's own day.
        assertEquals(LocalDate.of(2026, 5, 1),
                Instant.ofEpochMilli(opened.getLongExtra("datetime", 0)).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    /**
     * Thresholds as ActivityLocation hands them to ActivityMain, with values the stand-in's weather
     * meets everywhere: ground wind 0-10 m/s and wind below 2000 m 0-25 m/s (it computes at most
     * about 9.5 and 21), any direction, rain up to 20 mm per step (at most about 14), clouds up to
     * 100 %, no cloud-base or instability demand.
     */
    void thresholds(Location l, boolean on) {
        // The eleven floats follow insertLocation's order: cloud, rain, ground wind from and to,
        // height wind from and to, direction, its deviation, height, cloud base and instability. A
        // deviation of 180 around 180 covers every heading.
        main.get().updateLocation(l.getTimestamp(), l.getLatitude(), l.getLongitude(), l.getName(), l.getSourceType(), on,
                100f, 20f, 0f, 10f, 0f, 25f, 180f, 180f, 2000f, 0f, 0f);
    }

    @Test public void aServerThatAnswers404LeavesTheStoredForecast() throws Exception {
        update(1);
        Location kerio = seeded("Kerio");
        // The dates and row count after a good update are the baseline that the failed update must
        // leave unchanged.
        String[] dates = db.getDateStrings(kerio.getTimestamp());
        long stored = rows("table_hours", kerio);

        // From here every request gets 404 and no body; the clock then moves six hours past the
        // stored run, and old broadcasts are cleared so lastSent only sees this run.
        served = exchange -> exchange.sendResponseHeaders(404, -1);
        now += 6 * 3600_000L;
        shadowOf(app).clearBroadcastIntents();
        update(1);

        assertEquals(stored, rows("table_hours", kerio));
        assertEquals(List.of(dates), List.of(db.getDateStrings(kerio.getTimestamp())));
        // the update still ends, so the progress dialog closes
        assertEquals(100, lastSent("PercentUpdate").getIntExtra("set_percent_service", 0));
    }

    /** A GFS answer of a class the server does not send: ExcGfs with one more field. */
    static class NotedGfs extends ExcGfs {
        /**
         * The extra field gives the serialized object a class other than ExcGfs, which the reader
         * is expected to refuse.
         */
        String note = "copy";
    }

    @Test public void anAnswerOfAnotherClassIsRefusedAndNothingOfItIsStored() throws Exception {
        ExcGfs gfs = (ExcGfs) ForecastHandler.build("Gfs", 0.66, 35.51, NOW);
        NotedGfs noted = new NotedGfs();
        // Every instance field of a real GFS answer is copied, so the payload differs from a
        // normal one only in its class and the note. Static fields are skipped because they belong
        // to the class, not the object.
        for (Field f : ExcGfs.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (!Modifier.isStatic(f.getModifiers())) f.set(noted, f.get(gfs));
        }
        byte[] answer = ForecastHandler.gzipSerialized(noted);
        HttpHandler forecasts = served;
        // Only GFS requests get the altered answer; all others go to the previous handler, so the
        // other models still store and show that the update ran.
        served = exchange -> {
            if (!exchange.getRequestURI().getPath().endsWith("GetWeaherGfs")) {
                forecasts.handle(exchange);
                return;
            }
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
        update(1);

        for (String name : new String[]{"Quixada", "Kerio", "Bassano"}) {
            // No GFS rows for any location while ICON rows exist shows the refusal applied to that
            // one model, not to the whole update.
            assertEquals(name, 0, rows("table_hours", seeded(name)));
            assertTrue(name, rows("table_hoursICONGlobal", seeded(name)) > 0);
        }
    }

    @Test public void theUpdateJobEndsOnlyOnceEveryLocationIsStored() throws Exception {
        // onHandleWork is called without AppHost.runUpdate's polling, so the rows must already be
        // in every table when it returns, since nothing waits afterwards.
        SchedulerUpdaterServiceModelsAutonom service = Robolectric.buildService(SchedulerUpdaterServiceModelsAutonom.class).create().get();
        service.onHandleWork(new Intent().putExtra("updateType", 1));
        // the job ends when onHandleWork returns, and the device may then stop the process
        for (String name : new String[]{"Quixada", "Kerio", "Bassano"}) {
            for (String table : HOURS_TABLES) assertTrue(name + " " + table, rows(table, seeded(name)) > 0);
        }
    }

    @Test public void backgroundUpdateFetchesOnlyModelsWithANewerRun() throws Exception {
        // A first full update stores every model's current run; the boot receiver then schedules
        // the periodic alarm whose intent is run below.
        update(1);
        requests.clear();
        new ReceiverBoot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent alarm = null;
        // Of the scheduled alarms, the one whose saved intent has no action is the boot
        // receiver's.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getAction() == null) alarm = i;   // ActivityMain's own alarm has SchedulerUpdater_0
        }
        AppHost.broadcastUpdate(alarm);
        // With no newer run on the server, the alarm's update only asks for model status and
        // fetches no model data.
        assertEquals(List.of(), modelRequests());
        assertTrue(requests.get(0).startsWith("GetStatusModels"));

        // Six hours on: new GFS, ICON and ECM runs; the 00 UTC CMC run is still the last one.
        now += 6 * 3600_000L;
        requests.clear();
        AppHost.broadcastUpdate(new Intent(app, ReceiverSchedulerUpdater.class).setAction("SchedulerUpdater_3"));
        List<String> models = new ArrayList<>();
        // Characters 9 to 12 are the model code after GetWeaher, so GetWeaherGfs?lat=... gives
        // Gfs.
        for (String r : modelRequests()) models.add(r.substring(9, 12));
        Collections.sort(models);
        // There are three each of Ecm, Gfs and Icg, one per seeded location, and no Cmc, whose run
        // is unchanged.
        assertEquals(List.of("Ecm", "Ecm", "Ecm", "Gfs", "Gfs", "Gfs", "Icg", "Icg", "Icg"), models);
    }
}
