/*
 * Tests PreferencesDataStore directly, through the SDK's Koin binding cast to the concrete class.
 * setUp starts the SDK afresh for each test. The prefs accessor opens the same SharedPreferences
 * file the store uses, so tests can plant raw values such as config overrides or a stored SDK
 * version and see how the store reads them back. A new PreferencesDataStore built over that file
 * runs its start-up checks, which is how the SDK-upgrade test triggers the config drop.
 */
package com.melvinia.beacon

import android.content.Context
import com.melvinia.beacon.datastore.PreferencesDataStore
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.core.model.SdkVersion
import com.melvinia.beacon.stubs.ApiServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val api = ApiServerStub(TestStart.APP_KEY, TestStart.SECRET).start()
    private lateinit var context: Context
    private lateinit var store: PreferencesDataStore

    @Before
    fun setUp() {
        context = TestStart.start(api)
        // The cast fails if the bound store is a different implementation.
        store = Beacon.koin().get<BeaconDataStore>() as PreferencesDataStore
    }

    @After
    fun tearDown() = api.stop()

    /**
     * The values are written with commit(), which is synchronous, so the store sees them right
     * away.
     */
    private val prefs get() = context.getSharedPreferences("com.melvinia.beacon.prefs", Context.MODE_PRIVATE)

    @Test
    fun identifiesTheUserAndKeepsAValidEmailOverAnInvalidOne() {
        store.identify("ann@example.com", "Ann")
        // An identify call with an invalid email keeps the earlier email but takes the new name.
        store.identify("not an email", "Ann B")
        store.setSpecialAttributes("Ann B", "Acme", "https://example.com/ann.png")
        store.setUserAttributes(mapOf("plan" to "gold"))

        assertFalse(store.isVisitor())
        // An identified user is no longer a visitor and is due to be identified to the server.
        assertTrue(store.shouldIdentifyCustomer())
        val user = store.getBeaconUser()
        assertEquals("ann@example.com", user.email)
        assertEquals("Ann B", user.name)
        assertEquals("https://example.com/ann.png", user.avatar)
        assertEquals(mapOf("plan" to "gold"), user.attributes)
    }

    @Test
    fun specialAttributesAreTruncatedAndABadAvatarDropped() {
        // The 75-character name is cut to 60 and the invalid avatar is dropped; the job title was
        // never given, so it is null.
        store.setSpecialAttributes("x".repeat(75), "Acme", "not a url")
        val user = store.getBeaconUser()
        assertEquals(60, user.name!!.length)
        assertEquals("Acme", user.company)
        assertEquals(null, user.jobTitle)
        assertEquals(null, user.avatar)
    }

    @Test
    fun sessionAttributesWithABlankKeyOrAnOverlongValueAreDropped() {
        // The blank key and the 10001-character value are dropped, while an empty value and a
        // 10000-character value are kept, so 10000 is the longest value allowed.
        store.setSessionAttributes(mapOf(" " to "a", "long" to "v".repeat(10001), "ok" to "", "fine" to "v".repeat(10000)))
        assertEquals(setOf("ok", "fine"), store.getSessionAttributes().keys)
    }

    @Test
    fun theConfigComesBackWithTheStoredOverridesApplied() {
        store.setConfig(BeaconConfigApi(id = "b1", messagingEnabled = true, docsEnabled = true, companyName = "Acme"))
        assertTrue(store.isMessagingEnabled())
        // The overrides JSON turns messagingEnabled off even though the stored config has it on.
        prefs.edit().putString("com.melvinia.beacon.CONFIG_OVERRIDES", """{"messagingEnabled":false,"enablePreviousMessages":false}""").commit()

        assertFalse(store.isMessagingEnabled())
        assertFalse(store.isPreviousMessagesEnabledOverride())
        // Fields missing from the overrides still come from the stored config.
        assertTrue(store.isDocsEnabled())
        assertEquals("Acme", store.getCompanyName())
    }

    @Test
    fun anotherBeaconIdDropsAgentsAndConfigButTheSameIdKeepsThem() {
        store.setBeaconId("one")
        store.setConfig(BeaconConfigApi(id = "b1"))
        store.setAgents(listOf(BeaconAgent("a1", "Grace")))
        // Setting the same id again keeps the stored agents.
        store.setBeaconId("one")
        assertEquals(1, store.getAgents().size)

        // A different id clears both the agents and the config.
        store.setBeaconId("two")
        assertTrue(store.getAgents().isEmpty())
        assertFalse(store.getConfig().isValid())
    }

    @Test
    fun anSdkUpgradeDropsTheStoredConfig() {
        store.setConfig(BeaconConfigApi(id = "b1"))
        // A new instance over the same prefs runs its start-up checks; with the version unchanged,
        // the config survives.
        PreferencesDataStore(context)
        assertTrue(store.getConfig().isValid())

        // With a different SDK version planted, the next new instance discards the stored config.
        prefs.edit().putString("com.melvinia.beacon.SDK_VERSION", "2.2.10").commit()
        PreferencesDataStore(context)
        assertFalse(store.getConfig().isValid())
        // Versions are compared part by part as numbers, so 10 > 9 puts 2.10.0 above 2.9.1,
        // although a plain string comparison would order them the other way.
        assertEquals(1, SdkVersion("2.10.0").compareTo(SdkVersion("2.9.1")))
    }

    @Test
    fun clearAllForgetsTheUserAndGivesANewInstallId() {
        val installId = store.getInstallId()
        store.identify("ann@example.com", "Ann")
        store.setSavedContactFormDraft(com.melvinia.beacon.model.PreFilledForm(message = "Hello"))
        // A saved draft with a message counts as a pending message.
        assertTrue(store.hasPendingMessage())

        // clearAll gives a new install id, makes the user a visitor again, empties the email and
        // removes the draft.
        store.clearAll()
        assertNotEquals(installId, store.getInstallId())
        assertTrue(store.isVisitor())
        assertEquals("", store.getEmail())
        assertFalse(store.hasPendingDraft())
    }
}
