/*
 * Stand-in for the Cipherlab scanner SDK (a device), written for this project: the callback the
 * reader service can call with decoded text.
 */
package com.cipherlab.barcodebase;

import android.os.IInterface;
import android.os.RemoteException;

public interface ReaderCallback extends IInterface {

    void onDecodeComplete(String barcode) throws RemoteException;
}
