/*
 * Dock.save_game_info feeds these: defeat for failed requests, game_info_defeat for refusals.
 */
package com.mellerel.listen;

public interface GameInforListen {
    void defeat(String message);

    void game_info_defeat(String message);

    void game_info_success(String message);
}
