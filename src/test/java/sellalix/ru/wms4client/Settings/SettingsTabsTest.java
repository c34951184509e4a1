/*
 * Robolectric tests for the settings screen's Barcode, Addition and About tabs. Each test opens
 * settings through SettingsScreen. Three of the four first click the central-settings switch on
 * the Connection tab, which the connection test shows turns that preference off. The tests then
 * change controls and check where each value lands: AppData.preferences or the stored profile.
 * Along the way they send scanner broadcasts, feed sound files through the picker's result, drive
 * the set-password dialog and open the portal web view. Debounced text fields need pass(1000)
 * before their stored value is read.
 */
package sellalix.ru.wms4client.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.app;
import static sellalix.ru.wms4client.TestSupport.controlGet;
import static sellalix.ru.wms4client.TestSupport.controlPost;
import static sellalix.ru.wms4client.TestSupport.idle;
import static sellalix.ru.wms4client.TestSupport.waitFor;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.databinding.FragmentAboutBinding;
import sellalix.ru.wms4client.databinding.FragmentAdditionBinding;
import sellalix.ru.wms4client.databinding.FragmentBarcodeBinding;
import sellalix.ru.wms4client.databinding.FragmentConnectionBinding;

/** The Barcode, Addition and About tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest extends SettingsScreen {

    @Test
    public void barcodeTabSetsTheScannerAndShowsWhatABroadcastScanCarried() {
        openSettings();
        connectionTab().centralSettingSwitch.performClick();
        tapTab(R.id.barcodeFragment);
        FragmentBarcodeBinding barcode = binding(shownTab());
        // no scanner SDK for this brand: broadcast, then keyboard
        assertEquals(2, barcode.spinnerScannerType.getCount());

        // Item 0 is broadcast mode. It sets barcodeScan and shows the action and extra fields.
        barcode.spinnerScannerType.setSelection(0);
        idle();
        assertTrue(AppData.preferences.getBoolean("barcodeScan", false));
        assertEquals(View.VISIBLE, barcode.llSettingsScanAction.getVisibility());
        type(barcode.settingsEditTextScanAction, "com.terminal.SCAN");
        type(barcode.settingsEditTextScanExtra, "barcode_string");
        // A single 1000 ms pass covers both debounced fields.
        pass(1000);
        assertEquals("com.terminal.SCAN", AppData.preferences.getString("barcodeScanAction", ""));
        assertEquals("barcode_string", AppData.preferences.getString("barcodeScanExtra", ""));
        // The broadcast uses the typed action and puts the code under the typed extra name. The
        // tab shows whatever code it carried.
        app().sendBroadcast(new Intent("com.terminal.SCAN").putExtra("barcode_string", "4607001234567"));
        idle();
        assertEquals("4607001234567", barcode.settingsScanMessage.getText().toString());
        // opened again in broadcast mode, the tab listens at once
        tapTab(R.id.generalFragment);
        tapTab(R.id.barcodeFragment);
        // The binding is read again because returning to the tab gives it a new fragment.
        barcode = binding(shownTab());
        app().sendBroadcast(new Intent("com.terminal.SCAN").putExtra("barcode_string", "4607001234574"));
        idle();
        assertEquals("4607001234574", barcode.settingsScanMessage.getText().toString());
        // a Point Mobile scanner sends the code as bytes, with their length beside them
        String brand = Build.BRAND;
        // BRAND is swapped by reflection and restored in finally, so later tests see the real
        // value. The length 13 matches the 13 digits of "4607001234581".
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "PointMobile");
        try {
            app().sendBroadcast(new Intent("com.terminal.SCAN")
                    .putExtra("barcode_string", "4607001234581".getBytes())
                    .putExtra("EXTRA_EVENT_DECODE_LENGTH", 13));
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
        assertEquals("4607001234581", barcode.settingsScanMessage.getText().toString());

        barcode.switchUseCamera.performClick();
        idle();
        assertTrue(AppData.preferences.getBoolean("useCamera", false));

        barcode.spinnerScannerType.setSelection(1);
        idle();
        assertTrue(AppData.preferences.getBoolean("barcodeUseKeyboardEventScanner", false));
        // Read with default true, so only an explicit false passes. Keyboard mode hides the action
        // row and shows the replace-space switch.
        assertFalse(AppData.preferences.getBoolean("barcodeScan", true));
        assertEquals(View.GONE, barcode.llSettingsScanAction.getVisibility());
        assertEquals(View.VISIBLE, barcode.switchReplaceSpace.getVisibility());
        barcode.switchReplaceSpace.performClick();
        idle();
        assertTrue(AppData.preferences.getBoolean("replaceSpaceWith29", false));
    }

    @Test
    public void additionTabKeepsTimingsLoggingSoundsAndThePassword() throws Exception {
        openSettings();
        String profile = AppData.profile_name;
        FragmentConnectionBinding connection = connectionTab();
        connection.centralSettingSwitch.performClick();
        connection.settingSwitchUseHTTPS.performClick();
        tapTab(R.id.additionFragment);
        FragmentAdditionBinding addition = binding(shownTab());

        // 15 is refused: the invalid-timeout toast appears and the field reads "30" again. The 45
        // typed next is kept.
        type(addition.settingsEditTextTimeout, "15");
        pass(1000);
        assertEquals(app().getString(R.string.activity_work_message_invalidTimeout), ShadowToast.getTextOfLatestToast());
        assertEquals("30", addition.settingsEditTextTimeout.getText().toString());
        type(addition.settingsEditTextTimeout, "45");
        type(addition.settingsEditTextExchange, "600");
        type(addition.settingsEditTextStatusDelay, "60");
        pass(1000);
        assertEquals(45, AppData.preferences.getInt("timeout", 0));
        assertEquals(600, AppData.preferences.getInt("exchangeTaskDelay", 0));
        // Timeout and exchange delay land in preferences as ints, but the status delay lands in
        // the stored profile as a string.
        assertEquals("60", AppData.dbHelper.getProfile(profile).statusDelay);

        addition.switchLogSave.performClick();
        addition.switchLogSaveSoap.performClick();
        addition.switchLogPeriod.performClick();
        idle();
        assertEquals(View.VISIBLE, addition.linearLog.getVisibility());
        assertTrue(AppData.preferences.getBoolean("logSaveSoap", false));
        assertTrue(AppData.preferences.getBoolean("logKeepPeriod", false));
        // Only the presence of a scheduled alarm is checked after the log keep-period switch, not
        // its time.
        assertNotNull(shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertTrue(addition.settingsEditTextLogDayPeriod.isEnabled());
        type(addition.settingsEditTextLogDayPeriod, "5");
        pass(1000);
        assertEquals(5, AppData.preferences.getInt("logKeepDayCount", 0));

        addition.switchSoundActivation.performClick();
        idle();
        assertEquals(View.VISIBLE, addition.LLSoundSettings.getVisibility());
        // Entry 2 stores R.raw.error_sound, entry 3 opens a file picker, and entry 0 stores 3333.
        // A picked file stores 1111.
        addition.spinnerError.setSelection(2);
        idle();
        assertEquals(R.raw.error_sound, AppData.preferences.getInt("currentUseSound", 0));
        // A four-byte file in the cache dir. Its Cyrillic name must survive into the copy.
        File tone = new File(app().getCacheDir(), "сигнал.wav");
        try (FileOutputStream out = new FileOutputStream(tone)) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
        }
        addition.spinnerError.setSelection(3);
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", picker.getType());
        // The picker result hands back the file's URI. The file is copied under <profile>/sounds/,
        // mPathSound points at the copy, and the spinner shows its name.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tone)));
        idle();
        String copied = AppData.preferences.getString("mPathSound", "");
        assertTrue(copied, copied.endsWith("/" + profile + "/sounds/сигнал.wav") && new File(copied).isFile());
        assertEquals("сигнал.wav", addition.spinnerError.getSelectedItem());
        assertEquals(1111, AppData.preferences.getInt("currentUseSound", 0));
        addition.spinnerError.setSelection(0);
        idle();
        assertEquals(3333, AppData.preferences.getInt("currentUseSound", 0));

        addition.switchVibrateOnError.performClick();
        addition.switchClearInput.performClick();
        addition.switchDisableSertSSL.performClick();
        idle();
        assertTrue(AppData.preferences.getBoolean("vibrateOnError", false));
        assertTrue(AppData.preferences.getBoolean("clearInput", false));
        assertFalse(addition.switchClearInputOnError.isEnabled());
        assertTrue(AppData.preferences.getBoolean("disableSertSSL", false));

        setPassword(addition, "1234", "4321");
        assertEquals(app().getString(R.string.activity_settings_dialog_password_different), ShadowToast.getTextOfLatestToast());
        // After the mismatch the test dismisses the latest dialog itself before opening a new one.
        ShadowDialog.getLatestDialog().dismiss();
        setPassword(addition, "1234", "1234");
        // The password is stored hashed under "settingsPassword" + profile, not as typed.
        assertEquals(HASH_OF_1234, AppData.preferences.getString("settingsPassword" + profile, ""));
        assertEquals(app().getString(R.string.settings_password_set), addition.textViewSettingsPasswordStatus.getText().toString());
        setPassword(addition, "", "");
        // Read with default "-", so the check proves an empty string was stored rather than the
        // key being absent.
        assertEquals("", AppData.preferences.getString("settingsPassword" + profile, "-"));
        assertEquals(app().getString(R.string.settings_password_do_not_set), addition.textViewSettingsPasswordStatus.getText().toString());
    }

    @Test
    public void anUnreadableSoundIsRefusedAndAPickedOneIsCopiedIntoTheSoundsFolder() {
        openSettings();
        String profile = AppData.profile_name;
        connectionTab().centralSettingSwitch.performClick();
        tapTab(R.id.additionFragment);
        FragmentAdditionBinding addition = binding(shownTab());
        addition.switchSoundActivation.performClick();
        idle();
        // a file that is gone before it is read
        String before = AppData.preferences.getString("mPathSound", "");
        // This file is never created, so reading it fails. The failed-upload toast appears and
        // mPathSound keeps its earlier value.
        pickErrorSound(addition, Uri.fromFile(new File(app().getCacheDir(), "удалён.wav")));
        assertEquals(app().getString(R.string.failed_to_upload_file), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppData.preferences.getString("mPathSound", ""));

        // a documents provider that names the file with its folder
        Uri tone = Uri.parse("content://com.android.providers.media.documents/document/audio%3A42");
        // The stubbed cursor reports a first row and gives "Ringtones/бип.wav" for any column. The
        // copy keeps only the last segment, "бип.wav".
        shadowOf(app().getContentResolver()).setCursor(tone, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "Ringtones/бип.wav";
            }

            @Override
            public void close() {
            }
        });
        // The four bytes registered here are what the copy must hold, hence the length check of 4.
        shadowOf(app().getContentResolver()).registerInputStream(tone, new ByteArrayInputStream(new byte[]{'R', 'I', 'F', 'F'}));
        pickErrorSound(addition, tone);
        String copied = AppData.preferences.getString("mPathSound", "");
        assertTrue(copied, copied.endsWith("/" + profile + "/sounds/бип.wav") && new File(copied).length() == 4);
    }

    @Test
    public void aboutShowsTheTerminalAndOpensThePortal() {
        openSettings();
        // a profile on the warehouse stand-in over https, its certificate not checked
        AppData.profile.setServer("127.0.0.1");
        AppData.profile.setBase("wms");
        AppData.profile.setHttps(true);
        AppData.profile.setDisableSertSSL(true);
        // The password holds "@", "/" and "#". The recorded portal call must carry it unchanged as
        // "admin:p@ss/#1".
        AppData.profile.setPass("p@ss/#1");
        tapTab(R.id.aboutFragment);
        FragmentAboutBinding about = binding(shownTab());
        assertFalse(AppData.deviceID.isEmpty());
        assertEquals(AppData.deviceID, about.settingsEditTextID.getText().toString());
        assertEquals("5.0.227", about.settingsEditTextBuild.getText().toString());

        // The link shows only after the portal call answers, which happens off the main thread, so
        // waitFor polls for up to 20 s.
        waitFor("the portal link", 20000, () -> about.linearLayoutPortalLink.getVisibility() == View.VISIBLE);
        assertTrue(controlGet("calls?op=portal").contains("\"auth\": \"admin:p@ss/#1\""));
        about.textViewPortalLink.performClick();
        idle();
        PortalWebViewFragment portal = null;
        // Keeps the last PortalWebViewFragment found among the activity's fragments.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PortalWebViewFragment) portal = (PortalWebViewFragment) fragment;
        }
        assertNotNull(portal);
        // the page asks for the credentials itself; the link carries none
        String url = "https://127.0.0.1/wms/hs/portal/";
        assertEquals(url, portal.requireArguments().getString("URL"));
        WebView page = view(portal, R.id.webView_portal);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // a download the page starts is saved even when the portal is closed while it waits for the answer
        controlPost("fail-next", "{\"op\": \"portal\", \"kind\": \"slow\", \"seconds\": 1}");
        // The download is started through the web view's listener with the file name in the
        // content disposition. The portal is dismissed before the slow answer arrives.
        shadowOf(page).getDownloadListener().onDownloadStart(url + "report.txt", "", "attachment; filename=\"report.txt\"", "text/plain", 0);
        portal.dismiss();
        idle();
        // The file lands under external files + profileDirectory + "/<profile>/download/".
        File report = new File(app().getExternalFilesDir(null) + app().getString(R.string.profileDirectory)
                + "/" + AppData.profile_name + "/download/report.txt");
        waitFor("the downloaded report", 20000, () -> report.length() > 0);
    }

    private FragmentConnectionBinding connectionTab() {
        tapTab(R.id.connectionLicenseFragment);
        // Taps the Connection/Licence tab and returns the Connection page's binding.
        return binding(page(ConnectionFragment.class));
    }

    /** Chooses the error spinner's "pick a file" entry and gives back that file from the system picker. */
    private void pickErrorSound(FragmentAdditionBinding addition, Uri sound) {
        // Entry 3 of the error spinner opens the picker, and the given URI comes back with
        // RESULT_OK.
        addition.spinnerError.setSelection(3);
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(sound));
        idle();
    }

    /** Opens the set-password dialog, types the password and its confirmation and presses OK. */
    private static void setPassword(FragmentAdditionBinding addition, String password, String confirmation) {
        addition.buttonSetPassword.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_set_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText(confirmation);
        // The positive button submits both fields. An empty pair clears the stored password.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
