// Stand-in for the widget's HTTP API, which can't be had here: it serves, on this machine's loopback, the calls
// that BeaconApiClient makes, computing each answer from the data it holds and changes.
package com.melvinia.beacon.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class ApiServerStub(private val realtimeAppKey: String, private val realtimeSecret: String) {
    private val moshi = Moshi.Builder().build()
    private val json = moshi.adapter<Any>(Any::class.java)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    class Article(val id: String, val title: String, val text: String)
    class Thread(val id: String, val body: String, val fromCustomer: Boolean, var read: Boolean = false)
    class Conversation(val id: String, val subject: String, val threads: MutableList<Thread> = mutableListOf())

    /** What each request was, as "METHOD /path?query", and the Cookie header it carried. */
    val requests = CopyOnWriteArrayList<String>()
    val cookies = CopyOnWriteArrayList<String>()

    var color = "#1F73B7"
    var labels = mutableMapOf("reply" to "Reply")
    var customFieldsEnabled = false
    var refuseRealtimeAuth = false
    val articles = mutableListOf<Article>()
    val feedback = mutableMapOf<String, MutableList<Boolean>>()
    val customFields = mutableListOf(mapOf("id" to "plan", "label" to "Plan"))
    val agents = mutableListOf(mapOf("id" to "a1", "name" to "Grace Hopper"))
    val conversations = mutableListOf<Conversation>()
    val chatMessages = CopyOnWriteArrayList<String>()
    private var chats = 0

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        requests.add("$method ${exchange.requestURI}")
        exchange.requestHeaders.getFirst("Cookie")?.let { cookies.add(it) }
        val body = exchange.requestBody.readBytes().decodeToString().takeIf { it.isNotEmpty() }
            ?.let { json.fromJson(it) as Map<*, *> }
        val page = query["page"]?.toInt() ?: 1
        val answer: Pair<Int, Any?> = when {
            method == "GET" && path == listOf("config") -> 200 to config()
            method == "GET" && path == listOf("agents") -> 200 to agents
            method == "GET" && path == listOf("articles") -> 200 to articles.map { mapOf("id" to it.id, "title" to it.title) }
            method == "GET" && path.size == 2 && path[0] == "articles" -> articles.firstOrNull { it.id == path[1] }
                ?.let { 200 to mapOf("id" to it.id, "title" to it.title, "text" to it.text) } ?: (404 to null)
            method == "GET" && path == listOf("search", "articles") -> 200 to search(query.getValue("query"), page)
            method == "POST" && path.size == 3 && path[2] == "feedback" -> {
                feedback.getOrPut(path[1]) { mutableListOf() }.add(body!!["helpful"] as Boolean)
                204 to null
            }
            method == "GET" && path == listOf("custom-fields") -> 200 to customFields
            method == "GET" && path == listOf("conversations") -> 200 to paged(conversations, page) { conversationJson(it) }
            method == "GET" && path.size == 2 && path[0] == "conversations" -> conversation(path[1])
                ?.let { 200 to conversationJson(it) } ?: (404 to null)
            path.size == 3 && path[0] == "conversations" && path[2] == "threads" -> threads(method, path[1], page, body)
            method == "GET" && path == listOf("unread") ->
                200 to mapOf("count" to conversations.sumOf { c -> c.threads.count { !it.fromCustomer && !it.read } })
            method == "POST" && path == listOf("chat") -> {
                val id = "chat-${++chats}"
                200 to mapOf("id" to id, "pusherPresence" to "presence-$id", "pusherPrivate" to "private-$id")
            }
            method == "POST" && path.size == 3 && path[0] == "chat" && path[2] == "messages" -> {
                chatMessages.add(body!!["text"] as String)
                204 to null
            }
            method == "POST" && path == listOf("chat", "realtime", "auth") ->
                if (refuseRealtimeAuth) 403 to mapOf("error" to "refused")
                else 200 to realtimeAuth(body!!["channelName"] as String, body["socketId"] as String)
            else -> 404 to null
        }
        val bytes = answer.second?.let { json.toJson(it) }?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.first, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun config() = mapOf(
        "id" to "beacon-1",
        "display" to mapOf("color" to color),
        "labels" to labels,
        "messaging" to mapOf("contactForm" to mapOf("customFieldsEnabled" to customFieldsEnabled), "authType" to "anonymous"),
        "messagingEnabled" to true,
        "docsEnabled" to true,
        "companyName" to "Acme"
    )

    private fun <T> paged(items: List<T>, page: Int, size: Int = 2, item: (T) -> Any) = mapOf(
        "page" to page,
        "pages" to maxOf(1, (items.size + size - 1) / size),
        "items" to items.drop((page - 1) * size).take(size).map(item)
    )

    private fun search(words: String, page: Int) = paged(
        articles.filter { it.title.contains(words, true) || it.text.contains(words, true) }, page
    ) { mapOf("id" to it.id, "title" to it.title) }

    private fun conversation(id: String) = conversations.firstOrNull { it.id == id }

    private fun conversationJson(conversation: Conversation) = mapOf("id" to conversation.id, "subject" to conversation.subject)

    /** Reading the threads reads the agents' replies; posting one adds the customer's. */
    private fun threads(method: String, id: String, page: Int, body: Map<*, *>?): Pair<Int, Any?> {
        val conversation = conversation(id) ?: return 404 to null
        if (method == "POST") {
            conversation.threads.add(Thread("t${conversation.threads.size + 1}", body!!["text"] as String, fromCustomer = true))
            return 204 to null
        }
        conversation.threads.forEach { it.read = true }
        return 200 to paged(conversation.threads, page, size = 10) {
            mapOf("id" to it.id, "body" to it.body, "fromCustomer" to it.fromCustomer)
        }
    }

    /** Signs the channel as the realtime service checks it; a presence channel also names the member. */
    private fun realtimeAuth(channel: String, socketId: String): Map<String, String> {
        val channelData = if (channel.startsWith("presence-")) json.toJson(mapOf("user_id" to "customer-$socketId")) else null
        val signed = listOfNotNull(socketId, channel, channelData).joinToString(":")
        val auth = mapOf("auth" to "$realtimeAppKey:${sign(realtimeSecret, signed)}")
        return if (channelData == null) auth else auth + ("channel_data" to channelData)
    }

    companion object {
        fun sign(secret: String, text: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
            return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}
