/*
 * Shows a full-screen dialog that repeatedly pings one server and shows the round-trip time next
 * to the device's Wi-Fi and cellular signal state. The server comes from the "FROM" argument read
 * in onCreate. onResume starts a loop: init waits one second, refreshes the connection labels and
 * icons, then runs pingServer on a background thread. ping posts the raw command output to
 * pingTimeMutableLiveData, and the observer built in onCreateView parses it, updates the current,
 * minimum and maximum times, the call counter and the log, then calls init again. Nulling mHandler
 * in onPause or onDestroy ends the loop.
 */
package sellalix.ru.wms4client.Settings.ping;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Network.NetReceiver;
import sellalix.ru.wms4client.R;

public class PingServerFragment extends DialogFragment {
    private TextView mTextViewConnected;
    private TextView mTextViewWifiLevel;
    private TextView mTextViewCell;
    private RecyclerView mRecyclerView;
    /**
     * Backing list of LogAdapter; each ping result appends one line, so it grows for as long as
     * the dialog stays open.
     */
    private ArrayList<String> mRecords;
    LogAdapter mAdapter;
    NetReceiver mNetReceiver;
    /**
     * Last successfully parsed "time=" tail, reused when a ping reply has no time; it is null
     * until the first ping succeeds.
     */
    String lastDelay;
    /**
     * Written from the ping thread with postValue, so the observer always runs on the main thread.
     */
    MutableLiveData<String> pingTimeMutableLiveData = new MutableLiveData<>();
    LiveData<String> getPingTime() {
        return pingTimeMutableLiveData;
    }
    /**
     * Filled asynchronously by MySignalStrengthListener below Android 9; it reads 0 until the
     * first callback arrives.
     */
    private int intSignalStrength;
    private MySignalStrengthListener mySignalStrengthListener;
    private boolean connectWifi;
    private boolean connectCell;
    private ImageView mImageWiFi;
    private ImageView mImageCell;
    /**
     * Doubles as the loop's on/off flag: init and its delayed task both stop working once this is
     * null.
     */
    Handler mHandler;
    /**
     * Starts at 3000 so the first real reply is almost surely lower and becomes the minimum.
     */
    float timeMinPing = 3000;
    float timeMaxPing = 0;
    float timeIntPing;
    private TextView mTextMinPing;
    private TextView mTextMaxPing;
    private TextView mTextMidPing;
    private TextView mTvErrorPing;
    private TextView mNumberCalls;
    int numberCalls = 0;
    /**
     * Replaced on every result by split; the initial sizes are not used.
     */
    String[] op = new String[64];
    String[] delay = new String[8];
    String[] pingString;
    /**
     * Stays 0 when there are no arguments, and is -1 when arguments lack "FROM"; in both cases the
     * switch leaves serverUrl null.
     */
    int pingServerType;
    String serverUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        final Bundle args = getArguments();
        if (args != null) {
            pingServerType = args.getInt("FROM", -1);
        }
        // LICENSE_TO_PING_FRAGMENT pings the license server and CONNECTION_TO_PING_FRAGMENT the
        // profile's main server; any other code leaves serverUrl null.
        switch (pingServerType) {
            case AppConstants.LICENSE_TO_PING_FRAGMENT:  //Проверка лицензии
                serverUrl = AppData.profileLicense.getLicenseServer();
                break;
            case AppConstants.CONNECTION_TO_PING_FRAGMENT:  //Проверка связи
                serverUrl = AppData.profile.server;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ping_server, container, false);
        mTextViewConnected = view.findViewById(R.id.ping_textview_connected);
        mTextViewWifiLevel = view.findViewById(R.id.ping_textview_wifi);
        mTextViewCell = view.findViewById(R.id.ping_textview_cell);
        mRecyclerView = view.findViewById(R.id.ping_recyclerView);
        mTextMaxPing = view.findViewById(R.id.ping_textview_max);
        mTextMinPing = view.findViewById(R.id.ping_textview_min);
        mTextMidPing = view.findViewById(R.id.ping_textview_mid);
        mTvErrorPing = view.findViewById(R.id.tvPingError);
        mNumberCalls = view.findViewById(R.id.ping_textview_count);
        mImageWiFi = view.findViewById(R.id.ping_image_wifi);
        mImageCell = view.findViewById(R.id.ping_image_cell);
        mRecords = new ArrayList<>();
        Toast.makeText(getActivity(), R.string.Start_scanning, Toast.LENGTH_SHORT).show();
        mAdapter = new LogAdapter(mRecords);
        mRecyclerView.setAdapter(mAdapter);

