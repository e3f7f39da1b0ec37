/*
 * Refreshes the stored weather forecasts for the saved locations in the background and posts a
 * notification ranking the best-scoring days. Work arrives through onHandleWork, or through
 * onStartCommand when the service is started directly, and the "updateType" extra chooses the
 * path. A location change fetches one location; a manual run fetches all of them; a scheduled run
 * first polls the server's last-update text and fetches all locations only if it differs from the
 * stored one. Each location runs in its own WeatherLoadTask, which downloads a compressed
 * serialized ExcWeather and writes it in one database transaction. The tasks then report back
 * under the static pendingLocationIds lock: the last one to finish sends the broadcasts, sorts and
 * shows the notification, and closes the store.
 */
package origo.weathi.client.xcpro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import javax.net.ssl.SSLException;

import origo.weathi.client.xcpro.data.ForecastBuilder;
import origo.weathi.client.xcpro.data.ForecastItem;
import origo.weathi.client.xcpro.data.LocationItem;
import origo.weathi.client.xcpro.data.WeatherSummary;
import origo.weathi.client.xcpro.db.WeatherDbHelper;
import origo.weathi.client.xcpro.db.WeatherStore;
import origo.weathi.model.ExcGfs;
import origo.weathi.model.ExcWeather;
import origo.weathixcpro.R;

/**
 * The service instance holds the state of one update run, and its tasks change that state from
 * outside their own thread. This covers the progress counters, the collected notification items
 * and the server timestamp, while the pending id list is shared by every instance.
 */
public class SchedulerUpdaterService8 extends JobIntentService {

    private static String logTag = "SchedulerUpdaterService8";
    /**
     * Both preference fields are assigned in onCreate, which the platform calls before
     * onStartCommand or onHandleWork, so every method below can use them.
     */
    private android.content.SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Context appContext = null;
    /**
     * Only loadAllLocations runs tasks on this pool; loadLocation uses the shared AsyncTask pool
     * instead.
     */
    ThreadPoolExecutor executor;
    /**
     * These three values are what the "updateType" extra may carry, and a missing extra reads as
     * 0, which means a scheduled run.
     */
    private int typeLocationChange = 2;
    private int typeManual = 1;
    private int typeScheduled = 0;
    /**
     * Written from the intent extras and read by every WeatherLoadTask in doInBackground and
     * onPostExecute, so it must be set before any task starts.
     */
    private int updateType = 0;
    /**
     * finishedCount is increased once per finished task and compared with totalCount in
     * broadcastProgress; when the two match, the run is treated as complete and finishedCount goes
     * back to 0.
     */
    private int finishedCount = 0;
    private int totalCount = 0;
    /**
     * percentStep is 100 divided by the number of locations and is added to percentDone each time
     * a task finishes; with 4 locations the progress runs 25, 50, 75, 100.
     */
    private float percentDone = 0;
    private float percentStep = 0;
    private int predictionStatus = 0;
    /**
     * Written by background tasks with the server message of the last fetched location and saved
     * to preferences by broadcastProgress.
     */
    private String message = "";
    /**
     * These Intent objects are reused for every broadcast, so an extra put on them for one
     * location stays in place until it is overwritten.
     */
    private Intent percentIntent = null;
    private Intent lastUpdateIntent = null;
    private Intent locationIntent = null;
    /**
     * The server's last-update text for this run. Tasks compare it with each location's stored
     * value, and broadcastProgress saves it as "set_last_update" once all tasks are done.
     */
    private String lastUpdateServer = "";
    /**
     * Read only on the scheduled path. Comparing it with lastUpdateServer decides whether
     * loadAllLocations runs.
     */
    private String lastUpdateStored = "";
    private String changeLocationAction = "changeLocation";
    private String percentUpdateAction = "PercentUpdate";
    private String lastUpdateAction = "LastUpdate";
    WeatherStore weatherStore;
    /**
     * Collects the forecast items of every successful task. It is sorted by sortItems, shown and
     * then emptied by showNotification, and also emptied at the start of each run.
     */
    public List<ForecastItem> notificationItems = new ArrayList<>();
    /**
     * Read from the "settings_notification_max" preference on full runs and passed to
     * insertGfsLevels for each GFS hour.
     */
    private int notificationMax = 4;
    /**
     * Static, so it is shared by all service instances. It holds the ids of locations whose task
     * has not finished yet, which stops two tasks for one id running at the same time, and it is
     * also the lock that guards the run's shared counters.
     */
    static List<Long> pendingLocationIds = new ArrayList<>();
    /**
     * Holds only the tasks started by loadAllLocations, so onHandleWork can block on them before
     * it returns.
     */
    private final List<AsyncTask<Double, Integer, Boolean>> loadTasks = new ArrayList<>();

    /**
     * The Intents are built here with their action strings only; extras are added at each
     * broadcast.
     */
    public SchedulerUpdaterService8() {
        super();
        // Five core and five maximum threads with an unbounded queue: at most five locations
        // download at once, and the others wait in the queue.
        executor = new ThreadPoolExecutor(5, 5, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory());
        // Lets even the core threads end after 60 idle seconds, so the pool shrinks to no threads
        // between runs.
        executor.allowCoreThreadTimeOut(true);

        percentIntent = new Intent(percentUpdateAction);
        lastUpdateIntent = new Intent(lastUpdateAction);
        locationIntent = new Intent(changeLocationAction);
    }

