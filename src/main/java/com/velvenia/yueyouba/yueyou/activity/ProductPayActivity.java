/*
 * Shows a web page in a WebView, loaded from the "url" and "title" intent extras, with a back
 * button that closes the screen. MyBroadcastReceiver is registered in onResume and unregistered in
 * onDestroy. When a "login" broadcast arrives, it reloads the page with the stored member id and
 * Constants.SOURCE added as query parameters. The activity itself is exposed to page scripts under
 * the name "android". In onClick, the share branch trims the description and hands it to
 * UmengShare along with the title, picture and share address.
 */
package com.velvenia.yueyouba.yueyou.activity;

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

public class ProductPayActivity extends BaseActivity implements View.OnClickListener{
    private WebView wv_aboutus;
    private IntentFilter intentFilter;
    /**
     * Created with the activity, so onResume and onDestroy register and unregister this same
     * instance.
     */
    private MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
    private String url;
    private String title;
    private String pic;//分享的图片
    private String dec;//分享的描述信息
    private String shareURL;
    /**
     * Starts equal to url. It is replaced by the version with the member query when a login
     * broadcast arrives, so it holds the address last loaded.
     */
    private String loadURL;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aboutus);
        // The receiver reads member_id from this "Login" preferences file.
        sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        url = getIntent().getStringExtra("url");
        loadURL = url;
        title = getIntent().getStringExtra("title");

        initView();
    }
    private void initView(){
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.title_name);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);

        wv_aboutus = (WebView) findViewById(R.id.wv_aboutus);
        WebSettings ws = wv_aboutus.getSettings();
        // LOAD_NO_CACHE makes each load go to the network, so the reload after login fetches the
        // page again rather than reusing a cached copy.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_aboutus.getSettings().setJavaScriptEnabled(true);

        wv_aboutus.getSettings().setSupportMultipleWindows(true);
        wv_aboutus.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Public methods marked @JavascriptInterface become callable from page scripts as
        // android.methodName(...).
        wv_aboutus.addJavascriptInterface(this,"android");
        wv_aboutus.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);

            }
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);

            }
        });
        // Loading the URL here and returning true keeps link navigation inside this WebView
        // instead of handing it to another app.
        wv_aboutus.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wv_aboutus.loadUrl(loadURL);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_right:
                // content stays empty when dec equals "".
                String content = "";
                if(!"".equals(dec)){
                    // Descriptions of 30 characters or fewer pass unchanged. A 45-character text
                    // is cut to its first 30 characters plus "...", giving 33 characters.
                    if(dec.length()<=30){
                        content = dec;
                    }else{
                        content = dec.substring(0,30)+"...";
                    }
                }
                UmengShare share = new UmengShare(ProductPayActivity.this,
                        title, content, pic, shareURL, "");
                share.showAllPlatform();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts with the action "login" reach mReceiver. The priority orders it among
        // receivers of ordered broadcasts.
        intentFilter = new IntentFilter("login");
        intentFilter.setPriority(1);
        this.registerReceiver(mReceiver, intentFilter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mReceiver);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("login")) {
                    // member_id falls back to "" when none is stored, giving "memberId=" with no
                    // value. With member_id "42", a url ending in "/pay" becomes
                    // ".../pay?memberId=42&source=" followed by Constants.SOURCE.
                    loadURL = url+"?memberId="+sp.getString("member_id","")+"&source="+ Constants.SOURCE;
                    Log.v("loadURL",loadURL);
                    wv_aboutus.loadUrl(loadURL);
                }
            }
        }
    }
    /**
     * Page JavaScript reaches these methods through the "android" name. The WebView calls them on
     * a background thread, not the UI thread.
     */
    @JavascriptInterface
    public void toDestinationProduct(String product_id,String title,String price,String pic,String shareURL,String desc) {
    }
    @JavascriptInterface
    public void toProDetail(String id){
    }
    @JavascriptInterface
    public void toThemeList(String name,String title,String product_id,String info_ids,String poster_pic){
    }
    @JavascriptInterface
    public void toLogin(){
    }
}
