/*
 * Receives the scheduler broadcasts and, if a network is connected, tags the intent with an update
 * type taken from its action. It then hands the intent to
 * SchedulerUpdaterServiceModelsAutonom.enqueueUpdate. Without a connection the broadcast is
 * dropped and nothing is queued.
 */
package origo.weathi.client.xcpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ReceiverSchedulerUpdater extends BroadcastReceiver {
          Context context;
        String logTag = "ReceiverSchedulerUpdater";

       /**
        * Reads the context field, so onReceive must have set it first; a null active network
        * counts as offline.
        */
       public boolean isNetworkAvailable() {
          ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
          return activeNetworkInfo != null && activeNetworkInfo.isConnected();
       }

        @Override
        public void onReceive(Context context, Intent intent) {
          // Stored before isNetworkAvailable runs, since that method and the enqueue calls read
          // this field rather than the parameter.
          this.context = context;
          Log.v(logTag, "getAction:" + intent.getAction());

          if (isNetworkAvailable()) {
              // A null action, as sent by the alarm that ReceiverBoot sets, keeps this default and
              // so runs update type 0.
              String action = "SchedulerUpdater_0";
              if (intent.getAction() != null) {
                  action = intent.getAction();
              }

              // Actions 1 to 3 go to SchedulerUpdaterServiceModelsAutonom with the matching updateType;
              // type 0 and any unknown action go there with updateType 0. The
              // extra is written into the received intent, which is then handed on.
              switch (action) {
                 case "SchedulerUpdater_1":
                     intent.putExtra("updateType", 1);
                     SchedulerUpdaterServiceModelsAutonom.enqueueUpdate(this.context, intent);
                     break;
                 case "SchedulerUpdater_2":
                     intent.putExtra("updateType", 2);
                     SchedulerUpdaterServiceModelsAutonom.enqueueUpdate(this.context, intent);

                     break;
                 case "SchedulerUpdater_3":
                     intent.putExtra("updateType", 3);
                     SchedulerUpdaterServiceModelsAutonom.enqueueUpdate(this.context, intent);
                     break;
                 case "SchedulerUpdater_0":
                 default:
                     intent.putExtra("updateType", 0);
                     SchedulerUpdaterServiceModelsAutonom.enqueueUpdate(this.context, intent);
                     break;
             }
          }
        }
}
