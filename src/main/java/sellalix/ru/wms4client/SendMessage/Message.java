/*
 * A message that the user writes on SendMessageActivity and SOAP.AddIncomingMessage sends to the
 * server: its type, topic and text go as attributes of the Message element, and each attached
 * file as a wmsFile item.
 */
package sellalix.ru.wms4client.SendMessage;

import java.util.List;

public class Message {
    private final String type;
    private final String topic;
    private final String text;
    private final List<SelectedFile> files;

    public Message(String type, String topic, String text, List<SelectedFile> files) {
        this.type = type;
        this.topic = topic;
        this.text = text;
        this.files = files;
    }

    public String getType() {
        return type;
    }

    public String getTopic() {
        return topic;
    }

    public String getText() {
        return text;
    }

    public List<SelectedFile> getFiles() {
        return files;
    }
}
