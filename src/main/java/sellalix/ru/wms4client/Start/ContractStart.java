/*
 * Groups the view, repository and presenter interfaces for the start screen, which handles scans,
 * settings files and update checks.
 */
package sellalix.ru.wms4client.Start;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;

public class ContractStart {
    interface View {
        void openWorkActivity(Boolean editPrefs);

        void showError(String error);

        void closeActivity();

    }

    interface Repository {
    }

    /**
     * PresenterStart implements this; the view must also be a Context.
     */
    interface Presenter {
        void parseQRCode(String qr);

        void parseSettingsFile(Uri uri);

        void checkUpdate(Context context, boolean update);

        boolean dispatchKeyEvent(KeyEvent event);

        void onDestroy();

        void registerScanReceiver();

        void unregisterScanReceiver();

        void initSdkScanner();
    }
}
