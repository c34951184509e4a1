/*
 * Polls three connection states in the background and exposes each as a LiveData. The base check
 * is a server ping plus SOAP.Ping, the server check is the ping alone, and the license check is a
 * ping plus an HTTP GET. Each check has its own Handler, Runnable and init, check and stop
 * methods. init creates the Handler, check schedules a Runnable after CHECK_DELAY, and that
 * Runnable starts a worker thread. The worker posts its result and calls check again to schedule
 * the next round, until the matching stop method removes the pending Runnable and clears the
 * Handler.
 */
package sellalix.ru.wms4client.Settings;

import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.Request;
import okhttp3.Response;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.SOAP.SOAP;

public class ConnectionChecker {
    /**
     * Pause in milliseconds before each round. The next round is scheduled only after the worker
     * finishes, so the real period is 3000 ms plus the check time, e.g. 3000 + 1200 = 4200 ms.
     */
    private int CHECK_DELAY = 3000;
    private Handler baseHandler;
    private Runnable baseRunnable;

    private MutableLiveData<Boolean> baseConnectionMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> serverConnectionMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> licenseConnectionMutableLiveData = new MutableLiveData<>();

    LiveData<Boolean> getBaseConnection() {
        return baseConnectionMutableLiveData;
    }

    LiveData<Boolean> getServerConnection() {
        return serverConnectionMutableLiveData;
    }

    LiveData<Boolean> getLicenseConnection() {
        return licenseConnectionMutableLiveData;
    }

    public void initBaseCheck() {
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the main thread; the delayed Runnables then run there.
        baseHandler = new Handler();
        checkBase();
    }

    public void checkBase() {
        baseRunnable = new Runnable() {
            @Override
            public void run() {
                // A cleared Handler means stopBaseCheck has run, so a round that still fires ends
                // here without starting a worker.
                if (baseHandler == null) {
                    return;
                }
                // The ping and the SOAP call block, so they run on a fresh thread rather than on
                // the Handler's thread.
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean reachable;
                        try {
                            reachable = localIsReachable(AppData.profile.server);
                        } catch (UnknownHostException e) {
                            Log.d("CHECK_CONNECTION", "Unknown host exception");
                            reachable = false;
                        } catch (IOException e) {
                            Log.d("CHECK_CONNECTION", "Host unreachable");
                            reachable = false;
                        }
                        if (reachable) {
                            // The base counts as reachable only when the server answers the ping
                            // and SOAP.Ping returns a non-null result.
                            if (SOAP.Ping() != null) {
                                baseConnectionMutableLiveData.postValue(true);
                            } else {
                                baseConnectionMutableLiveData.postValue(false);
                            }
                        } else {
                            baseConnectionMutableLiveData.postValue(false);
                        }
                        // Rescheduling from the worker, after the result is posted, keeps at most
                        // one round of this check in flight.
                        checkBase();
                    }
                });
                worker.start();
            }
        };
        // A worker may reschedule after the stop method has cleared the Handler; that round is dropped.
        Handler handler = baseHandler;
        if (handler != null) handler.postDelayed(baseRunnable, CHECK_DELAY);
    }

    public void stopBaseCheck() {
        // Must follow initBaseCheck, since it dereferences baseHandler.
        baseHandler.removeCallbacks(baseRunnable);
        baseHandler = null;
    }

    private Handler serverHandler;
    private Runnable serverRunnable;

    public void initServerCheck() {
        serverHandler = new Handler();
        checkServer();
    }

    public void checkServer() {
        serverRunnable = new Runnable() {
            @Override
            public void run() {
                if (serverHandler == null) {
                    return;
                }
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean reachable;
                        try {
                            // The server check is the ping alone; no request is sent.
                            reachable = localIsReachable(AppData.profile.server);
                        } catch (UnknownHostException e) {
                            Log.d("CHECK_CONNECTION", "Unknown host exception");
                            reachable = false;
                        } catch (IOException e) {
                            Log.d("CHECK_CONNECTION", "Host unreachable");
                            reachable = false;
                        }
                        if (reachable) {
                            serverConnectionMutableLiveData.postValue(true);
                        } else {
                            serverConnectionMutableLiveData.postValue(false);
                        }
                        checkServer();
                    }
                });
                worker.start();
            }
        };
        Handler handler = serverHandler;
        if (handler != null) handler.postDelayed(serverRunnable, CHECK_DELAY);
    }

    public void stopServerCheck() {
        serverHandler.removeCallbacks(serverRunnable);
        serverHandler = null;
    }

    private Handler licenseHandler;
    private Runnable licenseRunnable;

    public void initLicenseCheck() {
        licenseHandler = new Handler();
        checkLicense();
    }

    public void checkLicense() {
        licenseRunnable = new Runnable() {
            @Override
            public void run() {
                if (licenseHandler == null) {
                    return;
                }
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // AppData.buildLicURL is called every round, before AppData.licenseURL is
                        // read below.
                        AppData.buildLicURL();
                        boolean reachable;
                        try {
                            // Pings the license server host from AppData.profileLicense rather
                            // than the profile server that the other two checks use.
                            reachable = localIsReachable(AppData.profileLicense.getLicenseServer());
                        } catch (UnknownHostException e) {
                            Log.d("CHECK_CONNECTION", "Unknown host exception");
                            reachable = false;
                        } catch (IOException e) {
                            Log.d("CHECK_CONNECTION", "Host unreachable");
                            reachable = false;
                        }
                        if (reachable) {
                            Request request = new Request.Builder()
                                .url(AppData.licenseURL)
                                .get()
                                .build();
                            Response response;
                            try {
                                response = AppData.client.newCall(request).execute();
                                // Only HTTP 200 posts true; any other status, or an I/O error from
                                // the call, posts false.
                                if (response.code() == HttpURLConnection.HTTP_OK) {
                                    licenseConnectionMutableLiveData.postValue(true);
                                }else {
                                    licenseConnectionMutableLiveData.postValue(false);
                                }
                            } catch (IOException e) {
                                Log.d("CHECK_CONNECTION", "Licenseserver call exception");
                                licenseConnectionMutableLiveData.postValue(false);
                            }
                        }else{
                            licenseConnectionMutableLiveData.postValue(false);
                        }
                        checkLicense();
                    }
                });
                worker.start();
            }
        };
        Handler handler = licenseHandler;
        if (handler != null) handler.postDelayed(licenseRunnable, CHECK_DELAY);
    }

    public void stopLicenseCheck() {
        licenseHandler.removeCallbacks(licenseRunnable);
        licenseHandler = null;
    }

    /**
     * Same one-packet system ping as in CheckPortalConnection. Exit status 0 means reachable, an
     * interrupt while waiting yields false, and a failure to start the process propagates as
     * IOException.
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
