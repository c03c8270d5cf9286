/*
 * Builds the library's private Koin graph from the host's settings and hands it to the rest of the
 * library. init creates a KoinApplication with one module of singletons: the data store, the API
 * client and repositories, the notification builders and displayers, the push use cases and
 * handlers, and the Pusher client with its listeners and service. handlePush and every KoinAware
 * class resolve objects through koin(), so init must come first. The graph is created with
 * koinApplication and never started globally, so it can't clash with a Koin that the host app
 * starts.
 */
package com.melvinia.beacon

import android.content.Context
import android.os.Build
import com.melvinia.beacon.core.domain.repository.BeaconRepository
import com.melvinia.beacon.data.BeaconInternalRepository
import com.melvinia.beacon.datastore.MoshiJsonSerializer
import com.melvinia.beacon.datastore.PreferencesDataStore
import com.melvinia.beacon.internal.core.api.cookie.CookieDatastore
import com.melvinia.beacon.internal.core.data.repository.MessageRepository
import com.melvinia.beacon.internal.core.domain.chat.push.ChatAgentReplyPushUseCase
import com.melvinia.beacon.internal.core.domain.chat.push.ChatEndedPushUseCase
import com.melvinia.beacon.internal.core.domain.chat.push.InactivityPushUseCase
import com.melvinia.beacon.internal.core.util.AndroidDeviceTime
import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.melvinia.beacon.internal.data.realtime.pusher.PresenceChannelListener
import com.melvinia.beacon.internal.data.realtime.pusher.PrivateChannelListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherAuthorizer
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.BeaconApiClient
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.push.AndroidNotifications
import com.melvinia.beacon.internal.presentation.push.NotificationFactory
import com.melvinia.beacon.internal.presentation.push.notification.ChatNotificationDisplayer
import com.melvinia.beacon.internal.presentation.push.notification.ConversationNotificationDisplayer
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivityForegroundStatusMonitor
import com.melvinia.beacon.notification.builder.BeaconNotifier
import com.melvinia.beacon.notification.builder.MessageNotificationBuilder
import com.melvinia.beacon.notification.builder.SilentNotificationBuilder
import com.melvinia.beacon.push.handler.ChatPushHandler
import com.melvinia.beacon.push.handler.ConversationPushHandler
import com.melvinia.beacon.push.handler.PushHandlerRouter
import com.melvinia.beacon.shared.data.chat.repository.ChatRepository
import com.melvinia.beacon.shared.domain.usecase.chat.realtime.RealtimeAuthBlockingUseCase
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * Where the host app reaches the widget's API and realtime service.
 */
data class BeaconSettings(
    val apiBaseUrl: String,
    val realtimeAppKey: String,
    val realtimeHost: String,
    val realtimePort: Int
)

/**
 * The library's start: one Koin of its own, apart from any Koin the host app starts.
 */
object Beacon {
    /**
     * Volatile so that a thread calling koin() sees the application that init assigned on another
     * thread.
     */
    @Volatile
    private var koinApplication: KoinApplication? = null

    /**
     * The application context is passed in so that singletons, which live as long as the graph,
     * hold no Activity. Each call replaces the graph, and lookups made afterwards get new
     * singletons.
     */
    fun init(context: Context, settings: BeaconSettings) {
        koinApplication = koinApplication { modules(beaconModule(context.applicationContext, settings)) }
    }

    /**
     * Hands a push payload to the library; answers whether it was one of the library's own.
     */
    fun handlePush(data: Map<String, String>): Boolean = koin().get<PushHandlerRouter>().handle(data)

    /**
     * checkNotNull throws IllegalStateException with this message when init has not run.
     */
    internal fun koin(): Koin = checkNotNull(koinApplication) { "Beacon.init has not been called" }.koin

    /**
     * Each single is built on its first get and reused after that. A bare get() fills a
     * constructor parameter from the single declared for that parameter's type.
     */
    private fun beaconModule(context: Context, settings: BeaconSettings) = module {
        single<BeaconDataStore> { PreferencesDataStore(context) }
        single { BeaconColors() }
        single { StringResolver(context) }
        // The logs flag is read once, when the client is first built, so it fixes logging and
        // timeouts for the graph's lifetime. The cookie store is given the API base URL.
        single { BeaconApiClient(settings.apiBaseUrl, CookieDatastore(settings.apiBaseUrl), get<BeaconDataStore>().isLogsEnabled()) }
        // Four parameters come from the graph; the device clock is a fresh AndroidDeviceTime that
        // isn't shared.
        single<BeaconRepository> { BeaconInternalRepository(get(), get(), get(), get(), AndroidDeviceTime()) }
        single { MessageRepository(get()) }
        single { ChatRepository(get()) }
        single { AndroidNotifications(context) }
        // Direct replies and messaging-style notifications came with Android 7.
        single<BeaconNotifier> {
            // Both builders take the same four parameters, so either one can fill the
            // BeaconNotifier slot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) MessageNotificationBuilder(context, get(), get(), get())
            else SilentNotificationBuilder(context, get(), get(), get())
        }
        single { ConversationNotificationDisplayer(context, get(), get()) }
        single { ChatNotificationDisplayer(context, get(), get(), get()) }
        single { ChatActivityForegroundStatusMonitor() }
        single { ChatAgentReplyPushUseCase(get(), get()) }
        single { InactivityPushUseCase(get(), get()) }
        single { ChatEndedPushUseCase(get(), get()) }
        single { ConversationPushHandler(get()) }
        // NotificationFactory is created here for this handler only and isn't shared through the
        // graph.
        single { ChatPushHandler(NotificationFactory(), get(), get(), get()) }
        single { PushHandlerRouter(get(), get()) }
        // The use case is built inline rather than as its own single, so only this authorizer
        // holds it.
        single { PusherAuthorizer(RealtimeAuthBlockingUseCase(get())) }
        single {
            // The host and websocket port come from settings. The authorizer is the one the Pusher
            // client asks for each private or presence channel subscription.
            val options = PusherOptions().setHost(settings.realtimeHost).setWsPort(settings.realtimePort)
                .setUseTLS(false).setAuthorizer(get<PusherAuthorizer>())
            Pusher(settings.realtimeAppKey, options)
        }
        // The same MoshiJsonSerializer object serves as the JsonParser here and as the API
        // client's converter source.
        single { RealtimeEventHandler(get(), MoshiJsonSerializer) }
        single { PresenceChannelListener(get()) }
        single { PrivateChannelListener(get()) }
        // Five of the service's parameters come from the graph; the serializer is the shared
        // MoshiJsonSerializer object.
        single { PusherService(get(), get(), get(), get(), get(), MoshiJsonSerializer) }
    }
}
