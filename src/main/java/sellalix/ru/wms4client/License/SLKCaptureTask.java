/*
 * Requests a license from a remote server on a background thread, checks the server's RSA
 * signature over the request ID plus the response body, and reports the outcome through static
 * AppData fields and numbered handler messages. onPreExecute logs and, for a foreground run,
 * raises AppData.isServiceCall and sends message 18. doInBackground posts a JSON query with a
 * fresh UUID header and, on 200 or 201, hands the body and the signature header to checkKey.
 * onPostExecute sends 19 only when AppData.isServiceCall is false. isConnected is a separate check
 * that uses the context taken from the presenter.
 */
package sellalix.ru.wms4client.License;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.CallHandler;
import sellalix.ru.wms4client.Logger;
import sellalix.ru.wms4client.Network.WaitingDialog;
import sellalix.ru.wms4client.Work.MainPresenter;

/**
 * The task's input maps are never read and the result map is never filled; the real outcome
 * travels through AppData.licenseObtained, AppData.licenseKey, AppData.currentLicenseObtain and
 * handler messages.
 */
public class SLKCaptureTask extends AsyncTask<Map<String, String>, Integer, Map<String, String>> {

    private MainPresenter mPresenter;
    private Context mContext;
    private CallHandler mCallHandler;
    private WaitingDialog mWaitingDialog;
    /**
     * Unboxed by the comparison in onPreExecute, so the two-argument constructor must not receive
     * null.
     */
    private Boolean mInBackground;

    // Публичный ключ
    public static String stringPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt1STAPAz99fXcOhzGfuf" + "\n" +
                                          "q9Ctj5o472wlC0R7iboPh8cFyiUS+6DoOTU8HFkpWpAChPy6SncxaFeCypad+1vq" + "\n" +
                                          "eLk2v/jhE1M8WdotwK61MVQZ4DzxMyZ7JwNUz4ZbObOUCJaD3FwU/nca/p9rCeYj" + "\n" +
                                          "NER1rYujEgdJ9G7trvdu8r2OzsANsUBmAA65vNLKkONDSMtTr+XaN9L4tp6AfZFu" + "\n" +
                                          "mRvVPJMEV2rJ2dExs8yiLq6a08Vx8HvlOBmQYRtBBjxycgbFHB74JVZNjqonKSSE" + "\n" +
                                          "7Zzniil1eETsgtEMCagpC5/JQIcl2lh+NJUB31FCwsATVc+srIuD0kEawpcPvLQ8" + "\n" +
                                          "OQIDAQAB";

    /**
     * Foreground form, the same as passing iInBackground false; the presenter must already supply
     * its context, handler and dialog.
     */
    public SLKCaptureTask(MainPresenter iPresenter) {
        this.mPresenter = iPresenter;
        this.mContext = this.mPresenter.getContext();
        this.mCallHandler = this.mPresenter.getCallHandler();
        this.mWaitingDialog = this.mPresenter.getWaitingDialog();
        this.mInBackground = false;
    }

    /**
     * With iInBackground true, onPreExecute leaves AppData.isServiceCall untouched and sends no
     * message 18.
     */
    public SLKCaptureTask(MainPresenter iPresenter, Boolean iInBackground) {
        this.mPresenter = iPresenter;
        this.mContext = this.mPresenter.getContext();
        this.mCallHandler = this.mPresenter.getCallHandler();
        this.mWaitingDialog = this.mPresenter.getWaitingDialog();
        this.mInBackground = iInBackground;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (AppData.logSaveLicensing == true) {
            Logger.saveEvent("Лицензирование. Начало сессии");
        }
        // Only foreground runs set the flag and send 18; a background run leaves the flag at its
        // previous value.
        if (mInBackground == false) {
            AppData.isServiceCall = true;
            mCallHandler.sendEmptyMessage(18);
        }
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        super.onPostExecute(result);
        if (AppData.logSaveLicensing == true) {
            Logger.saveEvent("Лицензирование. Завершени сессии");
        }
        // A foreground run set this flag to true in onPreExecute and nothing in this class clears
        // it, so message 19 is sent only if the flag has been reset in the meantime.
        if (AppData.isServiceCall == false) {
            mCallHandler.sendEmptyMessage(19);
        }
    }

