/*
 * A private constructor keeps this a holder of static constants; CROP_REQUEST_CODE is its only
 * value.
 */
package com.ai.photoart.fx;

/**
 * Constants shared by several screens.
 */
public final class AppConstants {

    /** Request code the photo picker gives its crop task; the task only hands it back to its listener. */
    public static final int CROP_REQUEST_CODE = 300;

    private AppConstants() {
    }
}
