/*
 * Connects the game's Dock contract to the UC game SDK. The constructor registers an event
 * receiver, then starts the SDK with a game ID from manifest meta-data and the current screen
 * orientation. Login, logout, exit, role-data submission and payment are passed to
 * UCGameSdk.defaultSdk(), and their results come back later through the receiver's numbered
 * events. The shared orderId field tracks payment: child_pay sets it, a user cancel clears it, and
 * every activity_resume while it is set asks a payment-status endpoint and reports the result
 * through the base class. logout_game must store its listener before the SDK fires the exit events
 * 15 and 16.
 */
package com.mellerel.dock;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.mellerel.entity.GameInfor;
import com.mellerel.entity.Order;
import com.mellerel.http.HttpGetStringAsyn;
import com.mellerel.http.HttpManager;
import com.mellerel.http.LoadListenString;
import com.mellerel.listen.LogoutGameListen;
import com.mellerel.sdk.SdkManager;
import com.mellerel.util.ManifestManage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ALIDock extends Dock {
    private static final String TAG = ALIDock.class.getSimpleName();
    /**
     * Supplies the zone id and zone name that game_info sends with role data.
     */
    private SdkManager sdkManager = SdkManager.geApi();
    /**
     * cpOrderId of the payment still waiting for a result. Null means activity_resume has nothing
     * to check.
     */
    private String orderId;
    // SDK回调监听器
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.e(TAG, "初始化成功");
        }

        @Subscribe(event = 2)
        private void onInitFailed(String desc) {
            Log.e(TAG, "初始化失败:" + desc);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            Log.e(TAG, "登录成功,sid:" + sid);
            // Hands the SDK session id to the base class login. The callback passed here only
            // logs.
            login_user(sid, new LoginSuccess() {
                @Override
                public void success() {
                    Log.e(TAG, "登录成功");
                }
            });

        }

        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            Log.e(TAG, "登录失败:" + desc);
        }

        /**
         * 请注意, 回调表示的是,您的订单已生成,如果支付未成功,也会有此回调
         *
         * 服务端回调为准
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // A null orderInfo logs nothing. This event never clears orderId, so the next resume
            // still checks the order's status on the server.
            if (orderInfo != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                Log.e(TAG, "此处为订单生成回调，客户端无支付成功回调，订单是否成功以 服务端回调为准: callback orderInfo = "
                        + sb);
            }
        }

        /**
         * 请注意, 回调表示的是,您的订单支付取消
         *
         * 服务端回调为准
         */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            if (orderInfo != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                // A user cancel ends the pending order and is reported to the game as a payment
                // failure, with the order fields appended to the message.
                orderId = null;
                send_pay_listen_defeat("支付取消"+sb.toString());
            }
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Log.e(TAG, "退出账号成功");
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.e(TAG, "退出账号失败");
        }

        @Subscribe(event = 15)
        private void onExitSucc() {
            Log.e(TAG, "退出游戏");
            // Uses the listener stored by logout_game to tell the game to go ahead and quit.
            logoutGameListen.confirm();
        }

        @Subscribe(event = 16)
        private void onExitCanceled() {
            Log.e(TAG, "放弃退出，继续游戏");
            // Tells the game the player stayed, through the same stored listener.
            logoutGameListen.cancel();
        }
    };
    /**
     * Set by logout_game and answered only by the exit events 15 and 16.
     */
    private LogoutGameListen logoutGameListen;


    /**
     * The receiver is registered before initSdk so that the init result events 1 and 2 reach it.
     */
    public ALIDock(Activity context) {
        super(context);
        // 初始化SDK前,注册回调监听
        // 方便接收SDK各种通知, 特别是登录/支付结果通知
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        // 构建游戏参数
        ParamInfo gameParamInfo = new ParamInfo();
        // A missing or non-numeric ALI_GAME_ID makes Integer.valueOf below throw, which stops
        // construction before the SDK is started.
        String gameId = ManifestManage.init(context).meta_data("ALI_GAME_ID");
        // 在UC申请游戏时分配的游戏ID
        gameParamInfo.setGameId(Integer.valueOf(gameId));
        // 设置游戏横竖屏显示 ,SDK支持横竖屏自适应
        // 如果不进行设置, 请根据游戏模式配置横/竖屏
        gameParamInfo.setOrientation(isVerticalScreen()?UCOrientation.PORTRAIT:UCOrientation.LANDSCAPE);
        // 把构建的游戏参数传入SDK初始化接口中
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        try {
            UCGameSdk.defaultSdk().initSdk(context, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for portrait. Both landscape and any other orientation value return false,
     * so the SDK is then set to LANDSCAPE.
     */
    private boolean isVerticalScreen() {
        Configuration mConfiguration = this.context.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }


    /**
     * No callback is passed, so the login result arrives only as event 4 or 5. Exceptions are
     * swallowed, so a call made before init has no visible effect.
     */
    @Override
    public void login() {
        // 可以传入LoginCallback监听，获取UCLoginCallback回调,
        // 此处您的游戏也可以不做错误回调处理
        try {
            UCGameSdk.defaultSdk().login(context, null);
        } catch (AliNotInitException ignored) {
        } catch (AliLackActivityException ignored) {
        }
    }

    @Override
    public void logout() {
        // The result arrives as event 13 or 14, and errors thrown here are dropped without notice.
        try {
            UCGameSdk.defaultSdk().logout(context, null);
        } catch (IllegalArgumentException ignored) {
        } catch (AliNotInitException ignored) {
        } catch (AliLackActivityException ignored) {
        }
    }

    @Override
    public void register() {
        /*no-op*/
    }

    @Override
    public void cancellation() {
        /*no-op*/
    }

    @Override
    public void set_game_id(String game_id) {
        /*no-op*/
    }

    /**
     * The info is saved before parsing. A non-numeric role level makes Long.valueOf throw after
     * the save but before anything is submitted. The creation time is a fixed constant, and the
     * zone fields come from sdkManager rather than from infor.
     */
    @Override
    public void game_info(GameInfor infor) {
        save_game_info(infor);
        long roleLevelM = Long.valueOf(infor.getRole_level());
        long roleCTimeM = 1456397360;
        // 向SDK提交角色数据
        SDKParams params = new SDKParams();
        params.put("roleId",infor.getRole_id());
        params.put("roleName",infor.getRole_name());
        params.put("roleLevel",roleLevelM);
        params.put("roleCTime",roleCTimeM);
        params.put("zoneId",sdkManager.getArea_id());
        params.put("zoneName",sdkManager.getArea_name());
        try {
            UCGameSdk.defaultSdk().submitRoleData(context, params);
        } catch (IllegalArgumentException ignored) {
        } catch (AliNotInitException ignored) {
        } catch (AliLackActivityException ignored) {
        }
    }

    @Override
    public void login_game() {
        login_game_();
    }

    /**
     * The listener is stored before exit() so that events 15 and 16 can answer it. If exit()
     * throws at once, cancel is called right away so the caller is not left waiting for an event
     * that never comes.
     */
    @Override
    public void logout_game(LogoutGameListen listen) {
        logoutGameListen = listen;
        try {
            UCGameSdk.defaultSdk().exit(context, null);
        } catch (IllegalArgumentException ignored) {
            listen.cancel();
        } catch (AliNotInitException ignored) {
            listen.cancel();
        } catch (AliLackActivityException ignored) {
            listen.cancel();
        }
    }

    @Override
    public void set_package_name(String package_name) {
        /*no-op*/
    }

    @Override
    public void activity_creat(Activity activity, Bundle savedInstanceState) {
        /*no-op*/
    }

    @Override
    public void activity_start() {
        /*no-op*/
    }

    @Override
    public void activity_restart() {
        /*no-op*/
    }

    /**
     * Runs only while a payment is pending, for example when the player comes back from the SDK
     * payment screen. It sends order_id to the status endpoint, and the answer arrives later on
     * the listener.
     */
    @Override
    public void activity_resume() {
        if (orderId !=null){
            Map<String, Object> params = new HashMap<>();
            params.put("order_id", orderId);
            HttpGetStringAsyn checkOrderStatusRequest = new HttpGetStringAsyn("https://pay.example/jiuyou/status", params);
            checkOrderStatusRequest.setLoadListenString(new LoadListenString() {
                @Override
                public void start_load_string() {
                }

                @Override
                public void loaded_string(String string) {
                    try {
                        JSONObject result = new JSONObject(string);
                        // Any code other than 200 also ends the order. On success the game gets
                        // the raw response body, and on failure it gets the server's msg field.
                        if (result.getInt("code") == 200) {
                            orderId = null;
                            send_pay_listen_success(string);
                        } else {
                            orderId = null;
                            send_pay_listen_defeat(result.getString("msg"));
                        }
                    } catch (Exception e) {
                        send_pay_listen_defeat(e.getMessage());
                    }

                }

                @Override
                public void load_deafalt_string(String string) {
                    // A network failure also keeps orderId, so the status check repeats on the
                    // next resume.
                    send_pay_listen_not_network(string);
                }
            });
            HttpManager.getHttpManager().submit(checkOrderStatusRequest);
        }
    }

    @Override
    public void activity_pause() {
        /*no-op*/
    }

    @Override
    public void activity_stop() {
        /*no-op*/
    }

    @Override
    public void activity_destroy() {
        // Stops SDK events from reaching this object after the activity is gone.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    @Override
    public void activity_save_instance_state(Bundle outState) {
        /*no-op*/
    }

    @Override
    public void activity_restore_instance_state(Bundle savedInstanceState) {
        /*no-op*/
    }

    /**
     * orderId is set before pay() so that a resume after the payment screen checks this order. If
     * pay() throws, the error is dropped but orderId stays set, so the next resume still queries
     * its status.
     */
    @Override
    protected void child_pay(Order order) {
        orderId = order.cpOrderId;
        // 传入SDKParams 接收SDK的回调
        SDKParams sdkParams = new SDKParams();
        // The Order fields are passed through unchanged. The sign must already match them, because
        // nothing is recomputed here.
        sdkParams.put("callbackInfo", order.callbackInfo);
        sdkParams.put("notifyUrl", order.notifyUrl);
        sdkParams.put("amount", order.amount);
        sdkParams.put("cpOrderId", order.cpOrderId);
        sdkParams.put("accountId", order.accountId);
        sdkParams.put("signType", order.signType);
        sdkParams.put("sign", order.sign);

        try {
            UCGameSdk.defaultSdk().pay(context, sdkParams);
        } catch (IllegalArgumentException ignored) {
        } catch (AliNotInitException ignored) {
        } catch (AliLackActivityException ignored) {
        }
    }

}
