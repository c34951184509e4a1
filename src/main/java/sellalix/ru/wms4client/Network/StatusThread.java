/*
 * Polls the server for device status on a background thread while AppData.sendStatus is set, and
 * stores the reply's Message and Signal in shared AppData fields. Handler message 24 follows when
 * the message text is not empty. Message 22 ends every run, even when sending is off or the reply
 * is null.
 */
package sellalix.ru.wms4client.Network;

import org.ksoap2.serialization.SoapObject;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.SOAP.SOAP;
import sellalix.ru.wms4client.Work.MainPresenter;

public class StatusThread extends Thread {
    private MainPresenter mPresenter;
    private CallHandler mCallHandler;

    public StatusThread(MainPresenter mainPresenter, CallHandler callHandler) {
        mPresenter = mainPresenter;
        mCallHandler = callHandler;
    }

    @Override
    public void run() {
        if (AppData.sendStatus) {
            SoapObject status = SOAP.StatusTSD(mPresenter.getBatteryProperties());

            if (status != null) {
                // A non-null reply marks the device active; a null reply leaves activeTSD as it
                // was.
                AppData.activeTSD = true;

                AppData.message = status.getPrimitivePropertyAsString("Message");

                // parseBoolean gives true only for "true" in any letter case; any other text, or
                // null, gives false.
                AppData.signal = Boolean.parseBoolean(status.getPrimitivePropertyAsString("Signal"));

                if (!AppData.message.isEmpty())
                    mCallHandler.sendEmptyMessage(AppConstants.HANDLE_MESSAGE);
            }
            mCallHandler.sendEmptyMessage(AppConstants.HANDLE_STATUS_UPDATE);
        }
        else
            mCallHandler.sendEmptyMessage(AppConstants.HANDLE_STATUS_UPDATE);
    }
}
