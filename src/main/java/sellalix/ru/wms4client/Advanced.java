/*
 * Shared static helpers for the client app: they fill in the device id, build OkHttp clients, turn
 * HTTP and app codes into messages, play error and key-press sounds, check storage permission,
 * restart the app, debounce back presses and gate profile settings behind a password dialog. Most
 * of them read and write the global state in AppData: the connection profile, the flag that skips
 * TLS checks, the sound choices with their saved preferences, and the Resources used for message
 * text. AppData.profile, AppData.profileLicense, AppData.mResources and AppData.preferences must
 * be set before the methods that read them are called. Sound and dialog methods must run on a
 * thread that can show Toasts and dialogs.
 */
package sellalix.ru.wms4client;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import sellalix.ru.wms4client.Media.AudioPlayer;
import sellalix.ru.wms4client.Settings.ConverterSHA256;

public class Advanced {
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that first
     * initializes this class; isMultiClick schedules its delayed reset here.
     */
    private static final Handler handler = new Handler();
    /**
     * The last reset task posted by isMultiClick, kept so that the next call can remove it before
     * posting a new one.
     */
    private static Runnable runnable;

    /**
     * Reads Settings.Secure.ANDROID_ID and upper-cases it; getID uses it only when getIMEI gives
     * an empty string or "unknown".
     */
    private static String getAndroidID(Context ctx){
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
    }

