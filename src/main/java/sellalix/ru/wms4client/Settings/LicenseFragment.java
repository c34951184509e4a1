/*
 * Shows and edits the license connection settings, with two mutually exclusive modes, GRM and SLK,
 * and four text fields for server, port, user and password. Every confirmed change is written into
 * the shared profileLicense, sets the global reconnectRequired flag and rebuilds the license URL
 * through buildLicURL. In SLK mode a ConnectionChecker reports whether the license server can be
 * reached, and the server field shows a check mark while it can. The check runs only between
 * onResume and onPause. The ping button asks for coarse location permission before it opens
 * PingServerFragment as a dialog.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.Settings.ping.PingServerFragment;
import sellalix.ru.wms4client.databinding.FragmentLicenseBinding;

import static sellalix.ru.wms4client.AppData.buildLicURL;
import static sellalix.ru.wms4client.AppData.profile;
import static sellalix.ru.wms4client.AppData.profileLicense;
import static sellalix.ru.wms4client.AppData.reconnectRequired;

public class LicenseFragment extends Fragment implements SettingsContract.View {

    private FragmentLicenseBinding binding;
    private SettingsContract.Presenter presenter;
    /**
     * Each text field has its own InputDelay; all four are stopped in onPause.
     */
    private InputDelay serverInputDelay, portInputDelay, userInputDelay, passInputDelay;
    /**
     * Counts permission requests so the explanation dialog after a denial is offered only once.
     */
    private int permissionRequestCount = 0;
    /**
     * Null while SLK mode is off. It is created in onCreateView or when the SLK switch is turned
     * on, and set back to null when that switch is turned off.
     */
    private ConnectionChecker connectionChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_license, container, false);
        View view = binding.getRoot();
        binding.setSettings(profile );
        // The host activity must be SettingsContainerActivity, because the fragment takes the
        // activity's presenter instead of creating its own.
        presenter = ((SettingsContainerActivity) getActivity()).presenter;
        presenter.attachFragment(this);
        serverInputDelay = new InputDelay();
        portInputDelay = new InputDelay();
        userInputDelay = new InputDelay();
        passInputDelay = new InputDelay();

        // The checker is only constructed here; checking starts in onResume.
        if(profileLicense.isLicenseUseSLK()){
                connectionChecker = new ConnectionChecker();
        }

        initView();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        serverInputDelay.stopDelay();
        portInputDelay.stopDelay();
        userInputDelay.stopDelay();
        passInputDelay.stopDelay();

        // Stopping here and restarting in onResume means the license server is polled only while
        // the screen is in the foreground.
        if(connectionChecker != null && profileLicense.isLicenseUseSLK()) {
            connectionChecker.stopLicenseCheck();
            }
        }

    @Override
    public void onResume() {
        super.onResume();
        if(connectionChecker != null && profileLicense.isLicenseUseSLK()) {
            connectionChecker.initLicenseCheck();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // All whitespace is stripped from the four fields when the screen stops, so stray spaces
        // typed into host, port or credentials are removed.
        deleteProbel(binding.settingsEditTextLicServer);
        deleteProbel(binding.settingsEditTextLicPort);
        deleteProbel(binding.settingsEditTextLicUser);
        deleteProbel(binding.settingsEditTextLicPass);
    }

    private void initView(){
        binding.switchUseGRM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning GRM on unchecks the SLK switch, which runs the SLK listener's off
                // branch: it disables the SLK fields and discards the checker. Camera use is
                // switched off in both branches.
                if(isChecked){
                    profileLicense.setLicenseUseGRM(true);
                    binding.switchUseSLK.setChecked(false);
                    profileLicense.setLicenseUseSLK(false);
                    buildLicURL();

                    Boolean b = false;
                    profile.setUseCamera(b);
                }else{
                    // Turning GRM off checks the SLK switch instead, which runs the SLK listener's
                    // on branch and starts the connection check, so one of the two modes is always
                    // selected through this switch.
                    profileLicense.setLicenseUseGRM(false);
                    binding.switchUseSLK.setChecked(true);
                    profileLicense.setLicenseUseSLK(true);
                    reconnectRequired = true;
                    buildLicURL();

                    Boolean b = false;
                    profile.setUseCamera(b);
                }
            }
        });

        binding.switchUseSLK.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                profileLicense.setLicenseUseGRM(false);
                profileLicense.setLicenseUseSLK(true);
                reconnectRequired = true;

                // If GRM is already off, this call does not run its listener. If GRM was on, its
                // off branch checks SLK again, but SLK is already checked, so the two listeners do
                // not call each other in a loop.
                binding.switchUseGRM.setChecked(false);
                setSlkFieldsEnabled(true);

                // A checker that already exists is reused. The observer is attached before the
                // check starts.
                if(connectionChecker == null) {
                    connectionChecker = new ConnectionChecker();
                    initObserver();
                    connectionChecker.initLicenseCheck();
                }
            }else{
                profileLicense.setLicenseUseSLK(false);
                reconnectRequired = true;

                setSlkFieldsEnabled(false);
                if(connectionChecker != null){
                    connectionChecker.stopLicenseCheck();
                    connectionChecker = null;
                    // With no checker left, the server field loses its status icon.
                    binding.settingsEditTextLicServer.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,0,0);
                }
            }
        });
        // On Android 10 and later the user cannot toggle SLK directly; it still changes when the
        // GRM listener sets it.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            binding.switchUseSLK.setEnabled(false);
        }

        // The listeners are attached first, so these calls run them whenever the stored value
        // differs from the switch's current state. That also applies the field enabling and the
        // checker setup for the starting mode.
        binding.switchUseGRM.setChecked(profileLicense.isLicenseUseGRM());
        binding.switchUseSLK.setChecked(profileLicense.isLicenseUseSLK());
        binding.settingsEditTextLicServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke hands a new write to the field's InputDelay. The stored value is
                // compared first, so identical text, for example after deleteProbel rewrites an
                // unchanged field, neither sets reconnectRequired nor rebuilds the URL.
                serverInputDelay.delayInput(()->{
                        if (!profileLicense.getLicenseServer().equals(s.toString())) {
                            profileLicense.setLicenseServer(s.toString());
                            reconnectRequired = true;
                            buildLicURL();
                        }
                });
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.settingsEditTextLicPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                portInputDelay.delayInput(()->{
                    if (!profileLicense.getLicensePort().equals(s.toString())) {
                        profileLicense.setLicensePort(s.toString());
                        reconnectRequired = true;
                        buildLicURL();
                    }
                });
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.settingsEditTextLicUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userInputDelay.delayInput(()->{
                    if (!profileLicense.getLicenseLogin().equals(s.toString())) {
                        profileLicense.setLicenseLogin(s.toString());
                        reconnectRequired = true;
                        buildLicURL();
                    }
                });
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.settingsEditTextLicPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passInputDelay.delayInput(()->{
                    if (!profileLicense.getLicensePass().equals(s.toString())) {
                        profileLicense.setLicensePass(s.toString());
                        reconnectRequired = true;
                        buildLicURL();
                    }
                });
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.licenseTestPingBtn.setOnClickListener(view -> {
            // The ping test needs ACCESS_COARSE_LOCATION; without it the request goes out first,
            // and onRequestPermissionsResult opens the ping dialog once it is granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                requestPermissionsAccess();
            }else{
                openPingFragment();
            }
        });
        // This call covers a checker created in onCreateView, which the switch listeners do not
        // observe.
        initObserver();
    }

    private void initObserver(){
     // Nothing is observed unless a checker exists and SLK mode is on.
     if(connectionChecker != null && profileLicense.isLicenseUseSLK()){
        // The observation is bound to the view's lifecycle owner, so it ends with the fragment's
        // view.
        connectionChecker.getLicenseConnection().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean connected) {
                if(connected) {
                    // The check mark is drawn at the end of the server field while the license
                    // server is reachable, and removed otherwise.
                    binding.settingsEditTextLicServer.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, R.drawable.ic_checked, 0);
                }else {
                    binding.settingsEditTextLicServer.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
                }
            }
        });
     }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PERMISSION_ACCESS_COARSE_LOCATION is the request code used by requestPermissionsAccess.
        if(requestCode == AppConstants.PERMISSION_ACCESS_COARSE_LOCATION){
            // An empty grantResults array means the request was cancelled, which grants nothing.
            Boolean grantAccept = grantResults.length > 0;
            for(int result:grantResults){
                // Every returned result must be granted.
                grantAccept = grantAccept && (result == PackageManager.PERMISSION_GRANTED);
            }
            if(grantAccept) {
                openPingFragment();
            }else{
                // The first request sets the count to 1, so a first denial shows this dialog. Its
                // positive button requests again and raises the count to 2, so a second denial
                // shows nothing.
                if(permissionRequestCount <= 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Внимание")
                            .setMessage("Для теста связи необходимо принять запрашиваемое разрешение")
                            .setPositiveButton(getString(R.string.settings_request_dialog_positive_btn),
                                    (dialog, which) -> {
                                        requestPermissionsAccess();
                                    })
                            .setNegativeButton(getString(R.string.settings_request_dialog_negative_btn),
                                    (dialog, which) -> {
                                        dialog.cancel();
                                    }).show();
                }
            }
        }
    }

    private void requestPermissionsAccess() {
        // The counter is raised before each request, including requests started from the
        // explanation dialog.
        permissionRequestCount++;
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},AppConstants.PERMISSION_ACCESS_COARSE_LOCATION);
    }

    private void openPingFragment(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        PingServerFragment pingServerFragment = new PingServerFragment();
        Bundle bundle = new Bundle();
        // PingServerFragment receives LICENSE_TO_PING_FRAGMENT under the key "FROM".
        bundle.putInt("FROM", AppConstants.LICENSE_TO_PING_FRAGMENT);
        pingServerFragment.setArguments(bundle);
        pingServerFragment.show(fragmentManager, pingServerFragment.getTag());
    }

    @Override
    public void setScanMessage(String message) {
        // do nothing
    }

    /**
     * The four SLK fields and the ping button are enabled only while SLK mode is on.
     */
    private void setSlkFieldsEnabled(boolean enable){
        binding.settingsEditTextLicServer.setEnabled(enable);
        binding.settingsEditTextLicPort.setEnabled(enable);
        binding.settingsEditTextLicUser.setEnabled(enable);
        binding.settingsEditTextLicPass.setEnabled(enable);
        binding.licenseTestPingBtn.setEnabled(enable);
    }

    public void deleteProbel(EditText editText){
        String string = editText.getText().toString();
        if(string!= null) {
            // Removes every run of whitespace, including spaces inside the text; for example " my
            // host " becomes "myhost".
            string = string.replaceAll("\\s+","");
            editText.setText(string);
        }
    }
}
