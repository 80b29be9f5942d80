package com.mellerel.listen;

/**
 * The player's answer to the channel's exit dialog.
 */
public interface LogoutGameListen {
    void confirm();

    void cancel();
}
