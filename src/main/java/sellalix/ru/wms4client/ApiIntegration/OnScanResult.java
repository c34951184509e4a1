/*
 * Callback through which the scanner classes here pass decoded barcode text.
 */
package sellalix.ru.wms4client.ApiIntegration;

public interface OnScanResult {
    void onScan(String data);
}
