/*
 * Stand-in for the CacheWebView library, which no registry serves: a plain WebView and the one
 * cache config that App sets up. It keeps the folder and sizes but caches nothing.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

public class CacheWebView extends WebView {
    private static final CacheConfig cacheConfig = new CacheConfig();

    public CacheWebView(Context context) {
        super(context);
    }

    public static CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public static class CacheConfig {
        private File cacheDir;
        private long maxSize;
        private long spaceSize;
        private boolean debug;

        public CacheConfig init(Context context, String path, long maxSize, long spaceSize) {
            cacheDir = new File(path);
            cacheDir.mkdirs();
            this.maxSize = maxSize;
            this.spaceSize = spaceSize;
            return this;
        }

        public void enableDebug(boolean debug) {
            this.debug = debug;
        }
    }
}
