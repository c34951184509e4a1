/*
 * Attaches to the scanner module of HDMSManager and receives decoded data through a binder
 * callback. scannerInit fetches the ScanManager, registers callback and then writes encoding, scan
 * mode, decode mode and symbology parameters. scannerStop removes the callback and drops the
 * references. Pause, resume and startScan are empty, so scans keep arriving from init until stop.
 */
package sellalix.ru.wms4client.ApiIntegration;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.hyatta.hdms.HDMSManager;
import com.hyatta.hdms.scanner.ScanManager;
import com.hyatta.scanner.IDecodeCallback;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.CallHandler;

public class HyattaScanner implements ScanInterface {

    private Context mContext;
    private CallHandler mCallHandler;
    private ScanManager mScanManager;
    private OnScanResult onScanResult;
    /**
     * Called by the scanner service after each decode. The text is read from the "scandata" key of
     * the bundle, and nothing is delivered while AppData.barcodeScan is true.
     */
    private IDecodeCallback callback = new IDecodeCallback.Stub() {
        @Override
        public void onDecodeComplete(Bundle bundle) throws RemoteException {
            if(!AppData.barcodeScan)
            {
                String barcode = bundle.getString("scandata");
                onScanResult.onScan(barcode);
            }
        }
    };
    public HyattaScanner(Context context, OnScanResult onScanResult) {
        mContext = context;
        this.onScanResult = onScanResult;

    }

    @Override
    public void startScan() {

    }

    @Override
    public void scannerInit() {

        try{
            // The module is cast to ScanManager. Any RuntimeException here or below is caught, and
            // if it comes after addDecodeCallback, the callback stays registered while the later
            // parameters are left unset.
            mScanManager = (ScanManager) HDMSManager.getInstance().getModuleManager(HDMSManager.MODULE_TYPE.SCANNER);
            mScanManager.addDecodeCallback(callback);

            // Written only after the callback is attached, one parameter per call, each taking
            // effect as it is set.
            mScanManager.setParameterInt("ENCODING_FORMAT", 0);
            mScanManager.setScanMode(0);
            mScanManager.setDecodeMode(0);

            mScanManager.setParameterInt("EAN-13_ENABLE",1);
            mScanManager.setParameterInt("EAN-13_TRANSMIT_CHECK_DIGIT",1);

            mScanManager.setParameterInt("EAN-8_ENABLE",1);
            mScanManager.setParameterInt("EAN-8_TRANSMIT_CHECK_DIGIT",1);
            mScanManager.setParameterInt("EAN-8_TRANSMIT_CHECK_DIGIT",1);

            mScanManager.setParameterInt("GS1_EXPANDED_ENABLE",1);
            mScanManager.setParameterInt("GS1_DATABAR-14_ENABLE",1);
            mScanManager.setParameterInt("GS1_DATABAR-14_LIMITED_ENABLE",1);
            mScanManager.setParameterInt("GS1_DATABAR-14_LIMITED_ENABLE",1);

            mScanManager.setParameterInt("UPC-A_ENABLE",1);
            mScanManager.setParameterInt("UPC-A_TRANSMIT_CHECK_DIGIT",1);
            mScanManager.setParameterInt("UPC-A_CONVERT_TO_EAN13",1);
        }
        catch(java.lang.RuntimeException e)
        {
            Log.d("Mindeo Scanner", "Failed to init scanner");
        }

    }

    @Override
    public void scannerPause() {

    }


    @Override
    public void scannerResume() {

    }

    @Override
    public void scannerStop() {
        // Skips removal when scannerInit never obtained a manager. The fields are cleared in every
        // case, so a later stop does nothing.
        if (mScanManager != null) {
            mScanManager.removeDecodeCallback(callback);
        }
        mScanManager = null;
        mCallHandler = null;
    }
}
