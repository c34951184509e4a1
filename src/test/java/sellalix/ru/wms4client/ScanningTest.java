/*
 * Robolectric tests of how scans reach the form Приёмка. The sources are a scanner app's broadcast
 * with a configurable action and extra, brand-specific vendor scanners chosen from Build.BRAND, a
 * keyboard wedge, and the camera ScanActivity. setUp turns off every scan source in the profile so
 * each test enables only the one it exercises. tearDown restores Build.BRAND, which several tests
 * overwrite by reflection. Results are checked in the form's text and in the GetData or
 * GetData_2_0 calls that carry the action Скан. GS1 group separators are expected to be sent as
 * the literal text \x1d.
 */
package sellalix.ru.wms4client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.app;
import static sellalix.ru.wms4client.TestSupport.callsOf;
import static sellalix.ru.wms4client.TestSupport.idle;
import static sellalix.ru.wms4client.TestSupport.named;
import static sellalix.ru.wms4client.TestSupport.texts;
import static sellalix.ru.wms4client.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Size;
import android.os.Vibrator;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.honeywell.aidc.BarcodeReadEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import sellalix.ru.wms4client.ApiIntegration.HoneywellScanner;
import sellalix.ru.wms4client.Barcode.ScanActivity;
import sellalix.ru.wms4client.Start.ActivityStart;
import sellalix.ru.wms4client.Work.MainActivity;

