// The README's example: the host app's part, under Robolectric (the host here), against the stand-ins in stubs/.
package com.melvinia.beacon.example

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDataStore
import com.melvinia.beacon.BeaconSettings
import com.melvinia.beacon.core.domain.repository.BeaconRepository
import com.melvinia.beacon.core.domain.repository.ChatDataSource
import com.melvinia.beacon.stubs.ApiServerStub
import com.melvinia.beacon.stubs.RealtimeServerStub
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Robolectric runner supplies the Application and the shadow NotificationManager that the last
 * step reads back.
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {
    @Test
    fun run() {
        // The articles are added to the started server inside apply, so the articles request made
        // below is answered with both entries.
        val api = ApiServerStub("example-key", "example-secret").start().apply {
            articles += ApiServerStub.Article("1", "Getting started", "Install the app and sign in")
            articles += ApiServerStub.Article("2", "Refunds", "Refunds take five days")
        }
        // Its port goes into BeaconSettings, so the library's Pusher client connects to this
        // server and not to a remote one.
        val realtime = RealtimeServerStub("example-key", "example-secret").startAndWait()
        val app = RuntimeEnvironment.getApplication()
        try {
            // Must run before any Beacon.koin() or handlePush call, because koin() throws
            // IllegalStateException until a graph exists.
            Beacon.init(app, BeaconSettings(api.baseUrl, "example-key", "127.0.0.1", realtime.port))

            val store = Beacon.koin().get<BeaconDataStore>()
            store.identify("ann@example.com", "Ann")
            println("identify -> ${store.getBeaconUser()}")

            val repository = Beacon.koin().get<BeaconRepository>()
            runBlocking {
                // The !! makes the example fail with NullPointerException if no config comes back,
                // rather than printing null fields.
                val config = repository.getConfig(ChatDataSource.DEFAULT)!!
                println("config -> id=${config.id} company=${config.companyName} color=${config.display.color}")
                println("articles -> ${repository.getArticles().map { it.title }}")
            }

            // The type value matches TYPE_CONVERSATION, and the payload carries every key that
            // BeaconConversationReplyNotification.from reads with getValue, so building that
            // notification won't throw NoSuchElementException.
            val consumed = Beacon.handlePush(
                mapOf(
                    "beacon_type" to "conversation", "beacon_conversation_id" to "c1", "beacon_title" to "My order",
                    "beacon_agent_name" to "Grace Hopper", "beacon_body" to "Your order has shipped"
                )
            )
            println("push consumed -> $consumed")
            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The !! assumes every posted notification has a MessagingStyle, as
            // MessageNotificationBuilder posts on Android 7 and later.
            shadowOf(manager).allNotifications.forEach { notification ->
                val style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)!!
                println("notification -> title=${style.conversationTitle} " +
                    "messages=${style.messages.map { "${it.person?.name}: ${it.text}" }} " +
                    "actions=${notification.actions.map { it.title }}")
            }
        } finally {
            // Both servers are stopped in finally, so a failing step still releases their ports.
            realtime.stop()
            api.stop()
        }
    }
}
