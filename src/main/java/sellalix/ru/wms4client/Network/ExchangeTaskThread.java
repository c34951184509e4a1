/*
 * Fetches a list of exchange tasks from the server on a background thread, sending the battery
 * properties with the request. Each task is handled by its Type attribute. An UpdateClient task
 * starts a client update on its own thread, and a ControlInterception task sets the shared
 * AppData.controlIntercepted flag. When the run ends the CallHandler gets message 31, and it also
 * gets 33 when the flag is set but this batch held no interception task.
 */
package sellalix.ru.wms4client.Network;

import android.content.ContentValues;
import android.util.Log;

import org.ksoap2.serialization.SoapObject;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.SOAP.SOAP;
import sellalix.ru.wms4client.SOAP.SOAP_Parser;
import sellalix.ru.wms4client.Start.AppUpdateUtils;
import sellalix.ru.wms4client.Work.MainPresenter;

public class ExchangeTaskThread extends Thread {
    private MainPresenter mPresenter;
    private CallHandler mCallHandler;

    public ExchangeTaskThread(MainPresenter mainPresenter, CallHandler callHandler) {
        this.mPresenter = mainPresenter;
        this.mCallHandler = callHandler;
    }

    @Override
    public void run() {
        // When sendExchangeTaskRequest is off, no request is made, but message 31 below is still
        // sent.
        if (AppData.sendExchangeTaskRequest) {
            SoapObject tasks = SOAP.GetExchangeTasks(mPresenter.getBatteryProperties());

            if (tasks != null)
                processExchangeTasks(tasks);
        }
        // Sent after the request step whether it was skipped, returned null or was processed.
        mCallHandler.sendEmptyMessage(AppConstants.HANDLE_EXCHANGE_TASK_UPDATE);
    }

    private void processExchangeTasks(SoapObject tasks) {
        ContentValues values;
        String type;
        // Records whether this batch had a ControlInterception task, so that case can be told
        // apart from a flag set by an earlier batch.
        boolean intercepted = false;

        for (int i = 0, cnt = tasks.getPropertyCount(); i < cnt; i++) {

            SoapObject task = (SoapObject) tasks.getProperty(i);

            type = task.getAttributeSafelyAsString("Type");

            // SOAP_Parser flattens the task's properties into ContentValues, and the UpdateClient
            // branch reads its fields from these.
            values = new SOAP_Parser().getValuesForm(task);

            if (!type.equals(""))
                switch (type) {
                    case "UpdateClient":
                        // All three keys must be present; a task missing any of them is logged and
                        // skipped.
                        if (values.containsKey("ClientVersion") && values.containsKey("Hash")
                                && values.containsKey("Update")) {

                            String clientVersion = values.getAsString("ClientVersion"),
                                    hash = values.getAsString("Hash");

                            // The flag is true only when the Update value equals "Да" exactly; any
                            // other text gives false.
                            boolean update = values.getAsString("Update").equals("Да");

                            AppUpdateUtils updateUtils = new AppUpdateUtils();

                            // The update runs on its own thread, so this loop goes on with the
                            // remaining tasks without waiting for it.
                            new Thread(
                                    () -> updateUtils.processUpdate(mPresenter.getContext(), clientVersion, update, hash)
                            ).start();

                        } else {
                            Log.d("exchangeTask", "Некорректный ответ");
                        }
                        break;
                    case "ControlInterception":
                        AppData.controlIntercepted = true;
                        intercepted = true;
                        break;
                    default:
                        Log.d("exchangeTask", "Task undefined");
                        break;
                }
        }

        // Example: batch one carries ControlInterception, which sets the flag, and 33 is not sent.
        // Batch two has no such task, so the flag is still true, intercepted is false, and 33 is
        // sent.
        if (AppData.controlIntercepted && !intercepted)
            mCallHandler.sendEmptyMessage(AppConstants.HANDLE_CONTROL_INTERCEPT_STOP);
    }
}
