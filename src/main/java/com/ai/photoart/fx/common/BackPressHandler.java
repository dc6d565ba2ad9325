/*
 * Single-method contract for back-press handling that returns a boolean result to its caller.
 */
package com.ai.photoart.fx.common;

public interface BackPressHandler {
    boolean onBackPressed();
}