        // Bound to the view lifecycle, so results that arrive after the view is destroyed are not
        // delivered here.
        getPingTime().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String inputPingTime) {
                op = inputPingTime.split("\n");
                String str = "";
                try {
                    // With that reply, delay[1] is "12.3 ms"; if output has one line or no
                    // "time=", indexing throws and the catch falls back to lastDelay.
                    delay = op[1].split("time=");
                    str = delay[1];
                    lastDelay = str;
                    mTvErrorPing.setText("");
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // If no ping has succeeded yet this is null, so the split below throws
                    // NullPointerException and timeIntPing keeps its previous value.
                    str = lastDelay;
                    mTvErrorPing.setText(R.string.Lost_connection_with_the_server);
                }
                try {
                    // "12.3 ms" splits on the space to "12.3", parsed to 12.3f; a non-numeric
                    // token would throw NumberFormatException, which is not caught here.
                    pingString = str.split(" ");    // разбиваем строку
                    timeIntPing = Float.parseFloat(pingString[0]); // получаем время отклика
                }
                catch (NullPointerException e){
                    Toast.makeText(getActivity(), R.string.No_connection, Toast.LENGTH_LONG).show();
                }

                //Записываем минимальное и максимальное значение ранса
                if (lastDelay != null && timeIntPing < timeMinPing) timeMinPing = timeIntPing;
                if (timeIntPing > timeMaxPing) timeMaxPing = timeIntPing;

                // Counts every result, failed ones included, and a failure still updates min and
                // max with the reused time; before any success there is none, so the minimum stays.
                numberCalls++; //Счетчик попыток пинга

                mTextMidPing.setText(String.valueOf(timeIntPing));//пишем результат в строку
                mTextMaxPing.setText(String.valueOf(timeMaxPing));//пишем результат в строку
                mTextMinPing.setText(String.valueOf(timeMinPing));//пишем результат в строку
                mNumberCalls.setText(String.valueOf(numberCalls));//пишем результат в строку

                //получаем текущий пинг
                String record = getString(R.string.Current_ping_to_the_server)+" "+ serverUrl +" = " + timeIntPing + "  ms";
                // A fresh list item is added per result, so the whole list is refreshed and then
                // scrolled to the newest entry.
                mRecords.add(record);
                mAdapter.notifyDataSetChanged();
                // Schedules the next tick, which makes the loop self-sustaining: one ping, then a
                // one-second wait, then the next ping.
                init();
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        });

        return view;
    }

    private void initView() {
        // onPause nulls the handler, so resuming creates a new one and restarts the loop.
        if (mHandler == null) mHandler = new Handler();
        init();
    }

    /**
     * If mHandler is null (after onPause), postDelayed throws NullPointerException, the catch
     * shows a toast, and no further tick is scheduled.
     */
    private void init() {
        //Выводим название подключения на экран
        final int[] levelCell = new int[1];
        // One-element arrays let the lambda assign these locals, which it could not do with plain
        // captured ints.
        final int[] levelWifi = new int[1];
        try {
            // A result that arrives after a resume finds the resumed loop's tick and replaces it.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(() -> {
                // Guards against a pause that happens during the one-second delay.
                if (mHandler == null) return;
                TelephonyManager telephonyManager =
                        ((TelephonyManager) (getActivity()).getSystemService(Context.TELEPHONY_SERVICE));
                // Below Android 9 the level comes from a listener callback, registered on the first
                // tick, so the value used a few lines down may come from an earlier tick.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && mySignalStrengthListener == null) {            //Если ниже 9.0
                    mySignalStrengthListener = new MySignalStrengthListener();
                    telephonyManager.listen(mySignalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
                //Проверка связи,
                connectCell = isCellConnected();
                connectWifi = isWifiConnected();
                // Without a cellular connection the level is forced to 0, which the icon helpers
                // then draw as off.
                if (connectCell){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {       // 9.0 и выше
                        levelCell[0] = telephonyManager.getSignalStrength().getLevel();
                    } else{                                                     //  9.0 ниже
                        levelCell[0] = intSignalStrength;
                    }
                } else {
                    levelCell[0] = 0;
                }

                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // Buckets RSSI into 0..4, matching the five cases of getWifiLevelImage and
                // getLevelColor; it is computed even when Wi-Fi is down, but the helpers then
                // ignore it.
                levelWifi[0] = WifiManager.calculateSignalLevel(
                        wifiManager.getConnectionInfo().getRssi(), 5);

                // Wi-Fi wins the label when both links report connected.
                if (connectWifi) {
                    mTextViewConnected.setText(R.string.Connected_via_WiFi);
                } else {
                    if (connectCell) {
                        mTextViewConnected.setText(R.string.Connected_via_GSM);
                    } else {
                        mTextViewConnected.setText(R.string.No_connection);
                    }
                }

                mTextViewWifiLevel.setText(String.valueOf(levelWifi[0]));

                mTextViewCell.setText(String.valueOf(levelCell[0]));

                mImageWiFi.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                        getWifiLevelImage(connectWifi,levelWifi[0])));
                mImageCell.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                        getCellLevelImage(connectCell,levelCell[0])));

                mImageWiFi.setImageTintList(ColorStateList.valueOf(getResources().getColor(
                        getLevelColor(connectWifi,levelWifi[0]))));
                mImageCell.setImageTintList(ColorStateList.valueOf(getResources().getColor(
                        getLevelColor(connectCell,levelCell[0]))));

                // Only the -1 case is skipped here; with no arguments the type is 0 and ping still
                // runs with a null serverUrl.
                if (pingServerType != -1) {
                    pingServer(serverUrl);
                }
            },1000);
        } catch (NullPointerException e){
            // Also reached when the loop is stopped, because that is how a null mHandler surfaces
            // here.
            Toast.makeText(getActivity(), R.string.No_connection, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Blocks until the command ends and always posts something: on IOException an empty string,
     * which the observer treats as a lost reply.
     */
    public void ping(String url) {
        String str = "";
        try {
            // "-c 1" sends one echo request, so the output has a single reply line at index 1 when
            // the host answers.
            Process process = Runtime.getRuntime().exec("ping -c 1 " + url);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            int i;
            char[] buffer = new char[4096];
            StringBuilder output = new StringBuilder();
            // Reads until end of stream, that is until the process closes its output.
            while ((i = reader.read(buffer)) > 0)
                output.append(buffer, 0, i);
            reader.close();

            str = output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pingTimeMutableLiveData.postValue(str);
    }

    /**
     * Runs ping off the main thread because it waits for the external process.
     */
    public void pingServer(final String url) {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                ping(url);
            }
        });
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loop restarts on every resume because onPause stopped it.
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mNetReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNetReceiver != null){
            getActivity().unregisterReceiver(mNetReceiver);
        }
        if (mySignalStrengthListener != null) {
            ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(mySignalStrengthListener, PhoneStateListener.LISTEN_NONE);
        }
        // Stops any later init call from scheduling new ticks.
        mHandler = null;
        Toast.makeText(getActivity(), R.string.Scan_completed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNetReceiver != null){
            getActivity().unregisterReceiver(mNetReceiver);
        }
        // Pausing stops the ping loop and drops the tick already posted, so a quick resume starts
        // only one loop.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    //Функция проверки связи по Wi-Fi
    private boolean isWifiConnected() {
        ConnectivityManager conn = (ConnectivityManager)
                (getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiConnected = false;
        try {
            wifiConnected = networkInfo.isConnectedOrConnecting();
        } catch (NullPointerException ignored){}
        return wifiConnected;
    }

    //Функция проверки связи по wap-gprs
    private boolean isCellConnected() {
        ConnectivityManager conn = (ConnectivityManager)
                (getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        TelephonyManager telephonyManager =
                ((TelephonyManager) (getActivity()).getSystemService(Context.TELEPHONY_SERVICE));

        boolean cellConnected = false;
        // While Wi-Fi is up, the mobile network's connected state is not used; instead
        // getDataEnabled is called by reflection, and any failure leaves the result false.
        if (isWifiConnected()) {
            //При включенном Wi-Fi узнаем, включена ли мобильная передача данных
            try {
                Method getDataEnabledMethod = telephonyManager.getClass()
                        .getDeclaredMethod("getDataEnabled");
                if (getDataEnabledMethod != null) {
                    cellConnected = (Boolean) getDataEnabledMethod.invoke(telephonyManager);
                }
            } catch (Exception ex) {
                Log.d("tag", "Ошибка в PingServerActivity - 1");
            }
        } else {
            try {
                // A null NetworkInfo, for example on a device without mobile data, yields false.
                cellConnected = mobNetInfo.isConnectedOrConnecting();
            } catch (NullPointerException ignored){

            }
        }
        return cellConnected;
    }

    /**
     * Converts signal-strength callbacks into a 0..4 level stored in intSignalStrength.
     */
    private class MySignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intSignalStrength = signalStrength.getLevel();
            } else {
                intSignalStrength = getGsmLevel(signalStrength.getGsmSignalStrength());
            }
        }

        /**
         * Maps a raw GSM value to 0..4: 2 or less, or exactly 99, gives 0; 3–4 gives 1; 5–7 gives
         * 2; 8–11 gives 3; 12 and up gives 4. For example, 10 gives 3.
         */
        public int getGsmLevel(int level) {
            if (level > 2 && level != 99) {
                if (level >= 12) {
                    return 4;
                } else {
                    if (level >= 8) {
                        return 3;
                    } else {
                        return (level < 5) ? 1 : 2;
                    }
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Levels outside 0..4 fall to the off icon, as does any level when not connected.
     */
    private int getWifiLevelImage(boolean connect, int level){
        if (connect){
            switch (level){
                case 0: return R.drawable.ic_wifi_0;
                case 1: return R.drawable.ic_wifi_1;
                case 2: return R.drawable.ic_wifi_2;
                case 3: return R.drawable.ic_wifi_3;
                case 4: return R.drawable.ic_wifi_4;
                default: return R.drawable.ic_wifi_off;
            }
        } else {
            return R.drawable.ic_wifi_off;
        }
    }

    private int getCellLevelImage(boolean connect, int level){
        if (connect){
            switch (level){
                case 0: return R.drawable.ic_cell_0;
                case 1: return R.drawable.ic_cell_1;
                case 2: return R.drawable.ic_cell_2;
                case 3: return R.drawable.ic_cell_3;
                case 4: return R.drawable.ic_cell_4;
                default: return R.drawable.ic_cell_off;
            }
        } else {
            return R.drawable.ic_cell_off;
        }
    }

    /**
     * Returns a color resource id; the caller resolves it with getColor before tinting.
     */
    private int getLevelColor(boolean connect, int level){
        if (connect){
            switch (level){
                case 0: return R.color.signal_0;
                case 1: return R.color.signal_1;
                case 2: return R.color.signal_2;
                case 3: return R.color.signal_3;
                case 4: return R.color.signal_4;
                default: return R.color.signal_off;
            }
        } else {
            return R.color.signal_off;
        }
    }

}
