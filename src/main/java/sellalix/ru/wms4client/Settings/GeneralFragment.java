/*
 * Settings screen that lets the user pick, rename, create and delete connection profiles kept in
 * the shared AppData state and its database helper, and import a profile from a camera QR scan, a
 * chosen text file, a hardware-scanner message or network service discovery. Choosing a spinner
 * entry runs processSelection, which saves the current settings and then loads the chosen
 * profile's records, preferences and log-cleaning alarm. The create, rename and delete dialogs
 * change AppData.profile_list first and then refill the shared adapter, so spinner positions
 * always match list indexes. Discovery runs two DNS-SD searches for three seconds. WMS services
 * are resolved one at a time through the AppData.isNSDResolving flag and stored as profiles, and
 * license-manager services update the current profile's license server.
 */
package sellalix.ru.wms4client.Settings;

import static android.app.Activity.RESULT_OK;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import sellalix.ru.wms4client.Advanced;
import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Barcode.CodeParser;
import sellalix.ru.wms4client.Barcode.ScanActivity;
import sellalix.ru.wms4client.LogFilesCleanerAlarm;
import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.databinding.FragmentGeneralBinding;

/**
 * Acts as the view side of the settings presenter, which is taken from the host activity and
 * passes hardware-scanner results back through setScanMessage.
 */
