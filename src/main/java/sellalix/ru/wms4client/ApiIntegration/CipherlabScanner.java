/*
 * Turns a barcode reader service into a ScanInterface whose scans arrive as broadcasts.
 * scannerResume gets the ReaderManager and registers myDataReceiver for three actions. When the
 * service-connected broadcast arrives, the receiver rewrites the reader's output configuration,
 * and each data broadcast is passed to onScanResult. scannerPause unregisters the receiver and
 * releases the manager, and scannerStop only drops the reference. scannerInit, startScan and
 * onDecodeComplete are empty, so every scan comes through the receiver.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcodebase.ReaderCallback;

import sellalix.ru.wms4client.Logger;

public class CipherlabScanner implements ScanInterface, ReaderCallback {

    private ReaderManager mReaderManager;
    private Context mContext;
    /**
     * Set only after registerReceiver returns, so scannerPause never tries to unregister a
     * receiver whose registration failed.
     */
    private boolean registered;
    private OnScanResult onScanResult;

    public CipherlabScanner(Context context, OnScanResult onScanResult) {
        mContext = context;
        this.onScanResult = onScanResult;
    }


    @Override
    public void scannerInit() {

    }

    @Override
    public void scannerResume() {

        try{
            // Runs on every resume and replaces any manager kept from an earlier pause. If this or
            // registration throws a RuntimeException, registered stays false and the failure is
            // only logged.
            mReaderManager       =  ReaderManager.InitInstance(mContext);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
            filter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            filter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            // From API 33 (TIRAMISU), a receiver for broadcasts from other apps must state that it
            // is exported, and the three-argument overload with that flag exists only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(myDataReceiver,filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(myDataReceiver,filter);
            }
            registered = true;
        }
        catch(java.lang.RuntimeException e)
        {
            Log.d("Cipherlab Scanner", "Failed to init scanner");
        }
    }

    @Override
    public void scannerPause() {
        if (myDataReceiver != null && registered) {
            try
            {
                // unregisterReceiver throws IllegalArgumentException for a receiver the context
                // does not hold. That is swallowed, and registered is cleared either way.
                mContext.unregisterReceiver(myDataReceiver);
            }
            catch (IllegalArgumentException e)
            {

            }
            registered = false;
        }

        if(mReaderManager != null)
        {
            // Runs even when the receiver was not registered. The reference is kept, so only
            // scannerStop clears it.
            mReaderManager.Release();
        }
    }

    @Override
    public void scannerStop() {
        mReaderManager = null;
    }

    @Override
    public void startScan() {

    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onDecodeComplete(String barcode) throws RemoteException {

    }
    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The output configuration is applied only after the service reports it is connected.
            if(intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED"))
            {
                try
                {
                    if(mReaderManager != null)
                    {
                        ReaderOutputConfiguration rOConn = new ReaderOutputConfiguration();
                        // Reads the current configuration first, so only the five fields below
                        // change and every other output setting is written back as the service
                        // reported it.
                        mReaderManager.Get_ReaderOutputConfiguration(rOConn);
                        rOConn.enableKeyboardEmulation =  KeyboardEmulationType.None;
                        rOConn.autoEnterWay = OutputEnterWay.Disable;
                        rOConn.autoEnterChar = OutputEnterChar.None;
                        rOConn.szCustomIntentAction  = "";
                        rOConn.szCustomIntentDecodeData  = "";

                        mReaderManager.Set_ReaderOutputConfiguration(rOConn);
                    }
                }catch(AssertionError e){

                    Log.d("CipherLab","Failed to init scanner API and set Output Mode");
                    Logger.saveEvent("Инициализация сканнера CipherLab","Failed to init scanner API and set Output Mode");

                }
            }else
            if(intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP"))
            {
                // A missing extra yields null, which is passed to onScan unchanged.
                // SOFTTRIGGER_DATA broadcasts match neither branch and are dropped.
                String barcode  =  intent.getStringExtra("Decoder_Data");
                onScanResult.onScan(barcode);
            }
        }
    };
}
