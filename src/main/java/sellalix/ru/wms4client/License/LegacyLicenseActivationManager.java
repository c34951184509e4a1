/*
 * Decides whether a Base64-encoded activation key is valid for this device. checkKey decodes the
 * text to XML, wraps it in a LegacyLicenseActivationKey and runs validateKey, which requires, in
 * this order: a matching product code; the device id held in AppData; a SHA-1 digest of the key
 * text with its Signature element removed that equals the stored DigestValue; and a SHA1withRSA
 * signature over the canonicalized SignedInfo that verifies under either of two built-in public
 * keys. The XPath lookups resolve the prefix p through XmlNamespaceContext. canonicalizeElement
 * reserializes SignedInfo through CanonicalizationParser so the signed bytes are rebuilt in one
 * fixed form.
 */
package sellalix.ru.wms4client.License;

import android.nfc.FormatException;
import android.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sellalix.ru.wms4client.AppData;

/**
 * Класс, предоставляющий возможность проверить ключ активации.
 */
public class LegacyLicenseActivationManager {

    /**
     * Compared with a case-sensitive equals against the text of the key's ProductCode element.
     */
    private final static String PRODUCT_CODE = "УС4";

    // поддерживаем несколько ключей, старый и новый
    private final byte[] EXPONENT = new byte[]{1, 0, 1};
    /**
     * Both moduli share the exponent above. new BigInteger(1, ...) reads each array as an unsigned
     * big-endian number, so a first byte of 0x80 or more is not taken as a sign bit.
     */
    private final byte[] MODULUS_AX = new byte[]{/* RSA_MODULUS_AX_PLACEHOLDER */};
    /**
     * Used only by checkSignatureNew, which validateKey calls only after checkSignature with the
     * first modulus has returned false.
     */
    private final byte[] MODULUS_SITEC = new byte[]{/* RSA_MODULUS_NEW_PLACEHOLDER */};

    /**
     * Set once by the constructor. Every check reads the key only through its getters and
     * toString.
     */
    private LegacyLicenseActivationKey mActivationKey;


    /**
     * Класс, проверяющий корректность ActivationKey
     * @param activationKey Объект - ключ активации
     */
    public LegacyLicenseActivationManager(LegacyLicenseActivationKey activationKey) {
        mActivationKey = activationKey;
    }

    /**
     * Проверяет ключ активации и выдает результат проверки
     */
    public static boolean checkKey(String serverAnswerKey, String imei) {
        // если ключ пустой, то здесь выйдем
        if (serverAnswerKey.equals("")) return false;
        // декодим ключ
        byte[] bytes = Base64.decode(serverAnswerKey, Base64.DEFAULT);
        // получаем строку в формате XML
        String xml = new String(bytes);

        LegacyLicenseActivationKey key;
        try {
            // пробуем разбирать полученный XML
            key = new LegacyLicenseActivationKey(xml);
        } catch (FormatException ex) {
            // The key constructor throws only for null input. Malformed XML instead yields a key
            // with empty fields, which checkProductCode then rejects.
            return false; // если не удалось, завершаем
        }

        // если все ок, создаем менеджер лицензии и проверяем
        LegacyLicenseActivationManager license = new LegacyLicenseActivationManager(key);
        return license.checkActivation();
    }

    /**
    * Возвращает результат проверки ключа активации на корректность
    */
    public boolean checkActivation(){
        // Returns the validateKey result unchanged; both branches yield the same boolean.
        boolean result = validateKey(mActivationKey);
        if (result) {
            return result;
        } else {
            return false;
        }
    }

    /**
     * Проверяет ключ активации на валидность и сохранность
     *
     * @param key Валидируемый ключ активации
     * @return Результат проверки
     */
    private boolean validateKey(LegacyLicenseActivationKey key) {
        // проверяем ProductCode
        if (!checkProductCode(key))
            return false;

        // проверим DeviceId
        if (!checkDeviceId(key))
            return false;

        // проверим digest
        if (!checkDigest(key))
            return false;

        // проверим сигнатуру
        return checkSignature(key) || checkSignatureNew(key);
    }

    /**
     * Проверяет code продукта
     */
    private boolean checkProductCode(LegacyLicenseActivationKey key) {
        // An empty ProductCode, as left by a failed parse, never equals the constant, so this is
        // the first check an unreadable key fails.
        return key.getProductCode().equals(PRODUCT_CODE);
    }

