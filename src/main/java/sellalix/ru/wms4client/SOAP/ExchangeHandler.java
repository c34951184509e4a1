/*
 * Starts a server exchange. Both startExchange overloads go to exchange, the shorter one passing
 * an empty body. It marks a service call in AppData, then either signals the CallHandler when no
 * license has been obtained or starts a new SOAP_Event_Dispatcher with the handler, presenter and
 * body.
 */
package sellalix.ru.wms4client.SOAP;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.Work.MainPresenter;

public class ExchangeHandler {
    public static void startExchange(String res, boolean res1, CallHandler res2, MainPresenter res3) {
        exchange(res,res1,res2,res3,"");
    }
    public static void startExchange(String res, boolean res1, CallHandler res2, MainPresenter res3, String body) {
        exchange(res,res1,res2,res3, body);
    }
    private static void exchange(String res, boolean res1, CallHandler res2, MainPresenter res3, String body) {
        AppData.isServiceCall = true;
        if (!AppData.licenseObtained) {
            // Message 18 is sent only when reconnectionTryCount is zero; message 1 is sent on
            // every unlicensed call.
            if (AppData.reconnectionTryCount==0)
                res2.sendEmptyMessage(18);
            res2.sendEmptyMessage(1);
        } else {
            AppData.soapEventDispatcher = new SOAP_Event_Dispatcher(res2,res3,body);
            AppData.soapEventDispatcher.start();

        }
    }
}
