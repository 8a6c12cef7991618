package com.galvezo.shared.remote.gcm;

/**
 * Kind of push notification. Notifier picks the screen to open and the notification id from it.
 */
public enum NotificationType {
    HUDDLE,
    ARTICLE,
    EVENT
}
