/*
 * Shows the system notices fetched from the server in a pull-to-refresh list, with an empty-state
 * layout when there are none. onCreate creates the shared sysMsgs list, then initView binds the
 * list view to an adapter built over that list, then initData posts the request and appends each
 * parsed notice to the same list before notifying the adapter. Tapping a row opens the notice's
 * webURL in an external browser when it is non-empty, and otherwise opens EventActivity with the
 * notice's url, title and image.
 */
package com.velvenia.yueyouba.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.chat.adapter.SysMsgAdapter;
import com.velvenia.yueyouba.chat.bean.SysMsgEntity;
import com.velvenia.yueyouba.event.activity.EventActivity;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知消息列表
 */
public class SysMsgListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listView;
    /**
     * Passed to the adapter in initView; the network callback appends to it and then calls
     * notifyDataSetChanged, and row clicks read from it.
     */
    private List<SysMsgEntity> sysMsgs;
    private SysMsgAdapter mSysMsgAdapter;
    private WindowManager wm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg_list);
        // Must exist before initView, because the adapter is constructed with this list.
        sysMsgs = new ArrayList<SysMsgEntity>();
        wm = this.getWindowManager();
        // initView must run before initData, since the response callback dereferences listView and
        // mSysMsgAdapter.
        initView();
        initData();
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        VolleyUtils.getInstance().postStringRequest(SysMsgListActivity.this, Constants.NOTICE_LIST, map, new ResultCallBack() {
            @Override
            public void getStringData(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Throws JSONException if "result" is missing or not an array; the catch below
                    // then leaves the list and the view visibility as they were.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    // With zero notices the list is hidden and the rl_empty layout is shown
                    // instead.
                    if (jsonArray.length() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_empty).setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        findViewById(R.id.rl_empty).setVisibility(View.VISIBLE);
                    }

                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SysMsgEntity sysMsgEntity = new SysMsgEntity();
                            // Each getString throws if its key is missing, so one malformed item
                            // ends the loop; items parsed before it stay in sysMsgs, but
                            // notifyDataSetChanged is skipped.
                            sysMsgEntity.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
                            sysMsgEntity.setNotice_id(jsonArray.getJSONObject(i).getString("notice_id"));
                            sysMsgEntity.setNotice_image(jsonArray.getJSONObject(i).getString("notice_image"));
                            sysMsgEntity.setNotice_title(jsonArray.getJSONObject(i).getString("notice_title"));
                            sysMsgEntity.setNotice_url(jsonArray.getJSONObject(i).getString("notice_url"));
                            sysMsgEntity.setWebURL(jsonArray.getJSONObject(i).getString("webURL"));
                            // Appends rather than replaces, so running initData a second time
                            // would duplicate every entry.
                            sysMsgs.add(sysMsgEntity);
                        }
                    }

                    mSysMsgAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored; no empty state or message is shown.
            @Override
            public void getErrorData(VolleyError error) {

            }
        });
    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.title_name);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("通知消息");

        // The right button is hidden, and onClick has no case for rl_right, so clicks on it do
        // nothing.
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("新增");
        tvRight.setTextColor(SysMsgListActivity.this.getResources().getColor(R.color.main_color));

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        
        mSysMsgAdapter = new SysMsgAdapter(SysMsgListActivity.this, sysMsgs, wm);
        
        listView.setAdapter(mSysMsgAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Click positions are one higher than indexes into sysMsgs: the first notice
            	// arrives as position 1 and maps to index 0. An empty webURL selects the in-app
            	// page below.
            	if (!"".equals(sysMsgs.get(position - 1).getWebURL())) {
            		String webURL = sysMsgs.get(position - 1).getWebURL();
                	downloadByBrowser(webURL);
            	} else {
            		Intent intent = new Intent();
                    intent.putExtra("url", sysMsgs.get(position - 1).getNotice_url());
                    intent.putExtra("title", sysMsgs.get(position - 1).getNotice_title());
                    intent.putExtra("pic", sysMsgs.get(position - 1).getNotice_image());
                    // notice_url is sent both as the page to load and as the share link.
                    intent.putExtra("shareURL", sysMsgs.get(position - 1).getNotice_url());
                    intent.setClass(SysMsgListActivity.this, EventActivity.class);
                    startActivity(intent);
            	}
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only rl_back is handled; it closes this screen.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
    
    private void downloadByBrowser(String url) {
		// ACTION_VIEW with CATEGORY_BROWSABLE hands the URL to an external app; startActivity
		// throws ActivityNotFoundException if no app can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		this.startActivity(intent);
	}
}
