/*
 * Maps inflated layout resources to their binding classes for the data binding library. A layout
 * resource id is first turned into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. The
 * root view's tag is then checked against the expected tag string before the matching binding
 * implementation is built. getLayoutId does the reverse lookup from tag to resource id through
 * InnerLayoutIdLookup, and convertBrIdToString turns a binding property id into its name through
 * InnerBrLookup. collectDependencies lets the library also consult the base adapters mapper for
 * layouts and ids not listed here.
 */
package sellalix.ru.wms4client;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sellalix.ru.wms4client.databinding.ActivitySettingsBindingImpl;
import sellalix.ru.wms4client.databinding.FragmentAboutBindingImpl;
import sellalix.ru.wms4client.databinding.FragmentAdditionBindingImpl;
import sellalix.ru.wms4client.databinding.FragmentBarcodeBindingImpl;
import sellalix.ru.wms4client.databinding.FragmentConnectionBindingImpl;
import sellalix.ru.wms4client.databinding.FragmentGeneralBindingImpl;
import sellalix.ru.wms4client.databinding.FragmentLicenseBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * only mean "layout not handled here".
   */
  private static final int LAYOUT_ACTIVITYSETTINGS = 1;

  private static final int LAYOUT_FRAGMENTABOUT = 2;

  private static final int LAYOUT_FRAGMENTADDITION = 3;

  private static final int LAYOUT_FRAGMENTBARCODE = 4;

  private static final int LAYOUT_FRAGMENTCONNECTION = 5;

  private static final int LAYOUT_FRAGMENTGENERAL = 6;

  private static final int LAYOUT_FRAGMENTLICENSE = 7;

  /**
   * Keys are R.layout ids and values are the local constants above; the capacity of 7 matches the
   * seven layouts registered in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_about, LAYOUT_FRAGMENTABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_addition, LAYOUT_FRAGMENTADDITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_barcode, LAYOUT_FRAGMENTBARCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_connection, LAYOUT_FRAGMENTCONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_general, LAYOUT_FRAGMENTGENERAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_license, LAYOUT_FRAGMENTLICENSE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0, which skips the switch and reaches the final return null, so
    // the library can try another mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag is a hard error rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSETTINGS: {
          // Each case accepts only its exact tag string; for example, an activity_settings view
          // with any other tag throws IllegalArgumentException, which names the tag it received.
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUT: {
          if ("layout/fragment_about_0".equals(tag)) {
            return new FragmentAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADDITION: {
          if ("layout/fragment_addition_0".equals(tag)) {
            return new FragmentAdditionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_addition is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBARCODE: {
          if ("layout/fragment_barcode_0".equals(tag)) {
            return new FragmentBarcodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_barcode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONNECTION: {
          if ("layout/fragment_connection_0".equals(tag)) {
            return new FragmentConnectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_connection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGENERAL: {
          if ("layout/fragment_general_0".equals(tag)) {
            return new FragmentGeneralBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_general is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLICENSE: {
          if ("layout/fragment_license_0".equals(tag)) {
            return new FragmentLicenseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_license is invalid. Received: " + tag);
        }
      }
    }
    // Reached for unknown layout ids, where localizedLayoutId is 0.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before the lookup, since views[0] is read below.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no case for any of the seven layouts here, so a known layout id with a tagged
      // first view still ends in null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unregistered tag both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not registered in InnerBrLookup.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The only dependency is the base adapters mapper, which is consulted for layouts and ids this
    // mapper does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Property ids run from 0 to 40 in alphabetical order, with 0 reserved for "_all"; the capacity
   * of 41 matches the number of entries.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(41);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "barcodeScan");
      sKeys.put(2, "barcodeScanAction");
      sKeys.put(3, "barcodeScanExtra");
      sKeys.put(4, "base");
      sKeys.put(5, "checked");
      sKeys.put(6, "clearInput");
      sKeys.put(7, "clearInputOnError");
      sKeys.put(8, "disableSertSSL");
      sKeys.put(9, "exchangeTaskDelay");
      sKeys.put(10, "https");
      sKeys.put(11, "licenseLogin");
      sKeys.put(12, "licensePass");
      sKeys.put(13, "licensePort");
      sKeys.put(14, "licenseServer");
      sKeys.put(15, "licenseUseGRM");
      sKeys.put(16, "licenseUseSLK");
      sKeys.put(17, "logKeepDayCount");
      sKeys.put(18, "logPeriod");
      sKeys.put(19, "logSave");
      sKeys.put(20, "logSaveBarcode");
      sKeys.put(21, "logSaveEvents");
      sKeys.put(22, "logSaveForms");
      sKeys.put(23, "logSaveLicensing");
      sKeys.put(24, "logSaveSoap");
      sKeys.put(25, "logSaveSystem");
      sKeys.put(26, "pass");
      sKeys.put(27, "port");
      sKeys.put(28, "profile");
      sKeys.put(29, "replaceSpaceWith29");
      sKeys.put(30, "server");
      sKeys.put(31, "settings");
      sKeys.put(32, "soundOnError");
      sKeys.put(33, "statusDelay");
      sKeys.put(34, "timeout");
      sKeys.put(35, "url");
      sKeys.put(36, "useCamera");
      sKeys.put(37, "useKeyBoardEventScanner");
      sKeys.put(38, "useSDKScanner");
      sKeys.put(39, "user");
      sKeys.put(40, "vibrateOnError");
    }
  }

  /**
   * Backs getLayoutId. Its keys are the same tag strings that getDataBinder compares against, so
   * the two must be changed together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_settings_0", R.layout.activity_settings);
      sKeys.put("layout/fragment_about_0", R.layout.fragment_about);
      sKeys.put("layout/fragment_addition_0", R.layout.fragment_addition);
      sKeys.put("layout/fragment_barcode_0", R.layout.fragment_barcode);
      sKeys.put("layout/fragment_connection_0", R.layout.fragment_connection);
      sKeys.put("layout/fragment_general_0", R.layout.fragment_general);
      sKeys.put("layout/fragment_license_0", R.layout.fragment_license);
    }
  }
}
