/*
 * Lifecycle contract shared by every scanner implementation in this package.
 */
package sellalix.ru.wms4client.ApiIntegration;

public interface ScanInterface {
    void startScan();
    void scannerInit();
    void scannerResume();
    void scannerPause();
    void scannerStop();
}