    /**
     * Called once per finished task while the caller holds the pendingLocationIds lock. It saves
     * status, message and the new percentage, then broadcasts the percentage. Math.ceil rounds the
     * running float up, so the first of three locations reports ceil(33.33) = 34.
     */
    private void broadcastProgress() {
        prefsEditor.putInt("pref_status_prediction", predictionStatus);
        prefsEditor.putString("pref_message_prediction", message);
        percentDone += percentStep;
        prefsEditor.putInt("set_percent_service", (int) Math.ceil(percentDone));
        prefsEditor.apply();
        prefsEditor.commit();
        percentIntent.putExtra("set_percent_service", (int) Math.ceil(percentDone));
        sendBroadcast(percentIntent);
        // True only for the task that completes the set counted by loadAllLocations. That task
        // saves the server timestamp, resets the counter and broadcasts and saves the completion
        // time in milliseconds.
        if (this.totalCount == this.finishedCount) {
            prefsEditor.putString("set_last_update", this.lastUpdateServer);
            prefsEditor.commit();
            finishedCount = 0;
            percentIntent.putExtra("set_percent_service", (int) Math.ceil(percentDone));
            sendBroadcast(percentIntent);
            long currentTimeMillis = System.currentTimeMillis();
            lastUpdateIntent.putExtra("update_timestamp", currentTimeMillis);
            sendBroadcast(lastUpdateIntent);
            prefsEditor.putLong("update_timestamp", currentTimeMillis);
            prefsEditor.putInt("set_percent_service", (int) Math.ceil(percentDone));
            prefsEditor.apply();
            prefsEditor.commit();
        }

    }

