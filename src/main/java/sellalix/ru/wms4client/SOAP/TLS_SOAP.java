/*
 * Runs one SOAP 1.1 call against the profile in AppData and returns either an object response or a
 * primitive response. Each call builds a fresh envelope in .NET style with implicit types, and a
 * new TLS_SOAP_Transport from the current url, user, password and timeout. Failures never throw:
 * the exception message (or its name when it has none) goes to AppData.soapFaultString and null
 * is returned, so callers test for null and then read that field.
 */
package sellalix.ru.wms4client.SOAP;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.LocalExceptionParser;
import sellalix.ru.wms4client.Logger;

public class TLS_SOAP {
    public static SoapObject callWebService(final SoapObject request, String method_name, String soapCallID) {
        SoapSerializationEnvelope envelope
                = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        envelope.implicitTypes = true;

        TLS_HttpTransportSE androidHttpTransport;
        androidHttpTransport = new TLS_SOAP_Transport(
                AppData.profile.url,
                AppData.profile.user,
                AppData.profile.pass,
                AppData.timeout);

        SoapObject response;
        try {
            androidHttpTransport.call(method_name, envelope);
            // The call is logged before the cast, so a completed call is logged even if the
            // response is not a SoapObject and the cast fails into the catch branch.
            if(AppData.logSaveSoap) Logger.saveEvent("Подключение. Вызов завершен.", "Идентификатор вызова", soapCallID);
            response = (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            response = null;
            // soapFaultString is written only on failure, so after a success it still holds the
            // text of the last failure.
            AppData.soapFaultString = e.getMessage() != null ? e.getMessage() : e.toString();
            // A message that wraps a <json>...</json> block is handed to LocalExceptionParser.
            if (AppData.soapFaultString != null && AppData.soapFaultString.contains("<json>") && AppData.soapFaultString.contains("</json>")) {
                LocalExceptionParser localParser = new LocalExceptionParser();
                localParser.parseExceptionMessage(AppData.soapFaultString);
            }
            if(AppData.logSaveSoap) Logger.saveEvent("Подключение. Ошибка.", AppData.soapFaultString + ".", "Идентификатор вызова", soapCallID);
            // The server's busy reply, in either Russian or English, switches
            // AppData.useLongOperation on.
            if (AppData.soapFaultString != null && (AppData.soapFaultString.contains("Предыдущий вызов еще обрабатывается") || AppData.soapFaultString.contains("Previous call is being processed"))) {
                AppData.useLongOperation = true;
            }
        }
        return response;
    }

    public static SoapPrimitive callWebServicePrimitive(final SoapObject request, String method_name, String soapCallID) {
        SoapSerializationEnvelope envelope
                = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        envelope.implicitTypes = true;

        TLS_HttpTransportSE androidHttpTransport;
        androidHttpTransport = new TLS_SOAP_Transport(
                AppData.profile.url,
                AppData.profile.user,
                AppData.profile.pass,
                AppData.timeout);
        // debug makes the transport keep the raw request and response text.
        androidHttpTransport.debug=true;

        SoapPrimitive primitive;
        try {
            androidHttpTransport.call(method_name, envelope);
            if(AppData.logSaveSoap) Logger.saveEvent("Подключение. Вызов завершен.", "Идентификатор вызова", soapCallID);
            primitive = (SoapPrimitive) envelope.getResponse();
            // An empty response is replaced by an empty primitive, so a null from this method
            // always means the call failed.
            if (primitive == null) {
                primitive = new SoapPrimitive(AppData.nameSpace, "", "");
            }
        } catch (Exception e) {
            // Unlike the object call, this path neither parses JSON faults nor sets the
            // long-operation flag.
            AppData.soapFaultString = e.getMessage() != null ? e.getMessage() : e.toString();
            if(AppData.logSaveSoap) Logger.saveEvent("Подключение. Ошибка.", AppData.soapFaultString + ".", "Идентификатор вызова", soapCallID);
            primitive = null;
        }
        return primitive;
    }
}
