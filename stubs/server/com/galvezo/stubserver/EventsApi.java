// Part of the replacement server (see ReplacementServer): event lists, event-group trees, league tables and check-ins.
package com.galvezo.stubserver;

final class EventsApi {

    private EventsApi() {
    }

    static void register(ReplacementServer server) {
    }
}
