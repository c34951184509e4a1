/*
 * Reads hardware and platform facts from an Activity: back camera presence, display size and
 * density, Bluetooth state, Android major version and battery status. Each method except
 * getBatteryProperties writes its result into static AppData fields and also persists every value
 * through AppData.editPref under a key of the same name. getBatteryProperties returns a
 * BatteryProperty instead of storing anything. The Activity is held for the object's lifetime
 * because the methods need its window manager, its system services and its receiver registration.
 */
package sellalix.ru.wms4client;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceProperties {

    /**
     * This must be an Activity, not a plain Context, because getDisplayMetrics calls
     * getWindowManager on it.
     */
    private Activity context;

    public DeviceProperties(Activity context) {
        this.context = context;
    }

    public void getHasCamera() {

        AppData.hasCamera = hasBackCamera(context);
        AppData.editPref("hasCamera", AppData.hasCamera);
    }

    /**
     * Static so that any Context can use it. It stops at the first back-facing lens and stays
     * false on an empty camera list or on a CameraAccessException.
     */
    public static boolean hasBackCamera(Context context) {
        boolean result = false;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = manager.getCameraIdList();

            for (String cameraId : cameraIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING can be null, and the null check keeps the comparison from unboxing a
                // null Integer.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    result = true;
                    break;
                }
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // densityDpi is the integer density bucket, while the diagonal below uses the physical
        // per-axis densities xdpi and ydpi.
        AppData.density = displayMetrics.densityDpi;
        AppData.height = displayMetrics.heightPixels;
        AppData.width = displayMetrics.widthPixels;
        AppData.displayDiagonal = (float) getDiagonalScreenInches(displayMetrics);
        AppData.editPref("density", AppData.density);
        AppData.editPref("height", AppData.height);
        AppData.editPref("width", AppData.width);
        AppData.editPref("displayDiagonal", AppData.displayDiagonal);
    }

    /**
     * Pythagoras on the physical size, with pixels divided by dpi giving inches per side. For
     * example, 1080 px at 400 xdpi is 2.7 in and 1920 px at 400 ydpi is 4.8 in, so the diagonal is
     * sqrt(7.29 + 23.04), about 5.51 in.
     */
    private double getDiagonalScreenInches(DisplayMetrics displayMetrics) {
        return Math.sqrt(Math.pow((displayMetrics.widthPixels / displayMetrics.xdpi), 2) + Math.pow((displayMetrics.heightPixels / displayMetrics.ydpi), 2));
    }

    public void getBluetoothProperties() {

        // A null default adapter means there is no Bluetooth hardware. Otherwise hasBluetooth is
        // true and bluetoothEnabled follows isEnabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            AppData.hasBluetooth = false;
            AppData.bluetoothEnabled = false;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                AppData.hasBluetooth = true;
                AppData.bluetoothEnabled = false;
            } else {
                AppData.hasBluetooth = true;
                AppData.bluetoothEnabled = true;
            }
        }
        AppData.editPref("hasBluetooth", AppData.hasBluetooth);
        AppData.editPref("bluetoothEnabled", AppData.bluetoothEnabled);
    }

    public BatteryProperty getBatteryProperties() {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing to later ones. A missing status extra gives -1,
        // which counts as not charging.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING;

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, 0 to 100.
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return new BatteryProperty(isCharging, batLevel);
    }

    public void getAndroidVersion() {

        // Keeps the part of the release string before the first dot, so "11" gives 11 and "8.1.0"
        // gives 8. If that part is not numeric, the SDK level is mapped in the catch block
        // instead.
        String currentVersion = Build.VERSION.RELEASE.split("\\.")[0];
        try {
            AppData.androidVersion = Integer.parseInt(currentVersion);
        } catch (NumberFormatException e) {
            // Fallback mapping by API level. For example, SDK 27 is below 28 and yields 8, SDK 31
            // and 32 both yield 12, and anything above 34 yields 15.
            int version = android.os.Build.VERSION.SDK_INT;
            if (version < 23) { // 6.0 (M)
                AppData.androidVersion = 5;
            } else if (version < 24) { // 7.0 (N)
                AppData.androidVersion = 6;
            } else if (version < 26) { // 8.0 (O)
                AppData.androidVersion = 7;
            } else if (version < 28) { // 9 (P)
                AppData.androidVersion = 8;
            } else if (version < 29) { //10 (Q)
                AppData.androidVersion = 9;
            } else if (version < 30) { //11 (R)
                AppData.androidVersion = 10;
            } else if (version < 31) { //12 (S)
                AppData.androidVersion = 11;
            } else if (version < 33) { //12.1 (Sv2)
                AppData.androidVersion = 12;
            } else if (version < 34) { //13 (Tiramisu)
                AppData.androidVersion = 13;
            } else if (version == 34) { //UpsideDownCake
                AppData.androidVersion = 14;
            } else { //>14?
                AppData.androidVersion = 15;
            }
        }
        AppData.editPref("androidVersion", AppData.androidVersion);
    }
}
