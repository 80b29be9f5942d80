package com.qp;

import android.app.Activity;
import android.content.Context;

import com.qp.dialog.ProgressDialog;
import com.qp.util.Save;

import java.io.File;

/**
 * The SDK's start: keeps the application context and opens the account store.
 */
public class QPSdkManager {
    private static QPSdkManager sdkManager;
    private Context context;
    private Activity activity;

    public static QPSdkManager init(Context context) {
        sdkManager = new QPSdkManager();
        sdkManager.context = context.getApplicationContext();
        Save.initialize(new File(context.getFilesDir(), "qpsdk").getAbsolutePath(), "users.xml");
        return sdkManager;
    }

    public static QPSdkManager get_sdk_manager() {
        return sdkManager;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The SDK's activity that shows now; its wait dialog belongs to it.
     */
    public void set_activity(Activity activity) {
        this.activity = activity;
    }

    public ProgressDialog getProgressDialog() {
        return new ProgressDialog(activity);
    }

    public void destroy() {
        context = null;
        activity = null;
        sdkManager = null;
    }
}
