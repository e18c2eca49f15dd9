/*
 * Lists the user's favourited rendezvous posts and removes one on request. A single
 * CollectListAdapter is built at startup over the products list, and the activity passes itself to
 * it as the ICollectCanael callback. Each load clears and refills that same list, then notifies
 * the adapter. Loading posts page 1 with the saved token to the favourites endpoint and copies
 * each entry's fields and both photo arrays into a YueYouEntity by hand. cancelCollect posts a
 * rendezvous id to the delete endpoint; it reloads on a "0" status and otherwise toasts the
 * server's reason.
 */
package com.velvenia.yueyouba.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.mine.ICollectCanael;
import com.velvenia.yueyouba.mine.adapter.CollectListAdapter;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListActivity extends BaseActivity implements View.OnClickListener, ICollectCanael {

    private PullToRefreshListView listView;

    private CollectListAdapter mCollectListAdapter;

    /**
     * Created once in onCreate and never reassigned. Reloads only clear and refill it, so the list
     * object handed to the adapter is the one that changes.
     */
    private List<YueYouEntity> products;

    private WindowManager wm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
        products = new ArrayList<>();
        wm = getWindowManager();
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("收藏");
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        TextView rightTitle = findViewById(R.id.tv_right);
        rightTitle.setText("新增");
        rightTitle.setTextColor(getResources().getColor(R.color.main_color));
        listView = findViewById(R.id.listView);
        // Built before any data arrives, so the list starts with no rows. The "1" argument and
        // this activity, as the ICollectCanael, are passed straight to the adapter.
        mCollectListAdapter = new CollectListAdapter(CollectListActivity.this, products, wm, this, "1");
        listView.setAdapter(mCollectListAdapter);

    }

    /**
     * Fetches only the first page and starts from an empty list on every call. A reload after a
     * removal therefore shows the server's current first page instead of editing the old rows.
     */
    private void initData() {
        String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("token", token);
        VolleyUtils.getInstance().postJson(CollectListActivity.this, Constants.FAVOURITE_LIST, map, new ResultCallBack() {
            @Override
            public void getStringData(String data) {
                // Clearing happens before parsing, so a reply that fails to parse leaves either no
                // items or only those read before the failure, never a copy of the previous load.
                products.clear();
                try {
                    JSONObject jsonAccount = new JSONObject(data);
                    JSONArray jsonArray = jsonAccount.getJSONArray("result");
                    // A non-empty array hides the placeholder and shows the list, and an empty
                    // array does the reverse. Either way the adapter is notified below, so rows
                    // from the last load are removed.
                    if (jsonArray.length() != 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Each getString or getJSONArray throws JSONException when its key is
                        // missing, which ends the loop. Entries already added stay in products.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            YueYouEntity product = new YueYouEntity();
                            product.setBrowsing_amount(jsonArray.getJSONObject(i).getString("browsing_amount"));
                            product.setContent(jsonArray.getJSONObject(i).getString("content"));
                            product.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
                            product.setDeparture(jsonArray.getJSONObject(i).getString("departure"));
                            product.setDeparture_date(jsonArray.getJSONObject(i).getString("departure_date"));
                            product.setDestination(jsonArray.getJSONObject(i).getString("destination"));
                            product.setEntry_amount(jsonArray.getJSONObject(i).getString("entry_amount"));
                            product.setRendezvous_id(jsonArray.getJSONObject(i).getString("rendezvous_id"));
                            product.setMember_age(jsonArray.getJSONObject(i).getString("member_age"));
                            product.setMember_id(jsonArray.getJSONObject(i).getString("member_id"));
                            product.setMember_level(jsonArray.getJSONObject(i).getString("member_level"));
                            product.setMember_nickname(jsonArray.getJSONObject(i).getString("member_nickname"));
                            product.setMember_pic(jsonArray.getJSONObject(i).getString("member_pic"));
                            product.setMember_property(jsonArray.getJSONObject(i).getString("member_property"));
                            product.setMember_sex(jsonArray.getJSONObject(i).getString("member_sex"));
                            List<String> picSmallList = new ArrayList<>();
                            List<String> picbigList = new ArrayList<>();
                            JSONArray jsonPicSamll = jsonArray.getJSONObject(i).getJSONArray("photos_thumbnail");
                            // The length check only skips the copy loop. An empty array still
                            // gives the entity an empty list, and ["a","b"] gives a two-item list
                            // in the same order.
                            if (jsonPicSamll.length() != 0) {
                                for (int s = 0; s < jsonPicSamll.length(); s++) {
                                    picSmallList.add(jsonPicSamll.getString(s));
                                }
                            }
                            product.setPhotos_thumbnail(picSmallList);

                            // Full-size photos are read separately from the thumbnails, and
                            // nothing checks that the two lists have the same length.
                            JSONArray jsonPic = jsonArray.getJSONObject(i).getJSONArray("photos");
                            if (jsonPic.length() != 0) {
                                for (int s = 0; s < jsonPic.length(); s++) {
                                    picbigList.add(jsonPic.getString(s));
                                }
                            }
                            product.setPhotos(picbigList);
                            products.add(product);
                        }
                    } else {
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    mCollectListAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is notified even after a parse failure, so it shows whatever was
                    // cleared or partly added. The empty placeholder is not updated on this path.
                    mCollectListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void getErrorData(VolleyError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }


    /**
     * Receives the rendezvous id of a post to remove from favourites through the ICollectCanael
     * interface this activity gave the adapter.
     */
    @Override
    public void cancelCollect(String rendezvous_id) {
        String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("rendezvous_id", rendezvous_id);
        map.put("token", token);
        VolleyUtils.getInstance().postJson(CollectListActivity.this, Constants.FAVOURITE_DELETE, map, new ResultCallBack() {
            @Override
            public void getStringData(String data) {
                try {
                    JSONObject jsonAccount = new JSONObject(data);
                    // A "0" status triggers a full reload instead of removing the row locally, so
                    // the row disappears only after the list request also succeeds. Any other
                    // status shows the server's "reason" text. A reply missing "resultstatus", or
                    // "reason" on failure, is only logged.
                    if ("0".equals(jsonAccount.getString("resultstatus"))) {
                        initData();
                    } else {
                        ToastUtil.show(CollectListActivity.this, jsonAccount.getString("reason"));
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
