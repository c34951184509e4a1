/*
 * Builds and sends the SOAP requests a handheld terminal makes to a warehouse web service, and
 * returns the parsed reply or null on any failure. Each public or package method fills a ksoap2
 * SoapObject from AppData state and its own arguments. It then hands the request to
 * callWebService, which returns a SoapObject, or to callWebServicePrimitive, which returns a
 * SoapPrimitive. Those two log the call and pick HTTPS delegation or a plain transport. On error
 * they return null and leave the error text in AppData.soapFaultString. The isOldMethods flag
 * switches several calls between the base method name and a "_2_0" variant that also carries
 * IDUser and Data.
 */
package sellalix.ru.wms4client.SOAP;

import android.os.Build;

import java.util.UUID;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import sellalix.ru.wms4client.BatteryProperty;
import sellalix.ru.wms4client.LocalExceptionParser;
import sellalix.ru.wms4client.SendMessage.Message;
import sellalix.ru.wms4client.SendMessage.SelectedFile;

import static sellalix.ru.wms4client.AppData.*;
import static sellalix.ru.wms4client.Logger.saveEvent;

/**
 * Failures reach callers only as a null return. The details travel through AppData fields set
 * here: soapFaultString, reconnectRequired and useLongOperation.
 */
public class SOAP {

    static SoapObject GetForms() {
        SoapObject request;
        String methodName;
        // With isOldMethods the base operation is called; otherwise the "_2_0" operation is
        // called, which also expects IDUser and Data.
        if (isOldMethods) {
            methodName = "GetForms";
        }
        else {
            methodName = "GetForms_2_0";
        }
        // The SOAPAction header is the namespace, then "#TSD:", then the operation name; for the
        // new variant it ends in "#TSD:GetForms_2_0".
        String nameMethod = nameSpace + "#TSD:" + methodName;
        request = new SoapObject(nameSpace, methodName);

        request.addProperty("IMEI", deviceID);
        if (!isOldMethods) {
            request.addProperty("IDUser", userID);
            // The new variant gets an explicit Data property with a null value, so the element is
            // still added to the request.
            request.addProperty("Data", null);
        }
        request.addProperty("IsStart", isStart);

        // The fresh UUID is not put in this request; callWebService only uses it to tag its log
        // entries for this call.
        String correlationId=UUID.randomUUID().toString();
        return callWebService(request, nameMethod,correlationId);
    }

    /**
     * Проверка работы интернета
     */
    public static SoapObject CheckConnection() {
        // This always uses the old-style StatusTSD call with Active false, whatever isOldMethods
        // says, so it needs no logged-in user.
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:StatusTSD";
        request = new SoapObject(nameSpace, "StatusTSD");

        request.addProperty("IMEI", deviceID);
        request.addProperty("Active", false);
        String correlationId=UUID.randomUUID().toString();
        return callWebService(request, nameMethod,correlationId);
    }

    static SoapObject LoadFormByName(String operation, String form) {
        SoapObject request;
        String methodName;
        if (isOldMethods) {
            methodName = "LoadFormByName";
        }
        else {
            methodName = "LoadFormByName_2_0";
        }
        String nameMethod = nameSpace + "#TSD:" + methodName;
        request = new SoapObject(nameSpace, methodName);

        request.addProperty("IMEI", deviceID);
        if (!isOldMethods) {
            request.addProperty("IDUser", userID);
            request.addProperty("Data", null);
        }
        request.addProperty("Operation", operation);
        request.addProperty("Form",form);

        // The request is built before these checks, but an empty operation or form never reaches
        // the network. The method sets reconnectRequired and returns null, so callers must check
        // that flag to tell this case from a transport failure.
        if (operation.equals("")) {
            reconnectRequired = true;
            return null;
        }

        if (form.equals("")) {
            reconnectRequired = true;
            return null;
        }

        String correlationId=UUID.randomUUID().toString();
        return callWebService(request, nameMethod,correlationId);
    }

