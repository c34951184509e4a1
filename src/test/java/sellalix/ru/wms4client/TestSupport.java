package sellalix.ru.wms4client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.nsd.NsdServiceInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sellalix.ru.wms4client.Work.MainActivity;

/** What the tests share: the stand-in servers in stubs/servers, the work screen's forms, dialogs, keys and menus, and waiting for worker threads. */
public final class TestSupport {

    /** The warehouse stand-in's SOAP port on 127.0.0.1 (its control API is on the same port). */
    public static final int WAREHOUSE_PORT = 8081;
    /** The licence stand-in's port on 127.0.0.1. */
    public static final int LICENCE_PORT = 9099;
    /** The stand-ins' host. */
    public static final String HOST = "127.0.0.1";

    private TestSupport() {
    }

    /** The application Robolectric created from the manifest (MainApplication). */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives this terminal its own id and points the current profile at the warehouse stand-in (base "Base") and its licence at the licence stand-in, through the setters the settings screen uses. */
    public static void pointAtStandIns() {
        Advanced.getID(app());
        AppData.profile.setHttps(false);
        AppData.profile.setServer(HOST);
        AppData.profile.setPort(String.valueOf(WAREHOUSE_PORT));
        AppData.profile.setBase("Base");
        AppData.profileLicense.setLicenseServer(HOST);
        AppData.profileLicense.setLicensePort(String.valueOf(LICENCE_PORT));
        AppData.buildLicURL();
    }

    /** Chooses the legacy licence route (the licence key asked of the warehouse by GetKey, which it refuses), as the settings switch does. */
    public static void useLegacyLicence() {
        AppData.profile.setLicenseUseSLK(false);
        AppData.profile.setLicenseUseGRM(false);
    }

    /** Restores the session flags that a new process starts with, since static state outlives a Robolectric test. */
    public static void freshSession() {
        AppData.isServiceCall = false;
        AppData.reconnectRequired = false;
        AppData.isFromSettings = true;
        AppData.isFirstCallStatusTsd = true;
        AppData.isOldMethods = true;
        AppData.activeTSD = true;
        AppData.isExit = true;
        AppData.tryReconnect = true;
        AppData.reconnectionTryCount = 0;
        AppData.controlIntercepted = false;
        AppData.ignoreBackPress = false;
        AppData.useLongOperation = false;
        AppData.localExceptionModel = null;
        AppData.soapEvent = null;
        AppData.soapFaultString = null;
        AppData.soapFaultStringDetails = "";
        AppData.userID = "";
        AppData.formID = "";
        AppData.operationName = "";
        AppData.message = "";
        AppData.signal = false;
        AppData.configurationVersion = "";
        AppData.UI_Focus = null;
        AppData.UI_Focus_Installed = false;
    }

    /** Makes FileProvider read its roots again: it keeps those of the first test's folders, and each test has new ones. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** A new session of the work screen against the stand-ins on the legacy licence route, with the device's battery broadcast. */
    public static void workSessionAtStandIns() {
        freshSession();
        pointAtStandIns();
        useLegacyLicence();
        sendBatteryBroadcast();
    }

