/*
 * Stand-in for the Hyatta scanner SDK (a device), written for this project: the device
 * management service that gives the module managers.
 */
package com.hyatta.hdms;

import com.hyatta.hdms.scanner.ScanManager;

public final class HDMSManager {

    public enum MODULE_TYPE {
        SCANNER
    }

    private static final HDMSManager INSTANCE = new HDMSManager();

    private final ScanManager scanManager = new ScanManager();

    private HDMSManager() {
    }

    public static HDMSManager getInstance() {
        return INSTANCE;
    }

    public Object getModuleManager(MODULE_TYPE moduleType) {
        return scanManager;
    }
}
