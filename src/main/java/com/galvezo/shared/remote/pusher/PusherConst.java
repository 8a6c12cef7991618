package com.galvezo.shared.remote.pusher;

/**
 * Marker shared by the classes that talk to Pusher. Each of them keeps its own channel and event
 * names; the server host and port come from AppController (see the pusher lib's Pusher).
 */
public interface PusherConst {
}
