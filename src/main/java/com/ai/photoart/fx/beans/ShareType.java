package com.ai.photoart.fx.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int naming a share target (see {@link ShareItemModel#getType()}).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ShareType {
}
