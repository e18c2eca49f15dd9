/*
 * Shows the logged-in user's photo album in a grid and lets them add photos from the camera or the
 * gallery, or delete them. initData posts the saved token to the list endpoint and rebuilds imgs
 * with an empty placeholder item first, then the server photos. The adapter calls back into
 * uploadPictures and deleteItem through the two interfaces this activity implements. A chosen or
 * captured image is re-encoded, saved, compressed into a second file and sent as a multipart POST
 * on a background thread. An upload or delete that returns resultstatus "0" reloads the list, and
 * comPath keeps the camera output path across activity recreation.
 */
package com.velvenia.yueyouba.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.mine.IDeleteMyPic;
import com.velvenia.yueyouba.mine.IUploadPictures;
import com.velvenia.yueyouba.mine.adapter.MyPhotoListAdapter;
import com.velvenia.yueyouba.mine.bean.MyPhoto;
import com.velvenia.yueyouba.utils.BitmapUtil;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ImageUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.UriUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.activity.ImagePagerActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends BaseActivity implements View.OnClickListener,
		IUploadPictures, IDeleteMyPic {
	private GridView gv_yueyou;
	private MyPhotoListAdapter mPhotoListAdapter;
	/**
	 * The adapter holds this same list object, so clearing and refilling it and then calling
	 * notifyDataSetChanged is how the grid updates.
	 */
	private List<MyPhoto> imgs;
	private PopupWindow popupWindow;
	private WindowManager wm;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to choose between the
	 * camera branch and the gallery branch.
	 */
	private final int TAKE_PHOTO = 1;
	private final int CHOOSE_PHOTO = 2;
	/**
	 * Multipart pieces used by uploadPhoto. The part's filename is always "image.jpg", whatever
	 * the local file is called, and boundary must match the one sent in the Content-Type header.
	 */
	private String newName = "image.jpg";
	private String end = "\r\n";
	private String twoHyphens = "--";
	private String boundary = "*****";
	private String picPath;
	private String filePath;
	/**
	 * Set just before the camera starts and read back when it returns; onSaveInstanceState and
	 * onCreate carry it across recreation.
	 */
	String comPath;
	private boolean isDelete = false;
	/**
	 * Rebuilt from imgs after each list response, keeping only non-empty URLs, and handed to the
	 * image pager.
	 */
	private List<String> photoUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		if (savedInstanceState != null) {
			comPath = savedInstanceState.getString("comPath");
		}
		// The lists must exist before initView, because the adapter is built with the imgs
		// reference. initView must run before initData, because the response callback uses
		// gv_yueyou and mPhotoListAdapter.
		imgs = new ArrayList<MyPhoto>();
		photoUrls = new ArrayList<String>();
		wm = getWindowManager();
		initView();
		initData();
	}

	private void initData() {
		// Falls back to an empty string when no token is stored under "Login".
		String token = getSharedPreferences("Login", Context.MODE_PRIVATE)
				.getString("token", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.PHOTO_LIST, params,
				new ResultCallBack() {
					@Override
					public void getStringData(String response) {
						imgs.clear();
						try {
							JSONObject jSON = new JSONObject(response);
							JSONArray jSONArray = jSON.getJSONArray("result");
							// The placeholder with no fields set always sits at position 0. With
							// an empty "result" array, the loop is skipped and the grid shows only
							// this item.
							MyPhoto addItem = new MyPhoto();
							imgs.add(addItem);
							if (jSONArray.length() != 0) {
								for (int i = 0; i < jSONArray.length(); i++) {
									MyPhoto myPhoto = new MyPhoto();
									myPhoto.setPhoto_id(jSONArray
											.getJSONObject(i).getString(
													"photo_id"));
									myPhoto.setPhoto_thumbnail(jSONArray
											.getJSONObject(i).getString(
													"photo_thumbnail"));
									myPhoto.setPhoto_url(jSONArray
											.getJSONObject(i).getString(
													"photo_url"));
									imgs.add(myPhoto);
								}
							}
							photoUrls.clear();
							for (int i = 0; i < imgs.size(); i++) {
								if (!"".equals(imgs.get(i).getPhoto_url())) {
									photoUrls.add(imgs.get(i).getPhoto_url());
								}
							}
							// The listener is set again on every response and reads the photoUrls
							// field, so taps always use the latest URLs.
							gv_yueyou
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											// Position 0 is the placeholder and opens nothing.
											// Position 3, for example, opens the pager at
											// photoUrls index 2.
											if (position != 0) {
												Intent intent_img = new Intent(
														PhotoActivity.this,
														ImagePagerActivity.class);
												intent_img
														.putExtra(
																"image_urls",
																(Serializable) photoUrls);
												intent_img
														.putExtra(
																"image_index",
																position - 1);
												startActivity(intent_img);
											}
										}
									});
							mPhotoListAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void getErrorData(VolleyError error) {

					}
				});
	}

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView tv_title = ((TextView) findViewById(R.id.title_name));
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("相册");
		findViewById(R.id.rl_right).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_right)).setTextColor(getResources()
				.getColor(R.color.main_color));
		findViewById(R.id.rl_right2).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_right2)).setTextColor(getResources()
				.getColor(R.color.main_color));
		gv_yueyou = (GridView) findViewById(R.id.gv_yueyou);
		// This activity is passed twice, once as the upload callback and once as the delete
		// callback, and the adapter starts in non-delete mode.
		mPhotoListAdapter = new MyPhotoListAdapter(PhotoActivity.this, imgs, wm,
				PhotoActivity.this, PhotoActivity.this, isDelete);
		gv_yueyou.setAdapter(mPhotoListAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_right:
			// Enters delete mode and swaps the header buttons: rl_right is hidden and rl_right2 is
			// shown. The rl_right2 case below reverses this.
			isDelete = true;
			mPhotoListAdapter.setIsDelete(isDelete);
			mPhotoListAdapter.notifyDataSetChanged();
			findViewById(R.id.rl_right).setVisibility(View.GONE);
			findViewById(R.id.rl_right2).setVisibility(View.VISIBLE);
			break;
		case R.id.rl_right2:
			isDelete = false;
			mPhotoListAdapter.setIsDelete(isDelete);
			mPhotoListAdapter.notifyDataSetChanged();
			findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_right2).setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public void uploadPictures() {
		updatePhoto();
	}

	private void updatePhoto() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.select_photo_popuwindow, null);
		// The popup offers camera, gallery or cancel, and each choice dismisses it first.
		popupWindow = initPopuWindowFromBottom(contentView, gv_yueyou, false);
		TextView take_photo = (TextView) contentView.findViewById(R.id.take_photo);
		take_photo.setText("拍照");
		take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// A UUID without dashes is 32 hex characters, which gives the capture file a
				// unique name.
				String uuid = UUID.randomUUID().toString().replaceAll("-", "");
				// Stored in the field before launching, because the camera writes the full image
				// to this path through EXTRA_OUTPUT and returns no path itself.
				comPath = Environment.getExternalStorageDirectory().getPath()
						+ "/yueyouba/yueyouba/img/" + "kindin" + uuid + ".jpg";
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(comPath)));
				startActivityForResult(openCameraIntent, TAKE_PHOTO);
			}
		});
		TextView photo_folder = (TextView) contentView.findViewById(R.id.photo_folder);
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 拍照时本页可能被回收重建，留住原图路径
		outState.putString("comPath", comPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch needs data for the Uri. The camera branch does not check data, since
		// its image is already at comPath.
		if (resultCode == Activity.RESULT_OK && data != null && requestCode == CHOOSE_PHOTO) {
			if (requestCode == CHOOSE_PHOTO) {
				try {
					// Queries the DATA column to turn the picked Uri into a file system path that
					// BitmapFactory can read.
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(UriUtil.geturi(data, this),
							projection, null, null, null);
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String picPath = cursor.getString(columnIndex);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					Bitmap orc_bitMap = BitmapFactory.decodeFile(picPath,
							options);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					orc_bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					String uuid = UUID.randomUUID().toString().replaceAll("-", "");
					// This local picPath hides the field of the same name. The decoded bitmap is
					// saved again under a new unique name.
					picPath = Environment.getExternalStorageDirectory().getPath()
							+ "/yueyouba/yueyouba/img/" + "kindin" + uuid + ".jpg";
					// 说明：重新定义一个string用作压缩后图片的路径，这样既保留了原图不失真同时减轻了手机的压力
					filePath = Environment.getExternalStorageDirectory().getPath()
							+ "/yueyouba/img/" + System.currentTimeMillis() + ".jpg";
					// Order matters: save the bitmap to picPath, compress that file at quality 80
					// into filePath, then upload filePath.
					BitmapUtil.saveBitmap2(orc_bitMap, picPath);
					ImageUtil.imageCompress(80, picPath, filePath);
					uploadPhoto(filePath, Constants.PHOTO_PUT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO) {
			// 拍照：原图在comPath，上传压缩后的filePath
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;
			// Reads the image the camera wrote to comPath. The rest matches the gallery branch.
			Bitmap orc_bitMap = BitmapFactory.decodeFile(comPath,
					options);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			orc_bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			String uuid = UUID.randomUUID().toString().replaceAll("-", "");
			String picPath = Environment.getExternalStorageDirectory().getPath()
					+ "/yueyouba/yueyouba/img/" + "kindin" + uuid + ".jpg";
			// 说明：重新定义一个string用作压缩后图片的路径，这样既保留了原图不失真同时减轻了手机的压力
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ "/yueyouba/img/" + System.currentTimeMillis() + ".jpg";
			BitmapUtil.saveBitmap2(orc_bitMap, picPath);
			ImageUtil.imageCompress(80, picPath, filePath);
			uploadPhoto(filePath, Constants.PHOTO_PUT);
		}
	}

	/**
	 * The request runs on a new thread because Android does not allow HttpURLConnection network
	 * calls on the main thread.
	 */
	protected void uploadPhoto(final String path, final String remoteUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(remoteUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// 允许输入
					conn.setDoInput(true);
					// 允许输出
					conn.setDoOutput(true);
					// 不允许使用缓存
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					conn.setRequestProperty(
							"Accept",
							"image/gif,   image/x-xbitmap,   image/jpeg, image/jpg,"
									+ "image/png,   image/pjpeg,   application/vnd.ms-excel,   application/vnd.ms-powerpoint,   application/msword,"
									+ "   application/x-shockwave-flash,   application/x-quickviewplus,   */*");
					String token = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("token", "");
					OutputStream outputStream = conn.getOutputStream();
					DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
					// First part: the opening boundary line, a disposition naming "token", a blank
					// line, then the URL-encoded token value.
					dataOutputStream.write(("--" + boundary + "\r\n").getBytes());
					dataOutputStream.write("Content-Disposition: form-data; name=\"token\"\r\n".getBytes());
					dataOutputStream.write("\r\n".getBytes());
					dataOutputStream.write((encode(token) + "\r\n").getBytes());
					// Second part carries the file bytes under the field name "file1".
					dataOutputStream.writeBytes(twoHyphens + boundary + end);
					dataOutputStream.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + newName
							+ "\"" + end);
					dataOutputStream.writeBytes(end);
					FileInputStream fis = new FileInputStream(path);
					byte[] buffer = new byte[1024];
					int count = 0;
					// Copies the file into the request body 1024 bytes at a time.
					while ((count = fis.read(buffer)) != -1) {
						dataOutputStream.write(buffer, 0, count);
					}
					dataOutputStream.writeBytes(end);
					// The closing boundary is "--*****--" followed by CRLF, which ends the
					// multipart body.
					dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);
					fis.close();
					// 读取服务器返回结果
					dataOutputStream.flush();
					conn.getContent().toString();
					InputStream is = (InputStream) conn.getContent();
					StringBuffer response = new StringBuffer();
					int ch;
					// Each byte read is cast straight to a char, so the response text is built one
					// byte per character.
					while ((ch = is.read()) != -1) {
						response.append((char) ch);
					}
					is.close();
					Log.i("Response", response.toString().trim());
					dataOutputStream.close();
					JSONObject jSON = new JSONObject(response.toString().trim());
					// A status of "0" reloads the album from the server.
					if ("0".equals(jSON.getString("resultstatus"))) {
						initData();
					}
				} catch (Exception e) {
					try {
						Log.i("Response", "上传失败" + e);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * URL-encodes as UTF-8, so a token such as "a b&c" is sent as "a+b%26c".
	 */
	private String encode(String str) throws Exception {
		return URLEncoder.encode(str, "UTF-8");
	}

	@Override
	public void deleteItem(String photo_id) {
		String token = getSharedPreferences("Login", Context.MODE_PRIVATE)
				.getString("token", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("photo_id", photo_id);
		params.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.PHOTO_DELETE,
				params, new ResultCallBack() {
					@Override
					public void getStringData(String response) {
						try {
							JSONObject jSON = new JSONObject(response);
							// Status "0" reloads the grid. Any other status shows the server's
							// "reason" text as a toast.
							if ("0".equals(jSON.getString("resultstatus"))) {
								initData();
							} else {
								ToastUtil.show(PhotoActivity.this,
										jSON.getString("reason"));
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
}
