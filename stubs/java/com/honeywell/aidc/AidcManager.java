/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: the connection to
 * the scanner service. create reports the manager on the main thread, as a service connection
 * would; no scan comes from the stand-in reader.
 */
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    private boolean closed;

    private AidcManager() {
    }

    public static void create(Context context, final CreatedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCreated(new AidcManager()));
    }

    public BarcodeReader createBarcodeReader() {
        return closed ? null : new BarcodeReader();
    }

    public void close() {
        closed = true;
    }
}
