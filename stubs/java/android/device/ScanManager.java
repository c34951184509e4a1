/*
 * Stand-in for the Urovo scanner SDK (a device), written for this project: the scanner. The
 * open state, symbologies, output mode, trigger mode and parameters are kept; no scan comes from
 * it here. It starts in output mode 1 (typing into the focused field) and host triggering.
 */
package android.device;

import android.device.scanner.configuration.Triggering;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {

    private final Map<Integer, Integer> intParameters = new HashMap<>();
    private final Map<Integer, String> stringParameters = new HashMap<>();
    private boolean open;
    private boolean decoding;
    private boolean allSymbologies;
    private int outputMode = 1;
    private Triggering triggerMode = Triggering.HOST;

    public boolean openScanner() {
        open = true;
        return true;
    }

    public void closeScanner() {
        open = false;
    }

    public void stopDecode() {
        decoding = false;
    }

    public void enableAllSymbologies(boolean enable) {
        allSymbologies = enable;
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
        for (int i = 0; i < ids.length && i < values.length; i++) {
            intParameters.put(ids[i], values[i]);
        }
    }

    public void setParameterString(int[] ids, String[] values) {
        for (int i = 0; i < ids.length && i < values.length; i++) {
            stringParameters.put(ids[i], values[i]);
        }
    }
}
