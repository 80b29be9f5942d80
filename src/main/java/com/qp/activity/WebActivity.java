/*
 * Shows a web page in a WebView, with the URL and optional query parameters taken from the
 * starting Intent's extras. set_context reads those extras, turns on JavaScript, exposes a bridge
 * object to the page and loads it. The web client hands app-scheme links to outside activities and
 * shows the shared progress dialog while a page loads. Through the bridge the page reports payment
 * success, payment error, logout and return-to-game, and each result goes out as a broadcast with
 * a JSON string. finish sends a cancellation broadcast if the WebView is still on the payment page
 * when it closes.
 */
package com.qp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qp.QPSdkManager;
import com.qp.annotation.Annotation;
import com.qp.base.BaseActivity;
import com.qp.dialog.ProgressDialog;
import com.qp.http.Http;
import com.qp.util.BroadCastUtil;
import com.qp.util.Constant;
import com.qp.util.Save;
import com.qp.util.XHLog;

import java.util.Map;

import org.json.JSONObject;

public class WebActivity extends BaseActivity
{

	private static final String TAG = WebActivity.class.getName();
	/**
	 * Name under which page scripts reach the bridge, for example qpsdk.back2Game().
	 */
	private static final String NAME_SPASE = "qpsdk";

	@Annotation(id = "qp_web_webView")
	private WebView webView;

	/**
	 * Starts as the extras URL plus any query string, then is overwritten on each navigation that
	 * shouldOverrideUrlLoading sees; finish and onBackPressed test it.
	 */
	private String url;
	private Map<String, Object> params;
	private ProgressDialog progressDialog;

	@Override
	public String layout()
	{
		return "qp_web_layout";
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void set_context(Bundle savedInstanceState)
	{

		Bundle bundle = getIntent().getExtras();

		// A missing bundle or a missing WEB_URL key throws, so the activity cannot start without a
		// URL.
		if (bundle != null && bundle.containsKey(Constant.WEB_URL))
		{
			url = bundle.getString(Constant.WEB_URL);
		} else
		{
			throw new RuntimeException("没有请求的网络路径");
		}
		if (bundle.containsKey(Constant.WEB_PARAMS))
		{
			// Unchecked cast; the extra must have been stored as a Serializable Map.
			params = (Map<String, Object>) bundle.getSerializable(Constant.WEB_PARAMS);
		}

		progressDialog = QPSdkManager.get_sdk_manager().getProgressDialog();

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);

		JavascriptInterface obj = new JavascriptInterface(this);

		// The qpsdk interface is only handed to pages that come over https
		if (url.startsWith("https://"))
		{
			webView.addJavascriptInterface(obj, NAME_SPASE);
		}

		webView.setWebViewClient(new MyWebViewClient());

		if (params != null)
		{
			url += "?" + Http.map2url(params);
		}

		loadurl(webView, url);

		XHLog.e(TAG, url);
	}

