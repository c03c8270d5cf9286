/*
 * Declares the widget's persistent state: identity, push token, session attributes, the remote
 * config and what is derived from it, form drafts, agents and flags. The graph binds it to a
 * single PreferencesDataStore, so every class that resolves it reads and writes the same values.
 */
package com.melvinia.beacon

import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SuggestedArticle

/**
 * The widget's state: identity, attributes, config, forms, agents and flags.
 */
internal interface BeaconDataStore {
    fun setBeaconId(value: String)
    /**
     * Returns a non-null String, while getPushToken may return null, so callers must handle a
     * token that was never set.
     */
    fun getBeaconId(): String
    fun setPushToken(value: String)
    fun getPushToken(): String?
    fun getAppId(): String
    fun isVisitor(): Boolean
    fun hasEmail(): Boolean
    fun getEmail(): String
    fun setEmail(value: String)
    fun setHasPreviousConversations(hasPreviousConversations: Boolean)
    fun hasPreviousConversations(): Boolean
    fun setSignature(value: String)
    fun getSignature(): String
    /**
     * The name may be null, unlike the email and signature getters.
     */
    fun getName(): String?
    fun setName(name: String?)
    fun getInstallId(): String
    fun getCompanyName(): String
    fun getSessionAttributes(): Map<String, String>
    fun clearSessionAttributes()
    fun setSpecialAttributes(name: String?, company: String?, avatar: String?)
    fun getBeaconUser(): BeaconUser
    fun setConfig(value: BeaconConfigApi)
    /**
     * The config type's isValid is false when its id is empty, so callers can tell an unset config
     * from a fetched one.
     */
    fun getConfig(): BeaconConfigApi
    /**
     * Null when the config has no contact form section, since MessagingConfigApi.contactForm
     * defaults to null.
     */
    fun getContactFormConfig(): ContactFormConfigApi?
    fun isMessagingEnabledOverride(): Boolean
    fun isMessagingEnabled(): Boolean
    fun isPreviousMessagesEnabledOverride(): Boolean
    fun getShowPrefilledCustomFields(): Boolean
    fun isDocsEnabled(): Boolean
    /**
     * Null in the same way, when the config carries no chat section.
     */
    fun getChatConfig(): ChatConfigApi?
    fun getAuthType(): BeaconAuthType
    fun getPreFilledForm(): PreFilledForm
    fun resetPreFilledForm()
    fun clearPreFilledForm()
    fun setSavedContactFormDraft(value: PreFilledForm)
    fun getSavedContactFormDraft(): PreFilledForm
    fun hasPendingMessage(): Boolean
    fun hasPendingDraft(): Boolean
    fun identify(email: String, userId: String?)
    fun setShouldIdentifyCustomer(shouldIdentify: Boolean)
    fun shouldIdentifyCustomer(): Boolean
    fun isPushTokenRegistered(): Boolean
    fun setPushTokenRegistered(isRegistered: Boolean)
    /**
     * The graph reads this once, when it builds BeaconApiClient, so a later setLogsEnabled call
     * doesn't change that client.
     */
    fun isLogsEnabled(): Boolean
    fun setLogsEnabled(enabled: Boolean)
    fun clearAll()
    fun getSuggestedArticles(): List<SuggestedArticle>
    fun setAgents(value: List<BeaconAgent>)
    fun getAgents(): List<BeaconAgent>
}
