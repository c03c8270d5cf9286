/*
 * Tests BeaconRepository against an API stub seeded with four articles and one conversation. Every
 * request the stub receives is recorded as a "METHOD path" string in api.requests. Counting those
 * strings shows which repository calls reached the network and which were served from stored data.
 * The tests cover config fetching and caching, article search paging, conversation replies and the
 * unread count, custom fields, and agent avatars with the docs cookie.
 */
package com.melvinia.beacon

import android.webkit.CookieManager
import com.melvinia.beacon.core.domain.repository.BeaconRepository
import com.melvinia.beacon.core.domain.repository.ChatDataSource
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.stubs.ApiServerStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val api = ApiServerStub(TestStart.APP_KEY, TestStart.SECRET).start().apply {
        articles += ApiServerStub.Article("1", "Refund policy", "How a refund works")
        articles += ApiServerStub.Article("2", "Shipping", "Where is my parcel")
        articles += ApiServerStub.Article("3", "Returns", "Send it back for a refund")
        articles += ApiServerStub.Article("4", "Refund times", "Five days")
        conversations += ApiServerStub.Conversation("c1", "My order")
    }
    private val context = TestStart.start(api)
    private val repository = Beacon.koin().get<BeaconRepository>()

    @After
    fun tearDown() = api.stop()

    /**
     * This counts the config fetches that actually reached the stub.
     */
    private fun configRequests() = api.requests.count { it == "GET /config" }

    @Test
    fun theConfigIsFetchedOnceAMinuteAndSetsTheColourAndLabels() = runBlocking {
        api.color = "#FF0000"
        api.labels["reply"] = "Answer"
        // The CACHE source never fetches, so the count stays at 0.
        repository.getConfig(ChatDataSource.CACHE)
        assertEquals(0, configRequests())

        // Two DEFAULT calls make one request: the second reuses the config the first fetched.
        repository.getConfig(ChatDataSource.DEFAULT)
        repository.getConfig(ChatDataSource.DEFAULT)
        assertEquals(1, configRequests())
        // The "#FF0000" string becomes an ARGB int with full alpha.
        assertEquals(0xFFFF0000.toInt(), Beacon.koin().get<BeaconColors>().primaryColor())
        assertEquals("Answer", Beacon.koin().get<StringResolver>().getReplyLabel())

        // REMOTE_ONLY fetches even with a cached config, so the count rises to 2.
        repository.getConfig(ChatDataSource.REMOTE_ONLY)
        assertEquals(2, configRequests())
    }

    @Test
    fun searchReturnsOnlyTheMatchingArticlesPageByPage() = runBlocking {
        // "refund" matches articles 1, 3 and 4 regardless of case, while 2 has no match; the three
        // hits are split over two pages.
        val first = repository.searchArticles("refund", 1)!!
        val second = repository.searchArticles("refund", 2)!!
        assertEquals(2, first.pages)
        assertEquals(listOf("1", "3", "4"), (first.items + second.items).map { it.id })
        assertEquals("Five days", repository.getArticleDetails("4").text)
        assertEquals(4, repository.getArticles().size)
        // The stub records feedback per article id as a list of helpful flags.
        repository.postArticleFeedback("4", ArticleFeedbackBodyApi(helpful = true))
        assertEquals(listOf(true), api.feedback["4"])
    }

    @Test
    fun aReplyShowsInTheConversationThreadsAndTheUnreadCountCountsAgentReplies() = runBlocking {
        // A thread with fromCustomer = false is an agent reply and counts as unread.
        api.conversations[0].threads += ApiServerStub.Thread("t1", "We are on it", fromCustomer = false)
        assertEquals(1, repository.getUnreadCount())
        repository.postConversationReply("c1", "Thanks!")

        val threads = repository.getConversationThreads("c1", 1)
        assertEquals(listOf("We are on it", "Thanks!"), threads.items.map { it.body })
        // After the customer's reply, the unread count drops back to zero.
        assertEquals(0, repository.getUnreadCount())
        assertEquals("My order", repository.getConversations(1)!!.items.single().subject)
    }

    @Test
    fun customFieldsAreOnlyRequestedWhileTheConfigHasThemOn() = runBlocking {
        // The default config leaves custom fields off, so getCustomFields returns empty without
        // requesting them.
        repository.getConfig(ChatDataSource.DEFAULT)
        assertTrue(repository.getCustomFields().isEmpty())
        assertEquals(0, api.requests.count { it == "GET /custom-fields" })

        api.customFieldsEnabled = true
        // A forced refresh picks up the enabled flag, and the next call then fetches the fields.
        repository.getConfig(ChatDataSource.REMOTE_ONLY)
        assertEquals(listOf("Plan"), repository.getCustomFields().map { it.label })
    }

    @Test
    fun agentsAreKeptAndTheDocsCookiesReachTheServer() = runBlocking {
        // The cookie is set in the WebView CookieManager for the stub's base URL.
        CookieManager.getInstance().setCookie(api.baseUrl, "docs_session=abc")
        assertEquals("Grace Hopper", repository.getAgentAvatars().single().name)
        // The second call is served from the kept agents, so the stub sees only one agents
        // request.
        repository.getAgentAvatars()
        assertEquals(1, api.requests.count { it == "GET /agents" })
        // all() is true for an empty list, so isNotEmpty is needed to prove cookies were actually
        // sent.
        assertTrue(api.cookies.all { it.contains("docs_session=abc") } && api.cookies.isNotEmpty())
    }
}
