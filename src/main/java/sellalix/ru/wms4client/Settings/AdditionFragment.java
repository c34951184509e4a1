/*
 * Shows and edits the app's extra settings: request timeout, exchange and status delays, log
 * switches and retention days, the error and enter sounds, input clearing, vibration, and the
 * settings password. Most controls write straight into static AppData fields and persist them with
 * AppData.editPref. The status delay and the log switches also go through the shared profile
 * object that the layout is bound to. Numeric fields are checked and saved only through their own
 * InputDelay. Sound files come back from a system picker in onActivityResult, which copies the
 * file and puts its name into the spinner list. When isCentralParams is set, editing is disabled
 * and a warning snackbar appears.
 */
package sellalix.ru.wms4client.Settings;

import static android.app.Activity.RESULT_OK;
import static android.content.Context.MODE_PRIVATE;
import static sellalix.ru.wms4client.Advanced.playSound;
import static sellalix.ru.wms4client.AppData.currentUseEnterSound;
import static sellalix.ru.wms4client.AppData.currentUseSound;
import static sellalix.ru.wms4client.AppData.isCentralParams;
import static sellalix.ru.wms4client.AppData.mPathEnterSound;
import static sellalix.ru.wms4client.AppData.mPathSound;
import static sellalix.ru.wms4client.AppData.nameForListEnter;
import static sellalix.ru.wms4client.AppData.nameForListError;
import static sellalix.ru.wms4client.AppData.profile;
import static sellalix.ru.wms4client.AppData.soundOnError;
import static sellalix.ru.wms4client.AppData.usePositionEnter;
import static sellalix.ru.wms4client.AppData.usePositionError;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import sellalix.ru.wms4client.Advanced;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.LogFilesCleanerAlarm;
import sellalix.ru.wms4client.Media.AudioPlayer;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.databinding.FragmentAdditionBinding;

/**
 * Implements the settings View contract for the presenter that it borrows from the host activity.
 * setScanMessage is left empty here.
 */
public class AdditionFragment extends Fragment implements SettingsContract.View {

    /**
     * Taken from the host SettingsContainerActivity in onCreateView, not created here.
     * attachFragment registers this fragment with it.
     */
    private SettingsContract.Presenter presenter;
    /**
     * Each numeric field has its own InputDelay, and its delayInput wraps that field's
     * validate-and-save step. onPause calls stopDelay on all four.
     */
    private InputDelay timeoutInputDelay;
    private InputDelay exchangeInputDelay;
    private InputDelay statusInputDelay;
    private InputDelay logInputDelay;

    private FragmentAdditionBinding binding;

    /**
     * Default text colour of tvLogDayPeriod, read in initView before anything recolours it. It is
     * restored whenever the day-count field is disabled.
     */
    int oldColors;

    /**
     * Editors for the "newKeyError" and "newKeyEnter" preference files. onActivityResult uses them
     * to store the spinner lists as JSON.
     */
    SharedPreferences.Editor editor, editorEnt;
    /**
     * Adapters over list and listEnter. They must be told about changes with notifyDataSetChanged
     * after the lists are edited.
     */
    ArrayAdapter<String> adapterEnterSpinner, adapterSpinner;
    /**
     * Spinner contents. Index 0 is "no", and 1 and 2 are built-in sounds. Index 3 holds the custom
     * file name when there is one, which pushes the open-picker entry from 3 to 4.
     */
    ArrayList<String> list = new ArrayList<>(), listEnter = new ArrayList<>();

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the error-sound pick from the enter-sound pick.
     */
    int soundCode = 999, soundEnterCode = 888;

    /**
     * Content URIs from the last successful picker result, copied into app storage in
     * onActivityResult.
     */
    public  Uri currentPathSound;
    public  Uri currentEnterPath;

    private int ALARM_REQUEST_CODE = 333;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is bound to the shared profile object, so the bound views read their values
        // from it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_addition, container, false);
        View root = binding.getRoot();
        binding.setSettings(profile);

        // The cast requires the host to be a SettingsContainerActivity; any other host fails here.
        SettingsContainerActivity activity = (SettingsContainerActivity) getActivity();
        presenter = activity.presenter;
        presenter.attachFragment(this);
        // The delays must exist before initView, because the TextWatchers it installs call them.
        timeoutInputDelay = new InputDelay();
        exchangeInputDelay = new InputDelay();
        statusInputDelay = new InputDelay();
        logInputDelay = new InputDelay();

        // Runs after binding and presenter are ready, because every listener it installs uses
        // binding.
        initView();

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This check is done here rather than in onCreateView because setSnackbar calls
        // requireView, which only works once the view has been returned.
        if (isCentralParams){
            setSnackbar();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        logInputDelay.stopDelay();
        timeoutInputDelay.stopDelay();
        exchangeInputDelay.stopDelay();
        statusInputDelay.stopDelay();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes spaces from the status delay text. The setText inside deleteProbel fires that
        // field's TextWatcher again.
        deleteProbel(binding.settingsEditTextStatusDelay);
    }

