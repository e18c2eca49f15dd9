/*
 * Collects the fields of a travel-companion post and submits them to the server: departure and
 * destination city, departure date, sex, age range, head count, cost type, text, an optional
 * product and up to six photos. Cities, date and product are chosen in other activities started
 * for result, and their answers come back through onActivityResult keyed by request code. Sex,
 * age, count and cost come from bottom popups that set integer codes, and each code starts at a
 * sentinel "unselected" value that blocks publishing. Each photo is compressed to a file and
 * uploaded as multipart on a worker thread; the returned URL goes through mHandler into imgs, the
 * list the photo grid also displays. On publish, the file names of those URLs are joined into one
 * comma-separated string and sent with the other fields.
 */
package com.velvenia.yueyouba.yueyou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.calendar.CalendarActivity;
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
import com.velvenia.yueyouba.yueyou.adapter.AgeListAdapter;
import com.velvenia.yueyouba.yueyou.adapter.YueYouPubAdapter;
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
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发布约游
public class YueYouPublicActivity extends BaseActivity implements OnClickListener, IDeleteYueYouPic {

	/**
	 * These views only show the chosen labels; the values sent to the server are kept in the
	 * separate code and id fields below.
	 */
	private TextView tv_city_from;
	private TextView tv_city_to;
	private TextView tv_date;
	private TextView tv_sex;
	private TextView tv_age;
	private TextView tv_count;
	private TextView tv_fy;

	private MyGridView gv_yueyou;

	private YueYouPubAdapter mYueYouPubAdapter;

	/**
	 * Stays empty until the calendar screen returns a date, and publishing is refused while it is
	 * empty.
	 */
	private String depdate = "";

	private EditText et_content;

	private PopupWindow popupWindow;

	// 年龄：0.不限 1-5为各年龄段 6为未选中
	private int ageCode = 6;

	// 性别：0.不限 1.男 2.女 3为未选中
	private int sex = 3;

	/**
	 * Value 5 means no cost type is chosen yet; a pick stores list position plus one, giving 1 to
	 * 4 as the costtype comment in pubYueYou lists.
	 */
	private int fyCode = 5;

	/**
	 * Zero means no head count is chosen yet; the picker only offers 1 to 50.
	 */
	private int peopleCount = 0;
	/**
	 * Request codes for camera and gallery; the literal codes 0, 3, 4 and 5 used for the other
	 * pickers must stay distinct from these.
	 */
	private final int TAKE_PHOTO = 1;
	private final int CHOOSE_PHOTO = 2;

	private SharedPreferences sp;

	private Bitmap bitmap;
	private WindowManager wm;
	/**
	 * Hold the city ids returned by the city picker, not the display names; an empty id blocks
	 * publishing.
	 */
	private String city_from = "";
	private String city_to = "";
	/**
	 * The compressed file that is actually uploaded; picPath is the raw camera image it is made
	 * from.
	 */
	private String filePath;

