/*
 * Runs on an HttpManager pool thread: it opens url?query built by Http.map2url and reads the whole
 * body. Through a main-looper Handler it posts start, then either the text or a failure message,
 * to the listener. Each instance serves one request, and the listener must be set before submit.
 */
package com.mellerel.http;

import android.os.Handler;
import android.os.Looper;

import com.qp.http.Http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A GET of url?params whose body, or failure, reaches the listener on the main thread.
 */
public class HttpGetStringAsyn implements Runnable {
    private final String url;
    private final Map<String, Object> params;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever pool thread does the
     * work, and in the order they are posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadListenString loadListenString;

    public HttpGetStringAsyn(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    public void setLoadListenString(LoadListenString loadListenString) {
        this.loadListenString = loadListenString;
    }

    @Override
    public void run() {
        handler.post(() -> loadListenString.start_load_string());
        try {
            // The '?' is always added, so empty params give url?. A MalformedURLException is an
            // IOException and takes the failure path.
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + Http.map2url(params)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Integer division picks the status class: 200 and 204 give 2 and pass, while 404
            // gives 4 and becomes a failure with message HTTP 404.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            String string = new String(body.toByteArray(), StandardCharsets.UTF_8);
            handler.post(() -> loadListenString.loaded_string(string));
        } catch (IOException e) {
            // valueOf turns a null message into the text null, so the listener never gets null.
            String message = String.valueOf(e.getMessage());
            handler.post(() -> loadListenString.load_deafalt_string(message));
        }
    }
}
