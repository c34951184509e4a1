/*
 * Implements the about-screen binding. A static table maps each view id of fragment_about to a
 * slot in the array that mapBindings fills, and the constructor hands those slots to the
 * superclass in its parameter order. A Profile can be stored through setSettings or setVariable,
 * and a change report on it sets a dirty bit, yet executeBindings writes nothing into the views
 * and only clears the flags. Dirty state lives in mDirtyFlags, which is always touched under the
 * instance lock.
 */
package sellalix.ru.wms4client.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import sellalix.ru.wms4client.BR;
import sellalix.ru.wms4client.Profile;
import sellalix.ru.wms4client.R;

public class FragmentAboutBindingImpl extends FragmentAboutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slots 1 to 16 cover the views with ids and slot 0 is the root, so mapBindings needs an array
    // of 17.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.textView_title, 1);
    sViewsWithIds.put(R.id.linearlayout_header, 2);
    sViewsWithIds.put(R.id.imageView, 3);
    sViewsWithIds.put(R.id.iv_logo, 4);
    sViewsWithIds.put(R.id.iv_automation, 5);
    sViewsWithIds.put(R.id.iv_sitec, 6);
    sViewsWithIds.put(R.id.guideline, 7);
    sViewsWithIds.put(R.id.textView22, 8);
    sViewsWithIds.put(R.id.linearLayout_version, 9);
    sViewsWithIds.put(R.id.textView17, 10);
    sViewsWithIds.put(R.id.settingsEditTextBuild, 11);
    sViewsWithIds.put(R.id.linearLayout_id, 12);
    sViewsWithIds.put(R.id.textView18, 13);
    sViewsWithIds.put(R.id.settingsEditTextID, 14);
    sViewsWithIds.put(R.id.linearLayoutPortalLink, 15);
    sViewsWithIds.put(R.id.textViewPortalLink, 16);
  }

  @NonNull
  private final androidx.core.widget.NestedScrollView mboundView0;

  private long mDirtyFlags = -1;
  public FragmentAboutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private FragmentAboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Local field count 1 reserves slot 0 for the Profile, which onFieldChange handles; each
      // cast reads the slot its id maps to, for example guideline from bindings[7].
      super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.EditText) bindings[11]
            , (android.widget.EditText) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clearing the root's own tag and then setting the root tag ties this binding to the view,
        // so the binding can later be looked up from that root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x2, which is separate from bit 0x1 that onChangeSettings sets; either
                // bit makes hasPendingBindings true until executeBindings clears both.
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
        // Only stores the reference; no dirty bit is set and no rebind is requested here.
        this.mSettings = Settings;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the Profile slot; any other slot id reports no change.
                return onChangeSettings((Profile) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSettings(Profile Settings, int fieldId) {
        // Only BR._all marks bit 0x1 and returns true; other field ids leave the flags as they
        // are.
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
            mDirtyFlags = 0;
        }
    }
}
