/*
 * Shows the signed-in user's blacklist and lets a long press take someone off it. On creation it
 * posts the saved login token with page 1 to the blacklist endpoint. It parses the reply's
 * "result" array into MemberEntity objects with Gson and binds them through a new UserListAdapter.
 * A long press opens a confirm dialog, and confirming does two things: it posts the member id to
 * the delete endpoint, and it removes the lowercased id from the Hyphenate chat client's
 * blacklist. A "0" result status from the delete call reloads the list from the server.
 */
package com.velvenia.yueyouba.mine.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.mine.adapter.UserListAdapter;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.CustomDialog1;
import com.velvenia.yueyouba.yueyou.bean.MemberEntity;
import com.velvenia.yueyouba.yueyou.bean.YueYouEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listView;

    private UserListAdapter mUserListAdapter;

    /**
     * Holds the confirm dialog most recently shown. Both button listeners read this field to
     * dismiss it, and each call to dialog replaces it.
     */
    private CustomDialog1 delLoadlingDialog;

    private List<YueYouEntity> products;

    /**
     * Replaced as a whole on each successful load. The long-press listener reads this field rather
     * than a captured list, so it always indexes the members from the latest load.
     */
    private List<MemberEntity> members;

    /**
     * Handed to every UserListAdapter built in initData.
     */
    private WindowManager wm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        products = new ArrayList<>();
        members = new ArrayList<>();
        wm = getWindowManager();
        initView();
        initData();
        EMClient.getInstance().contactManager().getBlackListUsernames().toString();
    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("黑名单");
        // The right-hand "新增" action is hidden, and onClick only reacts to rl_back, so this view
        // has no effect when tapped.
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        TextView rightTitle = findViewById(R.id.tv_right);
        rightTitle.setText("新增");
        rightTitle.setTextColor(getResources().getColor(R.color.main_color));
        listView = findViewById(R.id.listView);

    }

    /**
     * Fetches only the first page. Each successful reply builds a new members list, adapter and
     * long-press listener instead of updating the old ones, which is how a removal refreshes the
     * screen.
     */
    private void initData() {
        String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("token", token);
        VolleyUtils.getInstance().postJson(BlacklistActivity.this, Constants.FOLLOW_BLLIST, map, new ResultCallBack() {
            @Override
            public void getStringData(String data) {
                try {
                    JSONObject jsonAccount = new JSONObject(data);
                    JSONArray jsonArray = jsonAccount.getJSONArray("result");
                    // Chooses between the empty placeholder and the list from the raw array length
                    // before parsing. An empty result still reaches the adapter step below, so the
                    // list is rebound with no rows.
                    if (jsonArray.length() != 0) {
                        findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    Type type = new TypeToken<List<MemberEntity>>() {
                    }.getType();
                    members = new Gson().fromJson(jsonArray.toString(), type);
                    mUserListAdapter = new UserListAdapter(BlacklistActivity.this, members, wm);
                    listView.setAdapter(mUserListAdapter);
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row position is shifted down by one before indexing members, so
                            // a long press on position 1 opens the dialog for members.get(0).
                            // Returning false leaves the long click unconsumed.
                            dialog(members.get(position-1).getMember_id());
                            return false;
                        }
                    });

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * Builds and shows a confirm dialog for one member id. Touching outside does not close it, but
     * the back key does.
     */
    public void dialog(final String member_id) {
        //初始化Dialog
        View delView = LayoutInflater.from(this).inflate(R.layout.delete_loading_item, null);
        LinearLayout ll_dialog_confirm = (LinearLayout) delView.findViewById(R.id.ll_dialog_confirm);
        LinearLayout ll_dialog_cancel = (LinearLayout) delView.findViewById(R.id.ll_dialog_cancel);
        TextView dialog_content = (TextView) delView.findViewById(R.id.tv_dialog_content);
        dialog_content.setText("确定要解除黑名单吗？");

        ll_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the dialog is showing, and dismisses it first, so a second tap
                // after dismissal sends nothing.
                if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
                    delLoadlingDialog.dismiss();
                    // The server request is asynchronous, so the chat-client removal below runs at
                    // once and does not wait for or depend on the server's answer.
                    cancelShielding(member_id);
                    try {
                        // The id is lowercased only for the chat client; the server request uses
                        // it as given.
                        EMClient.getInstance().contactManager().removeUserFromBlackList(member_id.toLowerCase());
                    } catch (HyphenateException e) {
                        // A rejected chat-client removal is only logged, and the server removal
                        // already sent still goes ahead.
                        e.printStackTrace();
                    }
                }
            }
        });

        ll_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
                    delLoadlingDialog.dismiss();
                }
            }
        });

        delLoadlingDialog = new CustomDialog1(this, R.style.customDialog, delView);
        delLoadlingDialog.setCanceledOnTouchOutside(false);
        delLoadlingDialog.setCancelable(true);
        delLoadlingDialog.show();
    }

    /**
     * 解除拉黑
     */
    private void cancelShielding(String member_id) {
        // Posts the member id with the login token. Only a "resultstatus" of "0" reloads the list
        // through initData; any other status or an unparseable reply leaves the screen unchanged.
        String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", member_id);
        map.put("token", token);
        VolleyUtils.getInstance().postJson(BlacklistActivity.this, Constants.FOLLOW_DELETE, map, new ResultCallBack() {
            @Override
            public void getStringData(String data) {
                try {
                    JSONObject jsonAccount = new JSONObject(data);
                    if ("0".equals(jsonAccount.getString("resultstatus"))) {
                        initData();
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