public class GeneralFragment extends Fragment implements SettingsContract.View {
    /**
     * Static, so it is shared by every instance of this fragment. It holds the spinner entries,
     * and each change to AppData.profile_list is followed by clear plus addAll so that its order
     * stays identical to the list.
     */
    private static ArrayAdapter<String> adapter;
    private SettingsContract.Presenter presenter;
    private FragmentGeneralBinding binding;
    /**
     * Non-null only between startDiscovery and stopDiscovery. The resolve-wait loop reads it to
     * know whether discovery is still running.
     */
    NsdManager nsdManager;
    NsdManager.DiscoveryListener discoveryListener;
    NsdManager.DiscoveryListener discoveryLicListener;
    /**
     * Substring that a found service's name must contain before either discovery listener resolves
     * it.
     */
    String serviceName = "mProxy2";
    String SERVICE_TYPE_WMS = "_wms._tcp.";
    String SERVICE_TYPE_LIC = "_wms_lm._tcp.";
    /**
     * Stops a second button press from starting overlapping searches. stopDiscovery resets it.
     */
    boolean isDiscovering = false;
    /**
     * Request code of the file picker, which onActivityResult uses to tell it apart from the two
     * scanner request codes.
     */
    int settingsFileCode = 555;
    /**
     * Lets the first processSelection call, from the spinner's initial selection, keep
     * AppData.isCentralParamsChangedManually. Each later selection resets that flag to false.
     */
    private boolean isFirstCall = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // Получаем binding через DataBindingUtil
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_general,
                container, false);
        View root = binding.getRoot();
        // Биндим переменную из макета
        binding.setSettings(AppData.profile);
        // Получаем ссылку на Presenter из родительской Activity:
        SettingsContainerActivity activity = (SettingsContainerActivity) getActivity();
        presenter = activity.presenter;
        // Подключаем Fragment к Presenter
        presenter.attachFragment(this);
        // Инициализация View:
        initView();
        // Возвращаем корневой View макета
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The SDK scanner is started only once the view exists, so that scan messages reaching
        // setScanMessage can update the binding.
        presenter.initSdkScanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both DNS-SD searches if the three-second timer has not fired yet, and clears the
        // shared resolving flag so no resolve wait stays pending.
        stopDiscovery();
        presenter.stopScanner();
    }

    /**
     * Инициализация элементов View.
     */
    private void initView() {
        // Built from AppData.profile_list in list order, so a spinner position can be used
        // directly as a list index in processSelection.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_textview);
        adapter.addAll(AppData.profile_list);
        binding.settingsSpinnerSettingsIDNew.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // position is an index into AppData.profile_list.
                processSelection(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Long press renames the current profile. Returning true consumes the event, so the
        // spinner does not also open its drop-down.
        binding.settingsSpinnerSettingsIDNew.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.activity_settings_dialog_title_editProfile));
                builder.setMessage(getString(R.string.activity_work_message_createProfileName));
                final EditText input = new EditText(getActivity());
                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f));
                // Prefilled with the current name. Saving it unchanged is rejected by the
                // duplicate check, because the list still contains that name.
                input.setText(AppData.profile_name);
                LinearLayout layout = new LinearLayout(getActivity());
                layout.addView(input);
                layout.setPadding(3, 0, 3, 0);
                builder.setView(layout);
                builder.setPositiveButton(getString(R.string.activity_work_button_save),
                        (dialog, which) -> {
                    String profileNameNew = input.getText().toString();
                    boolean err = false;
                    // Both checks run even after the first one fails. The err flag alone decides
                    // whether the rename goes ahead.
                    if (profileNameNew.equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.activity_work_message_profileNameEmpty),
                                Toast.LENGTH_LONG).show();
                        dialog.cancel();
                        err = true;
                    }
                    if (AppData.profile_list.contains(profileNameNew)) {
                        Toast.makeText(getActivity(), getString(R.string.activity_work_message_profileExist),
                                Toast.LENGTH_LONG).show();
                        dialog.cancel();
                        err = true;
                    }
                    if (!err) {
                        // Taken before the old name is removed. Example: for the list [A, B, C],
                        // renaming C gives 2 == 3 - 1, so isLastProfile is true.
                        int oldPosition = AppData.profile_list.indexOf(AppData.profile_name);
                        boolean isLastProfile = oldPosition == AppData.profile_list.size() - 1;
                        String profileNameOld = AppData.profile_name;
                        // Renaming is done as delete plus re-add. The old database row, list entry
                        // and name-suffixed preference keys are removed while profile_name still
                        // holds the old name.
                        AppData.dbHelper.delProfile(AppData.profile_name);
                        AppData.profile_list.remove(AppData.profile_name);

                        // удаляем сохраненные данные о настройках профиля.
                        AppData.removePref("serverParamsSupported" + AppData.profile_name);
                        AppData.removePref("isCentralParams" + AppData.profile_name);
                        AppData.removePref("settingsPassword" + AppData.profile_name);

                        // The loaded profile object keeps all its settings. Only its name changes
                        // before it is inserted as a new row.
                        AppData.profile.profile = profileNameNew;
                        AppData.dbHelper.addNewProfile(AppData.profile.Params());

                        // Must be updated before the license copy and the preference writes below,
                        // because those take the name from profile_name.
                        AppData.profile_name = profileNameNew;
                        AppData.editPref("profile_name", AppData.profile_name);

                        // The license record is copied under the new name by replacing its profile
                        // key, then read back so that AppData holds the stored copy.
                        ContentValues cv = AppData.profileLicense.params();
                        cv.remove("profile");
                        cv.put("profile", AppData.profile_name);
                        AppData.dbHelper.addNewProfileLicense(cv);
                        AppData.profileLicense = AppData.dbHelper.getProfileLicense(AppData.profile_name);

                        // The new name is appended, so the renamed profile moves to the end of the
                        // list. Example: renaming A in [A, B, C] to D gives [B, C, D] and index 2.
                        AppData.profile_list.add(profileNameNew);
                        int index = AppData.profile_list.indexOf(profileNameNew);
                        adapter.clear();
                        adapter.addAll(AppData.profile_list);

                        // Keeps the verified-profile marker on the same profile after its name
                        // changes.
                        if (profileNameOld.equals(AppData.verifiedProfile)) {
                            AppData.verifiedProfile = AppData.profile_name;
                        }

                        binding.settingsSpinnerSettingsIDNew.setSelection(index);
                        // Rewrites the three per-profile preferences from their in-memory values
                        // under keys suffixed with the new name, replacing the keys removed above.
                        AppData.editPref("serverParamsSupported" + AppData.profile_name, AppData.serverParamsSupported);
                        AppData.editPref("isCentralParams" + AppData.profile_name, AppData.isCentralParams);
                        AppData.editPref("settingsPassword" + AppData.profile_name, AppData.settingsPassword);

                        AudioFileUtils audio = new AudioFileUtils();
                        // Moves the profile's audio folder so that it follows the new name.
                        audio.renameDirIfExist(requireContext(), profileNameOld, profileNameNew);

                        AppData.dbHelper.insertFromSPtoDB();

                        adapter.notifyDataSetChanged();

                        // если переименован последний профиль в списке, пересоздаём Alarm
                        if (isLastProfile && AppData.logKeepPeriod) {
                            LogFilesCleanerAlarm alarm = new LogFilesCleanerAlarm();
                            alarm.setAlarm(requireContext());
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.activity_work_button_undo),
                        (dialog, which) -> dialog.cancel());
                builder.show();
                return true;
            }
        } );
        binding.settingsSpinnerSettingsIDNew.setAdapter(adapter);

        int index = AppData.profile_list.indexOf(AppData.profile_name);
        binding.settingsSpinnerSettingsIDNew.setSelection(index);

        binding.newConnection.setOnClickListener(v ->
                newConnection(binding.settingsSpinnerSettingsIDNew));
        binding.deleteConnection.setOnClickListener(v ->
                deleteConnection(binding.settingsSpinnerSettingsIDNew));
        binding.buttonScanQR.setOnClickListener(v -> scanQRcode());
        binding.buttonLoadFromFile.setOnClickListener(v -> loadSettingsFromFile());
        binding.buttonScanNSD.setOnClickListener(v -> startDiscovery());
    }

    /**
     * Switches every shared AppData field to the profile at the given list index. The current
     * settings are saved first, then the profile and license records are loaded, URLs are rebuilt,
     * a reconnect is flagged and the connection is checked. The chosen name is persisted as
     * profile_name.
     */
    private void processSelection(int position) {
        // Must run before profile_name changes, so the current settings are saved to the profile
        // being left.
        AppData.dbHelper.updateFromSPtoDB();

        AppData.profile_name = AppData.profile_list.get(position);
        AppData.profile = AppData.dbHelper.getProfile(AppData.profile_name);
        AppData.profileLicense = AppData.dbHelper.getProfileLicense(AppData.profile_name);

        AppData.buildLicURL();
        binding.setSettings(AppData.profile);
        AppData.profile.buildUrl();
        AppData.reconnectRequired = true;
        AppData.profile.checkConnection();
        AppData.editPref("profile_name", AppData.profile_name);

        // Missing keys, for example for a profile that has never stored them, default to true,
        // true and an empty password.
        AppData.isCentralParams = AppData.preferences.getBoolean("isCentralParams" + AppData.profile_name, true);
        AppData.serverParamsSupported = AppData.preferences.getBoolean("serverParamsSupported" + AppData.profile_name, true);
        if (!isFirstCall) {
            AppData.isCentralParamsChangedManually = false;
        } else {
            isFirstCall = false;
        }
        AppData.settingsPassword = AppData.preferences.getString("settingsPassword" + AppData.profile_name, "");

        // Runs after profile_name is set, so the settings read are those of the newly selected
        // profile.
        AppData.dbHelper.readFromDBtoSP();

        // при смене профиля обновим период хранения файлов логов:
        LogFilesCleanerAlarm alarm = new LogFilesCleanerAlarm();
        // Uses AppData.logKeepPeriod as it stands after the reads above, so switching to a profile
        // with log keeping off cancels the alarm.
        if (AppData.logKeepPeriod) {
            alarm.setAlarm(requireContext());
        } else {
            alarm.cancelAlarm(requireContext());
        }
    }

    // создание профиля:
    private void newConnection(Spinner spinner) {
        // Uses the same empty-name and duplicate-name checks as the rename dialog, and both checks
        // always run.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.activity_settings_dialog_title_createProfile));
        builder.setMessage(getString(R.string.activity_work_message_createProfileName));
        final EditText input = new EditText(getActivity());
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        LinearLayout layout = new LinearLayout(getActivity());
        layout.addView(input);
        layout.setPadding(3, 0, 3, 0);
        builder.setView(layout);
        // создаем профиль по нажатию "применить":
        builder.setPositiveButton(getString(R.string.activity_work_button_create), (dialog, which) -> {
            String new_profile = input.getText().toString();
            boolean err = false;
            // проверка на пустоту имени нового профиля:
            if (new_profile.equals("")) {
                Toast.makeText(getActivity(), getString(R.string.activity_work_message_profileNameEmpty),
                        Toast.LENGTH_LONG).show();
                dialog.cancel();
                err = true;
            }
            // проверка на уникальность имени нового профиля:
            if (AppData.profile_list.contains(new_profile)) {
                Toast.makeText(getActivity(), getString(R.string.activity_work_message_profileExist),
                        Toast.LENGTH_LONG).show();
                dialog.cancel();
                err = true;
            }
            if (!err) {
                // Saves the current profile's settings before profile_name moves to the new name.
                AppData.dbHelper.updateFromSPtoDB();
                AppData.profile_name = new_profile;
                // Creates the profile row, then empty license, barcode, control, log,
                // other-settings and sound records, so that each later getter finds a row for this
                // name.
                AppData.profile = AppData.dbHelper.newProfile(AppData.profile_name);
                AppData.profileLicense = AppData.dbHelper.newEmptyProfileLicense(AppData.profile_name);
                AppData.dbHelper.getProfileBarcodeDao().newEmptyProfileBarcode(AppData.profile_name);
                AppData.dbHelper.getProfileControlSettingsDao().newEmptyProfileControlSettings(AppData.profile_name);
                AppData.dbHelper.getProfileLogDao().newEmptyProfileLog(AppData.profile_name);
                AppData.dbHelper.getProfileOtherSettingsDao().newEmptyProfileOtherSettings(AppData.profile_name);
                AppData.dbHelper.getProfileSoundDao().newEmptyProfileSound(AppData.profile_name);

                // Appended at the end, so index is always the last position of the list.
                AppData.profile_list.add(new_profile);
                int index = AppData.profile_list.indexOf(new_profile);
                adapter.clear();
                adapter.addAll(AppData.profile_list);
                spinner.setSelection(index);
                // A new profile starts with server parameters marked as supported. Its other
                // per-profile preferences are left unset and fall back to the defaults read in
                // processSelection.
                AppData.serverParamsSupported = true;
                AppData.editPref("serverParamsSupported" + AppData.profile_name, AppData.serverParamsSupported);

                binding.setSettings(AppData.profile);
                AppData.profile.buildUrl();
                AppData.profile.checkConnection();
                AppData.dbHelper.readFromDBtoSP();
            }
        });
        builder.setNegativeButton(getString(R.string.activity_work_button_undo), (dialog, which) ->
                dialog.cancel());
        builder.show();
    }

    // удаление профиля
    private void deleteConnection(Spinner spinner) {
        // At least two profiles are required, so the list still has an entry at index 0 after the
        // removal. With a single profile only a toast is shown.
        if (AppData.profile_list.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.activity_work_dialog_title_deleteProfile));
            builder.setMessage(AppData.profile_name);
            builder.setPositiveButton(getString(R.string.activity_work_button_yes), (dialog, which) -> {
                // The first confirmation opens a password check. Deletion happens only in
                // onPositive, and cancelling that dialog leaves everything unchanged.
                Advanced.showPasswordConfirmDialog(getActivity(), AppData.profile_name,
                        new Advanced.PasswordDialogAction() {
                            @Override
                            public void onPositive() {
                                // Removes the database row, list entry and name-suffixed
                                // preferences while profile_name still names the deleted profile.
                                AppData.dbHelper.delProfile(AppData.profile_name);
                                AppData.profile_list.remove(AppData.profile_name);

                                // удаляем сохраненные данные о настройках профиля.
                                AppData.removePref("serverParamsSupported" + AppData.profile_name);
                                AppData.removePref("isCentralParams" + AppData.profile_name);
                                AppData.removePref("settingsPassword" + AppData.profile_name);
                                // берём первый в списке:
                                AppData.profile_name = AppData.profile_list.get(0);

                                AppData.profile = AppData.dbHelper.newProfile(AppData.profile_name);
                                AppData.profileLicense = AppData.dbHelper.getProfileLicense(AppData.profile_name);
                                adapter.clear();
                                adapter.addAll(AppData.profile_list);
                                spinner.setSelection(0);
                                AppData.dbHelper.readFromDBtoSP();
                                // Re-runs the full switch for position 0, which reloads the
                                // preferences and resets the log-cleaning alarm for that profile.
                                processSelection(0);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            });
            builder.setNegativeButton(getString(R.string.activity_work_button_no),
                    (dialog, which) -> dialog.cancel());
            builder.show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.activity_work_message_notDeleteAllProfile),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets AppData.scanQRCode so that onActivityResult treats the returned text as a settings QR
     * code. On devices without a camera only a toast is shown.
     */
    public void scanQRcode() {

        if (AppData.hasCamera) {
            AppData.scanQRCode = true;
            Intent intent = new Intent(getActivity(), ScanActivity.class);
            startActivityForResult(intent, AppConstants.LAUNCH_SCAN_ACTIVITY);
        } else {
            Toast.makeText(getContext(), getString(R.string.camera_is_not_supported), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the system content picker for any text MIME type. The chosen file comes back in
     * onActivityResult under settingsFileCode.
     */
    public void loadSettingsFromFile() {
        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/*");
        startActivityForResult(intent, settingsFileCode);
    }

    /**
     * Handles three request codes: the ZXing IntentIntegrator code, the file picker code and the
     * built-in ScanActivity code. In every path, an empty string from CodeParser.parseQRCode or
     * SettingsFileUtils.readSettingsFile counts as success and refreshes the screen, and any other
     * string is shown to the user as a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult scanResult;
        String result;
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK) {
            scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null ){
                result = scanResult.getContents();
                if (!result.equals("")) {
                    // The flag is cleared before parsing, so only the scan started by scanQRcode
                    // is parsed as settings.
                    if (AppData.scanQRCode) {
                        AppData.scanQRCode = false;
                        result = CodeParser.parseQRCode(getActivity(), result);
                        if (result.equals("")) {
                            processScanResult();
                        } else {
                            showMessage(result, getActivity());
                        }
                    }
                }
            } else {
                // Reached when ZXing returns no parsed result.
                showMessage(getString(R.string.activity_start_message_noResult), getActivity());
            }
        } else if (requestCode == settingsFileCode) {
            if (resultCode == RESULT_OK && data != null) {
                result = SettingsFileUtils.readSettingsFile(getActivity(), data.getData());
                if (result.equals("")) {
                    processScanResult();
                } else {
                    showMessage(result, getActivity());
                }
            } else {
                // Shown both when the picker was cancelled and when it returned no data.
                Toast.makeText(getActivity(), R.string.settings_file_is_not_selected, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == AppConstants.LAUNCH_SCAN_ACTIVITY && resultCode == RESULT_OK && data != null) {
            result = data.getStringExtra("scanResult");
            if (!result.equals("")) {
                if (AppData.scanQRCode) {
                    AppData.scanQRCode = false;
                    result = CodeParser.parseQRCode(getActivity(), result);
                    if (result.equals("")) {
                        processScanResult();
                    } else {
                        showMessage(result, getActivity());
                    }
                }
            } else {
                showMessage(getString(R.string.activity_start_message_noResult), getActivity());
            }
        }
    }

    /**
     * Syncs the spinner and the binding with AppData after an import. The adapter is refilled from
     * the list and the current profile_name is selected again.
     */
    private void processScanResult() {
        adapter.clear();
        adapter.addAll(AppData.profile_list);
        int index = AppData.profile_list.indexOf(AppData.profile_name);
        binding.settingsSpinnerSettingsIDNew.setSelection(index);
        binding.setSettings(AppData.profile);
    }

    /**
     * Receives hardware-scanner text from the presenter. Only text containing "profile" is parsed
     * as settings, and other scans are ignored here.
     */
    @Override
    public void setScanMessage(String message) {
        String result;
        if (message.contains("profile")) {
            if (!message.isEmpty()) {
                result = CodeParser.parseQRCode(getActivity(), message);
                if (result.isEmpty()) {
                    processScanResult();
                } else {
                    showMessage(result, getActivity());
                }
            } else {
                showMessage(getString(R.string.activity_start_message_noResult), getActivity());
            }
        }
    }

    /**
     * Builds the listener for license-manager services. Matching services are resolved at once
     * through WMSLicResolveListener, without the waiting used for WMS services.
     */
    public void initializeLicDiscoveryListener() {
        // Instantiate a new DiscoveryListener
        discoveryLicListener = new NsdManager.DiscoveryListener() {

            // Called as soon as service discovery begins.
            @Override
            public void onDiscoveryStarted(String regType) {
                // nothing to do
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {

                // make sure that we got the service we are looking for
                if (service.getServiceName().contains(serviceName)) {
                    nsdManager.resolveService(service, new WMSLicResolveListener());
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                //nothing to do
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
               // nothing to do
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // Stops the search for this listener when it could not start.
                nsdManager.stopServiceDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                nsdManager.stopServiceDiscovery(this);
            }
        };
    }

    /**
     * Builds the listener for WMS services. Matching services go through startResolveWaiting, so
     * only one resolve of this kind runs at a time.
     */
    public void initializeDiscoveryListener() {
        // Instantiate a new DiscoveryListener
        discoveryListener = new NsdManager.DiscoveryListener() {

            // Called as soon as service discovery begins.
            @Override
            public void onDiscoveryStarted(String regType) {
                // nothing to do
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {

                // make sure that we got the service we are looking for
                if (service.getServiceName().contains(serviceName)) {
                    WMSResolveListener listener = new WMSResolveListener();
                    startResolveWaiting(service, listener);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                //nothing to do
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
               // nothing to do
            }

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

    /**
     * Builds fresh listeners, starts both searches on the same NsdManager and posts stopDiscovery
     * after 3000 ms, which limits each scan to about three seconds. The Handler uses the looper of
     * the calling thread, which is the UI thread when the button starts the scan.
     */
    public void startDiscovery() {
        if (!isDiscovering) {

            isDiscovering = true;
            initializeLicDiscoveryListener();
            initializeDiscoveryListener();

            nsdManager = (NsdManager)getActivity().getSystemService(Context.NSD_SERVICE);
            if (nsdManager != null) {
                nsdManager.discoverServices(SERVICE_TYPE_WMS, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
                nsdManager.discoverServices(SERVICE_TYPE_LIC, NsdManager.PROTOCOL_DNS_SD, discoveryLicListener);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopDiscovery();
                }
            }, 3000);
        }
    }

    /**
     * Checks every 200 ms until the shared resolving flag is clear, then sets it and starts the
     * resolve. Example: when services A and B are found together, A's check claims the flag and
     * resolves, while B re-posts itself until A's listener clears the flag. Once stopDiscovery
     * nulls nsdManager, neither branch matches and the checks stop.
     */
    void startResolveWaiting(NsdServiceInfo service, WMSResolveListener listener) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppData.isNSDResolving && !(nsdManager == null) && !(service==null) && !(listener==null)) {
                    startResolveWaiting(service, listener);
                } else if (!(nsdManager==null) && !(service==null) && !(listener==null)){
                    AppData.isNSDResolving = true;
                    nsdManager.resolveService(service, listener);
                }
            }
        }, 200);
    }

    /**
     * Clears both the discovering flag and the resolving flag, and drops nsdManager so that
     * pending resolve waits end at their next check.
     */
    void stopDiscovery() {
        isDiscovering = false;
        if (!(nsdManager==null)) {
            nsdManager.stopServiceDiscovery(discoveryListener);
            nsdManager.stopServiceDiscovery(discoveryLicListener);
            nsdManager = null;
        }
        AppData.isNSDResolving = false;
    }

    /**
     * Resolves WMS services into connection profiles. Each callback clears AppData.isNSDResolving
     * when it ends, which lets the next waiting resolve start.
     */
    private class WMSResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            AppData.isNSDResolving = false;
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            try {
                // TXT record values are decoded as UTF-8. Keys that are missing leave their field
                // as an empty string.
                Map<String, byte[]> attributes = serviceInfo.getAttributes();
                if (!(attributes == null)) {
                    String Pass = "", User = "", urlDomain = "", profileName = "";
                    if (attributes.containsKey("pass"))
                        Pass = new String(attributes.get("pass"), StandardCharsets.UTF_8);
                    if (attributes.containsKey("user"))
                        User = new String(attributes.get("user"), StandardCharsets.UTF_8);
                    if (attributes.containsKey("url") && attributes.get("url") != null)
                        urlDomain = new String(attributes.get("url"), StandardCharsets.UTF_8);
                    if (attributes.containsKey("name"))
                        profileName = new String(attributes.get("name"), StandardCharsets.UTF_8);

                    //преобразуем url
                    boolean https = false;
                    if (urlDomain.contains("https://")) {
                        https = true;
                        urlDomain = urlDomain.replace("https://", "");
                    } else {
                        urlDomain = urlDomain.replace("http://", "");
                    }

                    String server, port, base;
                    // URLs that lack either ":" or "/" are skipped and no profile is written. Only
                    // the segment after the first "/" becomes base. Example: "host:8443/base"
                    // gives base "base", server "host" and port "8443". "host/a:b" passes the
                    // check with base "a:b", server "host" and port "80".
                    if (urlDomain.contains(":") && urlDomain.contains("/")) {
                        String[] urlSplited = urlDomain.split("/");
                        base = urlSplited[1];
                        urlSplited = urlSplited[0].split(":");
                        server = urlSplited.length > 0 ? urlSplited[0] : "";
                        port = urlSplited.length > 1 ? urlSplited[1] : "80";
                        Profile profile = new Profile(Profile.newParams(profileName));
                        profile.server = server;
                        profile.port = port;
                        profile.https = https;
                        profile.user = User;
                        profile.pass = Pass;
                        profile.base = base;
                        profile.buildUrl();

                        // Updates the existing row when the name is already stored, and inserts a
                        // new row otherwise.
                        if (AppData.dbHelper.profileExists(profileName)) {
                            AppData.dbHelper.saveProfile(profile);
                        } else {
                            AppData.dbHelper.addNewProfile(profile.Params());
                        }
                        // Replaces the in-memory current profile only when the resolved name
                        // matches it or when no profile is loaded yet.
                        if (profileName.equals(AppData.profile_name) || AppData.profile == null)
                            AppData.profile = profile;
                        if (!AppData.profile_list.contains(profileName)) {
                            AppData.profile_list.add(profileName);
                        }

                        // Adapter and connection updates are posted to the UI thread, because
                        // views may only be changed there.
                        getActivity().runOnUiThread(new Thread(new Runnable() {
                            public void run() {
                                adapter.clear();
                                adapter.addAll(AppData.profile_list);
                                adapter.notifyDataSetChanged();
                            }
                        }));
                        if (AppData.profile_name.equals(profileName)) {
                            getActivity().runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    AppData.profile.checkConnection();
                                }
                            }));
                        }
                    }
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            // Cleared after the work is done, whether or not a profile was written, so the next
            // queued resolve can start.
            AppData.isNSDResolving = false;
        }
    }

    /**
     * Resolves license-manager services. It does not touch the resolving flag, so it runs
     * alongside the WMS resolves.
     */
    private class WMSLicResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            //nothing to do
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            try {
                Map<String, byte[]> attributes = serviceInfo.getAttributes();
                if (!(attributes == null)) {
                    // Fallback values that stay in place when a key is missing or, for server and
                    // port, when the url value has no such part.
                    String Pass = "admin", User = "admin", portNumber = "9099", server = "192.168.1.1";
                    String urlDomain;
                    if (attributes.containsKey("pass") && attributes.get("pass")!=null)
                        Pass = new String(attributes.get("pass"), StandardCharsets.UTF_8);
                    if (attributes.containsKey("user") && attributes.get("user") != null)
                        User = new String(attributes.get("user"), StandardCharsets.UTF_8);

                    urlDomain = new String(attributes.get("url"), StandardCharsets.UTF_8);
                    urlDomain = urlDomain.replace("http://", "");
                    String[] urlSplited = urlDomain.split(":");
                    server = urlSplited.length>0 ? urlSplited[0] : "192.168.1.1";
                    portNumber = urlSplited.length>1 ? urlSplited[1] :"9099";

                    // Writes into the license of the currently loaded profile. buildLicURL then
                    // rebuilds the license URL from these fields.
                    AppData.profileLicense.setLicenseServer(server);
                    AppData.profileLicense.setLicensePort(portNumber);
                    AppData.profileLicense.setLicenseLogin(User);
                    AppData.profileLicense.setLicensePass(Pass);
                    AppData.buildLicURL();
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Передаем управление жизненным циклом сканера в presenter
        presenter.sdkScannerResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Передаем управление жизненным циклом сканера в presenter
        presenter.sdkScannerPause();
    }
}
