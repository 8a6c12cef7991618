// Part of the replacement server (see ReplacementServer): event details, the live stream and the hosted-huddle count.
package com.galvezo.stubserver;

final class EventDetailApi {

    private EventDetailApi() {
    }

    static void register(ReplacementServer server) {
    }
}
