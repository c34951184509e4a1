/*
 * Stand-in for the Hyatta scanner SDK (a device), written for this project: the callback the
 * scanner service calls with a decoded barcode in a Bundle.
 */
package com.hyatta.scanner;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDecodeCallback extends IInterface {

    void onDecodeComplete(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IDecodeCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
