/*
 * Shows the web page passed in the "URL" argument in a full-screen dialog WebView, with JavaScript
 * on and cleared caches. HTTP authentication challenges from that page's own host are answered
 * with the profile's user and password. Pages with SSL errors are not loaded. Downloads the page
 * triggers are not handled by the WebView. Instead a background thread fetches them again through
 * the portal OkHttp client, saves them under a unique name in the profile's download folder and
 * posts a notification when the file is written.
 */
package sellalix.ru.wms4client.Settings;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sellalix.ru.wms4client.Advanced;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.BuildConfig;
import sellalix.ru.wms4client.R;

public class PortalWebViewFragment extends DialogFragment {
    /**
     * The URL stays empty when no arguments were supplied.
     */
    private String url = "";
    /**
     * onRequestPermissionsResult reacts only to this request code.
     */
    private int WRITE_EXTERNAL_STORAGE_CODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called in onCreate, before the dialog is built, for the full-screen
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme);
        Bundle b = getArguments();
        if(b != null){
            url = b.getString("URL","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view_portal, container, false);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == WRITE_EXTERNAL_STORAGE_CODE){
            // Only the first result is checked, because only one permission is ever requested with
            // this code.
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(getContext(),"Разрешение получено",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getContext(),"Разрешение не получено",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.webView_portal);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The challenge is answered with the profile credentials only when its host
                // matches the portal URL's host, ignoring case. Any other host goes to the default
                // handling, which cancels the request.
                String portalHost = Uri.parse(PortalWebViewFragment.this.url).getHost();
                if (portalHost != null && portalHost.equalsIgnoreCase(host)) {
                    handler.proceed(AppData.profile.user,AppData.profile.pass);
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with any certificate error is never shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d("WEBVIEW", request.toString() + " "+error.toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d("WEBVIEW", request.toString() + " "+errorResponse.toString());
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView.
                return false;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // on Android 10 and below writing the file needs WRITE_EXTERNAL_STORAGE
                if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q){
                    if (ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        // If the permission is missing, the request is made and this download is
                        // dropped; the user has to start it again after granting.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_CODE);
                        return;
                    }
                }
                // The file name is guessed from the URL, the content disposition and the MIME type.
                String fileName = URLUtil.guessFileName(url,contentDisposition,mimetype);
                downloadFile(fileName, url);
                Toast.makeText(getContext(), "Downloading File", Toast.LENGTH_LONG).show();
            }
        });
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        // Cache, history, form data, SSL choices and find matches are cleared every time the view
        // is created, so nothing carries over from an earlier visit.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();
        webView.clearMatches();
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);
    }

    /**
     * Runs on its own thread because the OkHttp call is blocking. The URL is requested again
     * instead of reusing the WebView's download.
     */
    private void downloadFile(String fileName, String url){
        // The application context stays valid after the dialog is closed during the download.
        Context context = requireContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();

                    OkHttpClient client = Advanced.createPortalClient(10,10,10);
                    // If no client is returned, nothing is downloaded and no message is shown.
                    if(client != null) {
                        Response response = client.newCall(request).execute();
                        // Only a 200 response with a body is saved; any other status is dropped
                        // silently.
                        if(response.code() == HttpURLConnection.HTTP_OK && response.body() != null){
                            // Files go to the external files directory, then profileDirectory,
                            // then the profile name, then "/download/". The folder is created on
                            // first use.
                            File uFolder = new File(context.getExternalFilesDir(null).getAbsolutePath() + AppData.mResources.getString(R.string.profileDirectory)+"/"+AppData.profile_name+"/download/");
                            File updateFile = new File(uFolder, fileName);
                            if (!uFolder.exists()) {
                                uFolder.mkdirs();
                            }
                            if(!updateFile.exists()){
                                updateFile.createNewFile();
                            }else{
                                // An existing file is never overwritten; generateUniqFileName
                                // picks a free name instead.
                                String uniqName = generateUniqFileName(fileName, uFolder);
                                updateFile = new File(uFolder,uniqName);
                                updateFile.createNewFile();
                            }

                            InputStream is = response.body().byteStream();
                            OutputStream os = new FileOutputStream(updateFile);
                            // The body is copied in 4 KB chunks until read returns -1.
                            final byte[] byteBuffer = new byte[1024 * 4];
                            int read;
                            while (-1 != (read = is.read(byteBuffer))) {
                                os.write(byteBuffer, 0, read);
                            }
                            is.close();
                            os.close();
                            if (updateFile.exists()) {
                                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                                Notification mBuilder;
                                NotificationChannel notificationChannel;
                                Boolean havePermission = true;
                                // From API 33 on, posting notifications needs the
                                // POST_NOTIFICATIONS runtime permission, which is checked here.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                                    if(context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
                                        havePermission = true;
                                    }else{
                                        havePermission = false;
                                    }
                                }

                                // The channel branch runs only on API 26 and later when
                                // notifications are allowed. The else branch covers older devices
                                // and also API 33 and later without the permission.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && havePermission) {
                                    int importance = NotificationManager.IMPORTANCE_LOW;
                                    // Creating a channel that already exists does not create a
                                    // second one, so repeating this on every download is harmless.
                                    notificationChannel = new NotificationChannel("MYCHANNEL", "Download", importance);
                                    Notification notificationCompat = new NotificationCompat.Builder(context, "MYCHANNEL")
                                            .setContentText(context.getString(R.string.update_download_complete))
                                            .setContentTitle(fileName)
                                            .setChannelId("MYCHANNEL")
                                            .setSmallIcon(R.drawable.ic_baseline_download_done_24)
                                            .setDefaults(Notification.DEFAULT_SOUND)
                                            .build();
                                    notificationManager.createNotificationChannel(notificationChannel);
                                    // Every download uses notification id 1, so a new download
                                    // replaces the previous notification.
                                    notificationManager.notify(1, notificationCompat);
                                }else{
                                mBuilder = new NotificationCompat.Builder(context,"MYCHANNEL")
                                        .setWhen(System.currentTimeMillis())
                                        .setSmallIcon(R.drawable.ic_baseline_download_done_24)
                                        .setContentTitle(fileName)
                                        .setContentText(context.getString(R.string.update_download_complete))
                                        .setPriority(Notification.PRIORITY_LOW)
                                        .setDefaults(Notification.DEFAULT_SOUND)
                                        .build();
                                    notificationManager.notify(1, mBuilder);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // Network and file errors are only logged; the user sees just the earlier
                    // "Downloading File" toast.
                    Log.d("Portal", "File download failed");
                }
            }

        }).start();
    }

    /**
     * Splits at the last dot and keeps the dot with the extension. For example, "report.pdf" gives
     * ["report", ".pdf"], "a.tar.gz" gives ["a.tar", ".gz"] and "README" gives ["README", ""].
     */
    private String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }
        return new String[]{name, extension};
    }

    /**
     * Inserts "(1)" before the extension and recurses while that name exists. If "report.pdf" and
     * "report(1).pdf" both exist, it tries "report(1)(1).pdf" next instead of counting up.
     */
    private String generateUniqFileName(String defaultFileName,  File parentFile) throws IOException {
        String fileName;
        fileName = splitFileName(defaultFileName)[0] + "(" + (1) + ")" + splitFileName(defaultFileName)[1];
        File file = new File(parentFile, fileName);
        return file.exists() ? generateUniqFileName(fileName, parentFile) : fileName;
    }
    private PendingIntent getOpenIntent(Context context, String fileName){
        Uri myUri = Uri.parse(fileName);
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(myUri, "*/*");
        openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            return PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            return PendingIntent.getActivity(context, 0, openIntent, 0);
        }
    }

}
