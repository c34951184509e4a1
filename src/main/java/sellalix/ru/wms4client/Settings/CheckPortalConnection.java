/*
 * Checks once per call whether a portal answers, and reports the result through the LiveData
 * returned by getConnection. checkConnection starts a background thread that first pings the
 * profile server with the system ping tool. Only if that ping succeeds does it send an HTTP GET to
 * the url given to the constructor. It posts true for an HTTP 200, and false for a failed ping,
 * any other status or an I/O error.
 */
package sellalix.ru.wms4client.Settings;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sellalix.ru.wms4client.Advanced;
import sellalix.ru.wms4client.AppData;

public class CheckPortalConnection {
    /**
     * Written only from the worker thread through postValue, which hands each value to the main
     * thread for observers.
     */
    private MutableLiveData<Boolean> connectionMutableLiveData = new MutableLiveData<>();
    String url;

    public CheckPortalConnection(String url) {
        this.url = url;
    }

    LiveData<Boolean> getConnection() {
        return connectionMutableLiveData;
    }

    public void checkConnection() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable = false;
                try {
                    // The ping targets AppData.profile.server, not url, so the GET is tried only
                    // when that server answers.
                    reachable = localIsReachable(AppData.profile.server);
                } catch (UnknownHostException e) {
                    Log.d("CHECK_CONNECTION", "Unknown host exception");
                    reachable = false;
                } catch (IOException e) {
                    Log.d("CHECK_CONNECTION", "Host unreachable");
                    reachable = false;
                }
                if (reachable) {
                    Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                    Response response;
                    try {
                        OkHttpClient client = Advanced.createPortalClient(10, 10, 10);
                        // When no client is returned, nothing is posted and observers keep the
                        // previous value.
                        if (client != null) {
                            response = client.newCall(request).execute();
                            // Only exactly 200 counts as connected; any other code, such as 204 or
                            // 404, posts false.
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                connectionMutableLiveData.postValue(true);
                            }else {
                                connectionMutableLiveData.postValue(false);
                            }
                        }
                    } catch (IOException e) {
                        Log.d("CHECK_CONNECTION", "Licenseserver call exception");
                        connectionMutableLiveData.postValue(false);
                    }
                }else{
                    connectionMutableLiveData.postValue(false);
                }
            }
        });
        worker.start();
    }

    /**
     * Runs the system ping with one packet and blocks until it exits; exit status 0 means a reply
     * arrived. An interrupt while waiting yields false. A failure to start the process escapes as
     * IOException to the caller.
     */
    private boolean localIsReachable(String ipAddress) throws IOException {
        boolean reachable = false;
        try {
            Process process = Runtime.getRuntime().exec("ping -c 1 " + ipAddress );
            int returnVal = process.waitFor();
            if(returnVal == 0){
                reachable = true;
            }
        } catch (InterruptedException e) {
            Log.d("CHECK_CONNECTION", "InterruptedException"+e);
        }
        return reachable;
    }
}