    /**
     * Unlike most methods here, the correlation id comes from the caller. It is both sent as
     * CorrelationId and used for logging, so the server's record and the local log share one id.
     */
    static SoapObject GetData(String correlationId){
        SoapObject request;
        String methodName;
        if (isOldMethods) {
            methodName = "GetData";
        }
        else {
            methodName = "GetData_2_0";
        }
        String nameMethod = nameSpace + "#TSD:" + methodName;
        request = new SoapObject(nameSpace, methodName);

        request.addProperty("IMEI", deviceID);
        if (!isOldMethods) {
            request.addProperty("IDUser", userID);
        }
        // A new SOAP_Parser is created on each call, and its getSoapValuesForm result becomes the
        // Data payload for both the old and new variants.
        request.addProperty("Data",new SOAP_Parser().getSoapValuesForm());

        request.addProperty("CorrelationId", correlationId);

        return callWebService(request, nameMethod,correlationId);
    }

    static SoapObject GetPrint(String ID) {
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:GetPrint";
        request = new SoapObject(nameSpace, "GetPrint");

        request.addProperty("IMEI", deviceID);
        request.addProperty("ID", ID);

        String correlationId=UUID.randomUUID().toString();
        // The generated id is sent to the server as CorrelationId and is also passed on for
        // logging.
        request.addProperty("CorrelationId", correlationId);
        return callWebService(request, nameMethod,correlationId);
    }

    public static SoapObject AddMessage(String Message) {
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:AddMessage";
        request = new SoapObject(nameSpace, "AddMessage");

        request.addProperty("IMEI", deviceID);
        // EventName and Type are fixed, so every message sent this way is recorded as a
        // PrintDocument error.
        request.addProperty("EventName", "PrintDocument");
        request.addProperty("Message", Message);
        request.addProperty("Type", "error");

        String correlationId=UUID.randomUUID().toString();
        request.addProperty("CorrelationId", correlationId);
        return callWebService(request, nameMethod,correlationId);
    }

    public static SoapPrimitive GetKey() {
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:GetKey";
        request = new SoapObject(nameSpace, "GetKey");

        request.addProperty("IMEI", deviceID);

        String correlationId=UUID.randomUUID().toString();
        // The reply is expected to be a single value, so this uses the primitive variant. It
        // yields an empty SoapPrimitive rather than null when the server answers with nothing.
        return callWebServicePrimitive(request, nameMethod,correlationId);
    }

    /**
     * Получить ключ для облачном регистрации
     */
    public static SoapPrimitive GetCloudKey() {
        SoapObject request;
        String correlationId;
        correlationId=UUID.randomUUID().toString();
        String nameMethod = nameSpace + "#TSD:GetCloudKey";
        request = new SoapObject(nameSpace, "GetCloudKey");

        request.addProperty("IMEI", deviceID);
        // QueryID is the same UUID used for logging, which ties the server-side query to the local
        // log entries.
        request.addProperty("QueryID", correlationId);

        return callWebServicePrimitive(request, nameMethod,correlationId);
    }

    static SoapObject GetDynamicForm(){
        SoapObject request;
        String methodName;
        if (isOldMethods) {
            methodName = "GetDynamicForm";
        }
        else {
            methodName = "GetDynamicForm_2_0";
        }
        String nameMethod = nameSpace + "#TSD:" + methodName;
        request = new SoapObject(nameSpace, methodName);

        request.addProperty("IMEI", deviceID);
        if (!isOldMethods) {
            request.addProperty("IDUser", userID);
        }
        // This matches GetData's payload, but the correlation id stays local and is not sent.
        request.addProperty("Data", new SOAP_Parser().getSoapValuesForm());

        String correlationId=UUID.randomUUID().toString();
        return callWebService(request, nameMethod,correlationId);
    }

    public static SoapObject AddPicture(String CollectionName,String Data) {
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:AddPicture";
        request = new SoapObject(nameSpace, "AddPicture");

        request.addProperty("IMEI", deviceID);
        request.addProperty("CollectionName", CollectionName);
        request.addProperty("Data", Data);

        String correlationId=UUID.randomUUID().toString();
        return callWebService(request, nameMethod,correlationId);
    }

