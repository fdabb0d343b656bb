package com.solraria.kaas.library.push;

/**
 * A push notification handed to KAAS#onNotificationReceive.
 */
public class PushMessage {
}