/** Scanning on the warehouse stand-in's form Приёмка/Сканирование: a scanner app's broadcast, a vendor SDK, a keyboard wedge, the camera. */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    /** A GS1 code as every scanning path is to send it: its separators as the text \x1d. */
    private static final String GS1_SENT = "{\"name\":\"barcode\",\"value\":\"0104600000000031\\\\x1d10PARTY7\\\\x1d17270131\"}";

    private ActivityController<MainActivity> screen;
    /**
     * Build.BRAND as it was before the test, restored in tearDown.
     */
    private String brand;

    @Before
    public void setUp() {
        // Saved before any test overwrites it, so later tests see the original brand.
        brand = Build.BRAND;
        TestSupport.workSessionAtStandIns();
        // Every scan source starts off; each test switches on only the one it tests.
        AppData.profile.setBarcodeScan(false);
        AppData.profile.setUseSDKScanner(false);
        AppData.profile.setUseKeyBoardEventScanner(false);
    }

    @After
    public void tearDown() {
        TestSupport.close(screen);
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
    }

    private View openScanningForm() {
        screen = TestSupport.openForm("Приёмка");
        // The form's base layout, whose texts the tests search.
        return screen.get().findViewById(R.id.baseLinearLayout);
    }

    private void waitForForm(String text) {
        TestSupport.waitForForm(screen.get(), text);
    }

    /** This terminal's GetData calls made by the form's scan events. */
    private static List<String> scanCalls() {
        // Keeps only the requests whose body carries the action Скан, so the calls made while
        // opening the form are not counted. GetData calls come before GetData_2_0 calls, so the
        // list order is per operation.
        List<String> scans = new ArrayList<>();
        for (String op : new String[]{"GetData", "GetData_2_0"}) {
            for (String call : callsOf(op)) if (call.contains("{\"name\":\"Действие\",\"value\":\"Скан\"}")) scans.add(call);
        }
        return scans;
    }

    @Test
    public void scannerAppBroadcastFiresOnScanBarCodeAndOnlyBeepsDuringACall() {
        AppData.profile.setBarcodeScan(true);
        AppData.profile.setBarcodeScanAction("scanner.RECVR");
        AppData.profile.setBarcodeScanExtra("scannerdata");
        View form = openScanningForm();

        // Empty scan data is ignored and starts no server call.
        app().sendBroadcast(new Intent("scanner.RECVR").putExtra("scannerdata", ""));
        idle();
        assertFalse(AppData.isServiceCall);

        // the server takes a second over the first scan, so that the second comes during the call
        TestSupport.controlPost("fail-next", "{\"op\":\"GetData\",\"kind\":\"slow\",\"seconds\":1,\"imei\":\"" + AppData.deviceID + "\"}");
        // The "]C1" prefix is dropped: the server receives 4600000000017 without it.
        app().sendBroadcast(new Intent("scanner.RECVR").putExtra("scannerdata", "]C14600000000017"));
        idle();
        assertTrue(AppData.isServiceCall);
        Intent during = new Intent("scanner.RECVR").putExtra("scannerdata", "4600000000024");
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        // Delivering straight to the receivers runs them now, while the slow call is still in
        // progress, which sendBroadcast with idle would not guarantee.
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(during)) receiver.onReceive(app(), during);
        // A scan during a call only vibrates for 300 ms and is not sent, which is why only one
        // scan call is counted.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        waitForForm("Отсканирован 4600000000017");
        assertTrue(texts(form).contains("Молоко 1 л"));
        List<String> scans = scanCalls();
        assertEquals(1, scans.size());
        assertTrue(scans.get(0), scans.get(0).contains("{\"name\":\"barcode\",\"value\":\"4600000000017\"}"));

        // The raw GS separators of this GS1 code must reach the server as \x1d text.
        app().sendBroadcast(new Intent("scanner.RECVR").putExtra("scannerdata", "]C10104600000000031\u001d10PARTY7\u001d17270131"));
        waitFor("the GS1 scan", 20000, () -> scanCalls().size() == 2);
        assertTrue(scanCalls().get(1), scanCalls().get(1).contains(GS1_SENT));
    }

    @Test
    public void vendorScannerIsChosenByBrandAndItsScanReachesTheFormOrImportsAProfile() {
        // This brand makes the SDK scanner listen for ACTION_DECODE_DATA with the extra
        // barcode_string.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Urovo");
        AppData.profile.setUseSDKScanner(true);
        View form = openScanningForm();

        app().sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "4600000000024"));
        waitForForm("Отсканирован 4600000000024");
        assertTrue(texts(form).contains("Хлеб белый"));

        // Scanning a settings code imports the profile Sklad2, makes it current and restarts
        // MainActivity, without sending a scan to the server.
        String settings = TestSupport.settings("Sklad2", "");
        app().sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", settings));
        idle();
        assertEquals(1, scanCalls().size());
        assertTrue(AppData.dbHelper.getProfileList().contains("Sklad2"));
        assertEquals("Sklad2", AppData.profile_name);
        Intent restart = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void honeywellScanReachesTheFormAfterTheSetupScreenCloses() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Honeywell");
        AppData.profile.setUseSDKScanner(true);
        // as after loading settings: the setup screen's scanner is open while the work screen starts
        ActivityController<ActivityStart> start = Robolectric.buildActivity(ActivityStart.class).setup();
        idle();
        openScanningForm();
        start.pause().stop().destroy();

        // The presenter's scanner is fetched and fed a read event directly, as the SDK would
        // deliver it.
        HoneywellScanner scanner = ReflectionHelpers.getField(MainActivity.mPresenter, "scanInterface");
        scanner.onBarcodeEvent(new BarcodeReadEvent(scanner, "4600000000024"));
        waitForForm("Отсканирован 4600000000024");
    }

    @Test
    public void keyboardWedgeTypesIntoTheFieldAndEnterFiresItsEvent() {
        AppData.profile.setUseKeyBoardEventScanner(true);
        // With this option a typed space becomes the GS1 separator, sent as \x1d.
        AppData.profile.setReplaceSpaceWith29(true);
        openScanningForm();
        named(screen.get(), "barcode").requestFocus();

        // Key events for each character as the virtual keyboard would produce them; the final
        // newline becomes Enter, which fires the field's event.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("0104600000000017 21AB\n".toCharArray())) {
            screen.get().dispatchKeyEvent(event);
        }
        waitFor("the scan's event", 20000, () -> !AppData.isServiceCall && scanCalls().size() == 1);
        List<String> scans = scanCalls();
        assertEquals(1, scans.size());
        assertTrue(scans.get(0), scans.get(0).contains("{\"name\":\"barcode\",\"value\":\"0104600000000017\\\\x1d21AB\"}"));
    }

    @Test
    public void cameraScanOpensTheScannerAndItsResultFiresTheScanEvent() {
        TestSupport.addBackCamera();
        // hasCamera is computed after the back camera is added, so the camera button is shown.
        AppData.hasCamera = DeviceProperties.hasBackCamera(app());
        AppData.profile.setUseCamera(true);
        openScanningForm();

        ((View) named(screen.get(), "barcode").getParent()).findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(777, started.requestCode);
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());

        // The system starts the app's ML Kit provider at process start, as the manifest asks.
        Robolectric.setupContentProvider(MlKitInitProvider.class, "sellalix.ru.wms4client.mlkitinitprovider");
        ActivityController<ScanActivity> scanner = Robolectric.buildActivity(ScanActivity.class, started.intent).setup();
        ScanActivity scan = scanner.get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not call back after granting, so the result is delivered by hand with
        // request code 104.
        scan.onRequestPermissionsResult(104, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // the camera is bound to the screen
        assertNotNull(ReflectionHelpers.getField(scan, "camera"));
        // Each click toggles the torch, shown by the button's selected state.
        View torch = scan.findViewById(R.id.flash_button);
        torch.performClick();
        assertTrue(torch.isSelected());
        torch.performClick();
        assertFalse(torch.isSelected());
        scanner.pause().stop().destroy();

        // a GS1 code as the decoder reports it, its first separator already as text
        shadowOf(screen.get()).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("scanResult", "0104600000000031\\x1d10PARTY7\u001d17270131"));
        waitFor("the scan's event", 20000, () -> !AppData.isServiceCall && scanCalls().size() == 1);
        assertTrue(scanCalls().get(0), scanCalls().get(0).contains(GS1_SENT));

        // on a small landscape screen the preview takes the camera's size that matches the screen, so the overlay's boxes are not shifted
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-mdpi");
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(960, 540)).addOutputSize(new Size(640, 480)).build());
        shadowOf(cameras).removeCamera("0");
        shadowOf(cameras).addCamera("0", back);
        // A new ScanActivity reads the new camera; the camera permission is already granted from
        // above.
        scanner = Robolectric.buildActivity(ScanActivity.class, started.intent).setup();
        idle();
        View overlay = scanner.get().findViewById(R.id.graph_overlay);
        assertEquals(0f, (float) ReflectionHelpers.getField(overlay, "widthDif"), 0f);
        assertEquals(0f, (float) ReflectionHelpers.getField(overlay, "heightDif"), 0f);
        scanner.pause().stop().destroy();
    }

    @Test
    public void maskedBarcodeIsUnmaskedToTheScannedCode() {
        String scanned = "0104600000000031\u001d10PARTY7\u001d17270131";
        // Masking with correctBarcode and then unmasking must give back the raw scanned code with
        // its GS characters.
        assertEquals(scanned, TextParser.unMaskBarcode(TextParser.correctBarcode(scanned)));
    }

    @Test
    public void newlandTriggerKeysStartAScan() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Newland");
        AppData.profile.setUseSDKScanner(true);
        View form = openScanningForm();

        // Each of these three key codes starts one scan, seen as one SCANNER_TRIG broadcast with a
        // 3-second timeout.
        for (int key = 240; key <= 242; key++) {
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        int triggers = 0;
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if ("nlscan.action.SCANNER_TRIG".equals(sent.getAction())) {
                triggers++;
                assertEquals(3, sent.getIntExtra("SCAN_TIMEOUT", 0));
            }
        }
        assertEquals(3, triggers);

        // The result arrives as SCANNER_RESULT with the code in SCAN_BARCODE1.
        app().sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "4600000000048"));
        waitForForm("Отсканирован 4600000000048");
        assertTrue(texts(form).contains("Молоко 0,5 л"));
    }
}