    public static SoapObject GetCurrentSettings() {
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:GetCurrentSettings";
        request = new SoapObject(nameSpace, "GetCurrentSettings");

        request.addProperty("IMEI", deviceID);

        // Every device property goes into one Data element as a "wmsItem" primitive whose Name
        // attribute holds the key.
        SoapObject data = new SoapObject(nameSpace, "Data");

        SoapPrimitive item = new SoapPrimitive(nameSpace, "wmsItem", androidVersion);
        item.addAttribute("Name", "AndroidVersionTSD");
        // Each item is added under the same property name "Item", so Data serializes as a list of
        // repeated Item elements and not as distinct fields.
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", Build.VERSION.SDK_INT);
        item.addAttribute("Name", "SDKTSD");
        data.addProperty("Item", item);

        // Unlike the other items, ClientVersionTSD is a fixed literal and not a value read from
        // AppData or Build.
        item = new SoapPrimitive(nameSpace, "wmsItem", 227);
        item.addAttribute("Name", "ClientVersionTSD");
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", Build.MODEL);
        item.addAttribute("Name", "Model");
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", Build.MANUFACTURER);
        item.addAttribute("Name", "Manufacturer");
        data.addProperty("Item", item);

        // The boolean and numeric values are wrapped as-is, and the serializer turns them into
        // text when the envelope is written.
        item = new SoapPrimitive(nameSpace, "wmsItem", hasCamera);
        item.addAttribute("Name", "HasCamera");
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", hasBluetooth);
        item.addAttribute("Name", "HasBluetooth");
        data.addProperty("Item", item);


        item = new SoapPrimitive(nameSpace, "wmsItem", bluetoothEnabled);
        item.addAttribute("Name", "BluetoothEnabled");
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", width);
        item.addAttribute("Name", "ResolutionWidth");
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", height);
        item.addAttribute("Name", "ResolutionHeight");
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", displayDiagonal);
        item.addAttribute("Name", "DisplayDiagonal");
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", density);
        item.addAttribute("Name", "Density");
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", isCentralParams);
        item.addAttribute("Name", "IsCentralParams");
        data.addProperty("Item", item);

        // Data is attached last. ksoap2 writes properties in insertion order, so it follows IMEI.
        request.addProperty("Data", data);

        String correlationId=UUID.randomUUID().toString();
        return callWebService(request, nameMethod,correlationId);
    }

    /**
     * Получить мобильный клиент
     * @param clientVersion - версия клиента
     */
    public static SoapPrimitive GetMobileClient(int clientVersion) {
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:GetMobileClient";
        request = new SoapObject(nameSpace, "GetMobileClient");

        request.addProperty("IMEI", deviceID);
        // The caller supplies the version number; no device state is sent besides IMEI.
        request.addProperty("ClientVersion",clientVersion);

        String correlationId=UUID.randomUUID().toString();
        return callWebServicePrimitive(request, nameMethod,correlationId);
    }

    /**
     * Отправить ping
     */
    public static SoapPrimitive Ping() {
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:Ping";
        // Ping sends no properties at all, not even IMEI, so it checks only that the endpoint
        // answers.
        request = new SoapObject(nameSpace, "Ping");

        String correlationId=UUID.randomUUID().toString();
        return callWebServicePrimitive(request, nameMethod,correlationId);
    }

    public static SoapObject DeletePicture(String CollectionName, String PictureID) {
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:DeletePicture";
        request = new SoapObject(nameSpace, "DeletePicture");

        request.addProperty("IMEI", deviceID);
        request.addProperty("CollectionName", CollectionName);
        request.addProperty("PictureID", PictureID);

        String correlationId=UUID.randomUUID().toString();
        return callWebService(request, nameMethod,correlationId);
    }

    public static SoapObject EditPicture(String collectionName,String PictureID,String Data) {
        SoapObject request;

        String nameMethod = nameSpace + "#TSD:EditPicture";
        request = new SoapObject(nameSpace, "EditPicture");

        request.addProperty("IMEI", deviceID);
        request.addProperty("CollectionName", collectionName);
        request.addProperty("PictureID", PictureID);
        request.addProperty("Data", Data);

        String correlationId=UUID.randomUUID().toString();
        return callWebService(request, nameMethod,correlationId);
    }

