/*
 * Sends broadcast Intents, by default through QPSdkManager's application context.
 */
package com.qp.util;

import android.content.Context;
import android.content.Intent;

import com.qp.QPSdkManager;

public class BroadCastUtil {

    public static void send_broadcast(Intent intent) {
        // Needs QPSdkManager.init first; after destroy the context is null and this throws.
        send_broadcast(QPSdkManager.get_sdk_manager().getContext(), intent);
    }

    public static void send_broadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
