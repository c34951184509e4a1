/*
 * A file attached to a Message: the name it had where the user picked it and its content as
 * Base64 text, which SOAP.AddIncomingMessage puts into a wmsFile item with a Name attribute.
 */
package sellalix.ru.wms4client.SendMessage;

public class SelectedFile {
    private final String fileName;
    private final String fileBase64String;

    public SelectedFile(String fileName, String fileBase64String) {
        this.fileName = fileName;
        this.fileBase64String = fileBase64String;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileBase64String() {
        return fileBase64String;
    }
}
