/*
 * Turns the "android.intent.ACTION_DECODE_DATA" broadcast into a callback call, reading the
 * barcode text from the "barcode_string" extra. These match the action and extra name that
 * UrovoScanner configures on its ScanManager.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverForUrovoScanner extends BroadcastReceiver {
        /**
         * Keeps the most recent barcode text after each matching broadcast.
         */
        String barcode = "";
        /**
         * The action and DATA_DECODE for broadcast
         */
        String MANAGER_ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
        String DATA_DECODE = "barcode_string";
        private OnScanResult onScanResult;

        public ReceiverForUrovoScanner(OnScanResult onScanResult) {
            this.onScanResult = onScanResult;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The null check guards the equals call for intents that carry no action.
            if (action != null) {
                if (action.equals(MANAGER_ACTION_DECODE)) {
                    //get the data
                    barcode = intent.getStringExtra(DATA_DECODE);
                    // getStringExtra returns null when the extra is absent, so in that case the
                    // callback receives null.
                    onScanResult.onScan(barcode);

                }

            }
        }
    }
