/*
 * Exposes the views of the fragment_general layout as final fields: five buttons or icons, a
 * spinner and a text view, plus the bound Profile in mSettings. Instances come only from the
 * static inflate and bind factories, which hand this layout to the library's inflateInternal or
 * bind. A subclass implements setSettings.
 */
package sellalix.ru.wms4client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

@SuppressWarnings("unchecked")
public abstract class FragmentGeneralBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton buttonLoadFromFile;

  @NonNull
  public final MaterialButton buttonScanNSD;

  @NonNull
  public final MaterialButton buttonScanQR;

  @NonNull
  public final ImageView deleteConnection;

  @NonNull
  public final MaterialButton newConnection;

  @NonNull
  public final AppCompatSpinner settingsSpinnerSettingsIDNew;

  @NonNull
  public final TextView textView;

  /**
   * Only the subclass's setSettings writes this field. getSettings returns it as is, so it is null
   * until a profile is stored.
   */
  @Bindable
  protected Profile mSettings;

  /**
   * The views arrive already looked up and cast by the subclass, and these fields are never
   * reassigned.
   */
  protected FragmentGeneralBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton buttonLoadFromFile, MaterialButton buttonScanNSD, MaterialButton buttonScanQR,
      ImageView deleteConnection, MaterialButton newConnection,
      AppCompatSpinner settingsSpinnerSettingsIDNew, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonLoadFromFile = buttonLoadFromFile;
    this.buttonScanNSD = buttonScanNSD;
    this.buttonScanQR = buttonScanQR;
    this.deleteConnection = deleteConnection;
    this.newConnection = newConnection;
    this.settingsSpinnerSettingsIDNew = settingsSpinnerSettingsIDNew;
    this.textView = textView;
  }

  /**
   * Abstract because the implementation decides what storing a profile means for the views.
   */
  public abstract void setSettings(@Nullable Profile settings);

  @Nullable
  public Profile getSettings() {
    return mSettings;
  }

  @NonNull
  public static FragmentGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The shorter overloads pass DataBindingUtil's default component, so only the deprecated forms
    // actually inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the caller must add the returned root to a parent itself.
    return ViewDataBinding.<FragmentGeneralBinding>inflateInternal(inflater, R.layout.fragment_general, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view has no layout parameters until it is added
    // somewhere.
    return ViewDataBinding.<FragmentGeneralBinding>inflateInternal(inflater, R.layout.fragment_general, null, false, component);
  }

  @NonNull
  public static FragmentGeneralBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGeneralBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds if view was inflated from fragment_general.
    return (FragmentGeneralBinding)bind(component, view, R.layout.fragment_general);
  }
}
