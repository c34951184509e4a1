/*
 * Receives scanner broadcasts while scanner settings are being configured and builds a text
 * description of what arrived, which it hands to SettingsPresenter.
 */
package sellalix.ru.wms4client.Barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Set;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.Settings.SettingsPresenter;

public class ScanSettingsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder sb = new StringBuilder();

        Bundle bundle = intent.getExtras();
        // If the configured extra key is present, only its value is shown, read as ScanReceiver
        // reads it (a byte array with a length extra on one brand). Otherwise every extra is listed
        // as "key : value" lines, with "NULL" for null values, so the scanner's real extra names
        // become visible.
        if (bundle != null && !AppData.barcodeScanExtra.isEmpty() && bundle.containsKey(AppData.barcodeScanExtra)) {
            byte[] byteArray = Build.BRAND.equalsIgnoreCase("pointmobile") ? bundle.getByteArray(AppData.barcodeScanExtra) : null;
            if (byteArray != null) {
                sb.append(new String(byteArray, 0, intent.getIntExtra("EXTRA_EVENT_DECODE_LENGTH", 0)));
            } else {
                sb.append(bundle.getString(AppData.barcodeScanExtra));
            }
        } else {
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    sb.append(key).append(" : ")
                            .append(bundle.get(key) != null ? bundle.get(key) : "NULL")
                            .append("\n");
                }
            }
        }

        if (AppData.logSaveBarcode) {
            Logger.saveEvent("Штрихкод. Отсканирован", sb.toString());
        }

        // scanMessage is set before the handler is signalled, so the handler reads the new text.
        SettingsPresenter.scanMessage = sb.toString();
        SettingsPresenter.scanHandler.sendEmptyMessage(1);
    }
}
