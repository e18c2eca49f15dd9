/*
 * Lets the user edit an existing post carried in the intent as a YueYouEntity. onCreate copies its
 * cities, date, sex, age, head count, cost type, text and photos into fields and views. Each later
 * tap either opens a chooser activity, whose answer returns through onActivityResult, or a bottom
 * popup list that writes a numeric code. Photos are captured or picked, compressed to a file and
 * uploaded on a worker thread, and the string the server returns reaches the grid through
 * mHandler. Saving checks every code against its unset sentinel, re-reads the login token and
 * posts all values with the post's rendezvous_id, finishing with RESULT_OK on success.
 */
package com.velvenia.yueyouba.yueyou.activity;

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
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;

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
 * Serves as the click listener for every tappable view it binds, and as the IDeleteYueYouPic
 * callback that the grid adapter receives for removing a photo.
 */
public class YueYouEditActivity extends BaseActivity implements View.OnClickListener, IDeleteYueYouPic {
    private TextView tv_city_from, tv_city_to, tv_date, tv_sex, tv_age, tv_count, tv_fy, tv_product;
    private EditText et_content;
    private TextView tv_public;
    private PopupWindow popupWindow;
    private MyGridView gv_yueyou;
    /**
     * imgs holds the photo strings the grid shows. imageNames is rebuilt from imgs on each save,
     * keeping only the last path segment of each entry.
     */
    private List<String> imgs, imageNames;
    /**
     * Scratch state for the latest camera shot: the thumbnail bitmap, its first saved copy, and
     * filePath, the compressed file that is uploaded (the album branch reuses filePath).
     */
    private Bitmap bitmap;
    private String picPath;
    private String filePath;
    private WindowManager wm;
    private YueYouPubAdapter mYueYouPubAdapter;
    private LinearLayout ll_product;

    /**
     * depdate, ageCode, sex and fyCode start at sentinels (empty, 6, 3 and 5) that mean nothing
     * has been chosen. The save branch of onClick rejects any field still holding its sentinel,
     * and it rejects peopleCount at 0 the same way.
     */
    private String depdate = "";
    private int ageCode = 6;
    private int sex = 3;
    // 1免费
    // 2AA制
    // 3你买单
    // 4我买单
    private int fyCode = 5;
    private int peopleCount = 0;
    /**
     * Request codes 1 and 2 share onActivityResult's switch with the literal codes 0 (date), 3
     * (departure city), 4 (destination city) and 5 (product), so all six must stay distinct.
     */
    private final int TAKE_PHOTO = 1;// 拍照
    private final int CHOOSE_PHOTO = 2;// 相册选择
    private String city_from = "";
    private String city_to = "";
    /**
     * product_id stays null until a product is chosen; pubYueYou then sends an empty string
     * instead.
     */
    private String product_id, product_name;
    /**
     * Line end, dash prefix and boundary that uploadPhoto uses to frame its single multipart part.
     * The boundary must match the one declared in the Content-Type header.
     */
    private String end = "\r\n";
    private String twoHyphens = "--";
    private String boundary = "*****";
    /**
     * Filename sent in the part header for every upload, whatever the local file is called.
     */
    private String newName = "image.jpg";
    private String imageUrl = "";

