/*
 * Refreshes stored forecasts from four weather models (GFS, ICON, CMC, ECM) for the saved
 * locations, as a queued background job. onHandleWork reads the update type and coordinates from
 * the intent. For a single location it starts one fetch task. Otherwise it may first poll a status
 * endpoint for each model's latest run time, then starts one WeatherFetchTask per location and
 * blocks until all have run. Each task downloads gzipped serialized model objects and replaces
 * that model's rows for the location in one database transaction. Completions are counted under
 * the static runningLocationIds lock, which drives progress broadcasts, closing the database and
 * posting the highest-scoring day notifications.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.aero.chart.NotificationPosterKt;
import app.astro.DayEntry;
import app.astro.DayTimeline;
import app.astro.Location;
import app.astro.NotificationSettings;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import origo.weathi.model.ExcCmc;
import origo.weathi.model.ExcEcm;
import origo.weathi.model.ExcGfs;
import origo.weathi.model.ExcIcon;

import db.DatabaseHelper;
import weather.db.WeatherDatabase;

/**
 * Settings, database, the reused broadcast intents and the progress counters live in instance
 * fields shared by the job thread and the WeatherFetchTask callbacks. Every change to
 * asyncTaskCount and runningLocationIds happens inside a block synchronized on runningLocationIds.
 */
public class SchedulerUpdaterServiceModelsAutonom extends JobIntentService {
    private static String TAG="SchedulerUpdaterServiceModelsAutonom";
    private final String serverUrl="http://weather-proxy.example:8080";
    private final int typeNone=0;
    private final int typeExplicitAll=1;
    private  final int typeExplicitOne=2;
    private final int typeBackground=3;
    /**
     * Set from the "updateType" extra of each work item and read later by the fetch tasks on
     * worker threads. A task therefore sees whatever type is current when it runs, not when it was
     * started.
     */
    private int updateType=typeNone;
    /**
     * Number of started fetch tasks whose onPostExecute has not yet run. updateProgress treats
     * zero as the end of the whole update.
     */
    private int asyncTaskCount = 0;
    private int locationCount = 0;
    /**
     * Running progress in percent. Each finished task adds percentStep, which updateAllLocations
     * sets to 100 divided by the number of locations.
     */
    private float percent=0;
    private float percentStep=0;
    private int statusPrediction = 0;
    private String statusMessage="";
    /**
     * Static, so it is shared by every instance of the service. It lists the ids of locations
     * whose fetch is in flight, so a second request for the same id is skipped until onPostExecute
     * removes it.
     */
    static List<Long> runningLocationIds = new ArrayList<>();
    /**
     * Tasks started by updateAllLocations, kept so onHandleWork can wait on each one before the
     * job returns. Single-location tasks are not added here.
     */
    private final List<WeatherFetchTask> fetchTasks = new ArrayList<>();
    private Intent percentIntent = null;
    private Intent lastUpdateIntent = null;
    private Intent locationIntent = null;
    private Context context = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    WeatherDatabase database;
    /**
     * Latest model run times from fetchStatusModels, one per model. Background tasks compare them
     * with the dates stored for each location. They stay empty when the status request fails or a
     * key is missing, and an empty string then differs from any non-empty stored date.
     */
    private String gfsUpdateTime="";
    private String iconUpdateTime="";
    private String cmcUpdateTime="";
    private String ecmUpdateTime="";

    private String changeLocationAction="changeLocation";
    private String percentAction="PercentUpdate";
    private String lastUpdateAction="LastUpdate";

    /**
     * Day summaries collected from finished tasks. They are sorted by score and posted once the
     * last running location completes, then cleared.
     */
    public List<DayEntry> notifications=new ArrayList<>();
    /**
     * Refreshed from the "settings_notification_max" preference, default 4, on every
     * multi-location run. It is passed to insertGfsHours for every GFS hour row.
     */
    private int maxNotifications=4;

    /**
     * Runs the tasks of updateAllLocations. Single-location updates use AsyncTask's shared pool
     * instead.
     */
    ThreadPoolExecutor executor;

