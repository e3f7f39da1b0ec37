package origo.weathi.client.xcpro;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ForecastServer;
import weather.db.WeatherDatabaseTest;

/** What the device does for the tests: a fresh process, the app's servers, the job scheduler. */
public class AppHost {

    /** Starts the launcher with an empty store, the stand-in servers as the HTTP proxy, past the splash. */
    public static ActivityController<ActivityMain> launch(Intent intent) throws Exception {
        WeatherDatabaseTest.freshStore();
        SchedulerUpdaterServiceModelsAutonom.runningLocationIds.clear();
        ForecastServer.startAsProxy();
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return main;
    }

    /** Runs the job that the receiver enqueued, as JobScheduler would, and waits for its tasks. */
    public static void runUpdate(Intent work) throws InterruptedException {
        SchedulerUpdaterServiceModelsAutonom service = Robolectric.buildService(SchedulerUpdaterServiceModelsAutonom.class).create().get();
        service.onHandleWork(work);
        long end = System.currentTimeMillis() + 60_000;
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        } while (!SchedulerUpdaterServiceModelsAutonom.runningLocationIds.isEmpty() && System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** The broadcast a screen sends (action SchedulerUpdater_n), through the receiver into the job. */
    public static void broadcastUpdate(Intent broadcast) throws InterruptedException {
        new ReceiverSchedulerUpdater().onReceive(org.robolectric.RuntimeEnvironment.getApplication(), broadcast);
        runUpdate(broadcast);
    }
}
