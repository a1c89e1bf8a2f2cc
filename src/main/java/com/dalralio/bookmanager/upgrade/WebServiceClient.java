/*
 * Lazily created singleton around one HTTP client with a 5-second connect timeout and a 10-second
 * read timeout. It serves GET and form POST requests and builds query strings of device and app
 * details. setContext must be called before any method that builds the common parameters, and that
 * context must be an Activity, since buildCommonParams casts it to read the display and locale.
 * Both request methods return the raw response stream on status 200 and null otherwise, and the
 * caller must close a returned stream.
 */
package com.dalralio.bookmanager.upgrade;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.SmartqDevice;
import com.dalralio.bookstore.cache.DownloadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class WebServiceClient {

    /**
     * The same client serves every call made through the singleton.
     */
    private HttpClient httpClient = null;

    private Context context = null;

    private WebServiceClient() {
        httpClient = new DefaultHttpClient();
        // routes follow the JVM's proxy settings (http.proxyHost/http.proxyPort)
        ((DefaultHttpClient) httpClient).setRoutePlanner(new SystemDefaultRoutePlanner(null));
        HttpParams params = httpClient.getParams();
        // 10 * 1000 = 10,000 ms to wait for data on the socket and 5,000 ms to set up a
        // connection.
        params.setIntParameter("http.socket.timeout", 10 * 1000);
        params.setIntParameter("http.connection.timeout", 5 * 1000);
    }

    private static WebServiceClient instance = null;

    /**
     * The first call creates the client and later calls return the same object, so a context given
     * to setContext applies to all callers.
     */
    public static WebServiceClient getInstance() {
        if (instance == null) {
            instance = new WebServiceClient();
        }
        return instance;
    }

    /**
     * Builds twelve name/value pairs in a fixed order from device, OS, app and screen details.
     * Reading the display and locale through an Activity cast throws if the stored context is null
     * or not an Activity.
     */
    private ArrayList buildCommonParams() {
        ArrayList params = new ArrayList();
        String clientid = SmartqDevice.getSmartqDeviceId(this.context);
        String os = android.os.Build.VERSION.RELEASE;
        String osv = android.os.Build.VERSION.SDK_INT + "";
        String devicetype = android.os.Build.MODEL;
        String app = this.context.getString(R.string.app_name);
        String softv = AppState
                .getVersionCode(this.context, "com.dalralio") + "";
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((Activity)this.context).getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        String w = display.getWidth() + "";
        String h = display.getHeight() + "";
        String v = "1.0";
        // The language is "ch" when the locale's language code equals Locale.CHINESE's string
        // form, "zh", and "en" for every other language.
        String l = ((Activity)this.context).getResources().getConfiguration().locale
                .getLanguage().equals(Locale.CHINESE.toString()) ? "ch"
                : "en";

        params.add(new BasicNameValuePair("devicecode", clientid));
        params.add(new BasicNameValuePair("os", os));
        params.add(new BasicNameValuePair("osversion", osv));
        params.add(new BasicNameValuePair("devicetype", devicetype));
        params.add(new BasicNameValuePair("software", app));
        params.add(new BasicNameValuePair("softv", softv));
        params.add(new BasicNameValuePair("channel", "HHCN"));
        params.add(new BasicNameValuePair("ie", "UTF-8"));
        params.add(new BasicNameValuePair("w", w));
        params.add(new BasicNameValuePair("h", h));
        params.add(new BasicNameValuePair("v", v));
        params.add(new BasicNameValuePair("l", l));

        return params;
    }

    public final InputStream httpGet(String url) {
        HttpGet get = new HttpGet(url);

        InputStream result = null;

        // common params are built but not sent with the request
        buildCommonParams();
        try {
            HttpResponse response = httpClient.execute(get);
            // Only exactly 200 counts as success; other 2xx codes such as 204 also give null.
            if (response.getStatusLine().getStatusCode() == 200) {
                result = response.getEntity().getContent();
            } else {
                // frees the connection for the next request
                EntityUtils.consume(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Common parameters come first and the caller's parameters, which may be null, are appended
     * after them. Everything is sent as a UTF-8 form body.
     */
    public final InputStream httpPost(String url, ArrayList params) {
        HttpPost post = new HttpPost(url);

        InputStream result = null;
        try {
            ArrayList p = buildCommonParams();
            if (params != null) {
                p.addAll(params);
            }

            post.setEntity(new UrlEncodedFormEntity(p, "UTF-8"));
            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = response.getEntity().getContent();
            } else {
                // frees the connection for the next request
                EntityUtils.consume(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Each pair becomes "&name=value" with the value URL-encoded. The result therefore starts with
     * "&" and can be appended to a url that already has a query part.
     */
    public final String buildQueryString() {
        StringBuffer sBuffer = new StringBuffer();
        ArrayList p = buildCommonParams();

        for (int i = 0; i < p.size(); i++) {
            NameValuePair n = (NameValuePair) p.get(i);
            sBuffer.append("&").append(n.getName()).append("=")
                    .append(DownloadUtil.urlEncode(n.getValue()));
        }

        return sBuffer.toString();
    }

    /**
     * Returns true only when the post got status 200; the reply body is never read.
     */
    public final boolean reportBug(String problem) {

        String email = AppSettings2.getFeedbackEmail(this.context);
        ArrayList params = new ArrayList();

        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("problem", problem));
        // The rating is sent as the literal text "null".
        params.add(new BasicNameValuePair("rating", "null"));
        InputStream is = httpPost("http://service.example/webservice.php?q=reportbug",
                params);
        if (is == null) {
            return false;
        }
        // closing the reply frees the connection for the next request
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Works like buildQueryString but drops the "v" pair, leaving eleven pairs in the same order.
     */
    public final String buildQueryStringWithoutVersion() {
        StringBuffer sBuffer = new StringBuffer();
        ArrayList p = buildCommonParams();

        for (int i = 0; i < p.size(); i++) {
            NameValuePair n = (NameValuePair) p.get(i);
            if (!n.getName().equals("v")) {
                sBuffer.append("&").append(n.getName()).append("=")
                        .append(DownloadUtil.urlEncode(n.getValue()));
            }
        }

        return sBuffer.toString();
    }

}
