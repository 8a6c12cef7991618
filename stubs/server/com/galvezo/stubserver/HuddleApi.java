// Part of the replacement server (see ReplacementServer): the private-huddle and hosted-huddle servers.
package com.galvezo.stubserver;

final class HuddleApi {

    private HuddleApi() {
    }

    static void register(ReplacementServer server) {
    }
}
