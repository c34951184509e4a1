/*
 * Keeps four edit texts and thirteen switches of one layout in step with a single observable
 * Profile held as settings. Replacing the profile, or a change to one of its tracked properties,
 * sets bits in mDirtyFlags and requests a rebind. executeBindings later takes those bits, clears
 * them, reads only the properties whose bits are set and pushes the values into the matching
 * views. Every read and write of mDirtyFlags happens under the instance lock, but the view updates
 * happen outside it. Bit 18 is set only by invalidateAll and forces every view to refresh.
 */
package sellalix.ru.wms4client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sellalix.ru.wms4client.BR;
import sellalix.ru.wms4client.R;

public class FragmentAdditionBindingImpl extends FragmentAdditionBinding {

    /**
     * No other layouts are included, so mapBindings binds only this layout's own views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that are found by id but carry no bound expression, giving them slots 18 to
        // 25. These follow the root at slot 0 and the seventeen bound views at slots 1 to 17.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.buttonSetPassword, 18);
        sViewsWithIds.put(R.id.textViewSettingsPasswordStatus, 19);
        sViewsWithIds.put(R.id.LL_SoundSettings, 20);
        sViewsWithIds.put(R.id.spinner_error, 21);
        sViewsWithIds.put(R.id.spinner_enter, 22);
        sViewsWithIds.put(R.id.linear_log, 23);
        sViewsWithIds.put(R.id.linear_log_period, 24);
        sViewsWithIds.put(R.id.tv_logDayPeriod, 25);
    }
    // views
    @NonNull
    private final android.widget.ScrollView scrollRoot;

    public FragmentAdditionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 26 covers slots 0 to 25: the root, the bound views and the id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private FragmentAdditionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument 1 is the count of observable local fields. The only one is the Profile,
        // registered at local field id 0 by setSettings and dispatched from onFieldChange. Each
        // cast must match the view type in the layout, or construction fails with a
        // ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[20]
            , (com.google.android.material.button.MaterialButton) bindings[18]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.EditText) bindings[17]
            , (android.widget.EditText) bindings[8]
            , (android.widget.EditText) bindings[15]
            , (android.widget.EditText) bindings[16]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[22]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[21]
            , (android.widget.Switch) bindings[2]
            , (android.widget.Switch) bindings[5]
            , (android.widget.Switch) bindings[1]
            , (android.widget.Switch) bindings[7]
            , (android.widget.Switch) bindings[6]
            , (android.widget.Switch) bindings[10]
            , (android.widget.Switch) bindings[14]
            , (android.widget.Switch) bindings[13]
            , (android.widget.Switch) bindings[11]
            , (android.widget.Switch) bindings[12]
            , (android.widget.Switch) bindings[9]
            , (android.widget.Switch) bindings[3]
            , (android.widget.Switch) bindings[4]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[25]
            );
        // The root ScrollView at slot 0 is kept here rather than passed to the superclass
        // constructor.
        this.scrollRoot = (android.widget.ScrollView) bindings[0];
        // Clears the markers that mapBindings used to locate the bound views. setRootTag then tags
        // the root so the binding can be found from it.
        this.scrollRoot.setTag(null);
        this.settingsEditTextExchange.setTag(null);
        this.settingsEditTextLogDayPeriod.setTag(null);
        this.settingsEditTextStatusDelay.setTag(null);
        this.settingsEditTextTimeout.setTag(null);
        this.switchClearInput.setTag(null);
        this.switchClearInputOnError.setTag(null);
        this.switchDisableSertSSL.setTag(null);
        this.switchLogPeriod.setTag(null);
        this.switchLogSave.setTag(null);
        this.switchLogSaveBarcode.setTag(null);
        this.switchLogSaveEvents.setTag(null);
        this.switchLogSaveForms.setTag(null);
        this.switchLogSaveLicensing.setTag(null);
        this.switchLogSaveSoap.setTag(null);
        this.switchLogSaveSystem.setTag(null);
        this.switchSoundActivation.setTag(null);
        this.switchVibrateOnError.setTag(null);
        setRootTag(root);
        // The field starts with every bit set. invalidateAll replaces that with bit 18 alone, and
        // every mask in executeBindings includes that bit, so the first pass fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 18 alone is enough because each mask in
                // executeBindings contains 0x40000, so it covers any bits that were set before.
                mDirtyFlags = 0x40000L;
        }
        // Schedules a later pass of executeBindings instead of binding immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own bits are checked, because there are no included layouts with
        // child bindings to ask. A true result means some change has not yet been consumed by
        // executeBindings.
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
        // Any other id is left alone and reported by returning false. A value of the wrong type
        // makes the cast throw.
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
        // Moves the property listener from the previous Profile to the new one at local field id
        // 0. A null profile only drops the old listener; after the next pass, the texts are
        // cleared and the switches are unchecked.
        updateRegistration(0, Settings);
        this.mSettings = Settings;
        synchronized(this) {
            // Bit 0 is part of every mask in executeBindings, so replacing the profile refreshes
            // all seventeen views.
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding are told the settings variable changed before the rebind is
        // requested.
        notifyPropertyChanged(BR.settings);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only registered observable, the Profile from setSettings. Any other
        // id returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeSettings((sellalix.ru.wms4client.Profile) object, fieldId);
        }
        return false;
    }
    // fieldId values are the generated BR ids of the bindable Profile properties
    private boolean onChangeSettings(sellalix.ru.wms4client.Profile Settings, int fieldId) {
        // BR._all sets bit 0, the same bit setSettings uses, so every view is refreshed. Each
        // other recognised id sets one bit that stands for a single property in the flag mapping.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.disableSertSSL) {
            synchronized(this) {
                    // Example: BR.disableSertSSL sets 0x2. Among the masks in executeBindings, only
                    // 0x40003 contains 0x2, so only the disableSertSSL switch is read and set
                    // again.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.clearInput) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.soundOnError) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.vibrateOnError) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.clearInputOnError) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.logSave) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.logPeriod) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.logKeepDayCount) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.logSaveSystem) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.logSaveBarcode) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.logSaveLicensing) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.logSaveSoap) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == BR.logSaveForms) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == BR.logSaveEvents) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == BR.statusDelay) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == BR.timeout) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == BR.exchangeTaskDelay) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        // An id outside this list leaves the flags untouched and returns false, so a change to a
        // property this layout does not show causes no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A change reported while the views are
        // being updated then sets new bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The locals start at null or false. When settings is null or a getter returns null, the
        // texts get null and the switches end unchecked, because safeUnbox turns a null Boolean
        // into false.
        java.lang.Boolean settingsLogSaveSystem = null;
        java.lang.String settingsTimeout = null;
        boolean settingsVibrateOnError = false;
        java.lang.String settingsStatusDelay = null;
        boolean settingsLogSave = false;
        boolean settingsLogSaveForms = false;
        boolean settingsLogSaveSoap = false;
        boolean settingsLogSaveLicensing = false;
        boolean settingsSoundOnError = false;
        boolean settingsDisableSertSSL = false;
        boolean settingsClearInput = false;
        boolean settingsLogSaveBarcode = false;
        java.lang.String settingsLogKeepDayCount = null;
        java.lang.String settingsExchangeTaskDelay = null;
        java.lang.Boolean settingsClearInputOnError = null;
        boolean settingsLogSaveEvents = false;
        boolean settingsLogPeriod = false;
        // The profile is read once into a local, so every view in this pass uses the same object
        // even if setSettings runs meanwhile.
        sellalix.ru.wms4client.Profile settings = mSettings;

        // Each mask joins one property bit with bit 0 (profile replaced) and bit 18
        // (invalidateAll). Example: 0x40201 is 0x40000 plus 0x200 plus 0x1, so logSaveSystem is
        // read again only after invalidateAll, a new profile or a change to that one property.
        if ((dirtyFlags & 0x40201L) != 0) {


                if (settings != null) {
                    // read settings.logSaveSystem
                    settingsLogSaveSystem = settings.getLogSaveSystem();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(settings.logSaveSystem)
                settingsLogSaveSystem = androidx.databinding.ViewDataBinding.safeUnbox(settingsLogSaveSystem);
        }
        // This and the later boolean reads fold the null check and safeUnbox into one expression.
        // The result is false both for a missing profile and for a null property.
        if ((dirtyFlags & 0x40011L) != 0) {
                // read settings.vibrateOnError
                settingsVibrateOnError = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getVibrateOnError() : null);
        }
        if ((dirtyFlags & 0x42001L) != 0) {
                // read settings.logSaveForms
                settingsLogSaveForms = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getLogSaveForms() : null);
        }
        if ((dirtyFlags & 0x40081L) != 0) {
                // read settings.logPeriod
                settingsLogPeriod = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getLogPeriod() : null);
        }
        // String properties go to setText as they are, without unboxing. A null timeout therefore
        // leaves the edit text showing no text, just as a missing profile does.
        if ((dirtyFlags & 0x50001L) != 0) {


                if (settings != null) {
                    // read settings.timeout
                    settingsTimeout = settings.getTimeout();
                }
        }
        if ((dirtyFlags & 0x40005L) != 0) {
                // read settings.clearInput
                settingsClearInput = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getClearInput() : null);
        }
        if ((dirtyFlags & 0x48001L) != 0) {


                if (settings != null) {
                    // read settings.statusDelay
                    settingsStatusDelay = settings.getStatusDelay();
                }
        }
        if ((dirtyFlags & 0x44001L) != 0) {
                // read settings.logSaveEvents
                settingsLogSaveEvents = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getLogSaveEvents() : null);
        }
        if ((dirtyFlags & 0x40801L) != 0) {
                // read settings.logSaveLicensing
                settingsLogSaveLicensing = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getLogSaveLicensing() : null);
        }
        if ((dirtyFlags & 0x40021L) != 0) {
                // read settings.clearInputOnError
                settingsClearInputOnError = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getClearInputOnError() : null);
        }
        if ((dirtyFlags & 0x40401L) != 0) {
                // read settings.logSaveBarcode
                settingsLogSaveBarcode = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getLogSaveBarcode() : null);
        }
        if ((dirtyFlags & 0x60001L) != 0) {


                if (settings != null) {
                    // read settings.exchangeTaskDelay
                    settingsExchangeTaskDelay = settings.getExchangeTaskDelay();
                }
        }
        if ((dirtyFlags & 0x41001L) != 0) {
                // read settings.logSaveSoap
                settingsLogSaveSoap = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getLogSaveSoap() : null);
        }
        if ((dirtyFlags & 0x40003L) != 0) {
                // read settings.disableSertSSL
                settingsDisableSertSSL = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getDisableSertSSL() : null);
        }
        if ((dirtyFlags & 0x40101L) != 0) {


                if (settings != null) {
                    // read settings.logKeepDayCount
                    settingsLogKeepDayCount = settings.getLogKeepDayCount();
                }
        }
        if ((dirtyFlags & 0x40041L) != 0) {
                // read settings.logSave
                settingsLogSave = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getLogSave() : null);
        }
        if ((dirtyFlags & 0x40009L) != 0) {
                // read settings.soundOnError
                settingsSoundOnError = androidx.databinding.ViewDataBinding.safeUnbox(settings != null ? settings.getSoundOnError() : null);
        }
    // Views are written in a second phase with the same masks as the reads, so a view is set only
    // in a pass where its value was read.
    if ((dirtyFlags & 0x60001L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextExchange, settingsExchangeTaskDelay);
    }
    if ((dirtyFlags & 0x40101L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextLogDayPeriod, settingsLogKeepDayCount);
    }
    if ((dirtyFlags & 0x48001L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextStatusDelay, settingsStatusDelay);
    }
    if ((dirtyFlags & 0x50001L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingsEditTextTimeout, settingsTimeout);
    }
    if ((dirtyFlags & 0x40005L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchClearInput, settingsClearInput);
    }
    if ((dirtyFlags & 0x40021L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchClearInputOnError, settingsClearInputOnError);
    }
    if ((dirtyFlags & 0x40003L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchDisableSertSSL, settingsDisableSertSSL);
    }
    if ((dirtyFlags & 0x40081L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLogPeriod, settingsLogPeriod);
    }
    if ((dirtyFlags & 0x40041L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLogSave, settingsLogSave);
    }
    if ((dirtyFlags & 0x40401L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLogSaveBarcode, settingsLogSaveBarcode);
    }
    if ((dirtyFlags & 0x44001L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLogSaveEvents, settingsLogSaveEvents);
    }
    if ((dirtyFlags & 0x42001L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLogSaveForms, settingsLogSaveForms);
    }
    if ((dirtyFlags & 0x40801L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLogSaveLicensing, settingsLogSaveLicensing);
    }
    if ((dirtyFlags & 0x41001L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLogSaveSoap, settingsLogSaveSoap);
    }
    if ((dirtyFlags & 0x40201L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLogSaveSystem, settingsLogSaveSystem);
    }
    if ((dirtyFlags & 0x40009L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchSoundActivation, settingsSoundOnError);
    }
    if ((dirtyFlags & 0x40011L) != 0) {
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchVibrateOnError, settingsVibrateOnError);
    }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settings
        flag 1 (0x2L): settings.disableSertSSL
        flag 2 (0x4L): settings.clearInput
        flag 3 (0x8L): settings.soundOnError
        flag 4 (0x10L): settings.vibrateOnError
        flag 5 (0x20L): settings.clearInputOnError
        flag 6 (0x40L): settings.logSave
        flag 7 (0x80L): settings.logPeriod
        flag 8 (0x100L): settings.logKeepDayCount
        flag 9 (0x200L): settings.logSaveSystem
        flag 10 (0x400L): settings.logSaveBarcode
        flag 11 (0x800L): settings.logSaveLicensing
        flag 12 (0x1000L): settings.logSaveSoap
        flag 13 (0x2000L): settings.logSaveForms
        flag 14 (0x4000L): settings.logSaveEvents
        flag 15 (0x8000L): settings.statusDelay
        flag 16 (0x10000L): settings.timeout
        flag 17 (0x20000L): settings.exchangeTaskDelay
        flag 18 (0x40000L): null
    flag mapping end*/
}
