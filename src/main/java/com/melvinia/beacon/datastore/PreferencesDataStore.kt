/*
 * Persists Beacon SDK state in one private SharedPreferences file: ids, identity fields, flags,
 * and JSON strings for the config, overrides, forms, attributes, agents and suggested articles,
 * converted through MoshiJsonSerializer. Construction first makes sure an install id exists, then
 * compares the stored SDK version with the current one and calls the upgrade callback before
 * recording the new version. Profile writes made through putString, and valid email writes, also
 * set the should-identify flag. Each getter that parses stored JSON falls back to an empty or
 * invalidBeacon default when the string is blank or parses to null, and the config getters merge
 * the stored overrides on every call.
 */
package com.melvinia.beacon.datastore

import android.content.Context
import android.content.SharedPreferences
import com.melvinia.beacon.BeaconDataStore
import com.melvinia.beacon.extensions.getStringOrDefault
import com.melvinia.beacon.extensions.getStringOrEmpty
import com.melvinia.beacon.extensions.isValidEmail
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.SdkVersion
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.core.util.AndroidURLValidator
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle
import com.melvinia.beacon.model.emptyBeaconConfigOverrides
import java.util.UUID
import timber.log.Timber

/**
 * The defaults wire in the real attribute cleaner, a validator backed by AndroidURLValidator, and
 * DropConfigUpgradeCallback, so an SDK upgrade wipes the stored config unless a different callback
 * is passed.
 */
