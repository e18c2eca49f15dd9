/*
 * Edits an existing footmark post. onCreate reads the ZujiItemEntity from the launching intent and
 * pre-fills the text box and the photo grid from it. Photos come from the camera or the gallery.
 * Each one is written to external storage, recompressed, and uploaded on a background thread;
 * mHandler then appends the returned URL to imgs on the UI thread. imgs is the list the grid
 * adapter is built on, and deleteItem also changes it. Publishing sends the text, the bare file
 * names of imgs, the token, the stored location, footmark_id and any chosen product_id, then
 * finishes with RESULT_OK.
 */
package com.velvenia.yueyouba.footmark.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.velvenia.yueyouba.yueyou.adapter.YueYouPubAdapter;
import com.velvenia.yueyouba.yueyou.bean.ProductEntity;
import com.velvenia.yueyouba.yueyou.bean.ZujiItemEntity;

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
 * Serves as the click listener for every tappable view and as the grid adapter's delete callback,
 * so taps on buttons and on photo delete icons both come back to this object.
 */
public class FootmarkEditActivity extends BaseActivity implements View.OnClickListener, IDeleteYueYouPic {

    private PopupWindow popupWindow;
    private WindowManager wm;
    private TextView tv_city_from, tv_city_to, tv_date, tv_sex, tv_age, tv_count, tv_fy;
    /**
     * Filled from the "selected_rq" extra when CalendarActivity returns under request code 0; it
     * stays empty until the user picks a date.
     */
    private String depdate = "";
    private EditText et_content;
    /**
     * ageCode, sex, fyCode and peopleCount are overwritten by the popup pickers below, each of
     * which maps the tapped list position to a code.
     */
    private int ageCode = 6;
    private int sex = 3;
    private int fyCode = 5;
    private int peopleCount = 0;
    private MyGridView gv_yueyou;
    /**
     * GridView Adapter
     */
    private YueYouPubAdapter mYueYouPubAdapter;
    /**
     * 上传图片
     */
    private final int TAKE_PHOTO = 1;
    private final int CHOOSE_PHOTO = 2;
    /**
     * Holds the bitmap from the most recent TAKE_PHOTO result.
     */
    private Bitmap bitmap;
    /**
     * 系统sp
     */
    private SharedPreferences sp;
    /**
     * picPath is where the raw camera bitmap is saved, and filePath is the recompressed copy that
     * is actually uploaded; both are rewritten for every new photo.
     */
    private String picPath;
    private String filePath;
    /**
     * Replaced in initView by the entity's thumbnail list, and the adapter is built on that same
     * reference, so each add or remove here is followed by notifyDataSetChanged.
     */
    private List<String> imgs;
    /**
     * Scratch list of bare file names, cleared and rebuilt on every publish tap.
     */
    private List<String> imgs2;
    private String city_from = "", city_to = "";
    /**
     * end, twoHyphens and boundary assemble the multipart body in uploadPhoto; boundary must match
     * the value given in the Content-Type header there.
     */
    private String end = "\r\n";
    private String twoHyphens = "--";
    private String boundary = "*****";
    /**
     * Sent as the part's filename on every upload, whatever the local file is called.
     */
    private String newName = "image.jpg";
    private String imageUrl = "";
    /**
     * Comma-joined file names sent as the "images" parameter.
     */
    private String images = "";
    /**
     * Sent as-is on publish, so it is the empty string unless a product was picked under request
     * code 5.
     */
    private String product_id = "";
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and the upload thread's results reach imgs and the adapter there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 0 carries the URL returned by the upload; appending it shows the photo in the
            // grid and includes it in the next publish.
            if (msg.what == 0) {
                imageUrl = (String) msg.obj;
                imgs.add(imageUrl);
                mYueYouPubAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                ToastUtil.show(FootmarkEditActivity.this, "上传失败");
            }

        }
    };
    /**
     * Read in onCreate and read again on publish.
     */
    private String token = "";
    private LinearLayout ll_product;
    private TextView tv_public, tv_product;
    private String product_name;
    private ZujiItemEntity mZujiItemEntity;
    /**
     * Filled by productList; only its size is used here, to show or hide the product row.
     */
    private List<ProductEntity> lists;
    /**
     * Identifies the post being edited and is sent with every publish.
     */
    private String footmark_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footmark_public);
        // The "Login" preferences hold the token; a missing token reads as the empty string.
        sp = getSharedPreferences("Login", MODE_PRIVATE);
        token = sp.getString("token", "");
        // The entity is required: if the extra is absent this cast yields null and the
        // getFootmark_id call below throws.
        mZujiItemEntity=(ZujiItemEntity)getIntent().getSerializableExtra("mZujiItemEntity");
        wm = this.getWindowManager();
        // These lists are created fresh, but initView then replaces imgs with the entity's own
        // thumbnail list.
        imgs = new ArrayList<>();
        imgs2 = new ArrayList<>();
        lists=new ArrayList<>();
        footmark_id=mZujiItemEntity.getFootmark_id();
        // initView reads the entity's content and photos, so it must run after the entity is
        // loaded; productList's callback later toggles the ll_product row that setContentView
        // created.
        initView();
        productList();
    }

    /**
     * View 初始化
     */
    private void initView() {

        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("发帖");

        // The right-hand button is hidden, and onClick has no case for rl_right, so it has no
        // effect even if it is shown.
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        TextView rightTitle = (TextView) findViewById(R.id.tv_right);
        rightTitle.setText("新增");
        rightTitle.setTextColor(getResources().getColor(R.color.main_color));


        tv_city_from = (TextView) findViewById(R.id.tv_city_from);
        tv_city_from.setOnClickListener(this);

        tv_city_to = (TextView) findViewById(R.id.tv_city_to);
        tv_city_to.setOnClickListener(this);


        /*出发日期*/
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
        // Pre-fills the editor with the post's current text.
        et_content.setText(mZujiItemEntity.getContent());

        // From here on, the adapter, deleteItem and mHandler all work on this one list.
        imgs=mZujiItemEntity.getPhotos_thumbnail();
        // 初始化gv_yueyou
        gv_yueyou = (MyGridView) findViewById(R.id.gv_yueyou);
        // Passing this as the IDeleteYueYouPic lets the adapter call deleteItem with a grid
        // position.
        mYueYouPubAdapter = new YueYouPubAdapter(this, imgs, wm, this);
        gv_yueyou.setAdapter(mYueYouPubAdapter);

        findViewById(R.id.rl_xiangji).setOnClickListener(this);
        findViewById(R.id.rl_xiangce).setOnClickListener(this);

        findViewById(R.id.tv_public).setOnClickListener(this);



        // Shows the product name returned by SelectProductAvtivity.
        tv_product=(TextView)findViewById(R.id.tv_product);

        // The row starts in its layout state and is shown or hidden once productList's response
        // arrives.
        findViewById(R.id.ll_product).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the cases that launch another screen; the camera and gallery
        // cases build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_city_from:/*地点*/
                // Both city rows open the same picker; request codes 3 and 4 tell onActivityResult
                // whether to fill the departure or the destination city.
                intent.setClass(this, SelectCityAvtivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.tv_city_to:/*地点*/
                intent.setClass(this, SelectCityAvtivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.tv_date://日期
                // The calendar receives today as its start, getEndTime() (about three months
                // ahead) as its end, and the number of months between them; the remaining extras
                // are fixed "0" values.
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
            case R.id.tv_sex://性别
                updateSex();
                break;
            case R.id.tv_age://年龄
                updateAge();
                break;
            case R.id.tv_count://人群
                updateCount();
                break;
            case R.id.tv_fy://费用
                updateFy();
                break;
            case R.id.rl_xiangji:
                // The nine-image cap is checked against the current grid count; at nine, a toast
                // is shown instead of opening the camera.
                if (imgs.size() < 9) {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TAKE_PHOTO);
                } else {
                    ToastUtil.show(this, "最多上传9张图片");
                }
                break;

            case R.id.rl_xiangce:
                if (imgs.size() < 9) {
                    Intent pick = new Intent();
                    pick.setAction(Intent.ACTION_PICK);
                    pick.setType("image/*");
                    startActivityForResult(pick, CHOOSE_PHOTO);
                } else {
                    ToastUtil.show(this, "最多上传9张图片");
                }
                break;

            case R.id.tv_public:
                // Trimming makes whitespace-only text count as empty, so nothing is sent.
                if ("".equals(et_content.getText().toString().trim())) {
                    ToastUtil.show(this, "请输入内容");
                    return;
                }
                imgs2.clear();
                // Keeps only the part after the last '/', e.g. "a/b/123.jpg" becomes "123.jpg"; a
                // value with no '/' gives lastIndexOf -1, so substring(0) keeps it whole.
                for (int i = 0; i < imgs.size(); i++) {
                    imgs2.add(imgs.get(i).substring(imgs.get(i).lastIndexOf("/") + 1));
                }
                // The bare names and "," are handed to StringUtils.listToString to build the
                // "images" value.
                images = StringUtils.listToString(imgs2, ",");
                // The token is read again here so that a login completed in LoginActivity after
                // onCreate is used.
                sp = getSharedPreferences("Login", MODE_PRIVATE);
                token = sp.getString("token", "");
                // Without a token the login screen opens and nothing is published; the user has to
                // tap publish again after logging in.
                if ("".equals(token)) {
                    Intent login = new Intent();
                    login.setClass(this, LoginActivity.class);
                    startActivity(login);
                } else {
                    pubYueYou();
                }
                break;
            case R.id.ll_product:
                // Request code 5 returns product_name and product_id.
                intent.setClass(this, SelectProductAvtivity.class);
                startActivityForResult(intent, 5);
                break;
        }
    }

    private void pubYueYou() {
        // Longitude and latitude come from the "location" preferences and are sent as empty
        // strings when absent.
        HashMap<String, String> params = new HashMap<>();
        params.put("content", et_content.getText().toString().trim());
        params.put("images", images);
        params.put("token", token);
        params.put("longitude", getSharedPreferences("location", MODE_PRIVATE).getString("longitude", ""));
        params.put("latitude", getSharedPreferences("location", MODE_PRIVATE).getString("latitude", ""));
        params.put("footmark_id", footmark_id);
        params.put("product_id", product_id);
        // The error callback is empty, so a network failure leaves the screen open with no
        // message.
        VolleyUtils.getInstance().postJson(FootmarkEditActivity.this, Constants.FOOTMARK_PUT, params, new ResultCallBack() {
            @Override
            public void getErrorData(VolleyError error) {

            }

            @Override
            public void getStringData(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A "resultstatus" of "0" means the edit was saved; anything else only shows
                    // the server's "reason".
                    if ("0".equals(json.getString("resultstatus"))) {
                        // A non-"0" coinCount is shown as coins earned; the "reason" toast follows
                        // in either branch.
                        if (!"0".equals(json.getString("coinCount"))) {
                            ToastUtil.show(FootmarkEditActivity.this, "获得" + json.getString("coinCount") + "约游金");
                        } else {
                            ToastUtil.show(FootmarkEditActivity.this, json.getString("reason"));
                        }
                        ToastUtil.show(FootmarkEditActivity.this, json.getString("reason"));
                        Intent i = new Intent();
                        // RESULT_OK tells the caller the edit succeeded, and Event("1") is then
                        // posted on the EventBus for any subscriber to refresh.
                        setResult(RESULT_OK, i);
                        finish();
                        EventBus.getDefault().post(new Event("1"));
                    } else {
                        ToastUtil.show(FootmarkEditActivity.this, json.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the CHOOSE_PHOTO branch assigns this cursor.
        Cursor cursor = null;
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    depdate = data.getStringExtra("selected_rq");
                    tv_date.setText(depdate);
                }
                break;
            // This branch does not check resultCode; a cancelled capture gives null data, and the
            // exception it causes is caught below, so nothing is uploaded.
            case TAKE_PHOTO:
                try {
                    // ACTION_IMAGE_CAPTURE started without an output URI returns only a small
                    // bitmap in the "data" extra.
                    this.bitmap = (Bitmap) data.getExtras().get("data");
                    // A random UUID with its hyphens removed gives a 32-hex-character name, so
                    // each capture gets its own file.
                    String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                    FileUtil.saveBitmap(Environment.getExternalStorageDirectory().getPath()
                            + "/yueyouba/", uuid + ".jpg", bitmap);
                    picPath = Environment.getExternalStorageDirectory().getPath()
                            + "/yueyouba/" + uuid + ".jpg";
                    filePath = Environment.getExternalStorageDirectory().getPath()
                            + "/yueyouba/yueyouba/img/kindin" + uuid
                            + ".jpg";
                    // Writes a copy of picPath to filePath through ImageUtil.imageCompress with
                    // 80; the copy, not the raw file, is uploaded.
                    ImageUtil.imageCompress(80, picPath, filePath);
                    // The upload runs asynchronously, and the photo appears in the grid only after
                    // mHandler receives its URL.
                    uploadPhoto(filePath, Constants.COMMON_UPDATEPHOTO);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CHOOSE_PHOTO:
                try {
                    // Queries the DATA column to turn the picked content URI into a file path,
                    // reading the first row.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Uri mUri = UriUtil.geturi(data, this);
                    cursor = managedQuery(mUri, proj, null, null, null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    String path = cursor.getString(column_index);
                    String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ALPHA_8 is only a preference passed to the decoder for the returned bitmap.
                    options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    Bitmap image = BitmapFactory.decodeFile(path, options);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    String dir = Environment.getExternalStorageDirectory().getPath()
                            + "/yueyouba/yueyouba/img/kindin" + uuid + ".jpg";
                    // Two files are written: dir, named after the UUID, and filePath, named after
                    // the current millisecond time; the latter is the one uploaded.
                    filePath = Environment.getExternalStorageDirectory().getPath()
                            + "/yueyouba/img/" + System.currentTimeMillis() + ".jpg";
                    BitmapUtil.saveBitmap2(image, dir);
                    ImageUtil.imageCompress(80, dir, filePath);
                    uploadPhoto(filePath, Constants.COMMON_UPDATEPHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Request code 3 fills the departure city's name and its id.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getStringExtra("city");
                    tv_city_from.setText(address);
                    city_from = data.getStringExtra("cityId");
                }
                break;
            // Request code 4 fills the destination city's name and its id.
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getStringExtra("city");
                    tv_city_to.setText(address);
                    city_to = data.getStringExtra("cityId");
                }
                break;
            // Request code 5 stores the chosen product, whose id is sent on the next publish.
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    product_name = data.getStringExtra("product_name");
                    tv_product.setText(product_name);
                    product_id = data.getStringExtra("product_id");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call inflates a new popup and stores it in popupWindow, so every dismiss listener
     * closes whichever popup the field holds at that moment, which is the newest one.
     */
    private void updateSex() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.select_tourist_age, null);
        popupWindow = initPopuWindowFromBottom(view, tv_sex, false);

        ListView lv_age = (ListView) view.findViewById(R.id.lv_age);
        List<String> list = new ArrayList<String>();
        list.add("不限");
        list.add("男");
        list.add("女");
        lv_age.setAdapter(new AgeListAdapter(this, list));
        lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The code equals the list position: 0 for no preference, 1 for male, 2 for
                // female.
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


        // Cancel and confirm both only dismiss; a choice takes effect only when a list item is
        // tapped, so confirming without a tap keeps the previous value.
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void updateAge() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.select_tourist_age, null);
        // All four pickers reuse the select_tourist_age layout and pass tv_sex as the anchor view.
        popupWindow = initPopuWindowFromBottom(view, tv_sex, false);

        ListView lv_age = (ListView) view.findViewById(R.id.lv_age);
        List<String> list = new ArrayList<String>();
        list.add("不限");
        list.add("18-25");
        list.add("25-30");
        list.add("30-35");
        list.add("35-40");
        list.add("40以上");
        lv_age.setAdapter(new AgeListAdapter(this, list));
        lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ageCode equals the tapped position, 0 through 5, in list order.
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


        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void updateCount() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.select_tourist_age, null);
        popupWindow = initPopuWindowFromBottom(view, tv_sex, false);

        ListView lv_count = (ListView) view.findViewById(R.id.lv_age);
        final List<String> list = new ArrayList<String>();
        // The list holds "1" to "50", so position p shows and stores p + 1, e.g. position 0 gives
        // 1.
        for (int i = 1; i < 51; i++) {
            list.add(i + "");
        }
        lv_count.setAdapter(new AgeListAdapter(this, list));
        lv_count.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                tv_count.setText(list.get(position));
                // Every entry is a decimal string built above, so parseInt always succeeds here.
                peopleCount = Integer.parseInt(list.get(position));
                popupWindow.dismiss();
            }
        });


        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void updateFy() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.select_tourist_age, null);
        popupWindow = initPopuWindowFromBottom(view, tv_sex, false);

        ListView lv_fy = (ListView) view.findViewById(R.id.lv_age);
        List<String> list = new ArrayList<String>();
        list.add("免费");
        list.add("AA制");
        list.add("你买单");
        list.add("我买单");
        lv_fy.setAdapter(new AgeListAdapter(this, list));
        lv_fy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // fyCode is position + 1, giving 1 through 4 in list order.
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


        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 以multipart方式上传图片
     * name:file1
     * file:image.jpg
     */
    protected void uploadPhoto(final String picPath, final String remoteUrl) {
        // Each call starts its own thread, so several uploads can run at once and their URLs reach
        // imgs in the order the uploads finish, not the order the photos were taken.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpURLConnection httpURLConnection = null;
                FileInputStream fin = null;
                try {
                    URL url = new URL(remoteUrl);
                    httpURLConnection = (HttpURLConnection) url
                            .openConnection();
                    httpURLConnection.setDoInput(true);// 允许输入流
                    httpURLConnection.setDoOutput(true);// 允许输出流
                    httpURLConnection.setUseCaches(false);// 不允许使用缓存
                    // A POST whose Content-Type declares multipart/form-data with the same
                    // boundary the body writes below.
                    httpURLConnection.setRequestMethod("POST");// 请求方式
                    httpURLConnection.setRequestProperty("Connection",
                            "Keep-Alive");// 维持长连接
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    httpURLConnection.setRequestProperty("Content-Type",
                            "multipart/form-data;" + "boundary=" + boundary);

                    httpURLConnection.setRequestProperty("Accept", "image/gif,   image/x-xbitmap,   image/jpeg, image/jpg,"
                            + "image/png,   image/pjpeg,   application/vnd.ms-excel,   application/vnd.ms-powerpoint,   application/msword,"
                            + "   application/x-shockwave-flash,   application/x-quickviewplus,   */*");
                    OutputStream outputSteam = httpURLConnection
                            .getOutputStream();
                    DataOutputStream request = new DataOutputStream(
                            outputSteam);
                    // The body is "--*****\r\n", the Content-Disposition line for field file1, a
                    // blank line, the raw file bytes, then "\r\n--*****--\r\n" to close the single
                    // part.
                    request.writeBytes(twoHyphens + boundary + end);
                    request.writeBytes("Content-Disposition: form-data; name=\"file1\";"
                            + "filename=\"" + newName + "\"" + end);
                    request.writeBytes(end);
                    fin = new FileInputStream(picPath);
                    // Copies the file in chunks of up to 1024 bytes until read returns -1.
                    byte[] buf = new byte[1024];
                    int length;
                    while ((length = fin.read(buf)) != -1) {
                        request.write(buf, 0, length);
                    }
                    request.writeBytes(end);
                    request.writeBytes(twoHyphens + boundary + twoHyphens + end);
                    fin.close();
                    request.flush();
                    httpURLConnection.getContent().toString();

                    // The response stream is obtained through getContent and read one byte at a
                    // time, with each byte appended as a char.
                    InputStream in = (InputStream) httpURLConnection
                            .getContent();
                    StringBuffer response = new StringBuffer();
                    int ch;
                    while ((ch = in.read()) != -1) {
                        response.append((char) ch);
                    }
                    Log.i("Response", response.toString().trim());
                    request.close();
                    JSONObject json = new JSONObject(response.toString().trim());
                    // A status of "0" sends the "result" string to the UI thread as what 0; any
                    // other status sends what 1.
                    if ("0".equals(json.getString("resultstatus"))) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = json.getString("result");
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // Any exception, whether in I/O or in JSON parsing, is reported to the UI
                    // thread as what 1.
                    try {
                        Log.i("Response", "上传失败" + e);
                        mHandler.sendEmptyMessage(1);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    // Runs on every path, closing the file and disconnecting even after a failure.
                    try {
                        if (fin != null) {
                            fin.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void deleteItem(int pos) {
        imgs.remove(pos);
        mYueYouPubAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the user's products, only to decide whether the product row is shown.
     */
    private void productList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        VolleyUtils.getInstance().postJson(FootmarkEditActivity.this, Constants.PRODUCT_LIST, params, new ResultCallBack() {
            @Override
            public void getErrorData(VolleyError error) {

            }

            @Override
            public void getStringData(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A non-"0" status leaves lists empty, so the row ends up hidden.
                    if ("0".equals(json.getString("resultstatus"))) {
                        JSONArray products = json.getJSONArray("result");
                        if (products.length() != 0) {
                            for (int i = 0; i < products.length(); i++) {
                                ProductEntity productEntity = new ProductEntity();
                                productEntity.setProduct_id(products.getJSONObject(i).getString("product_id"));
                                productEntity.setProduct_name(products.getJSONObject(i).getString("product_name"));
                                lists.add(productEntity);
                            }
                        }

                    }
                    // The row is visible only when at least one product was returned.
                    if (lists.size() == 0) {
                        findViewById(R.id.ll_product).setVisibility(View.GONE);

                    } else {
                        findViewById(R.id.ll_product).setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the calendar's end date three months from today. For example, day 15 of month 11
     * gives endMonth 14, which wraps to 2 in the next year; February has at least 28 days, so the
     * result is "<year+1>-2-15".
     */
    public String getEndTime() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);

        int endMonth = month + 3;

        // Month 13 through 15 wrap to 1 through 3 of the following year.
        if (endMonth > 12) {
            endMonth = endMonth - 12;
            year = year + 1;
        }


        int endDate = getDaysOfMonth(year, endMonth);

        // If today's day does not exist in the target month, the date moves to the 1st of the
        // month after. For example, day 31 of month 3 targets month 6, which has 30 days, so the
        // result is "<year>-7-1".
        if (day > endDate) {
            return year + "-" + (endMonth + 1) + "-" + 1;
        } else {
            // Month and day are not zero-padded, e.g. "<year>-8-5".
            return year + "-" + endMonth + "-" + day;
        }

    }

    /**
     * 判断某年某月的天数
     */
    public int getDaysOfMonth(int year, int month) {
        // 31- and 30-day months are matched explicitly; every other value, including numbers
        // outside 1 to 12, falls to the February branch.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            return 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            return 30;
        } else {
            //判断闰年
            if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. For
                // example, 2000 gives 29 and 1900 gives 28.
                return 29;
            } else {
                return 28;
            }
        }
    }
}
