/*
 * Checks the app's start under Robolectric. It covers the boot MainApplication performs (AppData's
 * profile, licence, client and device facts), ActivityStart's permission request and setup screen,
 * settings imported from a picked document or a scanned QR, and opening settings. It also covers
 * NSD discovery on the setup screen, the database upgrade, and a later run that skips setup.
 * Several tests call MainApplication.onCreate again by hand to boot afresh after changing
 * preferences or the database. The helpers act as the system would: firstRun grants permissions
 * before building the screen, pickFile and scan answer a started activity with a result, and
 * nextScreen drains the started intents; rows counts one profile's rows in a table.
 */
package sellalix.ru.wms4client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.addBackCamera;
import static sellalix.ru.wms4client.TestSupport.app;
import static sellalix.ru.wms4client.TestSupport.dialogWith;
import static sellalix.ru.wms4client.TestSupport.idle;
import static sellalix.ru.wms4client.TestSupport.service;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import sellalix.ru.wms4client.Barcode.CodeParser;
import sellalix.ru.wms4client.Barcode.ScanActivity;
import sellalix.ru.wms4client.Settings.SettingsContainerActivity;
import sellalix.ru.wms4client.Settings.SettingsFileUtils;
import sellalix.ru.wms4client.Start.ActivityStart;
import sellalix.ru.wms4client.Work.MainActivity;