	private String picPath;
	/**
	 * Multipart framing pieces; boundary must match the one declared in the Content-Type header of
	 * uploadPhoto.
	 */
	private String end = "\r\n";
	private String twoHyphens = "--";
	private String boundary = "*****";
	/**
	 * Every upload is sent under this same file name, whatever the local file is called.
	 */
	private String newName = "image.jpg";
	private String imageUrl = "";
	private String images = "";
	/**
	 * imgs holds the URLs returned by the upload server and is the backing list of the grid
	 * adapter; imageNames is rebuilt from it at publish time.
	 */
	private List<String> imgs, imageNames;
	/**
	 * Filled by productList; here only its size is used, to show or hide the product row.
	 */
	private List<ProductEntity> lists;
	/**
	 * Stays empty when no product is picked and is sent empty in that case.
	 */
	private String product_id = "";
	private LinearLayout ll_product;
	private TextView tv_product;
	private String product_name;
	/**
	 * Created in a field initializer, so the Handler is bound to the main thread; the upload
	 * thread sends what 0 with the URL, and imgs is changed here on the UI thread where the
	 * adapter reads it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				imageUrl = (String) msg.obj;
				imgs.add(imageUrl);
				mYueYouPubAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Read in onCreate for the product request and read again at publish, because the user may log
	 * in between.
	 */
	private String token = "";
	private TextView tv_public;
	/**
	 * Prefilled from the launching intent's "content" extra and put into the text box by initView.
	 */
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yue_you_public);
		sp = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		wm = this.getWindowManager();
		// The lists must exist before initView, because the adapter keeps a reference to imgs
		// rather than a copy made later.
		imgs = new ArrayList<String>();
		imageNames = new ArrayList<String>();
		lists = new ArrayList<ProductEntity>();
		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		initView();
		// Runs after initView because its callback looks up and toggles the product row.
		productList();
	}

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.title_name);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("发布约游");
		// The right header button is hidden, so its listener has no effect while it stays hidden.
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
		// The activity is passed as the IDeleteYueYouPic callback, so removing a photo in the grid
		// calls deleteItem below.
		mYueYouPubAdapter = new YueYouPubAdapter(this, imgs, wm, this);
		gv_yueyou.setAdapter(mYueYouPubAdapter);
		findViewById(R.id.rl_xiangji).setOnClickListener(this);
		findViewById(R.id.rl_xiangce).setOnClickListener(this);

		findViewById(R.id.tv_public).setOnClickListener(this);
		tv_product = (TextView) findViewById(R.id.tv_product);
		findViewById(R.id.ll_product).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// One Intent is shared by every branch, but only the picker branches fill and start it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_city_from:
			intent.setClass(this, SelectCityAvtivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.tv_city_to:
			intent.setClass(this, SelectCityAvtivity.class);
			startActivityForResult(intent, 4);
			break;
		case R.id.tv_date:
			intent.setClass(this, CalendarActivity.class);
			// The calendar offers today up to getEndTime, about three months ahead, and count
			// passes the number of months in that range as computed by DateUtils.countMonths.
			intent.putExtra("startDate", DateUtils.getCurrentStandardTime());
			intent.putExtra("endDate",getEndTime());
			intent.putExtra("salesPrice", "0");
			intent.putExtra("advanceBookingDays", "0");
			intent.putExtra("in_outside_flg", "0");
			int count = DateUtils.countMonths(DateUtils.getCurrentStandardTime(), getEndTime(), "yyyy-MM-dd");
			intent.putExtra("count", count);
			intent.putExtra("tage", "0");
			// Request code 0 matches the case in onActivityResult that reads "selected_rq".
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_sex:
			updateSex();
			break;
		case R.id.tv_age:
			updateAge();
			break;
		case R.id.tv_count:
			updateCount();
			break;
		case R.id.tv_fy:
			updateFy();
			break;
		case R.id.ll_product:
			intent.setClass(this, SelectProductAvtivity.class);
			startActivityForResult(intent, 5);
			break;
		case R.id.rl_xiangji:
			// The six-photo limit is counted against imgs, which only grows after an upload has
			// succeeded and its URL has come back through mHandler.
			if (imgs.size() < 6) {

				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(camera, TAKE_PHOTO);

			} else {
				ToastUtil.show(this, "最多上传6张图片");
			}

			break;
		case R.id.rl_xiangce:

			if (imgs.size() < 6) {
				Intent album = new Intent();
				album.setAction(Intent.ACTION_PICK);
				album.setType("image/*");
				startActivityForResult(album, CHOOSE_PHOTO);
			} else {
				ToastUtil.show(this, "最多上传6张图片");
			}

			break;
		case R.id.tv_public:
			// Fields are checked in form order, and the first missing one shows a toast and stops;
			// the sentinels tested are empty strings, sex 3, age 6, count 0 and cost 5.
			if ("".equals(city_from)) {
				ToastUtil.show(this, "请选择出发地");
				return;
			}
			if ("".equals(city_to)) {
				ToastUtil.show(this, "请选择目的地");

				return;
			}
			if ("".equals(depdate)) {
				ToastUtil.show(this, "请选择日期");
				return;
			}
			if (sex == 3) {
				ToastUtil.show(this, "请选择性别");
				return;
			}

			if (ageCode == 6) {
				ToastUtil.show(this, "请选择年龄");
				return;
			}
			if (peopleCount == 0) {
				ToastUtil.show(this, "请选择人数");
				return;
			}
			if (fyCode == 5) {
				ToastUtil.show(this, "请选择费用类型");
				return;
			}
			if ("".equals(et_content.getText().toString().trim())) {
				ToastUtil.show(this, "请输入约游内容");
				return;
			}
			// Rebuilt on each tap so deleted photos drop out; only the part after the last '/' is
			// kept, so "a/b/c1.jpg" becomes "c1.jpg", and a URL with no '/' is kept whole because
			// lastIndexOf returns -1.
			imageNames.clear();
			for (int i = 0; i < imgs.size(); i++) {
				imageNames.add(imgs.get(i).substring(imgs.get(i).lastIndexOf("/") + 1));
			}
			images = StringUtils.listToString(imageNames, ",");
			sp = this
					.getSharedPreferences("Login", Context.MODE_PRIVATE);
			// With no stored token the login screen opens instead and nothing is sent; the user
			// has to tap publish again after logging in.
			token = sp.getString("token", "");
			if ("".equals(token)) {
				Intent login = new Intent();
				login.setClass(this, LoginActivity.class);
				startActivity(login);
			} else {
				pubYueYou();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the validated form; sex, age, count and costtype go as decimal strings of the codes
	 * held in the fields.
	 */
	private void pubYueYou() {
		Map<String, String> params = new HashMap<String, String>();
		/**
		 * city_to 目的地 city_from 出发地 depdate 出发日期 sex 0不限 1男 2女 age 年龄范围
		 * 0不限,1.18-25，2.25-30,3.30-35,4.35-40,5.40以上 count 出行人数 costtype 1免费 2AA
		 * 3你买单 4我买单
		 */
		params.put("city_to", city_to);
		params.put("city_from", city_from);
		params.put("depdate", depdate);

		params.put("sex", sex + "");
		params.put("age", ageCode + "");
		params.put("count", peopleCount + "");
		params.put("costtype", fyCode + "");
		params.put("content", et_content.getText().toString().trim());
		params.put("images", images);
		params.put("product_id", product_id);
		params.put("token", token);

		// Position comes from the "location" preferences, and an empty string is sent for any
		// coordinate that was never stored.
		SharedPreferences spf = getSharedPreferences("location",
				Context.MODE_PRIVATE);
		params.put("longitude", spf.getString("longitude", ""));
		params.put("latitude", spf.getString("latitude", ""));

		// Always sent empty from this screen.
		params.put("rendezvous_id", "");

		VolleyUtils.getInstance().postJson(this, Constants.YUEYOU_PUT, params,
				new ResultCallBack() {

					// Network errors are ignored here, with no toast, and the screen stays open.
					@Override
					public void getErrorData(VolleyError error) {
					}

					@Override
					public void getStringData(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							// Status "0" is success: a non-"0" coinCount shows the reward,
							// otherwise the server's reason is shown, and the activity then
							// returns RESULT_OK to its caller and closes. Any other status shows
							// the reason and keeps the form. A missing key throws JSONException,
							// which is only printed.
							if ("0".equals(json.getString("resultstatus"))) {
								
								if(!"0".equals(json.getString("coinCount"))){
									ToastUtil.show(YueYouPublicActivity.this, "获得"+json.getString("coinCount")+"约游金");
								}else{
								    ToastUtil.show(YueYouPublicActivity.this, json.getString("reason"));
								}
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							} else {
								ToastUtil.show(YueYouPublicActivity.this, json.getString("reason"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// The date, city and product cases act only on RESULT_OK; the photo cases do not check it,
		// so a cancelled capture or pick reaches their try block with a null intent and the
		// exception is caught without any upload.
		case 0:
			if (resultCode == RESULT_OK) {
				depdate = intent.getStringExtra("selected_rq");
				tv_date.setText(depdate);
			}
			break;
		case TAKE_PHOTO:
			try {
				// With no output Uri given to the camera, the image comes back as a Bitmap in the
				// "data" extra; it is saved under a random name, recompressed at quality 90 to a
				// second path, and that second file is uploaded.
				bitmap = (Bitmap) intent.getExtras().get("data");
				
				String uuid = UUID.randomUUID().toString().replaceAll("-", "");
				FileUtil.saveBitmap(Environment.getExternalStorageDirectory().getPath() + "/yueyouba/", uuid + ".jpg", bitmap);
				picPath = Environment.getExternalStorageDirectory().getPath()
						+ "/yueyouba/" + uuid + ".jpg";
				filePath =  Environment.getExternalStorageDirectory().getPath()
						+ "/yueyouba/yueyouba/img/kindin" + uuid + ".jpg";
				ImageUtil.imageCompress(90, picPath, filePath);
				uploadPhoto(filePath, Constants.COMMON_UPDATEPHOTO);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CHOOSE_PHOTO:
			try {
				// The picked Uri is resolved to a file path through the MediaStore DATA column.
				// The file is then decoded, saved to a temporary path, recompressed at quality 80
				// to a file named by the current time in milliseconds, and that file is uploaded.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(UriUtil.geturi(intent,this), filePathColumn,
						null, null, null);
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String picturePath = cursor.getString(columnIndex);
				String uuid = UUID.randomUUID().toString().replaceAll("-", "");
				Options options = new Options();
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				Bitmap	newBitmap = BitmapFactory.decodeFile(picturePath, options);
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
				
				String tempPath = Environment.getExternalStorageDirectory().getPath()
						+ "/yueyouba/yueyouba/img/kindin" + uuid + ".jpg";// 获取到Bitmap对象后将此对象输出到文件中
				filePath =  Environment.getExternalStorageDirectory().getPath()
						+ "/yueyouba/img/" + System.currentTimeMillis() + ".jpg";
				BitmapUtil.saveBitmap2(newBitmap, tempPath);
				ImageUtil.imageCompress(80, tempPath, filePath);
				uploadPhoto(filePath, Constants.COMMON_UPDATEPHOTO);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// The city name goes to the label and the city id to the field that is sent.
				String city_from_name = intent.getStringExtra("city");
				tv_city_from.setText(city_from_name);
				city_from = intent.getStringExtra("cityId");
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				String city_to_name = intent.getStringExtra("city");
				tv_city_to.setText(city_to_name);
				city_to = intent.getStringExtra("cityId");
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				// The product name is only shown; product_id is what is sent.
				product_name = intent.getStringExtra("product_name");
				tv_product.setText(product_name);
				product_id = intent.getStringExtra("product_id");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every picker inflates the same list layout, and each one replaces popupWindow, so its
	 * listeners always dismiss the popup that is currently open. List positions 0 to 2 are stored
	 * directly as sex codes. Cancel and confirm only close the popup, because a choice takes
	 * effect as soon as a row is tapped.
	 */
	private void updateSex() {
		View view = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.select_tourist_age, null);
		popupWindow = initPopuWindowFromBottom(view, tv_sex, false);
		ListView lv_value = (ListView) view.findViewById(R.id.lv_age);
		final List<String> list = new ArrayList<String>();
		list.add("不限");
		list.add("男");
		list.add("女");
		AgeListAdapter adapter = new AgeListAdapter(this, list);
		lv_value.setAdapter(adapter);
		lv_value.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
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
				default:
					break;
				}
			}
		});

		TextView tv_cancel = (TextView) view.findViewById(R.id.cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		view.findViewById(R.id.confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						popupWindow.dismiss();
					}
				});

	}

	/**
	 * Positions 0 to 5 are stored directly as ageCode, which matches the server's ranges from
	 * unrestricted through over 40.
	 */
	private void updateAge() {
		View view = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.select_tourist_age, null);
		popupWindow = initPopuWindowFromBottom(view, tv_sex, false);
		ListView lv_value = (ListView) view.findViewById(R.id.lv_age);
		final List<String> list = new ArrayList<String>();
		list.add("不限");
		list.add("18-25");
		list.add("25-30");
		list.add("30-35");
		list.add("35-40");
		list.add("40以上");
		AgeListAdapter adapter = new AgeListAdapter(this, list);
		lv_value.setAdapter(adapter);
		lv_value.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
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

		TextView tv_cancel = (TextView) view.findViewById(R.id.cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

	}

	/**
	 * Offers 1 to 50 as strings; position p holds the value p+1, so tapping position 4 parses "5"
	 * into peopleCount.
	 */
	private void updateCount() {
		View view = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.select_tourist_age, null);
		popupWindow = initPopuWindowFromBottom(view, tv_sex, false);
		ListView lv_value = (ListView) view.findViewById(R.id.lv_age);
		final List<String> list = new ArrayList<String>();
		for (int i = 1; i < 51; i++) {
			list.add(i + "");
		}
		AgeListAdapter adapter = new AgeListAdapter(this, list);
		lv_value.setAdapter(adapter);
		lv_value.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				tv_count.setText(list.get(position));
				peopleCount = Integer.parseInt(list.get(position));
				popupWindow.dismiss();
			}
		});

		TextView tv_cancel = (TextView) view.findViewById(R.id.cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

	}

	/**
	 * List positions 0 to 3 are stored as fyCode 1 to 4, shifted by one to match the server's
	 * costtype values.
	 */
	private void updateFy() {
		View view = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.select_tourist_age, null);
		popupWindow = initPopuWindowFromBottom(view, tv_sex, false);
		ListView lv_value = (ListView) view.findViewById(R.id.lv_age);
		final List<String> list = new ArrayList<String>();
		list.add("免费");
		list.add("AA制");
		list.add("你买单");
		list.add("我买单");
		AgeListAdapter adapter = new AgeListAdapter(this, list);
		lv_value.setAdapter(adapter);
		lv_value.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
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

		TextView tv_cancel = (TextView) view.findViewById(R.id.cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

	}

	/**
	 * Runs on a new thread because Android does not allow network I/O on the main thread. The body
	 * is one multipart part named "file1": an opening boundary line, the disposition header, a
	 * blank line, the file bytes copied in 1024-byte chunks, a CRLF, then the closing boundary
	 * with its trailing "--".
	 */
	protected void uploadPhoto(final String pic_path,
			final String remoteUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					URL url = new URL(remoteUrl);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false); // 不使用Cache
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type",
							"multipart/form-data;" + "boundary=" + boundary);
					con.setRequestProperty("Accept",
							"image/gif,   image/x-xbitmap,   image/jpeg, image/jpg,"
									+ "image/png,   image/pjpeg,   application/vnd.ms-excel,   "
									+ "application/vnd.ms-powerpoint,   application/msword,   "
									+ "application/x-shockwave-flash,   application/x-quickviewplus,   */*");
					OutputStream os = con.getOutputStream();
					DataOutputStream ds = new DataOutputStream(os);
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; name=\"file1\";"
							+ "filename=\"" + newName + "\"" + end);
					ds.writeBytes(end);
					FileInputStream fStream = new FileInputStream(pic_path);
					// 设置每次写入1024bytes
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					// 从文件读取数据至缓冲区
					while ((length = fStream.read(buffer)) != -1) {
						// 将资料写入DataOutputStream中
						ds.write(buffer, 0, length);
					}
					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
					/* close streams */
					fStream.close();
					ds.flush();

					/* 取得Response内容 */
					con.getContent().toString();
					// The response is read one byte at a time, with each byte appended as a char,
					// and the whole text is logged.
					InputStream input = (InputStream) con.getContent();
					StringBuffer sb = new StringBuffer();
					int ch;
					while ((ch = input.read()) != -1) {
						sb.append((char) ch);
					}
					Log.i("Response", sb.toString().trim());
					ds.close();
					input.close();
					con.disconnect();
					// Only status "0" hands the returned URL to mHandler; any other status, and
					// any exception, leaves imgs unchanged, and exceptions are only logged.
					JSONObject response = new JSONObject(sb.toString().trim());
					if ("0".equals(response.getString("resultstatus"))) {
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = response.getString("result");
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					try {
						Log.i("Response", "上传失败" + e);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void deleteItem(int position) {
		// Called by the grid adapter with the tapped position; the removed URL is no longer
		// counted toward the six-photo limit and is not sent at publish.
		imgs.remove(position);
		mYueYouPubAdapter.notifyDataSetChanged();
	}

	/**
	 * Posts the token and turns each entry of "result" into a ProductEntity appended to lists; it
	 * runs only once, from onCreate, so the list is never cleared.
	 */
	private void productList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.PRODUCT_LIST,
				params, new ResultCallBack() {

					@Override
					public void getErrorData(VolleyError error) {
					}

					@Override
					public void getStringData(String result) {
						JSONObject response;
						try {
							response = new JSONObject(result);
							if ("0".equals(response.getString("resultstatus"))) {
								JSONArray array_product;
								array_product = response.getJSONArray("result");
								if (array_product.length() != 0) {
									for (int i = 0; i < array_product.length(); i++) {
										ProductEntity entity = new ProductEntity();
										entity.setProduct_id(array_product
												.getJSONObject(i).getString(
														"product_id"));
										entity.setProduct_name(array_product
												.getJSONObject(i).getString(
														"product_name"));
										lists.add(entity);
									}
								}
							}
							// Visibility is set even when the status is not "0", which hides the
							// row if no products were loaded, but it is skipped when parsing
							// throws.
							if(lists.size()==0){
								findViewById(R.id.ll_product).setVisibility(View.GONE);
							}else{
								findViewById(R.id.ll_product).setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}
	
	/**
	 * Returns today's date shifted three months ahead as year-month-day with no zero padding. For
	 * example, the 15th of November gives month 14, which wraps to 2 in the following year, so the
	 * result is "year+1-2-15". If the day does not exist in the target month, as with the 30th of
	 * November landing in a 28-day February, the result is the 1st of the next month,
	 * "year+1-3-1".
	 */
	public String getEndTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		/** 判断月份使得月份加3后为当前年度月份值 **/
		if (month + 3 > 12) {
			month = month - 12 + 3;
			year = year + 1;
		} else {
			month = month + 3;
		}
		/** 当前日期超出目标月份天数时取下月1日 **/
		if (currentDay > getDaysOfMonth(year, month))
			return year + "-" + (month + 1) + "-" + "1";
		else
			return year + "-" + month + "-" + currentDay;
	}

	/** 得到指定月的天数 **/
	public int getDaysOfMonth(int year, int month) {
		// Gregorian rule: February has 29 days when the year is divisible by 4 but not by 100, or
		// is divisible by 400, so a year divisible by 100 but not 400 gets 28.
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
			return 31;
		}
		if (month == 4 || month == 6 || month == 9 || month == 11) {
			return 30;
		}
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			return 29;
		}
		return 28;
	}

}
