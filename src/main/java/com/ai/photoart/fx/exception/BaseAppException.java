/*
 * Checked exception base for the app's own errors, carrying a message and an optional cause;
 * callers must catch or declare it.
 */
package com.ai.photoart.fx.exception;

import androidx.annotation.Nullable;

/**
 * Base of the app's own network and business exceptions.
 */
public class BaseAppException extends Exception {

    public BaseAppException(@Nullable String message) {
        super(message);
    }

    public BaseAppException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
