/*
 * Runs the app's entry screen: on a first run it asks for unknown-source installs and the runtime
 * permissions, then shows a setup screen with buttons to scan a QR code, load a settings file or
 * open settings. On later runs it checks for updates and goes straight to the work screen, unless
 * the launch extras ask to add a profile. On the setup screen it browses the network with DNS-SD
 * for two service types, and resolves each found service whose name contains serviceName. A WMS
 * resolve saves a profile and adds a line to AppData.baseList, and a license resolve rewrites
 * AppData.profileLicense. A 100 ms handler loop copies that shared AppData state into two text
 * views, and a busy flag in AppData lets only one WMS resolve run at a time.
 */
package sellalix.ru.wms4client.Start;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import sellalix.ru.wms4client.Advanced;
import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Barcode.ScanActivity;
import sellalix.ru.wms4client.DeviceProperties;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.Settings.SettingsContainerActivity;
import sellalix.ru.wms4client.Work.MainActivity;

public class ActivityStart extends AppCompatActivity implements ContractStart.View {

    Button btnScanQR;
    /**
     * Set only by start(), so it stays null on runs that go straight to the work screen; onDestroy
     * and every discovery and resolve callback depend on it being set.
     */
    NsdManager nsdManager;
    /**
     * The listener fields are built by the initialize methods in start(), before discovery begins,
     * because discoverServices and resolveService need them by then.
     */
    NsdManager.DiscoveryListener discoveryListener;
    NsdManager.ResolveListener resolveListener;
    NsdManager.DiscoveryListener discoveryLicListener;
    NsdManager.ResolveListener resolveLicListener;
    /**
     * DNS-SD service types for the WMS servers and the license server; each gets its own discovery
     * with its own listener.
     */
    String SERVICE_TYPE_WMS = "_wms._tcp.";
    String SERVICE_TYPE_LIC = "_wms_lm._tcp.";
    /**
     * Filter for both discoveries: a found service is resolved only when its name contains this
     * text, so "mProxy2-main" matches and "mProxy" does not.
     */
    String serviceName = "mProxy2";

    File sdPath;

    /**
     * Request code for the system file picker opened by onLoadFromFile, matched again in
     * onActivityResult.
     */
    int settingsFileCode = 555;

    /**
     * Created in onCreate before any other use; the key, scan and QR parsing paths all go through
     * it.
     */
    private ContractStart.Presenter mPresenter;

