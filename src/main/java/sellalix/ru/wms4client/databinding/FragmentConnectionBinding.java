/*
 * Exposes the views of the fragment_connection layout to code as final fields, together with the
 * bound Profile held in mSettings. Instances come only from the static inflate and bind factories.
 * Each factory ends in the library's inflateInternal or bind call with this layout. A concrete
 * subclass implements setSettings and decides how profile values reach the views, so this class
 * holds references but never writes to a view itself.
 */
package sellalix.ru.wms4client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;

@SuppressWarnings("unchecked")
public abstract class FragmentConnectionBinding extends ViewDataBinding {
  @NonNull
  public final Switch centralSettingSwitch;

  @NonNull
  public final Switch settingSwitchUseHTTPS;

  @NonNull
  public final EditText settingsEditTextBase;

  @NonNull
  public final EditText settingsEditTextPassword;

  @NonNull
  public final EditText settingsEditTextPort;

  @NonNull
  public final EditText settingsEditTextServer;

  @NonNull
  public final EditText settingsEditTextUser;

  @NonNull
  public final MaterialButton testPingBtn;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView tvSettingsPort;

  /**
   * Only the subclass's setSettings writes this field, and getSettings returns it unchanged, so it
   * stays null until a profile is set.
   */
  @Bindable
  protected Profile mSettings;

  /**
   * Every view arrives already looked up and cast by the subclass. _localFieldCount tells the base
   * class how many observable objects this binding may watch.
   */
  protected FragmentConnectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Switch centralSettingSwitch, Switch settingSwitchUseHTTPS, EditText settingsEditTextBase,
      EditText settingsEditTextPassword, EditText settingsEditTextPort,
      EditText settingsEditTextServer, EditText settingsEditTextUser, MaterialButton testPingBtn,
      TextView textView, TextView tvSettingsPort) {
    super(_bindingComponent, _root, _localFieldCount);
    this.centralSettingSwitch = centralSettingSwitch;
    this.settingSwitchUseHTTPS = settingSwitchUseHTTPS;
    this.settingsEditTextBase = settingsEditTextBase;
    this.settingsEditTextPassword = settingsEditTextPassword;
    this.settingsEditTextPort = settingsEditTextPort;
    this.settingsEditTextServer = settingsEditTextServer;
    this.settingsEditTextUser = settingsEditTextUser;
    this.testPingBtn = testPingBtn;
    this.textView = textView;
    this.tvSettingsPort = tvSettingsPort;
  }

  /**
   * Abstract because the implementation chooses whether replacing the profile also schedules a
   * refresh of the views.
   */
  public abstract void setSettings(@Nullable Profile settings);

  @Nullable
  public Profile getSettings() {
    return mSettings;
  }

  @NonNull
  public static FragmentConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component, so this behaves exactly like the four-argument
    // overload called with that default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the caller must add the returned root view to a parent itself. root
    // then only supplies layout parameters, per LayoutInflater's contract.
    return ViewDataBinding.<FragmentConnectionBinding>inflateInternal(inflater, R.layout.fragment_connection, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root view has no parent layout parameters
    // until someone adds it.
    return ViewDataBinding.<FragmentConnectionBinding>inflateInternal(inflater, R.layout.fragment_connection, null, false, component);
  }

  @NonNull
  public static FragmentConnectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConnectionBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view that is already inflated; the cast only holds if that view came from
    // fragment_connection.
    return (FragmentConnectionBinding)bind(component, view, R.layout.fragment_connection);
  }
}
