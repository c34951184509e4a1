/*
 * Receives barcode-scanner broadcast intents and turns each one into a cleaned barcode string. The
 * constructor keeps the intent extra key and the handler to notify, and checks whether the package
 * com.symbol.datawedge is installed. onReceive reads the barcode from that extra and normalises it
 * with TextParser. During a service call it only alerts the user; otherwise it stores the code in
 * the shared AppData.barcode, sets AppData.flagTouched and posts an empty message to the handler.
 * Each step is logged through Logger only while AppData.logSaveBarcode is set.
 */
package sellalix.ru.wms4client.Barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import sellalix.ru.wms4client.Advanced;
import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.TextParser;

public class ScanReceiver extends BroadcastReceiver {
    private Context mContext;
    private String mScanData;
    private Handler mHandler;
    private boolean zebraScanner = false;

    public ScanReceiver(Context context, String scanData, Handler handler) {
        mContext = context;
        mScanData = scanData;
        mHandler = handler;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // zebraScanner stays false in that case and the exception is only printed.
                PackageInfo info = pm.getPackageInfo("com.symbol.datawedge", 0);
                if (info != null) {
                    //Установлен Zebra DataWedge
                    zebraScanner = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (AppData.logSaveBarcode) {
            Logger.saveEvent("Штрихкод. Инициализация ресивера");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no extra key configured there is nothing to read, so every broadcast is ignored.
        if (mScanData.equals("")) {
            if (AppData.logSaveBarcode) {
                Logger.saveEvent("Штрихкод. Штрихкод пустой");
            }
            return;
        }

        String barcode = intent.getStringExtra(mScanData);
        // On devices reporting this brand, the barcode also arrives as a byte array plus a length
        // extra. It is rebuilt from the first length bytes with the default charset and replaces
        // the string read above. When the length extra is missing, length 0 gives an empty string
        // and the early return below.
        if (Build.BRAND.equalsIgnoreCase("pointmobile")){
            int length = intent.getIntExtra("EXTRA_EVENT_DECODE_LENGTH", 0);
            byte[] byteArray = intent.getByteArrayExtra(mScanData);
            if (byteArray != null) {
                barcode = new String(byteArray, 0, length);
            }
        }

        if (AppData.logSaveBarcode) {
            Logger.saveEvent("Штрихкод. Отсканирован", barcode);
        }

        //Барокод не получен
        if (barcode == null || barcode.isEmpty()){
            return;
        }

        //Обрабатываем код от спецсимволов, удаляем лишние символы
        barcode = TextParser.processGS1(barcode);
        barcode = TextParser.correctBarcode(barcode);
        barcode = barcode.replace("\\\\x1d", "\\x1d");

        if (AppData.logSaveBarcode) {
            Logger.saveEvent("Штрихкод. Экранирование спецсимволов", barcode);
        }

        //Если происходит сервисный вызов - нужно только оповестить об отсканированном коде пользователя
        if (AppData.isServiceCall) {
            Advanced.Alarm(context);
            Advanced.Vibrate(context);
            if (AppData.logSaveBarcode) {
                Toast.makeText(context, R.string.error_shtrih, Toast.LENGTH_LONG).show();
            }
            return;
        }

        // The barcode and the touched flag are stored before the handler is signalled, so they are
        // already in place when HANDLE_BARCODESCAN is handled.
        AppData.barcode = barcode;
        if (AppData.logSaveBarcode) {
            Logger.saveEvent("Штрихкод. Обработка сканирования");
        }
        AppData.flagTouched = true;
        mHandler.sendEmptyMessage(AppConstants.HANDLE_BARCODESCAN);
    }
}