internal class PreferencesDataStore(
    context: Context,
    private val sessionAttributeMapCleaner: SessionAttributeCleaner = SessionAttributeCleaner(),
    private val userSpecialAttributesValidator: SpecialAttributesValidator = SpecialAttributesValidator(
        AndroidURLValidator()
    ),
    private val sdkUpgradeCallback: UpgradeCallback = DropConfigUpgradeCallback()
) : BeaconDataStore {
    /**
     * Must stay above the init block: Kotlin runs property initializers and init blocks in source
     * order, so ensureInstallId and checkUpgrade need this field to be assigned first.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(
            PREFIX_PREFERENCES,
            Context.MODE_PRIVATE
        )

    /**
     * Runs once per instance. The upgrade callback receives this object while it is still being
     * constructed, and that works because preferences is already set.
     */
    init {
        ensureInstallId()
        checkUpgrade()
    }

    /**
     * Called after profile writes so that shouldIdentifyCustomer reports true until something sets
     * the flag back to false.
     */
    private fun markShouldIdentify() {
        setShouldIdentifyCustomer(true)
    }

    private fun saveSdkVersion(version: SdkVersion) {
        preferences
            .edit()
            .putString(PREF_SDK_VERSION, version.value)
            .apply()
    }

    /**
     * A store that never saved a version compares as SdkVersion.DEFAULT, so the first construction
     * on such a store is checked against that default.
     */
    private fun loadSdkVersion(): SdkVersion {
        val version: String = preferences.getStringOrDefault(
            PREF_SDK_VERSION,
            SdkVersion.DEFAULT.value
        )

        return SdkVersion(version)
    }

    private fun checkUpgrade() {
        // The version this code records. Raising it makes devices that stored a lower version run
        // the upgrade callback once.
        val currentVersion = SdkVersion("2.3.0")

        // The callback runs only when the current version is newer than the loaded one; an equal
        // or higher stored version skips it.
        SdkVersionUpgrader.runIfUpgraded(loadSdkVersion(), currentVersion) {
            sdkUpgradeCallback.onUpgrade(this)
        }

        // Saved unconditionally after the check, so the next construction loads this same version
        // and does not repeat the callback. A higher stored version is also overwritten here
        // without any callback.
        saveSdkVersion(currentVersion)
    }

    /**
     * Clears data tied to the previous beacon: agents become an empty list and the config becomes
     * invalidBeacon, which setConfig writes synchronously with commit.
     */
    private fun resetAgentsAndConfig() {
        setAgents(emptyList())
        setConfig(invalidBeacon)
    }

    // Generates and stores a new install id when none is stored yet
    fun ensureInstallId() {
        // clearAll first stores an empty install id and then calls this method, and that is how a
        // reset gets a fresh UUID.
        if (getInstallId().isEmpty()) {
            setInstallId(UUID.randomUUID().toString())
        }
    }

    override fun setBeaconId(value: String) {
        // Read before the write so the comparison sees the old id. Storing the same id again keeps
        // agents and config, while any different id resets both.
        val previousBeaconId = getBeaconId()
        preferences
            .edit()
            .putString(PREF_BEACON_ID, value)
            .apply()

        if (previousBeaconId != value) {
            resetAgentsAndConfig()
        }
    }

    override fun getBeaconId(): String =
        preferences.getStringOrEmpty(PREF_BEACON_ID)

    override fun setPushToken(value: String) {
        preferences
            .edit()
            .putString(PREF_PUSH_TOKEN, value)
            .apply()
    }

    override fun getPushToken(): String? =
        preferences.getStringOrEmpty(PREF_PUSH_TOKEN)

    fun setAppId(value: String) {
        preferences
            .edit()
            .putString(PREF_APP_ID, value)
            .apply()
    }

    override fun getAppId(): String =
        preferences.getStringOrEmpty(PREF_APP_ID)

    fun setIsVisitor(visitor: Boolean) {
        preferences
            .edit()
            .putBoolean(PREF_IS_VISITOR, visitor)
            .apply()
    }

    /**
     * Defaults to true, so a store that was never identified reports a visitor. identify sets it
     * to false and clearAll sets it back to true.
     */
    override fun isVisitor() =
        preferences.getBoolean(PREF_IS_VISITOR, true)

    override fun hasEmail(): Boolean =
        getEmail().isNotEmpty()

    override fun getEmail(): String =
        preferences.getStringOrEmpty(PREF_EMAIL)

    override fun setEmail(value: String) {
        // There are three outcomes. An empty value removes the key without touching the identify
        // flag. A value that passes isValidEmail is stored and sets the flag. Anything else is
        // only logged and leaves the previously stored email in place.
        when {
            value.isEmpty() -> {
                preferences.edit()
                    .remove(PREF_EMAIL)
                    .apply()
                Timber.w("Email is empty so removing")
            }

            value.isValidEmail() -> {
                preferences
                    .edit()
                    .putString(PREF_EMAIL, value)
                    .apply()
                markShouldIdentify()
            }

            else -> Timber.w("Email: $value *not* saved as was invalid")
        }
    }

    /**
     * Written directly rather than through putString, so this flag does not set the identify flag;
     * it reads back false until it is first set.
     */
    override fun setHasPreviousConversations(hasPreviousConversations: Boolean) {
        preferences
            .edit()
            .putBoolean(PREF_HAS_PREVIOUS_CONVERSATIONS, hasPreviousConversations)
            .apply()
    }

    override fun hasPreviousConversations(): Boolean = preferences.getBoolean(
        PREF_HAS_PREVIOUS_CONVERSATIONS,
        false
    )

    /**
     * Written directly, unlike name and company, so changing the signature does not set the
     * identify flag.
     */
    override fun setSignature(value: String) {
        preferences
            .edit()
            .putString(PREF_SIGNATURE, value)
            .apply()
    }

    override fun getSignature(): String =
        preferences.getStringOrEmpty(PREF_SIGNATURE)

    override fun getName(): String? =
        preferences.getString(PREF_NAME, null)

    /**
     * Goes through putString, so even clearing the name to null sets the identify flag.
     */
    override fun setName(name: String?) {
        putString(PREF_NAME, name)
    }

    fun getJobTitle(): String? =
        preferences.getString(PREF_JOB_TITLE, null)

    fun setJobTitle(jobTitle: String?) {
        putString(PREF_JOB_TITLE, jobTitle)
    }

    fun getCompany(): String? =
        preferences.getString(PREF_COMPANY, null)

    /**
     * Returns whatever is stored under the install id key. Between construction and clearAll this
     * is the UUID from ensureInstallId unless setInstallId replaced it.
     */
    override fun getInstallId(): String =
        preferences.getStringOrEmpty(PREF_INSTALL_ID)

    fun setInstallId(value: String) {
        preferences
            .edit()
            .putString(PREF_INSTALL_ID, value)
            .apply()
    }

    fun setCompany(company: String?) {
        putString(PREF_COMPANY, company)
    }

    /**
     * Reads the raw stored config rather than getConfig, so overrides do not apply to the company
     * name.
     */
    override fun getCompanyName() =
        getBeaconConfig().companyName

    fun setUserAttributes(value: Map<String, String>) {
        // Serialized as a Map<String, String> JSON object and stored through putString, so writing
        // attributes, even an empty map, sets the identify flag.
        val json =
            MoshiJsonSerializer.forParameterized(
                Map::class.java,
                String::class.java,
                String::class.java
            ).toJson(value)
        putString(PREF_USER_ATTRIBUTES, json)
    }

    @Suppress("UNCHECKED_CAST")
    fun getUserAttributes(): Map<String, String> {
        val userAttrs =
            preferences.getStringOrEmpty(PREF_USER_ATTRIBUTES)
        // A blank stored value gives an empty map, a parsed null also becomes empty through
        // orEmpty, and toMap copies the result into a new map.
        return if (userAttrs.isNotBlank()) {
            val mapAdapter = MoshiJsonSerializer.forParameterized(
                Map::class.java,
                String::class.java,
                String::class.java
            )

            // The cast is unchecked, but it matches the Map<String, String> type the adapter was
            // built for.
            mapAdapter.fromJson(userAttrs) as Map<String, String>?
        } else {
            emptyMap()
        }.orEmpty()
            .toMap()
    }

    fun setSessionAttributes(value: Map<String, String>) {
        // Invalid entries are dropped before saving, so the stored JSON only holds non-blank keys
        // of at most 200 characters and values of at most 10000. For example, {"": "x", "plan":
        // "pro"} is stored as {"plan": "pro"}.
        val cleanedAttributes =
            sessionAttributeMapCleaner.cleanAttributes(value)

        val json =
            MoshiJsonSerializer.forParameterized(
                Map::class.java,
                String::class.java,
                String::class.java
            )
                .toJson(cleanedAttributes)

        // Written directly rather than through putString, so session attributes never set the
        // identify flag.
        preferences
            .edit()
            .putString(PREF_SESSION_ATTRIBUTES, json)
            .apply()
    }

    @Suppress("UNCHECKED_CAST")
    override fun getSessionAttributes(): Map<String, String> =
        preferences.getStringOrEmpty(PREF_SESSION_ATTRIBUTES).let {
            // Uses the same fallback as getUserAttributes: blank content or a null parse result
            // gives an empty map.
            if (it.isNotBlank()) {
                val mapAdapter =
                    MoshiJsonSerializer.forParameterized(
                        Map::class.java,
                        String::class.java,
                        String::class.java
                    )

                mapAdapter.fromJson(it) as Map<String, String>?
            } else {
                emptyMap()
            }.orEmpty()
                .toMap()
        }

    override fun clearSessionAttributes() {
        // Stores the JSON of an empty map rather than removing the key, and the getter parses that
        // back to an empty map.
        setSessionAttributes(emptyMap())
    }

    fun getAvatar(): String? =
        preferences.getString(PREF_AVATAR, null)

    fun setAvatar(avatar: String?) {
        putString(PREF_AVATAR, avatar)
    }

    /**
     * Takes fields from the validator result. The job title is not written here.
     */
    override fun setSpecialAttributes(name: String?, company: String?, avatar: String?) {
        val attributes =
            userSpecialAttributesValidator.checkSpecialAttributes(name, company, avatar)

        // Each of these setters goes through putString, so a null from the validator, such as a
        // rejected avatar, removes that key because SharedPreferences treats putString with null
        // as remove.
        setName(attributes.validName)
        setCompany(attributes.validCompany)
        setAvatar(attributes.validAvatarURL)
    }

    /**
     * Built from the individual keys on each call, with the job title included even though
     * setSpecialAttributes never writes it.
     */
    override fun getBeaconUser(): BeaconUser = BeaconUser(
        getEmail(),
        getName(),
        getCompany(),
        getJobTitle(),
        getAvatar(),
        getUserAttributes()
    )

    override fun setConfig(value: BeaconConfigApi) {
        val configAdapter = MoshiJsonSerializer.forClass(
            BeaconConfigApi::class.java
        )
        val json = configAdapter.toJson(value)
        // Uses commit instead of apply, so the write finishes before the method returns; the
        // boolean result is not checked.
        preferences
            .edit()
            .putString(
                PREF_CONFIG,
                json
            )
            .commit()
    }

    fun getBeaconConfig(): BeaconConfigApi {
        val configJson =
            preferences.getStringOrEmpty(PREF_CONFIG)
        // Falls back to invalidBeacon both when nothing is stored and when the JSON parses to
        // null, because the elvis operator applies to the whole if expression.
        return if (configJson.isNotBlank()) {
            val configAdapter = MoshiJsonSerializer.forClass(
                BeaconConfigApi::class.java
            )
            configAdapter.fromJson(configJson)
        } else {
            invalidBeacon
        } ?: invalidBeacon
    }

    /**
     * Read through getConfig, so a contact form setting in the overrides is reflected here.
     */
    override fun getContactFormConfig(): ContactFormConfigApi? =
        getConfig().messaging.contactForm

    fun getConfigOverrides(): BeaconConfigOverrides {
        val overridesJson =
            preferences.getStringOrEmpty(PREF_CONFIG_OVERRIDES)
        // Returns emptyBeaconConfigOverrides when nothing is stored or the JSON parses to null, so
        // callers can read fields without null checks on the object itself.
        return if (overridesJson.isNotBlank()) {
            val configOverridesAdapter = MoshiJsonSerializer.forClass(
                BeaconConfigOverrides::class.java
            )
            configOverridesAdapter.fromJson(overridesJson)
        } else {
            emptyBeaconConfigOverrides()
        } ?: emptyBeaconConfigOverrides()
    }

    /**
     * A null messagingEnabled in the overrides counts as enabled.
     */
    override fun isMessagingEnabledOverride(): Boolean =
        getConfigOverrides().messagingEnabled ?: true

    override fun isMessagingEnabled(): Boolean =
        getConfig().messagingEnabled

    override fun isPreviousMessagesEnabledOverride(): Boolean =
        getConfigOverrides().enablePreviousMessages

    /**
     * Defaults to true while the key is unset.
     */
    override fun getShowPrefilledCustomFields(): Boolean =
        preferences.getBoolean(
            PREF_SHOW_PREFILLED_CUSTOM_FIELDS,
            true
        )

    override fun isDocsEnabled(): Boolean =
        getConfig().docsEnabled

    override fun getChatConfig(): ChatConfigApi? =
        getConfig().messaging.chat

    override fun getAuthType(): BeaconAuthType =
        getConfig().messaging.authType

    /**
     * Serialized with the PreFilledForm adapter and written directly, so it does not set the
     * identify flag.
     */
    fun setPreFilledForm(value: PreFilledForm) {
        val preFillAdapter = MoshiJsonSerializer.forClass(
            PreFilledForm::class.java
        )
        val jsonString =
            preFillAdapter.toJson(value)

        preferences
            .edit()
            .putString(
                PREF_PREFILL_FORM,
                jsonString
            )
            .apply()
    }

    override fun getPreFilledForm(): PreFilledForm {
        val preFillJson =
            preferences.getStringOrEmpty(PREF_PREFILL_FORM)
        // Returns EMPTY_PREFILLED_FORM when the key is blank or the JSON parses to null.
        return if (preFillJson.isNotBlank()) {
            val preFillAdapter = MoshiJsonSerializer.forClass(
                PreFilledForm::class.java
            )
            preFillAdapter.fromJson(preFillJson)
        } else {
            EMPTY_PREFILLED_FORM
        } ?: EMPTY_PREFILLED_FORM
    }

    /**
     * Stores the serialized empty form rather than removing the key, and the getter reads it back
     * as an equal empty form.
     */
    override fun resetPreFilledForm() {
        setPreFilledForm(EMPTY_PREFILLED_FORM)
    }

    override fun clearPreFilledForm() {
        setSavedContactFormDraft(EMPTY_PREFILLED_FORM)
    }

    /**
     * Parses both the stored config and the overrides on every call. The messaging, docs, chat,
     * auth type and contact form getters all go through here, so each of them reflects the current
     * overrides.
     */
    override fun getConfig(): BeaconConfigApi =
        getBeaconConfig().withOverrides(getConfigOverrides())

    override fun setSavedContactFormDraft(value: PreFilledForm) {
        val adapter =
            MoshiJsonSerializer.forClass(
                PreFilledForm::class.java
            )
        val json = adapter.toJson(value)

        preferences
            .edit()
            .putString(
                PREF_SAVED_CONTACT_FORM_DRAFT,
                json
            )
            .apply()
    }

    override fun getSavedContactFormDraft(): PreFilledForm {
        val draftJson =
            preferences.getStringOrEmpty(PREF_SAVED_CONTACT_FORM_DRAFT)
        // Uses the same blank-or-null fallback to EMPTY_PREFILLED_FORM as getPreFilledForm, and
        // hasPendingMessage and hasPendingDraft both build on it.
        return if (draftJson.isNotBlank()) {
            val draftAdapter = MoshiJsonSerializer.forClass(
                PreFilledForm::class.java
            )
            draftAdapter.fromJson(draftJson)
        } else {
            EMPTY_PREFILLED_FORM
        } ?: EMPTY_PREFILLED_FORM
    }

    /**
     * The contact form left with a message typed into it.
     */
    override fun hasPendingMessage(): Boolean =
        getSavedContactFormDraft().message.isNotBlank()

    /**
     * Any field of the saved contact form draft filled in.
     */
    override fun hasPendingDraft(): Boolean =
        getSavedContactFormDraft() != EMPTY_PREFILLED_FORM

    /**
     * Shared by the name, job title, company, avatar and user attribute writes. A null value
     * removes the key, and every call sets the identify flag afterwards.
     */
    private fun putString(key: String, value: String?) {
        preferences
            .edit()
            .putString(key, value)
            .apply()

        markShouldIdentify()
    }

    /**
     * The visitor flag is cleared first, then the user id is stored as the name, which sets the
     * identify flag, and then setEmail applies its rules. An invalid email therefore still leaves
     * the name and visitor state changed.
     */
    override fun identify(email: String, userId: String?) {
        setIsVisitor(false)
        setName(userId)
        setEmail(email)
    }

    override fun setShouldIdentifyCustomer(shouldIdentify: Boolean) {
        preferences
            .edit()
            .putBoolean(
                PREF_SHOULD_IDENTIFY_CUSTOMER,
                shouldIdentify
            )
            .apply()
    }

    /**
     * Defaults to false until setPushTokenRegistered stores a value; clearAll resets it to false.
     */
    override fun isPushTokenRegistered() = preferences.getBoolean(
        PREF_PUSH_TOKEN_REGISTERED,
        false
    )

    override fun setPushTokenRegistered(isRegistered: Boolean) {
        preferences
            .edit()
            .putBoolean(
                PREF_PUSH_TOKEN_REGISTERED,
                isRegistered
            )
            .apply()
    }

    /**
     * Logging is off unless setLogsEnabled has stored true; clearAll does not change it.
     */
    override fun isLogsEnabled() = preferences.getBoolean(PREF_LOGS_ENABLED, false)

    override fun setLogsEnabled(enabled: Boolean) {
        preferences
            .edit()
            .putBoolean(PREF_LOGS_ENABLED, enabled)
            .apply()
    }

    /**
     * False until a write sets it. Within this class only markShouldIdentify sets it to true.
     */
    override fun shouldIdentifyCustomer(): Boolean {
        return preferences.getBoolean(
            PREF_SHOULD_IDENTIFY_CUSTOMER,
            false
        )
    }

    /**
     * Beacon id, app id, config, overrides, agents and the logging setting are not touched.
     * Because setName and the other putString-based writes run here, the identify flag ends up
     * true.
     */
    override fun clearAll() {
        setEmail("")
        setSignature("")
        setName(null)
        setCompany(null)
        setJobTitle(null)
        setAvatar(null)
        setUserAttributes(mapOf())
        clearSessionAttributes()
        setPushToken("")
        setPushTokenRegistered(false)
        setPreFilledForm(EMPTY_PREFILLED_FORM)
        clearPreFilledForm()
        setIsVisitor(true)
        // Must come before ensureInstallId: emptying the id first is what makes the next call
        // store a new UUID.
        setInstallId("")
        setHasPreviousConversations(false)
        ensureInstallId()
    }

    @Suppress("UNCHECKED_CAST")
    override fun getSuggestedArticles(): List<SuggestedArticle> {
        val json =
            preferences.getStringOrEmpty(PREF_ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES)
        // Parsed as List<SuggestedArticle>; a blank value or a null result gives an empty list.
        return if (json.isNotBlank()) {
            val adapter = MoshiJsonSerializer.forParameterized(
                List::class.java,
                SuggestedArticle::class.java
            )
            adapter.fromJson(json) as List<SuggestedArticle>?
        } else {
            emptyList()
        } ?: emptyList()
    }

    /**
     * Stored as a JSON array. setBeaconId calls this with an empty list when the beacon changes,
     * and getAgents parses that back to an empty list.
     */
    override fun setAgents(value: List<BeaconAgent>) {
        val adapter =
            MoshiJsonSerializer.forParameterized(
                List::class.java,
                BeaconAgent::class.java
            )
        val json = adapter.toJson(value)

        preferences
            .edit()
            .putString(
                PREF_AGENTS,
                json
            )
            .apply()
    }

    @Suppress("UNCHECKED_CAST")
    override fun getAgents(): List<BeaconAgent> {
        val json = preferences.getStringOrEmpty(PREF_AGENTS)
        // A blank value or a null parse result gives an empty list; the cast matches the
        // List<BeaconAgent> type the adapter was built for.
        return if (json.isNotBlank()) {
            val adapter =
                MoshiJsonSerializer.forParameterized(
                    List::class.java,
                    BeaconAgent::class.java
                )
            adapter.fromJson(json) as List<BeaconAgent>?
        } else {
            emptyList()
        } ?: emptyList()
    }

    companion object {
        /**
         * Every key lives in this one private preferences file. Renaming any constant leaves
         * values stored under the old key unread, and PREF_SDK_VERSION drives the upgrade check.
         */
        private const val PREFIX_PREFERENCES = "com.melvinia.beacon.prefs"

        private const val PREF_BEACON_ID = "com.melvinia.beacon.BEACON_ID"
        private const val PREF_APP_ID = "com.melvinia.beacon.APP_ID"
        private const val PREF_INSTALL_ID = "com.melvinia.beacon.INSTALL_ID"

        private const val PREF_IS_VISITOR = "com.melvinia.beacon.IS_VISITOR"

        private const val PREF_EMAIL = "com.melvinia.beacon.EMAIL"
        private const val PREF_SIGNATURE = "com.melvinia.beacon.SIGNATURE"
        private const val PREF_NAME = "com.melvinia.beacon.NAME"
        private const val PREF_AVATAR = "com.melvinia.beacon.AVATAR"
        private const val PREF_COMPANY = "com.melvinia.beacon.COMPANY"
        private const val PREF_JOB_TITLE = "com.melvinia.beacon.JOB_TITLE"
        private const val PREF_USER_ATTRIBUTES = "com.melvinia.beacon.USER_ATTRIBUTES"
        private const val PREF_SESSION_ATTRIBUTES = "com.melvinia.beacon.SESSION_ATTRIBUTES"

        private const val PREF_PUSH_TOKEN = "com.melvinia.beacon.PUSH_TOKEN"
        private const val PREF_PUSH_TOKEN_REGISTERED = "com.melvinia.beacon.PUSH_TOKEN_REGISTERED"

        private const val PREF_CONFIG_OVERRIDES = "com.melvinia.beacon.CONFIG_OVERRIDES"
        private const val PREF_PREFILL_FORM = "com.melvinia.beacon.PREFILL_FORM"

        private const val PREF_SAVED_CONTACT_FORM_DRAFT = "com.melvinia.beacon.SAVED_CONTACT_FORM_DRAFT"

        private const val PREF_ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES =
            "com.melvinia.beacon.ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES"

        // Persist whether the user has previous conversations.
        private const val PREF_HAS_PREVIOUS_CONVERSATIONS = "com.melvinia.beacon.HAS_PREVIOUS_CONVERSATIONS"
        private const val PREF_CONFIG = "com.melvinia.beacon.CONFIG"

        private const val PREF_SHOULD_IDENTIFY_CUSTOMER = "com.melvinia.beacon.SHOULD_IDENTIFY_CUSTOMER"

        // Control logging of SDK
        private const val PREF_LOGS_ENABLED = "com.melvinia.beacon.LOGS_ENABLED"

        // Allow hiding custom fields in PreFilledForm
        private const val PREF_SHOW_PREFILLED_CUSTOM_FIELDS = "com.melvinia.beacon.SHOW_PREFILLED_CUSTOM_FIELDS"
        private const val PREF_AGENTS = "com.melvinia.beacon.AGENTS"

        private const val PREF_SDK_VERSION = "com.melvinia.beacon.SDK_VERSION"
    }
}
