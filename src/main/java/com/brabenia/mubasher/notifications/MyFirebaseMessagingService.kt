/*
 * Shows every incoming Firebase message as a system notification that opens MainActivity when
 * tapped. The title and body come from the message's notification payload and may be null.
 */
package com.brabenia.mubasher.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.brabenia.mubasher.MainActivity
import com.brabenia.mubasher.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val random = Random()

    override fun onMessageReceived(message: RemoteMessage?) {
        val title = message?.notification?.title
        val body = message?.notification?.body
        showNotification(title, body)
    }

    private fun showNotification(title: String?, messageBody: String?) {

        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so no
        // second copy is stacked.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // On Android 8 and later the notification appears only if a channel with this id exists.
        val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // nextInt(9999) gives an id from 0 to 9998, so each message usually gets its own
        // notification.
        notificationManager.notify(random.nextInt(9999) /* ID of notification */, notificationBuilder.build())
    }
}
