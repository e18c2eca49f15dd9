/*
 * Shows a web page passed in through Intent extras and lets the page call back into the app.
 * onCreate builds the address, adding the stored member id when the type extra is "0", and
 * initView configures the WebView and loads the page. Page scripts reach this activity as the
 * "android" object to open a user profile, a detail screen or the login screen, while links
 * outside the app's server are handed to other apps. A "login" broadcast reloads the page with the
 * member id, and the title-bar button shares the page.
 */
package com.velvenia.yueyouba.event.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.author.activity.AuthorInfoActivity;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.footmark.activity.FootmarkDetailActivity;
import com.velvenia.yueyouba.login.LoginActivity;
import com.velvenia.yueyouba.share.UmengShare;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.yueyou.activity.YueYouDetailActivity;

/**
 * 功能描述：WebView活动
 * 
 */
public class EventActivity extends BaseActivity implements OnClickListener {
	private WebView wv_aboutus;
	/**
	 * onCreate overwrites type with the extra, which may be null. The check is written as
	 * "0".equals, so a null extra simply takes the else branch.
	 */
	private String url, loadURL, dec, title, pic, shareURL, type = "";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
	private IntentFilter intentFilter;
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		dec = "约游吧，让旅行不孤单";
		url = getIntent().getStringExtra("url");
		sp = getSharedPreferences("Login", MODE_PRIVATE);
		type = getIntent().getStringExtra("type");
		if ("0".equals(type)) {
			// The member id is appended with "&", so the incoming url must already carry a query
			// string. If no member id is stored, "0" is sent.
			loadURL = url + "&memberId=" + sp.getString("member_id", "0");
		} else {
			loadURL = url;
		}
		title = getIntent().getStringExtra("title");
		pic = getIntent().getStringExtra("pic");
		shareURL = getIntent().getStringExtra("shareURL");
		initView();
	}

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(title);
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

		findViewById(R.id.rl_right).setOnClickListener(this);
		wv_aboutus = (WebView) findViewById(R.id.wv_aboutus);
		// LOAD_NO_CACHE makes every page load fetch from the network.
		wv_aboutus.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_aboutus.getSettings().setAppCacheEnabled(true);
		wv_aboutus.getSettings().setDomStorageEnabled(true);
		wv_aboutus.getSettings().setJavaScriptEnabled(true);
		WebSettings webSettings = wv_aboutus.getSettings();
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Exposes this activity's @JavascriptInterface methods to page scripts as window.android.
		wv_aboutus.addJavascriptInterface(this, "android");
		wv_aboutus.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
										  boolean isUserGesture, Message resultMsg) {

				return super.onCreateWindow(view, isDialog, isUserGesture,
						resultMsg);
			};
		});
		wv_aboutus.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url == null)
					return false;

				try {
					// Known app schemes, and any address not under Constants.SERVER_IP + "/", are
					// opened with ACTION_VIEW in another app. If starting that app throws, the
					// exception is swallowed and the navigation is still consumed. Only server
					// pages load inside this WebView.
					if (url.startsWith("weixin://")
							|| url.startsWith("alipays://")
							|| url.startsWith("mailto:")
							|| url.startsWith("tel:")
							|| url.startsWith("tbopen://")
							|| !url.startsWith(Constants.SERVER_IP + "/")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return true;
				}

				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load rather than proceeding.
				handler.cancel();
			}
		});
		wv_aboutus.loadUrl(loadURL);
	}

	@JavascriptInterface
	public void toPerson(String nickname, String member_id) {
		Intent intent = new Intent();
		intent.putExtra("nickname", nickname.trim());
		intent.putExtra("member_id", member_id.trim());
		intent.setClass(EventActivity.this, AuthorInfoActivity.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void toDetail(String type, String id) {
		Intent intent = new Intent();
		if ("1".equals(type.trim())) {
			intent.setClass(this, YueYouDetailActivity.class);
			intent.putExtra("rendezvous_id", id.trim());
			intent.putExtra("type", "1");
			startActivity(intent);
		} else if ("2".equals(type.trim())) {
			intent.setClass(this, FootmarkDetailActivity.class);
			intent.putExtra("rendezvous_id", id.trim());
			intent.putExtra("type", "1");
			startActivity(intent);
		}
	}

	// js通信接口
	@JavascriptInterface
	public void toDestinationProduct(String destination_id,
									 String destination_name, String price, String startTime,
									 String endTime, String destination_whole_id) {
	}

	@JavascriptInterface
	public void toThemeList(String themeTag, String source, String pageNum,
							String title_name, String destination) {
	}

	@JavascriptInterface
	public void toLogin() {
		Intent intent = new Intent();
		// Login opens only when no token is stored, so a logged-in user gets no response.
		if ("".equals(sp.getString("token",""))) {
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.rl_right:
				String content = "";
				// The share text is dec, cut to 30 characters plus "..." when longer. For example,
				// a 40-character text becomes its first 30 characters followed by "...". The dec
				// set in onCreate is 10 characters, so it is shared whole.
				if (!"".equals(dec)) {
					if (dec.length() <= 30) {
						content = dec;
					} else {
						content = dec.substring(0, 30) + "...";
					}
				}
				new UmengShare(this, title, content, pic, shareURL, "5").showAllPlatform();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver listens for the "login" action with priority 1.
		intentFilter = new IntentFilter("login");
		this.intentFilter.setPriority(1);
		registerReceiver(mReceiver, intentFilter);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("login")) {
					// The member id is appended whatever the original type was, so pages opened
					// with another type also gain it after a login.
					loadURL = url + "&memberId="
							+ sp.getString("member_id", "0");
					Log.v("loadURL", loadURL);
					wv_aboutus.loadUrl(loadURL);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);// 销毁时取消注册消息广播
	}

}
