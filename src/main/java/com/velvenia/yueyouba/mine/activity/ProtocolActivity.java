/*
 * Displays a web page in a WebView, with the page URL and screen title taken from the "url" and
 * "title" extras and the stored member_id appended as a memberId query parameter. JavaScript is
 * enabled and the activity is exposed to the page as the "android" object; toMore opens another
 * instance of this screen on a fixed page. Links open inside the same WebView, and a "login"
 * broadcast reloads the page with the current member id and a source parameter.
 */
package com.velvenia.yueyouba.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.share.UmengShare;
import com.velvenia.yueyouba.utils.Constants;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {
	private String url;
	private String pic;
	private String title;
	private IntentFilter intentFilter;
	private MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
	private SharedPreferences.Editor editor;
	private WebView wv_aboutus;
	private String shareURL;
	private String dec;
	private SharedPreferences sp;
	private String loadURL;

	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		url = getIntent().getStringExtra("url");
		sp = getSharedPreferences("Login", MODE_PRIVATE);
		// For example, url "page.html" and member_id "42" give "page.html?memberId=42"; with no
		// stored id the parameter is left empty.
		loadURL = url + "?memberId=" + sp.getString("member_id", "");
		title = getIntent().getStringExtra("title");
		initView();
		wv_aboutus.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to an external browser.
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView tv_title = ((TextView) findViewById(R.id.title_name));
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		findViewById(R.id.rl_right).setVisibility(View.GONE);
		findViewById(R.id.rl_right).setOnClickListener(this);
		wv_aboutus = (WebView) findViewById(R.id.wv_aboutus);
		wv_aboutus.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 启动js
		wv_aboutus.getSettings().setJavaScriptEnabled(true);
		// With multiple windows enabled, page requests for a new window go to onCreateWindow,
		// which defers to the default and opens none.
		wv_aboutus.getSettings().setSupportMultipleWindows(true);
		wv_aboutus.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Only methods marked @JavascriptInterface, such as toMore, can be called from page script
		// as window.android.
		wv_aboutus.addJavascriptInterface(this, "android");
		wv_aboutus.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}
		});
		wv_aboutus.loadUrl(loadURL);
	}
	
	@JavascriptInterface
	public void toProDetail(String proUrl) {

	}

	@JavascriptInterface
	public void toDestinationProduct(String productName, String posetivDec, String oneHundredOffScripPicture,
			String entityPic, String detailPicture, String eightZeroScripPicture) {

	}

	@JavascriptInterface
	public void toLogin() {

	}

	@JavascriptInterface
	public void toMore() {
		Intent intent = new Intent();
		intent.setClass(this, ProtocolActivity.class);
		// Reuses this activity for a fixed page under the server address, so it gets the same
		// memberId handling and login reload.
		intent.putExtra("url", Constants.SERVER_IP + "/page/yyb_page/sign/more.html");
		intent.putExtra("title", "如何获取约游金");
		startActivity(intent);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;

		case R.id.rl_right:
			String decStr;
			if ("".equals(dec)) {
				decStr = "";
			} else {
				// Share text is capped at 30 characters: a 45-character description becomes its
				// first 30 characters plus "...", while 30 or fewer are kept as is.
				if (dec.length() <= 30) {
					decStr = dec;
				} else {
					decStr = dec.substring(0, 30) + "...";
				}
			}
			UmengShare umengShare = new UmengShare(this, title, decStr, pic, shareURL, "");
			umengShare.showAllPlatform();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		intentFilter = new IntentFilter("login");
		// Priority only affects the order of delivery for ordered broadcasts.
		intentFilter.setPriority(1);
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("login")) {
				// 登录成功，重新发送请求，添加用户id进去
				loadURL = url + "?memberId=" + sp.getString("member_id", "")+"&source="+Constants.SOURCE;
				Log.v("loadURL", loadURL);
				wv_aboutus.loadUrl(loadURL);
			}
		}
	}

}