    /**
     * Проверяет ActivationKey на соответствие DeviceId
     *
     * @param key  Проверяемый ключ активации
     * @return Результат проверки
     */
    private boolean checkDeviceId(LegacyLicenseActivationKey key) {
        // Called on AppData.deviceID, so a null value there throws instead of returning false. An
        // empty device id in the key simply fails to match.
        return AppData.deviceID.equals(key.getDeviceId());
    }

    /**
     * Проверяет ключ активации на совпадение дайджеста
     */
    private boolean checkDigest(LegacyLicenseActivationKey key) {
        // The XPath paths address Signature parts through the p prefix that XmlNamespaceContext
        // maps to the XML-DSig namespace; ActivationData itself carries no prefix.
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new XmlNamespaceContext());

        try {
            // The key text is parsed again from toString. A missing DigestValue returns false
            // before any hashing is done.
            Element element1 = (Element) xpath.evaluate("/ActivationData/p:Signature/p:SignedInfo/p:Reference/p:DigestValue", new InputSource(new StringReader(key.toString())), XPathConstants.NODE);
            if (element1 == null) return false;

            // Removes the first span running from '<Signature' to the last '</Signature>' on the
            // same line, because '.' does not match line breaks. For example,
            // '<ActivationData><ProductCode>..</ProductCode><Signature
            // ..>..</Signature></ActivationData>' becomes
            // '<ActivationData><ProductCode>..</ProductCode></ActivationData>' before it is hashed
            // as UTF-8.
            String s = key.toString().replaceFirst("<Signature.+</Signature>", "");

            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(s.getBytes("UTF-8"));
                // The 20 SHA-1 bytes are Base64-encoded without line breaks into 28 characters.
                // They are compared exactly with the DigestValue text, so any surrounding
                // whitespace in that element makes this check fail.
                String hexString = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
                if (hexString.equals(element1.getTextContent())) return true;
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {

            }
        } catch (XPathExpressionException ex) {

        }
        // Every lookup error, encoding error or digest mismatch ends here as false.
        return false;
    }

    /**
     * Проверяет ключ активации на совпадение сигнатуры
     */
    private boolean checkSignature(LegacyLicenseActivationKey key) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new XmlNamespaceContext());

        Element element1 = null;
        try {
            // SignedInfo is fetched as a DOM element so that it can be reserialized and
            // canonicalized before verification.
            element1 = (Element) xpath.evaluate("/ActivationData/p:Signature/p:SignedInfo", new InputSource(new StringReader(key.toString())), XPathConstants.NODE);
        } catch (XPathExpressionException ex3) {
            return false;
        }
        if (element1 == null) return false;
        String s = null;
        try {
            // A canonicalization failure arrives as a FormatException and is caught by the outer
            // Throwable handler, which returns false.
            s = canonicalizeElement(element1);
            try {
                Element element2 = (Element) xpath.evaluate("/ActivationData/p:Signature/p:SignatureValue", new InputSource(new StringReader(key.toString())), XPathConstants.NODE);
                if (element2 != null) {
                    // The public key is built from the first modulus and the shared exponent, both
                    // read as unsigned numbers.
                    PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, MODULUS_AX), new BigInteger(1, EXPONENT)));
                    Signature instance = Signature.getInstance("SHA1withRSA");
                    instance.initVerify(publicKey);
                    // The verified bytes are the UTF-8 form of the canonical string, so that
                    // string must match, byte for byte, what was signed.
                    instance.update(s.getBytes("UTF-8"));
                    return instance.verify(Base64.decode(element2.getTextContent().getBytes("UTF-8"), Base64.DEFAULT));
                }
            } catch (XPathExpressionException ex3) {

                return false;
            }
        } catch (Throwable throwable) {

            // Catches everything, including key-setup errors, Base64 decoding errors and runtime
            // exceptions, so signature verification reports failure as false rather than throwing.
            return false;
        }
        // Reached only when SignatureValue is absent.
        return false;
    }

    /**
     * Проверяет ключ активации на совпадение сигнатуры
     */
    private boolean checkSignatureNew(LegacyLicenseActivationKey key) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new XmlNamespaceContext());

        Element element1 = null;
        try {
            element1 = (Element) xpath.evaluate("/ActivationData/p:Signature/p:SignedInfo", new InputSource(new StringReader(key.toString())), XPathConstants.NODE);
        } catch (XPathExpressionException ex3) {
            return false;
        }
        if (element1 == null) return false;
        String s = null;
        try {
            s = canonicalizeElement(element1);
            try {
                Element element2 = (Element) xpath.evaluate("/ActivationData/p:Signature/p:SignatureValue", new InputSource(new StringReader(key.toString())), XPathConstants.NODE);
                if (element2 != null) {
                    // Follows the same flow as checkSignature; only the modulus differs. Through
                    // validateKey, a key signed for either public key is therefore accepted.
                    PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, MODULUS_SITEC), new BigInteger(1, EXPONENT)));
                    Signature instance = Signature.getInstance("SHA1withRSA");
                    instance.initVerify(publicKey);
                    instance.update(s.getBytes("UTF-8"));
                    return instance.verify(Base64.decode(element2.getTextContent().getBytes("UTF-8"), Base64.DEFAULT));
                }
            } catch (XPathExpressionException ex3) {

                return false;
            }
        } catch (Throwable throwable) {

            return false;
        }
        return false;
    }



    /**
     * Приводит документ к каноничному виду
     */
    private String canonicalizeElement(Element element) throws FormatException {
        String result = null;
        try {
            // двойное преобразование для приведения к каноничному представлению:
            // сначала элемент сериализуется, затем разбирается SAX-парсером
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter buffer = new StringWriter();
            // Only the SignedInfo subtree is serialized, without a leading declaration, before it
            // is fed back through the SAX handler.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(element), new StreamResult(buffer));

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            CanonicalizationParser handler = new CanonicalizationParser();
            parser.parse(new InputSource(new StringReader(buffer.toString())), handler);
            result = handler.getResult();
        } catch (Throwable ex) {
            // Any failure from serializing or parsing, runtime errors included, is rethrown as a
            // FormatException carrying the original exception's text.
            throw new FormatException(ex.toString());
        }
        return result;
    }

    /**
     * Maps the single prefix p to the XML-DSig namespace for the XPath lookups above. Any other
     * prefix or namespace resolves to null.
     */
    class XmlNamespaceContext implements NamespaceContext {

        private final String NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";
        private final String PREFIX = "p";
        private ArrayList<String> _list;

        XmlNamespaceContext() {
            _list = new ArrayList<String>();
            // The only entry; getPrefixes returns it whatever namespace is asked for.
            _list.add(PREFIX);
        }

        @Override
        public String getNamespaceURI(String prefix) {
            if (prefix.equals(PREFIX))
                return NAMESPACE;
            return null;
        }

        @Override
        public String getPrefix(String namespaceURI) {
            if (namespaceURI.equals(NAMESPACE))
                return PREFIX;
            return null;
        }

        @Override
        public Iterator getPrefixes(String namespaceURI) {
            // Ignores its argument and yields an iterator over the one-element list holding p.
            return _list.iterator();
        }

    }

    /**
     * SAX1 handler that rebuilds the parsed XML as one string. Attributes are written sorted by
     * name, text and attribute values are escaped, empty elements are expanded, and processing
     * instructions are kept.
     */
    class CanonicalizationParser extends HandlerBase {

        /**
         * out receives the finished text. buf holds escaped character data until the next tag or
         * the end of the document, so consecutive characters callbacks merge into one piece of
         * text.
         */
        private StringWriter out = new StringWriter();
        private StringBuffer buf = new StringBuffer();

        public void startElement(String name, AttributeList attrs) throws SAXException {
            try {
                flushChars();
                write("<");
                write(name);
                int len = attrs.getLength();
                if (len > 0) {
                    // Attribute indices are sorted rather than the attributes themselves, so each
                    // name and value is still looked up by its original position. The insertion
                    // sort compares names with String.compareTo and moves an index only on a
                    // strictly smaller result, so names b, a, c come out as a, b, c, and equal
                    // names keep their input order.
                    int[] list = new int[len];
                    for (int i = 0; i < len; i++)
                        list[i] = i;

                    // Simple insertion sort
                    for (int i = 1; i < len; i++) {
                        int temp = list[i];
                        String str = attrs.getName(temp);
                        int k = i - 1;
                        while (k >= 0 && str.compareTo(attrs.getName(list[k])) < 0)
                            list[k + 1] = list[k--];
                        list[k + 1] = temp;
                    }

                    for (int i = 0; i < len; i++) {
                        write(" ");
                        int k = list[i];
                        write(attrs.getName(k));
                        write("=\"");
                        String attr = attrs.getValue(k);
                        int max = attr.length();
                        for (int j = 0; j < max; j++) {
                            // Attribute values go through the same escaping as text, so a double
                            // quote becomes &quot; and a tab becomes &#9;.
                            appendChar(attr.charAt(j));
                        }
                        flushChars();
                        write("\"");
                    }
                }
                // Each element is written as a separate start tag and end tag, since endElement
                // writes its own closing tag. For example, <a/> becomes <a></a>.
                write(">");

            } catch (IOException e) {
                throw new SAXException(e);
            }
        }

        public void endElement(String name) throws SAXException {
            try {
                flushChars();
                write("</");
                write(name);
                write(">");
            } catch (IOException e) {
                throw new SAXException(e);
            }
        }

        /**
         * Ignorable whitespace is kept as ordinary text, so indentation inside SignedInfo stays
         * part of the signed string.
         */
        public void ignorableWhitespace(char[] cbuf, int start, int len) {
            characters(cbuf, start, len);
        }

        public void characters(char[] cbuf, int start, int len) {
            while (len-- > 0) {
                appendChar(cbuf[start++]);
            }
        }

        private void appendChar(char ch) {
            // Markup characters become entity references, and newline, carriage return and tab
            // become numeric references. For example, the text 'a<b' followed by a newline is
            // buffered as 'a&lt;b&#10;'.
            switch (ch) {
                case '&':
                    buf.append("&amp;");
                    break;
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                case '\r':
                    buf.append("&#13;");
                    break;
                case '\n':
                    buf.append("&#10;");
                    break;
                case '\t':
                    buf.append("&#9;");
                    break;
                default:
                    buf.append(ch);
            }
        }

        /**
         * Written as <?target data?> with exactly one space, even when data is empty. Pending text
         * is flushed first so that the document order is kept.
         */
        public void processingInstruction(String target, String data) throws SAXException {
            try {
                flushChars();
                write("<?");
                write(target);
                write(" ");
                write(data);
                write("?>");

            } catch (IOException e) {
                throw new SAXException(e);
            }
        }

        public void startDocument() {
        }

        /**
         * Flushes text left after the last end tag, so getResult sees all of it.
         */
        public void endDocument() throws SAXException {
            try {
                flushChars();
            } catch (IOException e) {
                throw new SAXException(e);
            }
        }

        private void flushChars() throws IOException {
            if (buf.length() > 0) {
                write(buf.toString());
                buf.setLength(0);
            }
        }

        private void write(String str) throws IOException {
            int cp;
            int len = str.length();
            for (int offset = 0; offset < len; offset++) {
                char ch = str.charAt(offset);
                // Chars below 0x80 add nothing here; they are written once, by the out.write(ch)
                // at the end of the loop body.
                if (ch < 0x80) {
                } else if ((ch & 0xF800) == 0) {
                    // Two-byte pattern for chars up to 0x7FF. For example, 'é' (0xE9) yields 0xC3
                    // and then 0xA9, each written to out as a char of its own.
                    out.write((ch >> 6 & 0x1F) | 0xC0);
                    out.write((ch & 0x3F) | 0x80);
                } else if ((ch & 0xF800) != 0xD800) {
                    out.write((ch >> 12 & 0x0F) | 0xE0);
                    out.write((ch >> 6 & 0x3F) | 0x80);
                    out.write((ch & 0x3F) | 0x80);
                } else if (offset + 1 < len) {
                    char ch2 = str.charAt(offset + 1);
                    if ((ch & 0xFC00) != 0xD800 || (ch2 & 0xFC00) != 0xDC00) {
                        out.write((ch >> 12 & 0x0F) | 0xE0);
                        out.write((ch >> 6 & 0x3F) | 0x80);
                        out.write((ch & 0x3F) | 0x80);
                    } else {
                        // Joins a high and a low surrogate into one code point. For example,
                        // 0xD83D and 0xDE00 give ((0x3D << 10) | 0x200) + 0x10000 = 0x1F600, and
                        // offset++ then skips the low half.
                        cp = ((ch & 0x03FF) << 10 | ch2 & 0x03FF) + 0x10000;
                        out.write((cp >> 18 & 0x07) | 0xF0);
                        out.write((cp >> 12 & 0x3F) | 0x80);
                        out.write((cp >> 6 & 0x3F) | 0x80);
                        out.write((cp & 0x3F) | 0x80);
                        offset++;
                    }
                } else {
                    out.write((ch >> 12 & 0x0F) | 0xE0);
                    out.write((ch >> 6 & 0x3F) | 0x80);
                    out.write((ch & 0x3F) | 0x80);
                }
                out.write(ch);
            }
        }

        /**
         * Holds everything written so far. It is complete only after parse has returned and
         * endDocument has flushed buf.
         */
        public String getResult() {
            return out.toString();
        }
    }
}
