/*
 * Monitors the link to the configured server once a second. Each tick pings AppData.profile.server
 * with the system ping command, reads Wi-Fi and mobile signal levels, updates the min, max and
 * latest figures and the call counter, and appends a log line to the list shown by LogAdapter.
 * onCreate wires the views and starts the loop through initApp and init, and each tick ends by
 * calling init again, which posts the next tick on mHandler. Setting mHandler to null in onPause
 * or onDestroy ends the chain, because the next tick returns at once when it finds no handler.
 */
package sellalix.ru.wms4client.Settings.ping;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Network.NetReceiver;
import sellalix.ru.wms4client.R;

public class PingServerActivity extends AppCompatActivity {


    TextView mTextViewWifiLevel;
    TextView mTextViewCell;
    TextView mTextViewConnected;
    TextView mTextMaxPing;
    TextView mTextMinPing;
    TextView mTextMidPing;
    TextView mNumberCalls;
    TextView mTvErrorPing;
    RecyclerView mRecyclerView;
    LogAdapter mAdapter;
    NetReceiver mNetReceiver;
    boolean startApp;
    String[] pingString;
    float timeIntPing;
    /**
     * These start values let the first result replace both: any time above 0 becomes the maximum
     * and any time below 3000 the minimum, so a first result of 12.3 sets both to 12.3.
     */
    float timeMaxPing = 0;
    float timeMinPing = 3000;
    boolean connectCell;
    boolean connectWifi;
    /**
     * ping overwrites op with the output lines and delay with the pieces around "time=" on every
     * call, so these initial sizes only matter before the first call.
     */
    String[] op = new String[64];
    String[] delay = new String[8];
    /**
     * Last parsed delay text, which ping returns when a reply has no time= field; it is null until
     * one reply succeeds.
     */
    String lastDelay;
    int numberCalls = 0;
    float[] arrayFloat;
    Handler mHandler;
    Context context;
    ImageView mImageWiFi;
    ImageView mImageCell;

    ArrayList<String> mRecords;

    private static final String[] PERMISSIONS_ACCESS = {Manifest.permission.ACCESS_COARSE_LOCATION,
                                                        };

