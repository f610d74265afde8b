package com.galtato.feature.Date;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches a Distance Matrix URL off the main thread and hands "duration,distance" (seconds, metres)
 * of the first route to Geo.setDouble on the main thread; nothing on failure. When the system
 * property maps.api.base is set, the request goes to that base with the URL's path and query.
 */
public class GeoTask extends AsyncTask<String, Void, String> {

    public interface Geo {
        void setDouble(String result);
    }

    private final Geo geo;

    public GeoTask(Geo geo) {
        this.geo = geo;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            String base = System.getProperty("maps.api.base");
            if (base != null && !base.isEmpty()) {
                url = new URL(base.replaceAll("/+$", "") + url.getFile());
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                JSONObject element = new JSONObject(body).getJSONArray("rows").getJSONObject(0)
                        .getJSONArray("elements").getJSONObject(0);
                return element.getJSONObject("duration").getLong("value") + ","
                        + element.getJSONObject("distance").getLong("value");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.d("GeoTask", "fetch failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            geo.setDouble(result);
        }
    }
}