    /**
     * Builds a custom notification from the sorted notificationItems. Rows 0 to 5 of the big view
     * are filled from items 0 to 5, and a row appears only if its item scores above 90. The
     * notification itself is posted only when item 0 qualifies. The item list is always emptied at
     * the end, whether or not anything was posted.
     */
    private void showNotification() {
        SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("EE dd.MM");
        SimpleDateFormat simpleDateFormatLong = new SimpleDateFormat("EE dd.MM HH:mm");
        Notification.Builder builder = new Notification.Builder(this);

        RemoteViews notificationBigView = new RemoteViews(getPackageName(), R.layout.notification_bigview);
        RemoteViews notificationSmallView = new RemoteViews(getPackageName(), R.layout.notification_smallview);

        Intent intentActivity = new Intent(appContext, ActivityMain.class);
        int requestID = 0;
        int intentFlags = 0;
        // Tapping the notification body opens ActivityMain; FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent already registered under request code 0 and replaces its extras.
        intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        intentActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pIntentLogin = PendingIntent.getActivity(appContext, requestID,
                intentActivity, intentFlags);
        long idr= 0;
        String btnText = "";
        Intent intent;
        PendingIntent pIntent;

        // Row 0 shows the best item, since finishUpdate sorts by score before calling this.
        if (notificationItems.size() > 0) {
            // Integer division by 90 gives the number of marks drawn, from 1 to 3. A score of 200
            // draws 2 marks, a score of 95 draws 1, and a score of exactly 90 fails the above-1
            // test and leaves the row hidden.
            if ((notificationItems.get(0).score / 90.0f) > 1.0f) {
                // Scores of 270 and up still draw only three marks, because the row has only three
                // image slots.
                int pocetKolecek = (int) (notificationItems.get(0).score / 90);
                if(pocetKolecek > 0) {
                    idr = notificationItems.get(0).locationId;
                    btnText = simpleDateFormatShort.format(notificationItems.get(0).date);
                    intent = new Intent(this, ReceiverNotificationUI.class);
                    // add data to bundle
                    intent.putExtra("idDb", idr);
                    intent.putExtra("datetime", notificationItems.get(0).date.getTime());
                    // The request code equals the row index, so each row gets its own
                    // PendingIntent to ReceiverNotificationUI. FLAG_CANCEL_CURRENT replaces the
                    // one left from the previous run, carrying the location id and the item date
                    // in milliseconds.
                    pIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    notificationBigView.setTextViewText(R.id.btn_notif00, btnText + " " + notificationItems.get(0).locationName);
                    notificationBigView.setViewVisibility(R.id.notiLayer00, View.VISIBLE);
                    notificationBigView.setOnClickPendingIntent(R.id.notiLayer00, pIntent);
                    notificationBigView.setOnClickPendingIntent(R.id.btn_notif00, pIntent);
                    if(pocetKolecek > 0) {
                        notificationBigView.setImageViewResource(R.id.imageView00_0, R.drawable.noti);
                    }
                    if(pocetKolecek > 1) {
                        notificationBigView.setImageViewResource(R.id.imageView00_1, R.drawable.noti);
                    }
                    if(pocetKolecek > 2) {
                        notificationBigView.setImageViewResource(R.id.imageView00_2, R.drawable.noti);
                    }
                }
            }
        }

        // Row 1 follows the same steps as row 0 with request code 1; it is filled whenever item 1
        // scores above 90, even if row 0 is hidden.
        if (notificationItems.size() > 1) {
            if ((notificationItems.get(1).score / 90.0f) > 1.0f) {
                int pocetKolecek = (int) (notificationItems.get(1).score / 90);
                if(pocetKolecek > 0) {
                    idr = notificationItems.get(1).locationId;
                    btnText = simpleDateFormatShort.format(notificationItems.get(1).date);
                    intent = new Intent(this, ReceiverNotificationUI.class);
                    // add data to bundle
                    intent.putExtra("idDb", idr);
                    intent.putExtra("datetime", notificationItems.get(1).date.getTime());
                    pIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    notificationBigView.setTextViewText(R.id.btn_notif01, btnText + " " + notificationItems.get(1).locationName);
                    notificationBigView.setViewVisibility(R.id.notiLayer01, View.VISIBLE);
                    notificationBigView.setOnClickPendingIntent(R.id.notiLayer01, pIntent);
                    notificationBigView.setOnClickPendingIntent(R.id.btn_notif01, pIntent);
                    if(pocetKolecek > 0) {
                        notificationBigView.setImageViewResource(R.id.imageView01_0, R.drawable.noti);
                    }
                    if(pocetKolecek > 1) {
                        notificationBigView.setImageViewResource(R.id.imageView01_1, R.drawable.noti);
                    }
                    if(pocetKolecek > 2) {
                        notificationBigView.setImageViewResource(R.id.imageView01_2, R.drawable.noti);
                    }
                }
            }
        }

        // Row 2 uses request code 2 and the view ids ending in 02.
        if (notificationItems.size() > 2) {
            if ((notificationItems.get(2).score / 90.0f) > 1.0f) {
                int pocetKolecek = (int) (notificationItems.get(2).score / 90);
                if(pocetKolecek > 0) {
                    idr = notificationItems.get(2).locationId;
                    btnText = simpleDateFormatShort.format(notificationItems.get(2).date);
                    intent = new Intent(this, ReceiverNotificationUI.class);
                    // add data to bundle
                    intent.putExtra("idDb", idr);
                    intent.putExtra("datetime", notificationItems.get(2).date.getTime());
                    pIntent = PendingIntent.getBroadcast(getBaseContext(), 2, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    notificationBigView.setTextViewText(R.id.btn_notif02, btnText + " " + notificationItems.get(2).locationName);
                    notificationBigView.setViewVisibility(R.id.notiLayer02, View.VISIBLE);
                    notificationBigView.setOnClickPendingIntent(R.id.notiLayer02, pIntent);
                    notificationBigView.setOnClickPendingIntent(R.id.btn_notif02, pIntent);
                    if(pocetKolecek > 0) {
                        notificationBigView.setImageViewResource(R.id.imageView02_0, R.drawable.noti);
                    }
                    if(pocetKolecek > 1) {
                        notificationBigView.setImageViewResource(R.id.imageView02_1, R.drawable.noti);
                    }
                    if(pocetKolecek > 2) {
                        notificationBigView.setImageViewResource(R.id.imageView02_2, R.drawable.noti);
                    }
                }
            }
        }

        // Row 3 registers the button and the layer in the other order, which has the same effect
        // because both get the same PendingIntent.
        if (notificationItems.size() > 3) {
            if ((notificationItems.get(3).score / 90.0f) > 1.0f) {
                int pocetKolecek = (int) (notificationItems.get(3).score / 90);
                if(pocetKolecek > 0) {
                    idr = notificationItems.get(3).locationId;
                    btnText = simpleDateFormatShort.format(notificationItems.get(3).date);
                    intent = new Intent(this, ReceiverNotificationUI.class);
                    // add data to bundle
                    intent.putExtra("idDb", idr);
                    intent.putExtra("datetime", notificationItems.get(3).date.getTime());
                    pIntent = PendingIntent.getBroadcast(getBaseContext(), 3, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    notificationBigView.setTextViewText(R.id.btn_notif03, btnText + " " + notificationItems.get(3).locationName);
                    notificationBigView.setViewVisibility(R.id.notiLayer03, View.VISIBLE);
                    notificationBigView.setOnClickPendingIntent(R.id.btn_notif03, pIntent);
                    notificationBigView.setOnClickPendingIntent(R.id.notiLayer03, pIntent);
                    if(pocetKolecek > 0) {
                        notificationBigView.setImageViewResource(R.id.imageView03_0, R.drawable.noti);
                    }
                    if(pocetKolecek > 1) {
                        notificationBigView.setImageViewResource(R.id.imageView03_1, R.drawable.noti);
                    }
                    if(pocetKolecek > 2) {
                        notificationBigView.setImageViewResource(R.id.imageView03_2, R.drawable.noti);
                    }
                }
            }
        }

        // Row 4 uses request code 4 and the view ids ending in 04.
        if (notificationItems.size() > 4) {
            if ((notificationItems.get(4).score / 90.0f) > 1.0f) {
                int pocetKolecek = (int) (notificationItems.get(4).score / 90);
                if(pocetKolecek > 0) {
                    idr = notificationItems.get(4).locationId;
                    btnText = simpleDateFormatShort.format(notificationItems.get(4).date);
                    intent = new Intent(this, ReceiverNotificationUI.class);
                    // add data to bundle
                    intent.putExtra("idDb", idr);
                    intent.putExtra("datetime", notificationItems.get(4).date.getTime());
                    pIntent = PendingIntent.getBroadcast(getBaseContext(), 4, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    notificationBigView.setTextViewText(R.id.btn_notif04, btnText + " " + notificationItems.get(4).locationName);
                    notificationBigView.setViewVisibility(R.id.notiLayer04, View.VISIBLE);
                    notificationBigView.setOnClickPendingIntent(R.id.btn_notif04, pIntent);
                    notificationBigView.setOnClickPendingIntent(R.id.notiLayer04, pIntent);
                    if(pocetKolecek > 0) {
                        notificationBigView.setImageViewResource(R.id.imageView04_0, R.drawable.noti);
                    }
                    if(pocetKolecek > 1) {
                        notificationBigView.setImageViewResource(R.id.imageView04_1, R.drawable.noti);
                    }
                    if(pocetKolecek > 2) {
                        notificationBigView.setImageViewResource(R.id.imageView04_2, R.drawable.noti);
                    }
                }
            }
        }

        // Row 5 is the last one; items at index 6 and beyond are never shown, whatever
        // notificationMax holds.
        if (notificationItems.size() > 5) {
            if ((notificationItems.get(5).score / 90.0f) > 1.0f) {
                int pocetKolecek = (int) (notificationItems.get(5).score / 90);
                if(pocetKolecek > 0) {
                    idr = notificationItems.get(5).locationId;
                    btnText = simpleDateFormatShort.format(notificationItems.get(5).date);
                    intent = new Intent(this, ReceiverNotificationUI.class);
                    // add data to bundle
                    intent.putExtra("idDb", idr);
                    intent.putExtra("datetime", notificationItems.get(5).date.getTime());
                    pIntent = PendingIntent.getBroadcast(getBaseContext(), 5, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    notificationBigView.setTextViewText(R.id.btn_notif05, btnText + " " + notificationItems.get(5).locationName);
                    notificationBigView.setViewVisibility(R.id.notiLayer05, View.VISIBLE);
                    notificationBigView.setOnClickPendingIntent(R.id.btn_notif05, pIntent);
                    notificationBigView.setOnClickPendingIntent(R.id.notiLayer05, pIntent);
                    if(pocetKolecek > 0) {
                        notificationBigView.setImageViewResource(R.id.imageView05_0, R.drawable.noti);
                    }
                    if(pocetKolecek > 1) {
                        notificationBigView.setImageViewResource(R.id.imageView05_1, R.drawable.noti);
                    }
                    if(pocetKolecek > 2) {
                        notificationBigView.setImageViewResource(R.id.imageView05_2, R.drawable.noti);
                    }
                }
            }
        }

        // All of this app's earlier notifications are cancelled before the check below, so an old
        // notification disappears even when no new one is posted.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        String CHANNEL_ID = "11123";

        // The post depends only on the top item, so if item 0 does not score above 90, nothing is
        // posted even if other rows were filled.
        if (notificationItems.size() > 0) {
            if ((notificationItems.get(0).score / 90.0f) > 1.0f) {
                Date now = new Date();
                String strDateLong = simpleDateFormatShort.format(now);
                strDateLong = simpleDateFormatLong.format(now);

                notificationBigView.setTextViewText(R.id.textViewTime, strDateLong);
                notificationSmallView.setTextViewText(R.id.textViewTime, strDateLong);

                // From API 26 a notification needs a channel; the channel is created with low
                // importance on every post, and creating it again with the same id is accepted by
                // NotificationManager.
                if (Build.VERSION.SDK_INT >= 26) {
                    String CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                    builder.setChannelId(CHANNEL_ID);
                    builder.setStyle(new Notification.DecoratedCustomViewStyle());
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                // Auto-cancel removes the notification once its body is tapped; the custom views
                // are attached after build() through the legacy public fields.
                Notification notification = builder.setContentTitle("WXC Pro ")
                        .setContentText("Possibilities of flight.")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pIntentLogin)
                        .setAutoCancel(true)
                        .build();

                // Add expanded RemoteViews to Notification
                notification.bigContentView = notificationBigView;

                // Add collapsed RemoteViews to Notification
                notification.contentView = notificationSmallView;

                // With this flag, a repeated post under the same id 1 updates the notification
                // without alerting the user again.
                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                // Send notification to the notification bar
                notificationManager.notify(1, notification);
            }
        }

        // Emptied here so that items from this run are not shown again on the next one.
        notificationItems.clear();
    }

    /**
     * Sorting must come first, because showNotification reads items by index and assumes the best
     * score is at index 0.
     */
    private void finishUpdate() {
        this.sortItems();
        this.showNotification();
    }


    /**
     * JobIntentService requires one fixed job id per service class, so every caller gets id 1000.
     */
    static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, SchedulerUpdaterService8.class, 1000, intent);

    }

    /**
     * Handles one location: it downloads the forecast in the background and stores all three model
     * blocks, then reports back on the main thread where it updates progress and the pending list.
     */
    public class WeatherLoadTask extends AsyncTask<Double, Integer, Boolean> {

        double lat = 0.0;
        double lon = 0.0;
        double locationId = 0.0;
        String lastMessage = "";
        /**
         * Each task has its own builder. storeGfsData adds scores to its items per day interval,
         * and onPostExecute copies them into notificationItems.
         */
        ForecastBuilder forecast = new ForecastBuilder();

        @Override
        public void onPreExecute() {
        }

        /**
         * The parameters are latitude, longitude and location id, in that order, with the id
         * passed as a double. It returns false only when the download fails, and true when the
         * data was stored or the fetch was skipped.
         */
        @Override
        protected Boolean doInBackground(Double... params) {
            this.lat = params[0].doubleValue();
            this.lon = params[1].doubleValue();
            this.locationId = params[2].doubleValue();
            // The location id went through a double, which holds whole numbers exactly up to 2^53,
            // so casting back to long gives the original id.
            String lastUpdate = weatherStore.getLastUpdate((long)locationId);

            // Location-change and manual runs always fetch. A scheduled run fetches only if the
            // location has a stored last-update value and it differs from the server's; a location
            // without a stored value is skipped.
            if (updateType == typeLocationChange ||
                    updateType == typeManual ||
                    (lastUpdate != null && lastUpdate.equals(lastUpdateServer) == false)) {
                ExcWeather wout;
                wout = this.fetchWeather(this.lat, this.lon);
                // A failed download leaves the stored data untouched, and onPostExecute then adds
                // none of this task's items.
                if (wout == null)
                    return false;
                forecast.locationId = (long)locationId;
                lastMessage = this.storeAll((long)locationId, wout);
                // Writes the shared service field from a background thread, so with several tasks
                // the last one to get here wins.
                message = wout.getMessage();
                Log.i(logTag, "message:" + message);
            } else {
                Log.i(logTag, "id/lastUpdate:" + locationId + " " + lastUpdate + " " + lastUpdateServer + " neupdatoval jsem");
            }

            return true;
        }

        /**
         * Stores the ICON block hour by hour and then its model info with model code 1. It returns
         * lastMessage unchanged.
         */
        private String storeIconData(long locationId, ExcWeather wout) {
            short years = wout.year;
            short months = wout.month;
            short days = wout.day;
            short hours = wout.hour;
            int i;
            float offsetUTC = wout.getLocalTime();
            for (i = 0; i < wout.getExcIcon().hours; i++) {
                // Fills a zero gust in an interior hour with the mean of its neighbours, for
                // example 10 and 15 give (short) 12.5 = 12. The first and last hours are never
                // changed. The fix is made in the ExcWeather arrays before they are stored, so the
                // next hour sees the value that was just filled in.
                if ((i > 0) &&
                        (i < wout.getExcIcon().hours - 1) &&
                        (wout.getExcIcon().gust[i] == 0)) {
                    wout.getExcIcon().gust[i] = (short)((wout.getExcIcon().gust[i - 1] +
                            wout.getExcIcon().gust[i + 1]) / 2.0);
                }
                weatherStore.insertIconHour(locationId, i, wout.getExcIcon());
                weatherStore.insertIconLevels(locationId, i, wout.getExcIcon());
            }
            int komprimovano = 0;
            // The compression value is always 0 here. Model code 1 separates this block's info row
            // from GFS (0) and CMC (2) under the same location.
            weatherStore.insertModelInfo(locationId, wout.getExcIcon().surface, years, months, days, hours, offsetUTC, komprimovano, 1, wout.getExcIcon().levels);
            return this.lastMessage;
        }


        /**
         * Stores the GFS block and, alongside it, adds each hour's day or night result from
         * insertGfsLevels to the score of the forecast item for its local day. It returns the
         * location name from the weather summary.
         */
        private String storeGfsData(long locationId, ExcWeather wout) {
            ExcGfs wGfs;
            wGfs = wout.getExcGfs();
            short years = wout.year;
            short months = wout.month;
            short days = wout.day;
            short hours = wout.hour;
            int i;
            float offsetUTC = wout.getLocalTime();
            // The start time must be set before the loop, so that the builder's items line up with
            // the local days counted below.
            this.forecast.setStartTime(years, months, days, hours, offsetUTC);
            // 3-hour slot of the local day in which the forecast starts
            i = (((int)offsetUTC + (int)hours + 24) % 24) / 3;

            // The summary is dereferenced for every GFS hour, so it must exist for the location
            // whenever the block has hours.
            WeatherSummary wi = weatherStore.getWeatherSummary(locationId);
            for (int hourIndex = 0; hourIndex < wGfs.hours; hourIndex++) {
                int interval, daynight;
                // Eight slots make one local day. With an offset of 2 and a start hour of 6, i
                // starts at (2+6+24)%24/3 = 2, so hours 0 to 5 go to item 0 and the next eight go
                // to item 1. The interval must stay below the size of forecast.items.
                interval = (int)(i / 8.0f);
                weatherStore.insertGfsHour(locationId, hourIndex, wGfs);
                // The value returned is added straight to the score that showNotification later
                // divides by 90.
                daynight = weatherStore.insertGfsLevels(locationId, hourIndex, wGfs, wi, notificationMax, interval, offsetUTC, hours);
                this.forecast.items.get(interval).score += daynight;
                this.forecast.items.get(interval).locationId = locationId;
                // The chained assignment sets the item's name and lastMessage together, so after
                // the loop lastMessage holds the location name.
                lastMessage = this.forecast.items.get(interval).locationName = wi.name;
                i++;
            }

            int komprimovano = 0;
            // Model code 0 marks the GFS info row.
            weatherStore.insertModelInfo(locationId, wGfs.surface, years, months, days, hours,
                    offsetUTC, komprimovano, 0,
                    wGfs.levels);
            return this.lastMessage;
        }


        /**
         * Stores the CMC block hour by hour and then its info row with model code 2; it returns
         * lastMessage unchanged.
         */
        private String storeCmcData(long locationId, ExcWeather wout) {
            short years = wout.year;
            short months = wout.month;
            short days = wout.day;
            short hours = wout.hour;
            int i;
            float offsetUTC = wout.getLocalTime();
            for (i = 0; i < wout.getExcCmc().hours; i++) {
                weatherStore.insertCmcHour(locationId, i, wout.getExcCmc());
                weatherStore.insertCmcLevels(locationId, i, wout.getExcCmc());
            }
            int komprimovano = 0;
            weatherStore.insertModelInfo(locationId, wout.getExcCmc().surface, years, months, days, hours, offsetUTC, komprimovano, 2, wout.getExcCmc().levels);
            return this.lastMessage;
        }


        /**
         * Replaces a location's hourly data and model info inside one transaction, so the deletes
         * and all three inserts are committed together. With a non-empty GFS block, the result is
         * the location name set in storeGfsData.
         */
        private String storeAll(long locationId, ExcWeather wout) {
            // The order matters: old rows must be deleted before the new ones go in, or this
            // location would end up with two sets.
            weatherStore.db.beginTransaction();
            weatherStore.deleteHourlyData(locationId);
            weatherStore.deleteModelInfo(locationId);
            lastMessage = this.storeIconData(locationId, wout);
            lastMessage = this.storeGfsData(locationId, wout);
            lastMessage = this.storeCmcData(locationId, wout);

            weatherStore.insertCount = 0;
            // Marking the transaction successful before endTransaction is what makes the changes
            // permanent.
            weatherStore.db.setTransactionSuccessful();
            weatherStore.db.endTransaction();

            return this.lastMessage;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }


        /**
         * Runs on the main thread once for each task. Holding the pendingLocationIds lock, it
         * counts the task, removes its id and reports progress. The task that empties the list
         * ends the run: it broadcasts the location change, shows the notification unless this is a
         * location change, and closes the store.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            // The id is stored as a double extra, so receivers must read "locationID" as a double.
            // Because the Intent is shared, the values broadcast are those of the task that
            // finished last.
            locationIntent.putExtra("locationID", this.locationId);
            locationIntent.putExtra("locationLat", lat);
            locationIntent.putExtra("locationLon", lon);
            // The same lock is held while loadAllLocations starts its tasks, so no task can empty
            // the list before every id has been added.
            synchronized (pendingLocationIds) {
                finishedCount++;
                if(pendingLocationIds != null) {
                    // The cast to long boxes the id to Long, so List.remove(Object) removes the
                    // matching element rather than treating the number as an index.
                    pendingLocationIds.remove((long) locationId);
                }
                broadcastProgress();
                if (result) {
                    // A skipped fetch also returns true, so on that path the builder's items are
                    // added without any stored scores.
                    notificationItems.addAll(forecast.getItems());
                }

                if( pendingLocationIds != null) {
                    // Only the task that empties the list gets past this check, so the end-of-run
                    // steps happen once per batch.
                    if (pendingLocationIds.size() == 0) {
                        appContext.sendBroadcast(locationIntent);
                        // A location change refreshes one location only, so no notification is
                        // built for it.
                        if (updateType != typeLocationChange) {
                            finishUpdate();
                        }
                        // The store opened in onHandleWork is closed here by the last task, not by
                        // the service.
                        weatherStore.close();
                    }
                }
            }
        }

        /**
         * Downloads the forecast for a point as a GZIP-compressed Java-serialized ExcWeather.
         * Every failure is logged and returns null.
         */
        public ExcWeather fetchWeather(double lat, double lon) {
            String strLat, strLon;
            try {
                // The coordinates are rounded to two decimals with the default locale, so 49.1234
                // may come out as "49,12".
                strLat = String.format("%.2f", lat);
                strLon = String.format("%.2f", lon);
            } catch (NullPointerException npe) {
                Log.e(logTag, "NullPointerException");
                return null;
            } catch (NumberFormatException nfe) {
                Log.e(logTag, "NumberFormatException");
                return null;
            }

            String myURL = "http://[server]/ProxyWeathi63/GetWeaher60?lat=[lat]&lon=[lon]";
            myURL = myURL.replace("[server]", "weather-server.example:8080");
            myURL = myURL.replace("[lat]", strLat);
            myURL = myURL.replace("[lon]", strLon);
            // Turns a locale's decimal comma back into a dot, so "49,12" becomes "49.12" in the
            // query.
            myURL = myURL.replace(",", ".");
            try {
                URL url = new URL(myURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Turning on output makes HttpURLConnection send a POST; the ObjectOutputStream
                // constructor writes its stream header into that body.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setConnectTimeout(30001);
                // The output stream is opened before the input stream is read, because the request
                // body is sent when the response is first read.
                ObjectOutputStream oos = new ObjectOutputStream(conn.getOutputStream());
                // The response must be GZIP-compressed; anything else throws ZipException, which
                // returns null.
                GZIPInputStream gzin = new GZIPInputStream(conn.getInputStream());
                ObjectInputStream ois = new ForecastInputStream(gzin);
                ExcWeather wout = (ExcWeather) ois.readObject();
                oos.close();
                ois.close();
                Log.i(logTag, "update:" + myURL);
                return wout;
            } catch (ConnectException ce) {
                Log.e(logTag, "connect failed: ENETUNREACH (Network is unreachable)");
                ce.printStackTrace();
                return null;
            } catch (FileNotFoundException ne) {
                Log.e(logTag, "connect failed: (nevalidni  lokace):" + myURL);
                ne.printStackTrace();
                return null;
            } catch (ClassNotFoundException ne) {
                Log.e(logTag, "ClassNotFoundException");
                ne.printStackTrace();
                return null;
            } catch (MalformedURLException ne) {
                Log.e(logTag, "MalformedURLException");
                ne.printStackTrace();
                return null;
            } catch (StreamCorruptedException ne) {
                Log.e(logTag, "StreamCorruptedException");
                ne.printStackTrace();
                return null;
            } catch (OptionalDataException ne) {
                Log.e(logTag, "OptionalDataException");
                ne.printStackTrace();
                return null;
            } catch (ZipException ne) {
                Log.e(logTag, "ZipException");
                ne.printStackTrace();
                return null;
            } catch (IOException ne) {
                Log.e(logTag, "IOException");
                ne.printStackTrace();
                return null;
            } catch (Exception ne) {
                Log.e(logTag, "Exception");
                ne.printStackTrace();
                return null;
            }

        }
    }



    /**
     * Starts one task for a single location unless its id is already pending. It is used for
     * location changes, and its task is not added to loadTasks, so no caller waits for it.
     */
    public void loadLocation(long locationID, double lat, double lon) {
        // The id is added under the same lock that onPostExecute takes, so the check and the add
        // happen together.
        synchronized (pendingLocationIds) {
            boolean exist = false;
            if( pendingLocationIds != null) {
                if( pendingLocationIds != null && pendingLocationIds.contains(locationID)) {
                    exist = true;
                }
            }

            if (exist == false) {
                pendingLocationIds.add(locationID);
                if (Build.VERSION.SDK_INT >= 11) {
                    // Runs on the shared AsyncTask pool rather than the service's executor.
                    new WeatherLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lat, lon, (double) locationID);
                } else {
                    new WeatherLoadTask().execute(lat, lon, (double) locationID);
                }
            }
        }
    }


    /**
     * Fetches the server's last-update text with a GET and returns the response lines joined
     * without line breaks. On failure it returns a short error text that starts with
     * "IOException", "SecurityException" or "SSLException", which onHandleWork uses to decide
     * whether to retry.
     */
    public String fetchLastUpdate() {
        String myURL = "http://[server]/ProxyWeathi63/GetLastUpdate?c=w6.030";
        myURL = myURL.replace("[server]", "weather-server.example:8080");
        StringBuffer response = new StringBuffer();
        try {
            URL obj = null;
            obj = new URL(myURL);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // optional default is GET
            con.setRequestMethod("GET");

            //add request header
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setConnectTimeout(10000);

            // For a 404 or 410 reply, getInputStream throws FileNotFoundException, which returns
            // "IOException 2"; other error codes reach the general IOException branch.
            int responseCode = con.getResponseCode();
            Log.i(logTag, "getLastUpdateServer:" + myURL + " " + responseCode);

            BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
            String inputLine;

            // Joining the lines without line breaks gives a single string that can be compared
            // directly with the stored "set_last_update".
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            con.disconnect();

        } catch (ConnectException ce) {
            Log.e(logTag, "connect failed: ENETUNREACH (Network is unreachable)");
            Log.e(logTag, ce.getMessage());
            ce.printStackTrace();
            return "IOException 1";
        } catch (FileNotFoundException e) {
            Log.e(logTag, "connect failed: (nevalidni lokace):" + myURL);
            Log.d(logTag, e.getMessage());
            e.printStackTrace();
            return "IOException 2";
        } catch (MalformedURLException e) {
            Log.e(logTag, "MalformedURLException");
            Log.e(logTag, e.getMessage());
            e.printStackTrace();
            return "IOException 4";
        } catch (StreamCorruptedException e) {
            Log.e(logTag, "StreamCorruptedException");
            Log.e(logTag, e.getMessage());
            e.printStackTrace();
            return "IOException 5";
        } catch (OptionalDataException e) {
            Log.e(logTag, "OptionalDataException");
            Log.e(logTag, e.getMessage());
            e.printStackTrace();
            return "IOException 6";
        } catch (SecurityException se) {
            Log.e(logTag, "SecurityException: " + myURL);
            Log.e(logTag, se.getMessage());
            se.printStackTrace();
            return "SecurityException 7";
        } catch (SSLException ssle) {
                Log.e(logTag, "SSLException: " + myURL);
                Log.e(logTag, ssle.getMessage());
                ssle.printStackTrace();
                return "SSLException 8";
        } catch (IOException e) {
            Log.e(logTag, "failed to connect to: " + myURL);
            Log.e(logTag, e.getMessage());
            e.printStackTrace();
            return "IOException 20";
        }

        // An empty body gives an empty string, which is compared like any other value.
        return response.toString();

    }


    /**
     * Sorts notificationItems from highest to lowest score, so scores 120, 300 and 95 become 300,
     * 120, 95.
     */
    public void sortItems() {
        Collections.sort(notificationItems, new Comparator<ForecastItem>() {
            @Override
            public int compare(ForecastItem int1, ForecastItem int2) {
                int value1 = 0;
                int value2 = 0;
                value1 = int1.score;
                value2 = int2.score;
                // Subtracting the first score from the second gives a descending order.
                return value2 - value1;
            }
        });
    }

    /**
     * Runs on the JobIntentService worker thread. It reads the request, starts the needed
     * downloads and blocks until their background work ends. The end-of-run steps still happen
     * later on the main thread in onPostExecute.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        long myLocationID = 0;
        double myLat = 0.0;
        double myLon = 0.0;

        Bundle b;
        b = intent.getExtras();
        // Items from an earlier run would otherwise appear in this run's notification.
        notificationItems.clear();
        this.weatherStore = WeatherStore.getInstance();
        this.weatherStore.open();
        // Without extras every value keeps its default, so the request counts as a scheduled run
        // for location id 0.
        if (b != null) {
            this.updateType = b.getInt("updateType", 0);
            myLat = b.getDouble("lat", 0);
            myLon = b.getDouble("lon", 0);
            myLocationID = b.getLong("idr", 0);
        }

        // A location change returns at once without waiting, because its task is not in loadTasks.
        if (updateType == typeLocationChange) {
            loadLocation(myLocationID, myLat, myLon);
            this.stopSelf();
            return;
        }

        // Cleared so that a value from an earlier run on this instance is not reused; a manual run
        // does not fetch it.
        lastUpdateServer = "";
        notificationMax = prefs.getInt("settings_notification_max", 4);
        // Up to five attempts, with a 20-second pause after each failure that contains
        // "IOException". An SSL or security failure text ends the loop at once and is kept as the
        // server value.
        if (updateType == typeScheduled) {
            for (int i = 0; i < 5; i++) {
                try {
                    lastUpdateServer = fetchLastUpdate();
                    lastUpdateStored = prefs.getString("set_last_update", "0");
                    Log.d(logTag, "lastUpdateServer:" + lastUpdateServer);
                    // After five failures the error text stays in lastUpdateServer; it differs
                    // from any normal stored value, so loadAllLocations still runs.
                    if (lastUpdateServer.contains("IOException")) { //retry
                        Thread.sleep(1000 * 20);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        // Manual runs always reload. Scheduled runs reload only when the stored and server texts
        // differ.
        if (lastUpdateStored.equals(lastUpdateServer) == false || updateType == typeManual) {
            Log.d(logTag, "provadim getLastData():" + lastUpdateServer + "/" + lastUpdateStored);
            this.loadAllLocations();

        } else {
            Log.d(logTag, "neprovadim getLastData():" + lastUpdateServer + "/" + lastUpdateStored);
            //nic nedelej, je aktualni
        }
        // the job ends when onHandleWork returns: wait until every location is fetched and stored
        for (AsyncTask<Double, Integer, Boolean> task : loadTasks) {
            try {
                task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadTasks.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Runs before any request is handled. It sets up the WeatherStore singleton that onHandleWork
     * and onStartCommand fetch with getInstance, along with the preferences and editor.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        WeatherStore.initializeInstance(new WeatherDbHelper(appContext));
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefsEditor = prefs.edit();

    }

    /**
     * Clears the finished counter so that a later instance does not inherit a partial count.
     */
    @Override
    public void onDestroy() {
        finishedCount = 0;
        super.onDestroy();
    }


    /**
     * Called only when the service is started directly. It repeats onHandleWork's extras parsing
     * and dispatches a location change itself; the pending-id check in loadLocation keeps a second
     * task for the same id from starting while the first is pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long myLocationID = 0;
        double myLat = 0.0;
        double myLon = 0.0;

        Bundle b;
        b = intent.getExtras();
        notificationItems.clear();
        this.weatherStore = WeatherStore.getInstance();
        this.weatherStore.open();
        if (b != null) {
            this.updateType = b.getInt("updateType", 0);
            myLat = b.getDouble("lat", 0);
            myLon = b.getDouble("lon", 0);
            myLocationID = b.getLong("idr", 0);
        }

        if (updateType == typeLocationChange) {
            loadLocation(myLocationID, myLat, myLon);
            this.stopSelf();
        }

        // The superclass queues the intent for onHandleWork. START_NOT_STICKY means the system
        // does not restart the service after killing it.
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Resets progress to 0, broadcasts it, then starts one task per saved location on the
     * service's executor. Ids that are still pending are skipped.
     */
    public void loadAllLocations() {
        percentDone = 0.0f;
        prefsEditor.putInt("set_percent_service", (int)percentDone);
        prefsEditor.commit();
        percentIntent.putExtra("set_percent_service", (int) percentDone);
        sendBroadcast(percentIntent);
        long locationID = 0;
        double locationLat = 0.0;
        double locationLon = 0.0;
        List<LocationItem> locations = weatherStore.getLocations();

        // totalCount counts every saved location, including any skipped because its id is still
        // pending from an earlier request.
        totalCount = locations.size();
        percentStep = 0.0f;
        // With no locations the step stays 0, no task starts and the loop below does nothing.
        if (locations.size() > 0) {
            percentStep = 100.0f / locations.size();
        }

        // the tasks end on the main thread: they take their id off only once every task is started
        synchronized (pendingLocationIds) {
            for (int i = 0; i < locations.size(); i++) {
                locationID = (long)locations.get(i).getId();
                locationLat = locations.get(i).getLat();
                locationLon = locations.get(i).getLon();
                boolean exist = false;
                if( pendingLocationIds != null) {
                    if( pendingLocationIds != null && pendingLocationIds.contains(locationID)) {
                        exist = true;
                    }
                }
                if (exist == false) {
                    pendingLocationIds.add(locationID);
                    if (Build.VERSION.SDK_INT >= 11) {
                        loadTasks.add(new WeatherLoadTask().executeOnExecutor(executor, locationLat, locationLon, (double) locationID));
                    } else {
                        loadTasks.add(new WeatherLoadTask().execute(locationLat, locationLon, (double) locationID));
                    }
                }
            }
        }
    }


}
