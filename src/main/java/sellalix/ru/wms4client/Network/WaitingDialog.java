/*
 * Builds a spinner-style progress dialog with the download message already set, which the user can
 * dismiss with the back key; callers only need to construct and show it.
 */
package sellalix.ru.wms4client.Network;

import android.app.ProgressDialog;
import android.content.Context;

import sellalix.ru.wms4client.R;

public class WaitingDialog extends ProgressDialog {

    public WaitingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.activity_work_message_downloadDialog));
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setCancelable(true);
    }
}
