// Part of the replacement server (see ReplacementServer): likes: the likes lists, the like-able group tree and set-likes.
package com.galvezo.stubserver;

final class LikesApi {

    private LikesApi() {
    }

    static void register(ReplacementServer server) {
    }
}
