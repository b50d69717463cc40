// Stand-in for Firebase Cloud Messaging: no push server here, so the token request fails and
// topic (un)subscriptions complete locally; FirebaseMessagingService is a plain Service the
// system (or a test) can start with a message.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Tasks.forException(java.io.IOException("SERVICE_NOT_AVAILABLE"))

    fun subscribeToTopic(topic: String): Task<Void?> = Tasks.forResult(null)
    fun unsubscribeFromTopic(topic: String): Task<Void?> = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseMessaging()
        @JvmStatic fun getInstance() = instance
    }
}

class RemoteMessage(val data: Map<String, String>) {
    val from: String? get() = data["from"]
}

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            // onMessageReceived runs here on the main thread, where Android calls onStartCommand,
            // while FCM calls it on a background thread.
            onMessageReceived(RemoteMessage(extras.keySet().associateWith { extras.get(it).toString() }))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
