/*
 * Gives typed access to the views of the fragment_addition layout, which is made up of switches,
 * spinners, text inputs, a button and labels, and carries an optional Profile variable that the
 * layout can bind to. All views arrive once through the constructor and are kept in final fields.
 * The Profile is written only through the abstract setSettings that a concrete binding implements,
 * and is read back with getSettings. Static inflate and bind overloads build an instance; the
 * short forms add DataBindingUtil.getDefaultComponent() and pass the call to the deprecated forms,
 * which call ViewDataBinding with R.layout.fragment_addition.
 */
package sellalix.ru.wms4client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;

public abstract class FragmentAdditionBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout LLSoundSettings;

  @NonNull
  public final MaterialButton buttonSetPassword;

  @NonNull
  public final LinearLayout linearLog;

  @NonNull
  public final LinearLayout linearLogPeriod;

  @NonNull
  public final EditText settingsEditTextExchange;

  @NonNull
  public final EditText settingsEditTextLogDayPeriod;

  @NonNull
  public final EditText settingsEditTextStatusDelay;

  @NonNull
  public final EditText settingsEditTextTimeout;

  @NonNull
  public final AppCompatSpinner spinnerEnter;

  @NonNull
  public final AppCompatSpinner spinnerError;

  /**
   * The thirteen Switch fields from here on share one type, so their checked state can be handled
   * through the common Switch and CompoundButton API.
   */
  @NonNull
  public final Switch switchClearInput;

  @NonNull
  public final Switch switchClearInputOnError;

  @NonNull
  public final Switch switchDisableSertSSL;

  @NonNull
  public final Switch switchLogPeriod;

  @NonNull
  public final Switch switchLogSave;

  @NonNull
  public final Switch switchLogSaveBarcode;

  @NonNull
  public final Switch switchLogSaveEvents;

  @NonNull
  public final Switch switchLogSaveForms;

  @NonNull
  public final Switch switchLogSaveLicensing;

  @NonNull
  public final Switch switchLogSaveSoap;

  @NonNull
  public final Switch switchLogSaveSystem;

  @NonNull
  public final Switch switchSoundActivation;

  @NonNull
  public final Switch switchVibrateOnError;

  @NonNull
  public final TextView textViewSettingsPasswordStatus;

  @NonNull
  public final TextView tvLogDayPeriod;

  @Bindable
  protected Profile mSettings;

  /**
   * Parameters follow the field names in character-code order, so LLSoundSettings, which starts
   * with uppercase letters, comes before buttonSetPassword; views are passed by position, so any
   * change to this list must be matched in every caller.
   */
  protected FragmentAdditionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout LLSoundSettings, MaterialButton buttonSetPassword, LinearLayout linearLog,
      LinearLayout linearLogPeriod, EditText settingsEditTextExchange,
      EditText settingsEditTextLogDayPeriod, EditText settingsEditTextStatusDelay,
      EditText settingsEditTextTimeout, AppCompatSpinner spinnerEnter, AppCompatSpinner spinnerError,
      Switch switchClearInput, Switch switchClearInputOnError, Switch switchDisableSertSSL,
      Switch switchLogPeriod, Switch switchLogSave, Switch switchLogSaveBarcode,
      Switch switchLogSaveEvents, Switch switchLogSaveForms, Switch switchLogSaveLicensing,
      Switch switchLogSaveSoap, Switch switchLogSaveSystem, Switch switchSoundActivation,
      Switch switchVibrateOnError, TextView textViewSettingsPasswordStatus,
      TextView tvLogDayPeriod) {
    // Superclass setup comes first; _localFieldCount sets how many observable slots it tracks, and
    // the view fields are assigned only afterwards.
    super(_bindingComponent, _root, _localFieldCount);
    this.LLSoundSettings = LLSoundSettings;
    this.buttonSetPassword = buttonSetPassword;
    this.linearLog = linearLog;
    this.linearLogPeriod = linearLogPeriod;
    this.settingsEditTextExchange = settingsEditTextExchange;
    this.settingsEditTextLogDayPeriod = settingsEditTextLogDayPeriod;
    this.settingsEditTextStatusDelay = settingsEditTextStatusDelay;
    this.settingsEditTextTimeout = settingsEditTextTimeout;
    this.spinnerEnter = spinnerEnter;
    this.spinnerError = spinnerError;
    this.switchClearInput = switchClearInput;
    this.switchClearInputOnError = switchClearInputOnError;
    this.switchDisableSertSSL = switchDisableSertSSL;
    this.switchLogPeriod = switchLogPeriod;
    this.switchLogSave = switchLogSave;
    this.switchLogSaveBarcode = switchLogSaveBarcode;
    this.switchLogSaveEvents = switchLogSaveEvents;
    this.switchLogSaveForms = switchLogSaveForms;
    this.switchLogSaveLicensing = switchLogSaveLicensing;
    this.switchLogSaveSoap = switchLogSaveSoap;
    this.switchLogSaveSystem = switchLogSaveSystem;
    this.switchSoundActivation = switchSoundActivation;
    this.switchVibrateOnError = switchVibrateOnError;
    this.textViewSettingsPasswordStatus = textViewSettingsPasswordStatus;
    this.tvLogDayPeriod = tvLogDayPeriod;
  }

  /**
   * Abstract, so the concrete binding decides how a new Profile is stored and whether the views
   * are refreshed.
   */
  public abstract void setSettings(@Nullable Profile settings);

  @Nullable
  public Profile getSettings() {
    // Null when no Profile has been set.
    return mSettings;
  }

  @NonNull
  public static FragmentAdditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Three-argument form: the default component is looked up here, and then the deprecated
    // overload inflates.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to pass the DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentAdditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // With a parent but attachToParent false, the parent only supplies layout parameters; with
    // attachToParent true, the root is added to the parent.
    return ViewDataBinding.<FragmentAdditionBinding>inflateInternal(inflater, R.layout.fragment_addition, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentAdditionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to pass the DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentAdditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller must add the returned root view itself.
    return ViewDataBinding.<FragmentAdditionBinding>inflateInternal(inflater, R.layout.fragment_addition, null, false, component);
  }

  @NonNull
  public static FragmentAdditionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to pass the DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentAdditionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_addition; the general bind result is cast
    // down to FragmentAdditionBinding.
    return (FragmentAdditionBinding)bind(component, view, R.layout.fragment_addition);
  }
}
