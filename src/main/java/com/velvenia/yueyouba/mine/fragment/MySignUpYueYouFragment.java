/*
 * Shows the rendezvous entries tied to the stored login token, requested from the sign-up
 * endpoint. The view and adapter are built once in onCreateView around an empty products list.
 * initData runs on every onResume: it posts page 1 with the saved token, and its callback rebuilds
 * products from the JSON "result" array. The callback then toggles the ll_empty view against the
 * list and notifies the adapter. mActivity comes from onAttach, so every later step relies on that
 * callback having run.
 */
package com.velvenia.yueyouba.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.adapter.YueYouListAdapter;
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我报名的约游
 */
public class MySignUpYueYouFragment extends Fragment {
    /**
     * Captured in onAttach, and needed by onCreate, onCreateView and initData as their context.
     */
    private Activity mActivity;
    private View view;
    /**
     * The same list object the adapter receives in onCreateView. Later updates mutate it rather
     * than replace it.
     */
    private List<YueYouEntity> products;
    private WindowManager wm;
    private PullToRefreshListView listView;
    private YueYouListAdapter mYueYouListAdapter;
    private String city_from = "";
    private String city_to = "";
    private String depdate_from = "";
    private String depdate_to = "";
    private String sex = "";
    private String age_from = "";
    private String age_to = "";
    private String longitude = "";
    private String latitude = "";
    private ArrayList<String> photos;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Valid only because onAttach precedes onCreate and has already stored mActivity.
        wm = mActivity.getWindowManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_my_si, container, false);
        products = new ArrayList<>();
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // The adapter is given products before any data exists, so it starts empty until the first
        // response is parsed.
        mYueYouListAdapter = new YueYouListAdapter(mActivity, products, wm, "1");
        listView.setAdapter(mYueYouListAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the fetch sits in onResume, each return to this screen sends a fresh page-1
        // request.
        initData();
    }

    private void initData() {
        SharedPreferences pre = mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // An absent token yields "" and the request goes out regardless.
        String token = pre.getString("token", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("token", token);
        VolleyUtils.getInstance().postJson(mActivity, Constants.USER_RENDEZVOUSSIGNUP, map, new ResultCallBack() {
            @Override
            public void getStringData(String result) {
                // Clearing at response time keeps the previous rows on screen while the request is
                // in flight. Clearing before parsing means a malformed reply leaves a partial or
                // empty list.
                products.clear();
                JSONObject jsonObject;
                JSONArray jsonArray;
                try {
                    jsonObject = new JSONObject(result);
                    // A missing "result" key, or one that is not an array, raises JSONException
                    // and skips all visibility changes.
                    jsonArray = jsonObject.getJSONArray("result");
                    // A non-empty array reveals the list and hides ll_empty, while zero entries do
                    // the opposite. With two objects, for example, two entities are added in array
                    // order.
                    if (jsonArray.length() != 0) {
                        view.findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            YueYouEntity product = new YueYouEntity();
                            // Each field is read with getString, which throws on a missing key.
                            // That aborts the remaining entries and jumps to the catch.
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
                            List<String> photos_thumbnail = new ArrayList<>();
                            List<String> photos = new ArrayList<>();
                            // Both "photos_thumbnail" and "photos" must be present as arrays.
                            // Their elements are copied one by one into fresh lists, keeping their
                            // order.
                            JSONArray photos_thumbnail_ary = jsonArray.getJSONObject(i).getJSONArray("photos_thumbnail");
                            if (photos_thumbnail_ary.length() != 0) {
                                for (int j = 0; j < photos_thumbnail_ary.length(); j++) {
                                    photos_thumbnail.add(photos_thumbnail_ary.getString(j));
                                }
                            }
                            product.setPhotos_thumbnail(photos_thumbnail);
                            JSONArray photos_ary = jsonArray.getJSONObject(i).getJSONArray("photos");
                            if (photos_ary.length() != 0) {
                                for (int j = 0; j < photos_ary.length(); j++) {
                                    photos.add(photos_ary.getString(j));
                                }
                            }
                            product.setPhotos(photos);
                            products.add(product);
                        }

                    } else {
                        view.findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // Needed so the adapter redraws after products was mutated in place.
                    mYueYouListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Notifying here as well makes the partly rebuilt list visible after a parse
                    // error.
                    mYueYouListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void getErrorData(VolleyError volleyError) {

            }
        });
    }
}
