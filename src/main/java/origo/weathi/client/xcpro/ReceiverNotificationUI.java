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
            long idDb = extras.getLong("idDb");
            long datetime = extras.getLong("datetime", 0);

            // Send it to the app
            Intent i = new Intent();
            i.setPackage("origo.weathixcpro");
            i.setAction("NotifyStartDay");
            i.putExtra("idDb", idDb);
            i.putExtra("datetime", datetime);
            context.sendBroadcast(i);

            Intent i2 = new Intent(context, ActivityMain.class);
            i2.setAction("NotifyStartDay");
            i2.putExtra("idDb", idDb);
            i2.putExtra("datetime", datetime);
            i2.addCategory(Intent.CATEGORY_LAUNCHER);
            i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i2.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(i2);

            // Android 12 (S) and later refuse this broadcast from apps with a SecurityException
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

}
