/*
 * Drives the app under Robolectric as a device would. launch resets the database singleton and the
 * updater's static set of running location ids, routes HTTP through ForecastServer, builds
 * ActivityMain and idles the main looper past the splash. runUpdate builds the updater service,
 * calls onHandleWork with the intent, and then polls until runningLocationIds is empty.
 * broadcastUpdate first hands the intent to ReceiverSchedulerUpdater and then to runUpdate. menu
 * assumes launch has run, because it drains the activities the launch started, and StartIfNeeded
 * makes screens opened through startActivityIfNeeded visible to tests.
 */
package origo.weathi.client.xcpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import origo.weathixcpro.R;
import stubs.server.ForecastServer;
import weather.db.WeatherDatabaseTest;

/** What the device does for the tests: a fresh process, the app's servers, the job scheduler. */
public class AppHost {

    /** Starts the launcher with an empty store, the stand-in servers as the HTTP proxy, past the splash. */
    public static ActivityController<ActivityMain> launch(Intent intent) throws Exception {
        // The database singleton and the static running-id set both live on between tests in one
        // JVM, so both are reset before ActivityMain reads them.
        WeatherDatabaseTest.freshStore();
        SchedulerUpdaterServiceModelsAutonom.runningLocationIds.clear();
        ForecastServer.startAsProxy();
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        // Three seconds of main-looper time let delayed posts such as the splash run before the
        // test touches the screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return main;
    }

    /** Runs the job that the receiver enqueued, as JobScheduler would, and waits for its tasks. */
    public static void runUpdate(Intent work) throws InterruptedException {
        SchedulerUpdaterServiceModelsAutonom service = Robolectric.buildService(SchedulerUpdaterServiceModelsAutonom.class).create().get();
        service.onHandleWork(work);
        // The loop polls every 20 ms and idles the main looper each time, so tasks that post
        // results back can finish. It stops once no location id is running or after 60 seconds of
        // wall time. Running out of time does not fail here, so the test's own assertions show
        // what was not stored.
        long end = System.currentTimeMillis() + 60_000;
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        } while (!SchedulerUpdaterServiceModelsAutonom.runningLocationIds.isEmpty() && System.currentTimeMillis() < end);
        // One last idle delivers whatever the final task posted after the set emptied.
        ShadowLooper.idleMainLooper();
    }

    /** The broadcast a screen sends (action SchedulerUpdater_n), through the receiver into the job. */
    public static void broadcastUpdate(Intent broadcast) throws InterruptedException {
        new ReceiverSchedulerUpdater().onReceive(org.robolectric.RuntimeEnvironment.getApplication(), broadcast);
        // The same intent then goes to the job, so onHandleWork sees the action and extras the
        // screen sent.
        runUpdate(broadcast);
    }

    /** Taps the main menu button, then the item with this id in the menu that opens; what the
     *  launch started before (permission and battery prompts) is taken off the started list. */
    public static void menu(ActivityMain main, int itemId) {
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The started lists were emptied above, so a later getNextStartedActivity returns what the
        // menu item started and not a prompt left over from launch.
        main.findViewById(R.id.button_main_menu).performClick();
        // The menu is a popup window and not part of the activity's view tree, so the item is
        // looked up in the latest popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * startActivityIfNeeded goes straight to the task manager, which Robolectric answers with
     * success without recording the screen; a device starts it as startActivityForResult does.
     * Tests that open a screen through it use {@code @Config(shadows = AppHost.StartIfNeeded.class)}.
     */
    @Implements(Activity.class)
    public static class StartIfNeeded extends ShadowActivity {
        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
            // Forwarding to startActivityForResult puts the intent on the shadow's
            // started-for-result list; returning true tells the caller that the screen was
            // started.
            realActivity.startActivityForResult(intent, requestCode, options);
            return true;
        }
    }
}
