/*
 * Exposes the views of the fragment_license layout as final fields: a test button, four text
 * fields and two switches, together with the bound Profile in mSettings. Instances come only from
 * the static inflate and bind factories. These pass fragment_license to the library's
 * inflateInternal or bind call. A subclass implements setSettings and decides how, or whether,
 * profile values reach these fields, since this class never writes to a view.
 */
package sellalix.ru.wms4client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;

@SuppressWarnings("unchecked")
public abstract class FragmentLicenseBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton licenseTestPingBtn;

  @NonNull
  public final EditText settingsEditTextLicPass;

  @NonNull
  public final EditText settingsEditTextLicPort;

  @NonNull
  public final EditText settingsEditTextLicServer;

  @NonNull
  public final EditText settingsEditTextLicUser;

  @NonNull
  public final Switch switchUseGRM;

  @NonNull
  public final Switch switchUseSLK;

  /**
   * Only a subclass's setSettings writes this field. getSettings returns it unchanged, so it is
   * null before any profile is stored.
   */
  @Bindable
  protected Profile mSettings;

  /**
   * Receives the seven views already looked up and cast; _localFieldCount is the number of
   * observable objects the binding may watch.
   */
  protected FragmentLicenseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton licenseTestPingBtn, EditText settingsEditTextLicPass,
      EditText settingsEditTextLicPort, EditText settingsEditTextLicServer,
      EditText settingsEditTextLicUser, Switch switchUseGRM, Switch switchUseSLK) {
    super(_bindingComponent, _root, _localFieldCount);
    this.licenseTestPingBtn = licenseTestPingBtn;
    this.settingsEditTextLicPass = settingsEditTextLicPass;
    this.settingsEditTextLicPort = settingsEditTextLicPort;
    this.settingsEditTextLicServer = settingsEditTextLicServer;
    this.settingsEditTextLicUser = settingsEditTextLicUser;
    this.switchUseGRM = switchUseGRM;
    this.switchUseSLK = switchUseSLK;
  }

  /**
   * Abstract so the implementation decides what storing a profile does to the views.
   */
  public abstract void setSettings(@Nullable Profile settings);

  @Nullable
  public Profile getSettings() {
    return mSettings;
  }

  @NonNull
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component, so this matches the four-argument overload
    // called with that default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the caller must attach the returned root itself, and root only
    // supplies layout parameters.
    return ViewDataBinding.<FragmentLicenseBinding>inflateInternal(inflater, R.layout.fragment_license, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root has no layout parameters until added.
    return ViewDataBinding.<FragmentLicenseBinding>inflateInternal(inflater, R.layout.fragment_license, null, false, component);
  }

  @NonNull
  public static FragmentLicenseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLicenseBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds if view was inflated from fragment_license.
    return (FragmentLicenseBinding)bind(component, view, R.layout.fragment_license);
  }
}
