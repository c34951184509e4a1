/*
 * Declares the contract between the work screen and its presenter. The activity implements View,
 * which only exposes its fragment manager. The Presenter receives the activity's lifecycle,
 * permission, activity-result and key callbacks and owns the screen's layouts, dialogs, error
 * display and settings flows. MainActivity keeps the presenter in a static field and forwards each
 * callback to it.
 */
package sellalix.ru.wms4client.Work;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.Network.WaitingDialog;

public interface MainContract {

    interface Presenter {

        void onCreate();

        void onResume();

        void onPause();

        void onDestroy();

        void init(Boolean showToast);

        void setContent();

        void showError(String message);

        void showNotification(String message);

        void setMenuButtonOperation();

        Context getContext();

        LinearLayout getBaseLinearLayout();

        LinearLayout getBottomLinearLayout();

        ImageView getImageViewOnline();

        WaitingDialog getWaitingDialog();

        WaitingDialog getReconnectDialog();

        void closeApp();

        void showMessage(String message);

        void requestPermissionsCamera();

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void openSettings();

        void openSettingsCheck();

        void showKeyboard();

        void initSdkScanner();

        /**
         * Returning true tells MainActivity the event is consumed, so the normal dispatch is
         * skipped.
         */
        boolean dispatchKeyEvent(KeyEvent event);

        CallHandler getCallHandler();

        void showInvalidSettingsDialog(String message);

        void showRestartDialog();
    }

    interface View {

        FragmentManager getAppFragmentManager();
    }

}
