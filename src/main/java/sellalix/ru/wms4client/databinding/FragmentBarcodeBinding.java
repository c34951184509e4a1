/*
 * Declares the typed view fields and the bindable settings Profile for the fragment_barcode
 * layout, together with the static entry points that create a binding for it. The inflate
 * overloads build the view tree from that layout and bind it, while bind attaches to a view
 * already inflated from it. The overloads without a component use DataBindingUtil's default
 * component. The abstract setSettings is left to the subclass, which must also keep mSettings
 * current so that getSettings returns it.
 */
package sellalix.ru.wms4client.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class FragmentBarcodeBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout linearLayoutRoot;
    @NonNull
    public final android.widget.LinearLayout llSettingsScanAction;
    @NonNull
    public final android.widget.LinearLayout llSettingsScanExtra;
    @NonNull
    public final android.widget.EditText settingsEditTextScanAction;
    @NonNull
    public final android.widget.EditText settingsEditTextScanExtra;
    @NonNull
    public final android.widget.TextView settingsScanMessage;
    @NonNull
    public final androidx.appcompat.widget.AppCompatSpinner spinnerScannerType;
    @NonNull
    public final android.widget.Switch switchReplaceSpace;
    @NonNull
    public final android.widget.Switch switchUseCamera;
    @Bindable
    protected sellalix.ru.wms4client.Profile mSettings;

    /**
     * Stores the views the subclass located. _localFieldCount tells the base class how many
     * observable fields it will track.
     */
    protected FragmentBarcodeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout linearLayoutRoot
        , android.widget.LinearLayout llSettingsScanAction
        , android.widget.LinearLayout llSettingsScanExtra
        , android.widget.EditText settingsEditTextScanAction
        , android.widget.EditText settingsEditTextScanExtra
        , android.widget.TextView settingsScanMessage
        , androidx.appcompat.widget.AppCompatSpinner spinnerScannerType
        , android.widget.Switch switchReplaceSpace
        , android.widget.Switch switchUseCamera
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.linearLayoutRoot = linearLayoutRoot;
        this.llSettingsScanAction = llSettingsScanAction;
        this.llSettingsScanExtra = llSettingsScanExtra;
        this.settingsEditTextScanAction = settingsEditTextScanAction;
        this.settingsEditTextScanExtra = settingsEditTextScanExtra;
        this.settingsScanMessage = settingsScanMessage;
        this.spinnerScannerType = spinnerScannerType;
        this.switchReplaceSpace = switchReplaceSpace;
        this.switchUseCamera = switchUseCamera;
    }
    public abstract void setSettings(@Nullable sellalix.ru.wms4client.Profile Settings);
    @Nullable
    public sellalix.ru.wms4client.Profile getSettings() {
        return mSettings;
    }

    @NonNull
    public static FragmentBarcodeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentBarcodeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentBarcodeBinding>inflateInternal(inflater, sellalix.ru.wms4client.R.layout.fragment_barcode, root, attachToRoot, component);
    }
    /**
     * With no parent, the inflated root gets no layout parameters from a container and is attached
     * nowhere.
     */
    @NonNull
    public static FragmentBarcodeBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentBarcodeBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<FragmentBarcodeBinding>inflateInternal(inflater, sellalix.ru.wms4client.R.layout.fragment_barcode, null, false, component);
    }
    @NonNull
    public static FragmentBarcodeBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentBarcodeBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The view is expected to be the root of a fragment_barcode layout, since the lookup
        // passes that layout id.
        return (FragmentBarcodeBinding)bind(component, view, sellalix.ru.wms4client.R.layout.fragment_barcode);
    }
}
