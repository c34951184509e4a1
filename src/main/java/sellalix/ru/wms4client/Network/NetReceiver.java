/*
 * Reacts to connectivity-change broadcasts by updating the shared AppData.isConnected flag and the
 * online/offline icon that the presenter exposes. When a network is up, it then asks the presenter
 * to check the cloud license. checkConnection is public, so it can also be called directly to set
 * the flag and the icon without a broadcast.
 */
package sellalix.ru.wms4client.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.Work.MainPresenter;

public class NetReceiver extends BroadcastReceiver {

    private MainPresenter mPresenter;
    /**
     * Taken from the presenter once, at construction, and used for the system service and the
     * drawables instead of the context passed to onReceive.
     */
    private Context mContext;

    public NetReceiver(MainPresenter mainPresenter) {
        mPresenter = mainPresenter;
        mContext = mPresenter.getContext();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {


            checkConnection();

            if (AppData.isConnected)
                mPresenter.checkCloudLicense();
        }
    }

    public void checkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // A network that is still connecting counts as connected, so isConnected can be true while
        // a link is still being set up.
        AppData.isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        ImageView imageOnline = mPresenter.getImageViewOnline();

        // The icon changes only when the presenter currently has one; the flag is set either way.
        if (imageOnline != null)
            if (AppData.isConnected) {
                imageOnline.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.online));
            } else {
                imageOnline.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.offline));
            }
    }

}
