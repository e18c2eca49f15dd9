package com.velvenia.yueyouba.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 使用微信客户端分享回调
 * 
 */
public class WXEntryActivity extends WXCallbackActivity {

}