    /**
     * Handles only the combined request made by permissionsRequest. Any single denial shows a
     * dialog that cannot be dismissed, with the choice to ask again or quit. If nothing was
     * denied, the setup screen starts. A cancelled request delivers an empty result array, which
     * counts as no denial and also leads to start().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.saveEvent("Получен ответ на запрос разрешений");
        if (requestCode == AppConstants.APPLICATION_PERMISSIONS_ALL) {
            // true if at least one permission was denied
            boolean permissionDenied = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                    break;
                }
            }
            if (permissionDenied){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.activity_work_message_title));
                builder.setMessage(getString(R.string.activity_start_message_getPermission));
                builder.setPositiveButton(getString(R.string.activity_start_button_retryRequest),
                        (dialog, which) -> {
                            dialog.cancel();
                            permissionsRequest();
                        });
                builder.setNegativeButton(getString(R.string.activity_start_button_exit),
                        (dialog, which) -> {
                            // Ends the whole process rather than finishing the activity, so a user
                            // who refuses permissions never reaches the rest of the app.
                            System.exit(0);
                        });
                builder.show();
            } else {
                start();
            }
        }
    }

    /**
     * Copies the optional launch credentials into AppData, then picks one of two paths using
     * AppData.firstRun: the permission setup flow or the route to the work screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mPresenter = new PresenterStart(this);
        Intent intent = getIntent();
        // compareTo returning 0 means an exact string match; the null check comes first because
        // launches without an action, such as from the launcher, have no action to compare.
        if (intent.getAction() != null && intent.getAction().compareTo("android.intent.wms4.VIEW") == 0) {
            AppData.intentUser = intent.getStringExtra("User");
            AppData.intentPass = intent.getStringExtra("Pass");
            AppData.intentMenu = intent.getStringExtra("Menu");
            AppData.intentOperation = intent.getStringExtra("Operation");
        }
        // The unknown-sources alert does not block, so the permission request or start() runs
        // right after it and the two dialogs can stack on screen.
        if (AppData.firstRun){
            if (!checkNonMarketPermission()){
               showUnknownSourcesAlert();
            }
            if (!permissionsGranted()) {
                permissionsRequest();
            } else {
                start();
            }
        } else {
            // On later runs the setup screen is shown only when the launch extras carry
            // AddProfile=true; a missing key or false goes straight to the work screen.
            mPresenter.checkUpdate(getApplicationContext(),false);
            Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey("AddProfile") && b.getBoolean("AddProfile")) {
                start();
            } else {
                openWorkActivity(false);
            }
        }
        // Starts the refresh loop on every path; it ends by itself once the activity is destroyed,
        // for example after openWorkActivity finishes it.
        checkForSomeFound();
    }


    /**
     * Only key-down events are handled here. The presenter gets the first chance to consume them,
     * and Back then opens the settings screen. Back returns false without calling super, so the
     * default back handling never runs. Key-up events and all other keys fall through to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mPresenter.dispatchKeyEvent(event)) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                openSettingsActivity();
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    //checking if non-market apps are allowed on this device
    private boolean checkNonMarketPermission(){
        boolean nonMarketPermissionEnabled = false;
        // From API 26 the grant is per app and read through canRequestPackageInstalls. Older
        // versions use the global secure setting, where 1 means allowed. A missing setting is
        // logged and reported as not allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            nonMarketPermissionEnabled = getPackageManager().canRequestPackageInstalls();
        } else {
            try {
                int result = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
                if (result == 1){
                    nonMarketPermissionEnabled = true;
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Update","error:"+e);
            }
        }
        return nonMarketPermissionEnabled;
    }

    /**
     * Informational prompt that can be dismissed; only the positive button leads to the system
     * settings, and cancelling just closes it, with the permission flow carrying on.
     */
    private void showUnknownSourcesAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unknown_source_alert_dialog_title);
        builder.setMessage(R.string.unknown_source_alert_dialog_message);
        builder.setPositiveButton(R.string.unknown_source_alert_dialog_allow_btn,
                (dialog, which) -> requestNonMarketPermission());
        builder.setNegativeButton(R.string.unknown_source_alert_dialog_cancel_btn,
                (dialog, which) -> {
                    dialog.cancel();
                });
        builder.show();

    }
    //requesting installation of non-market apps on this device
    private void requestNonMarketPermission(){
        // Opens the per-app "install unknown apps" screen for this package on API 26+, or the
        // general security settings on older versions. Neither waits for a result, so the grant is
        // picked up only by later checks.
        if (Build.VERSION.SDK_INT >= 26) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                Uri packageUri = Uri.parse("package:" + getPackageName());
                startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri));
            }
        } else {
            try {
                int result = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
                if (result != 1){
                    startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Update","error:"+e);
            }
        }


    }

    /**
     * Sorts results by request code into three sources: a scan through the zxing integrator, a
     * scan through ScanActivity, and the settings file picker. A cancelled scan from either
     * scanner is ignored silently, while a cancelled file pick shows an error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult turns the integrator's result intent into an IntentResult; its text
        // content goes to the presenter for parsing.
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK) { //scanning QR code with IntentIntegrator
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                String code = scanResult.getContents();
                mPresenter.parseQRCode(code);
            } else {
                showError(getString(R.string.activity_start_message_noResult));
            }
        } else if (requestCode == AppConstants.LAUNCH_SCAN_ACTIVITY && resultCode == RESULT_OK && intent != null) { //scanning QR code with ScanActivity
            String code = intent.getStringExtra("scanResult");
            if (AppData.scanQRCode && code != null) {
                // Clearing the flag before parsing means a result is used once; a second result
                // arriving without a new onScanQR is reported as no result.
                AppData.scanQRCode = false;
                mPresenter.parseQRCode(code);
            } else {
                showError(getString(R.string.activity_start_message_noResult));
            }
        }  else if (requestCode == settingsFileCode){
            if (resultCode == RESULT_OK && intent != null){
                // getData holds the content URI of the chosen file, which the presenter reads as
                // settings.
                mPresenter.parseSettingsFile(intent.getData());
            } else {
                showError(getString(R.string.settings_file_is_not_selected));
            }
        }
    }

    /**
     * Discovery is stopped only when start() ran, because nsdManager and both discovery listeners
     * are created together there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        if (nsdManager != null) {
            nsdManager.stopServiceDiscovery(discoveryListener);
            nsdManager.stopServiceDiscovery(discoveryLicListener);
        }
    }

    /**
     * Returns true only when every permission in the tier for the running API level is granted.
     * The tiers are: 33+ camera, Wi-Fi state change and notifications; 29 to 32 camera, Wi-Fi
     * state change and external storage read and write; 23 to 28 the same plus phone state. Below
     * 23 the ContextCompat wrappers are used, because Activity.checkSelfPermission exists only
     * from API 23.
     */
    boolean permissionsGranted() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
              && checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
              && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
              && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
              && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
              && checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
              && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
              && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(ActivityStart.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(ActivityStart.this, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(ActivityStart.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(ActivityStart.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Asks for the tier's runtime permissions in one batch under a single request code, so
     * onRequestPermissionsResult gets them all in one callback. Below API 23 ActivityCompat is
     * used, which reports the install-time grant state through that same callback.
     */
    void permissionsRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //запрашиваем разрешение сразу на несколько аспектов
            String[] permissions = {Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS
            };
            requestPermissions(permissions, AppConstants.APPLICATION_PERMISSIONS_ALL);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //запрашиваем разрешение сразу на несколько аспектов
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, AppConstants.APPLICATION_PERMISSIONS_ALL);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //запрашиваем разрешение сразу на несколько аспектов
            String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            requestPermissions(permissions, AppConstants.APPLICATION_PERMISSIONS_ALL);
        } else {
            String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(ActivityStart.this, permissions, AppConstants.APPLICATION_PERMISSIONS_ALL);
        }
    }

    /**
     * Builds the setup screen and starts network discovery. It runs after permissions are granted,
     * or when a profile is being added.
     */
    public void start() {
        // Inflates the layout again so the views and the ButterKnife binding that follows refer to
        // a fresh hierarchy.
        setContentView(R.layout.activity_start);
        ButterKnife.bind(this);
        // Fills in device details through Advanced and DeviceProperties before any profile work on
        // this screen.
        Advanced.getID(this);
        DeviceProperties deviceProperties = new DeviceProperties(this);
        deviceProperties.getHasCamera();
        deviceProperties.getDisplayMetrics();
        deviceProperties.getBluetoothProperties();
        deviceProperties.getAndroidVersion();
        // The listeners must exist before discoverServices is called. The license resolve listener
        // is also rebuilt for each matching service in its discovery callback.
        initializeDiscoveryListener();
        initializeLicDiscoveryListener();
        initializeLicResolveListener();
        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        if(nsdManager != null) {
            // Empties the list of found bases so that only the services resolved in this discovery
            // round are added to it and shown.
            AppData.baseList = "";
            nsdManager.discoverServices(SERVICE_TYPE_WMS, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            nsdManager.discoverServices(SERVICE_TYPE_LIC, NsdManager.PROTOCOL_DNS_SD, discoveryLicListener);
        }

        Button btnScanQR = findViewById(R.id.btnScanQR);
        Button btnOpenSettings = findViewById(R.id.btnOpenSettings);
        Button btnLoadFromFile = findViewById(R.id.btnLoadFromFile);

        btnLoadFromFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadFromFile();
            }
        });
        btnOpenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenSettings();
            }
        });
        btnScanQR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onScanQR();
            }
        });
    }

    /**
     * Shows a plain alert with a title and message and no buttons; it can be dismissed with back
     * or by tapping outside.
     */
    @Override
    public void showError(String err) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.activity_work_message_title));
        builder.setMessage(err);
        builder.show();
    }

    @Override
    public void closeActivity() {
        // finishAffinity closes this activity and every activity below it in the same task, so
        // pressing back from the next screen does not return here.
        finishAffinity();
    }

    /**
     * Sets the scanQRCode flag before launching ScanActivity, because onActivityResult ignores a
     * scan result unless that flag is set. Devices without a camera only get a toast.
     */
    public void onScanQR() {
        if (AppData.hasCamera) {
            AppData.scanQRCode = true;
            Intent intent = new Intent(this, ScanActivity.class);
            startActivityForResult(intent, AppConstants.LAUNCH_SCAN_ACTIVITY);
        } else {
            Toast.makeText(this, getString(R.string.camera_is_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the system content picker filtered to text MIME types; the chosen URI comes back in
     * onActivityResult under settingsFileCode.
     */
    public void onLoadFromFile() {
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("text/*");
        startActivityForResult(chooseFile, settingsFileCode);
    }

    public void onOpenSettings() {
        openSettingsActivity();
    }

    /**
     * Each name match gets a freshly built resolve listener and is resolved at once. Unlike the
     * WMS path, these resolves are not queued through the busy flag. A failed start or stop of
     * discovery makes the listener try to stop its own discovery.
     */
    public void initializeLicDiscoveryListener() {
        discoveryLicListener = new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String regType) {}

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                if(service.getServiceName().contains(serviceName)) {
                    initializeLicResolveListener();
                    nsdManager.resolveService(service, resolveLicListener);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {}

            @Override
            public void onDiscoveryStopped(String serviceType) {}

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                nsdManager.stopServiceDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                nsdManager.stopServiceDiscovery(this);
            }
        };
    }

    public void initializeLicResolveListener() {
        resolveLicListener = new NsdManager.ResolveListener(){

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {}

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                try {
                    Map<String, byte[]> attributes = serviceInfo.getAttributes();
                    if (attributes != null) {
                        String pass = attributes.containsKey("pass") && attributes.get("pass") != null ? new String(attributes.get("pass"), StandardCharsets.UTF_8) : "admin";
                        String user = attributes.containsKey("user") && attributes.get("user") != null ? new String(attributes.get("user"), StandardCharsets.UTF_8) : "admin";
                        String url = attributes.containsKey("url") && attributes.get("url") != null ? new String(attributes.get("url"), StandardCharsets.UTF_8).replace("http://", "") : "";//Логика разбора: "192.168.1.1:9099"
                        String[] parts = url.split(":");
                        String server = parts.length > 0 ? parts[0] : "192.168.1.1";
                        String port = parts.length > 1 ? parts[1] : "9099";

                        //после чего обновить данные в AppData.profileLicense
                        AppData.profileLicense = AppData.dbHelper.getProfileLicense(AppData.profile_name);
                        AppData.profileLicense.setLicenseServer(server);
                        AppData.profileLicense.setLicensePort(port);
                        AppData.profileLicense.setLicenseLogin(user);
                        AppData.profileLicense.setLicensePass(pass);
                        AppData.buildLicURL();
                    }
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Each matching service gets its own WMSResolveListener, because NsdManager rejects a listener
     * that is already in use. startResolveWaiting then runs the resolves one after another.
     */
    public void initializeDiscoveryListener() {
        discoveryListener = new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String regType) {}

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                if(service.getServiceName().contains(serviceName)) {
                    WMSResolveListener resolveListener = new WMSResolveListener();
                    startResolveWaiting(service, resolveListener);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {}

            @Override
            public void onDiscoveryStopped(String serviceType) {}

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                nsdManager.stopServiceDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                nsdManager.stopServiceDiscovery(this);
            }
        };
    }

    private class WMSResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // Without this reset, the polling in startResolveWaiting would wait forever and no
            // further services would be resolved.
            AppData.isNSDResolving = false;
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            try {
                Map<String, byte[]> attributes = serviceInfo.getAttributes();
                if(attributes != null) {
                    String pass = attributes.containsKey("pass") && attributes.get("pass") != null ? new String(attributes.get("pass"), StandardCharsets.UTF_8) : "";
                    String user = attributes.containsKey("user") && attributes.get("user") != null ? new String(attributes.get("user"), StandardCharsets.UTF_8) : "";
                    String url = attributes.containsKey("url") && attributes.get("url") != null ? new String(attributes.get("url"), StandardCharsets.UTF_8) : "";
                    String name = attributes.containsKey("name") & attributes.get("name") != null ? new String(attributes.get("name"), StandardCharsets.UTF_8) : "";

                    String base;
                    String[] parts;
                    String server;
                    String port;

                    // Only the scheme is stripped from the url; it is kept as the profile's https
                    // flag so buildUrl can rebuild the same scheme.
                    boolean https = url.contains("https://");
                    if (https){
                        url = url.replace("https://","");
                    } else {
                        url = url.replace("http://","");
                    }


                    if(url.contains(":") && url.contains("/")) {
                        parts = url.split("/");
                        base = parts[1];
                        parts = parts[0].split(":");
                        server = parts.length > 0 ? parts[0] : "";
                        port = parts.length > 1 ? parts[1] : "80";

                        Profile profile = new Profile(Profile.newParams(name));
                        profile.server = server;
                        profile.port = port;
                        profile.https = https;
                        profile.user = user;
                        profile.pass = pass;
                        profile.base = base;
                        profile.buildUrl();

                        // Profiles are keyed by the advertised name: an existing one is updated, a
                        // new one is inserted.
                        if(AppData.dbHelper.profileExists(name))
                            AppData.dbHelper.saveProfile(profile);
                        else AppData.dbHelper.addNewProfile(profile.Params());

                        // A resolved profile becomes the active one only when its name is the
                        // default profile's name or when no profile is active yet, so the first
                        // service resolved wins.
                        if(name.equals(AppData.mResources.getString(R.string.activity_settings_defaultProfile)) || AppData.profile == null)
                            AppData.profile = profile;
                        // Skips adding a line when the name already appears anywhere in the list
                        // text. This is a substring test, so "wms" is treated as already listed
                        // once "wms2" is there.
                        if(!AppData.baseList.contains(name))
                            AppData.baseList += base + ": " + name + "\n";
                    }
                }
            } catch(UnsupportedOperationException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Placed after the try block so the flag is cleared even when parsing threw.
            AppData.isNSDResolving = false;
        }
    }

    /**
     * Chooses the active profile and whether the work screen opens in settings mode. With no
     * stored profiles, a default profile is created with an empty row in each related table, and
     * editPrefs keeps the caller's value. With an active profile, its name is saved to
     * preferences, its URL rebuilt and editPrefs forced to false. Otherwise editPrefs becomes
     * true.
     */
    @Override
    public void openWorkActivity(Boolean editPrefs) {
        if(AppData.dbHelper.profileCount() == 0) {
            String default_profile = getString(R.string.activity_settings_defaultProfile);
            AppData.dbHelper.addNewProfile(Profile.newParams(default_profile));
            AppData.dbHelper.newEmptyProfileLicense(default_profile);
            AppData.dbHelper.getProfileBarcodeDao().newEmptyProfileBarcode(default_profile);
            AppData.dbHelper.getProfileControlSettingsDao().newEmptyProfileControlSettings(default_profile);
            AppData.dbHelper.getProfileLogDao().newEmptyProfileLog(default_profile);
            AppData.dbHelper.getProfileOtherSettingsDao().newEmptyProfileOtherSettings(default_profile);
            AppData.dbHelper.getProfileSoundDao().newEmptyProfileSound(default_profile);

            AppData.profile_name = default_profile;
            AppData.profile = AppData.dbHelper.getProfile(default_profile);
            AppData.editPref("profile_name", default_profile);
        } else if(AppData.profile != null) {
            AppData.profile_name = AppData.profile.profile;
            AppData.editPref("profile_name", AppData.profile_name);
            AppData.profile.buildUrl();
            editPrefs = false;
        } else editPrefs = true;

        // Device details are filled in only when missing; a zero in any display metric triggers a
        // full re-read of the metrics.
        if (AppData.deviceID.equals("")){
            Advanced.getID(this);
        }
        DeviceProperties deviceProperties = new DeviceProperties(this);
        if(!AppData.hasCamera) {
            deviceProperties.getHasCamera();
        }
        if(AppData.width == 0 || AppData.height == 0 || AppData.displayDiagonal == 0 || AppData.density == 0) {
            deviceProperties.getDisplayMetrics();
        }
        deviceProperties.getBluetoothProperties();
        deviceProperties.getAndroidVersion();

        Intent open = new Intent(ActivityStart.this, MainActivity.class);
        open.putExtra(getString(R.string.activity_start_key_openSettings), editPrefs);

        AppUpdateUtils appUpdateUtils = new AppUpdateUtils();
        // A pending update found by AppUpdateUtils is passed as the showUpdateAlert extra, which
        // asks MainActivity to show its alert.
        boolean checkUpdate = appUpdateUtils.checkShouldInstall(this);
        if (checkUpdate){
            open.putExtra("showUpdateAlert",true);
        }

        startActivity(open);
        closeActivity();//everytime you startActivity, close current activity
    }

    /**
     * Same profile setup as openWorkActivity, but it opens SettingsContainerActivity and does not
     * read the Android version. It also runs when Back is pressed, through dispatchKeyEvent.
     */
    public void openSettingsActivity() {
        if(AppData.dbHelper.profileCount() == 0) {
            String default_profile = getString(R.string.activity_settings_defaultProfile);
            AppData.dbHelper.addNewProfile(Profile.newParams(default_profile));
            AppData.dbHelper.newEmptyProfileLicense(default_profile);
            AppData.dbHelper.getProfileBarcodeDao().newEmptyProfileBarcode(default_profile);
            AppData.dbHelper.getProfileControlSettingsDao().newEmptyProfileControlSettings(default_profile);
            AppData.dbHelper.getProfileLogDao().newEmptyProfileLog(default_profile);
            AppData.dbHelper.getProfileOtherSettingsDao().newEmptyProfileOtherSettings(default_profile);
            AppData.dbHelper.getProfileSoundDao().newEmptyProfileSound(default_profile);

            AppData.profile_name = default_profile;
            // Saves the in-memory license object, which the license resolver may have filled
            // during discovery, before loading the new default profile.
            AppData.dbHelper.saveProfileLicense(AppData.profileLicense);
            AppData.profile = AppData.dbHelper.getProfile(default_profile);
            AppData.editPref("profile_name", default_profile);
        } else if(AppData.profile != null) {
            AppData.profile_name = AppData.profile.profile;
            AppData.editPref("profile_name", AppData.profile_name);
            AppData.profile.buildUrl();
        }

        if (AppData.deviceID.equals("")){
            Advanced.getID(this);
        }
        DeviceProperties deviceProperties = new DeviceProperties(this);
        if(!AppData.hasCamera) {
            deviceProperties.getHasCamera();
        }
        if(AppData.width == 0 || AppData.height == 0 || AppData.displayDiagonal == 0 || AppData.density == 0) {
            deviceProperties.getDisplayMetrics();
        }
        deviceProperties.getBluetoothProperties();

        Intent open = new Intent(ActivityStart.this, SettingsContainerActivity.class);
        startActivity(open);
        closeActivity();//everytime you startActivity, close current activity
    }

    void setBasesText() {
        TextView tv = findViewById(R.id.textViewBases);
        tv.setText(AppData.baseList);
        tv = findViewById(R.id.textViewLicense);
        String licenseServer = AppData.licenseURL.replace("/api/sessions","");
        tv.setText(licenseServer);
    }

    // refreshes the found bases and license server every 100 ms until the activity is destroyed
    void checkForSomeFound() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Every run posts the next one on the main thread's looper; the isDestroyed check
                // is the only thing that ends the loop.
                if (isDestroyed()) return;
                setBasesText();
                checkForSomeFound();
            }
        }, 100L);
    }

    // resolves services one at a time, waiting while another resolve is in progress
    void startResolveWaiting(NsdServiceInfo service, WMSResolveListener listener) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Every 200 ms it checks the shared busy flag, re-posting itself while a resolve
                // is running. The check and the set both happen on the main thread, so two waiting
                // services cannot both see the flag clear and start resolving together.
                if(AppData.isNSDResolving) {
                    startResolveWaiting(service, listener);
                } else {
                    AppData.isNSDResolving = true;
                    nsdManager.resolveService(service, listener);
                }
            }
        }, 200L);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The presenter's scan receiver is registered only while the activity is in the foreground;
     * onPause removes it, so the two calls must stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.registerScanReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unregisterScanReceiver();
    }
}
