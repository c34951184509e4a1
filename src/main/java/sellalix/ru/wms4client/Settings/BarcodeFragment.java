/*
 * Drives the barcode settings screen: a camera switch, a space-replacement switch, a spinner that
 * picks one scanner mode (SDK, broadcast intent or keyboard event), and two filter fields used in
 * intent mode. Every control writes its AppData field and persists it through editPref, and camera
 * and SDK changes also set reconnectRequired. The presenter from SettingsContainerActivity
 * registers the scan receiver in onResume and whenever a filter is saved. It unregisters the
 * receiver in onPause or when intent mode is turned off. With central parameters on, the controls
 * are disabled and a snackbar warns about it.
 */
package sellalix.ru.wms4client.Settings;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.SdkEnableChecker;
import sellalix.ru.wms4client.databinding.FragmentBarcodeBinding;

public class BarcodeFragment extends Fragment implements SettingsContract.View {

     /**
      * Adapter over the same list that initSpinner fills, so spinner positions follow that list's
      * order.
      */
     ArrayAdapter<String> adapterSpinner;
    /**
     * Internal keys returned by parseSpinnerPosition and switched on when an item is selected;
     * they are never displayed.
     */
    private final String SPINNER_SDK = "spiner_sdk";
    private final String SPINNER_KEYBOARD_EVENT = "spiner_keyboard_event";
    private final String SPINNER_INTENT = "spiner_intent";


    private SettingsContract.Presenter presenter;
    private FragmentBarcodeBinding binding;

