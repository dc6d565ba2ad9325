/*
 * Two ways AuthHeaderInterceptor can build its token: from device ids or from fixed values.
 */
package com.quametix.common.http.interceptor;

/**
 * How AuthHeaderInterceptor signs its token: with the device's ids, or with fixed app values.
 */
public enum TokenMode {
    DEVICE,
    STATIC
}
