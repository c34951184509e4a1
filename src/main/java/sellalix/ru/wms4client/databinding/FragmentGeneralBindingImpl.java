/*
 * Wires the fragment_general views into a binding that stores a Profile but pushes nothing from it
 * to the views. The constructor finds the root and seven views, hands the seven to the base fields
 * and requests a first pass. setSettings only stores the profile, and executeBindings only clears
 * mDirtyFlags, so this class never sets any view's content.
 */
package sellalix.ru.wms4client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import sellalix.ru.wms4client.BR;
import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;

public class FragmentGeneralBindingImpl extends FragmentGeneralBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Every view is found by id and placed in slots 1 to 7, while slot 0 is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.textView, 1);
    sViewsWithIds.put(R.id.settingsSpinnerSettingsIDNew, 2);
    sViewsWithIds.put(R.id.deleteConnection, 3);
    sViewsWithIds.put(R.id.newConnection, 4);
    sViewsWithIds.put(R.id.buttonScanQR, 5);
    sViewsWithIds.put(R.id.buttonLoadFromFile, 6);
    sViewsWithIds.put(R.id.buttonScanNSD, 7);
  }
  // views
  @NonNull
  private final androidx.core.widget.NestedScrollView mboundView0;

  public FragmentGeneralBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 slots: the root plus the seven views listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private FragmentGeneralBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each array index must match the slot that view was given in sViewsWithIds, or a cast fails.
    super(bindingComponent, root, 1
      , (MaterialButton) bindings[6]
      , (MaterialButton) bindings[7]
      , (MaterialButton) bindings[5]
      , (ImageView) bindings[3]
      , (MaterialButton) bindings[4]
      , (AppCompatSpinner) bindings[2]
      , (TextView) bindings[1]
      );
    this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 marks a full refresh; executeBindings clears it without touching any view.
        mDirtyFlags = 0x2L;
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
    // Only BR.settings is accepted; any other id returns false.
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
    // Only stores the profile. It registers no watching, sets no dirty bit and requests no rebind.
    this.mSettings = Settings;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeSettings((Profile) object, fieldId);
    }
    return false;
  }
  private boolean onChangeSettings(Profile Settings, int fieldId) {
    // BR._all sets bit 0x1 and reports a change; every other id is ignored.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the bits makes hasPendingBindings return false until something sets a bit again.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): settings
      flag 1 (0x2L): null
    flag mapping end*/
}
