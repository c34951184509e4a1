/*
 * Decides whether a newer APK must be downloaded or installed, checks a Base64-encoded APK from
 * the server against an MD5 hash, writes it to a per-profile download folder, and posts a
 * notification that opens the package installer. processUpdate drives the flow:
 * checkShouldDownload, then SOAP.GetMobileClient, then checkControlSum, which calls
 * saveFileFromBase64Url, which builds its notification with getInstallIntent. The state shared
 * between calls is AppData.apkVersion and its saved preference, which record the version of the
 * APK on disk; an empty value means none is stored. checkShouldInstall and installUpdate rebuild
 * the same folder path and fixed file name to find that APK.
 */
package sellalix.ru.wms4client.Start;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.ksoap2.serialization.SoapPrimitive;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.BuildConfig;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.SOAP.SOAP;

public class AppUpdateUtils {
    /**
     * Returns true unless a stored APK is already newer than the running build and at least as new
     * as newestApkVersion. Example: build 10, stored "12", file present, newest 12 gives false;
     * newest 13 gives true. A non-numeric stored version makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    public boolean checkShouldDownload(
            Context context,
            int newestApkVersion
    ) {
        // Starts at true, so an empty stored version or a missing file both lead to a download.
        boolean toDownload = true;
        if (!AppData.apkVersion.equals("") && BuildConfig.VERSION_CODE < Integer.parseInt(AppData.apkVersion)) {
            //проверяем что у нас невыложенная версия, и она по номеру меньше для загруженной версии

            File downloadDir = new File(
                    context.getExternalFilesDir(
                            null
                    ).getAbsolutePath()
                            + AppData.mResources.getString(
                            R.string.profileDirectory)
                            + "/"
                            + AppData.profile_name
                            + "/download/"
            );
            // The version check alone is not enough, because the file may have been deleted while
            // the preference stayed set.
            if (new File(downloadDir, "WMSmobile 5.apk").exists()) {
                //проверяем что версия файла на диске не ниже чем в выложенной версии , иначе снова загружаем
                if (Integer.parseInt(AppData.apkVersion) >= newestApkVersion) {
                    toDownload = false;
                }
            }
        } else if (!AppData.apkVersion.equals("") && BuildConfig.VERSION_CODE == Integer.parseInt(AppData.apkVersion)) {
            //очищаем от файла,если последнее что было загружено равно версии приложения
            File downloadDir = new File(
                    context.getExternalFilesDir(
                            null
                    ).getAbsolutePath()
                            + AppData.mResources.getString(
                            R.string.profileDirectory)
                            + "/"
                            + AppData.profile_name
                            + "/download/"
            );
            File file = new File(downloadDir, "WMSmobile 5.apk");
            if (file.exists()) {
                file.delete();
                // The preference and the in-memory field are both cleared so that later checks in
                // this run and after a restart agree.
                AppData.editPref("apkVersion","");
                AppData.apkVersion="";
            }
        }
        return toDownload;
    }

    /**
     * True only when the stored version is newer than the running build and the APK file exists at
     * the download path.
     */
    public boolean checkShouldInstall(Context context) {
        boolean toInstall = false;
        if (!AppData.apkVersion.equals("") && BuildConfig.VERSION_CODE < Integer.parseInt(AppData.apkVersion)) {
            File downloadDir = new File(
                    context.getExternalFilesDir(
                            null
                    ).getAbsolutePath()
                            + AppData.mResources.getString(
                            R.string.profileDirectory)
                            + "/"
                            + AppData.profile_name
                            + "/download/"
            );
            if (new File(downloadDir, "WMSmobile 5.apk").exists()) {
                toInstall = true;
            }
        }
        return toInstall;
    }

