/*
 * Asks the server for a cloud license over SOAP and decides whether this shared device is
 * registered. If the reply contains ERROR, the text after its first colon is stored in
 * AppData.errorCloudLicense. Otherwise the reply is Base64-decoded, AES-decrypted with a built-in
 * key and parsed as XML. It is accepted only if a fixed child of the first LicenceData element
 * holds the text 2.
 */
package sellalix.ru.wms4client.License;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.SOAP.SOAP;

/**
 * Класс проверки что шаренное устройство зарегестрировано в облачной лицензии
 */
public class LicenseCloud {

    /**
     * Recreated on every call that gets as far as parsing, so the values left from an earlier call
     * are not reused.
     */
    DocumentBuilderFactory factory;
    DocumentBuilder builder;

    public boolean checkLicenseOnCloud() {
        SoapPrimitive licenseKey = SOAP.GetCloudKey();
        if (licenseKey != null) {
            if (licenseKey.getValue().toString().contains("ERROR")) {
                // Takes the part between the first and second colon; for example, 'ERROR:Expired'
                // stores 'Expired'.
                AppData.errorCloudLicense = licenseKey.getValue().toString().split(":")[1];
                return false;
            }
            String serverAnswerKey = String.valueOf(licenseKey.getValue());
            try {
                String hex = "AES_KEY_HEX_PLACEHOLDER";
                byte[] bytes = hexStringToByteArray(hex);
                SecretKey secretKey = new SecretKeySpec(bytes, "AES");

                // ECB with PKCS5 padding: the decoded reply must form whole 16-byte blocks with
                // valid padding, otherwise doFinal throws and the catch returns false.
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

                cipher.init(Cipher.DECRYPT_MODE, secretKey);

                byte[] decode = cipher.doFinal(Base64.decode(serverAnswerKey, Base64.DEFAULT));
                String xmlString = new String(decode, StandardCharsets.UTF_8);
                factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();

                ByteArrayInputStream input = new ByteArrayInputStream(
                        xmlString.getBytes("UTF-8"));

                Document doc = builder.parse(input);
                Node node = doc.getElementsByTagName("LicenceData").item(0);

                // Index 17 counts every child node, including the whitespace text nodes that
                // DocumentBuilder keeps between elements by default. The reply's exact layout
                // therefore decides which element is read.
                String licType = node.getChildNodes().item(17).getTextContent();
                if (licType.equals("2")) {
                    return true;
                }
                AppData.errorCloudLicense = "NoLicense";
                return false;
            } catch (Exception e) {
                Log.d("cloudError", e.getMessage());
                return false;
            }
        }
        return false;
    }

    private static byte[] hexStringToByteArray(String hex) {
        // Two hex digits form one byte, and an odd trailing digit is dropped; for example, 'ABC'
        // gives the single byte 0xAB.
        int count = hex.length() / 2;
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            int pos = i * 2;
            data[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        return data;
    }
}