    public void initView() {

        // Visibility follows the current AppData.logSave and soundOnError values, so it is correct
        // before any switch is touched.
        setVisibleLinears();

        // The SSL switch can be used only when the profile uses HTTPS. setFieldsEnabled may
        // disable it again in centralized mode.
        binding.switchDisableSertSSL.setEnabled(profile.getHttps());

        // Captured before setFieldsEnabled or the log-period listener can change the colour.
        oldColors = binding.tvLogDayPeriod.getCurrentTextColor();

        setFieldsEnabled();

        binding.switchDisableSertSSL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processDisableSertSSLSwitch(isChecked);
            }
        });

        binding.switchClearInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processClearInputSwitch(isChecked);
            }
        });

        // Stores the flag and shows or hides the LLSoundSettings block, which holds the sound
        // spinners.
        binding.switchSoundActivation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            soundOnError = buttonView.isChecked();
            AppData.editPref("soundOnError", soundOnError);
            setVisibleLinears();
        });

        binding.switchVibrateOnError.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processVibrateOnErrorSwitch(isChecked);
            }
        });

        binding.switchClearInputOnError.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processClearInputOnErrorSwitch(isChecked);
            }
        });

        // Turning log saving off hides the log block and switches every dependent log option off.
        binding.switchLogSave.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppData.logSave = buttonView.isChecked();
            AppData.editPref("logSave", AppData.logSave);

            // Видимые настройки
            setVisibleLinears();

            // Each setChecked(false) that changes state fires that switch's own listener, which
            // also writes AppData and the preference. Turning switchLogPeriod off this way also
            // cancels the cleaner alarm.
            if(!AppData.logSave){
                binding.switchLogSaveSystem.setChecked(false);
                profile.setLogSaveSystem(false);
                binding.switchLogSaveBarcode.setChecked(false);
                profile.setLogSaveBarcode(false);
                binding.switchLogSaveLicensing.setChecked(false);
                profile.setLogSaveLicensing(false);
                binding.switchLogSaveSoap.setChecked(false);
                profile.setLogSaveSoap(false);
                binding.switchLogSaveForms.setChecked(false);
                profile.setLogSaveForms(false);
                binding.switchLogSaveEvents.setChecked(false);
                profile.setLogSaveEvents(false);

                binding.switchLogPeriod.setChecked(false);
                profile.setLogPeriod(false);
            }
        });

        // The retention switch controls the cleanup alarm and whether the day count can be edited.
        binding.switchLogPeriod.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppData.logKeepPeriod = buttonView.isChecked();
            AppData.editPref("logKeepPeriod", AppData.logKeepPeriod);

            if(!AppData.logKeepPeriod){
                // With retention off, the alarm is cancelled and the day field goes back to its
                // disabled look.
                new LogFilesCleanerAlarm().cancelAlarm(requireContext());
                binding.tvLogDayPeriod.setTextColor(oldColors);
                binding.settingsEditTextLogDayPeriod.setEnabled(false);
            } else {
                // With retention on, the alarm is scheduled and old files are cleaned at once. The
                // field is unlocked only outside centralized mode.
                new LogFilesCleanerAlarm().setAlarm(requireContext());
                new OldLogFilesCleaner().clean();
                if(!isCentralParams) {
                    binding.tvLogDayPeriod.setTextColor(Color.BLACK);
                    binding.settingsEditTextLogDayPeriod.setEnabled(true);
                }
            }
        });

        binding.settingsEditTextLogDayPeriod.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check runs inside the delay, so partly typed numbers are not rejected on
                // every keystroke.
                logInputDelay.delayInput(() -> {
                    // Не сохраняем значение, если поле пустое
                    // или значение совпадает с уже имеющимся
                    if (editable.toString().equals("")
                            || editable.toString().equals(String.valueOf(AppData.logKeepDayCount)))
                        return;

                    // Allowed range is 1 to 9. For example, "12" is replaced with "1" and saves 1,
                    // while "5" saves 5. The rewrite fires this watcher again, which then stops at
                    // the equal-value check.
                    if(Integer.parseInt(editable.toString()) < 1 || Integer.parseInt(editable.toString()) > 9){
                        binding.settingsEditTextLogDayPeriod.setText("1");
                        binding.settingsEditTextLogDayPeriod.setSelection(binding.settingsEditTextLogDayPeriod.length());
                        AppData.logKeepDayCount = 1;
                    } else {
                        AppData.logKeepDayCount = Integer.parseInt(editable.toString());
                    }
                    // Every accepted change reschedules the cleaner alarm.
                    AppData.editPref("logKeepDayCount", AppData.logKeepDayCount);
                    new LogFilesCleanerAlarm().setAlarm(requireContext());
                });
            }
        });

        // Leaving the field empty would save nothing through the watcher, so losing focus with no
        // text stores 1.
        binding.settingsEditTextLogDayPeriod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Если фокус потерян и поле пустое,
                // записываем значение 1
                if(!hasFocus && binding.settingsEditTextLogDayPeriod.getText().toString().equals("")) {
                    binding.settingsEditTextLogDayPeriod.setText("1");
                    AppData.logKeepDayCount = 1;
                    AppData.editPref("logKeepDayCount", AppData.logKeepDayCount);
                    new LogFilesCleanerAlarm().setAlarm(requireContext());
                }
            }
        });

        binding.settingsEditTextTimeout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Timeout has a minimum of 30 and no maximum. For example, "15" becomes "30" with
                // a toast. "045" is parsed to 45 and rewritten as "45". That rewrite fires the
                // watcher again, and it returns early because the text now equals AppData.timeout.
                timeoutInputDelay.delayInput(() -> {
                    // Не сохраняем значение, если поле пустое
                    // или значение совпадает с уже имеющимся
                    if (editable.toString().equals("")
                            || editable.toString().equals(String.valueOf(AppData.timeout)))
                        return;
                    if(Integer.parseInt(editable.toString()) < 30){
                        binding.settingsEditTextTimeout.setText("30");
                        binding.settingsEditTextTimeout.setSelection(binding.settingsEditTextTimeout.length());
                        AppData.timeout = 30;
                        Advanced.showLongToast(getContext(), getString(R.string.activity_work_message_invalidTimeout));
                    } else {
                        int timeout = Integer.parseInt(editable.toString());
                        binding.settingsEditTextTimeout.setText(String.valueOf(timeout));
                        binding.settingsEditTextTimeout.setSelection(binding.settingsEditTextTimeout.length());
                        AppData.timeout = timeout;
                    }
                    AppData.editPref("timeout", AppData.timeout);
                });
            }
        });

        // Losing focus with an empty field stores the minimum, 30.
        binding.settingsEditTextTimeout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Если фокус потерян и поле пустое,
                // записываем значение 30
                if(!hasFocus && binding.settingsEditTextTimeout.getText().toString().equals("")) {
                    binding.settingsEditTextTimeout.setText("30");
                    AppData.timeout = 30;
                    AppData.editPref("timeout", AppData.timeout);
                }
            }
        });

        binding.settingsEditTextExchange.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Allowed range is 60 to 86400. For example, "30" or "90000" both become "60" with
                // a toast, and "0120" is rewritten as "120".
                exchangeInputDelay.delayInput(() -> {
                    // Не сохраняем значение, если поле пустое
                    // или значение совпадает с уже имеющимся
                    if (editable.toString().equals("")
                            || editable.toString().equals(String.valueOf(AppData.exchangeTaskDelay)))
                        return;

                    if(Integer.parseInt(editable.toString()) < 60 || Integer.parseInt(editable.toString()) > 86400){
                        binding.settingsEditTextExchange.setText("60");
                        binding.settingsEditTextExchange.setSelection(binding.settingsEditTextExchange.length());
                        AppData.exchangeTaskDelay = 60;
                        Advanced.showLongToast(getContext(), getString(R.string.activity_work_message_exchangeTaskDelay));
                    } else {
                        int exchangeTaskDelay = Integer.parseInt(editable.toString());
                        binding.settingsEditTextExchange.setText(String.valueOf(exchangeTaskDelay));
                        binding.settingsEditTextExchange.setSelection(binding.settingsEditTextExchange.length());
                        AppData.exchangeTaskDelay = exchangeTaskDelay;
                    }
                    AppData.editPref("exchangeTaskDelay", AppData.exchangeTaskDelay);
                });
            }
        });

        // Losing focus with an empty field stores 300 here, not the 60 used for out-of-range
        // input.
        binding.settingsEditTextExchange.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus && binding.settingsEditTextExchange.getText().toString().equals("")) {
                    binding.settingsEditTextExchange.setText("300");
                    AppData.exchangeTaskDelay = 300;
                    AppData.editPref("exchangeTaskDelay", AppData.exchangeTaskDelay);
                }
            }
        });

        binding.settingsEditTextStatusDelay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the other fields, the status delay is compared with and saved to
                // profile.statusDelay as a string, not through AppData.editPref.
                statusInputDelay.delayInput(() -> {
                    // Не сохраняем значение, если поле пустое
                    // или значение совпадает с уже имеющимся
                    if (editable.toString().equals("")
                            || editable.toString().equals(String.valueOf(profile.statusDelay)))
                        return;

                    // Starts at "10" so the out-of-range branch saves 10. For example, "5" or
                    // "1000" both give "10", while "0250" gives "250".
                    String statusDelay = "10";
                    if(Integer.parseInt(editable.toString()) < 10 || Integer.parseInt(editable.toString()) > 999){
                        binding.settingsEditTextStatusDelay.setText("10");
                        binding.settingsEditTextStatusDelay.setSelection(binding.settingsEditTextStatusDelay.length());
                        Advanced.showLongToast(getContext(), getString(R.string.activity_work_message_statusDelay));
                    } else {
                        int parsedDelay = Integer.parseInt(editable.toString());
                        binding.settingsEditTextStatusDelay.setText(String.valueOf(parsedDelay));
                        binding.settingsEditTextStatusDelay.setSelection(binding.settingsEditTextStatusDelay.length());
                        statusDelay = String.valueOf(parsedDelay);
                    }
                    profile.setStatusDelay(statusDelay);
                });
            }
        });

        // Losing focus with an empty field stores "10" in the profile.
        binding.settingsEditTextStatusDelay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus && binding.settingsEditTextStatusDelay.getText().toString().equals("")) {
                    binding.settingsEditTextStatusDelay.setText("10");
                    profile.setStatusDelay("10");
                }
            }
        });

        // The listeners above are already attached, so any switch whose state changes here runs
        // its listener. That re-saves the value and updates dependent views such as
        // switchClearInputOnError.
        binding.switchDisableSertSSL.setChecked(profile.getDisableSertSSL());
        binding.switchClearInput.setChecked(profile.getClearInput());
        binding.switchVibrateOnError.setChecked(profile.getVibrateOnError());
        binding.switchClearInputOnError.setChecked(profile.getClearInputOnError());
        binding.switchLogSave.setChecked(profile.getLogSave());

        // Only the digits 0 to 9 can be typed into the status delay field.
        binding.settingsEditTextStatusDelay.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        binding.switchSoundActivation.setChecked(soundOnError);

        // If a custom error sound is recorded but its file no longer exists, the code falls back
        // to the built-in sound at position 1 and clears the stored name and path.
        if(!nameForListError.equals("")) {
            if (!new File(mPathSound).exists()) {
                currentUseSound = R.raw.error;
                AppData.editPref("currentUseSound", currentUseSound);
                usePositionError = 1;
                AppData.editPref("usePositionError", 1);
                nameForListError = "";
                mPathSound = "//";
                AppData.editPref("mPathSound", mPathSound);
                AppData.editPref("nameForListError", nameForListError);
            }
        }

        final String no = getString(R.string.no);
        final String openSound = getString(R.string.add_sound_gallery);
        String name = nameForListError;
        // The picker entry is matched by its text later because its index is 3 or 4, depending on
        // whether a custom name was inserted.
        list.clear();
        list.addAll(Arrays.asList(no, "error_one", "error_two", openSound));
        if(name != null && !name.isEmpty()) {
            list.add(3, name);
        }
        // Only the editor taken from this preference file is used later, by onActivityResult.
        SharedPreferences preferences = getActivity().getSharedPreferences("newKeyError", MODE_PRIVATE);
        editor = preferences.edit();
        Gson gson = new Gson();
        String json = preferences.getString("newKeyError", null);
        String[] newList = gson.fromJson(json, String[].class);

        adapterSpinner = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        binding.spinnerError.setAdapter(adapterSpinner);

        // animate is false so the list does not animate into place. Position 0 leaves the spinner
        // on its first item and stores 3333 as the current sound.
        if (usePositionError != 0) {
            binding.spinnerError.setSelection(usePositionError, false);
        } else {
            currentUseSound = 3333;
            AppData.editPref("currentUseSound", currentUseSound);
        }
        binding.spinnerError.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // This is a separate if, so position 0 then runs through the chain below. None of
                // those branches match position 0, because its text is not the picker label.
                if (selectedItemPosition == 0) {
                    currentUseSound = 3333;
                    AppData.editPref("currentUseSound", currentUseSound);
                    usePositionError = 0;
                    AppData.editPref("usePositionError", 0);
                }
                if (selectedItemPosition == 1) {
                    playSound(getActivity(), R.raw.error);
                    currentUseSound = R.raw.error;
                    AppData.editPref("currentUseSound", currentUseSound);
                    usePositionError = 1;
                    AppData.editPref("usePositionError", 1);
                } else if (selectedItemPosition == 2) {
                    playSound(getActivity(), R.raw.error_sound);
                    currentUseSound = R.raw.error_sound;
                    AppData.editPref("currentUseSound", currentUseSound);
                    usePositionError = 2;
                    AppData.editPref("usePositionError", 2);
                } else if (openSound.equals(binding.spinnerError.getSelectedItem().toString())) {
                    String name = nameForListError;
                    if(name != null && list.contains(name)){
                        list.remove(3);
                    }
                    openSoundFile();
                } else if (selectedItemPosition == 3 && (!openSound.equals(binding.spinnerError.getSelectedItem().toString()))) {
                    AudioPlayer audioPlayer = new AudioPlayer();
                    if (mPathSound != null && new File(mPathSound).isFile()) {
                        audioPlayer.play(getActivity(), mPathSound);
                        currentUseSound = 1111;
                        AppData.editPref("currentUseSound", currentUseSound);
                        usePositionError = 3;
                        AppData.editPref("usePositionError", 3);
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same fallback as for the error sound: a missing enter-sound file reverts to R.raw.click
        // at position 1.
        if(!nameForListEnter.equals("")) {
            if (!new File(mPathEnterSound).exists()) {
                currentUseEnterSound = R.raw.click;
                AppData.editPref("currentUseEnterSound", currentUseEnterSound);
                usePositionEnter = 1;
                AppData.editPref("usePositionEnter", 1);
                nameForListEnter = "";
                mPathEnterSound = "//";
                AppData.editPref("mPathEnterSound", mPathEnterSound);
                AppData.editPref("nameForListEnter", nameForListEnter);
            }
        }

        final String noEnter = getString(R.string.no);
        final String openEnterSound = getString(R.string.add_enter_sound);
        String nameEnter = nameForListEnter;
        String enter_one = "Enter_one";
        String enter_two = "Enter_two";
        listEnter.clear();
        listEnter.addAll(Arrays.asList(noEnter, enter_one, enter_two, openEnterSound));
        if(nameEnter != null && !nameEnter.isEmpty()) {
            listEnter.add(3, nameEnter);
        }
        SharedPreferences preferencesEntet = getActivity().getSharedPreferences("newKeyEnter", MODE_PRIVATE);
        editorEnt = preferencesEntet.edit();
        Gson gsonEnter = new Gson();
        String jsonEnter = preferencesEntet.getString("newKeyEnter", null);
        String[] newListEnter = gsonEnter.fromJson(jsonEnter, String[].class);

        adapterEnterSpinner = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listEnter);
        adapterEnterSpinner.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        binding.spinnerEnter.setAdapter(adapterEnterSpinner);

        // Same rule as the error spinner, with 4444 stored when position 0 is in use.
        if (usePositionEnter != 0) {
            binding.spinnerEnter.setSelection(usePositionEnter, false);
        } else{
            currentUseEnterSound = 4444;
            AppData.editPref("currentUseEnterSound", currentUseEnterSound);
        }
        // Mirrors the error-sound listener using listEnter, mPathEnterSound and the value 2222 for
        // a custom file.
        binding.spinnerEnter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                if (selectedItemPosition == 0) {
                    currentUseEnterSound = 4444;
                    AppData.editPref("currentUseEnterSound", currentUseEnterSound);
                    usePositionEnter = 0;
                    AppData.editPref("usePositionEnter", 0);
                }
                if (selectedItemPosition == 1) {
                    playSound(getActivity(), R.raw.click);
                    currentUseEnterSound = R.raw.click;
                    AppData.editPref("currentUseEnterSound", currentUseEnterSound);
                    usePositionEnter = 1;
                    AppData.editPref("usePositionEnter", 1);
                } else if (selectedItemPosition == 2) {
                    playSound(getActivity(), R.raw.successful);
                    currentUseEnterSound = R.raw.successful;
                    AppData.editPref("currentUseEnterSound", currentUseEnterSound);
                    usePositionEnter = 2;
                    AppData.editPref("usePositionEnter", 2);
                } else if (openEnterSound.equals(binding.spinnerEnter.getSelectedItem().toString())) {
                    // Removes the custom enter name before the picker opens; onActivityResult
                    // restores a name whichever way the pick ends.
                    String nameEnter = nameForListEnter;
                    if(nameEnter != null && listEnter.contains(nameEnter)){
                        listEnter.remove(3);
                    }
                    openEnterSoundFile();
                } else if (selectedItemPosition == 3 && (!openSound.equals(binding.spinnerEnter.getSelectedItem().toString()))) {
                    AudioPlayer audioPlayer = new AudioPlayer();
                    if (mPathEnterSound != null && new File(mPathEnterSound).isFile()) {
                        audioPlayer.play(getActivity(), mPathEnterSound);
                        currentUseEnterSound = 2222;
                        AppData.editPref("currentUseEnterSound", currentUseEnterSound);
                        usePositionEnter = 3;
                        AppData.editPref("usePositionEnter", 3);
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Unlike the switches above, each log switch gets its state before its listener is
        // attached, so restoring it saves nothing.
        binding.switchLogSaveSystem.setChecked(profile.getLogSaveSystem());
        binding.switchLogSaveSystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processLogSaveSystemSwitch(isChecked);
            }
        });

        binding.switchLogSaveBarcode.setChecked(profile.getLogSaveBarcode());
        binding.switchLogSaveBarcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processLogSaveBarcodeSwitch(isChecked);
            }
        });

        binding.switchLogSaveLicensing.setChecked(profile.getLogSaveLicensing());
        binding.switchLogSaveLicensing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processLogSaveLicensingSwitch(isChecked);
            }
        });

        binding.switchLogSaveSoap.setChecked(profile.getLogSaveSoap());
        binding.switchLogSaveSoap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processLogSaveSoapSwitch(isChecked);
            }
        });

        binding.switchLogSaveForms.setChecked(profile.getLogSaveForms());
        binding.switchLogSaveForms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processLogSaveFormsSwitch(isChecked);
            }
        });

        binding.switchLogSaveEvents.setChecked(profile.getLogSaveEvents());
        binding.switchLogSaveEvents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processLogSaveEventsSwitch(isChecked);
            }
        });

        // Shows whether a password is set, based on AppData.settingsPassword.
        initSettingsPasswordStatus();

        binding.buttonSetPassword.setOnClickListener(view -> processSetPassword());
    }

    /**
     * Opens the set-password dialog. Both the OK button and the keyboard Done action send the two
     * fields to processSetPasswordActionDone.
     */
    private void processSetPassword() {
        // Инициализируем диалог
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.activity_settings_dialog_title_password));
        builder.setMessage(getString(R.string.activity_settings_dialog_message_password));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_set_settings_password, null);
        EditText password = view.findViewById(R.id.et_set_password);
        EditText confirmPassword = view.findViewById(R.id.et_confirm_password);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.activity_settings_dialog_password_ok), null);
        builder.setNegativeButton(getString(R.string.activity_settings_dialog_password_cancel), (d, which) -> d.cancel());
        AlertDialog dialog = builder.create();

        // The Done key on the confirmation field runs the same check as OK and consumes the event.
        // Other actions pass through.
        confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    processSetPasswordActionDone(confirmPassword, password, dialog);
                    return true;
                }
                return false;
            }
        });

        // Переопределеяем метод onShow чтобы кнопка ОК инициализировалась вручную,
        // иначе диалоговое окно приотворится, даже если пароли не совпадают
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> processSetPasswordActionDone(confirmPassword, password, dialog)));

        dialog.show();
    }

    /**
     * If the two fields differ, a toast is shown and the dialog stays open. If both are empty, the
     * password is cleared. Otherwise the value from ConverterSHA256.convert is stored instead of
     * the typed text. The key includes AppData.profile_name, so each profile keeps its own
     * password.
     */
    private void processSetPasswordActionDone(EditText confirmPassword, EditText password, AlertDialog dialog) {
        // Проверяем совпадают ли поля ввода
        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.activity_settings_dialog_password_different), Toast.LENGTH_SHORT).show();
        } else {
            // Сохранение нового пароля
            if (password.getText().toString().equals("")) {
                AppData.settingsPassword = "";
                AppData.editPref("settingsPassword" + AppData.profile_name, AppData.settingsPassword);
                initSettingsPasswordStatus();
                dialog.dismiss();
            } else {
                ConverterSHA256 converter = new ConverterSHA256();
                AppData.settingsPassword = converter.convert(password.getText().toString());
                AppData.editPref("settingsPassword" + AppData.profile_name, AppData.settingsPassword);
                initSettingsPasswordStatus();
                dialog.dismiss();
            }
        }
    }

    /**
     * Expects AppData.settingsPassword to be non-null; the empty string means no password.
     */
    private void initSettingsPasswordStatus() {
        if (AppData.settingsPassword.equals(""))
            binding.textViewSettingsPasswordStatus.setText(getString(R.string.settings_password_do_not_set));
        else
            binding.textViewSettingsPasswordStatus.setText(getString(R.string.settings_password_set));
    }

    /**
     * Saves the flag only; the switch can be used only when the profile uses HTTPS.
     */
    private void processDisableSertSSLSwitch(boolean isChecked) {
        AppData.disableSertSSL = isChecked;
        AppData.editPref("disableSertSSL", AppData.disableSertSSL);
    }

    /**
     * While clearing input is on, the separate clear-on-error switch is disabled.
     */
    private void processClearInputSwitch(boolean isChecked) {
        AppData.clearInput = isChecked;
        AppData.editPref("clearInput", AppData.clearInput);
        binding.switchClearInputOnError.setEnabled(!AppData.clearInput);
    }

    private void processVibrateOnErrorSwitch(boolean isChecked) {
        AppData.vibrateOnError = isChecked;
        AppData.editPref("vibrateOnError", AppData.vibrateOnError);
    }

    // Установка видимости настроек
    private void setVisibleLinears() {
        // Зависимые от "Записывать лог" настройки
        if(AppData.logSave) binding.linearLog.setVisibility(View.VISIBLE);
        else binding.linearLog.setVisibility(View.GONE);
        // Зависимые от "Звуковой сигнал при ошибках" настройки
        if(AppData.soundOnError) binding.LLSoundSettings.setVisibility(View.VISIBLE);
        else binding.LLSoundSettings.setVisibility(View.GONE);
    }

    private void processClearInputOnErrorSwitch(boolean isChecked) {
        AppData.clearInputOnError = isChecked;
        AppData.editPref("clearInputOnError", AppData.clearInputOnError);
    }

    /**
     * Handles both picker results. On cancel or failure the spinner goes back to position 0 and
     * the previous custom name is put back at index 3. On success the file is copied, its name is
     * inserted at 3, and the list is saved as JSON.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == soundCode) {
            // Cancel or no data: the name removed before the picker opened is restored, and the
            // stored path is left unchanged.
            if (resultCode != RESULT_OK || data == null) {
                binding.spinnerError.setSelection(0);
                Toast.makeText(getActivity(), R.string.sound_signal_is_not_selected, Toast.LENGTH_LONG).show();
                String name = nameForListError;
                if(name != null && !name.isEmpty()) {
                    list.add(3, name);
                }
            } else {
                currentPathSound = data.getData();
                // The old path is kept so it can be restored if the copy fails.
                String path = mPathSound;

                // A null return is treated as failure and handled in the else branch below.
                mPathSound = AudioFileUtils.copyToFilesDir(getActivity(), currentPathSound, path);
                if (mPathSound != null) {
                    File file = new File(mPathSound);
                    nameForListError = file.getName();
                    AppData.editPref("mPathSound", mPathSound);

                    // The new file is played only when the custom sound was not already in use. In
                    // both cases the current sound then becomes 1111.
                    if(currentUseSound != 1111) {
                        AudioPlayer audioPlayer = new AudioPlayer();
                        audioPlayer.play(getActivity(), mPathSound);
                    }
                    currentUseSound = 1111;
                    AppData.editPref("currentUseSound", currentUseSound);

                    // Inserted at index 3, so the picker entry moves to 4. The whole list is then
                    // written to "newKeyError".
                    if(nameForListError != null)
                        list.add(3, nameForListError);

                    AppData.editPref("nameForListError", nameForListError);
                    adapterSpinner.notifyDataSetChanged();
                    Gson gson = new Gson();
                    String json = gson.toJson(list);
                    editor.putString("newKeyError", json);
                    editor.apply();

                    binding.spinnerError.setSelection(3);
                    usePositionError = 3;
                    AppData.editPref("usePositionError", 3);
                } else {
                    // The copy failed: the old path and name are restored, so the previous custom
                    // entry stays usable.
                    binding.spinnerError.setSelection(0);
                    Toast.makeText(getActivity(), R.string.failed_to_upload_file, Toast.LENGTH_LONG).show();
                    mPathSound = path;
                    String name = nameForListError;
                    if(name != null && !name.isEmpty()) {
                        list.add(3, nameForListError);
                    }
                }
            }
        } else if (requestCode == soundEnterCode) {
            // Same flow as the error sound, using listEnter, mPathEnterSound and 2222.
            if (resultCode != RESULT_OK || data == null) {
                binding.spinnerEnter.setSelection(0);
                Toast.makeText(getActivity(), R.string.sound_signal_is_not_selected, Toast.LENGTH_LONG).show();
                String name = nameForListEnter;
                if(name != null && !name.isEmpty()) {
                    listEnter.add(3, nameForListEnter);
                }
            } else {
                currentEnterPath = data.getData();
                String path = mPathEnterSound;
                mPathEnterSound = AudioFileUtils.copyToFilesDir(getActivity(), currentEnterPath, path);

                if (mPathEnterSound != null) {
                    File file = new File(mPathEnterSound);
                    nameForListEnter = file.getName();
                    AppData.editPref("mPathEnterSound", mPathEnterSound);
                    if(currentUseEnterSound != 2222) {
                        AudioPlayer audioPlayer = new AudioPlayer();
                        audioPlayer.play(getActivity(), mPathEnterSound);
                    }
                    currentUseEnterSound = 2222;
                    AppData.editPref("currentUseEnterSound", currentUseEnterSound);

                    if(nameForListEnter != null)
                        listEnter.add(3, nameForListEnter);

                    AppData.editPref("nameForListEnter", nameForListEnter);
                    adapterEnterSpinner.notifyDataSetChanged();
                    Gson gson = new Gson();
                    String json = gson.toJson(listEnter);
                    editorEnt.putString("newKeyEnter", json);
                    editorEnt.apply();

                    binding.spinnerEnter.setSelection(3);
                    usePositionEnter = 3;
                    AppData.editPref("usePositionEnter", 3);
                } else {
                    // The copy failed: the old enter path and name are restored at index 3.
                    binding.spinnerEnter.setSelection(0);
                    Toast.makeText(getActivity(), R.string.failed_to_upload_file, Toast.LENGTH_LONG).show();
                    mPathEnterSound = path;
                    if (nameForListEnter != null){
                        if (!nameForListEnter.isEmpty()) listEnter.add(3, nameForListEnter);
                    }
                }
            }
        }
    }

    /**
     * Called by its switch listener, including when turning log saving off sets the switch to
     * false.
     */
    public void processLogSaveSystemSwitch(boolean isChecked) {
        AppData.logSaveSystem = isChecked;
        AppData.editPref("logSaveSystem", AppData.logSaveSystem);
    }

    public void processLogSaveBarcodeSwitch(boolean isChecked) {
        AppData.logSaveBarcode = isChecked;
        AppData.editPref("logSaveBarcode", AppData.logSaveBarcode);
    }

    public void processLogSaveLicensingSwitch(boolean isChecked) {
        AppData.logSaveLicensing = isChecked;
        AppData.editPref("logSaveLicensing", AppData.logSaveLicensing);
    }

    public void processLogSaveSoapSwitch(boolean isChecked) {
        AppData.logSaveSoap = isChecked;
        AppData.editPref("logSaveSoap", AppData.logSaveSoap);
    }

    public void processLogSaveFormsSwitch(boolean isChecked) {
        AppData.logSaveForms = isChecked;
        AppData.editPref("logSaveForms", AppData.logSaveForms);
    }

    public void processLogSaveEventsSwitch(boolean isChecked) {
        AppData.logSaveEvents = isChecked;
        AppData.editPref("logSaveEvents", AppData.logSaveEvents);
    }

    /**
     * Asks the system for any audio content. The result comes back in onActivityResult with
     * soundCode.
     */
    private void openSoundFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, soundCode);
    }

    /**
     * Same as openSoundFile, but the result comes back with soundEnterCode.
     */
    private void openEnterSoundFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, soundEnterCode);
    }

    /**
     * Removes every run of whitespace. For example, " 1 5 " becomes "15".
     */
    public void deleteProbel(EditText editText) {
        String text = editText.getText().toString();
        if (text != null) {
            text = text.replaceAll("\\s+", "");
            editText.setText(text);
        }
    }

    @Override
    public void setScanMessage(String message){}

    // Если включен режим задания параметров из центра
    // поля и свитчи для изменения данных должны быть недоступны
    public void setFieldsEnabled() {
        // Only disables controls and never re-enables them. It runs in initView, so the starting
        // state already reflects centralized mode.
        if (isCentralParams){
            binding.settingsEditTextStatusDelay.setEnabled(false);
            binding.settingsEditTextTimeout.setEnabled(false);
            binding.settingsEditTextExchange.setEnabled(false);
            binding.switchLogSaveEvents.setEnabled(false);
            binding.switchLogSave.setEnabled(false);
            binding.switchLogSaveForms.setEnabled(false);
            binding.switchLogSaveSoap.setEnabled(false);
            binding.switchLogSaveLicensing.setEnabled(false);
            binding.switchLogSaveBarcode.setEnabled(false);
            binding.switchLogSaveSystem.setEnabled(false);
            binding.switchClearInputOnError.setEnabled(false);
            binding.switchClearInput.setEnabled(false);
            binding.switchVibrateOnError.setEnabled(false);
            binding.switchDisableSertSSL.setEnabled(false);
            binding.switchSoundActivation.setEnabled(false);
            binding.buttonSetPassword.setEnabled(false);
            binding.switchLogPeriod.setEnabled(false);
            // The label goes back to its original colour to match the disabled day-count field.
            binding.tvLogDayPeriod.setTextColor(oldColors);
            binding.settingsEditTextLogDayPeriod.setEnabled(false);
        }
    }

    // Отображение предупреждения, если включен режим централизованных настроек
    private void setSnackbar(){
        // LENGTH_LONG, because the text can wrap to up to five lines.
        final Snackbar snackbar = Snackbar.make(
                requireView(),
                R.string.settings_centralized_settings_enabled_warning,
                Snackbar.LENGTH_LONG
        );
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setMaxLines(5);
        // Moves the snackbar up by 56 dp, converted to pixels with the system density. For
        // example, a density of 2.0 gives -112 px.
        snackbarView.setTranslationY(-56 * Resources.getSystem().getDisplayMetrics().density);
        snackbar.show();
    }
}