    /**
     * Returns false on a hash mismatch or an I/O or digest error. It also returns true when the
     * hash matches but apkVersion is not newer than the build; in that case nothing is saved and
     * the stored version is left as it was.
     */
    public boolean checkControlSum(@NonNull
                                           String clientApk,
                                   @NonNull String hash,
                                   @NonNull String apkVersion,
                                   @NonNull
                                           Context context) {
        boolean result = true;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String checkSum = checksumForInput(clientApk, md);
            // The comparison is case-sensitive against the uppercase hex that checksumForInput
            // produces, so hash must be uppercase hex.
            if (hash.equals(checkSum)) {
                // The file is written and the version recorded only when the server version is
                // above the running build, so checkShouldInstall can later find it.
                if (BuildConfig.VERSION_CODE < Integer.parseInt(apkVersion)) {
                    saveFileFromBase64Url(clientApk, context);
                    AppData.editPref("apkVersion",apkVersion);
                    AppData.apkVersion=apkVersion;
                    result = true;
                }
            } else {
                result = false;
            }
        } catch (IOException | NoSuchAlgorithmException exception) {
            Log.d("CHECKSUM", "Error: " + exception);
            result = false;
        }
        return result;
    }

    /**
     * Decodes the Base64 text and streams the bytes through a DigestInputStream, so that reading
     * to the end feeds every byte into md. The 16-byte MD5 result is then turned into 32 hex
     * characters.
     */
    private String checksumForInput(@NonNull
                                            String clientApk,
                                    @NonNull MessageDigest md) throws IOException {
        byte[] decodedString = Base64.decode(clientApk, Base64.DEFAULT);
        try (ByteArrayInputStream byteInputStream = new ByteArrayInputStream(decodedString);
             BufferedInputStream bis = new BufferedInputStream(byteInputStream);
             DigestInputStream digestInputStream = new DigestInputStream(bis, md)) {
            while (digestInputStream.read() != -1) ;
            md = digestInputStream.getMessageDigest();
        }
        StringBuilder result = new StringBuilder();
        for (byte b : md.digest()) {
            // When formatting a Byte with %x, a negative value has 256 added, so -1 becomes "ff"
            // rather than a sign-extended value.
            result.append(String.format("%02x", b));
        }
        // For example "ff" becomes "FF", to match the form expected in the server hash.
        return result.toString().toUpperCase();
    }

    /**
     * Returns the target path even when writing failed, because the catch only logs the error. Any
     * earlier APK at the same name is overwritten, since FileOutputStream truncates the file.
     */
    public String saveFileFromBase64Url(
            @NonNull String clientApk,
            @NonNull
                    Context context) {
        // Get path for the file on external storage.  If external
        // storage is not currently mounted this will fail.
        File downloadDir = new File(
                context.getExternalFilesDir(
                        null
                ).getAbsolutePath()
                        + AppData.mResources.getString(
                        R.string.profileDirectory)
                        + "/"
                        + AppData.profile_name
                        + "/download/"
        );
        // file object for the file to be saved inside download directory
        File downloadFile = new File(downloadDir, "WMSmobile 5.apk");
        try {
            // The profile-specific folder may not exist on first use, and writing into a missing
            // folder would throw.
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            if (!downloadFile.exists()) {
                downloadFile.createNewFile();
            }
            byte[] decodedString = Base64.decode(clientApk, Base64.DEFAULT);
            OutputStream output = new FileOutputStream(downloadFile);
            output.write(decodedString);
            output.close();

            if (downloadFile.exists()) {
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification;
                boolean allowed = true;
                // From API 33 on, posting a notification needs the runtime POST_NOTIFICATIONS
                // permission, so the check result picks the branch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                    } else {
                        allowed = true;
                    }
                }
                // The else branch runs below API 26, and it also runs on API 33 and later when the
                // permission check failed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && allowed) {
                    // A fixed id means each new download replaces the previous notification
                    // instead of adding another.
                    int notificationId = 1;
                    String channelId = "MYCHANNEL";
                    String channelName = "Update";
                    int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level
                    notification = new NotificationCompat.Builder(context, channelId)
                            .setContentText(context.getString(R.string.update_download_complete))
                            .setContentTitle("WMSmobile 5.apk")
                            .setChannelId(channelId)
                            .setSmallIcon(R.drawable.ic_baseline_download_done_24)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setContentIntent(getInstallIntent(context, downloadFile))
                            .build();
                    // On API 26 and later a channel must exist before notify. Creating one with an
                    // id that is already registered reuses that channel.
                    NotificationChannel mChannel = new NotificationChannel(
                            channelId, channelName, importance);
                    notificationManager.createNotificationChannel(mChannel);
                    notificationManager.notify(notificationId, notification);

                } else {
                    // Below API 26 channels do not exist, so priority comes from setPriority; the
                    // channel id passed to the builder is ignored there.
                    notification = new NotificationCompat.Builder(context, "MYCHANNEL")
                            .setWhen(System.currentTimeMillis()) // when notification shows up in Date and Time format
                            .setSmallIcon(R.drawable.ic_baseline_download_done_24) // icon that shows up on the status bar
                            .setContentTitle("WMSmobile 5.apk") // title
                            .setContentText(context.getString(R.string.update_download_complete))
                            .setPriority(Notification.PRIORITY_LOW)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setContentIntent(getInstallIntent(context, downloadFile)) // click on the notification, starts intent
                            .build();
                    notificationManager.notify(1, notification);
                }
            }
        } catch (IOException e) {
            Log.e("ExternalStorage", "Error writing " + downloadFile, e);
        }
        return downloadFile.toString();
    }

    /**
     * Does nothing when the APK is absent, so callers should check checkShouldInstall first.
     */
    public void installUpdate(
            @NonNull Context context
    ) {
        File downloadDir = new File(
                context.getExternalFilesDir(null).getAbsolutePath()
                        + AppData.mResources.getString(R.string.profileDirectory)
                        + "/"
                        + AppData.profile_name
                        + "/download/"
        );
        File fileLocation = new File(downloadDir, "WMSmobile 5.apk");
        if (fileLocation.exists()) {

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                        context,
                        "sellalix.ru.wms4client.prof",
                        fileLocation
                );
            } else {
                uri = Uri.fromFile(fileLocation);
            }
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            intentInstall.setDataAndType(
                    uri,
                    "application/vnd.android.package-archive"
            );
            // NEW_TASK is required because the context passed in may not be an Activity.
            intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI, which it could not open otherwise.
            intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intentInstall);
        }
    }

    /**
     * Builds the same installer intent as installUpdate but wraps it in a PendingIntent so the
     * notification can start it later.
     */
    private PendingIntent getInstallIntent(Context context, File file) {
        Intent install = null;

// Check for Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(
                    context,
                    "sellalix.ru.wms4client.prof",
                    file
            );
            install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(
                    apkUri,
                    "application/vnd.android.package-archive"
            );
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(file);
            install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(
                    uri,
                    "application/vnd.android.package-archive"
            );
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // FLAG_IMMUTABLE exists from API 23, and newer platform versions require a mutability
        // flag. Request code 0 makes repeated calls resolve to the same PendingIntent.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT > 23 ? PendingIntent.getActivity(
                context,
                0,
                install,
                PendingIntent.FLAG_IMMUTABLE
        ) : PendingIntent.getActivity(
                context,
                0,
                install,
                0
        );
        return pendingIntent;
    }

    /**
     * Performs blocking network and file work, so it must run off the main thread; PresenterStart
     * calls it from a worker thread. newestApkVersion must be numeric or parseInt throws.
     */
    public void processUpdate(@NonNull
                                      Context context,
                              @NonNull
                                      String newestApkVersion,
                              boolean update,
                              @NonNull
                                      String hash) {
        // checkShouldDownload runs first, so its cleanup of an installed APK happens even when
        // update is false.
        if (checkShouldDownload(
                context,
                Integer.parseInt(
                        newestApkVersion)) && update) {
            Log.d(
                    "downloadAPK",
                    "Запрос на загрузку apk"
            );
            // Asks the server for the APK of that version as a SOAP primitive, whose text is the
            // Base64 body passed on below.
            SoapPrimitive soapPrimitive = SOAP.GetMobileClient(Integer.parseInt(newestApkVersion));
            if (soapPrimitive != null) {
                //checksum update
                Log.d(
                        "downloadAPK",
                        "Проверка контрольной суммы apk"
                );
                checkControlSum(
                        soapPrimitive.toString(),
                        hash,
                        newestApkVersion,
                        context
                );
            } else {
                Log.d(
                        "downloadAPK",
                        "GetMobileClient response==null"
                );
            }
        }
    }
}
