/*
 * Settings screen for a logged-in user: push on/off, image cache size and clearing, a blacklist
 * link, and logout. State lives in two SharedPreferences files, "Login" for token and member_id
 * and "push" for the pushState flag, each with one editor opened in onCreate and reused. The size
 * of /YYB/imageCache under external storage is measured and formatted in three places: initView,
 * the clear-cache dialog, and the Handler that refreshes the label after deletion. Logout sends
 * the token to the server, then clears the stored token and member_id and finishes without waiting
 * for the reply.
 */
package com.velvenia.yueyouba.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.FileUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.CustomDialog1;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSettingActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_cache;
	private SharedPreferences loginPrefs,pushPrefs;
	private ImageView iv_open,iv_close;
	private CustomDialog1 delLoadlingDialog;
	/**
	 * Created once in onCreate; commit() writes each change synchronously.
	 */
	private SharedPreferences.Editor loginEditor,pushEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_setting);
		loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
		pushPrefs = getSharedPreferences("push", Context.MODE_PRIVATE);
		loginEditor = loginPrefs.edit();
		pushEditor = pushPrefs.edit();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		/**添加监听事件*/
		findViewById(R.id.rl_back).setOnClickListener(this);
		/**显示返回按钮*/
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		/**设置标题*/
		TextView tv_title = (TextView)findViewById(R.id.title_name);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("设置");
		/**隐藏右上角按钮*/
		findViewById(R.id.rl_right).setVisibility(View.GONE);
		findViewById(R.id.rl_right).setOnClickListener(this);
		TextView tv_right = (TextView)findViewById(R.id.tv_right);
		tv_right.setText("新增");
		tv_right.setTextColor(getResources().getColor(R.color.main_color));
		
		findViewById(R.id.tv_exit).setOnClickListener(this);
		findViewById(R.id.rl_blacklist).setOnClickListener(this);
		findViewById(R.id.rl_cache).setOnClickListener(this);
		iv_open = (ImageView) findViewById(R.id.iv_open);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_open.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		// pushState defaults to true, so push shows as on until the user turns it off. Exactly one
		// of the two icons is visible, and tapping it flips the state.
		if (pushPrefs.getBoolean("pushState", true)) {
			iv_open.setVisibility(View.VISIBLE);
			iv_close.setVisibility(View.GONE);
		}else {
			iv_open.setVisibility(View.GONE);
			iv_close.setVisibility(View.VISIBLE);
		}
		
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/YYB/imageCache";
		File file = new File(cacheDir);
		FileUtil.fileIsExists(cacheDir);
		long folderSize = 0;
		try {
			// If measuring fails, folderSize stays 0 and the label reads "释放0B".
			folderSize = FileUtil.getFolderSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}if (folderSize > 1048576) {
			long mb = folderSize/1024/1024;
			tv_cache.setText("释放"+mb+"M");
		}else if (folderSize > 1024) {
			long kb = folderSize/1024;
			tv_cache.setText("释放"+kb+"KB");
		}else{
			tv_cache.setText("释放"+folderSize+"B");
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		// Tapping the visible "on" icon stores false, stops JPush and swaps in the "off" icon. The
		// iv_close case is the mirror image.
		case R.id.iv_open://推送开关
			pushEditor.putBoolean("pushState", false);
			pushEditor.commit();
			JPushInterface.stopPush(this);
			iv_open.setVisibility(View.GONE);
			iv_close.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_close://推送开关
			pushEditor.putBoolean("pushState", true);
			pushEditor.commit();
			JPushInterface.resumePush(this);
			iv_open.setVisibility(View.VISIBLE);
			iv_close.setVisibility(View.GONE);
			break;
		case R.id.rl_cache://清理缓存
			showNext();
			break;
		case R.id.rl_blacklist://黑名单
			intent.setClass(this, BlacklistActivity.class);
			startActivity(intent);
			break;
		// exit() reads the token before the lines below blank it, so the logout request still
		// carries the real token. Clearing first would send "". The request is only queued, and
		// finish() does not wait for it.
		case R.id.tv_exit:
			exit();
			loginEditor.putString("token", "");
			loginEditor.putString("member_id", "");
			loginEditor.commit();
			finish();
			break;
		}
	}


	/**
	 * Posts the stored token to the logout endpoint and ends the JMessageClient session when the
	 * call returns.
	 */
	private void exit() {
		String token = loginPrefs.getString("token", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		
		VolleyUtils.getInstance().postJson(this, Constants.USER_LOGOUT, params, new ResultCallBack() {
			
			@Override
			public void getStringData(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Runs only after the response parses as JSON; a parse failure skips this
					// logout, while a network error still logs out below.
					JMessageClient.logout();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void getErrorData(VolleyError error) {
				JMessageClient.logout();
			}
		});
	}
	
	/**
	 * Builds a confirm dialog that shows the current cache size and deletes the cache folder on
	 * confirm.
	 */
	public void showNext() {
        View view = LayoutInflater.from(LoginSettingActivity.this).inflate(R.layout.clean_cache_item, null);
        LinearLayout ll_confirm = (LinearLayout) view.findViewById(R.id.ll_dialog_confirm);
        LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_dialog_cancel);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        tv_content.setText("清空缓存");
        
        getApplicationContext().getFilesDir().getAbsolutePath().toString();
        final String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/YYB/imageCache";
        File file = new File(cacheDir);
		FileUtil.fileIsExists(cacheDir);
		long folderSize = 0;
		try {
			folderSize = FileUtil.getFolderSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView tv_cache = (TextView) view.findViewById(R.id.tv_dialog_cache);
		// Same thresholds and truncation as in initView, worded as a confirmation.
		if (folderSize > 1048576) {
			long mb = folderSize/1024/1024;
			tv_cache.setText("确定要清空"+mb+"M缓存");
		}else if (folderSize > 1024) {
			long kb = folderSize/1024;
			tv_cache.setText("确定要清空"+kb+"KB缓存");
		}else{
			tv_cache.setText("确定要清空"+folderSize+"B缓存");
		}
   		ll_confirm.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {

   				try {
   					// The message is sent only if deletion does not throw, so after an IOException
   					// the settings label keeps the old size. The dialog is dismissed in both
   					// cases.
   					FileUtil.deleteFolderFile(cacheDir, true);
   					// Routes the label refresh through mHandler, which measures the folder again.
   					mHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
   				if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
   					delLoadlingDialog.dismiss();
   				}
   				
   			}
   		});
        
        ll_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
					 delLoadlingDialog.dismiss();
				 }
			}
		});
		
		delLoadlingDialog = new CustomDialog1(LoginSettingActivity.this, R.style.customDialog, view);
		delLoadlingDialog.setCanceledOnTouchOutside(false);
		delLoadlingDialog.setCancelable(true);
		delLoadlingDialog.show();
    }
	
	/**
	 * Created while the activity is built, so it handles messages on the main thread. Only what ==
	 * 0 does anything.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/YYB/imageCache";
				File file = new File(cacheDir);
				FileUtil.fileIsExists(cacheDir);
				long folderSize = 0;
				try {
					folderSize = FileUtil.getFolderSize(file);
				} catch (Exception e) {
					e.printStackTrace();
				}if (folderSize > 1048576) {
					long mb = folderSize/1024/1024;
					// Updates the settings screen's tv_cache field, not the dialog's label.
					tv_cache.setText("释放"+mb+"M");
				}else if (folderSize > 1024) {
					long kb = folderSize/1024;
					tv_cache.setText("释放"+kb+"KB");
				}else{
					tv_cache.setText("释放"+folderSize+"B");
				}
			}
		};
	};	
}
