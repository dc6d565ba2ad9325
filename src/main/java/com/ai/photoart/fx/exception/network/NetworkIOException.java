/*
 * Wraps the IOException that failed a connection, handing it as the cause to the
 * NetworkRequestException constructor.
 */
package com.ai.photoart.fx.exception.network;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * The request failed on the connection (no answer from the server).
 */
public class NetworkIOException extends NetworkRequestException {

    public NetworkIOException(@NonNull IOException cause) {
        super(cause);
    }
}
