/*
 * Receives a broadcast and passes its idDb and datetime extras to the app twice. First it sends a
 * NotifyStartDay broadcast limited to the app package, then it starts ActivityMain with the same
 * action and extras.
 */
package origo.weathi.client.xcpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ReceiverNotificationUI extends BroadcastReceiver {
    String tag = "ReceiverNotificationUI";
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(tag, "onReceive...");
        if(null != intent.getExtras()) {

            Log.i(tag, "onReceive...intent.getExtras() != null");
            Bundle extras = intent.getExtras();
            // A missing idDb or datetime becomes 0, and an intent with no extras at all is
            // ignored.
            long idDb = extras.getLong("idDb");
            long datetime = extras.getLong("datetime", 0);

            // Send it to the app
            Intent broadcastIntent = new Intent();
            // setPackage keeps the broadcast inside the app, so receivers registered as not
            // exported, such as NotificationService's, still get it. That receiver reads activeDay
            // and activeLoc, which this intent lacks, so it would use its defaults 2 and 0.
            broadcastIntent.setPackage("origo.weathixcpro");
            broadcastIntent.setAction("NotifyStartDay");
            broadcastIntent.putExtra("idDb", idDb);
            broadcastIntent.putExtra("datetime", datetime);
            context.sendBroadcast(broadcastIntent);

            Intent startIntent = new Intent(context, ActivityMain.class);
            startIntent.setAction("NotifyStartDay");
            startIntent.putExtra("idDb", idDb);
            startIntent.putExtra("datetime", datetime);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(startIntent);

            // Android 12 (S) and later refuse this broadcast from apps with a SecurityException
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

}
