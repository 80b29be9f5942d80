/*
 * Three message callbacks, kept by SdkManager once register_logoutListen passes them.
 */
package com.mellerel.listen;

public interface LogoutListen {
    void defeat(String message);

    void logout_defeat(String message);

    void logout_success(String message);
}