/**
 * Start and setup: the boot, the first run's permissions and setup screen, settings from a file or
 * a QR code, opening settings, discovery, a later run and the device facts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSetupTest {

    /** A settings QR: a profile on the warehouse stand-in, scanning by a scanner app's broadcast, spaces as GS. */
    private static final String QR = TestSupport.settings("Scanned",
            ",\"scanBarcodeIntScaner\":true,\"action\":\"scanner.RESULT\",\"extra\":\"data\",\"replaceSpaceWith29\":true");
    /**
     * The seven per-profile tables; a complete profile has exactly one row in each, which several
     * tests assert.
     */
    private static final String[] PROFILE_TABLES = {"preferences", "profile_license", "profile_barcode",
            "profile_log", "profile_sound", "profile_other_settings", "profile_control_settings"};

    @Before
    public void setUp() {
        // the normal permission that the device grants at install
        shadowOf(app()).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
    }

    @After
    public void tearDown() {
        // Waits for the app's background workers to end so their work finishes within the test
        // that started them.
        TestSupport.awaitWorkers();
    }

    @Test
    public void bootLoadsTheCurrentProfileItsLicenceAndTheClient() {
        String main = app().getString(R.string.activity_settings_defaultProfile);
        assertTrue(app() instanceof MainApplication);
        assertEquals(main, AppData.profile_name);
        assertEquals("http://192.168.1.0:80/Base/ws/TSD/", AppData.profile.url);
        assertEquals(main, AppData.profileLicense.getProfile());
        assertTrue(AppData.profileLicense.isLicenseUseSLK());
        assertTrue(AppData.licenseURL, AppData.licenseURL.endsWith(":9099/api/sessions"));
        // Booting alone stores nothing in the profile list; the default profile's rows appear only
        // once settings are opened, as a later test shows.
        assertTrue(AppData.dbHelper.getProfileList().isEmpty());
        assertTrue(AppData.firstRun);
        assertFalse(AppData.licenseObtained);
        assertNotNull("the client the licence check uses", AppData.client);
    }

    @Test
    public void firstRunAsksForPermissionsOffersRetryOnRefusalThenShowsTheSetupScreen() {
        // With only CHANGE_WIFI_STATE granted, the screen asks for all permissions with
        // APPLICATION_PERMISSIONS_ALL and leaves the setup buttons unwired.
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        assertEquals(AppConstants.APPLICATION_PERMISSIONS_ALL, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        assertFalse(start.findViewById(R.id.btnLoadFromFile).hasOnClickListeners());

        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the first entry is
        // refused; that one refusal is enough to raise the retry dialog.
        int[] refused = new int[asked.requestedPermissions.length];
        refused[0] = PackageManager.PERMISSION_DENIED;
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        AlertDialog retry = (AlertDialog) dialogWith(app().getString(R.string.activity_start_message_getPermission));
        assertNotNull(retry);
        assertEquals(app().getString(R.string.activity_start_button_exit),
                retry.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button asks again, and assertNotSame shows that a new request was made
        // instead of the old one being read twice.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest again = shadowOf(start).getLastRequestedPermission();
        assertNotSame(asked, again);

        shadowOf(app()).grantPermissions(again.requestedPermissions);
        // Every result is zero, meaning all granted, which wires the three setup buttons.
        start.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[again.requestedPermissions.length]);
        assertTrue(start.findViewById(R.id.btnLoadFromFile).hasOnClickListeners());
        assertTrue(start.findViewById(R.id.btnScanQR).hasOnClickListeners());
        assertTrue(start.findViewById(R.id.btnOpenSettings).hasOnClickListeners());
    }

    @Test
    public void aSettingsFileStoresTheProfileWithItsRowsAndOpensTheWorkScreen() throws Exception {
        ActivityStart start = firstRun();
        pickFile(start, document("stand.txt", standInSettings()));
        assertEquals(MainActivity.class.getName(), nextScreen(start));
        assertTrue(start.isFinishing());

        assertEquals("Stand", AppData.profile_name);
        // Each of the seven tables gets exactly one row for the imported profile, with none
        // missing and none doubled.
        for (String table : PROFILE_TABLES) assertEquals(table, 1, rows(table, "Stand"));
        Profile stored = AppData.dbHelper.getProfile("Stand");
        assertEquals("http://127.0.0.1:8081/Base/ws/TSD/", stored.url);
        assertEquals("60", stored.statusDelay);
        // The licence server is stored as the bare host, while licenseURL is rebuilt with port
        // 9099 and "/api/sessions".
        assertEquals("127.0.0.1", AppData.dbHelper.getProfileLicense("Stand").getLicenseServer());
        assertEquals("http://127.0.0.1:9099/api/sessions", AppData.licenseURL);
        assertTrue(AppData.dbHelper.getProfileBarcodeDao().getProfileBarcode("Stand").isBarcodeUseCamera());
    }

    @Test
    public void aWrongFileTypeAnEmptyFileWrongContentOrNoFileEachShowTheirMessage() throws Exception {
        ActivityStart start = firstRun();
        // The name ending in ".json" is rejected by its type even though its content is valid
        // settings.
        pickFile(start, document("settings.json", standInSettings()));
        assertNotNull(dialogWith(app().getString(R.string.activity_start_message_wrongFileType)));
        pickFile(start, document("empty.txt", ""));
        assertNotNull(dialogWith(app().getString(R.string.activity_start_message_emptySettingsFile)));
        pickFile(start, document("notes.txt", "Shopping list: milk, bread"));
        assertNotNull(dialogWith(app().getString(R.string.activity_start_message_wrongFileContent)));
        // A null document means the picker returns RESULT_CANCELED with no data Intent.
        pickFile(start, null);
        assertNotNull(dialogWith(app().getString(R.string.settings_file_is_not_selected)));
        // a file removed before it is read
        pickFile(start, Uri.fromFile(new File(app().getCacheDir(), "removed.txt")));
        assertNotNull(dialogWith(app().getString(R.string.failed_to_upload_file)));

        // None of the five failures starts a screen or stores a profile.
        assertNull(nextScreen(start));
        assertEquals(0, AppData.dbHelper.profileCount());
    }

    @Test
    public void aScannedSettingsQrIsImportedAndAnEmptyScanShowsItsMessage() {
        addBackCamera();
        ActivityStart start = firstRun();
        // An empty scan result shows the emptyCode dialog and the screen stays.
        scan(start, "");
        assertNotNull(dialogWith(app().getString(R.string.activity_start_message_emptyCode)));
        assertNull(nextScreen(start));

        // The QR's scanner options go into AppData's barcode fields, and replaceSpaceWith29 goes
        // into the profile_barcode row.
        scan(start, QR);
        assertEquals(MainActivity.class.getName(), nextScreen(start));
        assertEquals("Scanned", AppData.profile_name);
        assertEquals("http://127.0.0.1:8081/Base/ws/TSD/", AppData.dbHelper.getProfile("Scanned").url);
        assertTrue(AppData.barcodeScan);
        assertEquals("scanner.RESULT", AppData.barcodeScanAction);
        assertEquals("data", AppData.barcodeScanExtra);
        assertTrue(AppData.dbHelper.getProfileBarcodeDao().getProfileBarcode("Scanned").isReplaceSpaceWith29());
    }

    @Test
    public void openSettingsByBackOrButtonMakesTheDefaultProfileWithItsRowsOnce() {
        String main = app().getString(R.string.activity_settings_defaultProfile);
        ActivityStart start = firstRun();
        // The Back key on the setup screen opens settings just as the button does, and writes the
        // default profile's rows.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SettingsContainerActivity.class.getName(), nextScreen(start));
        for (String table : PROFILE_TABLES) assertEquals(table, 1, rows(table, main));
        assertEquals(main, AppData.preferences.getString("profile_name", ""));

        // A second setup screen opened through the button leaves the counts at one each, so the
        // default profile is not written twice.
        ActivityStart again = firstRun();
        again.findViewById(R.id.btnOpenSettings).performClick();
        assertEquals(SettingsContainerActivity.class.getName(), nextScreen(again));
        for (String table : PROFILE_TABLES) assertEquals(table, 1, rows(table, main));
    }

    @Test
    public void aDatabaseOfVersion50Or51IsUpgradedToTheWholeSchema() {
        String main = app().getString(R.string.activity_settings_defaultProfile);
        // Each old version is built by hand: only a seven-column preferences table with one row,
        // then the version number.
        for (int version : new int[]{50, 51}) {
            // The helper is closed first so the file can be deleted and reopened at the old
            // version.
            AppData.dbHelper.close();
            app().deleteDatabase("wmsProfileDB");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("wmsProfileDB"), null);
            old.execSQL("create table preferences (profile text primary key,server text,https text,port text,base text,user text,pass text);");
            old.execSQL("insert into preferences values (?, '10.0.0.5', 'false', '80', 'Old', 'u', 'p')", new Object[]{main});
            old.setVersion(version);
            old.close();

            ((MainApplication) app()).onCreate();
            // version 50 starts its preferences over, 51 keeps them
            assertEquals(version == 51 ? "10.0.0.5" : "192.168.1.0", AppData.profile.server);
            // Opening settings fills the six tables the old schema lacked, so every table ends
            // with one row.
            firstRun().findViewById(R.id.btnOpenSettings).performClick();
            for (String table : PROFILE_TABLES) assertEquals(version + " " + table, 1, rows(table, main));
            assertEquals(version == 51 ? "Old" : "Base", AppData.dbHelper.getProfile(main).base);
        }
    }

    @Test
    public void discoveryFillsTheBasesAndTheLicenceServerOnTheSetupScreen() {
        ActivityStart start = firstRun();
        // The shadow keeps the registered discovery and resolve listeners per service type and per
        // service.
        ShadowNsdManager nsd = shadowOf((NsdManager) start.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo printer = service("printer", "_wms._tcp.");
        // Two services are found, but only "mProxy2 Base" is later resolved; the printer never
        // gets a resolve listener.
        NsdServiceInfo base = service("mProxy2 Base", "_wms._tcp.");
        for (NsdManager.DiscoveryListener found : nsd.getDiscoveryListeners("_wms._tcp.")) {
            found.onServiceFound(printer);
            found.onServiceFound(base);
        }
        // 300 ms lets the delayed resolve start before its listeners are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(nsd.getResolveListeners(printer));
        // A separate info object carries the attributes: the url's path "/Base" gives the base,
        // and "Found" names the profile.
        NsdServiceInfo resolved = service("mProxy2 Base", "_wms._tcp.");
        resolved.setAttribute("url", "http://127.0.0.1:8081/Base");
        resolved.setAttribute("user", "found");
        resolved.setAttribute("name", "Found");
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(base)) listener.onServiceResolved(resolved);

        NsdServiceInfo manager = service("mProxy2", "_wms_lm._tcp.");
        for (NsdManager.DiscoveryListener found : nsd.getDiscoveryListeners("_wms_lm._tcp.")) found.onServiceFound(manager);
        NsdServiceInfo resolvedManager = service("mProxy2", "_wms_lm._tcp.");
        resolvedManager.setAttribute("url", "127.0.0.1:9099");
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(manager)) listener.onServiceResolved(resolvedManager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Each found base is listed as "base: name" followed by a newline.
        assertEquals("Base: Found\n", ((TextView) start.findViewById(R.id.textViewBases)).getText().toString());
        assertEquals("http://127.0.0.1:9099", ((TextView) start.findViewById(R.id.textViewLicense)).getText().toString());
        // The stored URL is rebuilt from host, port and base, with "/ws/TSD/" appended.
        assertEquals("http://127.0.0.1:8081/Base/ws/TSD/", AppData.dbHelper.getProfile("Found").url);
        assertEquals("found", AppData.dbHelper.getProfile("Found").user);
    }

    @Test
    public void discoveryGoesOnPastABaseAddressWithNoBaseAndResolvesEachLicenceServerFound() {
        ActivityStart start = firstRun();
        ShadowNsdManager nsd = shadowOf((NsdManager) start.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo bare = service("mProxy2 Bare", "_wms._tcp.");
        NsdServiceInfo base = service("mProxy2 Base", "_wms._tcp.");
        for (NsdManager.DiscoveryListener found : nsd.getDiscoveryListeners("_wms._tcp.")) {
            found.onServiceFound(bare);
            found.onServiceFound(base);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // This url has no base path; discovery must still move on and resolve the next queued
        // service.
        NsdServiceInfo resolvedBare = service("mProxy2 Bare", "_wms._tcp.");
        resolvedBare.setAttribute("url", "http://127.0.0.1:8081/");
        resolvedBare.setAttribute("name", "Bare");
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(bare)) listener.onServiceResolved(resolvedBare);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull("the next base is resolved", nsd.getResolveListeners(base));

        // a second manager found while the first one's resolve is still under way
        NsdServiceInfo first = service("mProxy2", "_wms_lm._tcp.");
        NsdServiceInfo second = service("mProxy2 B", "_wms_lm._tcp.");
        for (NsdManager.DiscoveryListener found : nsd.getDiscoveryListeners("_wms_lm._tcp.")) {
            found.onServiceFound(first);
            found.onServiceFound(second);
        }
        // Only the second manager is resolved, yet licenseURL is set from it, so a manager found
        // during another resolve is not dropped.
        second.setAttribute("url", "127.0.0.1:9099");
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(second)) listener.onServiceResolved(second);
        assertEquals("http://127.0.0.1:9099/api/sessions", AppData.licenseURL);
    }

    @Test
    public void closingTheSetupScreenStopsItsDiscoveryAndItsRefresh() {
        // Permissions are granted by hand because the controller is kept to drive pause, stop and
        // destroy.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<ActivityStart> screen = Robolectric.buildActivity(ActivityStart.class).setup();
        ShadowNsdManager nsd = shadowOf((NsdManager) screen.get().getSystemService(Context.NSD_SERVICE));
        screen.get().findViewById(R.id.btnOpenSettings).performClick();
        screen.pause().stop().destroy();
        // Destroying the screen unregisters the listeners for both service types.
        assertNull(nsd.getDiscoveryListeners("_wms._tcp."));
        assertNull(nsd.getDiscoveryListeners("_wms_lm._tcp."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A next task time of zero after a second has passed means no refresh is left queued on
        // the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aLicenceServerFoundOnTheFirstRunIsKeptWhenTheSetupGoesOnToSettings() {
        String main = app().getString(R.string.activity_settings_defaultProfile);
        ActivityStart start = firstRun();
        ShadowNsdManager nsd = shadowOf((NsdManager) start.getSystemService(Context.NSD_SERVICE));
        // The manager is found on a first run, before the default profile exists in the database.
        NsdServiceInfo manager = service("mProxy2", "_wms_lm._tcp.");
        for (NsdManager.DiscoveryListener found : nsd.getDiscoveryListeners("_wms_lm._tcp.")) found.onServiceFound(manager);
        manager.setAttribute("url", "127.0.0.1:9099");
        manager.setAttribute("user", "lm");
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(manager)) listener.onServiceResolved(manager);

        start.findViewById(R.id.btnOpenSettings).performClick();
        ((MainApplication) app()).onCreate();
        // After settings creates the default profile and the app boots again, the host and login
        // found by discovery are in that profile's licence row.
        assertEquals("127.0.0.1", AppData.dbHelper.getProfileLicense(main).getLicenseServer());
        assertEquals("lm", AppData.profileLicense.getLicenseLogin());
        assertEquals("http://127.0.0.1:9099/api/sessions", AppData.licenseURL);
    }

    @Test
    public void aLaterRunGoesStraightToTheWorkScreenAndKeepsTheCallersExtras() {
        // Importing the QR makes "Scanned" current, and with firstRun false the next onCreate
        // boots as a later run.
        CodeParser.parseQRCode(app(), QR);
        AppData.editPref("firstRun", false);
        ((MainApplication) app()).onCreate();

        // The manifest routes this action to ActivityStart, which must copy the four extras into
        // AppData.
        Intent call = new Intent("android.intent.wms4.VIEW").setPackage(app().getPackageName())
                .putExtra("User", "picker").putExtra("Pass", "1234")
                .putExtra("Operation", "Приемка").putExtra("Menu", "Склад");
        assertEquals(ActivityStart.class.getName(),
                app().getPackageManager().resolveActivity(call, 0).activityInfo.name);
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class, call).setup().get();
        // A later run asks for no permissions and goes straight on.
        assertNull(shadowOf(start).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), nextScreen(start));
        assertTrue(start.isFinishing());
        assertEquals("picker", AppData.intentUser);
        assertEquals("1234", AppData.intentPass);
        assertEquals("Приемка", AppData.intentOperation);
        assertEquals("Склад", AppData.intentMenu);
        assertEquals("http://127.0.0.1:8081/Base/ws/TSD/", AppData.profile.url);
    }

    @Test
    public void aProfileChosenInSettingsBootsWithItsOwnCameraChoice() throws Exception {
        // Two profiles are imported: "Stand", which uses the camera, then the QR's, which uses a
        // scanner broadcast and is current afterwards.
        SettingsFileUtils.parseSettings(app(), standInSettings());
        CodeParser.parseQRCode(app(), QR);
        // chosen again in the settings' profile list
        AppData.profile_name = "Stand";
        AppData.profile = AppData.dbHelper.getProfile("Stand");
        AppData.profileLicense = AppData.dbHelper.getProfileLicense("Stand");
        AppData.editPref("profile_name", "Stand");
        // Copies the chosen profile's rows into the preferences, which is what onCreate reads, so
        // the boot takes Stand's camera choice and not the QR's broadcast.
        AppData.dbHelper.readFromDBtoSP();

        ((MainApplication) app()).onCreate();
        assertEquals("Stand", AppData.profile_name);
        assertTrue(AppData.barcodeUseCamera);
        assertFalse(AppData.barcodeScan);
    }

    @Test
    public void deviceFactsFillAppDataAndThePreferencesTheNextBootReads() {
        addBackCamera();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityStart start = firstRun();
        DisplayMetrics screen = new DisplayMetrics();
        start.getWindowManager().getDefaultDisplay().getMetrics(screen);

        ((MainApplication) app()).onCreate();
        assertTrue(AppData.hasCamera);
        assertTrue(AppData.hasBluetooth);
        assertTrue(AppData.bluetoothEnabled);
        assertEquals(15, AppData.androidVersion);
        assertEquals(screen.widthPixels, AppData.width);
        assertEquals(screen.heightPixels, AppData.height);
        assertEquals(screen.densityDpi, AppData.density, 0);
        // The diagonal is the hypotenuse in inches, e.g. 480 px at 240 dpi and 800 px at 240 dpi
        // give hypot(2, 3.33) ≈ 3.89.
        double inches = Math.hypot(screen.widthPixels / screen.xdpi, screen.heightPixels / screen.ydpi);
        assertEquals(inches, AppData.displayDiagonal, 0.01);
    }

    /** The setup screen of a first run, the permissions granted as the user would. */
    private static ActivityStart firstRun() {
        // Together with CHANGE_WIFI_STATE from setUp, these grants mean the screen wires its
        // buttons without a retry dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(ActivityStart.class).setup().get();
    }

    /** "Load from file": the system picker is asked for a text file and gives this document (null: the user backs out). */
    private static void pickFile(ActivityStart start, Uri document) {
        start.findViewById(R.id.btnLoadFromFile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
        // The started-for-result intent also sits in the started-activity queue; removing it keeps
        // nextScreen from reporting the picker.
        shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("text/*", picker.intent.getType());
        // A null document sends RESULT_CANCELED with no data Intent, as when the user backs out.
        shadowOf(start).receiveResult(picker.intent, document != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                document != null ? new Intent().setData(document) : null);
        idle();
    }

    /** A document that a documents provider serves; its stream gives the text in two parts, as a pipe does. */
    private static Uri document(String name, String text) {
        // The name ends the encoded path, so the screen's type check sees its ".txt" or ".json"
        // ending.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + name);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The split point is half the byte count, e.g. 5 bytes give parts of 2 and 3; an empty
        // text gives two empty parts, so a single read may return only the first part.
        int half = bytes.length / 2;
        shadowOf(app().getContentResolver()).registerInputStream(uri, new SequenceInputStream(
                new ByteArrayInputStream(bytes, 0, half), new ByteArrayInputStream(bytes, half, bytes.length - half)));
        return uri;
    }

    /** "Scan QR": the camera screen is opened for 777 and gives back this text. */
    private static void scan(ActivityStart start, String text) {
        start.findViewById(R.id.btnScanQR).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(start).getNextStartedActivityForResult();
        // Removes the ScanActivity intent so that nextScreen does not report the camera screen as
        // the next one.
        shadowOf(start).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The screen must use request code 777 for the camera, since the result is matched by it.
        assertEquals(777, camera.requestCode);
        shadowOf(start).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", text));
        idle();
    }

    /** The screen the activity went on to (the last started activity that names its class), or null. */
    private static String nextScreen(Activity activity) {
        String screen = null;
        // Drains the whole queue and keeps the last intent that has a component, so intents
        // without one, such as the picker's, are skipped.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) screen = started.getComponent().getClassName();
        }
        return screen;
    }

    private static int rows(String table, String profile) {
        try (Cursor count = AppData.dbHelper.getReadableDatabase()
                .rawQuery("select count(*) from " + table + " where profile = ?", new String[]{profile})) {
            count.moveToFirst();
            return count.getInt(0);
        }
    }

    /** The settings file that the README's start loads. */
    private static String standInSettings() throws Exception {
        // The path is relative and resolves against the working directory the tests run in.
        return new String(Files.readAllBytes(Paths.get("stubs/servers/settings.txt")), StandardCharsets.UTF_8);
    }
}