    private static final int REQUEST_ACCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_server);

        // The adapter receives this same list, so the lines that init adds appear after
        // notifyDataSetChanged.
        mRecords = new ArrayList<>();


        /* Считаем, что стартанули только что. */

        startApp = true;

        mTextViewConnected = findViewById(R.id.ping_textview_connected);
        mTextViewWifiLevel = findViewById(R.id.ping_textview_wifi);
        mTextViewCell = findViewById(R.id.ping_textview_cell);
        mRecyclerView = findViewById(R.id.ping_recyclerView);
        mTextMaxPing = findViewById(R.id.ping_textview_max);
        mTextMinPing = findViewById(R.id.ping_textview_min);
        mTextMidPing = findViewById(R.id.ping_textview_mid);
        mTvErrorPing = findViewById(R.id.tvPingError);
        mNumberCalls = findViewById(R.id.ping_textview_count);
        mImageWiFi = findViewById(R.id.ping_image_wifi);
        mImageCell = findViewById(R.id.ping_image_cell);

        // Проверяем версию операционной системы
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            verifyLocationPermissions(this);
        }

        // The first tick runs about 1000 ms later, after mAdapter below has been assigned, so the
        // tick finds the adapter ready.
        initApp();

        Toast.makeText(this, R.string.Start_scanning, Toast.LENGTH_SHORT).show();

        // Создаем адаптер
        mAdapter = new LogAdapter(mRecords);
        // Связываем его с recyclerView
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    private void initApp() {

        // A Handler is created only if none exists, and then the first tick is scheduled.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        init();
    }

    private void init() {
        try {

            // The tick runs after 1000 ms, and the null check inside lets onPause and onDestroy
            // end the chain by clearing mHandler.
            // Another tick already posted, such as the one a resume posts, is replaced by this one.
            mHandler.removeCallbacksAndMessages(null);
            // The ping waits for its process, so it runs on a worker thread, and the tick goes on
            // with its answer on the main thread.
            mHandler.postDelayed(() -> new Thread(() -> {
                String pingAnswer = ping(AppData.profile.server);
                runOnUiThread(() -> {

                if (mHandler == null) {
                    return;
                }


                TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


                // Проверку делаем только для версии до 9 андроида.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && mySignalStrengthListener == null) {
                    // Before API 28 one listener is registered on the first tick, and it writes the
                    // cell level into mTextViewCell whenever the strength changes.
                    mySignalStrengthListener = new MySignalStrengthListener();
                    mTelephonyManager.listen(mySignalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }

                int cellLevel;
                // On API 28 and above the level is read directly, but only when connectCell is
                // true. connectCell is set by the reflection call later in the previous tick, so
                // the first tick always shows 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (connectCell) {
                        cellLevel = mTelephonyManager.getSignalStrength().getLevel();
                    } else {
                        cellLevel = 0;
                    }
                } else {
                    cellLevel = 0;
                }

                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                NetworkInfo wifiNetwork = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetwork = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                // Buckets the RSSI into levels 0..4, which are the five levels that
                // getWifiLevelImage and getLevelColor map.
                int wifiLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);

                try {
                    // ping returns text such as "12.3 ms", and splitting on spaces leaves "12.3"
                    // as the first token. If ping returns null because no reply has succeeded yet,
                    // or an empty string after an I/O error, split or parse throws, a toast is
                    // shown and timeIntPing keeps its previous value (0 on the first tick).
                    pingString = pingAnswer.split(" ");
                    timeIntPing = Float.parseFloat(pingString[0]);
                } catch (NullPointerException | NumberFormatException e) {
                    Toast.makeText(this, R.string.No_connection, Toast.LENGTH_LONG).show();
                }

                // All 100 slots get the same latest value, so min and max become the extremes of
                // every ping seen since onCreate; for example, results 20, 12 and 35 give a min of
                // 12 and a max of 35.
                arrayFloat = new float[100];

                for (int i = 0; i < 100; i++) {
                    arrayFloat[i] = timeIntPing;
                    if (timeIntPing < timeMinPing) {
                        timeMinPing = timeIntPing;
                    }
                    if (timeIntPing > timeMaxPing) {
                        timeMaxPing = timeIntPing;
                    }
                }


                try {
                    // Reads the enabled state of mobile data through reflection on
                    // TelephonyManager's getDataEnabled. Any failure is only logged, and
                    // connectCell keeps its old value.
                    Method dataMtd = mTelephonyManager.getClass().getDeclaredMethod("getDataEnabled");
                    if (dataMtd != null) {
                        connectCell = (boolean) dataMtd.invoke(mTelephonyManager);
                    }
                } catch (Exception e) {
                    Log.d("tag", "Ошибка в PingServerActivity - 1");
                }


                // Counts ticks, including ticks where the ping failed.
                numberCalls++;
                mTextViewWifiLevel.setText(String.valueOf(wifiLevel));
                mTextViewCell.setText(String.valueOf(cellLevel));
                // Shows the latest ping time rather than an average.
                mTextMidPing.setText(String.valueOf(timeIntPing));
                mTextMaxPing.setText(String.valueOf(timeMaxPing));
                mTextMinPing.setText(String.valueOf(timeMinPing));
                mNumberCalls.setText(String.valueOf(numberCalls));


                try {
                  // wifiNetwork is null when no Wi-Fi network info exists; the exception is then
                  // caught and connectWifi is cleared.
                  connectWifi = wifiNetwork.isConnectedOrConnecting();
                } catch (NullPointerException e){
                    connectWifi = false;
                }



                try {
                    // Wi-Fi takes priority over mobile, and a null mobile info falls into the
                    // catch and shows the No connection text.
                    if (connectWifi) {
                        mTextViewConnected.setText(R.string.Connected_via_WiFi);
                    } else if (mobileNetwork.isConnectedOrConnecting()) {
                        mTextViewConnected.setText(R.string.Connected_via_GSM);
                    } else {
                        mTextViewConnected.setText(R.string.No_connection);
                    }
                } catch (NullPointerException e){
                    mTextViewConnected.setText(R.string.No_connection);
                }

                //отображаем картинки уровня сигнала
                mImageWiFi.setImageDrawable(getResources().getDrawable(getWifiLevelImage(connectWifi, wifiLevel)));
                mImageCell.setImageDrawable(getResources().getDrawable(getCellLevelImage(connectCell, cellLevel)));

                //окрашиваем картинки уровня сигнала в соответсвующий цвета
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mImageWiFi.setImageTintList(ColorStateList.valueOf(getResources().getColor(getLevelColor(connectWifi, wifiLevel))));
                    mImageCell.setImageTintList(ColorStateList.valueOf(getResources().getColor(getLevelColor(connectCell, cellLevel))));
                }

                // Each tick adds one log line and redraws the whole list.
                String record = getString(R.string.Current_ping_to_the_server) + " " + AppData.profile.server + " = " + timeIntPing + "  ms";
                mRecords.add(record);
                mAdapter.notifyDataSetChanged();

                // init only posts the next tick, so the scrolling below still runs within this
                // tick.
                init();

                // Brings the newest log line into view.
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

                });
            }).start(), 1000);
        }catch (NullPointerException e){
            Toast.makeText(this, R.string.No_connection, Toast.LENGTH_LONG).show();
        }
    }


    // Уровень сигнала сотовой сети
    private int intSignalStrength;
    private MySignalStrengthListener mySignalStrengthListener;

    // PhoneStateListener - это класс для обработки состояния телефона.
    private class MySignalStrengthListener extends PhoneStateListener {


        // Функция будет вызывать то и дело,
        // когда изменится уровень сигнала
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // Shows the level as a number from 0 to 4, and it replaces the value the tick last
            // wrote.
            intSignalStrength = signalStrength.getLevel();
            mTextViewCell.setText(String.valueOf(intSignalStrength));
        }
    }

    /**
     * Runs one ping request and blocks until the process output ends. It returns the part of the
     * second output line after "time=", so "time=12.3 ms" gives "12.3 ms", and it clears the error
     * text first.
     */
    public String ping(String url) {
        String str = "";
        try {
            runOnUiThread(() -> mTvErrorPing.setText(""));

            // Адрес передается одним аргументом, чтобы он не разбивался на опции ping
            Process process = Runtime.getRuntime().exec(
                    new String[]{"ping", "-c", "1", url});
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            int i;
            char[] buffer = new char[4096];
            StringBuilder output = new StringBuilder();
            // Reads until the end of the stream, when read returns -1.
            while ((i = reader.read(buffer)) > 0)
                output.append(buffer, 0, i);
            reader.close();

            // Index 0 is the ping header line and index 1 is the first reply.
            op = output.toString().split("\n");



            try {
            // When the output has fewer than two lines or the reply has no time= field, the index
            // goes out of bounds, and the method returns lastDelay and shows the lost-connection
            // message.
            delay = op[1].split("time=");
                str = delay[1];
                lastDelay = str;

         } catch (ArrayIndexOutOfBoundsException e) {
             str = lastDelay;
             runOnUiThread(() -> mTvErrorPing.setText(R.string.Lost_connection_with_the_server));
            }


        } catch (IOException e) {
            // On an I/O failure the method returns the empty string.
            e.printStackTrace();
        }

       return str;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a pause the handler is recreated and the tick chain started again; after onCreate,
        // initApp has already started it.
        if (mHandler == null) {
            mHandler = new Handler();
            init();
        }


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Listens for connectivity change broadcasts while the activity is in the foreground.
        registerReceiver(mNetReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is unregistered only when one exists.
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
        }
        if (mySignalStrengthListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(mySignalStrengthListener, PhoneStateListener.LISTEN_NONE);
        }
        // Clearing the handler ends the polling chain at its next tick.
        mHandler = null;

        Toast.makeText(this, R.string.Scan_completed, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }


    /**
     * Asks for coarse location if it is not granted. onCreate calls this on API 18 and above, and
     * nothing waits for the user's answer.
     */
    public void verifyLocationPermissions(Activity activity) {
        // проверка разрешения на доступ к приблизительному местоположению
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // разрешения нет - запрашиваем его
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS_ACCESS,
                    REQUEST_ACCESS);
        }
    }

    // Мметод, возвращающий иконку в зависимости от уровня сигнала сотовой сети
    private int getCellLevelImage(boolean isConnected, int level) {

        // Levels 0..4 each get their own drawable, and a disconnected state or any other level
        // gives the off icon.
        if (isConnected) {
            if (level == 0) {
                return R.drawable.ic_cell_0;
            } else if (level == 1) {
                return R.drawable.ic_cell_1;
            } else if (level == 2) {
                return R.drawable.ic_cell_2;
            } else if (level == 3) {
                return R.drawable.ic_cell_3;
            } else if (level == 4) {
                return R.drawable.ic_cell_4;
            }
        }
        return R.drawable.ic_cell_off;
    }

    // Мметод, возвращающий иконку в зависимости от уровня сигнала wifi
    private int getWifiLevelImage(boolean isConnected, int level) {

        // This follows the same mapping as the cell icons, using the Wi-Fi drawables.
        if (isConnected) {
            if (level == 0) {
                return R.drawable.ic_wifi_0;
            } else if (level == 1) {
                return R.drawable.ic_wifi_1;
            } else if (level == 2) {
                return R.drawable.ic_wifi_2;
            } else if (level == 3) {
                return R.drawable.ic_wifi_3;
            } else if (level == 4) {
                return R.drawable.ic_wifi_4;
            }
        }
        return R.drawable.ic_wifi_off;
    }

    //Мметод, возвращающий тип цвета иконки в зависимости от уровня сети wifi/cell
    private int getLevelColor(boolean isConnected, int level) {

        // Returns a color resource id, which the caller resolves with getColor before tinting.
        if (isConnected) {
            if (level == 0) {
                return R.color.signal_0;
            } else if (level == 1) {
                return R.color.signal_1;
            } else if (level == 2) {
                return R.color.signal_2;
            } else if (level == 3) {
                return R.color.signal_3;
            } else if (level == 4) {
                return R.color.signal_4;
            }
        }
        return R.color.signal_off;
    }
}
