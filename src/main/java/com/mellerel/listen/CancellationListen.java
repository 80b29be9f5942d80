/*
 * Three message callbacks, kept by SdkManager once register_cancellationListen passes them.
 */
package com.mellerel.listen;

public interface CancellationListen {
    void defeat(String message);

    void cancellation_defeat(String message);

    void cancellation_success(String message);
}
