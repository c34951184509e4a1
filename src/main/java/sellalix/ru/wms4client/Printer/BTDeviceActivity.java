/*
 * Lets the user pick a Bluetooth printer from the devices paired with this phone. On creation it
 * builds a vertical list, and on Android 12 and later it gets the scan and connect permissions
 * before running init. init asks the system to turn Bluetooth on; when that request returns OK,
 * the bonded devices are copied into the list the adapter shows. Tapping a row stores that device
 * in AppData.btDevice, returns RESULT_OK and closes the activity. The static mBluetoothAdapter is
 * shared between the activity and the adapter's click handlers.
 */
package sellalix.ru.wms4client.Printer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Set;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.R;

public class BTDeviceActivity extends AppCompatActivity {

    /**
     * The adapter gets this same list by reference, so adding to it here and calling
     * notifyDataSetChanged is how new rows appear.
     */
    private ArrayList<BluetoothDevice> mBtDevices = new ArrayList<>();
    private DeviceAdapter mAdapter;

    /**
     * Static so that the static DeviceAdapter's click listener can reach it; init sets it, and
     * onActivityResult and row clicks read it.
     */
    public static BluetoothAdapter mBluetoothAdapter;

    /**
     * Request code that matches the enable-Bluetooth result in onActivityResult to the request
     * made in init.
     */
    private final static int REQUEST_ENABLE_BT = 4096;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btdevice);

        TextView textViewHeader = findViewById(R.id.textViewHeader);
        textViewHeader.setText(R.string.Select_printer);
        textViewHeader.setTextColor(getResources().getColor(R.color.text_dark));
        textViewHeader.setGravity(Gravity.CENTER_VERTICAL);

        RecyclerView deviceRecyclerView = findViewById(R.id.deviceRecyclerView);
        // Replaces the layout params so the list fills its parent in both directions; the params
        // are of the LinearLayout type.
        deviceRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The adapter starts with an empty list, and rows arrive later from onActivityResult.
        mAdapter = new DeviceAdapter(this, mBtDevices);

        deviceRecyclerView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        deviceRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(deviceRecyclerView.getContext(),
                layoutManager.getOrientation());

        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_horizontal_black));
        deviceRecyclerView.addItemDecoration(itemDecorator);

        // Bluetooth setup waits for the permissions; when they have to be requested, init runs
        // from onRequestPermissionsResult instead.
        if (!permissionsGranted())
            permissionsRequest();
        else
            init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    boolean permissionsGranted() {

        // Before Android 12 (S), the scan and connect permissions are not runtime permissions, so
        // the check passes at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }

        boolean result = true;

        // Both must be granted; with &=, one denial makes the result false.
        result &= (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
        result &= (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);

        return result;
    }

    void permissionsRequest() {
        // On older versions nothing is requested, but onCreate never calls this there, because
        // permissionsGranted has already returned true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissionsNeeded = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };

            requestPermissions(permissionsNeeded, AppConstants.APPLICATION_PERMISSIONS_ALL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Logged before the request code is checked, so every permission response is recorded.
        Logger.saveEvent("Получен ответ на запрос разрешений");

        if (requestCode == AppConstants.APPLICATION_PERMISSIONS_ALL) {

            boolean shouldAlert = false;

            // One denied entry is enough to show the dialog. An empty grantResults array leaves
            // shouldAlert false, so init runs.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    shouldAlert = true;
                    break;
                }
            }

            if (shouldAlert) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(this.getString(R.string.activity_work_message_title));
                alertDialogBuilder.setMessage(this.getString(R.string.activity_start_message_getPermission));
                // Retry closes the dialog and asks again, which brings a new result back to this
                // method.
                alertDialogBuilder.setPositiveButton(this.getString(R.string.activity_start_button_retryRequest),
                        (dialog, id) -> {
                            dialog.cancel();
                            permissionsRequest();
                        }
                );
                // Exit ends the whole process through System.exit(0), not just this activity.
                alertDialogBuilder.setNegativeButton(
                        this.getString(R.string.activity_start_button_exit),
                        (dialog, id) -> System.exit(0)
                );
                alertDialogBuilder.show();
            } else {
                init();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rows are added only when the user agreed to enable Bluetooth; a refusal or a cancel
        // leaves the list empty.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            try {
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        // The list is not cleared first, so a second OK result appends the same
                        // bonded devices again. The adapter is refreshed once per device added.
                        mBtDevices.add(device);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
            }
        }

        // Discovery starts after every result, a refusal included.
        mBluetoothAdapter.startDiscovery();
    }


    @SuppressLint("MissingPermission")
    private void init() {
        // getDefaultAdapter returns null on hardware without Bluetooth; a message is then shown
        // and the activity closes.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), R.string.bt_support, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Any running discovery is stopped before the request to enable Bluetooth.
            if (mBluetoothAdapter.isDiscovering())
                mBluetoothAdapter.cancelDiscovery();

            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            try {
                // The system answers through onActivityResult with REQUEST_ENABLE_BT. If starting
                // the request throws, the exception is dropped, no result arrives and the list
                // stays empty.
                startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Shows one row per BluetoothDevice in the list it was given, which is the activity's own
     * mBtDevices and not a copy.
     */
    private static class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

        private Context mContext;
        private ArrayList<BluetoothDevice> mList;

        public DeviceAdapter(Context context, ArrayList<BluetoothDevice> list) {
            mContext = context;
            mList = list;
        }

        /**
         * Holds no view references; binding finds the text view as the row's first child.
         */
        public static class DeviceViewHolder extends RecyclerView.ViewHolder {

            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LinearLayout layout = new LinearLayout(mContext);

            // 50 dp is turned into pixels with the screen density; for example, a density of 2.0
            // gives a minimum height of 100 px.
            layout.setMinimumHeight((int) (50 * mContext.getResources().getDisplayMetrics().density));
            layout.setBackgroundResource(R.drawable.list_item);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            layout.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
            layout.setDividerDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider_vertical_black));

            TextView textViewDeviceName = new TextView(mContext);
            textViewDeviceName.setPadding(5, 5, 5, 5);
            textViewDeviceName.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            textViewDeviceName.setGravity(Gravity.CENTER);
            textViewDeviceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textSizeHeader));
            // In the horizontal row, a weight of 1 gives the text view the row's leftover width on
            // top of its 5 px base.
            textViewDeviceName.setLayoutParams(
                    new LinearLayout.LayoutParams(5, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
            );

            layout.addView(textViewDeviceName);

            return new DeviceViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder deviceViewHolder, int position) {

            // The device is read on each bind, so the click listener below captures this row's
            // device.
            BluetoothDevice device = mList.get(position);

            @SuppressLint("MissingPermission") String name = device.getName();
            LinearLayout itemView = (LinearLayout) deviceViewHolder.itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onClick(View view) {
                    // Discovery is stopped before the screen closes.
                    if (mBluetoothAdapter.isDiscovering())
                        mBluetoothAdapter.cancelDiscovery();

                    // The chosen device is passed back through the shared AppData.btDevice; the
                    // result is set with no Intent and carries no data.
                    AppData.btDevice = device;
                    ((Activity) mContext).setResult(Activity.RESULT_OK);
                    ((Activity) mContext).finish();
                }
            });
            ((TextView) itemView.getChildAt(0)).setText(name);
        }

        @Override
        public int getItemCount() {
            // Follows the shared list's current size, which grows as the activity adds devices.
            return mList.size();
        }
    }
}
