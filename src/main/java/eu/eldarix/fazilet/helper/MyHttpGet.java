/*
 * Offers one shared instance. connect reads the whole body of a GET into memory and decodes it as
 * UTF-8, logging and returning null on any IOException; getInputStream opens the connection with a
 * 15 s connect and a 30 s read timeout.
 */
package eu.eldarix.fazilet.helper;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP GET for the server's JSON. */
public class MyHttpGet {

    public static final MyHttpGet instance = new MyHttpGet();

    private MyHttpGet() {}

    /** The response body, or null when the request fails. */
    public String connect(String url) {
        try {
            InputStream in = getInputStream(url);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.v("Fazilet Takvimi", "MyHttpGet.connect(" + url + "): " + e.getMessage());
            return null;
        }
    }

    public InputStream getInputStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // HttpURLConnection throws here for an HTTP error status such as 404, so connect returns
        // null for those too.
        return connection.getInputStream();
    }
}