	@Override
	public void finish()
	{
		// Bridge methods call finish off the UI thread, and the WebView may only be read on the UI
		// thread, so the check and the close are posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XHLog.e(TAG, webView.getUrl());
				// Leaving the payment page without a success/fail result counts as a cancelled payment
				if (webView.getUrl().startsWith("https://v.sdkhost.example/sdkandroid/paynew")
						&& !url.startsWith("https://v.sdkhost.example/sdkandroid/pay_success")
						&& !url.startsWith("https://v.sdkhost.example/sdkandroid/pay_fail")) {
					XHLog.e("sdk", "支付结束");

					Intent pay_result = new Intent(Constant.PAY_FAILURE_ACTION);
					XHLog.e(TAG, params.get(Constant.PAY_INFO).toString());
					String jsonStr = "{\"code\":1002 ,\"message\":\"取消充值\",\"orderNo\":\"order_no\"}";
					// The literal order_no in the template is replaced by the PAY_INFO value, so
					// PAY_INFO A1 gives "orderNo":"A1". params must hold PAY_INFO whenever the
					// payment page is open.
					String jsonMsg = jsonStr.replace("order_no", params.get(Constant.PAY_INFO).toString());
					pay_result.putExtra(Constant.BROADCAST_MSG, jsonMsg);

					BroadCastUtil.send_broadcast(pay_result);

				}

				// Calling finish here would run this override again; the helper goes straight to
				// the base close.
				super_finish();
			}
		});

		// This runs at once on the calling thread, possibly before the posted Runnable.
		progressDialog.dismiss();
	}

	private void super_finish()
	{
		super.finish();
	}

	private class MyWebViewClient extends WebViewClient
	{

		@SuppressLint("ShowToast")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// No cleartext page is loaded where the qpsdk interface can be called
			if (url.startsWith("http://"))
			{
				return true;
			}
			// Records the new page so that the back and close checks see the latest URL.
			WebActivity.this.url = url;

			try
			{
				// App and phone schemes go to outside apps; returning true keeps the WebView from
				// trying to load them.
				if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("intent://")
						|| url.startsWith("mqqapi://") || url.startsWith("tel:"))
				{
					Intent intent;
					if (url.startsWith("intent://"))
					{
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
					} else
					{
						intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
					}
					WebActivity.this.startActivity(intent);
					return true;
				}

			} catch (Exception e)
			{
				// A bad URI or no activity to handle it returns false, which lets the WebView
				// handle the URL itself.
				return false;
			}
			return super.shouldOverrideUrlLoading(webView, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed()
	{
		XHLog.e(TAG, "onBackPressed");
		// On the result pages Back closes at once; elsewhere it unwinds the whole history, and it
		// closes only when there is no history left.
		if (url.startsWith("https://v.sdkhost.example/sdkandroid/pay_success") || url.startsWith("https://v.sdkhost.example/sdkandroid/pay_fail"))
		{
			super.onBackPressed();
		} else
		{
			if (webView.canGoBack())
			{
				while (webView.canGoBack())
				{
					webView.goBack();
				}
			} else
			{
				super.onBackPressed();
			}
		}
	}

	public void loadurl(final WebView view, final String url)
	{
		view.loadUrl(url);
	}

	private class JavascriptInterface
	{

		private Context context;

		public JavascriptInterface(Context context)
		{
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void tokenExpired(String uid, String username)
		{
			// An expired token is handled the same way as a logout.
			logout(uid, username);
		}

		@android.webkit.JavascriptInterface
		public void bindMobile()
		{
			finish();
		}

		@android.webkit.JavascriptInterface
		public void logout(String uid, String username)
		{
			Save.getSave().delete_user(uid);
			Intent intent = new Intent(Constant.LOGOUT_SUCCESS);
			// uid is put in unquoted and username is escaped by JSONObject.quote, so uid 42 and
			// user a give {"uid":42,"username":"a"}.
			intent.putExtra(Constant.BROADCAST_MSG, "{\"uid\":" + uid + ",\"username\":" + JSONObject.quote(username) + "}");
			BroadCastUtil.send_broadcast(context, intent);
			finish();
		}

		/**
		 * Calls from the page are accepted and do nothing.
		 */
		@android.webkit.JavascriptInterface
		public void showDialog(String message)
		{
		}

		@android.webkit.JavascriptInterface
		public void onAccountChange(String oldAccount, String newAccount)
		{
		}

		@android.webkit.JavascriptInterface
		public void onAutoLoginChange(boolean isOn)
		{

		}

		/**
		 * Broadcasts code 1000 with the order number and leaves the page open.
		 */
		@android.webkit.JavascriptInterface
		public void onPaymentSuccess(String orderNo)
		{
			XHLog.e(TAG, orderNo);
			Intent pay_result = new Intent(Constant.PAY_SUCCESS_ACTION);
			String jsonStr = "{\"code\":1000,\"message\":\"充值成功\",\"orderNo\":\"order_no\"}";
			String jsonMsg = jsonStr.replace("order_no", orderNo);
			pay_result.putExtra(Constant.BROADCAST_MSG, jsonMsg);
			BroadCastUtil.send_broadcast(pay_result);
		}

		@android.webkit.JavascriptInterface
		public void onPaymentError(String orderNo)
		{
			XHLog.e(TAG, orderNo);
			Intent pay_result = new Intent(Constant.PAY_FAILURE_ACTION);
			// An order number of "0" gets code 1003 with no orderNo; any other value gets code
			// 1001 that carries it.
			if (orderNo.equals("0"))
			{
				pay_result.putExtra(Constant.BROADCAST_MSG, "{\"code\":1003 ,\"message\":\"请创建订单号\"}");
			} else
			{
				String jsonStr = "{\"code\":1001 ,\"message\":\"充值失败\",\"orderNo\":\"order_no\"}";
				String jsonMsg = jsonStr.replace("order_no", orderNo);
				pay_result.putExtra(Constant.BROADCAST_MSG, jsonMsg);
			}
			BroadCastUtil.send_broadcast(pay_result);
		}

		@android.webkit.JavascriptInterface
		public void back2Game()
		{
			// This goes through finish, so it still sends the cancellation broadcast if the
			// payment page is showing.
			finish();
		}
	}
}
