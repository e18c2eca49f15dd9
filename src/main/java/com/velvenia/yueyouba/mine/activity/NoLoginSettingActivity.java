/*
 * Settings screen for a user who is not logged in, with a push toggle, an image-cache size label
 * with clearing, and a link to the about page. The push state is kept under "pushState" in the
 * "push" preferences. Tapping the visible icon flips that value, stops or resumes JPush, and swaps
 * which icon is shown. The size of the external YYB/imageCache folder is worked out with the same
 * byte thresholds in initView, in the handler and in the confirm dialog. Clearing goes through a
 * dialog whose confirm button deletes the folder contents and sends message 0 to refresh the
 * label.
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

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.utils.FileUtil;
import com.velvenia.yueyouba.view.CustomDialog1;

import java.io.File;
import java.io.IOException;

public class NoLoginSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_cache;
	/**
	 * Kept in a field so both dialog buttons can dismiss it; each showNext call replaces it.
	 */
	private CustomDialog1 delLoadlingDialog;
	private ImageView iv_open,iv_close;
	private SharedPreferences sp, pushPrefs;
	private SharedPreferences.Editor editor, pushEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nologin_setting);
		pushPrefs = this.getSharedPreferences("push", Context.MODE_PRIVATE);
		pushEditor = pushPrefs.edit();
		initView();
	}

	// 消息0：清理缓存后刷新显示的缓存大小
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled. It recomputes the folder size after clearing and rewrites
			// the label.
			if (msg.what == 0) {
				String CACHE_DIR = Environment.getExternalStorageDirectory()
						.getPath() + "/YYB/imageCache";
				File f = new File(CACHE_DIR);
				FileUtil.fileIsExists(CACHE_DIR);
				long s = 0;
				try {
					// If measuring throws, s stays 0 and the label shows 0B.
					s = FileUtil.getFolderSize(f);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Integer division truncates. For example, 3,500,000 bytes is above 1,048,576 and
				// shows "释放3M", 2048 bytes shows "释放2KB", and exactly 1024 is not above 1024 and
				// shows "释放1024B".
				if (s > 1024 * 1024) {
					s = s / (1024 * 1024);
					tv_cache.setText("释放" + s + "M");
				} else if (s > 1024) {
					s = s / 1024;
					tv_cache.setText("释放" + s + "KB");
				} else {
					tv_cache.setText("释放" + s + "B");
				}
			}
		}
		
	};

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText("设置");
		findViewById(R.id.rl_right).setVisibility(View.GONE);
		findViewById(R.id.rl_right).setOnClickListener(this);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("新增");
		tv_right.setTextColor(getResources().getColor(R.color.main_color));
	
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.rl_cache).setOnClickListener(this);
		iv_open = (ImageView) findViewById(R.id.iv_open);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_open.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		// The default is true, so with no saved value the open icon is shown and push counts as
		// on.
		if (pushPrefs.getBoolean("pushState", true)) {
			iv_open.setVisibility(View.VISIBLE);
			iv_close.setVisibility(View.GONE);
		} else {
			iv_open.setVisibility(View.GONE);
			iv_close.setVisibility(View.VISIBLE);
		}
		
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		String CACHE_DIR = Environment.getExternalStorageDirectory().getPath()
				+ "/YYB/imageCache";
		File f = new File(CACHE_DIR);
		FileUtil.fileIsExists(CACHE_DIR);
		long s = 0;
		try {
			s = FileUtil.getFolderSize(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (s > 1024 * 1024) {
			s = s / (1024 * 1024);
			tv_cache.setText("释放" + s + "M");
		} else if (s > 1024) {
			s = s / 1024;
			tv_cache.setText("释放" + s + "KB");
		} else {
			tv_cache.setText("释放" + s + "B");
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the about case uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.iv_open:
			//关闭推送
			pushEditor.putBoolean("pushState", false);
			// commit writes the value synchronously before JPush is stopped.
			pushEditor.commit();
			// The open icon stands for push being on, so tapping it turns push off and shows the
			// close icon.
			JPushInterface.stopPush(this);
			iv_open.setVisibility(View.GONE);
			iv_close.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_close:
			//打开推送
			pushEditor.putBoolean("pushState", true);
			pushEditor.commit();
			// Mirror of the open-icon case: saves true, resumes push and shows the open icon
			// again.
			JPushInterface.resumePush(this);
			iv_open.setVisibility(View.VISIBLE);
			iv_close.setVisibility(View.GONE);
			break;
		case R.id.rl_cache:
			// 缓存清理
			showNext();
			break;
		case R.id.rl_about:
			// 关于我们
			intent.setClass(NoLoginSettingActivity.this,
					AboutYueYouActivity.class);
			startActivity(intent);
			break;
		}

	}

	public void showNext() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.clean_cache_item, null);
		LinearLayout ll_dialog_confirm = (LinearLayout) v
				.findViewById(R.id.ll_dialog_confirm);
		LinearLayout ll_dialog_cancel = (LinearLayout) v
				.findViewById(R.id.ll_dialog_cancel);
		TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
		tv_dialog_content.setText("清空缓存");
		NoLoginSettingActivity.this.getApplicationContext().getFilesDir()
				.getAbsolutePath().toString();
		// Declared final so the confirm listener can use the same path.
		final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath()
				+ "/YYB/imageCache";
		File f = new File(CACHE_DIR);
		FileUtil.fileIsExists(CACHE_DIR);
		long s = 0;
		try {
			s = FileUtil.getFolderSize(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView tv_dialog_cache = (TextView) v
				.findViewById(R.id.tv_dialog_cache);

		// Same thresholds as the label, here worded as a confirmation, e.g. 2048 bytes gives
		// "确定要清空2KB缓存".
		if (s > 1024 * 1024) {
			s = s / (1024 * 1024);
			tv_dialog_cache.setText("确定要清空" + s + "M" + "缓存");
		} else if (s > 1024) {
			s = s / 1024;
			tv_dialog_cache.setText("确定要清空" + s + "KB" + "缓存");
		} else {
			tv_dialog_cache.setText("确定要清空" + s + "B" + "缓存");
		}

		ll_dialog_confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// If deletion throws IOException, the refresh message is skipped and
							// the label keeps the old size, but the dialog is still dismissed.
							FileUtil.deleteFolderFile(CACHE_DIR, true);
							mHandler.sendEmptyMessage(0);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (delLoadlingDialog != null
								&& delLoadlingDialog.isShowing()) {
							delLoadlingDialog.dismiss();
						}
					}
				});

		ll_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
					delLoadlingDialog.dismiss();
				}
			}
		});

		delLoadlingDialog = new CustomDialog1(NoLoginSettingActivity.this,
				R.style.customDialog, v);
		// A touch outside does not close the dialog, but the back key does.
		delLoadlingDialog.setCanceledOnTouchOutside(false);
		delLoadlingDialog.setCancelable(true);
		delLoadlingDialog.show();

	}

}
