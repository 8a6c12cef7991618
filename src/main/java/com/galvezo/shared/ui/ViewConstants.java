package com.galvezo.shared.ui;

/**
 * LOADING_ANIMATION_MS is not final, so changing it affects every user.
 */
public class ViewConstants {

    // shared loading animation time in ms
    public static int LOADING_ANIMATION_MS = 300;

    // shared ptr scroll distance - 30% of view.
    public static final float PTR_SCROLL_DISTANCE = .3f;
}
