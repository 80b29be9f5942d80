/*
 * Configures a WebView cache in a subdirectory of the app cache directory, initializes both SDKs
 * when the process starts and destroys them on terminate.
 */
package com.evtelor.bt.az.qipa;

import android.app.Application;

import com.qp.QPSdkManager;
import com.mellerel.sdk.SdkManager;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class App extends Application {
    private final static String CACHE_NAME = "cache_path";
    public SdkManager manager;
    @Override
    public void onCreate() {
        super.onCreate();
        //缓存路径
        File cacheFile = new File(getCacheDir(), CACHE_NAME);
        // 缓存配置初始化
        CacheWebView
                .getCacheConfig()
                .init(this, // this 表示当前的 Context
                        cacheFile.getAbsolutePath(), // 表示缓存路径
                        1024 * 1024 * 100, // 表示最大缓存大小 100M
                        1024 * 1024 * 10) // 表示最大占剩余空间大小时 缓存文件的大小
                .enableDebug(true);
        QPSdkManager.init(this);
        // MainActivity reads this field in its onCreate, so it has to be set here, before any
        // activity is created.
        manager=SdkManager.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        QPSdkManager.get_sdk_manager().destroy();
        manager.appcation_destroy();
    }
}
