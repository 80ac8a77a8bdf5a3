/*
 * Posts the copied-link notification and checks its title, custom layout and channel, then cancels
 * it and expects no notification left.
 */
package com.p.inemu.tiktoksaver

import android.app.NotificationManager
import android.content.Context
import android.app.Notification
import com.p.inemu.tiktoksaver.notifications.TikTokCopiedLinkPush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app calls show from its clipboard listener only below API 29 (FragmentPageMain); under SDK 35
 * the test calls it itself.
 */
@RunWith(RobolectricTestRunner::class)
class CopiedLinkPushTest {

    @Test
    fun showPostsTheCustomNotificationAndCancelRemovesIt() {
        val app = RuntimeEnvironment.getApplication()
        // The shadow NotificationManager exposes the notifications that were posted.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        TikTokCopiedLinkPush.show(app)
        // Fetched by the push's fixed notification id.
        val notification = notifications.getNotification(TikTokCopiedLinkPush.notificationUniqueID)
        assertEquals("TikTok link copied", notification.extras.getString(Notification.EXTRA_TITLE))
        // The body is the custom tiktok_copied_notification layout, set as contentView.
        assertEquals(R.layout.tiktok_copied_notification, notification.contentView.layoutId)
        assertEquals("tiktokCopied", notification.channelId)
        TikTokCopiedLinkPush.cancel(app)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
