/*
 * Turns the game's login, pay and role requests into GET calls to the publisher server and routes
 * each answer to the listener that SdkManager keeps. login_user must succeed first: it stores the
 * server's user id, which user_params adds to every later order, role and enter report, along with
 * the zone SdkManager holds. Each call goes through ask, which queues an HttpGetStringAsyn on
 * HttpManager's pool. The reply comes back on the main thread to a Reply, which sorts it into
 * done, refused or a network failure. A channel subclass does the SDK side and receives each
 * server order through child_pay.
 */
package com.mellerel.dock;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.mellerel.entity.GameInfor;
import com.mellerel.entity.MellerelPay;
import com.mellerel.entity.Order;
import com.mellerel.http.HttpGetStringAsyn;
import com.mellerel.http.HttpManager;
import com.mellerel.http.LoadListenString;
import com.mellerel.listen.LogoutGameListen;
import com.mellerel.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's side of the SDK layer. The steps every channel shares (the publisher server's login,
 * orders and role reports, and the pay results) are here; a channel does the rest with its SDK.
 */
public abstract class Dock {
    private static final String TAG = Dock.class.getSimpleName();
    // 发行服务器, 与 ALIDock 查询订单状态的是同一个
    private static final String SERVER = "https://pay.example/jiuyou/";
    /**
     * Kept for subclasses, which talk to their channel SDK through it.
     */
    protected Activity context;
    /**
     * Null until a login_user reply with code 200 arrives. While it is null, map2url drops it, so
     * orders and reports go out with no user_id.
     */
    private String user_id;

    public Dock(Activity context) {
        this.context = context;
    }

    public abstract void login();

    public abstract void logout();

    public abstract void register();

    public abstract void cancellation();

    public abstract void set_game_id(String game_id);

    public abstract void game_info(GameInfor infor);

    public abstract void login_game();

    public abstract void logout_game(LogoutGameListen listen);

    public abstract void set_package_name(String package_name);

    public abstract void activity_creat(Activity activity, Bundle savedInstanceState);

    public abstract void activity_start();

    public abstract void activity_restart();

    public abstract void activity_resume();

    public abstract void activity_pause();

    public abstract void activity_stop();

    public abstract void activity_destroy();

    public abstract void activity_save_instance_state(Bundle outState);

    public abstract void activity_restore_instance_state(Bundle savedInstanceState);

    /**
     * Called only from pay, once the server's order has all seven fields. A missing field makes
     * getString throw, so the pay listener hears pay_defeat and this is never reached.
     */
    protected abstract void child_pay(Order order);

