/*
 * Builds the screen for writing and publishing a footmark post: text, up to nine photos and an
 * optional product picked from a list that is fetched on start. Each photo from the camera or
 * gallery is saved to external storage, recompressed at quality 80 and sent on a worker thread as
 * a multipart POST. The returned URL reaches mHandler on the UI thread, which appends it to imgs,
 * the list the grid adapter shows. Publishing needs non-empty text and a stored token. It reduces
 * each URL to its last path segment, joins them with commas and posts them with the token and
 * location through Volley. On success it finishes with RESULT_OK and posts Event("1") on the
 * EventBus.
 */
package com.velvenia.yueyouba.footmark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.calendar.CalendarActivity;
import com.velvenia.yueyouba.footmark.adapter.FootmarkPubAdapter;
import com.velvenia.yueyouba.footmark.bean.Event;
import com.velvenia.yueyouba.login.LoginActivity;
import com.velvenia.yueyouba.utils.BitmapUtil;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.FileUtil;
import com.velvenia.yueyouba.utils.ImageUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.StringUtils;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.UriUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.MyGridView;
import com.velvenia.yueyouba.yueyou.IDeleteYueYouPic;
import com.velvenia.yueyouba.yueyou.activity.SelectCityAvtivity;
import com.velvenia.yueyouba.yueyou.activity.SelectProductAvtivity;
import com.velvenia.yueyouba.yueyou.adapter.AgeListAdapter;
import com.velvenia.yueyouba.yueyou.bean.ProductEntity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布足迹
 */
public class FootmarkPublicActivity extends BaseActivity implements View.OnClickListener,IDeleteYueYouPic {

	private static final int RC_CAMERA_PERM = 100;
	/**
	 * Kept only to be handed to the grid adapter at construction.
	 */
	private WindowManager wm;
	private TextView tv_city_from,tv_city_to,tv_date,tv_age;
	/**
	 * Filled from the calendar result (request code 0) with its "selected_rq" extra and shown in
	 * tv_date.
	 */
	private String depdate="";

	private PopupWindow popupWindow;
	private TextView tv_sex;

	/**
	 * Stays 6 until the age popup sets it to a list position from 0 to 5.
	 */
	private int ageCode = 6;
	private TextView tv_public;
	private SharedPreferences sp;
	private EditText et_content;