    public static SoapObject StatusTSD(BatteryProperty batteryInfo) {
        SoapObject request;
        String methodName;
        if (isOldMethods) {
            methodName = "StatusTSD";
        }
        else {
            methodName = "StatusTSD_2_0";
        }
        String nameMethod = nameSpace + "#TSD:" + methodName;
        request = new SoapObject(nameSpace, methodName);

        request.addProperty("IMEI", deviceID);
        // The old variant always reports Active true and carries no battery data; the argument is
        // ignored in that branch.
        if (isOldMethods) {
            request.addProperty("Active", true);
        }
        else {
            request.addProperty("IDUser", userID);

            SoapObject data = new SoapObject(nameSpace, "Data");

            SoapPrimitive item = new SoapPrimitive(nameSpace, "wmsItem", batteryInfo.isCharging());
            item.addAttribute("Name", "IsCharging");
            data.addProperty("Item", item);

            item = new SoapPrimitive(nameSpace, "wmsItem", batteryInfo.getBatteryLevel());
            item.addAttribute("Name", "BatteryLevel");
            data.addProperty("Item", item);

            request.addProperty("Data", data);
            // In the new variant the device reports Active true only when a user is set and
            // activeTSD is true. For example, an empty userID sends Active false even when
            // activeTSD is true.
            if (userID.equals("") || !activeTSD) {
                request.addProperty("Active", false);
            } else {
                request.addProperty("Active", true);
            }
        }

        String correlationId=UUID.randomUUID().toString();
        return callWebService(request,nameMethod,correlationId);
    }

    /**
     * Проверка наличия загрузное записей
     */
    public static SoapObject GetExchangeTasks(BatteryProperty batteryInfo) {
        SoapObject request;

        String nameMethod= nameSpace + "#TSD:GetExchangeTasks";
        // This call has no old/new switch: IDUser and battery data are always sent.
        request = new SoapObject(nameSpace, "GetExchangeTasks");

        request.addProperty("IMEI",deviceID);
        request.addProperty("IDUser",userID);

        SoapObject data = new SoapObject(nameSpace, "Data");

        SoapPrimitive item = new SoapPrimitive(nameSpace, "wmsItem", batteryInfo.isCharging());
        item.addAttribute("Name", "IsCharging");
        data.addProperty("Item", item);

        item = new SoapPrimitive(nameSpace, "wmsItem", batteryInfo.getBatteryLevel());
        item.addAttribute("Name", "BatteryLevel");
        data.addProperty("Item", item);

        request.addProperty("Data", data);

        String correlationId=UUID.randomUUID().toString();
        return callWebService(request,nameMethod,correlationId);
    }

    /**
     * Добавить сообщение
     */
    public static SoapPrimitive AddIncomingMessage(Message message) {
        SoapObject request;

        String nameMethod= nameSpace + "#TSD:AddIncomingMessage";
        request = new SoapObject(nameSpace, "AddIncomingMessage");

        request.addProperty("IMEI",deviceID);
        request.addProperty("IDUser",userID);

        SoapObject messageSoap = new SoapObject(nameSpace, "Message");

        // Type, Topic and Text go in as attributes of the Message element, not as child elements.
        messageSoap.addAttribute("Type", message.getType());
        messageSoap.addAttribute("Topic", message.getTopic());
        messageSoap.addAttribute("Text", message.getText());

// transferring files from the message to the SOAP property
        SoapPrimitive primitive;
        // Each attached file becomes a "wmsFile" primitive: its body is the Base64 string and its
        // Name attribute is the file name. They are all added under the same "Files" property
        // name. The elements are cast to SelectedFile, so the list must hold only that type.
        for (int i=0; i<message.getFiles().size(); i++) {
            primitive = new SoapPrimitive(nameSpace, "wmsFile", ((SelectedFile) message.getFiles().get(i)).getFileBase64String());
            primitive.addAttribute("Name", ((SelectedFile) message.getFiles().get(i)).getFileName());
            messageSoap.addProperty("Files", primitive);
        }
        request.addProperty("Message", messageSoap);

        // The UUID here is made inline and kept nowhere, so it only tags this call's log entries.
        return callWebServicePrimitive(request,nameMethod,UUID.randomUUID().toString());
    }