    /**
     * Comma-joined image names, built at save time and sent as the images parameter.
     */
    private String images = "";
    private List<ProductEntity> lists;

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there. The upload worker posts what 0 with the server's result string; it
     * is appended to imgs and the adapter is refreshed here, because views may only be touched
     * from the main thread.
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
    private SharedPreferences sp;
    private String token = "";
    private YueYouEntity yueYouEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue_you_public);
        // The entity must be in the intent and loaded before initView, which builds the grid from
        // its photo list. A missing extra gives null, and the next line then throws.
        yueYouEntity = (YueYouEntity) getIntent().getSerializableExtra("yueYouEntity");
        yueYouEntity.getRendezvous_id().toString();
        // The token read here is the one productList sends. onClick reads it again at save time.
        sp = getSharedPreferences("Login", MODE_PRIVATE);
        token = sp.getString("token","");
        wm = getWindowManager();
        // imgs gets a fresh list here, but initView then replaces it with the entity's photo list.
        imgs = new ArrayList<>();
        imageNames = new ArrayList<>();
        lists = new ArrayList<>();
        initView();
        // productList runs after initView because its callback shows or hides the product row.
        productList();
        tv_city_from.setText(yueYouEntity.getDeparture());
        city_from = yueYouEntity.getCity_from();
        tv_city_to.setText(yueYouEntity.getDestination());
        city_to = yueYouEntity.getCity_to();
        tv_date.setText(yueYouEntity.getDeparture_date());
        depdate = yueYouEntity.getDeparture_date();
        // Maps the stored range string to a code and a label. A value outside "0"–"2" leaves sex
        // at the sentinel 3 and the label untouched, so the user must pick again before saving.
        if("0".equals(yueYouEntity.getSex_range())){
            sex = 0;
            tv_sex.setText("不限");
        }else if("1".equals(yueYouEntity.getSex_range())){
            sex = 1;
            tv_sex.setText("男");
        }else if("2".equals(yueYouEntity.getSex_range())){
            sex = 2;
            tv_sex.setText("女");
        }
        // Same mapping for age: "0"–"5" become ageCode 0–5. Any other value keeps the sentinel 6.
        if("0".equals(yueYouEntity.getAge_range())){
            ageCode = 0;
            tv_age.setText("不限");
        }else if("1".equals(yueYouEntity.getAge_range())){
            ageCode = 1;
            tv_age.setText("18-25");
        }else if("2".equals(yueYouEntity.getAge_range())){
            ageCode = 2;
            tv_age.setText("25-30");
        }else if("3".equals(yueYouEntity.getAge_range())){
            ageCode = 3;
            tv_age.setText("30-35");
        }else if("4".equals(yueYouEntity.getAge_range())){
            ageCode = 4;
            tv_age.setText("35-40");
        }else if("5".equals(yueYouEntity.getAge_range())){
            ageCode = 5;
            tv_age.setText("40以上");
        }
        tv_count.setText(yueYouEntity.getNumber_range());
        // number_range must be a decimal integer string, or parseInt throws here. For example, "4"
        // gives peopleCount 4, which passes the save check because it is non-zero.
        peopleCount = Integer.parseInt(yueYouEntity.getNumber_range());
        // Stored cost codes "1"–"4" map straight to fyCode 1–4. Anything else keeps the sentinel
        // 5.
        if("1".equals(yueYouEntity.getCost_explain())){
            fyCode = 1;
            tv_fy.setText("免费");
        }else if("2".equals(yueYouEntity.getCost_explain())){
            fyCode = 2;
            tv_fy.setText("AA制");
        }else if("3".equals(yueYouEntity.getCost_explain())){
            fyCode = 3;
            tv_fy.setText("你买单");
        }else if("4".equals(yueYouEntity.getCost_explain())){
            fyCode = 4;
            tv_fy.setText("我买单");
        }
        et_content.setText(yueYouEntity.getContent());
    }

    /**
     * Binds views and listeners. It must run after yueYouEntity is set, because the grid adapter
     * is built on the entity's photo list.
     */
    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("编辑约游");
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

        // From here imgs is the entity's photo list, and that list is what the adapter receives.
        // mHandler adds to it and deleteItem removes from it, each followed by
        // notifyDataSetChanged.
        imgs = yueYouEntity.getPhotos();
        gv_yueyou = (MyGridView) findViewById(R.id.gv_yueyou);
        mYueYouPubAdapter = new YueYouPubAdapter(this, imgs, wm, this);
        gv_yueyou.setAdapter(mYueYouPubAdapter);
        findViewById(R.id.rl_xiangji).setOnClickListener(this);
        findViewById(R.id.rl_xiangce).setOnClickListener(this);

        tv_public = (TextView) findViewById(R.id.tv_public);
        // The publish button is relabelled for saving an edit.
        tv_public.setText("保存");
        tv_public.setOnClickListener(this);

        tv_product = (TextView) findViewById(R.id.tv_product);
        findViewById(R.id.ll_product).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One fresh Intent is shared by the branches that launch another activity; each branch
        // sets its own target class.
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
            // The date picker spans today through getEndTime, about three months ahead. count is
            // DateUtils' month count between those two dates. The chosen date comes back as
            // selected_rq under request code 0.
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
            case R.id.rl_xiangji:
                // The limit of six is checked against imgs. A photo whose upload is still running
                // has not been added yet, so it is not counted.
                if (imgs.size() < 6) {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TAKE_PHOTO);
                } else {
                    ToastUtil.show(YueYouEditActivity.this, "最多上传6张图片");
                }
                break;
            case R.id.rl_xiangce:
                if (imgs.size() < 6) {
                    Intent album = new Intent();
                    album.setAction(Intent.ACTION_PICK);
                    album.setType("image/*");
                    startActivityForResult(album, CHOOSE_PHOTO);
                } else {
                    ToastUtil.show(YueYouEditActivity.this, "最多上传6张图片");
                }
                break;
            case R.id.tv_public:
                // Checks run in form order and stop at the first missing value with a toast, so
                // each tap shows only one prompt.
                if ("".equals(city_from)) {
                    ToastUtil.show(YueYouEditActivity.this, "请选择出发地");
                    return;
                }
                if ("".equals(city_to)) {
                    ToastUtil.show(YueYouEditActivity.this, "请选择目的地");
                    return;
                }
                if ("".equals(depdate)) {
                    ToastUtil.show(YueYouEditActivity.this, "请选择日期");
                    return;
                }
                if (sex == 3) {
                    ToastUtil.show(YueYouEditActivity.this, "请选择性别");
                    return;
                }
                if (ageCode == 6) {
                    ToastUtil.show(YueYouEditActivity.this, "请选择年龄");
                    return;
                }
                if (peopleCount == 0) {
                    ToastUtil.show(YueYouEditActivity.this, "请选择人数");
                    return;
                }
                if (fyCode == 5) {
                    ToastUtil.show(YueYouEditActivity.this, "请选择费用类型");
                    return;
                }
                if ("".equals(et_content.getText().toString().trim())) {
                    ToastUtil.show(YueYouEditActivity.this, "请输入约游内容");
                    return;
                }
                // 重新点击时不重复累加图片名
                imageNames.clear();
                // Keeps only the text after the last '/', so "a/b/c.jpg" gives "c.jpg". A string
                // with no '/' has lastIndexOf -1, so the whole string is kept.
                for (int i = 0; i < imgs.size(); i++) {
                    imageNames.add(imgs.get(i).substring(imgs.get(i).lastIndexOf("/") + 1));
                }
                images = StringUtils.listToString(imageNames, ",");
                // The token is read again so a login made from this screen counts. Without one,
                // the user is sent to LoginActivity and must tap save again afterwards.
                sp = getSharedPreferences("Login", MODE_PRIVATE);
                token = sp.getString("token","");
                if("".equals(token)){
                    intent.setClass(YueYouEditActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    pubYueYou();
                }
                break;
            case R.id.ll_product:
                intent.setClass(this, SelectProductAvtivity.class);
                startActivityForResult(intent, 5);
                break;
        }
    }

    /**
     * 发布约游
     */
    private void pubYueYou() {
        // Every value is sent as a string; int codes are concatenated with "", so fyCode 2 becomes
        // "2". rendezvous_id is taken from the entity being edited.
        HashMap<String, String> map = new HashMap<>();
        map.put("city_to", city_to);
        map.put("city_from", city_from);
        map.put("depdate", depdate);
        map.put("sex", sex + "");
        map.put("age", ageCode + "");
        map.put("count", peopleCount + "");
        map.put("costtype", fyCode + "");
        map.put("content", et_content.getText().toString().trim());
        map.put("images", images);// 上传成功后，获得的图片名(多个使用,号分割)，不上传图片则此参数为空
        map.put("product_id", product_id == null ? "" : product_id);// 不上传产品id则传空字符串
        map.put("token", token);
        // Coordinates come from the location preferences file and are sent empty if they were
        // never stored.
        map.put("longitude",getSharedPreferences("location",MODE_PRIVATE).getString("longitude",""));
        map.put("latitude",getSharedPreferences("location",MODE_PRIVATE).getString("latitude",""));
        map.put("rendezvous_id",yueYouEntity.getRendezvous_id());

        VolleyUtils.getInstance().postJson(this, Constants.YUEYOU_PUT, map, new ResultCallBack() {
            @Override
            public void getStringData(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // On status "0", a non-zero coinCount is toasted as coins earned; otherwise
                    // the server's reason is shown. Either way the activity then sets RESULT_OK
                    // and finishes.
                    if ("0".equals(jsonObject.getString("resultstatus"))) {
                        // A missing coinCount or reason key throws JSONException, which is caught
                        // below, so the screen stays open.
                        if(!"0".equals(jsonObject.getString("coinCount"))){
                            ToastUtil.show(YueYouEditActivity.this,"获得"+jsonObject.getString("coinCount")+"约游金");
                        }else{
                            ToastUtil.show(YueYouEditActivity.this, jsonObject.getString("reason"));
                        }
                        Intent intent = new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        // Any other status leaves the form as it is, so the user can correct it
                        // and save again.
                        ToastUtil.show(YueYouEditActivity.this, jsonObject.getString("reason"));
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

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes route each result: 0 is the date, 1 the camera, 2 the album, 3 and 4 the
        // cities, 5 the product. Only 0, 3, 4 and 5 check RESULT_OK. In the photo branches, null
        // data throws inside the try block and nothing is uploaded.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    depdate = data.getStringExtra("selected_rq");
                    tv_date.setText(depdate);
                }
                break;
            case TAKE_PHOTO:
                try {
                    // Without EXTRA_OUTPUT, the camera returns only a small thumbnail in the
                    // "data" extra, and that thumbnail is what gets saved.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    UUID uuid = UUID.randomUUID();
                    String str = uuid.toString();
                    // Removing the hyphens leaves the UUID's 32 hex digits as a unique file name.
                    String uuidstr = str.replaceAll("-", "");
                    FileUtil.saveBitmap(Environment.getExternalStorageDirectory().getPath() + "/yueyouba/", uuidstr + ".jpg", bitmap);
                    picPath = Environment.getExternalStorageDirectory().getPath() + "/yueyouba/" + uuidstr + ".jpg";
                    filePath = Environment.getExternalStorageDirectory().getPath() + "/yueyouba/yueyouba/img/kindin" + uuidstr + ".jpg";
                    // ImageUtil.imageCompress reads picPath and writes filePath, and filePath is
                    // the file uploaded.
                    ImageUtil.imageCompress(80, picPath, filePath);
                    uploadPhoto(filePath, Constants.COMMON_UPDATEPHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CHOOSE_PHOTO:
                try {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // UriUtil turns the result intent into a Uri. Querying its DATA column yields
                    // the file path of the picked image.
                    Uri uri = UriUtil.geturi(data, this);
                    // Get the cursor
                    Cursor cursor = this.managedQuery(uri, filePathColumn, null, null, null);
                    // Move to first row
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // The cursor must be moved to its first row before reading. An empty cursor
                    // makes getString throw, which the catch below absorbs.
                    cursor.moveToFirst();
                    String pathNm = cursor.getString(column_index);
                    UUID uuid = UUID.randomUUID();
                    String str = uuid.toString();
                    String uuidstr = str.replaceAll("-", "");
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // ALPHA_8 is the requested decode config; BitmapFactory treats
                    // inPreferredConfig only as a hint.
                    opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    Bitmap bm = BitmapFactory.decodeFile(pathNm, opts);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 压缩位数
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // The decoded bitmap is written to prepath, then compressed into filePath,
                    // named by the current time in milliseconds. filePath is what uploadPhoto
                    // sends.
                    String prepath = Environment.getExternalStorageDirectory().getPath() + "/yueyouba/yueyouba/img/kindin" + uuidstr + ".jpg";
                    filePath = Environment.getExternalStorageDirectory().getPath() + "/yueyouba/img/" + System.currentTimeMillis() + ".jpg";
                    BitmapUtil.saveBitmap2(bm, prepath);
                    ImageUtil.imageCompress(80, prepath, filePath);
                    uploadPhoto(filePath, Constants.COMMON_UPDATEPHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    String cityname = data.getStringExtra("city");
                    // The label shows the city name, but city_from keeps the cityId, which is the
                    // value sent on save.
                    tv_city_from.setText(cityname);
                    city_from = data.getStringExtra("cityId");
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    String cityname = data.getStringExtra("city");
                    tv_city_to.setText(cityname);
                    city_to = data.getStringExtra("cityId");
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    // The name is only displayed; product_id is what pubYueYou sends.
                    product_name = data.getStringExtra("product_name");
                    tv_product.setText(product_name);
                    product_id = data.getStringExtra("product_id");
                }
                break;
        }
    }

    /**
     * Shows a bottom popup with three choices. Tapping one sets the label and code at once and
     * closes the popup, so confirm and cancel only close it and never undo a choice. Positions 0,
     * 1 and 2 become sex 0, 1 and 2, the same codes onCreate reads.
     */
    private void updateSex() {
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age, null);
        // The popup is kept in a field so the listeners below can dismiss it. Opening another
        // chooser replaces it.
        popupWindow = initPopuWindowFromBottom(customView, tv_sex, false);
        ListView lv_age = (ListView) customView.findViewById(R.id.lv_age);
        List<String> list = new ArrayList<>();
        list.add("不限");
        list.add("男");
        list.add("女");
        lv_age.setAdapter(new AgeListAdapter(this, list));
        lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                }
            }
        });
        TextView tv_cancel = (TextView) customView.findViewById(R.id.cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View tv_confirm = customView.findViewById(R.id.confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Same popup flow with six entries, where the list position equals ageCode. For example,
     * tapping "30-35" at position 3 stores 3, which onCreate maps back to that label.
     */
    private void updateAge() {
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age, null);
        popupWindow = initPopuWindowFromBottom(customView, tv_sex, false);
        ListView lv_age = (ListView) customView.findViewById(R.id.lv_age);
        List<String> list = new ArrayList<>();
        list.add("不限");
        list.add("18-25");
        list.add("25-30");
        list.add("30-35");
        list.add("35-40");
        list.add("40以上");
        lv_age.setAdapter(new AgeListAdapter(this, list));
        lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                }
            }
        });
        TextView tv_cancel = (TextView) customView.findViewById(R.id.cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View tv_confirm = customView.findViewById(R.id.confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Offers head counts 1 to 50. The code is parsed from the tapped text, so position 0 gives 1
     * and position 49 gives 50; the sentinel 0 can never be chosen here.
     */
    private void updateCount() {
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age, null);
        popupWindow = initPopuWindowFromBottom(customView, tv_sex, false);
        ListView lv_age = (ListView) customView.findViewById(R.id.lv_age);
        // The list is final so the item listener can read the tapped entry.
        final List<String> list = new ArrayList<>();
        for (int i = 1; i < 51; i++) {
            list.add(i + "");
        }
        lv_age.setAdapter(new AgeListAdapter(this, list));
        lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_count.setText(list.get(position));
                peopleCount = Integer.parseInt(list.get(position));
                popupWindow.dismiss();

            }
        });
        TextView tv_cancel = (TextView) customView.findViewById(R.id.cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View tv_confirm = customView.findViewById(R.id.confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Cost codes are one more than the list position: position 1, "AA制", stores 2. This matches
     * the 1–4 codes onCreate reads and leaves 5 meaning unset.
     */
    private void updateFy() {
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age, null);
        popupWindow = initPopuWindowFromBottom(customView, tv_sex, false);
        ListView lv_age = (ListView) customView.findViewById(R.id.lv_age);
        List<String> list = new ArrayList<>();
        list.add("免费");
        list.add("AA制");
        list.add("你买单");
        list.add("我买单");
        lv_age.setAdapter(new AgeListAdapter(this, list));
        lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                }
            }
        });
        TextView tv_cancel = (TextView) customView.findViewById(R.id.cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View tv_confirm = customView.findViewById(R.id.confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Performs the POST on a new thread, since network calls are not allowed on the main thread.
     * The picPath parameter shadows the field of the same name and names the file sent as the part
     * body. Only a status of "0" passes the result string to mHandler; every failure is just
     * logged, and no photo appears.
     */
    protected void uploadPhoto(final String picPath, final String remoteUrl) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 服务器端的URL地址
                    URL url = new URL(remoteUrl);
                    // 获得连接
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    // POST方法
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    // This boundary and the one written into the body must be identical for the
                    // server to split out the part.
                    httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    httpURLConnection.setRequestProperty("Accept", "image/gif,   image/x-xbitmap,   image/jpeg, image/jpg,image/png,   image/pjpeg,   application/vnd.ms-excel,   application/vnd.ms-powerpoint,   application/msword,   application/x-shockwave-flash,   application/x-quickviewplus,   */*");
                    // 设置DataOutputStream
                    OutputStream os = httpURLConnection.getOutputStream();
                    DataOutputStream ds = new DataOutputStream(os);
                    // Body layout: --boundary, a part header naming field file1 with filename
                    // newName, a blank line, the raw file bytes, a line end, then --boundary-- to
                    // close the body.
                    ds.writeBytes(twoHyphens + boundary + end);
                    ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + newName + "\"" + end);
                    ds.writeBytes(end);
                    // 取得文件的FileInputStream
                    FileInputStream fStream = new FileInputStream(picPath);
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

                    fStream.close();
                    // The body must be fully written and flushed before the response is requested.
                    ds.flush();

                    /*
                     * 取得Response内容
					 */
                    httpURLConnection.getContent().toString();
                    InputStream is = (InputStream) httpURLConnection.getContent();
                    int ch;
                    StringBuffer sb = new StringBuffer();
                    // Reads the reply one byte at a time, appending each byte as a char.
                    while ((ch = is.read()) != -1) {
                        sb.append((char) ch);
                    }
                    Log.i("Response", sb.toString().trim());
                    ds.close();
                    is.close();
                    httpURLConnection.disconnect();

                    // Expects a JSON object with resultstatus and, on success, a result string.
                    // That string is what imgs collects and what save later cuts down to its last
                    // path segment.
                    JSONObject jsonObject = new JSONObject(sb.toString().trim());
                    if ("0".equals(jsonObject.getString("resultstatus"))) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = jsonObject.getString("result");
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    try {
                        Log.i("Response", "上传失败" + e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        });
        thread.start();
    }

    /**
     * The grid adapter calls this through IDeleteYueYouPic with the tapped index. It removes that
     * entry from imgs, the list the adapter was built with, then refreshes the grid. The position
     * must lie within imgs, or remove throws.
     */
    @Override
    public void deleteItem(int position) {
        imgs.remove(position);
        mYueYouPubAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the user's products using the token read in onCreate. Each entry of the result array
     * becomes a ProductEntity in lists.
     */
    private void productList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);

        VolleyUtils.getInstance().postJson(this, Constants.PRODUCT_LIST, map, new ResultCallBack() {
            @Override
            public void getStringData(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if ("0".equals(jsonObject.getString("resultstatus"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ProductEntity productEntity = new ProductEntity();
                                productEntity.setProduct_id(jsonArray.getJSONObject(i).getString("product_id"));
                                productEntity.setProduct_name(jsonArray.getJSONObject(i).getString("product_name"));
                                lists.add(productEntity);
                            }
                        }
                    }
                    // The product row is shown only when lists ends up non-empty, so a failed
                    // status or an empty array hides it.
                    if (lists.size() == 0) {
                        findViewById(R.id.ll_product).setVisibility(View.GONE);
                    } else {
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

    /**
     * Returns the date three months from today as year-month-day without zero padding. If that day
     * does not exist in the target month, it rolls to the 1st of the next month. For example,
     * month 11, day 30 becomes month 2 of the next year; 30 exceeds February's 28 or 29, so the
     * result is next year-3-1.
     */
    public String getEndTime() {
        Calendar ca = Calendar.getInstance();
        int mYear = ca.get(Calendar.YEAR);
        // Calendar months are 0-based, hence the +1 to get the 1–12 range that getDaysOfMonth
        // expects.
        int mMonth = ca.get(Calendar.MONTH) + 1;
        int mDay = ca.get(Calendar.DAY_OF_MONTH);
        String endTime = "";

        mMonth = mMonth + 3;
        // A month past 12 wraps into the next year: 10 + 3 = 13 becomes month 1 of year + 1.
        if (mMonth > 12) {
            mMonth = mMonth - 12;
            mYear = mYear + 1;
        }
        int days = getDaysOfMonth(mYear, mMonth);
        if (mDay > days) {
            endTime = mYear + "-" + (mMonth + 1) + "-" + 1;
        } else {
            endTime = mYear + "-" + mMonth + "-" + mDay;
        }
        return endTime;
    }

    /**
     * @param year  年
     * @param month 月
     * @return 每月最大日期
     */
    public int getDaysOfMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                // Gregorian leap rule: a year divisible by 4 but not by 100, or divisible by 400,
                // is a leap year. So 2000 gives 29 and 1900 gives 28. Any month outside 1–12 also
                // falls into this branch.
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    return 29;
                } else {
                    return 28;
                }
        }
    }
}
