/*
 * Gives typed access to the views of the fragment_about layout and carries an optional Profile
 * variable that the layout can bind to. Views are received once through the constructor and kept
 * in final fields. The Profile is written only through the abstract setSettings, which a concrete
 * binding implements, and is read back with getSettings. Static inflate and bind overloads create
 * an instance; the short forms add DataBindingUtil.getDefaultComponent() and then call the
 * deprecated forms, which call into ViewDataBinding with R.layout.fragment_about.
 */
package sellalix.ru.wms4client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;

public abstract class FragmentAboutBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ConstraintLayout imageView;

  @NonNull
  public final ImageView ivAutomation;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivSitec;

  @NonNull
  public final LinearLayout linearLayoutId;

  @NonNull
  public final LinearLayout linearLayoutPortalLink;

  @NonNull
  public final LinearLayout linearLayoutVersion;

  @NonNull
  public final LinearLayout linearlayoutHeader;

  @NonNull
  public final EditText settingsEditTextBuild;

  @NonNull
  public final EditText settingsEditTextID;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final TextView textView22;

  @NonNull
  public final TextView textViewPortalLink;

  @NonNull
  public final TextView textViewTitle;

  @Bindable
  protected Profile mSettings;

  /**
   * Parameters follow the field names in character-code order, which is why linearLayoutVersion
   * comes before linearlayoutHeader; callers pass views by position, so a reordered or added view
   * must move in step with every caller.
   */
  protected FragmentAboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline, ConstraintLayout imageView, ImageView ivAutomation, ImageView ivLogo,
      ImageView ivSitec, LinearLayout linearLayoutId, LinearLayout linearLayoutPortalLink,
      LinearLayout linearLayoutVersion, LinearLayout linearlayoutHeader,
      EditText settingsEditTextBuild, EditText settingsEditTextID, TextView textView17,
      TextView textView18, TextView textView22, TextView textViewPortalLink,
      TextView textViewTitle) {
    // The superclass is set up first; _localFieldCount is the number of observable slots it
    // tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline = guideline;
    this.imageView = imageView;
    this.ivAutomation = ivAutomation;
    this.ivLogo = ivLogo;
    this.ivSitec = ivSitec;
    this.linearLayoutId = linearLayoutId;
    this.linearLayoutPortalLink = linearLayoutPortalLink;
    this.linearLayoutVersion = linearLayoutVersion;
    this.linearlayoutHeader = linearlayoutHeader;
    this.settingsEditTextBuild = settingsEditTextBuild;
    this.settingsEditTextID = settingsEditTextID;
    this.textView17 = textView17;
    this.textView18 = textView18;
    this.textView22 = textView22;
    this.textViewPortalLink = textViewPortalLink;
    this.textViewTitle = textViewTitle;
  }

  public abstract void setSettings(@Nullable Profile settings);

  @Nullable
  public Profile getSettings() {
    // Returns null when no Profile was set or when null was passed to setSettings.
    return mSettings;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to pass the DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Inflates fragment_about and returns its binding; with a parent but attachToParent false, the
    // parent only supplies layout parameters.
    return ViewDataBinding.<FragmentAboutBinding>inflateInternal(inflater, R.layout.fragment_about, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to pass the DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<FragmentAboutBinding>inflateInternal(inflater, R.layout.fragment_about, null, false, component);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object and is used by the
   * androidx.databinding library to pass the DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentAboutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_about; the general bind result is cast
    // down to this type.
    return (FragmentAboutBinding)bind(component, view, R.layout.fragment_about);
  }
}
