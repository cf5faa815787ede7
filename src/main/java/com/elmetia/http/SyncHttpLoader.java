/*
 * Implements HttpLoader and Handler.Callback with empty bodies; handleMessage returns false, so a
 * Handler using it falls back to its own handling.
 */
package com.elmetia.http;

import android.os.Handler;
import android.os.Message;

class SyncHttpLoader implements Handler.Callback, HttpLoader {



    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void setListener(HttpCallback requestListener) {

    }

    @Override
    public void execute(HttpRequestInfo info) {

    }
}
