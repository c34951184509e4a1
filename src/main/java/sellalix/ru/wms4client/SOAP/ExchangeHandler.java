/*
 * Starts a server exchange. Both startExchange overloads go to exchange, the shorter one passing
 * an empty event id. It marks a service call in AppData, then either signals the CallHandler when no
 * license has been obtained or starts a new SOAP_Event_Dispatcher with the handler, presenter and
 * event id.
 */
package sellalix.ru.wms4client.SOAP;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.Work.MainPresenter;

public class ExchangeHandler {
    public static void startExchange(String licenseKey, boolean isCloseForm, CallHandler handler, MainPresenter presenter) {
        exchange(licenseKey,isCloseForm,handler,presenter,"");
    }
    public static void startExchange(String licenseKey, boolean isCloseForm, CallHandler handler, MainPresenter presenter, String eventId) {
        exchange(licenseKey,isCloseForm,handler,presenter, eventId);
    }
    private static void exchange(String licenseKey, boolean isCloseForm, CallHandler handler, MainPresenter presenter, String eventId) {
        AppData.isServiceCall = true;
        if (!AppData.licenseObtained) {
            // Message 18 is sent only when reconnectionTryCount is zero; message 1 is sent on
            // every unlicensed call.
            if (AppData.reconnectionTryCount==0)
                handler.sendEmptyMessage(18);
            handler.sendEmptyMessage(1);
        } else {
            AppData.soapEventDispatcher = new SOAP_Event_Dispatcher(handler,presenter,eventId);
            AppData.soapEventDispatcher.start();

        }
    }
}
