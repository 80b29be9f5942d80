/*
 * Keeps one lazily made instance whose cached thread pool runs each submitted HttpGetStringAsyn.
 */
package com.mellerel.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests off the main thread.
 */
public class HttpManager {
    private static HttpManager httpManager;
    /**
     * Idle threads are reused and new ones are made as needed, so requests run concurrently.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized HttpManager getHttpManager() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    public void submit(HttpGetStringAsyn request) {
        executor.execute(request);
    }
}
