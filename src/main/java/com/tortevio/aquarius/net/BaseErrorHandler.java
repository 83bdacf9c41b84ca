package com.tortevio.aquarius.net;

import android.content.Context;

/**
 * Base of the handlers that show request errors to the user.
 */
public abstract class BaseErrorHandler {

    protected final Context context;

    public BaseErrorHandler(Context context) {
        this.context = context;
    }

    public abstract void handleError(Object error);
}
