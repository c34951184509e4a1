/*
 * Polls the server for device status on a background thread while AppData.sendStatus is set, and
 * stores the reply's Message and Signal in shared AppData fields. Handler message 24 follows when
 * the message text is not empty. Message 22 ends every run, even when sending is off or the reply
 * is null.
 */
package sellalix.ru.wms4client.Network;

import org.ksoap2.serialization.SoapObject;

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
            SoapObject r = SOAP.StatusTSD(mPresenter.getBatteryProperties());

            if (r != null) {
                // A non-null reply marks the device active; a null reply leaves activeTSD as it
                // was.
                AppData.activeTSD = true;

                AppData.message = r.getPrimitivePropertyAsString("Message");

                // parseBoolean gives true only for "true" in any letter case; any other text, or
                // null, gives false.
                AppData.signal = Boolean.parseBoolean(r.getPrimitivePropertyAsString("Signal"));

                if (!AppData.message.isEmpty())
                    mCallHandler.sendEmptyMessage(24);
            }
            mCallHandler.sendEmptyMessage(22);
        }
        else
            mCallHandler.sendEmptyMessage(22);
    }
}