    /**
     * Separate instances for the action and extra fields; both are stopped in onPause before the
     * receiver is unregistered.
     */
    private InputDelay actionInputDelay;
    private InputDelay extraInputDelay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_barcode, container, false);
        View view = binding.getRoot();
        binding.setSettings(AppData.profile);
        // The cast ties the fragment to SettingsContainerActivity, whose presenter is shared with
        // the other settings screens and told about this view.
        presenter = ((SettingsContainerActivity) getActivity()).presenter;
        presenter.attachFragment(this);
        // The delays must exist before initView, because it attaches the watchers that use them.
        actionInputDelay = new InputDelay();
        extraInputDelay = new InputDelay();
        initView();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The snackbar is made here rather than in onCreateView because requireView needs the view
        // that onCreateView returns.
        if (AppData.isCentralParams) {
            setSnackbar();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.registerScanReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        actionInputDelay.stopDelay();
        extraInputDelay.stopDelay();
        presenter.unregisterScanReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Strips all whitespace from both filter fields when the screen stops, e.g. " my action "
        // becomes "myaction"; setText fires the attached watchers again.
        deleteProbel(binding.settingsEditTextScanAction);
        deleteProbel(binding.settingsEditTextScanExtra);
    }

    private void initView() {
        // Under a GRM license the camera is forced off in the profile and its switch is locked.
        // The checked-change listener is attached later in initView, so these setChecked calls do
        // not reach processCameraSwitch.
        if (AppData.profileLicense.isLicenseUseGRM()) {
            //GRM просто затенен и в этом случае нужно игнорировать значение активности
            AppData.profile.setUseCamera(false);
            binding.switchUseCamera.setChecked(AppData.profile.getUseCamera());
            binding.switchUseCamera.setEnabled(false);
        } else {
            binding.switchUseCamera.setChecked(AppData.profile.getUseCamera());
            binding.switchUseCamera.setEnabled(true);
        }


        // Initial visibility of the intent filter fields and of the space switch follows the
        // stored mode flags.
        setScanFieldsVisible(AppData.barcodeScan);
        setKeyEventFieldsVisible(AppData.barcodeUseKeyboardEventScanner);

        // This list backs the adapter and is read by parseSpinnerPosition and
        // getSpinnerSelectionPosition, so its content decides what each position means.
        ArrayList<String> spinnerArray = new ArrayList<String>();
        initSpinner(spinnerArray);

        // Runs after the license branch above, so central parameters disable the camera switch
        // even where that branch enabled it.
        setFieldsEnabled();

        binding.switchUseCamera.setOnCheckedChangeListener((view, isChecked) -> {
            processCameraSwitch(isChecked);
        });

        binding.switchReplaceSpace.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            processReplaceSpaceWith29(isChecked);
        }));

        binding.spinnerScannerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                binding.settingsScanMessage.setText("");

                // Each case turns one mode on and the other two off, persisting all three flags;
                // an item text that matches no label is treated as keyboard event.
                switch (parseSpinnerPosition(i, spinnerArray)) {
                    case SPINNER_SDK:
                        processSDKSwitch(true);
                        processIntentSwitch(false);
                        processKeyEventSwitch(false);
                        break;
                    case SPINNER_INTENT:
                        processSDKSwitch(false);
                        processIntentSwitch(true);
                        processKeyEventSwitch(false);
                        break;
                    case SPINNER_KEYBOARD_EVENT:
                        processSDKSwitch(false);
                        processIntentSwitch(false);
                        processKeyEventSwitch(true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        binding.settingsEditTextScanAction.addTextChangedListener(scanActionWatcher());
        binding.settingsEditTextScanExtra.addTextChangedListener(scanExtraWatcher());
    }

    //обработка событий вьюшек
    private void processCameraSwitch(boolean isChecked) {
        // Persisted under the key "useCamera" and flags that the connection must be set up again.
        AppData.barcodeUseCamera = isChecked;
        AppData.editPref("useCamera", AppData.barcodeUseCamera);
        AppData.reconnectRequired = true;
    }

    private void processReplaceSpaceWith29(boolean isChecked) {
        AppData.replaceSpaceWith29 = isChecked;
        AppData.editPref("replaceSpaceWith29", AppData.replaceSpaceWith29);
    }

    private void processSDKSwitch(boolean isChecked) {
        AppData.barcodeUseSDKScanner = isChecked;
        AppData.editPref("barcodeUseSDKScanner", AppData.barcodeUseSDKScanner);
        AppData.reconnectRequired = true;
    }

    /**
     * Besides saving the flag, this shows or hides the filter fields and registers or unregisters
     * the scan receiver at once.
     */
    private void processIntentSwitch(boolean isChecked) {
        AppData.barcodeScan = isChecked;
        AppData.editPref("barcodeScan", AppData.barcodeScan);
        setScanFieldsVisible(isChecked);
        if (isChecked) {
            presenter.registerScanReceiver();
        } else {
            presenter.unregisterScanReceiver();
        }
    }

    private void processKeyEventSwitch(boolean isChecked) {
        setKeyEventFieldsVisible(isChecked);

        AppData.barcodeUseKeyboardEventScanner = isChecked;
        AppData.editPref("barcodeUseKeyboardEventScanner", AppData.barcodeUseKeyboardEventScanner);
    }

    //настройка видимости тайтлов настроек в зависимости от того нужно ли их показывать
    private void setScanFieldsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        binding.llSettingsScanAction.setVisibility(visibility);
        binding.llSettingsScanExtra.setVisibility(visibility);
    }

    //настройка видимости переключателя замены пробела в зависимости от того, нужно ли его показывать
    private void setKeyEventFieldsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        binding.switchReplaceSpace.setVisibility(visibility);
    }

    @SuppressLint("SuspiciousIndentation")
    private void initSpinner(ArrayList<String> spinnerArray) {

        adapterSpinner = new ArrayAdapter<String>(
          getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        binding.spinnerScannerType.setAdapter(adapterSpinner);
        //пункт SDK добавляется только для брендов, где SDK доступен
        String brand = Build.BRAND.toLowerCase();
        // With the SDK item the list is [SDK, Intent, Keyboard event]; without it, [Intent,
        // Keyboard event], so position 0 names a different mode. When the lowercased brand is not
        // supported, SDK mode is also turned off and persisted, which sets reconnectRequired.
        if (!SdkEnableChecker.getInstance().isSdkEnable(brand)) processSDKSwitch(false);
                              else spinnerArray.add(getString(R.string.activity_settings_switch_use_SDKScanner));
        spinnerArray.add(getString(R.string.activity_settings_switch_use_Intent));
        spinnerArray.add(getString(R.string.activity_settings_switch_use_KeyboardEvent));

        // Items were added after the adapter was attached, so it must be told the data changed
        // before a position is selected.
        adapterSpinner.notifyDataSetChanged();
        binding.spinnerScannerType.setSelection(getSpinnerSelectionPosition(spinnerArray), false);
    }

    //добавлешка для отпарвки новых данных фильтра по действию сканита
    public TextWatcher scanActionWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The stored action is replaced only when it is not null, differs from the field
                // text, and intent mode is on. The receiver is then registered again so that the
                // new filter applies. In any other mode, typing changes nothing in AppData.
                actionInputDelay.delayInput(() -> {
                    if (AppData.barcodeScanAction != null) { //антидурак
                        if (!AppData.barcodeScanAction.equals(s.toString())) { //изменилось ли есть что
                            if (AppData.barcodeScan) { //подписаны ли мы на сканер
                                AppData.barcodeScanAction = s.toString();
                                AppData.editPref("barcodeScanAction",AppData.barcodeScanAction);
                                presenter.registerScanReceiver();
                            }
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    //добалвешка для отпрвки новых данных фильтра по доп параметру в сканито
    public TextWatcher scanExtraWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rules as the action watcher, applied to the extra field and its stored
                // value.
                extraInputDelay.delayInput(() -> {
                    if (AppData.barcodeScanExtra != null) { //антидурак
                        if (!AppData.barcodeScanExtra.equals(s.toString())) { //изменилось ли есть что
                            if (AppData.barcodeScan) { //подписаны ли мы на сканер
                                AppData.barcodeScanExtra = s.toString();
                                AppData.editPref("barcodeScanExtra",AppData.barcodeScanExtra);
                                presenter.registerScanReceiver();
                            }
                        }
                    }
                });
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    public void setScanMessage(String msg) {
        // Shows the message the presenter produces for a scan; every new spinner selection clears
        // it first.
        binding.settingsScanMessage.setText(msg);
    }


    /**
     * Removes every run of whitespace, e.g. "a b\tc" becomes "abc", and writes the result back
     * into the field.
     */
    public void deleteProbel(EditText editText) {
        String text = editText.getText().toString();
        if(text != null) {
            text = text.replaceAll("\\s+", "");
            editText.setText(text);
        }
    }

    //если используем центральные парамсы
    public void setFieldsEnabled() {
        // Only disables: with central parameters off, the controls keep whatever enabled state
        // they already have.
        if (AppData.isCentralParams) {
            binding.settingsEditTextScanExtra.setEnabled(false);
            binding.settingsEditTextScanAction.setEnabled(false);
            binding.switchUseCamera.setEnabled(false);
            binding.switchReplaceSpace.setEnabled(false);
            binding.spinnerScannerType.setEnabled(false);
        }
    }

    private void setSnackbar() {
        final Snackbar snackbar = Snackbar.make(requireView(), R.string.settings_centralized_settings_enabled_warning, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView snackText = snackbarView.findViewById(R.id.snackbar_text);
        // Lets a long warning wrap over up to five lines.
        snackText.setMaxLines(5);
        // Moves the snackbar up by 56 dp converted with the system density, e.g. density 2.0 gives
        // -112 px.
        float transitionValue = -56 * Resources.getSystem().getDisplayMetrics().density;
        snackbarView.setTranslationY(transitionValue);
        snackbar.show();
    }

    /**
     * Maps a position to a mode by comparing the item text with the localized labels, so the
     * result is right whether or not the SDK item is present; unmatched text falls back to
     * keyboard event.
     */
    private String parseSpinnerPosition(int position, ArrayList<String> spinnerArray) {
        String item = spinnerArray.get(position);
        if (item.equals(getString(R.string.activity_settings_switch_use_KeyboardEvent))) {
            return SPINNER_KEYBOARD_EVENT;
        } else if (item.equals(getString(R.string.activity_settings_switch_use_Intent))) {
            return SPINNER_INTENT;
        } else if (item.equals(getString(R.string.activity_settings_switch_use_SDKScanner))) {
            return SPINNER_SDK;
        }
        return SPINNER_KEYBOARD_EVENT;
    }

    /**
     * Picks the label to preselect, in the order SDK, then intent, then keyboard event. When the
     * brand has no SDK, initSpinner clears the SDK flag before calling this, so the SDK label is
     * sought only when it is offered. A label that is not found gives -1, which falls back to
     * position 0.
     */
    private int getSpinnerSelectionPosition(ArrayList<String> spinnerArray) {
        int selectionSpiner = 0;
        String spinnersettings = getString(R.string.activity_settings_switch_use_KeyboardEvent);
        //1 элемент
        if (AppData.barcodeUseSDKScanner) {
            spinnersettings = getString(R.string.activity_settings_switch_use_SDKScanner);
        } else if (AppData.barcodeScan) {//2 элемент
            spinnersettings = getString(R.string.activity_settings_switch_use_Intent);
        } else spinnersettings = getString(R.string.activity_settings_switch_use_KeyboardEvent);


        selectionSpiner = spinnerArray.indexOf(spinnersettings);
        if (selectionSpiner == -1) selectionSpiner = 0;
        return selectionSpiner;
    }
}
