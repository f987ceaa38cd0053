/*
 * Asks a server, on a background thread, for the user's profile and hands it back on the UI
 * thread. doInBackground appends locale, package, device and OS details as query parameters to the
 * URL passed to execute, fetches it over HTTPS when the network is up, and reads the optional
 * "tier" and "country" JSON fields into a UserProfile. onPostExecute gives the profile to the
 * callback and then stores its tier through AlarmPrefs.
 */
package com.km.camera3d.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.km.aicut.data.profile.UserProfile;
import com.km.aicut.utils.NetworkUtils;

import vendor.net.https.ssl.verify.AppHostnameVerifier;

public class FirstTimeUserTask extends AsyncTask<String, Void, UserProfile> {
    public static String serverUrl = "https://api.example/adserver/api/2/firsttimeuser";
    private static final String TAG = FirstTimeUserTask.class.getSimpleName();
    private Context context;
    private ResultCallback callback;

    public FirstTimeUserTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Never throws: a non-200 status or any exception comes back as a plain message string instead
     * of a body, which then fails JSON parsing in the caller and leaves the profile empty.
     */
    private String fetch(String url) {
        InputStream stream = null;
        HttpsURLConnection conn = null;

        try {
            conn = (HttpsURLConnection) new URL(url)
                    .openConnection();

            conn.setRequestMethod("GET");
            // Both timeouts are in milliseconds, so connecting and each read may wait up to 95
            // seconds.
            conn.setReadTimeout(95000);
            conn.setConnectTimeout(95000);
            conn.setDoInput(true);

            conn.setRequestProperty("Accept", "application/json");

            conn.setRequestProperty("X-Environment", "android");

            conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));

            // Hostname checking uses the app's own AppHostnameVerifier instead of the connection's
            // default.
            conn.setHostnameVerifier(new AppHostnameVerifier());
            conn.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            conn.connect();

            int responseCode = conn.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {

                String returnValue = "Server returned HTTP " + conn.getResponseCode()
                        + " " + conn.getResponseMessage();
                return returnValue;
            }

            stream = new BufferedInputStream(conn.getInputStream());

            String ret = readStream(stream);
            return ret;

        } catch (Exception e) {
            return e.toString();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String readStream(InputStream is) {
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String sLine = null;
        try {
            // Each line gets a trailing newline, the last one included, which JSON parsing
            // tolerates.
            while ((sLine = bufReader.readLine()) != null) {
                sb.append(sLine).append('\n');
            }
        } catch (IOException e) {
            // ignore
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return sb.toString();
    }

    @Override
    protected UserProfile doInBackground(String... urls) {

        int index = urls[0].lastIndexOf("/");
        String fileName = urls[0].substring(index + 1, urls[0].length());

        // Only the first argument is used, and it must not already carry a query string, since the
        // parameters start with "?".
        String url = urls[0] + "?language=" + Locale.getDefault().getLanguage();

        url += "&app=" + this.context.getPackageName();

        // Product and manufacturer are URL-encoded; the language and package name are appended as
        // they are.
        url += "&product=" + URLEncoder.encode(Build.PRODUCT);
        url += "&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER);

        url += "&appversion=261";
        url += "&osversion=" + Build.VERSION.SDK_INT;
        url += "&arch=" + System.getProperty("os.arch");
        String result = null;
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            result = fetch(url);
        }
        // Always returned non-null: with no network, a failed fetch or unparsable JSON, the
        // profile just keeps its defaults.
        UserProfile profile = new UserProfile();
        if (result != null) {
            try {
                JSONObject jobj = new JSONObject(result);
                if (jobj.has("tier")) {
                    profile.setTier(jobj.getString("tier"));
                }
                if (jobj.has("country")) {
                    profile.setCountry(jobj.getString("country"));
                }
            } catch (JSONException e) {
                // ignore
            }
        }
        return profile;
    }

    @Override
    protected void onPostExecute(UserProfile result) {

        // Runs on the UI thread; the callback fires before the tier is saved.
        callback.onResult(result);
        if (context != null && result != null) {
            AlarmPrefs.saveTier(context, result.getTier());
        }
    }

    public interface ResultCallback {
        void onResult(UserProfile result);
    }
}
