/*
 * On any broadcast it receives, schedules a repeating alarm that sends a broadcast to
 * ReceiverSchedulerUpdater. onReceive stores the context before scheduleRepeatingAlarm reads it,
 * so that order is required.
 */
package origo.weathi.client.xcpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class ReceiverBoot extends BroadcastReceiver {
    Context context;

    private void scheduleRepeatingAlarm() {
        Intent schedUpdaterIntent = new Intent(context, ReceiverSchedulerUpdater.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // a repeated broadcast replaces the alarm rather than adding one. The intent has no
        // action, so ReceiverSchedulerUpdater falls back to update type 0.
        PendingIntent pendingSchedUpdaterIntent = PendingIntent.getBroadcast(context, 0, schedUpdaterIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // first run after 15 minutes, then every 35 minutes
        long firstDelay = 15 * 60 * 1000L;
        int updateInterval = 70 * 30 * 1000;

        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
        // when due.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + firstDelay, updateInterval, pendingSchedUpdaterIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        scheduleRepeatingAlarm();
    }

}
