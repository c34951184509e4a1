/*
 * Loads application settings from a file chosen by URI and reports the outcome as a string: an
 * empty string means success, and any other value is a localized error message. The file name
 * comes from the content provider's display name, falling back to the last segment of the URI
 * path. Only a ".txt" extension is accepted. The whole content is read into a string and passed to
 * CodeParser.parsConfig, and its JSON-syntax and illegal-state exceptions are mapped to a
 * wrong-content message.
 */
package sellalix.ru.wms4client.Settings;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Barcode.CodeParser;
import sellalix.ru.wms4client.R;

public class SettingsFileUtils {
    public static String readSettingsFile(Context context, Uri uri) {
        String parseResult = "";
        String fileSettingsContent = "";

        // The extension keeps its leading dot, so "config.txt" gives ".txt", and a name with no
        // dot gives an empty extension, which is rejected. The comparison is case-sensitive, so
        // ".TXT" is rejected as well.
        String[] extensions = splitFileName(getFileName(context, uri));
        if(extensions[1].equals(".txt")) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);

                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    content.write(buffer, 0, count);
                }
                // The bytes are decoded with the platform default charset.
                fileSettingsContent = content.toString();

                parseResult = parseSettings(context, fileSettingsContent);

            } catch (FileNotFoundException e) {
                // On an open or read failure a log entry is written and the failure is returned.
                Log.d("SettingsFromFile", e.getMessage());
                parseResult = AppData.mResources.getString(R.string.failed_to_upload_file);
            } catch (IOException e) {
                Log.d("SettingsFromFile", e.getMessage());
                parseResult = AppData.mResources.getString(R.string.failed_to_upload_file);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.d("SettingsFromFile", e.getMessage());
                    }
                }
            }
        }
        else parseResult = AppData.mResources.getString(R.string.activity_start_message_wrongFileType);
        return parseResult;
    }

    //Возвращаем значение в виде строки. Если в строке передано что-то кроме пустоты, то что-то пошло не так
    public static String parseSettings(Context context, String stringForParse) {
        // An empty file gets its own message, returned without calling the parser, so it is
        // reported apart from malformed content.
        if (stringForParse.equals("")) {
            return AppData.mResources.getString(R.string.activity_start_message_emptySettingsFile);
        }
        else {
            try {
                // Any exception other than the two caught below propagates to the caller.
                CodeParser.parsConfig(context, stringForParse);
                return "";
            } catch (JsonSyntaxException e) {
                return AppData.mResources.getString(R.string.activity_start_message_wrongFileContent);
            } catch (IllegalStateException e) {
                return AppData.mResources.getString(R.string.activity_start_message_wrongFileContent);
            }
        }
    }

    private static String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        // The split is at the final dot, so "a.b.txt" yields the name "a.b" and the extension
        // ".txt".
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }

        return new String[] {name, extension};
    }

    private static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content URIs are queried for a display name; other schemes go straight to the path
        // fallback.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            } catch (Exception e) {
                Log.d("SettingsFromFile", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // When the query gave nothing, only the part after the last separator is kept, so
        // "/storage/x/settings.txt" becomes "settings.txt".
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }
}
