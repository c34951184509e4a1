/*
 * Declares an empty class with no fields or behaviour.
 */
package sellalix.ru.wms4client.Barcode;

public class ScanTestReceiver {
}
