/*
 * Holds the connection profile that Gson parses from a configuration QR code: the server address,
 * protocol, port, base and credentials, plus licence-server, SLC and network settings.
 * getProperties copies only profile, server, https, port, base, user and pass into ContentValues.
 * The url and the lic, SLK and network fields are not included there and must be read from the
 * object directly.
 */
package sellalix.ru.wms4client.Barcode;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class PropertiesQRCode {
    @SerializedName("profile")
    public String profile;
    @SerializedName("server")
    public String server;
    /**
     * A Boolean object, so it stays null when the key is absent, and getProperties then stores
     * null.
     */
    @SerializedName("https")
    public Boolean https;
    @SerializedName("port")
    public String port;
    @SerializedName("base")
    public String base;
    @SerializedName("url")
    public String url;
    @SerializedName("user")
    public String user;
    @SerializedName("pass")
    public String pass;
    @SerializedName("useServerGRM")
    public boolean useServerGRM;
    @SerializedName("licServer")
    public String licServer;
    @SerializedName("licPort")
    public String licPort;
    @SerializedName("licLogin")
    public String licLogin;
    @SerializedName("licPass")
    public String licPass;
    @SerializedName("useServerSLC")
    public boolean useServerSLC;
    @SerializedName("SLK")
    public String SLK;
    @SerializedName("networkSSID")
    public String networkSSID;
    @SerializedName("networkPass")
    public String networkPass;

    public ContentValues getProperties() {
        ContentValues values = new ContentValues();
        values.put("profile", profile);
        values.put("server", server);
        values.put("https", https);
        values.put("port", port);
        values.put("base", base);
        values.put("user", user);
        values.put("pass", pass);
        return values;
    }
}
