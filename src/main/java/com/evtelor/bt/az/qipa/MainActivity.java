/*
 * Hosts the game page in a WebView and bridges it to the SDK in both directions. The page sends
 * commands by navigating to URLs whose first '&' part contains "tensky_game_keys": the second part
 * names the command and the third holds URL-encoded JSON. These commands start SDK login, logout,
 * payment and role reports. The results come back through the listener inner classes, which call
 * MirInterRuntime.runtime functions in the page with javascript: URLs. Requests whose path
 * contains "/ver/" are answered from bundled assets, and each lifecycle callback is also passed on
 * to the SDK.
 */
package com.evtelor.bt.az.qipa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtelor.bt.az.qipa.vo.PayVO;
import com.evtelor.bt.az.qipa.vo.UserVO;
import com.mellerel.entity.GameInfor;
import com.mellerel.entity.MellerelPay;
import com.mellerel.listen.CancellationListen;
import com.mellerel.listen.GameInforListen;
import com.mellerel.listen.LoginListen;
import com.mellerel.listen.LogoutGameListen;
import com.mellerel.listen.LogoutListen;
import com.mellerel.listen.PayListen;
import com.mellerel.sdk.SdkManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Comes from the layout's TestWebView, and the listener classes use it to call back into the
     * page's JavaScript.
     */
    public WebView webview;

    private SdkManager sdkApi;
    /**
     * Milliseconds when the current page began loading; onPageFinished subtracts it to log the
     * load time.
     */
    private long mStart = 0;
    private CancellationListen cancellationListen;
    private GameInforListen gameInforListen;
    private LoginListen loginListen;
    private LogoutListen logoutListen;
    private PayListen payListen;
    /**
     * Set of the top-level asset entry names, each mapped to 1 as a presence marker.
     */
    private HashMap<String, Integer> fileNames;

    /**
     * Set from the SDK login result and passed to the page in onSDKLogin.
     */
    private String username;
    /**
     * Entry page of the game, loaded at start and loaded again after a login failure or a logout
     * so the page returns to its start.
     */
    private String URL = "";
    private Boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileNames = new HashMap<>();
        try {
            // list("") gives the entries at the root of the assets folder; on failure this is only
            // logged and the map stays empty.
            String[] curfileNames = getAssets().list("");
            for (String tempName : curfileNames) {
                fileNames.put(tempName, 1);
            }
        } catch (Exception e) {
            Log.e("读取assets", "读取文件列表IOE");
        }

        // Takes the SdkManager created in App.onCreate; the cast requires this app's Application
        // class to be App.
        sdkApi = ((App) getApplication()).manager;

        cancellationListen = new MyCancellationListen();
        gameInforListen = new MyGameInforListen();
        loginListen = new MyLoginListen();
        logoutListen = new MyLogoutListen();
        payListen = new MyPayListen();

        // The activity is announced and all five listeners are registered before the page is
        // loaded, so every SDK result the page asks for has a handler.
        sdkApi.activity_creat(this, savedInstanceState);
        sdkApi.register_cancellationListen(cancellationListen);
        sdkApi.register_gameInforListen(gameInforListen);
        sdkApi.register_loginListen(loginListen);
        sdkApi.register_logoutListen(logoutListen);
        sdkApi.register_payListen(payListen);

        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_main_yf);

        // The custom view in the layout supplies the real WebView, and the settings and client
        // below are applied to that inner view.
        TestWebView testWebView = findViewById(R.id.testWebview);

        URL = "https://gm.game.example/login/game.php";
        this.webview = testWebView.getDXHWebView();
        setWebViewSetting();

        this.webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mStart = System.currentTimeMillis();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("CacheWebView", System.currentTimeMillis() - mStart + " " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String[] arr = url.split("&");
                if (arr[0].indexOf("tensky_game_keys") >= 0) {
                    switch (arr[1]) {
                        case "CSGame_Init":

                            // Init needs no SDK call, so the page is told at once that it
                            // succeeded.
                            webview.loadUrl("javascript:MirInterRuntime.runtime.onInit(true)");
                            break;
                        case "CSGame_Login":
                            // The login result does not come back as a return value; it arrives
                            // later in MyLoginListen.
                            SdkManager.geApi().login();
                            break;
                        case "CSGame_Logout":
                            SdkManager.geApi().logout();
                            break;
                        case "CSGame_IAP":
                            // The single-argument URLDecoder.decode uses the platform default
                            // charset.
                            String jsonStr = URLDecoder.decode(arr[2]);
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                MellerelPay mellerelPay = new MellerelPay();
                                // The second '_' piece of extraStr becomes the pay info: "a_b_c"
                                // gives "b". A value with no '_' throws, the catch below logs it,
                                // and no payment is started.
                                String names[] = jsonObject.getString("extraStr").split("_");
                                mellerelPay.setInfo(names[1]);
                                // amount is integer-divided by 100: 600 gives 6 and 1999 gives 19.
                                mellerelPay.setPrice(jsonObject.getInt("amount") / 100);
                                mellerelPay.setRemark(jsonObject.getString("extraStr"));
                                mellerelPay.setRole_name(jsonObject.getString("roleName"));
                                mellerelPay.setTitle(jsonObject.getString("productName"));
                                mellerelPay.setNums(jsonObject.getString("productCount"));
                                // The outcome is reported to the page by MyPayListen.
                                sdkApi.pay(mellerelPay);
                            } catch (Exception e) {
                                Log.e("SDK", "CSGame_IAP Error", e);
                            }

                            break;
                        case "CSGame_UseInfo":
                            String jsonStr2 = URLDecoder.decode(arr[2]);
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr2);

                                // getString gives "null" both for a JSON null and for the literal
                                // text, and either way the field is replaced by 0. A missing key
                                // throws JSONException, which the catch below logs.
                                if (jsonObject.getString("guildId").equals("null")) {
                                    jsonObject.put("guildId", 0);
                                }

                                if (jsonObject.getString("registTime").equals("null")) {
                                    jsonObject.put("registTime", 0);
                                }

                                Log.w("SDK", jsonStr2);
                                // A LOGIN action reports entering a server through login_game. Any
                                // other action is sent as a role-info update through game_info,
                                // with the experience fixed at "0".
                                if (jsonObject.getString("action").equals("LOGIN")) {
                                    sdkApi.login_game(jsonObject.getString("serverId"), jsonObject.getString("serverName"));
                                    Log.e("CSGame_UseInfo", "游戏进入上报" + jsonObject.getString("serverId") + "=" + jsonObject.getString("serverName"));

                                } else {
                                    GameInfor gameInfor = new GameInfor();
                                    gameInfor.setDescribe(jsonObject.getString("action"));
                                    gameInfor.setRole_level(jsonObject.getString("level"));
                                    gameInfor.setRole_name(jsonObject.getString("roleName"));
                                    gameInfor.setExperience("0");
                                    gameInfor.setMoney(jsonObject.getString("gameMoney"));
                                    gameInfor.setRole_id(jsonObject.getString("roleId"));

                                    SdkManager.geApi().game_infor(gameInfor);
                                }

                            } catch (Exception e) {
                                Log.e("SDK", "CSGame_UseInfo Error", e);
                            }

                            break;
                        default:
                            break;
                    }
                } else {
                    if (!url.startsWith("http")) {
                        Log.e("打印一个url：", url);
                    }
                    // URLs that match the two payment patterns go to an external app through
                    // ACTION_VIEW. If no app can handle them, the error is logged and the page
                    // stays where it is.
                    if (url.contains("alipays://platformapi") || url.startsWith("ggggg://wap/pay?")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "no app for " + url, e);
                        }
                    } else {

                        // Every other URL, including non-http ones, loads in this same WebView.
                        webview.loadUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of going on with it.
                handler.cancel();
            }

            // Serves paths containing "/ver/" from the bundled assets
            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // getPath leaves out the scheme, host and query. For "/game/ver/js/main.js",
                // indexOf finds "/ver/" at 5, index++ makes it 6, and substring gives
                // "ver/js/main.js", the asset path that is opened.
                String url = request.getUrl().getPath();
                if (url != null) {
                    int index = url.indexOf("/ver/");
                    if (index >= 0) {
                        index++;
                        String nameUrl = url.substring(index);
                        try {
                            InputStream is = getAssets().open(nameUrl);
                            // The MIME type is worked out from the file extension; an unknown
                            // extension gives null.
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(nameUrl));
                            WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, "UTF-8", is);
                            Log.d("加载本地资源111111111111111：", "加载" + url);
                            return resourceResponse;
                        } catch (IOException e) {
                        }
                    }
                }
                // When no asset matches or it cannot be opened, the default handling returns null
                // and the WebView fetches the request from the network.
                return super.shouldInterceptRequest(view, request);
            }
        });
        // Loaded only after the client is set, so the first page already goes through the bridge
        // and the asset handler above.
        this.webview.loadUrl(URL);
    }

    private void setWebViewSetting() {
        WebSettings webSettings = this.webview.getSettings();
        // JavaScript has to be on for the javascript: calls the listeners send to the page.
        webSettings.setJavaScriptEnabled(true);                //允许使用js
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码格式 //链接编码
        // These two setters exist only from API 16, so they are behind this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager=CookieManager.getInstance();
            // Lets the game page keep cookies set by other domains; the method exists from API 21.
            cookieManager.setAcceptThirdPartyCookies(webview, true);
        }
    }

    private void pay(PayVO payVO) {
        return;
    }
    private void subUserInfo(UserVO uvo) throws JSONException {
        return;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onPostCreate");
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        // The WebView is paused before the SDK is told.
        webview.onPause();
        SdkManager.geApi().activity_pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
        Log.e(TAG, "onResume");
        SdkManager.geApi().activity_resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkManager.geApi().activity_save_instance_state(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.geApi().activity_start();
    }

    private void clearCache() {
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // The SDK is told only after the activity's own teardown.
        SdkManager.geApi().activity_destroy();

        // Ends the whole process, so the next launch starts again from App.onCreate.
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity by itself; the SDK answers through this listener.
        // confirm() finishes the activity, runs onDestroy and exits the process, while cancel()
        // only logs and the game keeps running.
        SdkManager.geApi().logout_game(new LogoutGameListen() {
            @Override
            public void confirm() {
                System.out.println("退出游戏");
                finish();
                onDestroy();
                System.exit(0);
            }

            @Override
            public void cancel() {
                System.out.println("取消了退出游戏");
            }
        });
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();
        SdkManager.geApi().activity_stop();
    }

    @Override
    protected void onRestart() {
        Log.e(TAG, "onRestart");
        super.onRestart();
        SdkManager.geApi().activity_restart();
    }

    @Override
    public void finish() {
        super.finish();
        Log.e(TAG, "finish");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SdkManager.geApi().activity_restore_instance_state(savedInstanceState);
    }

    /**
     * Only logs results.
     */
    class MyCancellationListen implements CancellationListen {

        @Override
        public void defeat(String message) {
            Log.e(TAG, message);
        }

        @Override
        public void cancellation_defeat(String message) {
            Log.e(TAG, message);
        }

        @Override
        public void cancellation_success(String message) {
            Log.e(TAG, message);
        }
    }

    /**
     * Only logs, with the callback name added to the tag.
     */
    class MyGameInforListen implements GameInforListen {

        @Override
        public void defeat(String message) {
            Log.e(TAG + "  defeat", message);
        }

        @Override
        public void game_info_defeat(String message) {
            Log.e(TAG + "  game_info_defeat", message);
        }

        @Override
        public void game_info_success(String message) {
            Log.e(TAG + "   game_info_success", message);
        }
    }

    class MyLoginListen implements LoginListen {


        @Override
        public void defeat(String message) {
            Log.e(TAG, message);
        }

        @Override
        public void login_defeat(String message) {
            Log.e(TAG, message);
            Log.w("SDK", "登录失败:" + message);
            // Login failure tells the page it is logged out, then loads the entry page again.
            webview.loadUrl("javascript:MirInterRuntime.runtime.onSDKLogOut()");
            webview.loadUrl(URL);
        }

        @Override
        public void login_success(String message) {
            String jsonStr = URLDecoder.decode(message);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                // The id from the SDK JSON goes into the call as a quoted string: user 123 gives
                // "onSDKLogin(true,'123')".
                username = jsonObject.getString("surper_user_id");
                webview.loadUrl("javascript:MirInterRuntime.runtime.onSDKLogin(true,'" + username + "')");

            } catch (Exception e) {
                Log.e("SDK", "login", e);
            }
        }
    }

    class MyLogoutListen implements LogoutListen {


        @Override
        public void defeat(String message) {
            Log.e(TAG, message);
        }

        @Override
        public void logout_defeat(String message) {
            Log.e(TAG, message);
        }

        /**
         * Handles a successful logout the same way as a failed login: the page hears onSDKLogOut
         * and the entry URL loads again.
         */
        @Override
        public void logout_success(String message) {
            Log.e("zkf", "\u05e2\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd");
            Log.e(TAG, message);
            webview.loadUrl("javascript:MirInterRuntime.runtime.onSDKLogOut()");
            webview.loadUrl(URL);
        }
    }

    /**
     * Only the two pay_ callbacks report to the page, and message is placed into the JavaScript
     * call unquoted. It must therefore be a valid JS expression, such as a number or a JSON
     * object.
     */
    class MyPayListen implements PayListen {


        @Override
        public void defeat(String message) {
            Log.e(MainActivity.class.getName(), message);
            Log.e("zkf", "\u05a7\ufffd\ufffd\u02a7\ufffd\ufffd1");
        }

        @Override
        public void pay_defeat(String message) {
            Log.e(MainActivity.class.getName(), message);
            Log.e("zkf", "\u05a7\ufffd\ufffd\u02a7\ufffd\ufffd2");
            webview.loadUrl("javascript:MirInterRuntime.runtime.onSDK_IAP_Pay(false," + message + ")");
        }

        @Override
        public void pay_success(String message) {
            Log.e(MainActivity.class.getName(), message);
            Log.e("zkf", "\u05a7\ufffd\ufffd\ufffd\u0279\ufffd");
            webview.loadUrl("javascript:MirInterRuntime.runtime.onSDK_IAP_Pay(true," + message + ")");
        }
    }

}
