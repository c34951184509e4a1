/*
 * Checks on a background thread whether the profile's WSDL address answers. It sends an HTTP GET
 * to that URL with "?wsdl" appended and stores whether the status was 200 (false when the server
 * cannot be reached or times out) through AppData.profile.setChecked. The arguments are not read
 * and the returned map is always empty, so callers learn the outcome only from the profile's
 * checked state.
 */
package sellalix.ru.wms4client.Network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import sellalix.ru.wms4client.Advanced;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.Work.MainPresenter;

public class WSDCheckTask extends AsyncTask<Map<String, String>, Integer, Map<String, String>> {

    private CallHandler mCallHandler;
    private MainPresenter mPresenter;
    private Context mContext;
    private WaitingDialog mWaitingDialog;
    private Boolean mInBackground;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Map<String, String> s) {
        super.onPostExecute(s);

    }

    @SafeVarargs
    @Override
    protected final Map<String, String> doInBackground(Map<String, String>... args) {

        Map<String, String> result = new HashMap<>();

        try {
            Request checkLogin = new Request.Builder()
                    .url(AppData.profile.getWSDLUrl() + "?wsdl")
                    .get()
                    .build();

            // The client comes from Advanced.createWSDLClient with the arguments 1, 1, 1, and
            // execute blocks this worker thread until the response arrives.
            Response checkLoginResponse = Advanced.createWSDLClient(1, 1, 1).newCall(checkLogin).execute();

            // Any status other than 200, a redirect included, marks the profile unchecked.
            AppData.profile.setChecked(checkLoginResponse.code() == 200);
            checkLoginResponse.close();

        } catch (SocketTimeoutException e) {
            // A timeout or an unreachable server marks the profile unchecked; on any other
            // exception setChecked is never called, so the profile keeps its checked state.
            e.printStackTrace();
            AppData.profile.setChecked(false);
        } catch (IOException e) {
            e.printStackTrace();
            AppData.profile.setChecked(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
