package com.ai.photoart.fx.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that tells a picker or result screen where it was opened from (codes 9xx).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NavigationType {
}