    /** Sends the sticky battery broadcast a device keeps (charging, 80 %), which DeviceProperties reads for the heartbeat. */
    public static void sendBatteryBroadcast() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        app().sendStickyBroadcast(battery);
        BatteryManager manager = (BatteryManager) app().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
    }

    /** Runs the main looper, its clock keeping pace with real time, while worker threads work, until the condition holds; fails after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long end = start + timeoutMs;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - start));
            start = now;
            if (condition.getAsBoolean()) return;
            if (now > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The showing dialog whose texts contain the given text, or null. */
    public static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    /** Whether any dialog shown so far, showing or not, had the text. */
    public static boolean shownEver(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (texts(dialog.getWindow().getDecorView()).contains(text)) return true;
        }
        return false;
    }

    /** Waits for a showing dialog whose texts contain the given text and returns it. */
    public static Dialog waitForDialog(String text, long timeoutMs) {
        waitFor("a dialog with \"" + text + "\"", timeoutMs, () -> dialogWith(text) != null);
        return dialogWith(text);
    }

    /** The texts of the visible TextViews (buttons and fields included) under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Gets the session past the refused licence: waits for the legacy route's refusal (GetKey gave no key), then, in test code only, marks the licence obtained and presses the dialog's own "check licence" button, so the program reconnects by its own path. */
    public static void passRefusedLicence() {
        Dialog refusal = waitForDialog(app().getString(R.string.recconect_and_query_in_base).trim(), 20000);
        AppData.licenseObtained = true;
        press(refusal, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of a platform or AppCompat alert dialog and lets the screen handle it. */
    public static void press(Dialog dialog, int which) {
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that the work screen's form drew for the server's element of that name, or null. */
    public static View named(Activity screen, String name) {
        for (String key : AppData.UI_Elements.keySet()) {
            if (name.equals(AppData.UI_Elements.getAsString(key))) {
                View view = screen.findViewById(R.id.baseLinearLayout).findViewById(Integer.parseInt(key));
                if (view != null) return view;
            }
        }
        return null;
    }

    /** The first view of the class under the root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses and releases a key on the screen, as a keyboard or a terminal's keys do. */
    public static void key(Activity screen, int keyCode) {
        // Robolectric's Activity reports no focused view by itself; give it the one the window has
        shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView().findFocus());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Types the text into the form's field of that name and ends it with Enter, as a keyboard does. */
    public static void typeAndEnter(Activity screen, String name, String text) {
        EditText field = (EditText) named(screen, name);
        field.requestFocus();
        field.setText(text);
        key(screen, KeyEvent.KEYCODE_ENTER);
    }

    /** Waits until no server exchange runs and the work screen's form shows the text. */
    public static void waitForForm(Activity screen, String text) {
        View form = screen.findViewById(R.id.baseLinearLayout);
        waitFor("\"" + text + "\" on the form", 30000, () -> settled() && texts(form).contains(text));
    }

    /** Opens the work screen, gets past the refused licence and waits for the server's first form. */
    public static ActivityController<MainActivity> openFirstForm() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        passRefusedLicence();
        waitForForm(screen.get(), "Сервер: Склад (стенд)");
        return screen;
    }

    /** Signs in on the first form as ivanov (the name ended with Enter, then the sign-in button) and waits for the main menu. */
    public static void signIn(Activity screen) {
        typeAndEnter(screen, "Пользователь", "ivanov");
        named(screen, "Войти").performClick();
        waitForForm(screen, "Пользователь: ivanov");
    }

    /** Opens the work screen, gets past the refused licence, signs in and opens that form from the main menu. */
    public static ActivityController<MainActivity> openForm(String menuButton) {
        ActivityController<MainActivity> screen = openFirstForm();
        signIn(screen.get());
        named(screen.get(), menuButton).performClick();
        waitFor("the form of " + menuButton, 20000, () -> named(screen.get(), "Назад") != null && settled());
        idle();
        return screen;
    }

    /** No server exchange is running: the form drawn before GetNewData clears isServiceCall while the exchange still goes on, and redraws the form when it ends. */
    public static boolean settled() {
        return !AppData.isServiceCall && (AppData.soapEventDispatcher == null || !AppData.soapEventDispatcher.isAlive());
    }

    /** Opens a popup menu with its button and chooses the item with this title (a path of titles for a submenu). */
    public static void choose(Activity screen, int button, String... titles) {
        screen.findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        MenuItem item = null;
        for (String title : titles) {
            item = null;
            for (int i = 0; i < menu.size() && item == null; i++) {
                if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) item = menu.getItem(i);
            }
            if (item == null) throw new AssertionError("no menu item " + title);
            if (item.hasSubMenu()) menu = item.getSubMenu();
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    /** Closes the screen, then waits (10 s at most) until no other thread runs the app's code, so that no worker of this test reaches into the next one's state. */
    public static void close(ActivityController<? extends Activity> screen) {
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
        awaitWorkers();
    }

    /** Waits (10 s at most) until no thread but this one runs the app's code. */
    public static void awaitWorkers() {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (!workerRunning()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean workerRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("sellalix.ru.wms4client.")) return true;
            }
        }
        return false;
    }

    /** The file that the app's uncaught-exception handlers append to. */
    public static File crashLog() {
        return new File(app().getExternalFilesDir(null) + app().getString(R.string.crashDirectory), "crash.txt");
    }

    /** Gives the device a back camera with one output size. */
    public static void addBackCamera() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(back);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
    }

    /** A network service as NSD discovery reports it. */
    public static NsdServiceInfo service(String name, String type) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        return info;
    }

    /** A settings file's or QR code's JSON for a profile on the stand-ins (legacy licence route); options adds ",\"key\":value" pairs. */
    public static String settings(String profile, String options) {
        return "{\"profile\":\"" + profile + "\",\"server\":\"127.0.0.1\",\"https\":false,\"port\":\"8081\",\"base\":\"Base\","
                + "\"user\":\"admin\",\"pass\":\"admin\",\"licServer\":\"127.0.0.1\",\"licPort\":\"9099\","
                + "\"licLogin\":\"admin\",\"licPass\":\"admin\"" + options + "}";
    }

    /** GETs /_control/PATH from the warehouse stand-in and returns the JSON text. */
    public static String controlGet(String path) {
        return control("GET", path, null);
    }

    /** POSTs the JSON text to /_control/PATH of the warehouse stand-in and returns the JSON answer. */
    public static String controlPost(String path, String json) {
        return control("POST", path, json);
    }

    /** Sends DELETE /_control/PATH to the warehouse stand-in (clears a failure or task rule). */
    public static String controlDelete(String path) {
        return control("DELETE", path, null);
    }

    /** The warehouse stand-in's record of this terminal's calls of one operation, as JSON text ("[]" for none). */
    public static List<String> callsOf(String op) {
        String json = controlGet("calls?op=" + op);
        List<String> mine = new ArrayList<>();
        com.google.gson.JsonArray calls = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
        for (com.google.gson.JsonElement call : calls) {
            if (AppData.deviceID.equals(call.getAsJsonObject().get("imei").getAsString())) mine.add(call.toString());
        }
        return mine;
    }

    /** GETs a URL of a stand-in's control API and returns the text. */
    public static String get(String url) {
        return http("GET", url, null);
    }

    private static String control(String method, String path, String json) {
        return http(method, "http://" + HOST + ":" + WAREHOUSE_PORT + "/_control/" + path, json);
    }

    private static String http(String method, String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            if (status >= 400) throw new AssertionError(method + " " + url + ": " + status + " " + body);
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new AssertionError("stand-in control API " + url + ": " + e, e);
        }
    }
}
