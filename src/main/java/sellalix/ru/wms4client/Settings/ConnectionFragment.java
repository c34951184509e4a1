/*
 * Settings tab where the user edits the main connection profile and sees live reachability marks.
 * The layout is data-bound to AppData.profile, and each text field writes its value back into that
 * profile as it changes. The HTTPS and central-parameters switches also save their state through
 * AppData.editPref. A ConnectionChecker owned by the fragment polls the base and server between
 * onResume and onPause, and its LiveData show or clear a check icon on those two fields. A test
 * button opens a ping dialog once the fields no longer hold their preset values and coarse
 * location permission is granted.
 */
package sellalix.ru.wms4client.Settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.Settings.ping.PingServerFragment;
import sellalix.ru.wms4client.databinding.FragmentConnectionBinding;

public class ConnectionFragment extends Fragment implements SettingsContract.View {
    private FragmentConnectionBinding binding;
    private int permissionRequestCount = 0;
    private SettingsContract.Presenter presenter;
    private ConnectionChecker connectionChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connection, container, false);
        View view = binding.getRoot();
        binding.setSettings(AppData.profile);
        AppData.profile.checkConnection();
        // The host activity must be SettingsContainerActivity, since its presenter field is read
        // through a cast; the fragment then registers itself with that presenter.
        presenter = ((SettingsContainerActivity) getActivity()).presenter;
        presenter.attachFragment(this);
        // Created before initView, which subscribes to this checker's LiveData.
        connectionChecker = new ConnectionChecker();

        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restoring the switch in initView does not fire its listener, so the port field is hidden
        // here when HTTPS is on.
        if (binding.settingSwitchUseHTTPS.isChecked()) {
            binding.settingsEditTextPort.setVisibility(View.INVISIBLE);
            binding.tvSettingsPort.setVisibility(View.INVISIBLE);
        }

        // Polling starts here and stops in onPause, so it runs only while the fragment is resumed;
        // inside the tab pager, that is only while this tab is shown.
        connectionChecker.initBaseCheck();
        connectionChecker.initServerCheck();
    }

    @Override
    public void onPause() {
        super.onPause();
        connectionChecker.stopBaseCheck();
        connectionChecker.stopServerCheck();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resyncs the switch with the profile. If the value differs, the change listener runs,
        // saves the preference again and rebuilds the URL.
        binding.settingSwitchUseHTTPS.setChecked(AppData.profile.https);
        // Each setText below triggers that field's TextWatcher, so the text without whitespace is
        // also written into the profile.
        deleteProbel(binding.settingsEditTextBase);
        deleteProbel(binding.settingsEditTextServer);
        deleteProbel(binding.settingsEditTextPort);
        deleteProbel(binding.settingsEditTextUser);
        deleteProbel(binding.settingsEditTextPassword);
    }

    @Override
    public void setScanMessage(String data) {
    }

    private void initView() {
        // Set before the listener is attached, so restoring the saved state neither saves it again
        // nor rebuilds the URL.
        binding.settingSwitchUseHTTPS.setChecked(AppData.profile.getHttps());
        binding.settingSwitchUseHTTPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // HTTPS hides the port field. buildUrl runs after setHttps, so the rebuilt URL
                // sees the new flag.
                if (isChecked) {
                    binding.settingsEditTextPort.setVisibility(View.INVISIBLE);
                    binding.tvSettingsPort.setVisibility(View.INVISIBLE);
                    AppData.profile.setHttps(true);
                    AppData.editPref("https", true);
                    AppData.profile.buildUrl();
                } else {
                    binding.settingsEditTextPort.setVisibility(View.VISIBLE);
                    binding.tvSettingsPort.setVisibility(View.VISIBLE);
                    AppData.profile.setHttps(false);
                    AppData.editPref("https", false);
                    AppData.profile.buildUrl();
                }
            }
        });

        //параметры по умолчанию
        binding.centralSettingSwitch.setChecked(AppData.isCentralParams);
        setEnabledCentralParamsSwitch();

        /*Переключатель параметров по умолчанию*/
        binding.centralSettingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppData.isCentralParams = isChecked;
            // The preference key includes AppData.profile_name, so each profile keeps its own
            // setting.
            AppData.editPref("isCentralParams" + AppData.profile_name, AppData.isCentralParams);
            // isPressed is true only while the user is touching the switch, so a programmatic
            // setChecked records false here.
            AppData.isCentralParamsChangedManually = binding.centralSettingSwitch.isPressed();
        });

        binding.testPingBtn.setOnClickListener(v -> {
            // The test is refused if either field still holds its preset text; only when both
            // differ is the permission checked.
            if (binding.settingsEditTextServer.getText().toString()
                    .equals("192.168.1.2") ||
                    binding.settingsEditTextBase.getText().toString()
                            .equals("Base")) {

                Toast.makeText(getActivity(),
                        "Измените стандартные параметры", Toast.LENGTH_LONG).show();

            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionsAccess();

            } else {
                openPingFragment();
            }
        });

        // Each watcher copies the whole field text into AppData.profile after every edit, so the
        // profile follows what is on screen.
        binding.settingsEditTextServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                AppData.profile.setServer(editable.toString());
            }
        });

        binding.settingsEditTextPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                AppData.profile.setPort(editable.toString());
            }
        });

        binding.settingsEditTextBase.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                AppData.profile.setBase(editable.toString());
            }
        });

        binding.settingsEditTextUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                AppData.profile.setUser(editable.toString());
            }
        });

        binding.settingsEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                AppData.profile.setPass(editable.toString());
            }
        });

        // Observed with the view lifecycle owner, so updates stop when the view is destroyed. True
        // puts ic_checked at the end of the field; false removes all compound drawables.
        connectionChecker.getBaseConnection().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    binding.settingsEditTextBase.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
                }else {
                    binding.settingsEditTextBase.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });

        connectionChecker.getServerConnection().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    binding.settingsEditTextServer.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
                }else {
                    binding.settingsEditTextServer.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
    }

    private void requestPermissionsAccess() {
        // Counts requests so that onRequestPermissionsResult can stop asking after the second
        // refusal.
        permissionRequestCount++;
        requestPermissions(
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, AppConstants.PERMISSION_ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.PERMISSION_ACCESS_COARSE_LOCATION) {
            // The result counts as granted only if every entry is PERMISSION_GRANTED; an empty
            // grantResults (a cancelled request) grants nothing.
            Boolean boolean_permission = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                boolean_permission = boolean_permission && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }

            // Trace: after the first refusal the count is 1, so the explanation dialog appears.
            // Accepting it requests again and makes the count 2, and a second refusal then ends
            // silently in the empty branch.
            if (boolean_permission) {
                openPingFragment();

            } else if (permissionRequestCount > 1) {
            } else {
                new AlertDialog.Builder(getActivity()).setTitle("Внимание")
                        .setMessage("Для теста связи необходимо принять запрашиваемое разрешение")
                        .setPositiveButton(getString(R.string.settings_request_dialog_positive_btn), (dialog, which) -> {
                            requestPermissionsAccess();
                        })
                        .setNegativeButton(getString(R.string.settings_request_dialog_negative_btn), (dialog, which) -> {
                            dialog.cancel();
                        }).show();
            }
        }
    }

    private void openPingFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        PingServerFragment dialogFragment = new PingServerFragment();
        Bundle bundle = new Bundle();
        // The dialog receives FROM = CONNECTION_TO_PING_FRAGMENT in its arguments. It is shown with the activity's
        // fragment manager, not with this fragment's child manager.
        bundle.putInt("FROM", AppConstants.CONNECTION_TO_PING_FRAGMENT);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fragmentManager, dialogFragment.getTag());
    }

    public void deleteProbel(EditText editText) {
        String valueString = editText.getText().toString();
        if (valueString != null) {
            editText.setText(valueString.replaceAll("\\s+", ""));
        }
    }

    /**
     * The central-parameters switch can be used only when AppData.serverParamsSupported is true;
     * otherwise it stays disabled but still shows the saved value.
     */
    private void setEnabledCentralParamsSwitch() {
        if (AppData.serverParamsSupported) {
            binding.centralSettingSwitch.setEnabled(true);
        } else {
            binding.centralSettingSwitch.setEnabled(false);
        }
    }
}
