// Stand-in for Umeng's WXCallbackActivity (the WeChat share callback screen): a plain activity; no WeChat answer arrives here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