    /**
     * Logs the channel's sid in with the publisher server; the whole reply goes to the game.
     */
    public void login_user(String sid, final LoginSuccess success) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        ask("login", params, new Reply() {
            @Override
            void done(JSONObject result, String string) throws JSONException {
                // Stored before either callback runs, so anything login_success or success starts
                // can already use user_id. If the reply lacks surper_user_id, getString throws
                // inside done and Reply turns that into login_defeat with the exception's message.
                user_id = result.getString("surper_user_id");
                SdkManager.geApi().getLoginListen().login_success(string);
                success.success();
            }

            @Override
            void refused(String msg) {
                // Gets the server's msg for a code other than 200, or the parse error's message.
                SdkManager.geApi().getLoginListen().login_defeat(msg);
            }

            @Override
            public void load_deafalt_string(String string) {
                // Reached when the request itself failed: no connection, a timeout or a non-2xx
                // HTTP status.
                SdkManager.geApi().getLoginListen().defeat(string);
            }
        });
    }

    /**
     * Asks the publisher server for an order, which the channel then pays.
     */
    public void pay(MellerelPay mellerelPay) {
        // Starts from user_params, so before a successful login the query carries no user_id. The
        // price goes as the int's decimal text; for example, 6 becomes price=6.
        Map<String, Object> params = user_params();
        params.put("price", mellerelPay.getPrice());
        params.put("title", mellerelPay.getTitle());
        params.put("info", mellerelPay.getInfo());
        params.put("remark", mellerelPay.getRemark());
        params.put("role_name", mellerelPay.getRole_name());
        params.put("nums", mellerelPay.getNums());
        ask("order", params, new Reply() {
            @Override
            void done(JSONObject result, String string) throws JSONException {
                // All seven fields are read before child_pay, so the channel gets a complete Order
                // or none at all.
                Order order = new Order();
                order.cpOrderId = result.getString("cpOrderId");
                order.callbackInfo = result.getString("callbackInfo");
                order.notifyUrl = result.getString("notifyUrl");
                order.amount = result.getString("amount");
                order.accountId = result.getString("accountId");
                order.signType = result.getString("signType");
                order.sign = result.getString("sign");
                child_pay(order);
            }

            @Override
            void refused(String msg) {
                send_pay_listen_defeat(msg);
            }

            @Override
            public void load_deafalt_string(String string) {
                send_pay_listen_not_network(string);
            }
        });
    }

    /**
     * Reports the role data to the publisher server, which keeps it.
     */
    public void save_game_info(GameInfor infor) {
        // Sends the zone set by SdkManager.login_game. Before that call, zone_id and zone_name are
        // null and are left out of the query.
        Map<String, Object> params = user_params();
        params.put("describe", infor.getDescribe());
        params.put("role_id", infor.getRole_id());
        params.put("role_name", infor.getRole_name());
        params.put("role_level", infor.getRole_level());
        params.put("experience", infor.getExperience());
        params.put("money", infor.getMoney());
        ask("role", params, new Reply() {
            @Override
            void done(JSONObject result, String string) {
                SdkManager.geApi().getGameInforListen().game_info_success(string);
            }

            @Override
            void refused(String msg) {
                SdkManager.geApi().getGameInforListen().game_info_defeat(msg);
            }

            @Override
            public void load_deafalt_string(String string) {
                SdkManager.geApi().getGameInforListen().defeat(string);
            }
        });
    }

    /**
     * Reports that the player entered the game in the kept zone.
     */
    public void login_game_() {
        // Only logs the outcome; the game hears nothing either way.
        ask("enter", user_params(), new Reply() {
            @Override
            void done(JSONObject result, String string) {
                Log.e(TAG, "进入游戏上报成功:" + string);
            }

            @Override
            void refused(String msg) {
                Log.e(TAG, "进入游戏上报失败:" + msg);
            }

            @Override
            public void load_deafalt_string(String string) {
                Log.e(TAG, "进入游戏上报失败:" + string);
            }
        });
    }

    /**
     * The channel subclass calls these helpers to pass its SDK's pay outcome to the game's
     * PayListen. Each one needs that listener registered on SdkManager.
     */
    public void send_pay_listen_success(String message) {
        SdkManager.geApi().getPayListen().pay_success(message);
    }

    public void send_pay_listen_defeat(String message) {
        SdkManager.geApi().getPayListen().pay_defeat(message);
    }

    public void send_pay_listen_not_network(String message) {
        SdkManager.geApi().getPayListen().defeat(message);
    }

    private Map<String, Object> user_params() {
        // A fresh map on each call, so callers can add their own keys without touching other
        // requests.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("zone_id", SdkManager.geApi().getArea_id());
        params.put("zone_name", SdkManager.geApi().getArea_name());
        return params;
    }

    private void ask(String path, Map<String, Object> params, Reply reply) {
        // Only queues the request and returns. The reply arrives later on the main thread, and
        // concurrent requests may answer in any order.
        HttpGetStringAsyn request = new HttpGetStringAsyn(SERVER + path, params);
        request.setLoadListenString(reply);
        HttpManager.getHttpManager().submit(request);
    }

    public interface LoginSuccess {
        void success();
    }

    /**
     * A server reply: code 200 is done, any other code (or a reply that can't be read) refused.
     */
    private abstract static class Reply implements LoadListenString {
        @Override
        public void start_load_string() {
        }

        @Override
        public void loaded_string(String string) {
            // Every JSONException ends in refused with the exception's message: the text isn't
            // JSON, it lacks code or msg, or done fails to read a field. For example,
            // {"code":404,"msg":"no user or price"} gives refused("no user or price").
            try {
                JSONObject result = new JSONObject(string);
                // Only the body's code decides here. HttpGetStringAsyn has already sent non-2xx
                // HTTP answers to load_deafalt_string.
                if (result.getInt("code") == 200) {
                    done(result, string);
                } else {
                    refused(result.getString("msg"));
                }
            } catch (JSONException e) {
                refused(e.getMessage());
            }
        }

        /**
         * Gets both the parsed object and the raw text, so listeners can be handed the server's
         * reply unchanged.
         */
        abstract void done(JSONObject result, String string) throws JSONException;

        abstract void refused(String msg);
    }
}
