/*
 * Shows a paged, pull-to-refresh list of topics fetched from the server, and opens one of two
 * detail screens depending on the tapped topic's type. The page counter index is sent to initData,
 * whose callback parses the "result" array and appends it to topics2, the list the adapter reads.
 * Pull-down resets index to 0 so the next response replaces the list, while pull-up advances index
 * and rolls it back if the request fails. The class also builds a three-entry popup from the title
 * bar and a confirm dialog that posts an unfollow request with the stored login token.
 */
package com.velvenia.yueyouba.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.home.adapter.SelectSexAdapter;
import com.velvenia.yueyouba.home.adapter.TopicListAdapter;
import com.velvenia.yueyouba.home.bean.TopicEntity;
import com.velvenia.yueyouba.home.bean.TypeEntity;
import com.velvenia.yueyouba.refresh.PullToRefreshBase;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.NetworkUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.CustomDialog1;
import com.velvenia.yueyouba.yueyou.activity.LinkYueYouActivity;
import com.velvenia.yueyouba.yueyou.activity.LinkZujiActivtiy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选话题列表
 */
public class TopicListActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView listView;
    /**
     * Holds only the most recently parsed page; it is replaced on every successful response and
     * never shown directly.
     */
    private List<TopicEntity> topics;
    /**
     * Accumulates every loaded page and is the list instance handed to the adapter, so it must be
     * changed in place with clear and addAll rather than reassigned, or the adapter would keep
     * showing the old list.
     */
    private List<TopicEntity> topics2;
    private TopicListAdapter mTopicListAdapter;
    private CustomDialog1 delLoadlingDialog;
    private WindowManager wm;
    private PopupWindow popupWindow;
    private int sex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findcompany_list);
        // Both lists are created before initView because the adapter built there captures the
        // topics2 reference.
        topics = new ArrayList<>();
        topics2 = new ArrayList<>();
        initView();
        // The first load requests page 0, which clears topics2 and decides between the empty view
        // and the list.
        initData(index);
    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("精选话题");
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        mTopicListAdapter = new TopicListAdapter(this, topics2, wm);
        listView.setAdapter(mTopicListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped row position is offset by one from topics2, so row 1 maps to
                // topics2.get(0). Type "0" and type "1" open different screens with the topic
                // title as "content"; any other type does nothing.
                if ("0".equals(topics2.get(position - 1).getTopic_type())) {
                    intent.setClass(TopicListActivity.this, LinkYueYouActivity.class);
                    intent.putExtra("content", topics2.get(position - 1).getTopic_title());
                    startActivity(intent);
                } else if ("1".equals(topics2.get(position - 1).getTopic_type())) {
                    intent.setClass(TopicListActivity.this, LinkZujiActivtiy.class);
                    intent.putExtra("content", topics2.get(position - 1).getTopic_title());
                    startActivity(intent);
                }
            }
        });
        // BOTH enables pull-down (reload from the first page) and pull-up (load the next page),
        // handled by the two callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable(TopicListActivity.this)) {
                    // Resetting to 0 makes the response callback clear topics2, so the list is
                    // rebuilt instead of appended to.
                    index = 0;
                    initData(index);
                } else {
                    // Without a network no request is sent, so the refresh indicator is closed
                    // here after 500 ms, along with the network-check toast.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            Toast.makeText(TopicListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable(TopicListActivity.this)) {
                    // The page is advanced before the request; getErrorData undoes this, so a
                    // failed load of page 3 leaves index at 2 and the next pull-up asks for page 3
                    // again.
                    index++;
                    initData(index);
                } else {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                            Toast.makeText(TopicListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }
            }

        });
    }

    /**
     * Current page number shared by both refresh callbacks and getErrorData; it starts at 0.
     */
    private int index = 0;

    private void initData(final int page) {
        HashMap<String, String> map = new HashMap<>();
        // The page is sent as a decimal string, e.g. page 2 becomes "2".
        map.put("page", "" + page);
        VolleyUtils.getInstance().postStringRequest(TopicListActivity.this, Constants.TOPIC_LIST, map, new ResultCallBack() {
            @Override
            public void getStringData(String response) {
                // The captured page, not the field index, decides whether to clear, so a reply is
                // judged by the page it was requested for.
                if (page == 0) {
                    topics2.clear();
                }
                topics.clear();
                try {
                    JSONObject jo = new JSONObject(response);
                    JSONArray ja = jo.getJSONArray("result");
                    Type type = new TypeToken<List<TopicEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Gson converts the "result" array into TopicEntity objects using the generic
                    // list type from the TypeToken; a missing "result" key throws JSONException
                    // before anything is appended.
                    topics = gson.fromJson(ja.toString(), type);
                    topics2.addAll(topics);
                    mTopicListAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    // Only the first page toggles the empty placeholder; on later pages an empty
                    // array just shows a no-more-data toast and leaves the existing rows visible.
                    if (page == 0) {
                        if (ja.length() == 0) {
                            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.ll_empty).setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (ja.length() == 0) {
                            ToastUtil.show(TopicListActivity.this, "没有更多数据");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Even when parsing fails, the adapter is refreshed and the refresh indicator
                    // is closed, so the pull gesture does not stay stuck; index is not rolled back
                    // on this path.
                    mTopicListAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void getErrorData(VolleyError error) {
                listView.onRefreshComplete();
                Toast.makeText(TopicListActivity.this, "请检查网络设置", Toast.LENGTH_SHORT).show();
                // Page 0 needs no rollback because pull-down always sets index to 0 again.
                if (page != 0) {
                    index--;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_right:
                titleBarRightClick();
                break;

        }
    }

    /**
     * Builds a popup anchored under the top bar listing three TypeEntity rows whose ids are
     * drawable resource ids, not server ids.
     */
    private void titleBarRightClick() {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.play_mean_item, null);
        ListView lv = (ListView) ll.findViewById(R.id.lv_play_item);
        // getBottom gives the top bar's lower edge in its parent's coordinates and is passed as
        // the popup's vertical position.
        int y = findViewById(R.id.play_top_bar).getBottom();
        popupWindow = showPopupWindow2(findViewById(R.id.play_top_bar),
                258, y, this, ll, 348);


        popupWindow.setFocusable(false);
        List<TypeEntity> distEntities = new ArrayList<>();
        TypeEntity all = new TypeEntity();
        all.setName("全部");
        all.setId(R.drawable.type11);
        TypeEntity male = new TypeEntity();
        male.setName("  男");
        male.setId(R.drawable.type12);
        TypeEntity female = new TypeEntity();
        female.setName("  女");
        female.setId(R.drawable.type13);
        distEntities.add(all);
        distEntities.add(male);
        distEntities.add(female);
        lv.setAdapter(new SelectSexAdapter(this, distEntities, wm));


    }
    /**
     * Each call inflates a new confirm dialog and stores it in delLoadlingDialog; both button
     * handlers read that field when clicked, so they act on the dialog most recently shown.
     */
    public void dialog(final String member_id) {

        View viewCancelDialog = LayoutInflater.from(this).inflate(
                R.layout.delete_loading_item, null);
        LinearLayout llConfirm = (LinearLayout) viewCancelDialog
                .findViewById(R.id.ll_dialog_confirm);
        LinearLayout llCancel = (LinearLayout) viewCancelDialog
                .findViewById(R.id.ll_dialog_cancel);

        TextView content = (TextView) viewCancelDialog.findViewById(R.id.tv_dialog_content);
        content.setText("确定要取消关注吗？");

        llConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 执行取消操作
                if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
                    delLoadlingDialog.dismiss();
                    // The unfollow request is sent only after the dialog is dismissed, and only if
                    // the dialog was still showing when confirm was tapped.
                    cancelFollow(member_id);
                }

            }
        });
        llCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
                    delLoadlingDialog.dismiss();
                }

            }
        });
        delLoadlingDialog = new CustomDialog1(this, R.style.customDialog,
                viewCancelDialog);

        delLoadlingDialog.setCanceledOnTouchOutside(false);
        // The dialog ignores taps outside it but can still be closed with the back key.
        delLoadlingDialog.setCancelable(true);
        delLoadlingDialog.show();
    }

    //取消关注
    private void cancelFollow(final String member_id) {
        // The token is read from the "Login" preferences and falls back to an empty string if none
        // was saved, so the request is still sent.
        SharedPreferences sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("member_id", member_id);
        map.put("token", token);
        VolleyUtils.getInstance().postJson(TopicListActivity.this, Constants.CARE_DELETE, map, new ResultCallBack() {
            @Override
            public void getStringData(String response) {

                try {
                    JSONObject jo = new JSONObject(response);
                    // Status "0" produces no feedback; status "1" shows the server's reason text,
                    // and any other status is silently ignored.
                    if (!"0".equals(jo.getString("resultstatus"))) {
                        if ("1".equals(jo.getString("resultstatus"))) {
                            ToastUtil.show(TopicListActivity.this, jo.getString("reason"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures of the unfollow request are ignored, so the user sees no message.
            @Override
            public void getErrorData(VolleyError error) {

            }
        });

    }

}
