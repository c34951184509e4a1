package sellalix.ru.wms4client.License;

import org.ksoap2.serialization.SoapPrimitive;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.SOAP.SOAP;

/**
 * Класс, выполняющий запрос активационного ключа по SOAP и передающий результат в обработчик
 */
public class LegacyLicenseDispatcher extends Thread {
    CallHandler mCallHandler;

    public LegacyLicenseDispatcher(CallHandler callHandler) {
        mCallHandler = callHandler;
    }

    @Override
    public void run() {
        SoapPrimitive serverAnswer = SOAP.GetKey();

        if (serverAnswer != null) {
            String s = serverAnswer.toString();
            if (s.equals("")) {
                // сервер вернул пустой ключ
                mCallHandler.sendEmptyMessage(2);
                return;
            }
            // проверим ключ, полученный по SOAP
            AppData.licenseObtained = LegacyLicenseActivationManager.checkKey(s, AppData.deviceID);

            // если  прошел
            if (AppData.licenseObtained) {
                // сохраним его
                Logger.saveEvent("Лицензирование. Сохранение нового ключа", s);
                AppData.licenseKey = s;
                AppData.editPref("licenseKey", s);
                // выдадим оповещение в колбэк
                mCallHandler.sendEmptyMessage(4);
            } else {
                // если не прошел, то чистим ключ
                Logger.saveEvent("Лицензирование. Сброс неправильного ключа");
                AppData.licenseKey = "";
                AppData.editPref("licenseKey", "");

                // выдадим оповещение в колбэк
                mCallHandler.sendEmptyMessage(3);
            }
            return;
        } else {
            // если ответ соап пустой
            if (AppData.logSaveSoap) Logger.saveEvent("Результат запроса пустой");
            // если ошибка неверного формата, то меняем пространство имен
            if (AppData.soapFaultString.contains("Неверный формат")
                    || AppData.soapFaultString.contains("Неправильний формат")) {
                if (AppData.logSaveSoap) Logger.saveEvent("Подключение. Изменение пространства имен");
                mCallHandler.sendEmptyMessage(17);
                return;
            } else {
                // передадим в колбэк уведомление об ошибке
                mCallHandler.sendEmptyMessage(9);
                return;
            }
        }
    }
}
