/*
 * Dock.login_user feeds these: defeat for failed requests, login_defeat for refusals.
 */
package com.mellerel.listen;

public interface LoginListen {
    void defeat(String message);

    void login_defeat(String message);

    void login_success(String message);
}
