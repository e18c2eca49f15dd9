/*
 * Shows a pull-to-refresh list of rendezvous entries for the member id passed in the launching
 * intent, loading them from the server one page at a time. onCreate builds the views and requests
 * page 0; pulling down resets to page 0 and pulling up asks for the next page, both through
 * initData. Each response is parsed into YueYouEntity objects in the shared products list, which
 * the adapter shows after notifyDataSetChanged. The page field holds the last requested page and
 * is stepped back when a request for a later page fails.
 */
package com.velvenia.yueyouba.author.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.refresh.PullToRefreshBase;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.NetworkUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.adapter.YueYouListAdapter;
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listView;

    private WindowManager wm;

    private YueYouListAdapter mYueYouListAdapter;

    /**
     * Backing list shared with mYueYouListAdapter; initData's callback clears or appends to it, so
     * the adapter must be notified after each change.
     */
    private List<YueYouEntity> products;

    private String member_id = "";

    /**
     * Zero-based index of the most recently requested page; a response for page 0 resets the list
     * instead of appending.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_list);
        // The list must exist before initView, because the adapter is built on this same instance.
        products = new ArrayList<YueYouEntity>();
        wm = this.getWindowManager();
        // Read before initData so the first request carries the member id.
        member_id = getIntent().getStringExtra("member_id");
        initView();
        initData(page);
    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView toptitle = (TextView) findViewById(R.id.title_name);
        toptitle.setVisibility(View.VISIBLE);
        toptitle.setText("约游动态");

        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("新增");
        tvRight.setTextColor(getResources().getColor(R.color.main_color));
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        mYueYouListAdapter = new YueYouListAdapter(DynamicListActivity.this, products, wm, "1");
        listView.setAdapter(mYueYouListAdapter);
        // BOTH enables pull-down and pull-up gestures, which reach the two callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable(DynamicListActivity.this)) {
                    // Resetting to 0 makes the response handler clear products, so the list is
                    // replaced rather than extended.
                    page = 0;
                    initData(page);
                } else {
                    // With no network no request is sent; the refresh indicator is closed after
                    // 500 ms and page is left unchanged.
                    listView.postDelayed(new Runnable() {
                        public void run() {
                            listView.onRefreshComplete();
                            Toast.makeText(DynamicListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable(DynamicListActivity.this)) {
                    // Advanced before the request; if it fails, getErrorData steps it back.
                    // Example: page 2 becomes 3, an error returns it to 2, and the next pull-up
                    // asks for 3 again.
                    page++;
                    initData(page);
                } else {
                    listView.postDelayed(new Runnable() {
                        public void run() {
                            listView.onRefreshComplete();
                            Toast.makeText(DynamicListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Posts the list request for the given page and fills products from the reply. The parameter
     * shadows the page field, so inside the callbacks the bare name is the page captured at call
     * time, not the field's current value.
     */
    private void initData(final int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("sortby", "1");
        // The filter values are sent as empty strings; only page, sortby and member_id carry
        // values.
        params.put("city_from", "");
        params.put("city_to", "");
        params.put("depdate_from", "");
        params.put("depdate_to", "");
        params.put("sex", "");
        params.put("age_from", "");
        params.put("age_to", "");
        params.put("longitude", "");
        params.put("latitude", "");
        params.put("member_id", member_id);
        VolleyUtils.getInstance().postStringRequest(this, Constants.SERVER_IP + Constants.YUEYOU_LIST, params,
                new ResultCallBack() {
                    @Override
                    public void getStringData(String str) {
                        // The first page replaces the list; later pages are added after the
                        // entries already loaded.
                        if (page == 0) {
                            products.clear();
                        }
                        JSONObject object;
                        try {
                            object = new JSONObject(str);
                            JSONArray array = object.getJSONArray("result");
                            if (array.length() != 0) {
                                for (int i = 0; i < array.length(); i++) {

                                    YueYouEntity entity = new YueYouEntity();

                                    // getString and getJSONArray throw JSONException when a key is
                                    // missing, which jumps to the catch; entities added before the
                                    // failing one stay in the list.
                                    entity.setBrowsing_amount(array.getJSONObject(i).getString("browsing_amount"));
                                    entity.setContent(array.getJSONObject(i).getString("content"));
                                    entity.setCreate_time(array.getJSONObject(i).getString("create_time"));
                                    entity.setDeparture(array.getJSONObject(i).getString("departure"));
                                    entity.setDeparture_date(array.getJSONObject(i).getString("departure_date"));
                                    entity.setDestination(array.getJSONObject(i).getString("destination"));
                                    entity.setEntry_amount(array.getJSONObject(i).getString("entry_amount"));
                                    entity.setRendezvous_id(array.getJSONObject(i).getString("rendezvous_id"));
                                    entity.setMember_age(array.getJSONObject(i).getString("member_age"));
                                    entity.setMember_id(array.getJSONObject(i).getString("member_id"));
                                    entity.setMember_level(array.getJSONObject(i).getString("member_level"));
                                    entity.setMember_nickname(array.getJSONObject(i).getString("member_nickname"));
                                    entity.setMember_pic(array.getJSONObject(i).getString("member_pic"));
                                    entity.setMember_property(array.getJSONObject(i).getString("member_property"));
                                    entity.setMember_sex(array.getJSONObject(i).getString("member_sex"));

                                    // Fresh lists per entity, so no two entries share photo lists.
                                    List<String> photos_thumbnail = new ArrayList<String>();
                                    List<String> photos = new ArrayList<String>();

                                    JSONArray thumbnailArray = array.getJSONObject(i).getJSONArray("photos_thumbnail");
                                    if (thumbnailArray.length() != 0) {
                                        for (int j = 0; j < thumbnailArray.length(); j++) {
                                            photos_thumbnail.add(thumbnailArray.getString(j));
                                        }
                                    }
                                    entity.setPhotos_thumbnail(photos_thumbnail);

                                    JSONArray photoArray = array.getJSONObject(i).getJSONArray("photos");
                                    if (photoArray.length() != 0) {
                                        for (int k = 0; k < photoArray.length(); k++) {
                                            photos.add(photoArray.getString(k));
                                        }
                                    }

                                    entity.setPhotos(photos);

                                    products.add(entity);
                                }

                            } else {
                                // An empty page 0 leaves the list cleared without a message; an
                                // empty later page shows a toast.
                                if (page != 0) {
                                    ToastUtil.show(DynamicListActivity.this, "没有更多数据");
                                }
                            }
                            // The refresh indicator is ended and the adapter notified after both a
                            // successful parse and a parse failure, so the list does not stay in
                            // the refreshing state once a response arrives.
                            listView.onRefreshComplete();
                            mYueYouListAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listView.onRefreshComplete();
                            mYueYouListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void getErrorData(VolleyError error) {
                        listView.onRefreshComplete();
                        Toast.makeText(DynamicListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                        // Only later pages are rolled back; the qualified this.page targets the
                        // field, because the bare name is the captured request page. Page 0 stays
                        // 0.
                        if (page != 0) {
                            DynamicListActivity.this.page--;
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Only the back button is acted on, and it finishes the activity.
        switch (v.getId()) {
            case R.id.rl_back: {
                this.finish();
            }
            break;
            default:
                break;
        }
    }

}
