/*
 * Decides whether the device's barcode scanner should be driven through a vendor SDK and whether
 * scanner hardware is present. isSdkEnable matches the manufacturer against a fixed brand list and
 * excludes known scannerless models. checkHardwareSync tries system features, then installed
 * vendor packages, then brand and model name heuristics, stopping at the first that succeeds. One
 * shared instance is reached through getInstance, while the model checks are static and read Build
 * directly.
 */
package sellalix.ru.wms4client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;

public class SdkEnableChecker {
    /**
     * Lowercase names compared by exact equality in isSdkEnable, so the caller must pass a
     * lowercased manufacturer; "Zebra" would not match.
     */
    private String[] sdkBrands = {"honeywell", "hyatta", "urovo", "ubx",
            "pointmobile", "cipherlab", "zebra", "m3", "newland", "meferi",
            "smartpda", "mertech", "movfast"};

    private SdkEnableChecker() {
    }

    /**
     * Holder is initialised on first access, so the instance is created lazily and only once, by
     * Java class initialisation.
     */
    public static SdkEnableChecker getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isSdkEnable(String manufacturer) {
        return Arrays.asList(sdkBrands).contains(manufacturer) && !doesntHaveHardwareScannerByModel();
    }


    /**
     * Returns true when any of the three checks finds a scanner, and later checks run only if the
     * earlier ones failed. PackageManager is queried on the calling thread.
     */
    public boolean checkHardwareSync(Context c) {
        PackageManager pm = c.getPackageManager();
        boolean scannerFoundInSystemFeatures = Arrays.stream(new String[]{
                        // Zebra / TC
                        "com.zebra.feature.scanner",
                        "com.zebra.feature.imager",

                        // Honeywell / CT / EDA
                        "com.honeywell.feature.scanner",
                        "com.honeywell.feature.imager",

                        // Urovo
                        "com.urovo.feature.scanner",

                        // Cipherlab
                        "com.cipherlab.feature.scanner",

                        // Newland
                        "com.newland.feature.scanner",

                        // PointMobile
                        "com.pointmobile.feature.scanner",

                        // М3
                        "com.m3.feature.scanner",

                        // Smartpda
                        "com.smartpda.feature.scanner"
                })
                .anyMatch(pm::hasSystemFeature);

        boolean scannerFoundInPackages = false;
        if (!scannerFoundInSystemFeatures) {
            scannerFoundInPackages = Arrays.stream(new String[]{
                            "com.hyatta.scanner.service",     // Hyatta
                            "com.meferi.hardware",            // Meferi
                            "com.mertech.scan",               // MerTech
                            "com.smartpda.service"            // SmartPDA
                    })
                    .anyMatch(pkg -> {
                        // getPackageInfo throws when the package is not installed, and any
                        // exception is taken to mean the package is absent.
                        try {
                            pm.getPackageInfo(pkg, 0);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    });
        }

        // True if features or packages already matched, otherwise the model heuristic decides.
        return !(scannerFoundInSystemFeatures || scannerFoundInPackages)
                ? hasHardwareScannerByModel() : true;
    }

    /**
     * Список известных производителей и моделей,
     * для которых программная проверка Feature не покажет наличие сканера,
     * но железо есть.
     */
    public static boolean hasHardwareScannerByModel() {
        // Both checks use substring matching on lowercased Build values; e.g. manufacturer "Zebra
        // Technologies" with model "TC52" becomes "zebra technologies" and "tc52", which match.
        // The brand gate runs first, so a listed model from an unlisted maker gives false.
        String model = Build.MODEL.toLowerCase();
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        boolean hasScannerByBrand = manufacturer.contains("zebra") ||
                manufacturer.contains("honeywell") ||
                manufacturer.contains("urovo") ||
                manufacturer.contains("ubx") ||
                manufacturer.contains("newland") ||
                manufacturer.contains("m3") ||
                manufacturer.contains("pointmobile");

        if (!hasScannerByBrand) return false;

        // Подстраховка для моделей, если новый ТСД не сообщается о наличии сканер
        String[] scannerModels = {
                "tc51", "tc52", "tc57", "tc70", "tc72",
                "eda50", "eda51",
                "ct50", "ct60",
                "dt50", "dt60",
                "ul50", "ul60",
                // PointMobile
                "pm45", "pm55", "pm65",
                // M3
                "m3", "m3 mini",
                // Newland
                "nl-fs", "nl-hr"
        };

        return Arrays.stream(scannerModels).anyMatch(model::contains);


    }

    public static boolean doesntHaveHardwareScannerByModel() {
        String model = Build.MODEL.toLowerCase();

        // Модели без аппаратного сканера
        String[] scannerlessModels = {
                "me10"
        };

        // True only for a maker containing "meferi" with a model containing "me10"; isSdkEnable
        // uses it to veto SDK use.
        return isTsdVendor() && Arrays.stream(scannerlessModels).anyMatch(model::contains);


    }

    private static boolean isTsdVendor() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        return manufacturer.contains("meferi");
    }

    private static class Holder {
        static final SdkEnableChecker INSTANCE = new SdkEnableChecker();
    }
}
