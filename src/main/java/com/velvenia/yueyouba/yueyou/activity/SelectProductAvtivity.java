/*
 * Shows a list of products fetched from the server and hands the one the user taps back to the
 * calling activity. onCreate reads a saved token, builds the views with an adapter over the lists
 * field, then posts the token to the product-list endpoint; the response callback fills lists and
 * refreshes the adapter. Tapping a row puts that product's name and id into the result Intent and
 * closes the screen, and the caller receives it only if it started this activity for a result.
 */
package com.velvenia.yueyouba.yueyou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.yueyou.adapter.ProductListAdapter;
import com.velvenia.yueyouba.yueyou.bean.ProductEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProductAvtivity extends BaseActivity implements View.OnClickListener{
    /**
     * Replaced in onCreate by the value stored under "token" in the "Login" preferences, or an
     * empty string when none is stored, so this initial value is never sent.
     */
    private String token = "111";
    private SharedPreferences sp;
    /**
     * Shared by the adapter, the response callback that appends to it and the row click handler
     * that indexes it by position; it must exist before initView hands it to the adapter.
     */
    private List<ProductEntity> lists;
    private ListView lv_product;
    private ProductListAdapter mProductListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);
        sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        token = sp.getString("token","");
        lists = new ArrayList<ProductEntity>();
        // initView must run before initData so that mProductListAdapter exists when the response
        // callback calls notifyDataSetChanged on it.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.title_name);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("选择商品");
        // The right-hand button is hidden here; onClick has no case for its id, so a click on it
        // falls to default and does nothing.
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("新增");
        tv_right.setTextColor(getResources().getColor(R.color.main_color));

        lv_product = (ListView) findViewById(R.id.lv_product);
        mProductListAdapter = new ProductListAdapter(SelectProductAvtivity.this,lists);
        lv_product.setAdapter(mProductListAdapter);
        lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position is used directly as an index into lists, e.g. tapping the third row
                // returns the name and id of lists.get(2).
                intent.putExtra("product_name",lists.get(position).getProduct_name());
                intent.putExtra("product_id",lists.get(position).getProduct_id());
                setResult(Activity.RESULT_OK, intent);//RESULT_OK为Activity系统常量，状态码为-1

                finish();
            }
        });
    }

    /**
     * 先从服务器获取商品列表，再进行展示
     */
    private void initData(){
        HashMap<String,String> params = new HashMap<>();
        params.put("token",token);
        VolleyUtils.getInstance().postJson(this, Constants.PRODUCT_LIST, params, new ResultCallBack() {
            @Override
            public void getStringData(String s) {
                try {
                    JSONObject object =new JSONObject(s);
                    // Products are read only when resultstatus is the string "0"; any other status
                    // shows the server's reason field as a toast and leaves lists unchanged. A
                    // missing field throws JSONException, which is caught below and skips the
                    // adapter refresh.
                    if ("0".equals(object.getString("resultstatus"))) {
                        JSONArray jsonArray = object.getJSONArray("result");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ProductEntity product = new ProductEntity();
                                product.setProduct_id(jsonArray.getJSONObject(i).getString("product_id"));
                                product.setProduct_name(jsonArray.getJSONObject(i).getString("product_name"));
                                // Entries are appended and never cleared, so each response adds to
                                // lists; onCreate calls initData only once.
                                lists.add(product);
                            }
                        }
                    } else {
                        ToastUtil.show(SelectProductAvtivity.this, object.getString("reason"));
                    }
                    // Runs after either branch, so the list view redraws from lists even when the
                    // server reported a failure.
                    mProductListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorData(VolleyError volleyError) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }

    }
}
