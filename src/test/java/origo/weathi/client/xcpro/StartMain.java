/*
 * Runs the app once as a home-screen launch and reports the result. It builds ActivityMain, idles
 * the looper, and then replays every SchedulerUpdater_ broadcast the launch sent through
 * AppHost.broadcastUpdate, so the updates actually run. It then opens the database under its own
 * key, prints the GFS step count per location and closes it again. Finally it draws the window's
 * root view into a PNG and walks the view tree printing the visible texts. Unlike AppHost.launch,
 * it resets neither the store nor the server.
 */
package origo.weathi.client.xcpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.astro.Location;
import weather.db.WeatherDatabase;

/**
 * The host's part of ./start.sh: starts the launcher as a phone would, runs the update jobs the app
 * asks for, then writes target/screens/main.png and prints the texts on the screen. The stand-in
 * servers and the proxy setting come from start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartMain {
    @Test public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // It iterates over a copy, so broadcasts sent while the updates run are not picked up in
        // this pass.
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (sent.getAction() != null && sent.getAction().startsWith("SchedulerUpdater_")) {
                System.out.println("update asked: " + sent.getAction());
                // A new intent with the same action and extras is handed on instead of the
                // recorded object itself.
                AppHost.broadcastUpdate(new Intent(sent));
            }
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        WeatherDatabase store = WeatherDatabase.getInstance();
        // openDatabase and closeDatabase are paired under the same key, as the database tests do
        // with test.
        store.openDatabase("start");
        store.loadLocationsList();
        for (Location location : store.getLocationsList("start")) {
            try (Cursor rows = store.database.rawQuery("SELECT COUNT(*) FROM table_hours WHERE id=?",
                    new String[]{String.valueOf(location.getTimestamp())})) {
                rows.moveToFirst();
                System.out.println("stored: " + location.getName() + ", " + rows.getInt(0) + " GFS steps");
            }
        }
        store.closeDatabase("start");
        View root = main.getWindow().getDecorView().getRootView();
        // The bitmap takes the root view's laid-out size, which follows the screen set by the
        // Config qualifiers.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // mkdirs creates target/screens when it is missing; without it FileOutputStream could not
        // create the file.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    static void printTexts(View v) {
        // Only shown, non-empty texts are printed. Children are visited depth first in child
        // order, so the output follows the layout.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            System.out.println("screen: " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
