/*
 * Runs in the background and turns in-app broadcasts into actions while it is alive. A
 * NotifyStartDay broadcast opens ActivityMain at a given day and location, NotifyRemove cancels a
 * posted notification, and PercentUpdate stores a percentage in the default shared preferences.
 * The receivers are registered in onCreate and unregistered in onDestroy, so they only fire
 * between those calls. prefs and prefsEditor are also set in onCreate, and the percent receiver
 * depends on that. onStartCommand returns START_STICKY, so the system recreates the service after
 * killing it.
 */
package origo.weathi.client.xcpro;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class NotificationService extends Service {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String startDayAction = "NotifyStartDay";
    /**
     * These hold the values of the last NotifyStartDay broadcast, and each such broadcast
     * overwrites them.
     */
    private int activeDay = 2;
    private int activeLoc = 0;

    private int percentUpdate = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens ActivityMain with the NotifyStartDay action and the day and location as extras.
     * FLAG_ACTIVITY_NEW_TASK is needed because the receiver passes the application context, not an
     * activity.
     */
    public void launchStartDay(Context context, int activeLoc, int activeDay) {
        // Android 12 (S) and later refuse this broadcast from apps with a SecurityException
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent i = new Intent(context, ActivityMain.class);
        i.setAction("NotifyStartDay");
        i.putExtra("activeDay", activeDay);
        i.putExtra("activeLoc", activeLoc);

        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both actions go to notifyReceiver, which tells them apart by getAction(). The single
        // unregisterReceiver call in onDestroy removes both filters.
        registerLocalReceiver(notifyReceiver, new IntentFilter("NotifyStartDay"));
        registerLocalReceiver(notifyReceiver, new IntentFilter("NotifyRemove"));

        registerLocalReceiver(percentReceiver, new IntentFilter("PercentUpdate"));

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The three-argument registerReceiver overload is only used from Android 8.0 (O) on;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notifyReceiver);
        unregisterReceiver(percentReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    BroadcastReceiver percentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing extra stores 0. commit() writes synchronously under the key
                // set_percent_update.
                percentUpdate = extras.getInt("set_percentUpdate", 0);
                prefsEditor.putInt("set_percent_update", percentUpdate);
                prefsEditor.commit();
            }
        }
    };

    BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // startDayAction holds the same string as the filter registered in onCreate.
            if (action.equals(startDayAction)) {

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Defaults 2 and 0 apply when the broadcast has extras but not these keys.
                    // With no extras at all, nothing is launched and the previous values stay.
                    activeDay = extras.getInt("activeDay", 2);
                    activeLoc = extras.getInt("activeLoc", 0);

                    launchStartDay(getApplicationContext(), activeLoc, activeDay);
                }
            }

            if (action.equals("NotifyRemove")) {
                NotificationManager notificationManager;
                notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // This cancels only this app's notification posted with id 101.
                notificationManager.cancel(101);
            }
        }
    };
}
