/*
 * The JSON object that the server puts between <json> and </json> in a SOAP fault text, filled by
 * LocalExceptionParser through Gson. Code 1 means that control of the session was intercepted,
 * and the text is shown to the user in that case (CallHandler, message 9).
 */
package sellalix.ru.wms4client;

import com.google.gson.annotations.SerializedName;

public class LocalExceptionModel {
    @SerializedName("code")
    private int code;

    @SerializedName("text")
    private String text;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
