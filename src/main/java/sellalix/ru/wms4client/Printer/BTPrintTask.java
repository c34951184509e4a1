/*
 * Sends a label to the chosen Bluetooth printer on a background thread and reports errors to the
 * presenter on the UI thread. doInBackground reads the label from the first argument map under its
 * BTLabel key. It reuses the shared AppData.btsocket, or opens an RFCOMM socket to
 * AppData.btDevice on the device's first advertised service UUID. The label is then written in ZPL
 * or CPCL form. A problem comes back as an ERROR entry, which onPostExecute hands to showError.
 */
package sellalix.ru.wms4client.Printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.TextParser;
import sellalix.ru.wms4client.Work.MainPresenter;

public class BTPrintTask extends AsyncTask<Map<String, String>, Integer, Map<String, String>> {

    private MainPresenter mPresenter;

    public BTPrintTask(MainPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        super.onPostExecute(result);

        // Only an ERROR entry leads to showError; otherwise the map is empty and nothing is shown.
        if (result.containsKey("ERROR"))
            mPresenter.showError(result.get("ERROR"));
    }

    @Override
    protected Map<String, String> doInBackground(Map<String, String>... args) {
        // Only the first map is read; any further arguments are ignored.
        Map<String, String> data = args[0];
        Map<String, String> result = new HashMap<>();

        Context ctx = mPresenter.getContext();

        // Without the label key, the task does nothing and returns an empty map.
        if (data.containsKey(AppConstants.URL_LABEL)) {
            try {
                BluetoothSocket bluetoothSocket = null;
                String textLabel = data.get(AppConstants.URL_LABEL);

                if (AppData.btDevice == null) {
                    result.put("ERROR", "Не выбран принтер");
                    return result;
                }

                if (textLabel != null) {
                    // A connected socket is reused across tasks; a new one is made only when none
                    // exists or the old one is not connected.
                    if (AppData.btsocket == null || !AppData.btsocket.isConnected()) {
                        ParcelUuid[] parcelUuids = AppData.btDevice.getUuids();

                        // When the device advertises no UUIDs, no new socket is made and btsocket
                        // keeps its earlier value, which is null on the first print.
                        if (parcelUuids != null && parcelUuids.length != 0) {
                            @SuppressLint("MissingPermission") UUID uuid = parcelUuids[0].getUuid();

                            @SuppressLint("MissingPermission") BluetoothSocket newSocket = AppData.btDevice.createRfcommSocketToServiceRecord(uuid);
                            // Stored before connect, so if connect throws, this unconnected socket
                            // stays in AppData.btsocket, and the next task sees isConnected false
                            // and replaces it.
                            AppData.btsocket = newSocket;

                            newSocket.connect();
                        }
                    }

                    bluetoothSocket = AppData.btsocket;

                    // Null here means no socket was ever created, such as for a device with no
                    // UUIDs on the first print.
                    if (bluetoothSocket == null) {
                        result.put("ERROR", ctx.getString(R.string.activity_work_message_errorPtrinterConnection));

                        return result;
                    }

                    OutputStream outputStream = null;

                    try {
                        outputStream = bluetoothSocket.getOutputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (outputStream == null) {

                        result.put("ERROR", ctx.getString(R.string.activity_work_message_errorPtrinterConnection));

                        return result;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Stored before any write, so lastLabel holds this label even if the write
                    // then fails.
                    AppData.lastLabel = textLabel;

                    Logger.saveEvent("Печать этикетки", textLabel);

                    // Text that contains ^XA is sent as ZPL, one format at a time; any other text
                    // goes out in one write after getMultiLineCPCLText.
                    if (textLabel.contains("^XA")) {
                        // The split drops the ^XA markers, so each piece gets one back. Example:
                        // if the converted text is "^XAa^XZ^XAb^XZ", the pieces are "", "a^XZ" and
                        // "b^XZ". The writes are then "^XA", "^XAa^XZ" and "^XAb^XZ", each after a
                        // 500 ms pause.
                        for (String element : TextParser.getMultiLineZPLText(textLabel).split("\\^XA")) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            outputStream.write(("^XA" + element).getBytes());
                        }
                    }
                    else
                        outputStream.write(TextParser.getMultiLineCPCLText(textLabel).getBytes());

                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                result.put("ERROR", ctx.getString(R.string.activity_work_message_errorPtrinterConnection));
            }
        }

        return result;
    }
}
