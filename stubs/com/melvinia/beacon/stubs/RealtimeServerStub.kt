// Stand-in for the realtime (Pusher protocol) service, which can't be had here: on this machine's loopback, the part
// of its websocket protocol that pusher-java-client uses, on the Java-WebSocket server that client brings.
package com.melvinia.beacon.stubs

import com.squareup.moshi.Moshi
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class RealtimeServerStub(private val appKey: String, private val secret: String) :
    WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {

    private val json = Moshi.Builder().build().adapter<Any>(Any::class.java)
    private val started = CountDownLatch(1)
    private val sockets = AtomicInteger()
    private val socketIds = ConcurrentHashMap<WebSocket, String>()
    /** The members of each channel: their connection and, on a presence channel, their user id. */
    val channels = ConcurrentHashMap<String, ConcurrentHashMap<WebSocket, String>>()

    fun startAndWait() = apply {
        isReuseAddr = true
        start()
        check(started.await(10, TimeUnit.SECONDS)) { "realtime stub did not start" }
    }

    fun subscribers(channel: String): Int = channels[channel]?.size ?: 0

    /** An event from the service's side to every subscriber of the channel. */
    fun trigger(channel: String, event: String, data: String) {
        channels[channel]?.keys?.forEach { send(it, event, data, channel) }
    }

    override fun onStart() {
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        if (!handshake.resourceDescriptor.startsWith("/app/$appKey")) {
            send(conn, "pusher:error", json.toJson(mapOf("message" to "Unknown app key", "code" to 4001)))
            conn.close()
            return
        }
        val socketId = "${sockets.incrementAndGet()}.${System.nanoTime() % 1_000_000}"
        socketIds[conn] = socketId
        send(conn, "pusher:connection_established", json.toJson(mapOf("socket_id" to socketId, "activity_timeout" to 120)))
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val frame = json.fromJson(message) as Map<*, *>
        val event = frame["event"] as String
        val data = frame["data"].let { if (it is String && it.startsWith("{")) json.fromJson(it) else it }
        when {
            event == "pusher:ping" -> send(conn, "pusher:pong", "{}")
            event == "pusher:subscribe" -> subscribe(conn, data as Map<*, *>)
            // Unlike Pusher, leaving a presence channel here sends no
            // pusher_internal:member_removed to the other members, and neither does closing the
            // connection.
            event == "pusher:unsubscribe" -> channels[(data as Map<*, *>)["channel"]]?.remove(conn)
            // Client events are forwarded on any channel the sender joined, public ones too, while
            // Pusher accepts them only on private and presence channels.
            event.startsWith("client-") -> {
                val channel = frame["channel"] as String
                val members = channels[channel] ?: return
                if (conn !in members.keys) return
                val payload = frame["data"].let { it as? String ?: json.toJson(it) }
                members.keys.filter { it != conn }.forEach { send(it, event, payload, channel, members[conn]) }
            }
        }
    }

    private fun subscribe(conn: WebSocket, data: Map<*, *>) {
        val channel = data["channel"] as String
        val channelData = data["channel_data"] as String?
        if (channel.startsWith("private-") || channel.startsWith("presence-")) {
            val signed = listOfNotNull(socketIds[conn], channel, channelData).joinToString(":")
            if (data["auth"] != "$appKey:${ApiServerStub.sign(secret, signed)}") {
                send(conn, "pusher:error", json.toJson(mapOf("message" to "Invalid signature", "code" to 4009)))
                return
            }
        }
        val userId = channelData?.let { (json.fromJson(it) as Map<*, *>)["user_id"] as String }.orEmpty()
        val members = channels.getOrPut(channel) { ConcurrentHashMap() }
        members[conn] = userId
        val succeeded = if (channel.startsWith("presence-")) {
            // Each connection counts as a member here, so one user id joined twice is listed
            // twice, whereas Pusher counts unique users; the hash also gives empty info instead of
            // the channel_data's user_info.
            val ids = members.values.toList()
            json.toJson(mapOf("presence" to mapOf("ids" to ids, "hash" to ids.associateWith { emptyMap<String, Any>() }, "count" to ids.size)))
        } else {
            "{}"
        }
        send(conn, "pusher_internal:subscription_succeeded", succeeded, channel)
        if (channel.startsWith("presence-")) {
            members.keys.filter { it != conn }.forEach {
                send(it, "pusher_internal:member_added", json.toJson(mapOf("user_id" to userId)), channel)
            }
        }
    }

    private fun send(conn: WebSocket, event: String, data: String, channel: String? = null, userId: String? = null) {
        val frame = mutableMapOf<String, Any>("event" to event, "data" to data)
        channel?.let { frame["channel"] = it }
        userId?.takeIf { it.isNotEmpty() }?.let { frame["user_id"] = it }
        conn.send(json.toJson(frame))
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        socketIds.remove(conn)
        channels.values.forEach { it.remove(conn) }
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        ex.printStackTrace()
    }
}