    /**
     * функция отсылки сообщения
     * @param request - тело запроса
     * @param nameMethod - имя вызываемого метода
     */
    private static SoapObject callWebService(SoapObject request, String nameMethod, String soapCallID) {
        // Logging is gated by logSaveSoap, and every entry carries soapCallID so one call's entries
        // can be matched.
        if (logSaveSoap) {
            saveEvent("Подключение. Вызов метода. " + nameMethod, "Идентификатор вызова", soapCallID);
        }
        // For HTTPS profiles the whole exchange is handed to TLS_SOAP. The envelope, transport and
        // error handling below then do not run, so the fields they set here are not set on that
        // path.
        if (profile.getHttps()) {
            return TLS_SOAP.callWebService(request, nameMethod,soapCallID);
        }

        // The envelope is SOAP 1.1 with dotNet and implicitTypes set. That changes how ksoap2
        // writes namespaces and xsi:type attributes, and the server must accept the result.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        envelope.implicitTypes = true;


        // A new SOAP_Transport is built for every call from the current profile and timeout, so
        // changes to the profile take effect on the next request.
        TLS_HttpTransportSE httpTransportSE =
                new SOAP_Transport(profile.url, profile.user, profile.pass, timeout);

        if (logSaveSoap) {
            // the password is masked so that it does not end up in the log
            saveEvent("Подключение. Инициализация транспорта", profile.url + "(" + profile.user + ":***" + ")" + "timeout:" + timeout, "Идентификатор вызова", soapCallID);
        }

        try {
            httpTransportSE.call(nameMethod, envelope);
            if (logSaveSoap) {
                saveEvent("Подключение. Вызов завершен.", "Идентификатор вызова", soapCallID);
            }


            // The cast expects a complex reply. If the server returns a simple value, the
            // ClassCastException is caught below and the caller gets null.
            return (SoapObject) envelope.getResponse();

        } catch (Exception e) {
            // The message, or the exception's name when it has none, is stored before any check,
            // so soapFaultString always holds the text of the latest failure from this method.
            soapFaultString = e.getMessage() != null ? e.getMessage() : e.toString();


            // Only messages that contain both "<json>" and "</json>" are passed to
            // LocalExceptionParser. Any other fault is just logged and stored.
            if (soapFaultString.contains("<json>") && soapFaultString.contains("</json>")) {
                LocalExceptionParser localExceptionParser = new LocalExceptionParser();
                localExceptionParser.parseExceptionMessage(soapFaultString);


            }

            if (logSaveSoap) {
                saveEvent("Подключение. Ошибка.", soapFaultString + ".", "Идентификатор вызова", soapCallID);
            }
            // The server's "previous call is still processing" reply, in Russian or English, sets
            // useLongOperation for callers to react to. The method still returns null.
            if (soapFaultString.contains("Предыдущий вызов еще обрабатывается") || soapFaultString.contains("Previous call is being processed")) {
                useLongOperation = true;
            }
            return null;
        }
    }

    /**
     * функция отсылки сообщения и получения строки
     * @param request - тело запроса
     * @param nameMethod - имя вызываемого метода
     */
    private static SoapPrimitive callWebServicePrimitive(SoapObject request, String nameMethod, String soapCallID) {
        if (logSaveSoap) {
            saveEvent("Подключение. Вызов метода. " + nameMethod, "Идентификатор вызова", soapCallID);
        }

        if (profile.getHttps()) {
            return TLS_SOAP.callWebServicePrimitive(request,nameMethod,soapCallID);
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        envelope.implicitTypes = true;

        TLS_HttpTransportSE httpTransportSE =
                new SOAP_Transport(profile.url, profile.user, profile.pass, timeout);
        // With debug on, the ksoap2 transport keeps the raw request and response text of this
        // call.
        httpTransportSE.debug=true;

        try{
            httpTransportSE.call(nameMethod, envelope);
            // The cast expects a simple value; a complex reply throws and ends up in the catch,
            // which returns null.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            if (logSaveSoap) {
                saveEvent("Подключение. Вызов завершен.", "Идентификатор вызова", soapCallID);
            }

            // A missing value is turned into an empty SoapPrimitive, so null from this method
            // always means a failure and never an empty answer.
            if (response==null) {
                response = new SoapPrimitive(nameSpace,"","");
            }
            return response;
        }
        catch (Exception e){
            // Unlike callWebService, this path does no JSON parsing and never sets
            // useLongOperation; it only stores and logs the message.
            soapFaultString = e.getMessage() != null ? e.getMessage() : e.toString();

            if (logSaveSoap) {
                saveEvent("Подключение. Ошибка.", soapFaultString + ".", "Идентификатор вызова", soapCallID);
            }

            return null;
        }
    }

}
