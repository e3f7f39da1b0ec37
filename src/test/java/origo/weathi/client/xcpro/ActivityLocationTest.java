/*
 * Drives the location editor under Robolectric, from the main screen's menu to a stored location.
 * The helpers open, type, take, save and drag are steps the tests chain together. A test launches
 * ActivityMain through AppHost, opens the editor with request code 201 (add) or 202 (edit), and
 * fills or drags its controls. After saving, it hands the editor's result back to the main screen
 * with receiveResult, which is what makes main list, store and fetch the location. The stored
 * values are then read from the WeatherDatabase singleton. The search tests swap the handler
 * ForecastServer serves for LocationSearchHandler.HOST and always put the previous one back.
 */
package origo.weathi.client.xcpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.astro.Location;
import origo.weathixcpro.R;
import stubs.server.ForecastServer;
import stubs.server.LocationSearchHandler;
import weather.db.WeatherDatabase;

/** Add and edit a location from the main menu, with the name search against the location stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.StartIfNeeded.class)
public class ActivityLocationTest {

    /** The screen the main menu item starts, built from the intent ActivityMain sent. */
    static ActivityLocation open(ActivityMain main, int menuItem, int requestCode) {
        // AppHost.menu only taps the item. Robolectric records the started intent instead of
        // running the screen, so the next started-for-result entry is the one this tap made.
        AppHost.menu(main, menuItem);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The request code is what tells the add screen (201) from the edit screen (202), so a
        // wrong menu item fails here before any screen is built.
        assertEquals(requestCode, started.requestCode);
        // setup() runs create, start, post-create, resume and visible. The focus change is sent on
        // top of that, so the screen behaves like a focused window.
        return Robolectric.buildActivity(ActivityLocation.class, started.intent).setup().windowFocusChanged(true).get();
    }

    /** Types a name and waits for the blocking search and the dropdown's filter to finish. */
    static void type(ActivityLocation screen, String text) throws InterruptedException {
        // The field takes focus before the text is set, so the change arrives as typing into a
        // focused autocomplete field.
        screen.nameAutoComplete.requestFocus();
        screen.nameAutoComplete.setText(text);
        // The dropdown's filter runs on its own thread and posts back to the main looper.
        for (int i = 0; i < 1000 && text.length() >= 3 && !screen.nameAutoComplete.isPopupShowing(); i++) {
            // The wait is at most 1000 rounds of 10 ms, about 10 s. Texts under 3 characters skip
            // the loop entirely and return right after setText, because no dropdown is expected
            // for them.
            Thread.sleep(10);
            // Idling runs the filter's posted results on the main looper, which is what lets
            // isPopupShowing turn true.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps a row of the suggestion dropdown that is showing. */
    static void take(int position) {
        // Idling first lets any pending filter result reach the dropdown list before its rows are
        // read.
        ShadowLooper.idleMainLooper();
        // The latest ListPopupWindow Robolectric recorded is taken as the autocomplete dropdown.
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // getChildAt counts only laid-out rows, so the adapter position is shifted by the first
        // visible one: position 5 with first visible 0 is child 5. The row id is passed as a real
        // tap would pass it.
        rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, rows.getItemIdAtPosition(position));
        // Idling again lets the click's posted work, such as filling the fields, finish before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static void save(ActivityLocation screen) {
        // Save either finishes the screen with a result or leaves it open with field errors or a
        // toast, as the validation test shows.
        screen.findViewById(R.id.location_button_save).performClick();
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) and lifted there. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // All three events share the down time t, with event times 0, 50 and 100 ms after it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // There is a single MOVE, so the view jumps straight from the start point to the target
        // without passing through the values between.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static String text(Activity a, int id) {
        // The cast also covers EditText fields, since EditText is a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> listed(ActivityMain main) {
        // Tapping the title opens the locations popup, and its ListView is found through the
        // latest PopupWindow.
        main.findViewById(R.id.layout_view_title).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listViewLocations);
        List<String> names = new ArrayList<>();
        // Names are read from the adapter rather than from the child views, so rows that are not
        // laid out still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Location) list.getAdapter().getItem(i)).getName());
        return names;
    }

    @Test public void searchingListsTheMatchingPlacesAndTakingOneFillsTheFields() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        // Request code 201 is the add path, so the editor opens empty.
        ActivityLocation screen = open(main, R.id.menu_add_loc, 201);

        // "bas" has exactly 3 characters, so type waits for the dropdown to show.
        type(screen, "bas");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen.suggestionAdapter.getCount(); i++) names.add(screen.suggestionAdapter.getItem(i).name);
        // The expected order is the order of the search handler's answer, so rows are not sorted
        // on the client.
        assertEquals(List.of("Bassano del Grappa", "Bassano - Col del Gallo", "Basel",
                "EuroAirport Basel-Mulhouse-Freiburg", "Bastia", "Bastia-Poretta Airport"), names);
        assertTrue(screen.nameAutoComplete.isPopupShowing());

        // Each row's icon follows the place type, in the same order as the names above.
        int[] typeIcons = {R.drawable.type_city, R.drawable.type_para, R.drawable.type_city,
                R.drawable.type_airport, R.drawable.type_city, R.drawable.type_airport};
        for (int i = 0; i < typeIcons.length; i++) {
            ImageView rowIcon = screen.suggestionAdapter.getView(i, null, null).findViewById(R.id.image_view_action);
            // Drawables are compared by constant state, because getDrawable returns a new instance
            // on each call. The row name is the failure message, so a wrong row names itself.
            assertEquals(names.get(i), screen.getDrawable(typeIcons[i]).getConstantState(), rowIcon.getDrawable().getConstantState());
        }

        // The row is found by name, so a change in answer order moves the tap instead of silently
        // picking another place.
        int airport = names.indexOf("Bastia-Poretta Airport");
        take(airport);
        assertEquals("Bastia-Poretta Airport", screen.nameAutoComplete.getText().toString());
        // Taking a suggestion fills latitude and longitude as text, at four decimals here.
        assertEquals("42.5527", text(screen, R.id.location_detail_latitude));
        assertEquals("9.4837", text(screen, R.id.location_detail_longitude));
        ImageView typeIcon = screen.findViewById(R.id.imageTypeSite);
        assertEquals(screen.getDrawable(R.drawable.type_airport).getConstantState(), typeIcon.getDrawable().getConstantState());
    }

    @Test public void theHelpLinkOpensTheManualInTheBrowser() throws Exception {
        ActivityLocation screen = open(AppHost.launch(new Intent(Intent.ACTION_MAIN)).get(), R.id.menu_add_loc, 201);
        // The help row sends a VIEW intent and does not open a screen of the app.
        screen.findViewById(R.id.layout_manual).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://docs.example/man/location", browser.getDataString());
    }

    @Test public void aSearchTheServerDoesNotAnswerIsReportedAndListsNothing() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        ActivityLocation screen = open(main, R.id.menu_add_loc, 201);
        // registerHost returns the handler it replaces, which is kept so it can be put back. A 503
        // with length -1 sends no body.
        HttpHandler search = ForecastServer.registerHost(LocationSearchHandler.HOST, exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        try {
            // The text is set directly, without type's waiting loop, because no dropdown is
            // expected to appear.
            screen.nameAutoComplete.setText("bas");
            // Idling lets the failure toast post before it is read.
            ShadowLooper.idleMainLooper();
        } finally {
            // Restoring in finally keeps the normal search answers for the tests that follow, even
            // when setText throws.
            ForecastServer.registerHost(LocationSearchHandler.HOST, search);
        }
        assertEquals("the service or net is not currently available, or timeout", ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.suggestionAdapter.getCount());
        assertFalse(screen.nameAutoComplete.isPopupShowing());
    }

    @Test public void aSearchTheServerStallsOnIsGivenUpAndReported() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        ActivityLocation screen = open(main, R.id.menu_add_loc, 201);
        // The server takes the request and answers only after 10 s (or when the test is done).
        CountDownLatch done = new CountDownLatch(1);
        // The handler holds the request until the latch is released or 10 s pass, then answers
        // with one place.
        HttpHandler search = ForecastServer.registerHost(LocationSearchHandler.HOST, exchange -> {
            try { done.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            byte[] body = "[{\"label\":\"Basel\",\"lat\":\"47.5596\",\"lon\":\"7.5886\",\"type\":\"3\"}]".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        long start = System.nanoTime();
        try {
            // The search blocks, so this call returns only once the client gives up or the answer
            // arrives.
            screen.nameAutoComplete.setText("bas");
        } finally {
            // Releasing the latch lets the server thread send its late answer at once, instead of
            // hanging on for the full 10 s.
            done.countDown();
            ForecastServer.registerHost(LocationSearchHandler.HOST, search);
        }
        // Returning in under 8 s shows the client stopped waiting well before the server's 10 s
        // answer.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(8));
        assertEquals("the service or net is not currently available, or timeout", ShadowToast.getTextOfLatestToast());
        // The late answer holds one place, yet nothing is listed, because it came after the client
        // had given up.
        assertEquals(0, screen.suggestionAdapter.getCount());
    }

    @Test public void aShortNameAndBadNumbersAreRefusedWithTheirMessages() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        ActivityLocation screen = open(main, R.id.menu_add_loc, 201);
        EditText lat = screen.findViewById(R.id.location_detail_latitude);
        EditText lon = screen.findViewById(R.id.location_detail_longitude);

        // "Ab" is too short for a name. The assertions expect latitude "45", which has no
        // decimals, to be refused, and longitude "11,75", with a comma, to be accepted.
        screen.nameAutoComplete.setText("Ab");
        lat.setText("45");
        lon.setText("11,75");
        save(screen);
        assertEquals(screen.getString(R.string.info_location_shortname), screen.nameAutoComplete.getError().toString());
        assertEquals(screen.getString(R.string.info_location_wrongnumber), lat.getError().toString());
        assertNull(lon.getError());
        // Not finishing means save set no result, so nothing reaches the main screen.
        assertFalse(screen.isFinishing());

        screen.nameAutoComplete.setText("Abisko");
        lat.setText("68.35");
        // A trailing letter makes the longitude unreadable, while the latitude now passes.
        lon.setText("18.8x");
        save(screen);
        assertEquals(screen.getString(R.string.info_location_wrongnumber), lon.getError().toString());
        assertFalse(screen.isFinishing());

        // Both numbers now parse, yet the pair is refused as a whole, with a toast and no field
        // error.
        lat.setText("78.2");
        lon.setText("15.6");
        save(screen);
        assertEquals(screen.getString(R.string.info_bad_location), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test public void savingANewLocationListsAndStoresItAndStartsItsUpdate() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        ActivityLocation screen = open(main, R.id.menu_add_loc, 201);
        // The long text waits for the dropdown, and take(0) picks the first suggestion.
        type(screen, "Col del Gallo");
        take(0);
        save(screen);
        // Finishing shows that every check passed and a result was set.
        assertTrue(screen.isFinishing());

        // Clearing earlier broadcasts leaves fetches with only the update this save starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Robolectric does not deliver results, so the editor's code and intent are handed to main
        // by hand.
        shadowOf(main).receiveResult(new Intent(main, ActivityLocation.class), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertTrue(listed(main).contains("Bassano - Col del Gallo"));
        Intent update = ActivityMainTest.fetches(main).get(0);
        WeatherDatabase db = WeatherDatabase.getInstance();
        // The update's "idr" extra is the database id. The same value is also the location's
        // timestamp, as the later lookup by getTimestamp shows.
        Location stored = db.getLocation(update.getLongExtra("idr", -1));
        assertEquals("Bassano - Col del Gallo", stored.getName());
        assertEquals(2, stored.getSourceType());
        assertEquals(45.8063, stored.getLatitude(), 1e-4);
        assertEquals(11.7720, stored.getLongitude(), 1e-4);
        assertEquals(45.8063, update.getDoubleExtra("lat", 0), 1e-4);
        assertEquals(11.7720, update.getDoubleExtra("lon", 0), 1e-4);
        // Delivering the update is what stores the forecast that loadGfsData then finds.
        AppHost.broadcastUpdate(update);
        assertTrue(db.loadGfsData(db.fillLocation(db.getLocation(stored.getTimestamp()))) != null);
        // The title is cut to 20 characters: "Bassano - Col del Gallo" has 23, and the first 20
        // end at "Ga".
        assertEquals("Bassano - Col del Ga", text(main, R.id.text_view_title));
    }

    @Test public void editingShowsTheStoredThresholdsAndSavesChangedOnes() throws Exception {
        ActivityMain main = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        List<String> names = listed(main);
        // listed left the popup open, so its list is taken again from the same latest PopupWindow.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listViewLocations);
        int kerio = names.indexOf("Kerio");
        // Picking Kerio makes it the active location, which is the one the edit item opens.
        list.performItemClick(null, kerio, list.getAdapter().getItemId(kerio));
        // The location's timestamp is its database id, used after saving to read it back.
        long id = ((Location) list.getAdapter().getItem(kerio)).getTimestamp();

        // Request code 202 is the edit path, so the fields show the stored values.
        ActivityLocation screen = open(main, R.id.menu_edit_loc, 202);
        assertEquals("Kerio", screen.nameAutoComplete.getText().toString());
        assertTrue(((Switch) screen.findViewById(R.id.noti_check_enable)).isChecked());
        assertEquals("3500 m", text(screen, R.id.noti_text_altitudewind));
        assertEquals("3.5 km", text(screen, R.id.noti_text_cch));
        assertEquals("0.0 km", text(screen, R.id.noti_text_insta));
        assertTrue(text(screen, R.id.noti_text_speedaltitude).endsWith("..7 m/s"));
        assertTrue(text(screen, R.id.noti_text_speedground).endsWith("..5 m/s"));
        SeekBarArc arc = screen.findViewById(R.id.seek_bar_direct_x1);
        // Direction 90 with deviation 30 shows as the range 60..120 degrees.
        assertEquals(90f, arc.getAngelDirect(), 0f);
        assertEquals(30f, arc.getAngelDeviation(), 0f);

        // Ground wind 0..5 -> 0..9 (range 0..15 on the track between the half-thumb insets).
        SeekBarWithTwoThumb ground = screen.findViewById(R.id.noti_seek_speedground);
        // The track starts and ends half a thumb width in from each edge, so that width is the
        // inset.
        float inset = BitmapFactory.decodeResource(screen.getResources(), R.drawable.thumb_triangle_t).getWidth() / 2f;
        // One value step is the track length over 15. For example, width 330 with a 30 px thumb
        // gives an inset of 15 and a step of 20.
        float unit = (ground.getWidth() - 2 * inset) / 15f;
        // The drag starts at value 5 and lands at 9.5 steps. The half step keeps the end point
        // inside value 9 whether the bar rounds or truncates.
        drag(ground, inset + 5 * unit, 16, inset + 9.5f * unit, 16);
        // Direction 60..120 deg -> 60..150 deg: the end thumb, on a circle round the arc's centre.
        float cx = arc.getWidth() / 2f, cy = arc.getHeight() / 2f, r = cy * 0.8f;
        // Angles run clockwise from the top, so a point is (cx + r sin a, cy - r cos a), with r at
        // 0.8 of the half height. The end thumb at 120 degrees is dragged to 150.
        drag(arc, cx + r * (float) Math.sin(Math.toRadians(120)), cy - r * (float) Math.cos(Math.toRadians(120)),
                cx + r * (float) Math.sin(Math.toRadians(150)), cy - r * (float) Math.cos(Math.toRadians(150)));
        assertTrue(text(screen, R.id.noti_text_speedground).endsWith(" 0..9 m/s"));
        SeekBar clouds = screen.findViewById(R.id.noti_seek_clouds);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand to
        // commit the value.
        clouds.setProgress(7);
        shadowOf(clouds).getOnSeekBarChangeListener().onStopTrackingTouch(clouds);
        SeekBar ccl = screen.findViewById(R.id.noti_seek_cch);
        // Progress 22 is stored as 2200 m and shown as "2.2 km", and clouds 7 as 70, per the later
        // checks.
        ccl.setProgress(22);
        shadowOf(ccl).getOnSeekBarChangeListener().onStopTrackingTouch(ccl);
        save(screen);
        shadowOf(main).receiveResult(new Intent(main, ActivityLocation.class), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        WeatherDatabase db = WeatherDatabase.getInstance();
        Location stored = db.fillLocation(db.getLocation(id));
        assertEquals(70f, stored.getNotiCloud(), 0f);
        assertEquals(2200f, stored.getNotiCcl(), 0f);
        assertEquals(3500f, stored.getNotiWindHeightAltitude(), 0f);
        assertEquals(9f, stored.getNotiWindGroundTo(), 0f);
        // The range 60..150 has its centre at 105 and a half width of 45. The 1 degree tolerance
        // allows for the pixel-based drag.
        assertEquals(105f, stored.getNotiWindDirect(), 1f);
        assertEquals(45f, stored.getNotiWindDirectDev(), 1f);
        assertEquals(arc.getAngelDirect(), stored.getNotiWindDirect(), 0f);

        // Reopening the editor shows that the saved values come back as labels and progress.
        ActivityLocation again = open(main, R.id.menu_edit_loc, 202);
        assertEquals("2.2 km", text(again, R.id.noti_text_cch));
        assertEquals(7, ((SeekBar) again.findViewById(R.id.noti_seek_clouds)).getProgress());
        assertTrue(text(again, R.id.noti_text_speedground).endsWith(" 0..9 m/s"));
    }
}