	private MyGridView gv_yueyou;
	private FootmarkPubAdapter mYueYouPubAdapter;
	/**
	 * Holds the server URLs returned by finished uploads, in completion order. The adapter gets
	 * this same list object, so every change must be followed by notifyDataSetChanged on the UI
	 * thread.
	 */
	private List<String> imgs;
	private Bitmap bitmap;
	private TextView tv_count;
	/**
	 * Stays 3 until the sex popup sets 0, 1 or 2.
	 */
	private int sex = 3;
	private TextView tv_fy;
	/**
	 * Stays 5 until the fee popup sets 1 to 4, which is the list position plus one.
	 */
	private int fyCode = 5;
	/**
	 * Stays 0 until the count popup sets a value from 1 to 50.
	 */
	private int peopleCount = 0;
	/**
	 * TAKE_PHOTO and CHOOSE_PHOTO sit beside the literal request codes 0, 3, 4 and 5 used in
	 * onClick. Every code must stay distinct for onActivityResult to route results correctly.
	 */
	private final int TAKE_PHOTO = 1;
	private final int CHOOSE_PHOTO = 2;
	private String city_from = "";
	private String city_to = "";
	/**
	 * Path of the compressed file handed to the most recent uploadPhoto call; each camera or
	 * gallery result overwrites it.
	 */
	private String filePath;
	/**
	 * end, twoHyphens and boundary build the multipart body in uploadPhoto. The boundary also
	 * appears in the Content-Type header, so both uses must match.
	 */
	private String end="\r\n";
	private String twoHyphens= "--";
	private String boundary =  "*****";
	/**
	 * Every upload declares this same part filename; the server's reply, not this name, decides
	 * the stored URL.
	 */
	private String newName = "image.jpg";
	private String imageUrl = "";
	/**
	 * Scratch list rebuilt on each publish tap from the last path segment of every URL in imgs.
	 */
	private List<String> imgs2;
	/**
	 * Comma-joined image names sent as the "images" parameter; empty when no photo was uploaded.
	 */
	private String images = "";
	private String picPath,content;
	private String product_name;
	/**
	 * Filled by productList; its size only decides whether the product row is shown.
	 */
	private List<ProductEntity> lists;
	private TextView tv_product;
	private LinearLayout ll_product;
	/**
	 * Empty unless a product was picked (request code 5), and sent as is in pubYueYou.
	 */
	private String product_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footmark_public);
		sp = getSharedPreferences("Login",MODE_PRIVATE);
		// token must be read before productList below, because that request sends it.
		token = sp.getString("token", "");
		wm = this.getWindowManager();
		imgs = new ArrayList<String>();
		imgs2 = new ArrayList<String>();
		lists = new ArrayList<ProductEntity>();
		// Optional prefill text passed by the caller and placed in et_content by initView.
		content = getIntent().getStringExtra("content");
		initView();
		productList();
	}
	/**
	 * Message 0 carries an uploaded image URL in obj and message 1 reports a failed upload. The
	 * Handler is created while the activity is constructed on the main thread, so these calls run
	 * on the UI thread even when uploadPhoto's worker sends them.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				imageUrl = (String) msg.obj;
				imgs.add(imageUrl);
				mYueYouPubAdapter.notifyDataSetChanged();
			}else if(msg.what == 1){
				ToastUtil.show(FootmarkPublicActivity.this, "上传失败");
			}
		}
	};

	private void initView(){
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText("发布足迹");
		findViewById(R.id.rl_right).setVisibility(View.GONE);
		findViewById(R.id.rl_right).setOnClickListener(this);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("新增");
		tv_right.setTextColor(getResources().getColor(R.color.main_color));
		tv_city_from = (TextView) findViewById(R.id.tv_city_from);
		tv_city_from.setOnClickListener(this);
		tv_city_to = (TextView) findViewById(R.id.tv_city_to);
		tv_city_to.setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setOnClickListener(this);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_age.setOnClickListener(this);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_count.setOnClickListener(this);
		tv_fy = (TextView) findViewById(R.id.tv_fy);
		tv_fy.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.setText(content);
		gv_yueyou = (MyGridView) findViewById(R.id.gv_yueyou);
		// The adapter receives imgs itself and this activity, so it works on the same URL list
		// that deleteItem and mHandler change.
		mYueYouPubAdapter = new FootmarkPubAdapter(FootmarkPublicActivity.this,imgs,wm,this);
		gv_yueyou.setAdapter(mYueYouPubAdapter);
		findViewById(R.id.rl_xiangji).setOnClickListener(this);
		findViewById(R.id.rl_xiangce).setOnClickListener(this);
		findViewById(R.id.tv_public).setOnClickListener(this);
		tv_product = (TextView) findViewById(R.id.tv_product);
		findViewById(R.id.ll_product).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the branches that start a picker; only the publish branch
		// replaces it.
		Intent intent = new Intent();

		switch(v.getId()){
			case R.id.rl_back:
				finish();
				break;
			// The product picker answers with request code 5, which onActivityResult reads for
			// product_name and product_id.
			case R.id.ll_product:
				intent.setClass(this,SelectProductAvtivity.class);
				startActivityForResult(intent,5);
				break;
			case R.id.tv_age:
				updateAge();
				break;
			case R.id.tv_fy:
				updateFy();
				break;
			case R.id.tv_count:
				updateCount();
				break;
			case R.id.tv_sex:
				updateSex();
				break;
			case R.id.tv_city_from:
				intent.setClass(this, SelectCityAvtivity.class);
				startActivityForResult(intent, 3);
				break;
			case R.id.tv_city_to:
				intent.setClass(this, SelectCityAvtivity.class);
				startActivityForResult(intent, 4);
				break;
			// The calendar range runs from today to getEndTime, about three months ahead; "count"
			// is the number of months between those two dates in yyyy-MM-dd form.
			case R.id.tv_date:
				intent.setClass(this, CalendarActivity.class);
				intent.putExtra("startDate", DateUtils.getCurrentStandardTime());
				intent.putExtra("endDate", getEndTime());
				intent.putExtra("salesPrice", "0");
				intent.putExtra("advanceBookingDays", "0");
				intent.putExtra("in_outside_flg", "0");
				intent.putExtra("count", DateUtils.countMonths(DateUtils.getCurrentStandardTime(), getEndTime(), "yyyy-MM-dd"));
				intent.putExtra("tage", "0");
				startActivityForResult(intent, 0);
				break;
			case R.id.tv_public:
				// Text that is only whitespace counts as empty and stops publishing before any
				// image or token work.
				if("".equals(et_content.getText().toString().trim())){
					ToastUtil.show(this, "请输入内容");
					return;
				}
				// Each URL is cut to the text after its last '/', e.g. ".../img/abc.jpg" becomes
				// "abc.jpg". A URL with no '/' gives lastIndexOf -1, so substring(0) keeps it
				// whole.
				imgs2.clear();
				for(int i=0;i<imgs.size();i++){
					imgs2.add(imgs.get(i).substring(imgs.get(i).lastIndexOf("/")+1));
				}
				images = StringUtils.listToString(imgs2, ",");
				// The token is re-read here so that a login made after onCreate takes effect. With
				// no token the login screen opens and nothing is posted.
				sp = getSharedPreferences("Login",MODE_PRIVATE);
				token = sp.getString("token", "");
				if("".equals(token)){
					intent = new Intent();
					intent.setClass(FootmarkPublicActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					pubYueYou();
				}
				break;
			case R.id.rl_xiangji:
				// The nine-photo limit counts only uploads that have already returned a URL.
				if(imgs.size()<9){
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(camera, TAKE_PHOTO);
				}else{
					ToastUtil.show(FootmarkPublicActivity.this, "最多上传9张图片");
				}
				break;
			case R.id.rl_xiangce:
				if(imgs.size()<9) {
					Intent pick = new Intent();
					/* 开启Pictures画面Type设定为image */
					pick.setAction(Intent.ACTION_PICK);
					pick.setType("image/*");
					//利用startActivityForResult方法开启一个Activity，来等待Activity返回的结果
					startActivityForResult(pick, CHOOSE_PHOTO);
					// This break leaves the switch, so the toast in the else branch runs only at
					// the limit.
					break;
				}else{
					ToastUtil.show(FootmarkPublicActivity.this, "最多上传9张图片");
				}
				break;
		}
	}

	/**
	 * The request carries only content, image names, token, longitude, latitude, an empty
	 * footmark_id and product_id. Location values come from the "location" preferences and are
	 * empty strings when absent.
	 */
	private void pubYueYou() {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("content", et_content.getText().toString().trim());
		params.put("images", images);
		params.put("token", token);
		params.put("longitude",getSharedPreferences("location",MODE_PRIVATE).getString("longitude",""));
		params.put("latitude", getSharedPreferences("location",MODE_PRIVATE).getString("latitude",""));
		params.put("footmark_id", "");
		params.put("product_id", product_id);
		VolleyUtils.getInstance().postJson(this, Constants.FOOTMARK_PUT, params, new ResultCallBack() {
			@Override
			public void getStringData(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					// A status of "0" means success: a coinCount other than "0" shows the reward,
					// otherwise the server's reason is shown. The activity then returns RESULT_OK,
					// finishes and posts Event("1"). Any other status only shows the reason and
					// keeps the screen open.
					if("0".equals(jo.getString("resultstatus"))){
						if(!"0".equals(jo.getString("coinCount"))) {
							ToastUtil.show(FootmarkPublicActivity.this, "获得" + jo.getString("coinCount") + "约游金");
						}else{
							ToastUtil.show(FootmarkPublicActivity.this, jo.getString("reason"));
						}
						Intent intent = new Intent();
						FootmarkPublicActivity.this.setResult(RESULT_OK, intent);
						FootmarkPublicActivity.this.finish();
						EventBus.getDefault().post(new Event("1"));
					}else{
						ToastUtil.show(FootmarkPublicActivity.this,jo.getString("reason"));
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
	 * The deprecation warning being suppressed comes from managedQuery in the gallery branch.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Product, date and city results are used only when resultCode is RESULT_OK.
			case 5:
				if(resultCode == RESULT_OK){
					product_name = data.getStringExtra("product_name");
					tv_product.setText(product_name);
					product_id = data.getStringExtra("product_id");
				}
				break;
			case 0:
				if(resultCode == RESULT_OK){
					depdate = data.getStringExtra("selected_rq");
					tv_date.setText(depdate);
				}
				break;
			// Camera and gallery branches do not check resultCode. Any exception in either chain
			// is caught and printed, and no upload starts.
			case TAKE_PHOTO: // 相机拍照
				try {
					// Without an output Uri, ACTION_IMAGE_CAPTURE returns a small Bitmap in the
					// "data" extra. It is saved under a random name, compressed at 80 into a
					// second path, and that second file is uploaded.
					bitmap = (Bitmap) data.getExtras().get("data");
					// A UUID with its dashes removed gives 32 hex characters, so repeated shots
					// get distinct file names.
					String uuid = UUID.randomUUID().toString().replaceAll("-", "");
					FileUtil.saveBitmap(Environment.getExternalStorageDirectory().getPath()+"/yueyouba/",uuid+".jpg",bitmap);
					picPath = Environment.getExternalStorageDirectory()
							.getPath() + "/yueyouba/" + uuid+ ".jpg";
					filePath = Environment.getExternalStorageDirectory()
							.getPath() + "/yueyouba/yueyouba/img/kindin" + uuid + ".jpg";
					ImageUtil.imageCompress(80, picPath, filePath);
					uploadPhoto(filePath, Constants.COMMON_UPDATEPHOTO);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case CHOOSE_PHOTO: // 图库选择图片
				try {
					// The picked Uri is resolved to a file path through the MediaStore DATA
					// column, and only the first row of the cursor is read.
					String[] projection = { MediaStore.Images.Media.DATA };
					// 从系统表中查询指定Uri对应的照片
					Cursor cursor = managedQuery(UriUtil.geturi(data, this), projection, null, null, null);
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(columnIndex);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ALPHA_8;
					Bitmap bitmap = BitmapFactory.decodeFile(path, options);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					String uuid = UUID.randomUUID().toString().replaceAll("-", "");
					String name = Environment.getExternalStorageDirectory().getPath()
							+ "/yueyouba/yueyouba/img/kindin" + uuid + ".jpg";
					// The upload file is named by the current time in milliseconds, while the
					// intermediate copy written just before it uses a UUID name.
					filePath = Environment.getExternalStorageDirectory().getPath()
							+ "/yueyouba/img/"+ System.currentTimeMillis() + ".jpg";
					// 把图像写入到指定文件中
					BitmapUtil.saveBitmap2(bitmap, name);
					// 把文件中的图像压缩成为80%并输出到指定文件中
					ImageUtil.imageCompress(80, name, filePath);
					uploadPhoto(filePath,Constants.COMMON_UPDATEPHOTO);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Request codes 3 and 4 come from the same city picker: the label shows "city" and the
			// field keeps "cityId".
			case 3:
				if (resultCode == RESULT_OK) {
					String returnedData = data.getStringExtra("city");
					tv_city_from.setText(returnedData);
					city_from = data.getStringExtra("cityId");
				}
				break;
			case 4:
				if (resultCode == RESULT_OK) {
					String returnedData = data.getStringExtra("city");
					tv_city_to.setText(returnedData);
					city_to = data.getStringExtra("cityId");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The four pickers below all reuse the select_tourist_age layout in a bottom popup anchored at
	 * tv_sex and stored in the shared popupWindow field. A choice takes effect on the item tap,
	 * which sets the label and code and then dismisses. Cancel and confirm only dismiss.
	 */
	private void updateSex() {
		final View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age,null);
		popupWindow = initPopuWindowFromBottom(contentView, tv_sex, false);
		ListView lv_age = (ListView) contentView.findViewById(R.id.lv_age);
		List<String> ageList = new ArrayList<String>();
		ageList.add("不限");
		ageList.add("男");
		ageList.add("女");
		lv_age.setAdapter(new AgeListAdapter(FootmarkPublicActivity.this,ageList));
		lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code equals the list position: 0 for the unrestricted entry, 1 and 2 for the
				// other two.
				switch (position){
					case 0:
						tv_sex.setText("不限");
						popupWindow.dismiss();
						sex = 0;
						break;
					case 1:
						tv_sex.setText("男");
						popupWindow.dismiss();
						sex = 1;
						break;
					case 2:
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
		View confirm = contentView.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void updateAge() {
		final View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age,null);
		popupWindow = initPopuWindowFromBottom(contentView, tv_sex, false);
		ListView lv_age = (ListView) contentView.findViewById(R.id.lv_age);
		List<String> ageList = new ArrayList<String>();
		ageList.add("不限");
		ageList.add("18-25");
		ageList.add("25-30");
		ageList.add("30-35");
		ageList.add("35-40");
		ageList.add("40以上");
		lv_age.setAdapter(new AgeListAdapter(FootmarkPublicActivity.this,ageList));
		lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ageCode equals the tapped position, so "30-35" at position 3 stores 3.
				switch (position){
					case 0:
						tv_age.setText("不限");
						popupWindow.dismiss();
						ageCode = 0;
						break;
					case 1:
						tv_age.setText("18-25");
						popupWindow.dismiss();
						ageCode = 1;
						break;
					case 2:
						tv_age.setText("25-30");
						popupWindow.dismiss();
						ageCode = 2;
						break;
					case 3:
						tv_age.setText("30-35");
						popupWindow.dismiss();
						ageCode = 3;
						break;
					case 4:
						tv_age.setText("35-40");
						popupWindow.dismiss();
						ageCode = 4;
						break;
					case 5:
						tv_age.setText("40以上");
						popupWindow.dismiss();
						ageCode = 5;
						break;
					default:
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
		View confirm = contentView.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void updateCount() {
		final View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age,null);
		popupWindow = initPopuWindowFromBottom(contentView, tv_sex, false);
		ListView lv_age = (ListView) contentView.findViewById(R.id.lv_age);
		final List<String> ageList = new ArrayList<String>();
		// Entries run "1" to "50", so position p holds p + 1; tapping position 4 stores 5 in
		// peopleCount.
		for(int i=1;i<51;i++){
			ageList.add(i+"");
		}
		lv_age.setAdapter(new AgeListAdapter(FootmarkPublicActivity.this,ageList));
		lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_count.setText(ageList.get(position));
				peopleCount = Integer.parseInt(ageList.get(position));
				popupWindow.dismiss();
			}
		});
		TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		View confirm = contentView.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void updateFy() {
		final View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age,null);
		popupWindow = initPopuWindowFromBottom(contentView, tv_sex, false);
		ListView lv_age = (ListView) contentView.findViewById(R.id.lv_age);
		List<String> ageList = new ArrayList<String>();
		ageList.add("免费");
		ageList.add("AA制");
		ageList.add("你买单");
		ageList.add("我买单");
		lv_age.setAdapter(new AgeListAdapter(FootmarkPublicActivity.this,ageList));
		lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// fyCode is the position plus one, e.g. "AA制" at position 1 stores 2.
				switch (position){
					case 0:
						tv_fy.setText("免费");
						popupWindow.dismiss();
						fyCode = 1;
						break;
					case 1:
						tv_fy.setText("AA制");
						popupWindow.dismiss();
						fyCode = 2;
						break;
					case 2:
						tv_fy.setText("你买单");
						popupWindow.dismiss();
						fyCode = 3;
						break;
					case 3:
						tv_fy.setText("我买单");
						popupWindow.dismiss();
						fyCode = 4;
						break;
					default:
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
		View confirm = contentView.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 实现将图片上传到服务器端
	 */
	protected void uploadPhoto(final String path, final String url) {
		// The upload runs on its own thread because HttpURLConnection may not be used on the main
		// thread. Results return only through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() { // image.jpg 待上传的文件名
				HttpURLConnection conn = null;
				FileInputStream fStream = null;
				try { // create a url
					URL head = new URL(url);
					conn = (HttpURLConnection) head.openConnection();
					// assign head exchange
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type","multipart/form-data;boundary="+ boundary);
					conn.setRequestProperty("Accept","image/gif,   image/x-xbitmap,   image/jpeg, image/jpg,image/png,   image/pjpeg,   application/vnd.ms-excel,   application/vnd.ms-powerpoint,   application/msword,   application/x-shockwave-flash,   application/x-quickviewplus,   */*");
					OutputStream os = conn.getOutputStream();
					DataOutputStream ds = new DataOutputStream(os);
					// Body layout: "--*****\r\n", the disposition line for part file1, a blank
					// line, the file bytes, "\r\n" and finally "--*****--\r\n", which closes the
					// multipart body.
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"file1\";filename=\""+ newName + "\"" + end);
					ds.writeBytes(end); // 取得文件的FileInputStream
					fStream = new FileInputStream(path); // 设置每次写入1024bytes
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1; // 从文件读取数据至缓冲区
					// The file is copied in chunks of at most 1024 bytes, and each write uses only
					// the count that read returned.
					while ((length = fStream.read(buffer)) != -1) { // 将资料写入DataOutputStream中
						ds.write(buffer, 0, length);
					}
					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end); /* close streams */
					fStream.close();
					ds.flush();
					// 输出返回值
					conn.getContent().toString();
					InputStream is = (InputStream) conn.getContent();
					int ch; StringBuffer response = new StringBuffer();
					// The reply is read byte by byte and each byte is appended as one char before
					// being parsed as JSON.
					while ((ch = is.read()) != -1) {
						response.append((char) ch);
					}
					Log.i("Response", response.toString().trim());
					ds.close(); JSONObject jo = new JSONObject(response.toString().trim());
					// Only a resultstatus of "0" turns the reply's "result" into message 0 with
					// the image URL; every other status sends message 1.
					if("0".equals(jo.getString("resultstatus"))){
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = jo.getString("result");
						mHandler.sendMessage(msg);
					}else{
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Any failure while connecting, writing, reading or parsing ends here and
					// sends message 1, so the user sees the upload-failed toast.
					try {
						Log.i("Response", "上传失败" + e);
						mHandler.sendEmptyMessage(1);
					}catch (Exception e1){
						e1.printStackTrace();
					}
				} finally {
					// The file stream and connection are released whether the upload succeeded or
					// failed.
					try {
						if(fStream != null){
							fStream.close();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					if(conn != null){
						conn.disconnect();
					}
				}
			}
		}).start();
	}


	@Override
	public void deleteItem(int position) {
		imgs.remove(position);
		mYueYouPubAdapter.notifyDataSetChanged();
	}

	/**
	 * Set in onCreate for productList and read again on each publish tap.
	 */
	private String token = "";

	private void productList() {
		HashMap<String,String> params = new HashMap<String,String>();

		// Sends the token read in onCreate, which is empty when the user is not logged in.
		params.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.PRODUCT_LIST, params, new ResultCallBack() {
			@Override
			public void getStringData(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					// Products are appended only on status "0"; each array entry must have
					// product_id and product_name, or parsing stops at that entry.
					if("0".equals(jo.getString("resultstatus"))){
						JSONArray ja = jo.getJSONArray("result");
						if(ja.length()!=0) {
							for (int i = 0; i < ja.length(); i++) {
								ProductEntity product = new ProductEntity();
								product.setProduct_id(ja.getJSONObject(i).getString("product_id"));
								product.setProduct_name(ja.getJSONObject(i).getString("product_name"));
								lists.add(product);
							}
						}
					}
					// The product row is shown only when at least one product has been loaded. A
					// JSON error or a network error leaves it as the layout defines it.
					if(lists.size()==0){
						findViewById(R.id.ll_product).setVisibility(View.GONE);
					}else{
						findViewById(R.id.ll_product).setVisibility(View.VISIBLE);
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

	//获取结束时间
	public String getEndTime(){
		// Builds the calendar's end date by adding three months to today and returns it as
		// year-month-day with no zero padding. A month past 12 wraps into the next year, e.g.
		// month 11 gives 14, which becomes 2 with year + 1.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);//获取年份
		int month = cal.get(Calendar.MONTH)+1;//获取月份
		int day = cal.get(Calendar.DATE);//获取日
		int mmonth = month + 3;
		if(mmonth > 12){
			mmonth = mmonth - 12;
			year = year + 1;
		}
		int daysOfMonth = getDaysOfMonth(year, mmonth);
		// When today's day does not exist in the target month, the first of the following month is
		// returned instead. For example, day 31 with target month 4, which has 30 days, gives
		// month 5, day 1.
		if(day>daysOfMonth){
			return year+"-"+(mmonth+1)+"-"+1;
		}else {
			return year + "-" + mmonth + "-" + day;
		}
	}


	//获取某年某月有多少天
	public int getDaysOfMonth( int year, int month) {
		// Returns the day count for a month from 1 to 12. Any value outside the listed cases,
		// including those outside 1 to 12, is handled like February.
		int days = 0;
		switch(month){
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				days = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				days = 30;
				break;
			default:
				// 闰年
				if(year% 4== 0&& year% 100!= 0|| year% 400== 0)
					days = 29;
				else
					days = 28;
				break;
		}

		return days;
	}

}
