/*
 * Drives the settings activity under Robolectric through helpers inherited from SettingsScreen,
 * then checks the results in AppData's static fields, its preferences and its dbHelper database.
 * After each click or selection the test calls idle() so that posted work runs before the asserts.
 * The profile tests create names through a name dialog, then check three stores together: the
 * profile row, the licence row, and the serverParamsSupported preference keyed by the name. The
 * discovery tests call NsdManager's shadow listeners by hand, and lastOf picks the most recently
 * registered one.
 */
package sellalix.ru.wms4client.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.app;
import static sellalix.ru.wms4client.TestSupport.idle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Barcode.ScanActivity;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.TestSupport;
import sellalix.ru.wms4client.Work.MainActivity;
import sellalix.ru.wms4client.databinding.FragmentConnectionBinding;

/** The settings screen: its tabs and password gate, Back, and the General tab's profiles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SettingsScreen {

    @Test
    public void tabsAskForThePasswordAndBackChecksTheConnection() {
        // The password preference key is "settingsPassword" plus the profile name, so storing a
        // hash for the default profile turns the gate on for this visit.
        String profile = app().getString(R.string.activity_settings_defaultProfile);
        // set on an earlier visit
        AppData.preferences.edit().putString("settingsPassword" + profile, HASH_OF_1234).apply();
        openSettings();
        assertTrue(shownTab() instanceof GeneralFragment);

        // Leaving General for another tab opens the password dialog before the tab changes.
        tapTab(R.id.barcodeFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancelling keeps General shown and moves the bottom navigation selection back to
        // General, not just the fragment.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shownTab() instanceof GeneralFragment);
        assertEquals(R.id.generalFragment,
                ((BottomNavigationView) activity.findViewById(R.id.settings_bottom_navigation_view)).getSelectedItemId());

        tapTab(R.id.barcodeFragment);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = dialog.findViewById(R.id.et_password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app().getString(R.string.activity_settings_dialog_check_password_empty), ShadowToast.getTextOfLatestToast());
        type(password, "0000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app().getString(R.string.activity_settings_dialog_password_incorrect), ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the dialog open, so the same EditText is retyped below rather
        // than a new dialog being found.
        assertTrue(dialog.isShowing());
        assertTrue(shownTab() instanceof GeneralFragment);
        type(password, "1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(shownTab() instanceof BarcodeFragment);
        // verified for this visit: the next tab opens without asking
        tapTab(R.id.connectionLicenseFragment);
        assertTrue(shownTab() instanceof ConnectionLicenseFragment);
        // assertSame shows that no new dialog was built for the second tab, because the password
        // stays verified for the rest of the visit.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // Back checks the connection fields before leaving; with their start values still in place
        // it shows error_startValue and stays open.
        activity.onBackPressed();
        idle();
        assertEquals(app().getString(R.string.error_startValue), ShadowToast.getTextOfLatestToast());
        FragmentConnectionBinding connection = binding(page(ConnectionFragment.class));
        type(connection.settingsEditTextServer, "127.0.0.1");
        type(connection.settingsEditTextBase, "wms");
        // An empty password gives a different message, error_emptyStartValue, and the activity is
        // not finished.
        type(connection.settingsEditTextPassword, "");
        activity.onBackPressed();
        idle();
        assertEquals(app().getString(R.string.error_emptyStartValue), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        type(connection.settingsEditTextPassword, "admin");
        activity.onBackPressed();
        idle();
        // Once server, base and password are all filled, Back finishes, starts MainActivity and
        // resets AppData.verifiedProfile to empty.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppData.verifiedProfile);
    }

    @Test
    public void profilesAreCreatedSelectedRenamedAndDeleted() {
        openSettings();
        GeneralFragment general = (GeneralFragment) shownTab();
        Spinner spinner = view(general, R.id.settingsSpinnerSettingsIDNew);
        // The profile active on opening sits at spinner position 0, which the setSelection(0)
        // below relies on.
        String first = AppData.profile_name;

        // A new profile becomes current at once, so the name, the spinner selection, the stored
        // profile_name, both database rows and the preference key all carry it.
        view(general, R.id.newConnection).performClick();
        answerNameDialog("Склад 2");
        assertEquals("Склад 2", AppData.profile_name);
        assertEquals("Склад 2", spinner.getSelectedItem());
        assertEquals("Склад 2", AppData.preferences.getString("profile_name", ""));
        assertTrue(AppData.dbHelper.profileExists("Склад 2"));
        assertTrue(AppData.dbHelper.profileLicenseExists("Склад 2"));
        assertTrue(AppData.preferences.contains("serverParamsSupportedСклад 2"));

        // Selecting another item switches AppData.profile_name, AppData.profile and the stored
        // profile_name together.
        spinner.setSelection(0);
        idle();
        assertEquals(first, AppData.profile_name);
        assertEquals(first, AppData.profile.profile);
        assertEquals(first, AppData.preferences.getString("profile_name", ""));

        spinner.setSelection(1);
        idle();
        // A long press renames the selected profile, and the old name must be gone from the
        // database rows and the preference key, not only from the spinner.
        spinner.performLongClick();
        answerNameDialog("Склад 3");
        assertEquals("Склад 3", spinner.getSelectedItem());
        assertFalse(AppData.dbHelper.profileExists("Склад 2"));
        assertFalse(AppData.dbHelper.profileLicenseExists("Склад 2"));
        assertFalse(AppData.preferences.contains("serverParamsSupportedСклад 2"));
        assertTrue(AppData.dbHelper.profileExists("Склад 3"));
        assertTrue(AppData.dbHelper.profileLicenseExists("Склад 3"));
        assertTrue(AppData.preferences.contains("serverParamsSupportedСклад 3"));

        view(general, R.id.deleteConnection).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AppData.dbHelper.profileExists("Склад 3"));
        assertFalse(AppData.preferences.contains("serverParamsSupportedСклад 3"));
        // Deleting the current profile falls back to the one that remains.
        assertEquals(first, AppData.profile_name);
        assertEquals(1, spinner.getCount());

        // With one profile left, delete is refused with a toast and the profile stays.
        view(general, R.id.deleteConnection).performClick();
        idle();
        assertEquals(app().getString(R.string.activity_work_message_notDeleteAllProfile), ShadowToast.getTextOfLatestToast());
        assertTrue(AppData.dbHelper.profileExists(first));
    }

    @Test
    public void settingsAreImportedFromAQrCodeAndFromAFile() throws Exception {
        // A back camera is registered before the QR button is pressed.
        TestSupport.addBackCamera();
        openSettings();
        GeneralFragment general = (GeneralFragment) shownTab();
        Spinner spinner = view(general, R.id.settingsSpinnerSettingsIDNew);

        view(general, R.id.buttonScanQR).performClick();
        // The button starts ScanActivity for a result; the answer is injected as a scanResult
        // extra holding a settings text from TestSupport.settings.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scanResult", TestSupport.settings("Склад QR", "")));
        idle();
        assertEquals("Склад QR", spinner.getSelectedItem());

        // Written to the cache dir so that Uri.fromFile points to a file the activity can read.
        File file = new File(app().getCacheDir(), "склад.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TestSupport.settings("Склад из файла", "").getBytes(StandardCharsets.UTF_8));
        }
        view(general, R.id.buttonLoadFromFile).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals("Склад из файла", spinner.getSelectedItem());
        // Three entries: the starting profile plus the QR and the file imports.
        assertEquals(3, spinner.getCount());
    }

    @Test
    public void discoveryFindsTheServerAndTheLicenceManager() {
        openSettings();
        GeneralFragment general = (GeneralFragment) shownTab();
        Spinner spinner = view(general, R.id.settingsSpinnerSettingsIDNew);
        view(general, R.id.buttonScanNSD).performClick();
        idle();
        NsdManager nsd = app().getSystemService(NsdManager.class);

        // The warehouse service type is "_wms._tcp.", and it is matched by listeners registered
        // for that type.
        NsdServiceInfo wms = TestSupport.service("mProxy2 warehouse", "_wms._tcp.");
        lastOf(shadowOf(nsd).getDiscoveryListeners("_wms._tcp.")).onServiceFound(wms);
        // pass(200) lets the work scheduled after onServiceFound run before the resolve listener
        // is read.
        pass(200);
        // The attributes are set before onServiceResolved, because the profile is built from them
        // at resolve time.
        wms.setAttribute("url", "http://127.0.0.1:8081/wms");
        wms.setAttribute("user", "admin");
        wms.setAttribute("pass", "admin");
        wms.setAttribute("name", "Склад NSD");
        lastOf(shadowOf(nsd).getResolveListeners(wms)).onServiceResolved(wms);
        idle();
        assertEquals("8081", AppData.dbHelper.getProfile("Склад NSD").port);
        assertEquals("wms", AppData.dbHelper.getProfile("Склад NSD").base);
        assertTrue(adapterHolds(spinner, "Склад NSD"));

        // The licence manager uses its own type, "_wms_lm._tcp.", and writes to the current
        // profile's licence row rather than making a new profile.
        NsdServiceInfo licence = TestSupport.service("mProxy2 warehouse", "_wms_lm._tcp.");
        lastOf(shadowOf(nsd).getDiscoveryListeners("_wms_lm._tcp.")).onServiceFound(licence);
        licence.setAttribute("url", "http://127.0.0.1:9099");
        lastOf(shadowOf(nsd).getResolveListeners(licence)).onServiceResolved(licence);
        idle();
        assertEquals("127.0.0.1", AppData.dbHelper.getProfileLicense(AppData.profile_name).getLicenseServer());
        // The host goes into the licence row without scheme or port, while licenseURL keeps both
        // and adds "/api/sessions".
        assertEquals("http://127.0.0.1:9099/api/sessions", AppData.licenseURL);
    }

    @Test
    public void discoveryRefreshesTheActiveProfileAndNoOther() {
        openSettings();
        GeneralFragment general = (GeneralFragment) shownTab();
        String first = AppData.profile_name;
        view(general, R.id.newConnection).performClick();
        answerNameDialog("Склад 2");
        view(general, R.id.buttonScanNSD).performClick();
        idle();

        // The first resolve names the current profile, so AppData.profile is refreshed with base
        // "wms".
        resolveWarehouse("mProxy2 main", "Склад 2", "http://127.0.0.1:8081/wms");
        assertEquals("Склад 2", AppData.profile.profile);
        assertEquals("wms", AppData.profile.base);
        // The second resolve names the other profile with base "other", and AppData.profile must
        // still be "Склад 2" with base "wms".
        resolveWarehouse("mProxy2 other", first, "http://127.0.0.1:8081/other");
        assertEquals("Склад 2", AppData.profile.profile);
        assertEquals("wms", AppData.profile.base);
    }

    /** Discovery finds the warehouse service and resolves it to a profile of that name and address. */
    private void resolveWarehouse(String service, String profile, String url) {
        NsdManager nsd = app().getSystemService(NsdManager.class);
        NsdServiceInfo wms = TestSupport.service(service, "_wms._tcp.");
        lastOf(shadowOf(nsd).getDiscoveryListeners("_wms._tcp.")).onServiceFound(wms);
        pass(200);
        wms.setAttribute("url", url);
        wms.setAttribute("name", profile);
        lastOf(shadowOf(nsd).getResolveListeners(wms)).onServiceResolved(wms);
        idle();
    }

    /** Types the name into the shown name dialog and presses its positive button. */
    private static void answerNameDialog(String name) {
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first EditText takes the name whatever its id is.
        TestSupport.first(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Compares with item.equals, so null items never match; it returns false for an empty spinner.
     */
    private static boolean adapterHolds(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) return true;
        }
        return false;
    }

    /**
     * An empty list makes get(-1) throw, so a missing listener fails the test here.
     */
    private static <T> T lastOf(List<T> list) {
        return list.get(list.size() - 1);
    }
}
