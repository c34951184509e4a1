/*
 * The screen of the operations menu's message item (MainPresenter, request 109). The user types
 * the message's type, topic and text and attaches files through the system file picker. Sending
 * reads the files and calls SOAP.AddIncomingMessage on a worker thread. A reply shows a toast and
 * closes the screen with RESULT_OK; a null reply shows the error left in AppData.soapFaultString
 * and closes the screen when the dialog is dismissed.
 */
package sellalix.ru.wms4client.SendMessage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.SoapPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.SOAP.SOAP;

/**
 * Both outcomes of a send end by finishing this screen, so it handles at most one message per
 * opening: a reply closes it at once, and a failure closes it when the dialog goes.
 */
public class SendMessageActivity extends AppCompatActivity {

    /**
     * Request code of the document picker; onActivityResult keeps only results that carry it.
     */
    private static final int PICK_FILE = 1;

    private EditText editTextType;
    private EditText editTextTopic;
    private EditText editTextText;
    private TextView textViewFiles;
    /**
     * Kept as a field so sendMessage can disable it; nothing enables it again, because every send
     * ends with the screen finishing.
     */
    private Button buttonSend;

    /**
     * The picked documents and their display names, in the same order; the files are read only
     * when the message is sent.
     */
    private final ArrayList<Uri> fileUris = new ArrayList<>();
    private final ArrayList<String> fileNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        editTextType = findViewById(R.id.editTextMessageType);
        editTextTopic = findViewById(R.id.editTextMessageTopic);
        editTextText = findViewById(R.id.editTextMessageText);
        textViewFiles = findViewById(R.id.textViewMessageFiles);
        Button buttonAttach = findViewById(R.id.buttonMessageAttach);
        buttonSend = findViewById(R.id.buttonMessageSend);

        buttonAttach.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, PICK_FILE);
        });

        buttonSend.setOnClickListener(v -> sendMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick of this request that carries a URI is kept, and a cancelled
        // picker changes nothing; picking the same document twice adds it twice, since nothing
        // checks for duplicates.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            fileUris.add(uri);
            fileNames.add(getFileName(uri));
            // Shows every name picked so far, joined with commas, e.g. "a.txt, b.pdf" after two
            // picks.
            textViewFiles.setText(getString(R.string.activity_send_message_files, TextUtils.join(", ", fileNames)));
        }
    }

    private void sendMessage() {
        // Disabled before the worker starts, so a second press cannot send the same message twice.
        buttonSend.setEnabled(false);
        // The texts are read here on the UI thread; the worker then uses only these copies and
        // never touches the views.
        final String type = editTextType.getText().toString();
        final String topic = editTextTopic.getText().toString();
        final String text = editTextText.getText().toString();

        new Thread(() -> {
            List<SelectedFile> files = new ArrayList<>();
            // Files are read only now, in the order they were picked, each one wholly into memory
            // and then Base64-encoded, so the request grows with the attachments.
            for (int i = 0; i < fileUris.size(); i++) {
                try {
                    files.add(new SelectedFile(fileNames.get(i), readBase64(fileUris.get(i))));
                } catch (IOException | SecurityException e) {
                    String error = getString(R.string.activity_send_message_file_error, fileNames.get(i));
                    runOnUiThread(() -> showFailure(error));
                    return;
                }
            }

            // The call blocks this worker thread; a null reply means it failed, and the fault
            // text, if there is one, is then in AppData.soapFaultString.
            SoapPrimitive reply = SOAP.AddIncomingMessage(new Message(type, topic, text, files));
            if (reply != null) {
                runOnUiThread(() -> {
                    Toast.makeText(this, R.string.activity_send_message_sent, Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                });
            } else {
                // With no fault text the generic unknown-error string is shown instead.
                String error = AppData.soapFaultString != null ? AppData.soapFaultString : getString(R.string.activity_send_message_unknown_error);
                runOnUiThread(() -> showFailure(error));
            }
        }).start();
    }

    private void showFailure(String error) {
        // The worker can report after the screen has already closed; no dialog is shown on a
        // finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Set before the dialog, so the caller gets RESULT_CANCELED however the dialog is closed;
        // OK, Back or a touch outside all dismiss it, and the dismiss listener finishes the
        // screen.
        setResult(RESULT_CANCELED);
        new AlertDialog.Builder(this)
                .setTitle(R.string.activity_send_message_not_sent)
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> finish())
                .show();
    }

    private String readBase64(Uri uri) throws IOException {
        // A provider may return null here; that case becomes an IOException, so it takes the same
        // path as a failed read.
        InputStream input = getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("No stream for " + uri);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // NO_WRAP gives one line with no line breaks, e.g. the three bytes of "abc" become
            // YWJj.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } finally {
            input.close();
        }
    }

    /**
     * The display name the picker's provider gives; the last path segment when it gives none.
     */
    private String getFileName(Uri uri) {
        String result = null;
        // Only the display-name column is asked for, so it is column 0; the cursor is closed by
        // the try statement.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }
}
