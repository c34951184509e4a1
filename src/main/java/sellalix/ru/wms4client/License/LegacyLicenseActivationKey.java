/*
 * Holds an activation key as raw XML text and pulls four values out of it with one SAX pass run in
 * the constructor. The inner handler remembers the name of the element being read. On each run of
 * character data it stores the trimmed text into the matching outer field: Organisation,
 * DeviceIMEI, ProductCode or ProductPin, compared without regard to case. The getters return those
 * fields, and toString returns the XML unchanged so the activation manager can parse it again for
 * digest and signature data.
 */
package sellalix.ru.wms4client.License;

import android.nfc.FormatException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Класс, предоставляющий возможность получить информацию об ActivationKey (ключе активации).
 */
public class LegacyLicenseActivationKey {

    /**
     * Kept exactly as given, because the digest and signature checks re-read this text through
     * toString rather than using the extracted fields.
     */
    private final String ActivationKeyData;

    /**
     * Each extracted value starts as an empty string, so a missing element or a failed parse
     * leaves its getter returning an empty string instead of null.
     */
    private String _deviceId = "";
    private String _organisationName = "";
    private String _productCode = "";
    private String _productPin = "";

    /**
     * Разбирает данные ключа активации.
     *
     * @param data Данные ключа активации в формате XML
     */
    public LegacyLicenseActivationKey(String data) throws FormatException {
        ActivationKeyData = data;
        // Only null input is rejected here. Malformed XML is caught below and only printed, so the
        // object is still built with whatever fields were filled before the parse error.
        if (data == null)
            throw new FormatException("Key string is null");

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            // The handler is an inner class, so its callbacks write straight into this instance's
            // fields while the parse runs.
            parser.parse(new InputSource(new StringReader(data)), new
                    ActivationKeyXmlParser());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Идентификатор устройства, для которого сгенерирован ключ активации (IMEI)
     */
    public String getDeviceId() {
        return _deviceId;
    }

    /**
     * Имя организации
     */
    public String getOrganisationName() {
        return _organisationName;
    }

    /**
     * Код продукта
     */
    public String getProductCode() {
        return _productCode;
    }

    /**
     * Пин-код продукта
     */
    public String getProductPin() {
        return _productPin;
    }

    /**
     * Возвращает строку, содержащую XML-представление данных ключа активации
     *
     * @return Данные ключа активации в формате XML
     */
    @Override
    public String toString() {
        return ActivationKeyData;
    }

    /**
     XML парсер для ключа активации
     */
    class ActivationKeyXmlParser extends DefaultHandler {

        /**
         * Reset to an empty string on every closing tag. Text after an element ends, such as
         * whitespace after </ProductCode>, therefore matches none of the names below.
         */
        private String _currentElement;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // The qName includes any prefix, so an element written as x:ProductCode would not
            // match the plain names tested in characters.
            _currentElement = qName;
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            _currentElement = "";
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // Names are matched ignoring case, so <productcode> fills the same field as
            // <ProductCode>. Text inside any other element is dropped.
            if (_currentElement.equalsIgnoreCase("Organisation"))
                _organisationName = new String(ch, start, length).trim();
            else if (_currentElement.equalsIgnoreCase("DeviceIMEI"))
                _deviceId = new String(ch, start, length).trim();
            else if (_currentElement.equalsIgnoreCase("ProductCode"))
                _productCode = new String(ch, start, length).trim();
            else if (_currentElement.equalsIgnoreCase("ProductPin"))
                _productPin = new String(ch, start, length).trim();
        }
    }
}
