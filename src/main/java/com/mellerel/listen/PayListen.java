/*
 * Dock's send_pay_listen_success, _defeat and _not_network call these three respectively.
 */
package com.mellerel.listen;

public interface PayListen {
    void defeat(String message);

    void pay_defeat(String message);

    void pay_success(String message);
}
