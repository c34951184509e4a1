/*
 * Stand-in for the Cipherlab scanner SDK (a device), written for this project: the reader
 * service. InitInstance announces the connected service with its broadcast, as the service does;
 * the output configuration is kept. No scan comes from it here.
 */
package com.cipherlab.barcode;

import android.content.Context;
import android.content.Intent;

import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;

public final class ReaderManager {

    private static final String ACTION_SERVICE_CONNECTED = "com.cipherlab.barcodebaseapi.SERVICE_CONNECTED";

    private static ReaderManager instance;

    private final ReaderOutputConfiguration outputConfiguration = new ReaderOutputConfiguration();

    private ReaderManager() {
    }

    public static synchronized ReaderManager InitInstance(Context context) {
        if (instance == null) {
            instance = new ReaderManager();
        }
        context.sendBroadcast(new Intent(ACTION_SERVICE_CONNECTED));
        return instance;
    }

    public void Release() {
        synchronized (ReaderManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void Get_ReaderOutputConfiguration(ReaderOutputConfiguration configuration) {
        copy(outputConfiguration, configuration);
    }

    public void Set_ReaderOutputConfiguration(ReaderOutputConfiguration configuration) {
        copy(configuration, outputConfiguration);
    }

    private static void copy(ReaderOutputConfiguration from, ReaderOutputConfiguration to) {
        to.enableKeyboardEmulation = from.enableKeyboardEmulation;
        to.autoEnterWay = from.autoEnterWay;
        to.autoEnterChar = from.autoEnterChar;
        to.szCustomIntentAction = from.szCustomIntentAction;
        to.szCustomIntentDecodeData = from.szCustomIntentDecodeData;
    }
}
