package com.galvezo.shared.model;

/**
 * Process-wide flag telling the recommended feed that likes changed since it last loaded, so it
 * reloads instead of showing stale likes.
 */
public class LikesChangeTracker {
    public static boolean sHasLikesBeenUpdatedSinceLastFeedListLoad;

    private LikesChangeTracker() {
    }
}
