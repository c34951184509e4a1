/*
 * Keeps two edit texts and two switches of the barcode layout in step with an observable Profile.
 * setSettings and the property change callbacks set bits in mDirtyFlags under the instance lock
 * and request a rebind. executeBindings then takes and clears those bits, reads only the changed
 * properties and updates the matching views. Bit 5 (0x20) is set by invalidateAll and bit 0 by a
 * new profile. Both bits are in every mask, so either one refreshes all four views.
 */
package sellalix.ru.wms4client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sellalix.ru.wms4client.BR;
import sellalix.ru.wms4client.R;

public class FragmentBarcodeBindingImpl extends FragmentBarcodeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id only take slots 5 to 9. They follow the root at slot 0 and the four
        // bound views at slots 1 to 4, which is why mapBindings is sized 10.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout_root, 5);
        sViewsWithIds.put(R.id.spinner_ScannerType, 6);
        sViewsWithIds.put(R.id.llSettingsScanAction, 7);
        sViewsWithIds.put(R.id.llSettingsScanExtra, 8);
        sViewsWithIds.put(R.id.settingsScanMessage, 9);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView nestedScrollRoot;

    public FragmentBarcodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentBarcodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable local field is tracked: the Profile, registered at id 0 by setSettings.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[6]
            , (android.widget.Switch) bindings[4]
            , (android.widget.Switch) bindings[1]
            );
        // The root NestedScrollView at slot 0 is kept privately; the bound views' tags are then
        // cleared, and setRootTag links the root to this binding.
        this.nestedScrollRoot = (androidx.core.widget.NestedScrollView) bindings[0];
        this.nestedScrollRoot.setTag(null);
        this.settingsEditTextScanAction.setTag(null);
        this.settingsEditTextScanExtra.setTag(null);
        this.switchReplaceSpace.setTag(null);
        this.switchUseCamera.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 5 alone stands for a full refresh, since every mask in executeBindings
                // (0x23, 0x25, 0x29, 0x31) includes 0x20.
                mDirtyFlags = 0x20L;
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
        // Other ids return false.
        if (BR.settings == variableId) {
            setSettings((sellalix.ru.wms4client.Profile) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSettings(@Nullable sellalix.ru.wms4client.Profile Settings) {
        // Moves the listener to the new profile. With a null profile, the next pass sets both edit
        // texts to null text and turns both switches off.
        updateRegistration(0, Settings);
        this.mSettings = Settings;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.settings);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSettings((sellalix.ru.wms4client.Profile) object, fieldId);
        }
        return false;
    }
    // fieldId values are the generated BR ids of the bindable Profile properties
    private boolean onChangeSettings(sellalix.ru.wms4client.Profile Settings, int fieldId) {
        // BR._all sets bit 0, which every mask includes, so all four views refresh. Other ids
        // map to single properties; for example, BR.barcodeScanExtra sets 0x8, which only
        // mask 0x29 contains, so only the scan extra edit text is updated.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.useCamera) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.barcodeScanAction) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.barcodeScanExtra) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.replaceSpaceWith29) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Unlisted ids return false, so changes to properties this layout does not show trigger no
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear happen in one locked step, so changes that arrive during the view
        // updates set fresh bits for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean settingsReplaceSpaceWith29 = null;
        java.lang.String settingsBarcodeScanExtra = null;
        java.lang.String settingsBarcodeScanAction = null;
        boolean settingsUseCamera = false;
        sellalix.ru.wms4client.Profile settings = mSettings;

        // Example: 0x29 is 0x20 plus 0x8 plus 0x1. The scan extra is therefore read again after
        // invalidateAll, a new profile or a barcodeScanExtra change, and skipped otherwise.
        if ((dirtyFlags & 0x29L) != 0) {


                if (settings != null) {
                    // read settings.barcodeScanExtra
                    settingsBarcodeScanExtra = settings.getBarcodeScanExtra();
                }
        }
        // replaceSpaceWith29 stays null when settings is null, and safeUnbox turns that into false
        // before it reaches the switch.
        if ((dirtyFlags & 0x31L) != 0) {


                if (settings != null) {
                    // read settings.replaceSpaceWith29
                    settingsReplaceSpaceWith29 = settings.getReplaceSpaceWith29();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(settings.replaceSpaceWith29)
                settingsReplaceSpaceWith29 = androidx.databinding.ViewDataBinding.safeUnbox(settingsReplaceSpaceWith29);
        }
        if ((dirtyFlags & 0x25L) != 0) {


                if (settings != null) {
                    // read settings.barcodeScanAction
                    settingsBarcodeScanAction = settings.getBarcodeScanAction();
                }
        }
        if ((dirtyFlags & 0x23L) != 0) {
                // read settings.useCamera
                settingsUseCamera = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getUseCamera() : null);
        }
    // Writes use the same masks as the reads, so each view is set only in a pass where its value
    // was read.
    if ((dirtyFlags & 0x25L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextScanAction, settingsBarcodeScanAction);
    }
    if ((dirtyFlags & 0x29L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextScanExtra, settingsBarcodeScanExtra);
    }
    if ((dirtyFlags & 0x31L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchReplaceSpace, settingsReplaceSpaceWith29);
    }
    if ((dirtyFlags & 0x23L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchUseCamera, settingsUseCamera);
    }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settings
        flag 1 (0x2L): settings.useCamera
        flag 2 (0x4L): settings.barcodeScanAction
        flag 3 (0x8L): settings.barcodeScanExtra
        flag 4 (0x10L): settings.replaceSpaceWith29
        flag 5 (0x20L): null
    flag mapping end*/
}
