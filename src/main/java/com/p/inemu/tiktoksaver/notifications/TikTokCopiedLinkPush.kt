/*
 * Posts one high-importance "TikTok link copied" notification and removes it on request. The
 * notification uses a custom layout, and tapping its root opens the app's launch activity. show
 * first creates the channel, then builds the tap intent, the RemoteViews and the builder, and
 * posts under notificationUniqueID. cancel removes the notification by that same ID. Exceptions at
 * each step are logged, not rethrown, so a failure only means no notification appears.
 */
package com.p.inemu.tiktoksaver.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.p.inemu.tiktoksaver.R

object TikTokCopiedLinkPush {
    fun hide() {

    }

    /**
     * The fixed ID makes each show replace the earlier notification rather than add another, and
     * cancel depends on matching it.
     */
    val notificationUniqueID = 555
    fun show(context: Context) {
        Log.e("TikTokCopiedLinkPush", "show")
        try {

            val notificationChannelID = "tiktokCopied"
            val channelName = "TikTok Copied"


            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // On Android O and later a notification posted to a channel that does not exist is not
            // shown, so the channel is registered on every call before notify.
            createNotificationChannel(notificationManager, notificationChannelID, channelName)
            val packageManager = context.packageManager

            val intent = packageManager.getLaunchIntentForPackage(context.packageName)
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

            var contentView: RemoteViews? = null
            try {

                contentView = RemoteViews(context.packageName, R.layout.tiktok_copied_notification)
                contentView.setOnClickPendingIntent(R.id.root, pendingIntent)

            } catch (e: Exception) {

                Log.e("notif", e.stackTraceToString());
            }

            var builder: NotificationCompat.Builder? = null;
            try {
                builder = NotificationCompat.Builder(context, notificationChannelID)
                        .setDefaults(0)
                        .setSmallIcon(R.mipmap.ic_launcher_foreground)
                        .setContent(contentView!!)
                        .setContentTitle(context.resources.getString(R.string.tiktok_link_copied))
                        .setAutoCancel(true)


            } catch (e: Exception) {

                Log.e("notif", e.stackTraceToString());
            }
            val notification = builder?.build() ?: return
            notificationManager.notify(notificationUniqueID, notification)


        } catch (e: Exception) {
            Log.e("notif", e.stackTraceToString());
        }


    }

    private fun createNotificationChannel(notificationManager: NotificationManager, channelID: String,
                                          channelName: String): NotificationChannel? {
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelID, channelName, importance)
            channel.enableVibration(true)
            channel.vibrationPattern = longArrayOf(100L)
            notificationManager.createNotificationChannel(channel)
            return channel
        }
        return null
    }

    fun cancel(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationUniqueID)
    }

}
