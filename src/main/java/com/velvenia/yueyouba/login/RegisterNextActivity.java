/*
 * Runs the second registration step: the user supplies an avatar, birthday, sex and nickname, the
 * app registers the account and then signs in to JMessage. The avatar path works like this: a
 * popup offers camera or gallery, and onActivityResult saves the chosen bitmap to external storage
 * and opens the crop activity. The cropped result is saved again and posted by uploadPhoto on a
 * worker thread, and mHandler then puts the returned URL into heardUrl and displays it. Confirming
 * validates every field, builds the encrypted loginkey and calls regist. On success, regist passes
 * the result to loginJMessage, which stores the token and finishes the screen.
 */
package com.velvenia.yueyouba.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.rsa.Rsa;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.DateTimePickDialogUtil;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.FileUtil;
import com.velvenia.yueyouba.utils.ImageUtil;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.UriUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.adapter.AgeListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.jchat.android.chatting.utils.SharePreferenceManager;
import io.jchat.android.database.UserEntry;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared across callbacks: heardUrl is written by the handler after an upload, sex by the
 * popup, and loginkey by the confirm click just before regist reads it.
 */
public class RegisterNextActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_heard;//头像
	private TextView tv_birthday;//出生日期
	private TextView tv_sex;//性别
	private EditText et_name;
	private PopupWindow popupWindow;

	/**
	 * Request codes that route each onActivityResult call: capture and gallery results both lead
	 * to a crop request, and only the crop result is uploaded.
	 */
	private final int TAKE_PHOTO = 1; // 拍照选取图片
	private final int CHOOSE_PHOTO = 2; // 从相册选取图片
	private final int PHOTO_REQUEST_CUT = 3; // 裁剪
	private String reg_tel;
	private String password;
	private String loginkey;
	private String picPath;
	/**
	 * Multipart framing pieces that uploadPhoto joins into boundary lines such as --*****,
	 * followed by CRLF.
	 */
	private String end = "\r\n";
	private String twoHyphens = "--";
	private String boundary = "*****";
	private String newName = "image.jpg";
	private String filePath;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private DisplayImageOptions options;
	/**
	 * Stays 0 until a choice is made in the popup, then becomes 1 for 男 or 2 for 女; regist sends
	 * it as text.
	 */
	private int sex;//性别
	/**
	 * Empty until an upload succeeds; the confirm check refuses to register while it is still
	 * empty.
	 */
	private String heardUrl = "";//返回的头像地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_next);
		// The same editor later receives token and member_id in loginJMessage.
		sp = getSharedPreferences("Login", MODE_PRIVATE);
		editor = sp.edit();
		reg_tel = getIntent().getStringExtra("reg_tel");
		// The phone number and password come from the previous step's extras and are only used
		// inside the encrypted payload.
		password = getIntent().getStringExtra("reg_code");

		// These options are reused by mHandler each time an uploaded avatar URL is displayed.
		options = ImageUtils.config(RegisterNextActivity.this, 6);//加载用户头像

		initView();
	}

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setVisibility(View.VISIBLE);
		title.setText("填写个人信息");

		findViewById(R.id.rl_right).setVisibility(View.GONE);
		findViewById(R.id.rl_right).setOnClickListener(this);
		TextView rightView = (TextView) findViewById(R.id.tv_right);
		rightView.setText("新增");
		rightView.setTextColor(getResources().getColor(R.color.main_color));

		findViewById(R.id.tv_queding).setOnClickListener(this);
		findViewById(R.id.rl_birthday).setOnClickListener(this);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		iv_heard = (ImageView) findViewById(R.id.iv_heard);
		iv_heard.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.iv_heard:
			updatePhoto();
			break;
		case R.id.rl_birthday:
			// If a birthday has already been picked, the picker opens at that date; otherwise it
			// starts from DateUtils.getLastTime(). The chosen date is written back into
			// tv_birthday.
			if (!"".equals(tv_birthday.getText().toString().trim())) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						RegisterNextActivity.this, tv_birthday.getText()
								.toString().trim());
				dateTimePicKDialog.dateTimePicKDialog(tv_birthday,
						System.currentTimeMillis(), 0);
			}else {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						RegisterNextActivity.this, DateUtils.getLastTime());
				dateTimePicKDialog.dateTimePicKDialog(tv_birthday,
						System.currentTimeMillis(), 0);
			}

			break;
		case R.id.rl_sex:
			updateSex();
			break;
		case R.id.tv_queding:
			// Checks run in order and return at the first failure, so only one toast appears, and
			// it names the first missing item: avatar, then birthday, sex, nickname.
			if("".equals(heardUrl)){
				ToastUtil.show(RegisterNextActivity.this, "请上传头像");
				return;
			}
			if("".equals(tv_birthday.getText().toString().trim())){
				ToastUtil.show(RegisterNextActivity.this, "请选择出生日期");
				return;
			}
			if("".equals(tv_sex.getText().toString().trim())){
				ToastUtil.show(RegisterNextActivity.this, "请选择性别");
				return;
			}
			if("".equals(et_name.getText().toString().trim())){
				ToastUtil.show(RegisterNextActivity.this, "请输入昵称");
				return;
			}

			Random random = new Random();
			// nextInt(99999) gives 0 to 99998; together with the millisecond timestamp it makes
			// each encrypted payload differ even when the account and password repeat.
			int randNum = random.nextInt(99999);

			long currentTime = System.currentTimeMillis();
			Map<String, String> map = new HashMap<String, String>();
			map.put("randNum", randNum + "");
			map.put("currentTime", currentTime + "");
			map.put("account", reg_tel);
			map.put("password", password);
			Gson gson = new Gson();
			// The map is serialized to JSON, for example with randNum 4217, currentTime, account
			// and password as string values; HashMap key order is not fixed.
			String json = gson.toJson(map);
			String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5PTUvQRbFkCSlE4IfOI/aTd/ooOox9+lFmfKav4iWJzIqRb5cf8ruM7VdU2PN7C1eRCX5jIaRpNGraZLhHr6DWOOrD7aNYo2Jv3rLnLj3Yt7IZV7POCoEn/SqLTk6sWgXZpgC//y9xKcgRkhnwdYOjzFX3hp9HRmdyyI4TFT+dQIDAQAB";
			// Only the lengths are logged, not the plaintext or the key.
			Log.i("json","--明文长度："+json.length()+","+"公钥长度："+publicKey.length());
			// loginkey must be set before regist runs, because regist puts it in the request as
			// regkey.
			loginkey = Rsa.encrypt(json, publicKey);
			regist();
			break;

		default:
			break;
		}
	}

	private void regist() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("regkey", loginkey);
		map.put("birthday", tv_birthday.getText().toString().trim());
		map.put("sex", sex+"");
		map.put("nickname", et_name.getText().toString().trim());
		// Only the last path segment of the uploaded URL is sent; a URL ending in /abc.jpg gives
		// abc.jpg. Without a slash, lastIndexOf returns -1 and the whole string is kept.
		map.put("photo", heardUrl.substring(heardUrl.lastIndexOf("/") + 1));
		VolleyUtils.getInstance().postJson(RegisterNextActivity.this, Constants.USER_REG, map, new ResultCallBack() {

			@Override
			public void getStringData(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A resultstatus of "0" means success, and the returned member_id becomes the
					// JMessage account. Any other status shows the server's reason. A malformed
					// response is only printed.
					if("0".equals(jsonObject.getString("resultstatus"))){
						JSONObject resultJson = jsonObject.getJSONObject("result");
						final String account = resultJson.getString("member_id");
						loginJMessage(account,resultJson);
					}else {
						ToastUtil.show(RegisterNextActivity.this, jsonObject.getString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void getErrorData(VolleyError error) {

			}
		});
	}

	/**
	 * Reuses the age-list popup layout with two entries; tapping position 0 or 1 sets the label
	 * and sex and closes the popup. The confirm and cancel buttons only dismiss it, leaving any
	 * earlier choice as it was.
	 */
	private void updateSex() {
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.select_tourist_age, null);
		// popupWindow is shared with updatePhoto; each popup overwrites it, so the listeners
		// always dismiss the popup most recently shown.
		popupWindow = initPopuWindowFromBottom(contentView, tv_sex, false);
		ListView lv_age = (ListView) contentView.findViewById(R.id.lv_age);
		List<String> list = new ArrayList<String>();
		list.add("男");
		list.add("女");
		lv_age.setAdapter(new AgeListAdapter(RegisterNextActivity.this, list));
		lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (position) {
				case 0:
					tv_sex.setText("男");
					popupWindow.dismiss();
					sex = 1;
					break;
				case 1:
					tv_sex.setText("女");
					popupWindow.dismiss();
					sex = 2;
					break;

				}
			}
		});

		TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Offers camera or gallery; both close the popup before starting the activity, and the result
	 * returns through onActivityResult with the matching request code.
	 */
	private void updatePhoto() {
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.select_photo_popuwindow, null);
		popupWindow = initPopuWindowFromBottom(contentView, iv_heard, false);
		TextView take_photo = (TextView) contentView
				.findViewById(R.id.take_photo);
		take_photo.setText("拍照");
		take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// No output file is passed, so the camera returns only a small bitmap in the
				// "data" extra, which is what the TAKE_PHOTO branch reads.
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(openCameraIntent,
						TAKE_PHOTO);
			}
		});
		TextView photo_folder = (TextView) contentView
				.findViewById(R.id.photo_folder);
		photo_folder.setText("从相册选择");
		photo_folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, CHOOSE_PHOTO);

			}
		});

		TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled activity or a null intent ends here, so a cancelled crop leaves the current
		// avatar and heardUrl unchanged.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}

		switch (requestCode) {
		case TAKE_PHOTO:
			try {
				// 拿到的图片为小图
				Bundle bundleIcon = data.getExtras();
				Bitmap bitmap = (Bitmap) bundleIcon.get("data");
				// A random UUID with its dashes removed gives a 32-character name, so each capture
				// writes a new file instead of replacing an earlier one.
				String fileName = UUID.randomUUID().toString().replaceAll("-", "");
				FileUtil.saveBitmap(
						Environment.getExternalStorageDirectory().getPath()
								+ "/yueyouba/", fileName + ".jpg", bitmap);
				picPath = Environment.getExternalStorageDirectory().getPath()
						+ "/yueyouba/" + fileName + ".jpg";
				filePath = Environment.getExternalStorageDirectory().getPath()+"/yueyouba/yueyouba/img/kindin"+ fileName + ".jpg";
				ImageUtil.imageCompress(80, picPath, filePath);
				// The crop activity is fed picPath, the saved original, with a requested size of
				// 200.
				startPhotoZoom(Uri.parse("file://" + picPath), 200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CHOOSE_PHOTO:
			try {
				// 照片的原始资源地址
				String[] projection = { Media.DATA };
				// 构造游标查询
				Cursor cursor = this.managedQuery(UriUtil.geturi(data, this),
						projection, null, null, null);
				// 获得用户选择的照片的索引值
				int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
				// 将游标移至开头
				cursor.moveToFirst();
				Bitmap bm = FileUtil.getSmallBitmap(cursor
						.getString(column_index));
				String fileName = UUID.randomUUID().toString().replaceAll("-", "");
				FileUtil.saveBitmap(Environment.getExternalStorageDirectory().getPath()
						+ "/yueyouba/", fileName + ".jpg", bm);
				picPath = Environment.getExternalStorageDirectory().getPath()
						+ "/yueyouba/" + fileName + ".jpg";
				filePath = Environment.getExternalStorageDirectory().getPath()+"/yueyouba/yueyouba/img/kindin"+ fileName + ".jpg";
				ImageUtil.imageCompress(80, picPath, filePath);
				startPhotoZoom(Uri.parse("file://" + picPath), 200);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case PHOTO_REQUEST_CUT:

			saveAndsetPic(data);
			break;
		}
	}

	/**
	 * Network I/O runs on a new thread, and the result goes back to the UI thread only through
	 * mHandler.
	 */
	protected void uploadPhoto(final String picPath, final String remoteUrl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(remoteUrl);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false); // 不允许使用缓存
					con.setRequestMethod("POST"); // 请求方式
					con.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					con.setRequestProperty("Accept",
							"image/gif,   image/x-xbitmap,   image/jpeg, image/jpg,image/png,   image/pjpeg,   application/vnd.ms-excel,   application/vnd.ms-powerpoint,   application/msword,   application/x-shockwave-flash,   application/x-quickviewplus,   */*");
					OutputStream os = con.getOutputStream();
					DataOutputStream ds = new DataOutputStream(os);
					// The body is one multipart part named file1 with the fixed filename
					// image.jpg: opening boundary, header, blank line, the file bytes, CRLF, then
					// the closing boundary ending in --.
					ds.writeBytes(twoHyphens + boundary + end);
					ds
							.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\""
									+ newName + "\"" + end);
					ds.writeBytes(end);
					FileInputStream fis = new FileInputStream(picPath);
					byte[] buffer = new byte[1024];
					int len = 0;
					// Copies the file in 1024-byte chunks; read returns -1 at end of file, which
					// ends the loop.
					while ((len = fis.read(buffer)) != -1) {
						ds.write(buffer, 0, len);
					}
					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
					fis.close();
					ds.flush();
					con.getContent().toString();
					InputStream is;
					is = (InputStream) con.getContent();
					int ch;
					StringBuffer sb = new StringBuffer();
					// The response is read one byte at a time, and each byte becomes one char
					// before it is parsed as JSON.
					while ((ch = is.read()) != -1) {
						sb.append((char) ch);
					}
					is.close();
					String response = sb.toString().trim();
					Log.i("Response", response);
					ds.close();
					JSONObject jsonObject = new JSONObject(response);
					// Only a resultstatus of "0" sends a message, carrying the URL in result. Any
					// other status, or an exception, just logs, and heardUrl keeps its previous
					// value.
					if("0".equals(jsonObject.getString("resultstatus"))){
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = jsonObject.getString("result");
						mHandler.sendMessage(msg);
					}


				} catch (Exception e) {
					try {
						Log.i("Response", "上传失败" + e);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 裁剪图片
	 *
	 */
	private void startPhotoZoom(Uri uri, int size) {

		// Requests a square crop (aspect 1:1) at size by size pixels, so 200 gives 200×200.
		// return-data asks for the bitmap in the "data" extra, which saveAndsetPic reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Saves the cropped bitmap under /yueyoubacrop/ with a fresh UUID name, then uploads that
	 * file. When the crop returns no extras, nothing is saved or uploaded.
	 */
	private void saveAndsetPic(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bmap = extras.getParcelable("data");
			String fileName = UUID.randomUUID().toString().replaceAll("-", "");
			FileUtil.saveBitmap(Environment.getExternalStorageDirectory().getPath()
					+ "/yueyoubacrop/", fileName + ".jpg", bmap);
			uploadPhoto(Environment.getExternalStorageDirectory().getPath()
					+ "/yueyoubacrop/" +fileName + ".jpg",
					Constants.COMMON_UPLOADMEMBERPHOTO);

		}
	}

	/**
	 * Created as a field initializer during activity construction on the main thread, so
	 * handleMessage runs on the UI thread and may touch iv_heard.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 获取上传头像地址 */
			case 0:
				// Stores the full URL; regist later sends only its last segment.
				heardUrl = (String) msg.obj;
				ImageLoader.getInstance().displayImage(heardUrl, iv_heard, options);
				break;
			}
		};
	};

	/**
	 * Logs in with the lowercased member_id and a fixed password, and caches that same password.
	 * On success it saves token and member_id, caches the avatar path, ensures a local user entry
	 * exists, sends the "login" and "updataChat" broadcasts and finishes. cancelComLoading is
	 * called in both branches.
	 */
	public void loginJMessage(final String account, final JSONObject jsonObject){
		String passwd = "11111111";

		JMessageClient.login(account.toLowerCase(), passwd, new BasicCallback() {
			@Override
			public void gotResult(final int status, final String desc) {
				if (status == 0) {

					try {
						// A missing token or member_id key is only printed; the code after this
						// block still runs.
						editor.putString("token", jsonObject.getString("token"));
						editor.putString("member_id", jsonObject.getString("member_id"));
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					SharePreferenceManager.setCachedPsw("11111111");
					UserInfo myInfo = JMessageClient.getMyInfo();
					File avatarFile = myInfo.getAvatarFile();
					// When the account has no avatar file yet, the cached path is cleared by
					// setting it to null.
					if (avatarFile != null) {
						SharePreferenceManager.setCachedAvatarPath(avatarFile
								.getAbsolutePath());
					} else {
						SharePreferenceManager.setCachedAvatarPath(null);
					}
					String username = myInfo.getUserName();
					UserEntry user = UserEntry.getUser(username,
							myInfo.getAppKey());
					// A row is saved only when none exists for this username and app key, so
					// logging in again does not add duplicates.
					if (null == user) {
						new UserEntry(username, myInfo.getAppKey()).save();
					}
					Intent loginIntent = new Intent();
					loginIntent.setAction("login");
					sendBroadcast(loginIntent);

					//更新聊天界面
					Intent intent = new Intent();
					intent.setAction("updataChat");
					RegisterNextActivity.this.sendBroadcast(intent);
					cancelComLoading();
					finish();
				}else {
					ToastUtil.show(RegisterNextActivity.this, "登陆失败");
					cancelComLoading();
				}
				// Logs the status and description for both success and failure.
				Log.d("JMessage.Login：",status + "--" + desc);
			}
		});
	}
}
