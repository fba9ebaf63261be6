package ir.dorrora.android.Service;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.NameValuePair;

import ir.dorrora.android.smartpos.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Singleton for the HTTP calls of the app: GET and form POST on the content host, and the token
 * and authorised POSTs on the config service at http://IpConfig:portConfig/. A reply outside 2xx
 * is thrown as an Exception whose message is the reply body, which the callers read as the error
 * JSON of the service.
 */
public class CustomHttpClient {

    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;
    private static CustomHttpClient _instance;

    public static synchronized CustomHttpClient get_Instance() {
        if (_instance == null)
            _instance = new CustomHttpClient();
        return _instance;
    }

    private CustomHttpClient() {
    }

    public String executeHttpGet(String url) throws Exception {
        return execute("GET", url, null, null);
    }

    public String executeHttpPost(String url, List<NameValuePair> postParameters) throws Exception {
        return execute("POST", url, null, postParameters);
    }

    /**
     * Asks the config service for a token with the given form fields.
     */
    public String postData(List<NameValuePair> nameValuePairs) throws Exception {
        return execute("POST", getConfigUrl() + "token", null, nameValuePairs);
    }

    /**
     * An authorised POST without form fields on the config service.
     */
    public String postData(String url, String token) throws Exception {
        return execute("POST", getConfigUrl() + url, token, null);
    }

    /**
     * An authorised POST with form fields on the config service.
     */
    public String postData(String url, String token, List<NameValuePair> nameValuePairs) throws Exception {
        return execute("POST", getConfigUrl() + url, token, nameValuePairs);
    }

    private String getConfigUrl() {
        return "http://" + MyApplication.getInstance().posConfig.getIpConfig() + ":"
                + MyApplication.getInstance().posConfig.getPortConfig() + "/";
    }

    private String execute(String method, String url, String token, List<NameValuePair> nameValuePairs) throws Exception {
        URL address = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        try {
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            if (token != null)
                connection.setRequestProperty("Authorization", token);
            try {
                if (method.equals("POST")) {
                    byte[] body = formEncode(nameValuePairs).getBytes("UTF-8");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                } else {
                    connection.connect();
                }
            } catch (ConnectException e) {
                // the same text the device's HTTP stack gives, which the callers look for
                throw new ConnectException("failed to connect to " + address.getHost() + " (port " + address.getPort() + ")");
            }
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300)
                return read(connection.getInputStream());
            throw new Exception(read(connection.getErrorStream()));
        } finally {
            connection.disconnect();
        }
    }

    private String formEncode(List<NameValuePair> nameValuePairs) throws IOException {
        StringBuilder form = new StringBuilder();
        if (nameValuePairs != null) {
            for (NameValuePair pair : nameValuePairs) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    private String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
