/*
 * Keeps the fragment_connection views in step with a Profile: five text fields show its server,
 * port, base, user and password, and a click on the HTTPS switch is passed to the profile's
 * httpsOnClick. All pending work is one bit set, mDirtyFlags. setSettings and the watched
 * profile's change notifications set bits and ask for a rebind. executeBindings then takes and
 * clears the bits, re-reads only the getters whose masks match and writes those fields. Every read
 * or write of the bits happens under the instance lock.
 */
package sellalix.ru.wms4client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import sellalix.ru.wms4client.BR;
import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.generated.callback.OnClickListener;

public class FragmentConnectionBindingImpl extends FragmentConnectionBinding implements sellalix.ru.wms4client.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views without expressions are found by id and placed in slots 7 to 10. Slot 0 is the root,
    // and slots 1 to 6 hold the views that carry expressions.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.textView, 7);
    sViewsWithIds.put(R.id.centralSettingSwitch, 8);
    sViewsWithIds.put(R.id.tv_settingsPort, 9);
    sViewsWithIds.put(R.id.testPing_btn, 10);
  }
  // views
  @NonNull
  private final androidx.core.widget.NestedScrollView mboundView0;
  // listeners
  @Nullable
  private final android.view.View.OnClickListener mCallback1;

  public FragmentConnectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 11 is the size of the view array, slots 0 to 10, one per view this binding keeps.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private FragmentConnectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the number of watched objects, namely the profile as local field 0. Each array
    // index must match the slot that view was given, or a cast fails or a field points at the
    // wrong view.
    super(bindingComponent, root, 1
      , (Switch) bindings[8]
      , (Switch) bindings[3]
      , (EditText) bindings[4]
      , (EditText) bindings[6]
      , (EditText) bindings[2]
      , (EditText) bindings[1]
      , (EditText) bindings[5]
      , (MaterialButton) bindings[10]
      , (TextView) bindings[7]
      , (TextView) bindings[9]
      );
    this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
    // Once the array is built, the tags used to locate the bound views are reset to null.
    this.mboundView0.setTag(null);
    this.settingSwitchUseHTTPS.setTag(null);
    this.settingsEditTextBase.setTag(null);
    this.settingsEditTextPassword.setTag(null);
    this.settingsEditTextPort.setTag(null);
    this.settingsEditTextServer.setTag(null);
    this.settingsEditTextUser.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new OnClickListener(this, 1);
    // Sets bit 0x40, so the first pass attaches the click listener and fills every text field.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the bits rather than ORing them in, because 0x40 alone matches every mask in
        // executeBindings.
        mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.settings is accepted. Any other id leaves the binding untouched and returns
    // false.
    if (BR.settings == variableId) {
      setSettings((Profile) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSettings(@Nullable Profile Settings) {
    // Registers this profile as watched object 0, so its change notifications reach onFieldChange.
    updateRegistration(0, Settings);
    this.mSettings = Settings;
    synchronized(this) {
      // Bit 0x1 is in every text mask, so a new profile refreshes all five fields. It is not in
      // 0x40, so the listener is not attached again.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.settings);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only local field 0, the profile, is watched; any other id reports no change.
    switch (localFieldId) {
      case 0 :
        return onChangeSettings((Profile) object, fieldId);
    }
    return false;
  }
  private boolean onChangeSettings(Profile Settings, int fieldId) {
    // BR._all sets the same bit as replacing the profile, which refreshes all five fields.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.server) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == BR.port) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == BR.base) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == BR.user) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == BR.pass) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the bits in one locked step means a change arriving during this pass
      // sets fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String settingsUser = null;
    java.lang.String settingsServer = null;
    java.lang.String settingsBase = null;
    // Read once into a local, so the whole pass works from one profile even if setSettings runs
    // meanwhile.
    sellalix.ru.wms4client.Profile settings = mSettings;
    java.lang.String settingsPassword = null;
    java.lang.String settingsPort = null;

    // 0x7f covers all seven bits; when none is set, no getter is called.
    if ((dirtyFlags & 0x7fL) != 0) {



            // Mask 0x49 is 0x40, 0x8 and 0x1 together, so base is re-read after a full refresh, a
            // new profile or a base change. Example: if only field id 27 fired, the flags are 0x4,
            // so only the two 0x45 port branches run.
            if ((dirtyFlags & 0x49L) != 0) {
                    // With a null profile the string stays null, and the matching field is later
                    // given null text.
                    if (settings != null) {
                        // read settings.base
                        settingsBase = settings.getBase();
                    }
            }
            if ((dirtyFlags & 0x61L) != 0) {
                    if (settings != null) {
                        // read settings.pass
                        settingsPassword = settings.getPass();
                    }
            }
            if ((dirtyFlags & 0x43L) != 0) {
                    if (settings != null) {
                        // read settings.server
                        settingsServer = settings.getServer();
                    }
            }
            if ((dirtyFlags & 0x45L) != 0) {
                    if (settings != null) {
                        // read settings.port
                        settingsPort = settings.getPort();
                    }
            }
            if ((dirtyFlags & 0x51L) != 0) {
                    if (settings != null) {
                        // read settings.user
                        settingsUser = settings.getUser();
                    }
            }
    }
    if ((dirtyFlags & 0x40L) != 0) {

        // Only bit 0x40 attaches the listener. Because the click handler reads the current profile
        // itself, a later profile swap needs no re-attachment.
        this.settingSwitchUseHTTPS.setOnClickListener(mCallback1);
    }
    if ((dirtyFlags & 0x49L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextBase, settingsBase);
    }
    if ((dirtyFlags & 0x61L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextPassword, settingsPassword);
    }
    if ((dirtyFlags & 0x45L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextPort, settingsPort);
    }
    if ((dirtyFlags & 0x43L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextServer, settingsServer);
    }
    if ((dirtyFlags & 0x51L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextUser, settingsUser);
    }
  }
  // callback impls
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // localize variables for thread safety
    // settings != null
    boolean settingsJavaLangObjectNull = false;
    // settings
    sellalix.ru.wms4client.Profile settings = mSettings;



    // sourceId is not checked, since the only callback created uses id 1. With no profile set, the
    // click does nothing.
    settingsJavaLangObjectNull = (settings) != (null);
    if (settingsJavaLangObjectNull) {



      // The clicked switch view is passed through as the argument.
      settings.httpsOnClick(callbackArg_0);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): settings
      flag 1 (0x2L): settings.server
      flag 2 (0x4L): settings.port
      flag 3 (0x8L): settings.base
      flag 4 (0x10L): settings.user
      flag 5 (0x20L): settings.pass
      flag 6 (0x40L): null
    flag mapping end*/
}
