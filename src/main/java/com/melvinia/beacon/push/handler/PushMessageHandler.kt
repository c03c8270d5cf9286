/*
 * Takes the raw key-value data of one push message.
 */
package com.melvinia.beacon.push.handler

internal interface PushMessageHandler {
    /**
     * Answers whether the payload was consumed.
     */
    fun handle(data: Map<String, String>): Boolean
}