    @SafeVarargs
    @Override
    protected final Map<String, String> doInBackground(Map<String, String>... params) {
        long        startTime;
        long        endTime;
        String      queryJSON;
        String      queryId;
        RequestBody body;
        Request     request;
        Response    response;
        String      licensingServerResponse;
        String      signature;
        // The elapsed time logged after the call also includes building the JSON and the request
        // body.
        startTime = GregorianCalendar.getInstance().getTimeInMillis();
        Map<String, String> keyMap = new HashMap<>();
        JsonObject jsonQuery = new JsonObject();
        jsonQuery.addProperty("KeyID", "08B1");
        jsonQuery.addProperty("ClientSessionID", AppData.deviceID);
        jsonQuery.addProperty("AppName", "WMS Клиент");
        jsonQuery.addProperty("UserName", "Пользователь ТСД");
        jsonQuery.addProperty("ComputerName", "ТСД");
        jsonQuery.addProperty("SessionStarted", AppData.licenseSessionStarted);
        queryJSON = jsonQuery.toString();
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), queryJSON);
        // A new random ID for every run. It goes out as a header and is prepended to the body
        // during verification, so a signature issued for a different request ID fails.
        queryId = UUID.randomUUID().toString();
        try {
            // The request is built inside the try, so a malformed AppData.licenseURL makes OkHttp
            // throw IllegalArgumentException, which ends in the generic Exception branch.
            request = new Request.Builder().url(AppData.licenseURL).addHeader("Licence-QueryID", queryId).post(body).build();
            if (AppData.logSaveLicensing == true) {
                Logger.saveEvent("Лицензирование. Запрос к серверу", AppData.licenseURL);
            }
            // A synchronous call, which is allowed here because doInBackground runs off the main
            // thread; timeouts come from how AppData.client is configured.
            response = AppData.client.newCall(request).execute();
            endTime = GregorianCalendar.getInstance().getTimeInMillis();
            if (AppData.logSaveLicensing == true) {
                Logger.saveEvent("Лицензирование. Время запроса", Long.toString(endTime - startTime) + " мс");
            }
            if (response.code() == 200 || response.code() == 201) {
                if (response.body() != null) {
                    // The header may be missing. A null signature then makes checkSignature fail
                    // and return false, and the stored key is left empty.
                    signature = response.header("Licence-QuerySignature");
                    // string() consumes the response body, so it is read exactly once and that
                    // single copy is verified.
                    licensingServerResponse = response.body().string();
                    AppData.licenseKey = signature == null ? "" : signature;
                    // Example: queryId "abc" and body "{...}" are verified as the text "abc{...}"
                    // against the decoded header signature.
                    AppData.licenseObtained = checkKey(licensingServerResponse, queryId, signature);
                    AppData.currentLicenseObtain = AppData.licenseObtained;
                    if (AppData.licenseObtained == false) {
                        if (AppData.logSaveLicensing == true) {
                            Logger.saveEvent("Лицензирование. Ключ не верифицирован");
                        }
                        mCallHandler.sendEmptyMessage(6);
                    } else {
                        if (AppData.logSaveLicensing == true) {
                            Logger.saveEvent("Лицензирование. Ключ верифицирован");
                        }
                        // A verified key sends message 8 and then message 15, in that order.
                        mCallHandler.sendEmptyMessage(8);
                        mCallHandler.sendEmptyMessage(15);
                    }
                } else {
                    AppData.licenseObtained = false;
                    mCallHandler.sendEmptyMessage(6);
                }
                // This log line runs for any 200 or 201 response, whether or not the key verified
                // and even when the body was null.
                if (AppData.logSaveLicensing == true) {
                    Logger.saveEvent("Лицензирование. Лицензия получена");
                }
            } else {
                // A 500 sends message 6 and then falls through to the lines below, which also send
                // message 5; any other non-2xx code sends only message 5.
                if (response.code() == 500) {
                    // Ошибка на стороне сервера
                    AppData.licenseObtained = false;
                    if (AppData.logSaveLicensing == true) {
                        Logger.saveEvent("Лицензирование. Лицензия не получена");
                    }
                    mCallHandler.sendEmptyMessage(6);
                }
                // Любой код ошибки, включая 500
                AppData.licenseObtained = false;
                if (AppData.logSaveLicensing == true) {
                    Logger.saveEvent("Лицензирование. Таймаут запроса", "Код ошибки - " + response.code());
                }
                mCallHandler.sendEmptyMessage(5);
            }

        } catch (SocketTimeoutException e) {
            AppData.licenseObtained = false;
            if (AppData.logSaveLicensing == true) {
                Logger.saveEvent("Лицензирование. Таймаут запроса");
            }
            mCallHandler.sendEmptyMessage(5);
        } catch (IOException e) {
            AppData.licenseObtained = false;
            if (AppData.logSaveLicensing == true) {
                // The stack trace is turned into text so it can be written to the license log.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                Logger.saveEvent("Лицензирование. Ошибка ввода-вывода", stringWriter.toString());
            }
            mCallHandler.sendEmptyMessage(5);
        } catch (Exception e) {
            AppData.licenseObtained = false;
            if (AppData.logSaveLicensing == true) {
                Logger.saveEvent("Лицензирование. Ошибка запроса");
            }
            mCallHandler.sendEmptyMessage(5);
        }
        return keyMap;
    }

    //---------------- БИБЛИОТЕЧНЫЕ МЕТОДЫ ДЛЯ ПРОВЕРКИ КЛЮЧА ------------------------------------------------------------
    public static boolean checkKey(String message, String QueryID, String signatureKey) {
        PublicKey       publicKey;

        publicKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] bytePublicKey = Base64.decode(stringPublicKey, Base64.DEFAULT);
            X509EncodedKeySpec x509publicKey = new X509EncodedKeySpec(bytePublicKey);
            publicKey = keyFactory.generatePublic(x509publicKey);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Подписывается идентификатор запроса, за которым следует ответ сервера
        String messageForVerify = QueryID + message;
        return checkSignature(publicKey, messageForVerify, signatureKey);
    }

    /**
     * The parameter named signature holds the text being verified and signatureKey holds the
     * Base64 signature. Catching Throwable turns a null key, null or bad Base64, or a mismatch
     * into false.
     */
    private static boolean checkSignature(PublicKey pubKey, String signature, String signatureKey)
    {
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(pubKey);
            // The bytes must be the UTF-8 form of the same text the server signed, or verification
            // fails.
            sig.update(signature.getBytes("UTF-8"));
            boolean verifies = sig.verify(Base64.decode(signatureKey, Base64.DEFAULT));
            return verifies;
        } catch (Throwable th) {
            // Любая ошибка проверки означает недействительную подпись
        }
        return false;
    }
//-------------------------------------------------------------------------------------------------

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; a missing active network returns
        // false and is logged only when license logging is on.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected == false) {
            if (AppData.logSaveLicensing == true) {
                Logger.saveEvent("Лицензирование. Фоновый запрос лицензии","Отсутствует подключение к сети");
            }
        }
        return isConnected;
    }

}
