/*
 * Builds one custom-layout notification from a list of DayEntry rows. Each of the first six rows
 * whose score reaches 90 becomes a line in the expanded layout, showing its date, its label and
 * one to three star images, and tapping that line opens ActivityMain with the row's location id
 * and date. Both layouts carry the current time stamp, and a tap on the rest of the notification
 * opens ActivityMain without extras. On Android O and later the channel is created on first use,
 * and the notification is posted only when some star was earned, replacing any earlier one.
 */
package app.aero.chart

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import app.astro.DayEntry

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import origo.weathi.client.xcpro.ActivityMain
import origo.weathixcpro.R

/**
 * The channel creation and the builder share this id. On O and later the builder's channel must
 * exist before notify, and the check below makes sure it does.
 */
private const val CHANNEL_ID = "Aero XC:noti"

/**
 * Posts one notification listing starred days among the first six entries of notis; nothing is
 * posted if no entry earns a star.
 */
fun postNotifications(
    context: Context, notis: List<DayEntry>
) {
    val packageName = context.packageName
    // df gives the weekday and day.month of each row, and dt adds hour and minute for the time
    // stamp. Both use the device locale, which supplies the weekday names.
    val df = SimpleDateFormat("EE dd.MM", Locale.getDefault())
    val dt = SimpleDateFormat("EE dd.MM HH:mm", Locale.getDefault())
    val remoteViewsColapse = RemoteViews(packageName, R.layout.notification_colapse)
    val remoteViewsExpanded = RemoteViews(packageName, R.layout.notification_expand)

    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val curDateStr: String = dt.format(Date())
    remoteViewsExpanded.setTextViewText(R.id.textViewTime, curDateStr)
    remoteViewsColapse.setTextViewText(R.id.textViewTime, curDateStr)

    // Create a notification channel (service)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel is created only once, so importance or vibration changes here do not reach a
        // channel that already exists.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val chan = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            chan.enableVibration(false)
            notificationManager.createNotificationChannel(chan)
        }
    }

    // i counts the rows read and is also the request code of each row's PendingIntent. sumStar
    // totals the stars so the post can be skipped when no row qualified.
    var i = 0
    var sumStar = 0
    for (row in notis) {
        // Truncating division: score 0..89 gives 0 stars and no line, 90..179 gives 1, and
        // 270 or more fills all three star images.
        val star = (row.score / 90f).toInt()
        if (star > 0) {
            // (PENDING INTENT)
            // Creates an Intent for the Activity
            val notifyIntent =
                Intent(context.applicationContext, ActivityMain::class.java)
            // The extras carry the row's location id and its date as epoch milliseconds. The
            // action tells this intent apart from the plain one built after the loop.
            notifyIntent.putExtra("idDb", row.locationId)
            notifyIntent.putExtra("datetime", row.date.time)
            notifyIntent.action = "NotifyStartDay"

            // TaskStackBuilder puts ActivityMain's declared parent activities ahead of it, so Back
            // from the opened screen goes through them.
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntentWithParentStack(notifyIntent)
            // Request code i keeps each row's PendingIntent distinct; extras are ignored when
            // intents are compared, so equal codes would let FLAG_UPDATE_CURRENT overwrite earlier
            // rows' extras.
            val notifyPendingIntent = stackBuilder.getPendingIntent(
                i, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            val curDateStr: String = df.format(row.date)

            // Each starred row gets a fresh line layout, and lines are appended to the expanded
            // container in list order.
            val remoteViews = RemoteViews(packageName, R.layout.notification_line)
            remoteViews.setTextViewText(R.id.notification_line_txt, curDateStr + " " + row.label)

            if (star > 0) remoteViews.setImageViewResource(
                R.id.imageView00_0, android.R.drawable.btn_star_big_on
            )
            if (star > 1) remoteViews.setImageViewResource(
                R.id.imageView00_1, android.R.drawable.btn_star_big_on
            )
            if (star > 2) remoteViews.setImageViewResource(
                R.id.imageView00_2, android.R.drawable.btn_star_big_on
            )

            remoteViewsExpanded.addView(R.id.notification_lines, remoteViews)
            remoteViews.setOnClickPendingIntent(R.id.notification_line, notifyPendingIntent)
            // Example: rows scoring 95 and 200 add 1 + 2, so sumStar is 3.
            sumStar += star;

            Log.v("Notification:", "i:" + i + " star:" + star + " sumStar:" + sumStar + " ")
        }
        // Breaking before the increment leaves i at 5 once six rows have been read.
        if (i >= 5) break
        i++
    }


    // Creates an Intent for the Activity
    val notifyIntent =
        Intent(context.applicationContext, ActivityMain::class.java)
    val stackBuilder = TaskStackBuilder.create(context)
    stackBuilder.addNextIntentWithParentStack(notifyIntent)
    // After the loop, i is the number of rows read, capped at 5 (three rows leave 3). It serves as
    // the request code of the whole-notification intent.
    val notifyPendingIntent = stackBuilder.getPendingIntent(
        i,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    // An empty list, or one where no row reaches 90, leaves sumStar at 0, so nothing is posted
    // even though the channel was already created.
    if (sumStar > 0) {
        // setAutoCancel(false) keeps the notification after a tap. setOnlyAlertOnce(true) stops a
        // replacement under the same id from alerting again while the old one is still shown.
        val notification =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("AeroXC").setContentText("flight alert")
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViewsColapse)
                .setCustomBigContentView(remoteViewsExpanded).setAutoCancel(false)
                .setContentIntent(notifyPendingIntent).setOnlyAlertOnce(true).build()

        // The id is always 1, so each call replaces the previous notification.
        notificationManager.notify(1, notification)
    }
}
