/*
 * Stand-in for the Meferi scanner SDK (a device), written for this project: the scanner service.
 * It accepts the result output mode and answers the parameters that name the broadcast it would
 * send a scan with (2 the action, 3 the barcode extra, 4 the decode time extra, 5 the barcode type
 * extra), with the names that the project's MeferiScanner uses by default. No scan comes from it.
 */
package com.meferi.sdk;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {

    private static final Map<Integer, String> PARAMETERS = new HashMap<>();

    static {
        PARAMETERS.put(2, "android.intent.action.MEF_ACTION");
        PARAMETERS.put(3, "android.intent.action.MEF_DATA1");
        PARAMETERS.put(4, "time");
        PARAMETERS.put(5, "type");
    }

    public void setScanResultOutputMode(int mode) throws RemoteException {
    }

    public String getParameterString(int id) throws RemoteException {
        return PARAMETERS.get(id);
    }
}
