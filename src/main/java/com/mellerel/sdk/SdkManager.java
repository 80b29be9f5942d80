/*
 * Lives as a static instance from init to appcation_destroy. Game code registers its listeners,
 * then activity_creat builds an ALIDock. Every later call, lifecycle ones included, is passed to
 * that dock. The Dock reads the listeners and the zone back through geApi, so both must be in
 * place before its requests answer.
 */
package com.mellerel.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mellerel.dock.ALIDock;
import com.mellerel.dock.Dock;
import com.mellerel.entity.GameInfor;
import com.mellerel.entity.MellerelPay;
import com.mellerel.listen.CancellationListen;
import com.mellerel.listen.GameInforListen;
import com.mellerel.listen.LoginListen;
import com.mellerel.listen.LogoutGameListen;
import com.mellerel.listen.LogoutListen;
import com.mellerel.listen.PayListen;

/**
 * The game's one entry to the channel: keeps the listeners and the zone, and hands every call to
 * the channel's Dock.
 */
public class SdkManager {
    /**
     * Replaced by each init and cleared by appcation_destroy; geApi returns null outside that
     * span.
     */
    private static SdkManager sdkManager;
    /**
     * Null until activity_creat. Every forwarding method uses it unchecked, so calls made before
     * then or after appcation_destroy throw NullPointerException.
     */
    private Dock dock;
    private CancellationListen cancellationListen;
    private GameInforListen gameInforListen;
    private LoginListen loginListen;
    private LogoutListen logoutListen;
    private PayListen payListen;
    /**
     * Null until login_game. Dock's user_params sends whatever is here, which leaves the zone out
     * while it is null.
     */
    private String area_id;
    private String area_name;

    /**
     * Each call makes a new instance, dropping any listeners, zone and dock the previous one held.
     */
    public static SdkManager init(Application application) {
        sdkManager = new SdkManager();
        return sdkManager;
    }

    public static SdkManager geApi() {
        return sdkManager;
    }

    public void register_cancellationListen(CancellationListen cancellationListen) {
        this.cancellationListen = cancellationListen;
    }

    public void register_gameInforListen(GameInforListen gameInforListen) {
        this.gameInforListen = gameInforListen;
    }

    public void register_loginListen(LoginListen loginListen) {
        this.loginListen = loginListen;
    }

    public void register_logoutListen(LogoutListen logoutListen) {
        this.logoutListen = logoutListen;
    }

    public void register_payListen(PayListen payListen) {
        this.payListen = payListen;
    }

    public GameInforListen getGameInforListen() {
        return gameInforListen;
    }

    public LoginListen getLoginListen() {
        return loginListen;
    }

    public PayListen getPayListen() {
        return payListen;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void activity_creat(Activity activity, Bundle savedInstanceState) {
        // A new ALIDock per call, so a recreated activity gets a dock whose user_id is null until
        // the player logs in again.
        dock = new ALIDock(activity);
        dock.activity_creat(activity, savedInstanceState);
    }

    public void login() {
        dock.login();
    }

    public void logout() {
        dock.logout();
    }

    public void pay(MellerelPay mellerelPay) {
        dock.pay(mellerelPay);
    }

    /**
     * Keeps the zone the player entered, which the role data carries from now on.
     */
    public void login_game(String serverId, String serverName) {
        // Stored before the dock is told, so any report the channel sends from login_game through
        // user_params already carries this zone.
        area_id = serverId;
        area_name = serverName;
        dock.login_game();
    }

    public void game_infor(GameInfor gameInfor) {
        dock.game_info(gameInfor);
    }

    public void logout_game(LogoutGameListen listen) {
        dock.logout_game(listen);
    }

    public void activity_start() {
        dock.activity_start();
    }

    public void activity_restart() {
        dock.activity_restart();
    }

    public void activity_resume() {
        dock.activity_resume();
    }

    public void activity_pause() {
        dock.activity_pause();
    }

    public void activity_stop() {
        dock.activity_stop();
    }

    public void activity_destroy() {
        dock.activity_destroy();
    }

    public void activity_save_instance_state(Bundle outState) {
        dock.activity_save_instance_state(outState);
    }

    public void activity_restore_instance_state(Bundle savedInstanceState) {
        dock.activity_restore_instance_state(savedInstanceState);
    }

    public void appcation_destroy() {
        // Clears both, so geApi returns null until init runs again and activity_creat builds a new
        // dock.
        dock = null;
        sdkManager = null;
    }
}