    public SchedulerUpdaterServiceModelsAutonom() {
        super();
        // Six core and six maximum threads over an unbounded queue: at most six locations download
        // at once and the rest wait in the queue. With allowCoreThreadTimeOut, even core threads
        // end after 60 idle seconds instead of lingering after the job.
        executor = new ThreadPoolExecutor(6, 6, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
        executor.allowCoreThreadTimeOut(true);
        // Created once and reused for every broadcast. Extras are overwritten in place, so each
        // send carries the latest values of all extras ever put on that intent.
        percentIntent = new Intent(percentAction);
        lastUpdateIntent = new Intent(lastUpdateAction);
        locationIntent = new Intent(changeLocationAction);
    }

    /**
     * Called from onPostExecute under the runningLocationIds lock once per finished task. It
     * stores and broadcasts the rounded-up progress. Three locations give a step of about 33.33,
     * so the first two calls send 34 and 67.
     */
    private void updateProgress(){
        prefsEditor.putInt("pref_status_prediction", statusPrediction);
        prefsEditor.putString("pref_message_prediction", statusMessage);
        percent+=percentStep;
        // Math.ceil means any partial step already shows as the next whole percent, so progress
        // never reads 0 after a task has finished.
        int percentInt = (int) Math.ceil(percent);
        prefsEditor.putInt("set_percent_service", percentInt);
        prefsEditor.apply();
        prefsEditor.commit();
        percentIntent.putExtra("set_percent_service", percentInt);
        sendBroadcast(percentIntent);
            Log.v(TAG, "percent:" + percent+" "+asyncTaskCount);
        // Zero means this was the last outstanding task. The final percent and a completion
        // timestamp are broadcast and saved, and the database opened in onHandleWork or
        // onStartCommand is closed.
        if (asyncTaskCount == 0) {
                Log.v(TAG, "postUpdatePreferences:" + percent + " " + locationCount + " " + gfsUpdateTime + " " + iconUpdateTime + " " + cmcUpdateTime + " " + ecmUpdateTime);
            percentIntent.putExtra("set_percent_service", percentInt);
            sendBroadcast(percentIntent);
            long updateTimestamp = System.currentTimeMillis();
            lastUpdateIntent.putExtra("update_timestamp", updateTimestamp);
            sendBroadcast(lastUpdateIntent);
            prefsEditor.putLong("update_timestamp", updateTimestamp);
            prefsEditor.putInt("set_percent_service", percentInt);
            prefsEditor.apply();
            prefsEditor.commit();
                Log.i(TAG, "closDatabase: asyncTaskCount  " + asyncTaskCount);
            // Closing here ends the database session for this run. Any later database use in this
            // service must happen before the count reaches zero.
            database.closeDatabase("Scheduler");
        }
    }

    /**
     * Hands every collected day entry to the notification poster in list order, then empties the
     * list so the next run starts fresh.
     */
    private void createNotifications(){
            Log.v(TAG, "createAllNotifications:");
        NotificationPosterKt.postNotifications(getApplicationContext(), notifications);
        notifications.clear();

    }

    /**
     * Sorting must come first so the poster receives the highest-scoring days at the front.
     */
    private void finishAndNotify() {
        sortNotifications();
        createNotifications();
    }

    /**
     * Queues the intent as work for this service under job id 1000. The "updateType", "lat", "lon"
     * and "idr" extras on the intent choose what onHandleWork does.
     */
    static void enqueueUpdate(Context context, Intent intent) {
            Log.v(TAG, "enqueueWork.....");
        JobIntentService.enqueueWork(context,
                SchedulerUpdaterServiceModelsAutonom.class, 1000,
                intent);
    }

    /**
     * Reads one line from the status endpoint and parses it as JSON with objects "gfs", "icg",
     * "cmc" and "ecm", each holding a "time" string, into the four update-time fields. It returns
     * that line, or a short error tag. onHandleWork retries only while the returned text contains
     * "IOException".
     */
    public String fetchStatusModels() {
        String requestPoint="ProxyWeathi70/GetStatusModels?c=w7.001";

        String postRequest=String.format("%s/%s",serverUrl,requestPoint);
        StringBuffer response =new StringBuffer("");
        try {
            URL url = new URL(postRequest);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(30000);
            // For an HTTP error status such as 404, getInputStream on the next line throws
            // FileNotFoundException, which maps to "IOException 2".
            int responseCode = connection.getResponseCode();
                Log.v(TAG, "getLastUpdateServerAutonomous:" + postRequest + " "+responseCode);
            BufferedReader inp =new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            // Only the first line of the body is read, so the JSON must arrive on a single line.
            inputLine = inp.readLine();
            if (inputLine != null) {
                response .append(inputLine);}
            inp.close();
            connection.disconnect();

            try {
                // Fields are assigned one by one. If, say, the "cmc" key is missing, the gfs and
                // icg times are already updated while cmc and ecm keep their cleared empty values.
                // The JSONException is only printed, and the method still returns the response.
                JSONObject jsonObject = new JSONObject(inputLine);
                gfsUpdateTime = jsonObject.getJSONObject("gfs").getString("time");
                iconUpdateTime= jsonObject.getJSONObject("icg").getString("time");
                cmcUpdateTime= jsonObject.getJSONObject("cmc").getString("time");
                ecmUpdateTime= jsonObject.getJSONObject("ecm").getString("time");
                    Log.v(TAG, String.format("JSONObject statusModels: gfs:%s icg:%s cmc:%s ecm:%s",gfsUpdateTime,iconUpdateTime,cmcUpdateTime,ecmUpdateTime));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        catch (ConnectException connectExc) {
            Log.e(TAG, "connect failed: ENETUNREACH (Network is unreachable)");
            Log.e(TAG, connectExc.getMessage());
            connectExc.printStackTrace();
            return "IOException 1";
        }
        catch (FileNotFoundException  notFoundExc) {
            Log.e(TAG, "connect failed: (nevalidni lokace):" + postRequest);
            Log.d(TAG, notFoundExc.getMessage());
            notFoundExc.printStackTrace();
            return "IOException 2";
        }
        catch (MalformedURLException urlExc) {
            Log.e(TAG, "MalformedURLException");
            Log.e(TAG, urlExc.getMessage());
            urlExc.printStackTrace();
            return "IOException 4";
        }
        catch (StreamCorruptedException streamExc) {
            Log.e(TAG, "StreamCorruptedException");
            Log.e(TAG, streamExc.getMessage());
            streamExc.printStackTrace();
            return "IOException 5";
        }
        catch (OptionalDataException optionalExc) {
            Log.e(TAG, "OptionalDataException");
            Log.e(TAG, optionalExc.getMessage());
            optionalExc.printStackTrace();
            return "IOException 6";
        }
        catch (SecurityException securityExc) {
            Log.e(TAG, "SecurityException: "+ postRequest);
            Log.e(TAG, securityExc.getMessage());
            securityExc.printStackTrace();
            // This tag lacks "IOException", so the retry loop in onHandleWork stops after a
            // security failure instead of trying again.
            return "SecurityException 7";
        }
        catch (SSLException sslExc) {
            Log.e(TAG, "SSLException: " + postRequest);
            Log.e(TAG, sslExc.getMessage());
            sslExc.printStackTrace();
            // As with the security case, "SSLException 8" does not contain "IOException", so TLS
            // failures end the retries.
            return "SSLException 8";
        }
        catch (IOException ioExc) {
            // SSLException, ConnectException and FileNotFoundException are subclasses of
            // IOException, so Java requires their catches to come before this one. Any other I/O
            // failure lands here as "IOException 20".
            Log.e(TAG, "failed to connect to: "+postRequest);
            Log.e(TAG, ioExc.getMessage());
            ioExc.printStackTrace();
            return "IOException 20";
        }
        return response.toString();
    }

    /**
     * Sorts notifications in place by descending score.
     */
    public void sortNotifications() {
        Collections.sort(notifications, new Comparator<DayEntry>() {
            @Override
            public int compare(DayEntry entry, DayEntry entry1) {
                // Returns a positive value when the second entry scores higher, so that entry
                // moves forward: scores 5 and 9 give 4, putting 9 first.
                return entry1.score-entry.score;
            }
        });
    }


    /**
     * Runs on the JobIntentService worker thread, and the job counts as finished when it returns.
     * The single-location type starts a task and returns at once. The other types optionally
     * refresh model times, start all locations and wait for their background work.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        BaseBundle extras = intent.getExtras();
        notifications.clear();
        // The database singleton is set up in onCreate, which always runs before work is handled.
        // It is opened here and closed by updateProgress after the last task.
        database = WeatherDatabase.getInstance();
        database.openDatabase("Scheduler onHandleWork");
        double lat=0;
        double lon=0;
        long locationId=0;

        if (extras != null) {
            // Missing extras fall back to type none and zero coordinates. A single-location
            // request without "idr" uses id 0.
            updateType = extras.getInt("updateType", typeNone);
            lat=extras.getDouble("lat", 0);
            lon=extras.getDouble("lon", 0);
            locationId=extras.getLong("idr", 0);
        }

        // The single task runs on AsyncTask's shared pool and is not awaited here. Its
        // onPostExecute still updates progress and closes the database.
        if (updateType == typeExplicitOne) {
            updateOneLocation(locationId, lat, lon);
            stopSelf();
            return;
        }

        // Clears the previous run's model times, so a failed status request leaves them empty and
        // background tasks refetch every model whose stored date is not empty.
        gfsUpdateTime="";
        iconUpdateTime="";
        cmcUpdateTime="";
        ecmUpdateTime="";
        // prefs is assigned in onCreate, which precedes this call.
        maxNotifications=prefs.getInt("settings_notification_max", 4);
        if (updateType == typeNone||updateType == typeBackground) {
            // up to five attempts, repeated only while the status request ends in an IOException
            for (int i = 0; i < 5; i++) {
                try {
                    // Action 1 with 100 percent is broadcast before each status attempt, then the
                    // thread pauses a second before the request.
                    percentIntent.putExtra("set_action_service", 1);
                    percentIntent.putExtra("set_percent_service", 100);
                    sendBroadcast(percentIntent);
                    Thread.sleep(1000);
                        Log.v(TAG, "receiverPercent: set_action_service:1");
                    // A failed attempt waits two more seconds, so five failures take about fifteen
                    // seconds before the update proceeds with empty model times.
                    if (fetchStatusModels().contains("IOException")) {
                        Thread.sleep(2000);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception, including an interrupted sleep, ends the retries at
                    // once.
                    break;
                }
            }
        }
        // Action 2 is not broadcast by itself. It goes out with the zero-percent broadcast inside
        // updateAllLocations, which reuses this intent.
        percentIntent.putExtra("set_action_service", 2);
        updateAllLocations();
        // Action 3 is sent once every task has been handed to the executor, not when they finish.
        percentIntent.putExtra("set_action_service", 3);
        sendBroadcast(percentIntent);
        // the job ends when onHandleWork returns: wait until every location is fetched and stored
        for (WeatherFetchTask task : fetchTasks) {
            try {
                // get returns when the task's doInBackground has returned. A failure or
                // interruption is printed and the wait moves on to the next task.
                task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Emptied so a later work item on this instance waits only on its own tasks.
        fetchTasks.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Prepares what every later step needs: the database singleton with its helper, and one shared
     * preferences editor used by updateProgress and updateAllLocations.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
        WeatherDatabase.initializeInstance(new DatabaseHelper(context));
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor=prefs.edit();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a start request on the main thread. A single-location request starts its fetch here,
     * then the intent is passed to JobIntentService's own handling. While that task is listed, a
     * repeat updateOneLocation for the same id returns early.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            Log.v(TAG, "onStartCommand.....");
        BaseBundle extras = intent.getExtras();
        notifications.clear();
        database = WeatherDatabase.getInstance();
        database.openDatabase("Scheduler onStartCommand");
        double lat=0;
        double lon=0;
        long locationId=0;

        if (extras != null ) {
            updateType = extras.getInt("updateType", typeNone);
            lat=extras.getDouble("lat", 0);
            lon=extras.getDouble("lon", 0);
            locationId=extras.getLong("idr", 0);
        }
        // Unlike onHandleWork, this path does not return after stopSelf, so super.onStartCommand
        // still runs for the same intent.
        if (updateType == typeExplicitOne ) {
            updateOneLocation(locationId, lat, lon);
            stopSelf();
        }

        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed, which getExtras above would not survive.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }

    /**
     * Resets progress to zero, loads the saved locations and starts one WeatherFetchTask per
     * location not already in flight. The tasks run on the six-thread executor. Progress, counting
     * and completion happen later in their onPostExecute.
     */
    public void updateAllLocations() {
        percent=0;
        prefsEditor.putInt("set_percent_service", (int) percent);
        prefsEditor.commit();
        percentIntent.putExtra("set_percent_service", (int) percent);
        sendBroadcast(percentIntent);
            Log.v(TAG, "percent:" + percent);

        List<Location> locs = database.getLocationsList("service getData");
        // An empty list triggers a reload from storage before giving up. If it is still empty, no
        // task starts, percentStep stays 0 and no further progress broadcasts follow.
        if (locs.isEmpty()){
            database.loadLocationsList();
            locs = database.getLocationsList("service getData locs is empty");
        }

        locationCount = locs.size();
        percentStep=0;
        if (locs.size() > 0) {
            // Four locations give a step of 25, so each finished task adds 25 percent.
            percentStep=100f / locs.size();
        }

        // the tasks end on the main thread: they take their id and count off only once every task is started
        synchronized (runningLocationIds) {
            for (int i = 0; i < locs.size(); i++) {
                double timestamp = locs.get(i).getTimestamp();
                double lat = locs.get(i).getLatitude();
                double lon = locs.get(i).getLongitude();

                // A location's timestamp serves as its id here, the same value onPostExecute later
                // removes from the list. Ids already listed, by this run or by a single-location
                // request, are skipped without counting.
                if (runningLocationIds != null && !runningLocationIds.contains((long) timestamp)) {
                    runningLocationIds.add((long) timestamp);
                    asyncTaskCount++;
                    WeatherFetchTask wt=new WeatherFetchTask();
                    // The id travels as the third double parameter and is cast back to long in the
                    // task. This keeps it exact only up to 2^53.
                    wt.executeOnExecutor(executor, lat, lon, (double) timestamp);
                    fetchTasks.add(wt);
                }
            }
        }
    }

    /**
     * Registers the id under the shared lock, then starts one task for it. If the id is already
     * running, it returns without starting anything or touching the counter.
     */
    public void updateOneLocation(long locId, double lat, double lon) {
        synchronized (runningLocationIds) {
            if (runningLocationIds != null && runningLocationIds.contains(locId)) return;
            runningLocationIds.add(locId);
            asyncTaskCount++;
        }
        WeatherFetchTask wt1=new WeatherFetchTask();
        // The task is started outside the lock. Its onPostExecute takes the same lock on the main
        // thread, so holding it here is not needed for the start itself.
        wt1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lat, lon, (double) locId);
        Log.v(TAG, "ddd: getDataOneLocation:" + locId);
    }


    /**
     * Downloads and stores forecasts for one location in doInBackground. It then reports
     * completion and hands its day summary over in onPostExecute. Each instance handles exactly
     * one location.
     */
    public class WeatherFetchTask extends AsyncTask<Double, Void, Boolean> {
        double lat=0;
        double lon=0;
        double locationId=0;
        /**
         * Holds the text returned by the latest store call. After a GFS store it is the location's
         * notification name, and the other models' save methods pass it through unchanged.
         */
        String resultMessage="noname";
        /**
         * Per-day scores built while GFS hours are saved. They are copied into notifications only
         * when doInBackground returns true.
         */
        DayTimeline summary =new DayTimeline();

        public WeatherFetchTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Expects latitude, longitude and location id, in that order. Explicit types fetch all
         * four models. Background and none fetch only models whose stored date differs from the
         * server's latest time. It returns true when anything was attempted for a background run
         * or any model arrived for an explicit run.
         */
        @Override
        protected Boolean doInBackground(final Double... params) {
            // A missing parameter returns false, so onPostExecute still counts the task off but
            // adds no notifications.
            if((params==null) || (params[0]==null) || (params[1]==null) || (params[2]==null)) {
                Log.e(TAG, "Background params == null");
                return false;
            }
            lat=params[0];
            lon= params[1];
            locationId=params[2];

            ExcGfs excGfs;
            ExcIcon excIcon;
            ExcCmc excCmc;
            ExcEcm excEcm;

            // All four downloads finish before any storing begins. Each model that arrived
            // replaces its own rows, independently of the others.
            if(updateType == typeExplicitOne||updateType == typeExplicitAll) {
                excGfs = fetchGfs(lat, lon);
                excIcon = fetchIcon(lat, lon);
                excCmc = fetchCmc(lat, lon);
                excEcm = fetchEcm(lat, lon);
                // Set only in this branch and the GFS branch below.
                summary.locationId=(long) locationId;

                    Log.v(TAG, "Background top update UPDATE_EXPLICIT_ONE || UPDATE_EXPLICIT_ALL : "+updateType+" "+resultMessage+" "+locationId);
                if (excGfs != null) {
                    resultMessage = storeGfsValues((long) locationId, excGfs);
                        Log.v(TAG, "Background top update excGfs UPDATE_EXPLICIT_ONE || UPDATE_EXPLICIT_ALL : "+updateType+" "+resultMessage+" "+locationId);
                }else {
                    Log.e(TAG, "Background top update excGfs ERR UPDATE_EXPLICIT_ONE || UPDATE_EXPLICIT_ALL : "+updateType+" "+resultMessage+" "+locationId);
                }
                if (excIcon != null) {
                    resultMessage = storeIconValues((long) locationId, excIcon);
                        Log.v(TAG, "Background top update excIcon UPDATE_EXPLICIT_ONE || UPDATE_EXPLICIT_ALL : "+updateType+" "+resultMessage+" "+locationId);
                }else {
                    Log.e(TAG, "Background top update excIcon ERR UPDATE_EXPLICIT_ONE || UPDATE_EXPLICIT_ALL : "+updateType+" "+resultMessage+" "+locationId);
                }
                if (excCmc != null) {
                    resultMessage = storeCmcValues((long) locationId, excCmc);
                        Log.v(TAG, "Background top update excCmc UPDATE_EXPLICIT_ONE || UPDATE_EXPLICIT_ALL : "+updateType+" "+resultMessage+" "+locationId);
                }else {
                    Log.e(TAG, "Background top update excCmc ERR UPDATE_EXPLICIT_ONE || UPDATE_EXPLICIT_ALL : "+updateType+" "+resultMessage+" "+locationId);
                }
                if (excEcm != null) {
                    resultMessage = storeEcmValues((long) locationId, excEcm);
                        Log.v(TAG, "Background top update excEcm UPDATE_EXPLICIT_ONE || UPDATE_EXPLICIT_ALL : "+updateType+" "+resultMessage+" "+locationId);
                } else {
                    Log.e(TAG, "Background top update excEcm ERR UPDATE_EXPLICIT_ONE || UPDATE_EXPLICIT_ALL : "+updateType+" "+resultMessage+" "+locationId);
                }
                // When all four downloads failed, control falls through to the check below. For an
                // explicit type that returns false.
                if(excGfs!=null||excIcon!=null||excCmc!=null||excEcm!=null) {
                        Log.v(TAG, "Background top update any true: "+locationId);
                    return true;
                }
            }

            // Reached for explicit types only after every download failed. Background and none
            // continue to the date comparison.
            if (updateType != typeBackground && updateType != typeNone) {
                return false;
            }
                Log.v(TAG, "Background update UPDATE_BGR_ALL : "+updateType+" "+resultMessage+" "+locationId);
            // Elements 0 to 3 hold the stored GFS, ICON, CMC and ECM dates and are compared with
            // the matching server times.
            String[] storedModelDates = database.getDateStrings((long) locationId);
            // Without stored dates nothing is fetched, yet true is returned, so the untouched
            // summary is still added to notifications.
            if (storedModelDates == null) return true;
            // A date equal to the server's time means the stored run is current and the download
            // is skipped.
            if (storedModelDates != null && !storedModelDates[0].equals(gfsUpdateTime)) {
                excGfs = fetchGfs(lat, lon);
                summary.locationId=(long) locationId;
                if (excGfs != null) {
                    resultMessage = storeGfsValues((long) locationId, excGfs);
                        Log.v(TAG, "Background updating Gfs go and ok: type:"+updateType+" " + resultMessage + " id:" + locationId + " lastUpdate:" + storedModelDates[0] + " statusModelEcmServer:" + gfsUpdateTime);

                } else {
                        Log.v(TAG, "Background updating Gfs go and no: excEcm = null");
                }
            } else {
                    Log.v(TAG, "Background updating Gfs no (is actual)  : type:"+updateType+" " + resultMessage + " id:" + locationId + " lastUpdate:" + storedModelDates[0] + " statusModelEcmServer:" + gfsUpdateTime);
            }

            if (storedModelDates != null && !storedModelDates[1].equals(iconUpdateTime)) {
                excIcon = fetchIcon(lat, lon);
                if (excIcon != null) {
                    resultMessage = storeIconValues((long) locationId, excIcon);
                        Log.v(TAG, "Background updating Icg go and ok: type:"+updateType+" " + resultMessage + " id:" + locationId + " lastUpdate:" + storedModelDates[1] + " statusModelEcmServer:" + iconUpdateTime);

                } else {
                        Log.v(TAG, "Background updating Icg go and no: excEcm = null");
                }
            } else {
                    Log.v(TAG, "Background updating Icg no (is actual)  : type:"+updateType+" " + resultMessage + " id:" + locationId + " lastUpdate:" + storedModelDates[1] + " statusModelEcmServer:" + iconUpdateTime);
            }

            if (storedModelDates != null && !storedModelDates[2].equals(cmcUpdateTime)) {
                excCmc = fetchCmc(lat, lon);
                if (excCmc != null) {
                    resultMessage = storeCmcValues((long) locationId, excCmc);
                        Log.v(TAG, "Background updating Cmc go and ok: type:"+updateType+" " + resultMessage + " id:" + locationId + " lastUpdate:" + storedModelDates[2] + " statusModelEcmServer:" + cmcUpdateTime);

                } else {
                        Log.v(TAG, "Background updating Cmc go and no: excEcm = null");
                }
            } else {
                    Log.v(TAG, "Background updating Cmc no (is actual)  : type:"+updateType+" " + resultMessage + " id:" + locationId + " lastUpdate:" + storedModelDates[2] + " statusModelEcmServer:" + cmcUpdateTime);
            }

            if (storedModelDates != null && !storedModelDates[3].equals(ecmUpdateTime)) {
                excEcm = fetchEcm(lat, lon);

                if (excEcm != null) {
                    resultMessage = storeEcmValues((long) locationId, excEcm);
                        Log.v(TAG, "Background updating Ecm go and ok: type:"+updateType+" " + resultMessage + " id:" + locationId + " lastUpdate:" + storedModelDates[3] + " statusModelEcmServer:" + ecmUpdateTime);

                } else {
                        Log.v(TAG, "Background updating Ecm go and no: excEcm = null");
                }
            } else {
                    Log.v(TAG, "Background updating Ecm no (is actual)  : type:"+updateType+" " + resultMessage + " id:" + locationId + " lastUpdate:" + storedModelDates[3] + " statusModelEcmServer:" + ecmUpdateTime);

            }
            return true;
        }

        /**
         * Replaces all GFS rows for the location in one transaction. If saving throws,
         * endTransaction runs without the success mark, the deletes roll back and the previous
         * forecast stays.
         */
        private String storeGfsValues(long locationId, ExcGfs excGfs) {
            database.database.beginTransaction();
            try {
                database.deleteGfsAlti(locationId);
                database.deleteGfsHours(locationId);
                resultMessage = saveGfsHours(locationId, excGfs);
                database.version=0;
                database.database.setTransactionSuccessful();
            } finally {
                database.database.endTransaction();
            }
            return resultMessage;
        }

        /**
         * Inserts each GFS hour, adds the count returned by insertGfsHours to the score of the day
         * it falls in, then stores the run's header data on the location. It returns the
         * notification settings' name.
         */
        private String saveGfsHours(long locationId, ExcGfs excGfs) {
            short year= excGfs.year;
            short month= excGfs.month;
            short day= excGfs.day;
            short firstHour= excGfs.hour;

            // Local offset in hours, used to place the forecast start in the local day.
            float offset= excGfs.getLocalTime();

            // summary.days must have an entry for every segment reached below, or the get calls
            // fail. That is (starting slot + hours - 1) / 8 + 1 days.
            summary.fillDates(year,month,day,firstHour,offset);
            // three-hour slot of the local day the forecast starts in; eight slots make one day
            int iStamp = ((int) offset + firstHour + 24) % 24 / 3;

            Log.i(TAG, "valuesObjectGFSToDb: id "+ locationId);
            // Passed into every hour insert, and its name becomes each touched day's label.
            NotificationSettings notification = database.getNotificationSettings(locationId);
            for (int i = 0; i < excGfs.hours; i++) {
                database.insertGfsAlti(locationId, i, excGfs);
                // Integer division of the slot counter by 8. Starting at slot 4 (offset 1, first
                // hour 12: (1 + 12 + 24) % 24 = 13, then 13 / 3 = 4), records 0 to 3 land in day 0
                // and records 4 to 11 in day 1.
                int segment=(int)((iStamp) / 8f);
                // The returned count is the only input to a day's score, which later orders the
                // notifications.
                int count= database.insertGfsHours(locationId, i, excGfs, notification, maxNotifications, segment, offset, firstHour);
                summary.days.get(segment).score+=count;
                summary.days.get(segment).locationId=locationId;
                summary.days.get(segment).label=resultMessage =notification.name;
                iStamp++;
            }
                // Runs after the loop, so the location's header reflects this run only once all
                // its hours are inserted within the transaction.
                database.updateLocationGfs(locationId, excGfs.surface, year, month, day, firstHour, offset, excGfs.levels);
            return resultMessage;
        }

        /**
         * Same delete-and-reinsert transaction as for GFS, applied to the ICON tables.
         */
        private String storeIconValues(long locationId, ExcIcon excIcon) {
            database.database.beginTransaction();
            try {
                database.deleteIconAlti(locationId);
                database.deleteIconHours(locationId);
                resultMessage = saveIconHours(locationId, excIcon);
                database.version=0;
                database.database.setTransactionSuccessful();
            } finally {
                database.database.endTransaction();
            }
            return resultMessage;
        }

        /**
         * Writes every ICON hour, patching zero gusts first, then updates the location's ICON
         * header. It returns resultMessage unchanged.
         */
        private String saveIconHours(long locationId, ExcIcon excIcon) {
            short year= excIcon.year;
            short month= excIcon.month;
            short day= excIcon.day;
            short firstHour= excIcon.hour;

            float offset= excIcon.getLocalTime();

            int h = excIcon.hours;
            for (int i = 0; i < h; i++) {
                // a missing inner gust value is filled with the mean of its neighbours
                if(i>0&&i<h-1){
                    // The first and last hours are never patched. Patching runs in order, so a
                    // filled value feeds the next one: gusts 10, 0, 0, 30 become 10, 5, 17, 30.
                    if(excIcon.gust[i]==0){
                        excIcon.gust[i] = (short) ((excIcon.gust[i-1]+excIcon.gust[i+1])/2);
                    }
                }
                database.insertIconAlti(locationId, i, excIcon);
                database.insertIconHours(locationId, i, excIcon);
            }
            database.updateLocationIcon(locationId, excIcon.surface, year, month, day, firstHour, offset, excIcon.levels);
            return resultMessage;
        }

        /**
         * Same delete-and-reinsert transaction as for GFS, applied to the CMC tables.
         */
        private String storeCmcValues(long locationId, ExcCmc excCmc) {
            database.database.beginTransaction();
            try {
                database.deleteCmcAlti(locationId);
                database.deleteCmcHours(locationId);
                resultMessage = saveCmcHours(locationId, excCmc);
                database.version=0;
                database.database.setTransactionSuccessful();
            } finally {
                database.database.endTransaction();
            }
            return resultMessage;
        }

        /**
         * Writes every CMC hour as-is, then updates the location's CMC header. It returns
         * resultMessage unchanged.
         */
        private String saveCmcHours(long locationId, ExcCmc excCmc) {
            short year= excCmc.year;
            short month= excCmc.month;
            short day= excCmc.day;
            short firstHour= excCmc.hour;

            float offset= excCmc.getLocalTime();
            int h = excCmc.hours;
            for (int i = 0; i < h; i++) {
                database.insertCmcAlti(locationId, i, excCmc);
                database.insertCmcHours(locationId, i, excCmc);
            }
            database.updateLocationCmc(locationId, excCmc.surface, year, month, day, firstHour, offset, excCmc.levels);
            return resultMessage;
        }

        /**
         * Deletes the location's ECM rows and saves the new ones between beginTransaction and
         * endTransaction, marking success just before ending.
         */
        private String storeEcmValues(long locationId, ExcEcm excEcm) {
            database.database.beginTransaction();
            database.deleteEcmAlti(locationId);
            database.deleteEcmHours(locationId);
            resultMessage = saveEcmHours(locationId, excEcm);
            database.version=0;
            database.database.setTransactionSuccessful();
            database.database.endTransaction();
            return resultMessage;
        }

        /**
         * Writes every ECM hour as-is, then updates the location's ECM header. It returns
         * resultMessage unchanged.
         */
        private String saveEcmHours(long locationId, ExcEcm excEcm) {
            short year= excEcm.year;
            short month= excEcm.month;
            short day= excEcm.day;
            short firstHour= excEcm.hour;

            float offset= excEcm.getLocalTime();
            int h = excEcm.hours;
            for (int i = 0; i < h; i++) {
                database.insertEcmAlti(locationId, i, excEcm);
                database.insertEcmHours(locationId, i, excEcm);
            }
            database.updateLocationEcm(locationId, excEcm.surface, year, month, day, firstHour, offset, excEcm.levels);
            return resultMessage;
        }

        /**
         * Requests one serialized GFS object for the rounded coordinates, read through a gzip
         * stream. Every failure, from the network, the stream format or the class, returns null,
         * which the callers treat as "not available".
         */
        public ExcGfs fetchGfs(double lat, double lon) {
            ExcGfs excGfs;
            String requestPoint="ProxyWeathi70/GetWeaherGfs";
            // Locale.US keeps the decimal point a dot in any device locale, and %.2f rounds:
            // latitude 49.1951 is sent as 49.20.
            String weather=String.format(Locale.US, "%s/%s?lat=%.2f&lon=%.2f", serverUrl, requestPoint, lat, lon);
            try {
                URL url = new URL(weather);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // With doOutput set, getOutputStream switches the request to POST. The
                // ObjectOutputStream constructor writes only the serialization stream header as
                // the body.
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(40001);
                ObjectOutputStream oos = new ObjectOutputStream(urlConnection.getOutputStream());
                // The response body must be gzip-compressed. Otherwise this constructor throws
                // ZipException, or another IOException, and null is returned.
                GZIPInputStream zis = new GZIPInputStream(urlConnection.getInputStream());
                ObjectInputStream ois = new ForecastInputStream(zis);

                // A response holding another class fails this cast with ClassCastException, which
                // the final catch turns into null.
                excGfs = (ExcGfs) ois.readObject();
                oos.close();
                ois.close();
                    Log.v(TAG, "getExcGfsFromServer:" + weather);
            } catch (ConnectException connectExc) {
                Log.e(TAG, "connect failed: ENETUNREACH (Network is unreachable)");
                connectExc.printStackTrace();
                return null;
            }
            catch (FileNotFoundException  notFoundExc) {
                Log.e(TAG, "connect failed: (nevalidni  lokace):"+weather);
                notFoundExc.printStackTrace();
                return null;
            } catch (ClassNotFoundException classExc) {
                Log.e(TAG, "ClassNotFoundException");
                classExc.printStackTrace();
                return null;
            } catch (MalformedURLException urlExc) {
                Log.e(TAG, "MalformedURLException");
                urlExc.printStackTrace();
                return null;
            } catch (StreamCorruptedException streamExc) {
                Log.e(TAG, "StreamCorruptedException");
                streamExc.printStackTrace();
                return null;
            } catch (OptionalDataException optionalExc) {
                Log.e(TAG, "OptionalDataException");
                optionalExc.printStackTrace();
                return null;
            } catch (ZipException zipExc) {
                Log.e(TAG, "ZipException");
                zipExc.printStackTrace();
                return null;
            }catch (IOException ioExc) {
                Log.e(TAG, "IOException");
                ioExc.printStackTrace();
                return null;
            }catch (Exception anyExc) {
                // Catches everything not handled above, such as the cast failure, so a bad
                // response can never end the task with an exception.
                Log.e(TAG, "Exception");
                anyExc.printStackTrace();
                return null;
            }

            return excGfs;
        }

        /**
         * Same request, stream handling and null-on-failure rules as fetchGfs, for the CMC
         * endpoint and type.
         */
        public ExcCmc fetchCmc(double lat, double lon){
            ExcCmc excCmc;
            String requestPoint="ProxyWeathi70/GetWeaherCmc";
            String weather=String.format(Locale.US, "%s/%s?lat=%.2f&lon=%.2f", serverUrl, requestPoint, lat, lon);
            try {
                URL url = new URL(weather);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(40001);
                ObjectOutputStream oos = new ObjectOutputStream(urlConnection.getOutputStream());
                GZIPInputStream zis = new GZIPInputStream(urlConnection.getInputStream());
                ObjectInputStream ois = new ForecastInputStream(zis);

                excCmc = (ExcCmc) ois.readObject();
                oos.close();
                ois.close();
                Log.v(TAG, "getExcCmcFromServer:" + weather);
                return excCmc;
            } catch (ConnectException connectExc) {
                Log.e(TAG, "connect failed: ENETUNREACH (Network is unreachable)");
                connectExc.printStackTrace();
                return null;
            }
            catch (FileNotFoundException  notFoundExc) {
                Log.e(TAG, "connect failed: (nevalidni  lokace):"+weather);
                notFoundExc.printStackTrace();
                return null;
            } catch (ClassNotFoundException classExc) {
                Log.e(TAG, "ClassNotFoundException");
                classExc.printStackTrace();
                return null;
            } catch (MalformedURLException urlExc) {
                Log.e(TAG, "MalformedURLException");
                urlExc.printStackTrace();
                return null;
            } catch (StreamCorruptedException streamExc) {
                Log.e(TAG, "StreamCorruptedException");
                streamExc.printStackTrace();
                return null;
            } catch (OptionalDataException optionalExc) {
                Log.e(TAG, "OptionalDataException");
                optionalExc.printStackTrace();
                return null;
            } catch (ZipException zipExc) {
                Log.e(TAG, "ZipException");
                zipExc.printStackTrace();
                return null;
            }catch (IOException ioExc) {
                Log.e(TAG, "IOException");
                ioExc.printStackTrace();
                return null;
            }catch (Exception anyExc) {
                Log.e(TAG, "Exception");
                anyExc.printStackTrace();
                return null;
            }

        }
        /**
         * Same request, stream handling and null-on-failure rules as fetchGfs, for the ECM
         * endpoint and type.
         */
        public ExcEcm fetchEcm(double lat, double lon) {
            ExcEcm excEcm;
            String requestPoint="ProxyWeathi70/GetWeaherEcm";
            String weather=String.format(Locale.US, "%s/%s?lat=%.2f&lon=%.2f", serverUrl, requestPoint, lat, lon);
            try {
                URL url = new URL(weather);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(40001);
                ObjectOutputStream oos = new ObjectOutputStream(urlConnection.getOutputStream());
                GZIPInputStream zis = new GZIPInputStream(urlConnection.getInputStream());
                ObjectInputStream ois = new ForecastInputStream(zis);

                excEcm = (ExcEcm) ois.readObject();
                oos.close();
                ois.close();
                Log.v(TAG, "getExcEcmFromServer:" + weather);
                return excEcm;
            } catch (ConnectException connectExc) {
                Log.e(TAG, "connect failed: ENETUNREACH (Network is unreachable) ecm ");
                connectExc.printStackTrace();
                return null;
            }
            catch (FileNotFoundException  notFoundExc) {
                Log.e(TAG, "connect failed: (nevalidni  lokace) ecm :"+weather);
                notFoundExc.printStackTrace();
                return null;
            } catch (ClassNotFoundException classExc) {
                Log.e(TAG, "ClassNotFoundException ecm ");
                classExc.printStackTrace();
                return null;
            } catch (MalformedURLException urlExc) {
                Log.e(TAG, "MalformedURLException ecm ");
                urlExc.printStackTrace();
                return null;
            } catch (StreamCorruptedException streamExc) {
                Log.e(TAG, "StreamCorruptedException ecm ");
                streamExc.printStackTrace();
                return null;
            } catch (OptionalDataException optionalExc) {
                Log.e(TAG, "OptionalDataException ecm ");
                optionalExc.printStackTrace();
                return null;
            } catch (ZipException zipExc) {
                Log.e(TAG, "ZipException ecm ");
                zipExc.printStackTrace();
                return null;
            }catch (IOException ioExc) {
                Log.e(TAG, "IOException ecm ");
                ioExc.printStackTrace();
                return null;
            }catch (Exception anyExc) {
                Log.e(TAG, "Exception ecm ");
                anyExc.printStackTrace();
                return null;
            }

        }

        /**
         * Same request, stream handling and null-on-failure rules as fetchGfs, for the ICON
         * endpoint and type.
         */
        public ExcIcon fetchIcon(double lat, double lon){
            ExcIcon excIcon;
            String requestPoint="ProxyWeathi70/GetWeaherIcg";
            String weather=String.format(Locale.US, "%s/%s?lat=%.2f&lon=%.2f", serverUrl, requestPoint, lat, lon);
            try {
                URL url = new URL(weather);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(40001);
                ObjectOutputStream oos = new ObjectOutputStream(urlConnection.getOutputStream());
                GZIPInputStream zis = new GZIPInputStream(urlConnection.getInputStream());
                ObjectInputStream ois = new ForecastInputStream(zis);
                excIcon = (ExcIcon) ois.readObject();
                oos.close();
                ois.close();
                Log.v(TAG, "getExcIcgFromServer:" + weather);
                return excIcon;
            } catch (ConnectException connectExc) {
                Log.e(TAG, "connect failed: ENETUNREACH (Network is unreachable)");
                connectExc.printStackTrace();
                return null;
            }
            catch (FileNotFoundException  notFoundExc) {
                Log.e(TAG, "connect failed: (nevalidni  lokace):"+weather);
                notFoundExc.printStackTrace();
                return null;
            } catch (ClassNotFoundException classExc) {
                Log.e(TAG, "ClassNotFoundException");
                classExc.printStackTrace();
                return null;
            } catch (MalformedURLException urlExc) {
                Log.e(TAG, "MalformedURLException");
                urlExc.printStackTrace();
                return null;
            } catch (StreamCorruptedException streamExc) {
                Log.e(TAG, "StreamCorruptedException");
                streamExc.printStackTrace();
                return null;
            } catch (OptionalDataException optionalExc) {
                Log.e(TAG, "OptionalDataException");
                optionalExc.printStackTrace();
                return null;
            } catch (ZipException zipExc) {
                Log.e(TAG, "ZipException");
                zipExc.printStackTrace();
                return null;
            }catch (IOException ioExc) {
                Log.e(TAG, "IOException");
                ioExc.printStackTrace();
                return null;
            }catch (Exception anyExc) {
                Log.e(TAG, "Exception");
                anyExc.printStackTrace();
                return null;
            }

        }



        /**
         * Runs on the main thread after doInBackground. Under the shared lock it counts the task
         * off, frees its id and advances progress. The last task to finish, with no ids left in
         * the list, broadcasts its own location and, except in single-location runs, posts the
         * sorted notifications.
         */
        @Override
        protected void onPostExecute(Boolean any) {
            // The intent is shared, so the broadcast below carries the coordinates of whichever
            // task finishes last.
            locationIntent.putExtra("locationID", locationId);
            locationIntent.putExtra("locationLat", lat);
            locationIntent.putExtra("locationLon", lon);
            synchronized (runningLocationIds) {
                asyncTaskCount--;
                if (runningLocationIds != null) {
                    // The cast to Long selects remove(Object). A plain long would widen to
                    // remove(int index) and not compile, and an int would remove by position.
                    runningLocationIds.remove((Long) (long) locationId);
                }
                // Must follow the decrement, so the last task sees a count of zero and closes the
                // database.
                updateProgress();
                // Day summaries join the shared list only for successful runs. Sorting and posting
                // wait until all locations are done.
                if (any) {
                    notifications.addAll(summary.getDays());
                }
                // Depends on the shared list rather than on asyncTaskCount, so a single-location
                // request still in flight delays the final broadcast of a full run.
                if (runningLocationIds != null && runningLocationIds.size() == 0) {
                    context.sendBroadcast(locationIntent);
                    // Single-location runs refresh stored data and broadcast only, and post no
                    // notifications.
                    if (updateType != typeExplicitOne) {
                        finishAndNotify();
                    }
                }
            }
        }
    }

}
