/*
 * Adds HTTP Basic authorisation with the given login and password to every request of the
 * OkHttp clients that Advanced builds: the licence login for AppData.client, the profile's user
 * for the WSDL and portal clients. With no login the request goes out unchanged.
 */
package sellalix.ru.wms4client;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationInterceptor implements Interceptor {
    private final String login;
    private final String password;

    public AuthenticationInterceptor(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        if (login == null || login.isEmpty()) {
            return chain.proceed(request);
        }
        // UTF-8, so that Cyrillic user names reach the server as they were typed.
        String credentials = Credentials.basic(login, password == null ? "" : password, StandardCharsets.UTF_8);
        return chain.proceed(request.newBuilder()
                .header("Authorization", credentials)
                .build());
    }
}
