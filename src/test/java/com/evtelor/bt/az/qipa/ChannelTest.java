/*
 * Each test builds MainActivity after starting PublisherServer and drives the page through
 * GamePage with tensky_game_keys&CSGame_* strings. It then checks what the page is told back
 * through lastUrl, what PublisherServer recorded, or what was logged. Replies come on the main
 * thread after pool threads finish, so most checks wait in GamePage.await. The controller field
 * lets close skip tests that already closed or finished the activity.
 */
package com.evtelor.bt.az.qipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellerel.listen.LogoutGameListen;
import com.mellerel.sdk.SdkManager;
import com.qp.QPSdkManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import cn.uc.gamesdk.UCGameSdk;
import publisher.PublisherServer;

/** The page's CSGame_* calls through the channel SDK layer and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * The game address the view is expected to show again after a refused login.
     */
    private static final String GAME = "https://gm.game.example/login/game.php";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        PublisherServer.start();
        // setup takes the activity through create, start and resume, so the SDK layer and its dock
        // exist before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Null when a test already closed or finished the activity itself.
        if (controller != null) {
            GamePage.close(controller);
        }
    }

    @Test
    public void initAnswersThePage() {
        GamePage.page(activity, "tensky_game_keys&CSGame_Init");
        // Checked right after the call, without waiting.
        assertEquals("javascript:MirInterRuntime.runtime.onInit(true)", GamePage.lastUrl(activity));
    }

    @Test
    public void loginGivesThePageTheServersUserAndLogoutReachesTheChannel() throws Exception {
        login();
        // The page call looks like onSDKLogin(true,'<id>'…). Splitting on the quote takes the text
        // between the first two quotes, and the check confirms PublisherServer issued it.
        assertTrue(PublisherServer.users.containsValue(GamePage.lastUrl(activity).split("'")[1]));

        GamePage.page(activity, "tensky_game_keys&CSGame_Logout");
        // Logout is seen only through the channel's log line, counted once.
        GamePage.await(() -> logged("ALIDock", "退出账号成功") == 1);
    }

    @Test
    public void aRefusedLoginLogsThePageOutAndReloadsTheGame() throws Exception {
        GamePage.page(activity, "tensky_game_keys&CSGame_Init");
        // the channel hands on an empty sid, which the publisher server refuses
        Method post = UCGameSdk.class.getDeclaredMethod("post", int.class, Object[].class);
        post.setAccessible(true);
        post.invoke(UCGameSdk.defaultSdk(), 4, new Object[] {""});
        // The refusal reaches the log once, and the view goes back to GAME.
        GamePage.await(() -> logged("SDK", "登录失败:no sid") == 1);
        assertEquals(GAME, GamePage.lastUrl(activity));
    }

    @Test
    public void aPurchaseNeedsALoginAndIsReportedUnpaidOnResumeOrPaidOnceTheServerSaysSo() throws Exception {
        // The IAP payload; json turns its single quotes into double quotes and URL-encodes it.
        String iap = "tensky_game_keys&CSGame_IAP&" + json("{'extraStr':'1001_gem','amount':600,'roleName':'hero',"
                + "'productName':'Gems','productCount':'60'}");
        GamePage.page(activity, iap); // before login the server makes no order
        // Without a login, user_id is null and map2url drops it, so the server refuses and the
        // page is told false with the server's msg.
        GamePage.await(() -> GamePage.lastUrl(activity).equals("javascript:MirInterRuntime.runtime.onSDK_IAP_Pay(false,no user or price)"));
        login();
        GamePage.page(activity, iap);
        GamePage.await(() -> logged("ALIDock", "callback orderInfo") == 1);
        // Only one order exists at this point, so the first value is that order.
        Map<String, String> order = PublisherServer.orders.values().iterator().next();
        assertEquals("6", order.get("price"));
        assertEquals("gem", order.get("info"));
        // Pausing and resuming makes the activity check the order, which PublisherServer has not
        // marked paid.
        controller.pause().resume();
        GamePage.await(() -> "javascript:MirInterRuntime.runtime.onSDK_IAP_Pay(false,unpaid)".equals(GamePage.lastUrl(activity)));

        GamePage.page(activity, iap);
        GamePage.await(() -> logged("ALIDock", "callback orderInfo") == 2);
        // Marks every order paid, so the next resume reports success.
        PublisherServer.paid.addAll(PublisherServer.orders.keySet());
        controller.pause().resume();
        GamePage.await(() -> GamePage.lastUrl(activity).startsWith("javascript:MirInterRuntime.runtime.onSDK_IAP_Pay(true,"));

        // Malformed JSON is logged as an error once and is checked at once.
        GamePage.page(activity, "tensky_game_keys&CSGame_IAP&" + json("{bad"));
        assertEquals(1, logged("SDK", "CSGame_IAP Error"));
    }

    @Test
    public void useInfoKeepsTheZoneThatTheRoleDataCarries() throws Exception {
        login();
        // A LOGIN action sets the zone that the enter report and later role reports carry.
        GamePage.page(activity, "tensky_game_keys&CSGame_UseInfo&" + json("{'action':'LOGIN','serverId':'7','serverName':'Zone7',"
                + "'guildId':'null','registTime':'null'}"));
        GamePage.await(() -> !PublisherServer.entries.isEmpty());
        assertEquals("Zone7", PublisherServer.entries.get(0).get("zone_name"));

        String role = "{'action':'LEVELUP','level':'%s','roleName':'hero','gameMoney':'5','roleId':'9','guildId':'1','registTime':'2'}";
        GamePage.page(activity, "tensky_game_keys&CSGame_UseInfo&" + json(String.format(role, "12")));
        // Empty text matches every message under that tag, so this counts the success callbacks
        // MainActivity logged.
        GamePage.await(() -> logged("MainActivity   game_info_success", "") == 1);
        // The last role report sent holds the zone from the LOGIN call and the new level.
        Map<String, String> sent = PublisherServer.roles.get(PublisherServer.roles.size() - 1);
        assertEquals("7", sent.get("zone_id"));
        assertEquals("12", sent.get("role_level"));

        // A non-numeric level is logged as an error once.
        GamePage.page(activity, "tensky_game_keys&CSGame_UseInfo&" + json(String.format(role, "high")));
        assertEquals(1, logged("SDK", "CSGame_UseInfo Error"));
    }

    @Test
    public void backConfirmedByTheChannelFinishesTheGame() {
        activity.onBackPressed();
        // GamePage.exits reports whether an exit happened while the main looper was idled.
        assertTrue(GamePage.exits(() -> shadowOf(Looper.getMainLooper()).idle()));
        assertTrue(activity.isFinishing());
        // Nulled because the activity is finishing, so close skips it.
        controller = null;
    }

    @Test
    public void backBeforeTheChannelIsReadyIsCancelled() throws Exception {
        // Marks the channel SDK as not initialized through its private field.
        Field initialized = UCGameSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(UCGameSdk.defaultSdk(), false);
        boolean[] cancelled = {false};
        SdkManager.geApi().logout_game(new LogoutGameListen() {
            @Override
            public void confirm() {
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        });
        // Checked with no looper idling, so cancel must have been called before logout_game
        // returned.
        assertTrue(cancelled[0]);
    }

    @Test
    public void destroyLeavesTheChannelAndTerminateReleasesTheSdks() {
        GamePage.close(controller);
        controller = null;
        // After the close, login must not reach the channel, so no success line is logged.
        SdkManager.geApi().login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, logged("ALIDock", "登录成功"));

        App app = (App) RuntimeEnvironment.getApplication();
        app.onTerminate();
        // onTerminate clears both SDK singletons.
        assertNull(SdkManager.geApi());
        assertNull(QPSdkManager.get_sdk_manager());
        app.onCreate(); // Robolectric terminates the app after each test too
    }

    /**
     * Waits until the page is told the login succeeded.
     */
    private void login() throws Exception {
        GamePage.page(activity, "tensky_game_keys&CSGame_Login");
        GamePage.await(() -> GamePage.lastUrl(activity).startsWith("javascript:MirInterRuntime.runtime.onSDKLogin(true,'"));
    }

    private static String json(String text) {
        // For example, {'a':1} becomes %7B%22a%22%3A1%7D.
        return URLEncoder.encode(text.replace('\'', '"'), StandardCharsets.UTF_8);
    }

    private static long logged(String tag, String text) {
        // Counts the log messages under tag that contain text; empty text counts every message.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }
}
