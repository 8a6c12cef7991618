// Part of the replacement server (see ReplacementServer): e-mail login and registration, Twitter sign-in and the Twitter API.
package com.galvezo.stubserver;

final class AccountApi {

    private AccountApi() {
    }

    static void register(ReplacementServer server) {
    }
}