    /**
     * Returns the telephony device id, a build serial, or an empty string; an empty result is the
     * signal that makes getID fall back to the Android id.
     */
    private static String getIMEI(Context ctx){
        // Without READ_PHONE_STATE the method returns "" at once and does not query
        // TelephonyManager.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            // A null id or "0" goes to the serial branch; a fifteen-zero id is turned into "" and
            // returned, so getID then uses the Android id instead.
            if (deviceId != null && !deviceId.equals("0")) {
                if (deviceId.equals("000000000000000"))
                    deviceId = "";
                return deviceId;
            } else {
                // From API 26 the serial comes from Build.getSerial(); older releases read the
                // Build.SERIAL field.
                if(Build.VERSION.SDK_INT >= 26) {
                    return Build.getSerial();
                }  else {
                    return Build.SERIAL;
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Sets AppData.deviceID and saves it to the "IMEI" preference; both branches write the same
     * key, so later code reads one value whichever source produced it.
     */
    public static void getID(Context ctx) {
        // On API 29 and above no hardware id is read: every call makes a new random UUID and
        // overwrites the saved one.
        if (Build.VERSION.SDK_INT >= 29) {
            AppData.deviceID = UUID.randomUUID().toString();
            AppData.editPref("IMEI",AppData.deviceID);
        } else {
            // Below API 29 the IMEI or serial is used unless it is "" or "unknown"; for example, a
            // device with no permission gets "" and so receives the Android id.
            String imei = getIMEI(ctx);
            if(imei.equals("") || imei.equals("unknown"))
                AppData.deviceID = getAndroidID(ctx);
            else
                AppData.deviceID = imei;

            AppData.editPref("IMEI",AppData.deviceID);
        }
    }

    /**
     * Builds a new AudioPlayer for each call and plays the raw resource with the given id.
     */
    public static void playSound ( Context context, int idResSound ) {
        AudioPlayer mp = new AudioPlayer();
        mp.play(context, idResSound);
    }

    /*Проверка строки на пустое значение, равное двум символам <>*/
    public static String correctEmptyString(String s) {
        // Maps null and the exact two-character text "<>" to ""; any other value, even " <>" with
        // a space, is returned unchanged.
        if (s == null)
        {
            s = "";
        }
        else if(s.equals("<>"))
        {
            s = "";
        }

        return s;
    }

    /**
     * Builds the client used with the license credentials and stores it in AppData.client rather
     * than returning it; timeouts are in seconds, and OkHttp treats 0 as no timeout.
     */
    public static void createClient(int connectTimeout, int writeTimeout, int readTimeout){
        // The interceptor takes the license login and password from AppData.profileLicense, not
        // the profile user and password that the other two builders use.
        AuthenticationInterceptor interceptor = new AuthenticationInterceptor(AppData.profileLicense.getLicenseLogin(), AppData.profileLicense.getLicensePass());

        // TLS checks are skipped only when the profile uses HTTPS and AppData.disableSertSSL is
        // set; every other combination takes the plain builder below.
        if(AppData.profile.https && AppData.disableSertSSL) {

            try {

                final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }
                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                } };

                // The TLS context is initialised with the manager whose check methods are empty,
                // and the verifier below returns true for every host name, so this client applies
                // no certificate chain or host name checks.
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                AppData.client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0])
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return true;
                            }
                        })
                        .addInterceptor(interceptor)
                        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                        .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                        .readTimeout(readTimeout, TimeUnit.SECONDS)
                        .build();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

        } else {
            // Default OkHttp TLS handling, with the same interceptor and the same three timeouts.
            AppData.client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * Same choice as createClient, but it authenticates with the profile user and password and
     * returns the client instead of storing it.
     */
    public static  OkHttpClient createWSDLClient(int connectTimeout, int writeTimeout, int readTimeout) {
        // AppData.profile.user and AppData.profile.pass are read once, when the client is built;
        // later profile changes need a new client.
        AuthenticationInterceptor interceptor = new AuthenticationInterceptor(AppData.profile.user, AppData.profile.pass);

        if (AppData.profile.https && AppData.disableSertSSL)
        {

            try {

                final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                }};

                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                OkHttpClient client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0])
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return true;
                            }
                        })
                        .addInterceptor(interceptor)
                        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                        .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                        .readTimeout(readTimeout, TimeUnit.SECONDS)
                        .build();

                return client;

            } catch (NoSuchAlgorithmException e) {

                e.printStackTrace();

            } catch (KeyManagementException e) {

                e.printStackTrace();

            }
            // Reached only when building the TLS context threw, so callers of the skip-checks path
            // can get null.
            return  null;
        } else {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .build();

            return client;
        }

    }

    /**
     * Unlike the other two builders, this one tests only AppData.disableSertSSL and ignores
     * AppData.profile.https, so the flag alone selects the skip-checks client even for plain HTTP
     * profiles.
     */
    public static  OkHttpClient createPortalClient(int connectTimeout, int writeTimeout, int readTimeout) {
        AuthenticationInterceptor interceptor = new AuthenticationInterceptor(AppData.profile.user, AppData.profile.pass);

        // With the flag off, the client uses OkHttp's default TLS handling and is returned at
        // once.
        if (!AppData.disableSertSSL) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .build();

            return client;
        }

        try {

            final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

            }};

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0])
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    })
                    .addInterceptor(interceptor)
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .build();

            return client;

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        } catch (KeyManagementException e) {

            e.printStackTrace();

        }
        // As in createWSDLClient, null comes back only when the TLS setup threw.
        return  null;

    }

    /**
     * Shorthand for the code-only case; the empty message never matches the certificate check.
     */
    public static String getErrorTextByCode(Integer code) {
        return getErrorTextByCodeAndMessage(code,"");
    }

    /**
     * Codes 401, 404, 408, 500 and 1000 use the app's own string resources; every other code goes
     * to the standard HTTP table, and if that has no entry the unknown-error text is followed by
     * the code. For example, 503 gives "Service Unavailable (503)" and 999 gives the unknown-error
     * text followed by "999". Both arguments must be non-null: code is unboxed and
     * message.contains is called on it.
     */
    public static String getErrorTextByCodeAndMessage(Integer code, String message) {

        Resources rm = AppData.mResources;

        // Filled only when the message names CertPathValidatorException, and used only in the 500
        // branch.
        String certExceptionMessage = "";

        // По сообщению определяем ошибку проверки цепочки сертификатов
        if(message.contains("CertPathValidatorException")) {

            certExceptionMessage = rm.getString(R.string.errors_certException);

        }

        // Codes tested here never reach getErrorTextByStandardCode, so 401, 404, 408 and 500
        // always use the app strings, not the table text.
        if(code == 401) {

            return rm.getString(R.string.errors_401);

        } else if(code == 404) {

            return rm.getString(R.string.errors_404);

        } else if(code == 408) {

            return rm.getString(R.string.errors_408);

        } else if(code == 500) {

            // For example, code 500 with a message naming CertPathValidatorException gives the 500
            // text, then the certificate text, then " (500)".
            return rm.getString(R.string.errors_500) + certExceptionMessage + " (500)";

        } else if(code == 1000) {

            return rm.getString(R.string.errors_1000);

        }

        else if (code == 1018) {

            // Code 1018 deliberately yields an empty string, which callers get instead of any
            // message.
            return "";

        } else {

            // Для стандартных кодов веб запросов
            String standardResponse = getErrorTextByStandardCode(code);

            // The table returns "" for codes it does not list, and that is what sends the call on
            // to the unknown-error text.
            if(!standardResponse.equals(""))
                return standardResponse;
        }

        // Reached for codes outside both the special cases and the standard table; the number is
        // appended right after the resource text.
        return rm.getString(R.string.errors_unknown) + code;

    }

    /**
     * Returns 0 for null or "", and otherwise parses strictly.
     */
    public static int stringToInt(String s) {
        if (s == null || s.isEmpty()) {
            return 0;
        } else {
            // Integer.parseInt throws NumberFormatException for text such as " 5" or "12a" and for
            // values outside the int range; nothing here catches it.
            return Integer.parseInt(s);
        }
    }

    /**
     * Vibrates once for 300 ms.
     */
    public static void Vibrate(Context ctx)
    {
        // From API 26 a one-shot effect with amplitude 10 on the 1 to 255 scale is used; older
        // releases call the millisecond overload, which has no amplitude.
        if (Build.VERSION.SDK_INT >= 26) {

            ((Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(300,10));

        } else {

            ((Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);

        }
    }

    /**
     * Plays the chosen error sound: the value 1111 in AppData.currentUseSound means the file at
     * AppData.mPathSound, 3333 means no sound, and any other value is played as a raw resource id.
     */
    public static void Alarm(Context context)
    {

        AudioPlayer mp = new AudioPlayer();

        // если выбранная пользователем мелодия недоступна, система использует стандартную мелодию
        if(AppData.currentUseSound == 1111){

            // When the chosen file has gone, the choice is reset and saved: the built-in
            // R.raw.error sound, list position 1, an empty name and the path "//". Because
            // currentUseSound is no longer 1111 after the reset, the same call goes on to play the
            // built-in sound in the else branch below.
            if(!new File(AppData.mPathSound).exists()){
                AppData.currentUseSound = R.raw.error;
                AppData.editPref("currentUseSound", AppData.currentUseSound);

                AppData.usePositionError = 1;
                AppData.editPref("usePositionError", AppData.usePositionError);

                AppData.nameForListError = "";
                AppData.mPathSound = "//";
                AppData.editPref("mPathSound", AppData.mPathSound);
                AppData.editPref("nameForListError", AppData.nameForListError);
            }
        }

        // Tested again because the reset above may just have changed the mode.
        if(AppData.currentUseSound == 1111){
            // Without storage permission, or with a null path, nothing plays and no message is
            // shown.
            if(checkPermissionForReadExternalStorage(context) && AppData.mPathSound != null){

                // isFile is false both for a missing path and for a directory; in either case a
                // short Toast is shown instead of playing.
                if(new File(AppData.mPathSound).isFile())
                    mp.play(context, AppData.mPathSound);
                else
                    Toast.makeText(context,"\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u043e\u0439 \u0437\u0432\u0443\u043a \u043e\u0448\u0438\u0431\u043a\u0438",Toast.LENGTH_SHORT).show();
            }
        }
        else if(AppData.currentUseSound!= 3333)
            mp.play(context, AppData.currentUseSound);
    }

    /**
     * Same flow as Alarm for the key-press sound: 2222 means the file at AppData.mPathEnterSound,
     * 4444 means silence, and any other value is a raw resource id.
     */
    public static void PlaySoundEnter(Context context)
    {

        AudioPlayer mp = new AudioPlayer();

        // если выбранная пользователем мелодия недоступна, система использует стандартную мелодию
        if(AppData.currentUseEnterSound == 2222){

            // A missing file resets the choice to R.raw.click, position 1, an empty name and the
            // path "//", saving each value, so the built-in click plays in this same call.
            if(!new File(AppData.mPathEnterSound).exists()){
                AppData.currentUseEnterSound = R.raw.click;
                AppData.editPref("currentUseEnterSound", AppData.currentUseEnterSound);

                AppData.usePositionEnter = 1;
                AppData.editPref("usePositionEnter", AppData.usePositionEnter);

                AppData.nameForListEnter = "";
                AppData.mPathEnterSound = "//";
                AppData.editPref("mPathEnterSound", AppData.mPathEnterSound);
                AppData.editPref("nameForListEnter", AppData.nameForListEnter);
            }
        }

        // Checked again after the possible reset; the file is played only with storage permission,
        // a non-null path and a regular file.
        if(AppData.currentUseEnterSound == 2222){
            if(checkPermissionForReadExternalStorage(context) && AppData.mPathEnterSound != null) {

                if(new File(AppData.mPathEnterSound).isFile())
                    mp.play(context, AppData.mPathEnterSound);
                else
                    Toast.makeText(context,"\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u043e\u0439 \u0437\u0432\u0443\u043a \u043d\u0430\u0436\u0430\u0442\u0438\u044f",Toast.LENGTH_SHORT).show();
            }
        }
        else if(AppData.currentUseEnterSound!= 4444)
            mp.play(context, AppData.currentUseEnterSound);
    }

    // Проверка есть ли разрешение на чтение внешнего хранилища.
    public static boolean checkPermissionForReadExternalStorage(Context context) {

        // From API 29 this reports true without asking the system.
        if(Build.VERSION.SDK_INT >= 29) return true;

        // Below API 29 the answer is simply whether READ_EXTERNAL_STORAGE has been granted.
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (result != PackageManager.PERMISSION_GRANTED) {

            return false;

        } else {

            return true;

        }
    }

    // Проигрывание звука AppData.sound из папки sounds
    public static void PlayAllSounds(Context context) {
        // Plays AppData.sound from a "sounds" folder under the directory named by the
        // crashDirectory string resource; nothing happens when the folder, the name or the file is
        // missing.
        AudioPlayer mp = new AudioPlayer();

        File sdCard = null;
        File dir = null;
        String path_music = "";

        // API 29 and above use the app-specific external files directory; older releases use a
        // fixed "/storage/emulated/0" prefix for the file path.
        if(Build.VERSION.SDK_INT >= 29) {
            sdCard = context.getExternalFilesDir(null);
            path_music = sdCard.getAbsolutePath() + AppData.mResources.getString(R.string.crashDirectory) + "/sounds/" + AppData.sound;
            dir = new File(sdCard.getAbsolutePath() + AppData.mResources.getString(R.string.crashDirectory) + "/sounds");
        } else {
            // In this branch the file path has the fixed prefix while the folder check uses
            // Environment.getExternalStorageDirectory(), so the two agree only when that directory
            // is "/storage/emulated/0".
            path_music = "/storage/emulated/0" + AppData.mResources.getString(R.string.crashDirectory) + "/sounds/" + AppData.sound;
            sdCard = Environment.getExternalStorageDirectory();
            dir = new File(sdCard.getAbsolutePath() + AppData.mResources.getString(R.string.crashDirectory) + "/sounds");
        }

        // The folder must exist and the name must be non-null; string concatenation would
        // otherwise have put "null" into path_music.
        if(dir.exists()){

            if(AppData.sound != null) {
                if (new File(path_music).isFile()) {
                    mp.play(context, path_music);
                }
            }
        }
    }

    //Выполняет рестарт приложения
    public static void triggerRebirth(Context context) {

        // A null context, a null PackageManager or a missing launch intent all end the method
        // quietly without restarting.
        if (context != null) {

            try {

                PackageManager packageManager = context.getPackageManager();

                if (packageManager != null) {

                    // The launch intent for this package opens the app's main entry activity.
                    Intent mStartActivity = packageManager.getLaunchIntentForPackage(context.getPackageName());

                    if (mStartActivity != null) {

                        // CLEAR_TOP is added so that an existing copy of the launch activity is
                        // reused and the activities above it are removed.
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.getApplicationContext().startActivity(mStartActivity);
                        // The process ends right after the start request, so code after this call
                        // never runs on the success path.
                        System.exit(0);

                    }
                }
            } catch (Exception e) {

                // Any exception from the lookup or from starting the activity is logged here, and
                // then the process keeps running.
                e.printStackTrace();
                Log.e("restart", "Could not Restart");

            }
        }
    }

    /**
     * Returns true while AppData.ignoreBackPress is set, so the caller can drop repeated back
     * presses. Each such call cancels the pending reset and posts a new one, so a stream of
     * presses keeps the window open until one second after the last one. This method never sets
     * the flag to true itself; the caller must do that.
     */
    public static boolean isMultiClick() {
        if (AppData.ignoreBackPress) {

            // Removing first keeps at most one reset pending; without it, an older task could
            // clear the flag before the newest one-second window ends.
            handler.removeCallbacks(runnable);

            // через секунду снова разрешаем обработку нажатия назад
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    AppData.ignoreBackPress = false;
                }
            }, 1000);

            return true;

        } else {

            // When the flag is already clear, any pending reset is cancelled and the press is
            // reported as a single click.
            handler.removeCallbacks(runnable);

        }

        return false;
    }

    // метод показа диалоога ввода пароля. для разблокировки настрочек профиля
    public static void showPasswordConfirmDialog(Context context,
                                                 final String profile,
                                                 final PasswordDialogAction passwordDialogAction) {

        // The stored value is a SHA-256 text saved under "settingsPassword" followed by the
        // profile name, and it is also copied into AppData.settingsPassword for
        // processPasswordActionDone to compare against.
        AppData.settingsPassword = AppData.preferences.getString("settingsPassword" + profile, "");

        // An empty stored value means no password is set for the profile, so the dialog is skipped
        // and the else branch grants access at once.
        if (!AppData.settingsPassword.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.activity_settings_dialog_title_password));
            builder.setMessage(context.getString(R.string.activity_settings_dialog_message_confirm_password) + " " + profile);

            View viewInflated = LayoutInflater.from(context).inflate(R.layout.dialog_enter_password  , null);
            final EditText password = viewInflated.findViewById(R.id.et_password);

            builder.setView(viewInflated);

            // обработчик кнопки OK назначается в OnShowListener
            builder.setPositiveButton(context.getString(R.string.activity_settings_dialog_password_ok), null);
            // The negative button calls cancel rather than dismiss, so it goes through the
            // OnCancelListener below, just as the back key and a tap outside the dialog do.
            builder.setNegativeButton(context.getString(R.string.activity_settings_dialog_password_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }
            });
            // passwordDialogAction.onCancel runs only on cancellation; the dismiss after a correct
            // password does not call it.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    passwordDialogAction.onCancel();

                }
            });

            final AlertDialog dialog = builder.create();

            final Context finalContext = context;
            // The keyboard's Done action runs the same check as the OK button, so the user can
            // confirm without tapping it.
            password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        processPasswordActionDone(password, finalContext, profile, passwordDialogAction, dialog);
                        return true;
                    }
                    return false;
                }
            });

            // The OK handler is attached after the dialog is shown, because getButton returns the
            // button only then; a click on it then runs the check and does not close the dialog on
            // its own.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // check de password; el dialogo se cierra solo cuando todo ha sido un éxito
                            processPasswordActionDone(password, finalContext, profile, passwordDialogAction, dialog);
                        }
                    });
                }
            });
            dialog.show();
        }
        else
        {
            // With no password stored, the profile is marked verified and onPositive runs at once,
            // with no dialog.
            AppData.verifiedProfile = profile;
            passwordDialogAction.onPositive();
        }
    }

    /**
     * Checks the typed password against AppData.settingsPassword, which showPasswordConfirmDialog
     * loaded; on a mismatch or empty input it shows a Toast and leaves the dialog open.
     */
    private static void processPasswordActionDone(EditText password,
                                                  Context context,
                                                  String profile,
                                                  PasswordDialogAction passwordDialogAction,
                                                  AlertDialog dialog) {
        String passwordEncrypted = "";
        ConverterSHA256 converterSHA256 = new ConverterSHA256();


        // Empty input is rejected before hashing, so an empty entry never reaches the comparison.
        if (password.getText().toString().equals(""))
            Toast.makeText(context, context.getString(R.string.activity_settings_dialog_check_password_empty), Toast.LENGTH_SHORT).show();
        else {

            // Only the SHA-256 text of the input is compared; the stored value must therefore have
            // been produced by the same ConverterSHA256.
            passwordEncrypted = converterSHA256.convert(password.getText().toString());

            if(!passwordEncrypted.equals(AppData.settingsPassword))
                Toast.makeText(context, context.getString(R.string.activity_settings_dialog_password_incorrect), Toast.LENGTH_SHORT).show();
            else {
                // On a match the profile is marked verified before onPositive runs, so the
                // callback can already read AppData.verifiedProfile, and only then is the dialog
                // closed.
                AppData.verifiedProfile = profile;
                passwordDialogAction.onPositive();
                dialog.dismiss();
            }
        }
    }

    public static void showShortToast(Context context, String text){
        Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text){
        Toast.makeText(context,text,Toast.LENGTH_LONG).show();
    }

    /**
     * Callback for showPasswordConfirmDialog: onPositive runs when no password is stored or the
     * right one is typed, onCancel when the dialog is cancelled.
     */
    public interface PasswordDialogAction{
        void onPositive();
        void onCancel();
    }

    /*
        Текст для стандартных кодов http ответов
     */
    public static String getErrorTextByStandardCode(int code) {

        // Returns a fixed label ending with the code in brackets for each listed status, and ""
        // for any code not listed, such as 420 or 999; getErrorTextByCodeAndMessage relies on that
        // empty result.
        if (code == 100) {

            return "Continue (100)";

        } else if (code == 101) {

            return "Switching Protocols (101)";

        } else if (code == 102) {

            return "Processing (102)";

        } else if (code == 200) {

            return "OK (200)";

        } else if (code == 201) {

            return "Created (201)";

        } else if (code == 202) {

            return "Accepted (202)";

        } else if (code == 203) {

            return "Non-Authoritative Information (203)";

        } else if (code == 204) {

            return "No Content (204)";

        } else if (code == 205) {

            return "Reset Content (205)";

        } else if (code == 206) {

            return "Partial Content (206)";

        } else if (code == 207) {

            return "Multi-Status (207)";

        } else if (code == 208) {

            return "Already Reported (208)";

        } else if (code == 226) {

            return "IM Used (226)";

        } else if (code == 300) {

            return "Multiple Choices (300)";

        } else if (code == 301) {

            return "Moved Permanently (301)";

        } else if (code == 302) {

            return "Moved Temporarily (302)";

        } else if (code == 303) {

            return "See Other (303)";

        } else if (code == 304) {

            return "Not Modified (304)";

        } else if (code == 305) {

            return "Use Proxy (305)";

        } else if (code == 306) {

            return "\u0437\u0430\u0440\u0435\u0437\u0435\u0440\u0432\u0438\u0440\u043e\u0432\u0430\u043d\u043e. (306)";

        } else if (code == 307) {

            return "Temporary Redirect (307)";

        } else if (code == 308) {

            return "Permanent Redirect (308)";

        } else if (code == 400) {

            return "Bad Request (400)";

        } else if (code == 401) {

            return "Unauthorized (401)";

        } else if (code == 402) {

            return "Payment Required (402)";

        } else if (code == 403) {

            return "Forbidden (403)";

        } else if (code == 404) {

            return "Not Found (404)";

        } else if (code == 405) {

            return "Method Not Allowed (405)";

        } else if (code == 406) {

            return "Not Acceptable (406)";

        } else if (code == 407) {

            return "Proxy Authentication Required (407)";

        } else if (code == 408) {

            return "Request Timeout (408)";

        } else if (code == 409) {

            return "Conflict (409)";

        } else if (code == 410) {

            return "Gone (410)";

        } else if (code == 411) {

            return "Length Required (411)";

        } else if (code == 412) {

            return "Precondition Failed (412)";

        } else if (code == 413) {

            return "Payload Too Large (413)";

        } else if (code == 414) {

            return "URI Too Long (414)";

        } else if (code == 415) {

            return "Unsupported Media Type (415)";

        } else if (code == 416) {

            return "Range Not Satisfiable (416)";

        } else if (code == 417) {

            return "Expectation Failed (417)";

        } else if (code == 418) {

            return "I\u2019m a teapot (418)";

        } else if (code == 419) {

            return "Authentication Timeout (not in RFC 2616) (419)";

        } else if (code == 421) {

            return "Misdirected Request. (421)";

        } else if (code == 422) {

            return "Unprocessable Entity (422)";

        } else if (code == 423) {

            return "Locked (423)";

        } else if (code == 424) {

            return "Failed Dependency (424)";

        } else if (code == 426) {

            return "Upgrade Required (426)";

        } else if (code == 428) {

            return "Precondition Required (428)";

        } else if (code == 429) {

            return "Too Many Requests (429)";

        } else if (code == 431) {

            return "Request Header Fields Too Large (431)";

        } else if (code == 449) {

            return "Retry With (449)";

        } else if (code == 451) {

            return "Unavailable For Legal Reasons (451)";

        } else if (code == 499) {

            return "Client Closed Request (499)";

        } else if (code == 500) {

            return "Internal Server Error (500)";

        } else if (code == 501) {

            return "Not Implemented (501)";

        } else if (code == 502) {

            return "Bad Gateway (502)";

        } else if (code == 503) {

            return "Service Unavailable (503)";

        } else if (code == 504) {

            return "Gateway Timeout (504)";

        } else if (code == 505) {

            return "HTTP Version Not Supported (505)";

        } else if (code == 506) {

            return "Variant Also Negotiates (506)";

        } else if (code == 507) {

            return "Insufficient Storage (507)";

        } else if (code == 508) {

            return "Loop Detected (508)";

        } else if (code == 509) {

            return "Bandwidth Limit Exceeded (509)";

        } else if (code == 510) {

            return "Not Extended (510)";

        } else if (code == 511) {

            return "Network Authentication Required (511)";

        } else if (code == 520) {

            return "Unknown Error (520)";

        } else if (code == 521) {

            return "Web Server Is Down (521)";

        } else if (code == 522) {

            return "Connection Timed Out (522)";

        } else if (code == 523) {

            return "Origin Is Unreachable (523)";

        } else if (code == 524) {

            return "A Timeout Occurred (524)";

        } else if (code == 525) {

            return "SSL Handshake Failed (525)";

        } else if (code == 526) {

            return "Invalid SSL Certificate (526)";

        }

        // An empty string here means the code is not in the table.
        return "";
    }

    /**
     * Turns an Android key code into a fixed number written as text: F1 to F12, digits, letters,
     * Enter, Back, the up and down D-pad keys and the left and right Ctrl, Alt and Shift keys each
     * have their own value.
     */
    public static String getKeyChar(int keyCode)
    {
        // For example, KEYCODE_F1 gives "112", KEYCODE_A gives "65" and KEYCODE_ENTER gives "13".
        if (keyCode == KeyEvent.KEYCODE_F1)
            return "112";
        else if (keyCode == KeyEvent.KEYCODE_F2)
            return "113";
        else if (keyCode == KeyEvent.KEYCODE_F3)
            return "114";
        else if (keyCode == KeyEvent.KEYCODE_F4)
            return "115";
        else if (keyCode == KeyEvent.KEYCODE_F5)
            return "116";
        else if (keyCode == KeyEvent.KEYCODE_F6)
            return "117";
        else if (keyCode == KeyEvent.KEYCODE_F7)
            return "118";
        else if (keyCode == KeyEvent.KEYCODE_F8)
            return "119";
        else if (keyCode == KeyEvent.KEYCODE_F9)
            return "120";
        else if (keyCode == KeyEvent.KEYCODE_F10)
            return "121";
        else if (keyCode == KeyEvent.KEYCODE_F11)
            return "122";
        else if (keyCode == KeyEvent.KEYCODE_F12)
            return "123";
        else if (keyCode == KeyEvent.KEYCODE_1)
            return "49";
        else if (keyCode == KeyEvent.KEYCODE_2)
            return "50";
        else if (keyCode == KeyEvent.KEYCODE_3)
            return "51";
        else if (keyCode == KeyEvent.KEYCODE_4)
            return "52";
        else if (keyCode == KeyEvent.KEYCODE_5)
            return "53";
        else if (keyCode == KeyEvent.KEYCODE_6)
            return "54";
        else if (keyCode == KeyEvent.KEYCODE_7)
            return "55";
        else if (keyCode == KeyEvent.KEYCODE_8)
            return "56";
        else if (keyCode == KeyEvent.KEYCODE_9)
            return "57";
        else if (keyCode == KeyEvent.KEYCODE_ENTER)
            return "13";
        else if (keyCode == KeyEvent.KEYCODE_BACK)
            return "27";
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
            return "38";
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            return "40";
        else if (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT)
            return "58";
        else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT)
            return "59";
        else if (keyCode == KeyEvent.KEYCODE_0)
            return "48";
        else if (keyCode == KeyEvent.KEYCODE_A)
            return "65";
        else if (keyCode == KeyEvent.KEYCODE_B)
            return "66";
        else if (keyCode == KeyEvent.KEYCODE_C)
            return "67";
        else if (keyCode == KeyEvent.KEYCODE_D)
            return "68";
        else if (keyCode == KeyEvent.KEYCODE_E)
            return "69";
        else if (keyCode == KeyEvent.KEYCODE_F)
            return "70";
        else if (keyCode == KeyEvent.KEYCODE_G)
            return "71";
        else if (keyCode == KeyEvent.KEYCODE_H)
            return "72";
        else if (keyCode == KeyEvent.KEYCODE_I)
            return "73";
        else if (keyCode == KeyEvent.KEYCODE_J)
            return "74";
        else if (keyCode == KeyEvent.KEYCODE_K)
            return "75";
        else if (keyCode == KeyEvent.KEYCODE_L)
            return "76";
        else if (keyCode == KeyEvent.KEYCODE_M)
            return "77";
        else if (keyCode == KeyEvent.KEYCODE_N)
            return "78";
        else if (keyCode == KeyEvent.KEYCODE_O)
            return "79";
        else if (keyCode == KeyEvent.KEYCODE_P)
            return "80";
        else if (keyCode == KeyEvent.KEYCODE_Q)
            return "81";
        else if (keyCode == KeyEvent.KEYCODE_R)
            return "82";
        else if (keyCode == KeyEvent.KEYCODE_S)
            return "83";
        else if (keyCode == KeyEvent.KEYCODE_T)
            return "84";
        else if (keyCode == KeyEvent.KEYCODE_U)
            return "85";
        else if (keyCode == KeyEvent.KEYCODE_V)
            return "86";
        else if (keyCode == KeyEvent.KEYCODE_W)
            return "87";
        else if (keyCode == KeyEvent.KEYCODE_X)
            return "88";
        else if (keyCode == KeyEvent.KEYCODE_Y)
            return "89";
        else if (keyCode == KeyEvent.KEYCODE_Z)
            return "90";
        else if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT)
            return "257";
        else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT)
            return "258";
        else if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)
            return "259";
        else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
            return "260";

        // Any key not listed, for example KEYCODE_SPACE, yields "", so callers must treat an empty
        // result as an unmapped key.
        return "";
    }
}
