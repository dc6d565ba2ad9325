/*
 * Four integer status codes declared as constants of an annotation type.
 */
package com.ai.photoart.fx.settings;

public @interface VipType {

    int STATUS_UNKNOWN = 0;
    int STATUS_LOADED = 2;
    int STATUS_FAILED = 3;
    int STATUS_NONE = -1;

}
