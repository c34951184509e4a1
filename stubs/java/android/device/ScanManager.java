/*
 * Stand-in for the Urovo scanner SDK (a device), written for this project: the scanner. The
 * output mode and trigger mode are kept; opening, symbologies and parameters are accepted; no
 * scan comes from it here. It starts in output mode 1 (typing into the focused field) and host
 * triggering.
 */
package android.device;

import android.device.scanner.configuration.Triggering;

public class ScanManager {

    private int outputMode = 1;
    private Triggering triggerMode = Triggering.HOST;

    public boolean openScanner() {
        return true;
    }

    public void closeScanner() {
    }

    public void stopDecode() {
    }

    public void enableAllSymbologies(boolean enable) {
    }

    public void switchOutputMode(int mode) {
        outputMode = mode;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public void setTriggerMode(Triggering mode) {
        triggerMode = mode;
    }

    public Triggering getTriggerMode() {
        return triggerMode;
    }

    public void setParameterInts(int[] ids, int[] values) {
    }

    public void setParameterString(int[] ids, String[] values) {
    }
}
