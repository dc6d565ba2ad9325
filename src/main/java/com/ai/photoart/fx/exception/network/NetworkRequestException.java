/*
 * Base error for request and response failures. Its message joins the cause's simple class name, a
 * decoded string and the cause's message, and the cause is kept. Back-press handling returns false
 * unless a subclass overrides it.
 */
package com.ai.photoart.fx.exception.network;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.common.BackPressHandler;
import com.ai.photoart.fx.exception.BaseAppException;
import com.ai.photoart.fx.StringDecoder;

/**
 * Exception related to request/response
 */
public class NetworkRequestException extends BaseAppException implements BackPressHandler {

    public NetworkRequestException(@NonNull Throwable exception) {
        super(exception.getClass().getSimpleName() + StringDecoder.decode("", "")
                + exception.getMessage(), exception);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
