/*
 * Defines the link between the settings screens and their presenter. The presenter attaches one
 * View at a time, manages broadcast and SDK scanners and filters key events, and each View
 * receives scanned text through setScanMessage.
 */
package sellalix.ru.wms4client.Settings;

import android.content.Context;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import sellalix.ru.wms4client.R;

public interface SettingsContract {

    interface Presenter{
        void attachFragment(View fragment);
        void detachFragment();
        void stopScanner();
        void setScanMessage();
        void registerScanReceiver();
        void unregisterScanReceiver();
        void sdkScannerResume();
        void sdkScannerPause();
        boolean dispatchKeyEvent(KeyEvent event);
        void initSdkScanner();
    }

    interface View {
        void setScanMessage(String message);
        /**
         * Shows the message in a dialog titled with the work-message title string; callers pass a
         * context because the interface holds none.
         */
        default void showMessage(String message, Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.activity_work_message_title));
            builder.setMessage(message);
            builder.show();
        }
    }
}
