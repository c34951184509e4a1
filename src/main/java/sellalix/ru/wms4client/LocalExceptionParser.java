/*
 * Extracts the first <json>…</json> block from an exception message and deserialises it with Gson
 * into a LocalExceptionModel, which is stored in AppData.localExceptionModel.
 */
package sellalix.ru.wms4client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalExceptionParser {

    public LocalExceptionModel parseJson(String jsonString) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonString, LocalExceptionModel.class);
    }

    public void parseExceptionMessage(String message) {

        // The lazy quantifier stops at the first closing tag, so when there are two blocks only
        // the first one is parsed.
        Pattern pattern = Pattern.compile("<json>[\\s\\S]*?<\\/json>"); // between json-tags
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            String resultJson = matcher.group();
            // 6 and 7 are the lengths of "<json>" and "</json>". A message with no block leaves
            // AppData.localExceptionModel unchanged.
            resultJson = resultJson.substring(6, resultJson.length() - 7); // remove json-tags
            AppData.localExceptionModel = parseJson(resultJson);
        }
    }
}
