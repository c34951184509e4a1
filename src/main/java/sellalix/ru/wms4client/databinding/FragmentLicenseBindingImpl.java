/*
 * Binds the licence fields of a Profile object to a settings screen and keeps that screen up to
 * date as the profile changes. setSettings registers the profile in observer slot 0 and sets dirty
 * bit 0, and later property changes come back through onFieldChange, where onChangeSettings turns
 * each property id into one dirty bit. executeBindings takes and clears those bits under the
 * object lock, reads only the getters whose bits are set, and then writes text and enabled state
 * to the views. mDirtyFlags is the only state shared between these calls, and every access to it
 * is synchronized.
 */
package sellalix.ru.wms4client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sellalix.ru.wms4client.R;

public class FragmentLicenseBindingImpl extends FragmentLicenseBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The two switches get fixed slots 6 and 7 in the bindings array, so the superclass
        // receives them, but executeBindings never writes to them.
        sViewsWithIds.put(R.id.switch_UseSLK, 6);
        sViewsWithIds.put(R.id.switch_useGRM, 7);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;

    public FragmentLicenseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 slots are indices 0 to 7: the root scroll view at 0, the four text fields at 1 to
        // 4, the button at 5, and the switches at 6 and 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentLicenseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The value 1 is the number of observed fields, and it matches the single registration
        // slot 0 that setSettings uses.
        super(bindingComponent, root, 1
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.Switch) bindings[7]
            , (android.widget.Switch) bindings[6]
            );
        // The layout tags on the bound views are cleared once they have been mapped, so the views
        // no longer carry them.
        this.licenseTestPingBtn.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.settingsEditTextLicPass.setTag(null);
        this.settingsEditTextLicPort.setTag(null);
        this.settingsEditTextLicServer.setTag(null);
        this.settingsEditTextLicUser.setTag(null);
        setRootTag(root);
        // Runs last, after every view field has been assigned, so the first rebind can find all of
        // its targets.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 6 is included in every mask that executeBindings tests, so setting it alone
                // rewrites every view. For example, 0x40 & 0x45 is not 0, so the server text is
                // set again.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including bit 6 before the first bind has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 31: settings
        if (31 == variableId) {
            // Any other variable id leaves the binding unchanged and returns false.
            setSettings((sellalix.ru.wms4client.Profile) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSettings(@Nullable sellalix.ru.wms4client.Profile Settings) {
        // Moves observer slot 0 to the new profile, so its later property changes reach
        // onFieldChange with localFieldId 0. A null profile just leaves the slot empty.
        updateRegistration(0, Settings);
        this.mSettings = Settings;
        synchronized(this) {
            // Bit 0 appears in every read mask in executeBindings, so a new profile causes all
            // five values to be read again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered field, so any other id is ignored.
                return onChangeSettings((sellalix.ru.wms4client.Profile) object, fieldId);
        }
        return false;
    }
    /**
     * Property id 0 marks the whole profile as changed. Each of the five licence ids sets its own
     * bit, and an unknown id returns false, which means no rebind is requested.
     */
    private boolean onChangeSettings(sellalix.ru.wms4client.Profile Settings, int fieldId) {
        // whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // licenseUseSLK
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // licenseServer
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // licensePort
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // licenseLogin
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // licensePass
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock. A change that arrives while views are
        // being written then sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String settingsLicensePass = null;
        java.lang.String settingsLicensePort = null;
        // Stays false when the profile is null, because safeUnbox turns a null value into false
        // and the licence fields are then disabled.
        boolean integerUnboxsettingsLicenseUseSLK = false;
        sellalix.ru.wms4client.Profile settings = mSettings;
        java.lang.String settingsLicenseServer = null;
        java.lang.String settingsLicenseLogin = null;

        // 0x7f covers bits 0 to 6, so this skips all reads when nothing is dirty.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x45 is settings (0x1), licenseServer (0x4) and full invalidation (0x40). A change
            // to the port alone (0x8) therefore skips this getter.
            if (((dirtyFlags & 0x45L) != 0)) {
                    if (settings != null) {
                        // read settings.licenseServer
                        settingsLicenseServer = settings.getLicenseServer();
                    }
            }
            if (((dirtyFlags & 0x43L) != 0)) {
                    // read safeUnbox(settings.licenseUseSLK)
                    integerUnboxsettingsLicenseUseSLK = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getLicenseUseSLK() : null);
            }
            if (((dirtyFlags & 0x49L) != 0)) {
                    if (settings != null) {
                        // read settings.licensePort
                        settingsLicensePort = settings.getLicensePort();
                    }
            }
            if (((dirtyFlags & 0x51L) != 0)) {
                    if (settings != null) {
                        // read settings.licenseLogin
                        settingsLicenseLogin = settings.getLicenseLogin();
                    }
            }
            if (((dirtyFlags & 0x61L) != 0)) {
                    if (settings != null) {
                        // read settings.licensePass
                        settingsLicensePass = settings.getLicensePass();
                    }
            }
        }
        // The licenseUseSLK flag turns the test button and all four text fields on or off
        // together. The switches are not touched here.
        if ((dirtyFlags & 0x43L) != 0) {

            this.licenseTestPingBtn.setEnabled(integerUnboxsettingsLicenseUseSLK);
            this.settingsEditTextLicPass.setEnabled(integerUnboxsettingsLicenseUseSLK);
            this.settingsEditTextLicPort.setEnabled(integerUnboxsettingsLicenseUseSLK);
            this.settingsEditTextLicServer.setEnabled(integerUnboxsettingsLicenseUseSLK);
            this.settingsEditTextLicUser.setEnabled(integerUnboxsettingsLicenseUseSLK);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // A null password reaches the adapter as null when the profile is missing. Each of
            // these setText calls is guarded by the same mask that controlled its read above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextLicPass, settingsLicensePass);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextLicPort, settingsLicensePort);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextLicServer, settingsLicenseServer);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextLicUser, settingsLicenseLogin);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settings
        flag 1 (0x2L): settings.licenseUseSLK
        flag 2 (0x4L): settings.licenseServer
        flag 3 (0x8L): settings.licensePort
        flag 4 (0x10L): settings.licenseLogin
        flag 5 (0x20L): settings.licensePass
        flag 6 (0x40L): null
    flag mapping end*/
}
