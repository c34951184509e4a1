/*
 * Stand-in for the Point Mobile scanner SDK (a device), written for this project: the scanner
 * service. It accepts the result type; it decodes nothing here, so a result it hands over is empty.
 */
package device.sdk;

import device.common.DecodeResult;

public class ScanManager {

    public void aDecodeSetResultType(int resultType) {
    }

    public void aDecodeGetResult(DecodeResult decodeResult) {
        decodeResult.recycle();
    }
}
