/*
 * Tests the channel SDK's account store Save and its WebActivity page under Robolectric. Before
 * each test restart clears Save's static instance and calls QPSdkManager.init, so the test starts
 * from what is stored in the app's files rather than from memory; the first test calls it again
 * midway to show the accounts outlive a fresh start. Results are read through shadows: broadcasts
 * sent by the application, URLs loaded by the page's WebView, activities it starts, and the
 * JavaScript interface it registers, whose methods call invokes by reflection.
 */
package com.qp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.qp.activity.WebActivity;
import com.qp.entity.UserAccount;
import com.qp.util.Constant;
import com.qp.util.Save;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's web page and its account store. */
@RunWith(RobolectricTestRunner.class)
public class QpSdkTest {
    /**
     * The pay page over HTTPS; the last test shows the http form of it gets no interface.
     */
    private static final String PAY_PAGE = "https://v.sdkhost.example/sdkandroid/paynew";
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restart();
    }

    @Test
    public void saveKeepsTheAccountsBroadcastsEachChangeAndReadsThemBack() throws Exception {
        Save save = Save.getSave();
        save.insert_user(account("1", "alice"));
        save.insert_user(account("2", "bob"));
        save.update_login("1", true);
        save.update_token("2", "t2");
        // With only id 1 marked logged in, select_id and select_name give alice's account.
        assertEquals("1", save.select_id());
        assertEquals("alice", save.select_name());
        assertEquals("t2", save.select_token("2"));
        save.delete_user("2");
        assertNull(save.select("2"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Two inserts, the login flag, the token and the delete send one broadcast each, five in
        // all, and the last names the deleted id under UserAccount.DELETE.
        assertEquals(5, sent.size());
        assertEquals("qpp.sdk.save.change", sent.get(4).getAction());
        assertEquals("2", sent.get(4).getStringExtra(UserAccount.DELETE));

        // After restart the store holds alice alone, so bob's delete reached the stored file, not
        // only the map in memory.
        restart();
        assertEquals("alice", Save.getSave().select_name());
        assertEquals(1, Save.getSave().getUaMap().size());
    }

    @Test
    public void thePayPageBroadcastsItsResultsAndLogsOut() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constant.PAY_INFO, "A1");
        Intent intent = new Intent(app, WebActivity.class).putExtra(Constant.WEB_URL, PAY_PAGE).putExtra(Constant.WEB_PARAMS, params);
        // setup runs onCreate, which reads WEB_URL and adds the WEB_PARAMS entry to the query, so
        // PAY_INFO A1 shows up in the loaded URL as pay_info=A1.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(app.getResources().getIdentifier("qp_web_webView", "id", app.getPackageName()));
        assertEquals(PAY_PAGE + "?pay_info=A1", shadowOf(web).getLastLoadedUrl());

        // A weixin URL goes to a view intent with the URL as its data, and the client returns true
        // so the WebView does not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://pay?no=1#Intent;scheme=alipays;package=com.pay.app;end"));
        Intent payApp = shadowOf(activity).getNextStartedActivity();
        assertEquals("alipays://pay?no=1", payApp.getDataString());
        assertEquals("com.pay.app", payApp.getPackage());
        // no cleartext page gets the qpsdk interface
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://v.sdkhost.example/sdkandroid/pay_fail"));
        // With two history entries the view can go back, so back steps the WebView back once and
        // leaves the activity open.
        shadowOf(web).pushEntryToHistory(PAY_PAGE + "?pay_info=A1");
        shadowOf(web).pushEntryToHistory(PAY_PAGE + "/bank");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The interface exists under the name qpsdk because this page is https; its methods take
        // only Strings.
        Object js = shadowOf(web).getJavascriptInterface("qpsdk");
        call(js, "onPaymentSuccess", "A1");
        call(js, "onPaymentError", "0");
        // The account has to be stored first so that logout has something to remove, which select
        // then confirms by giving null.
        Save.getSave().insert_user(account("7", "carol ann"));
        call(js, "logout", "7", "carol ann");
        // Runs whatever the calls posted to the main looper before the broadcasts are read.
        shadowOf(activity.getMainLooper()).idle();

        // Indices follow send order: 0 is the success carrying code 1000 and order A1, 1 the error
        // carrying 1003, and 4 the logout whose message is JSON with the username; 2 and 3 are not
        // checked here.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Constant.PAY_SUCCESS_ACTION, sent.get(0).getAction());
        assertTrue(sent.get(0).getStringExtra(Constant.BROADCAST_MSG).matches(".*1000.*A1.*"));
        assertTrue(sent.get(1).getStringExtra(Constant.BROADCAST_MSG).contains("1003"));
        assertEquals(Constant.LOGOUT_SUCCESS, sent.get(4).getAction());
        assertEquals("carol ann", new JSONObject(sent.get(4).getStringExtra(Constant.BROADCAST_MSG)).getString("username"));
        assertNull(Save.getSave().select("7"));
        // leaving the pay page without a result is a cancelled payment
        assertTrue(sent.get(5).getStringExtra(Constant.BROADCAST_MSG).matches(".*1002.*A1.*"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageNeedsAUrlAndHttpsForItsInterface() {
        // With no WEB_URL extra onCreate fails, and Robolectric surfaces that failure from setup
        // as a RuntimeException.
        assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(WebActivity.class).setup());
        Intent intent = new Intent(app, WebActivity.class).putExtra(Constant.WEB_URL, "http://v.sdkhost.example/sdkandroid/paynew");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(app.getResources().getIdentifier("qp_web_webView", "id", app.getPackageName()));
        // The same page over http loads but registers no qpsdk interface.
        assertNull(shadowOf(web).getJavascriptInterface("qpsdk"));
    }

    /** The app's start again, on the file of this test's app: Save is kept while the process lives. */
    private void restart() throws Exception {
        // The static field save holds the shared instance; clearing it by reflection makes init
        // build a new Save that reads the stored accounts again.
        Field save = Save.class.getDeclaredField("save");
        save.setAccessible(true);
        save.set(null, null);
        QPSdkManager.init(app);
    }

    private static UserAccount account(String id, String name) {
        UserAccount account = new UserAccount();
        account.setId(id);
        account.setName(name);
        return account;
    }

    /**
     * Looks up a public method taking as many Strings as given, such as logout with two;
     * setAccessible lets the call reach it even when the interface's class is not public.
     */
    private static void call(Object js, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = js.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(js, (Object[]) args);
    }
}
