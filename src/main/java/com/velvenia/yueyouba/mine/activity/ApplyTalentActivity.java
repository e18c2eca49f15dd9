/*
 * Shows a form titled 申请达人 and posts it to the server. The form asks for a name, WeChat and Weibo
 * accounts, friend and follower counts, and a count of independent trips in one year. Submitting
 * checks four fields for blank input, adds the saved login token and sends everything through
 * VolleyUtils. The resultstatus in the reply decides whether the screen closes or stays open.
 */
package com.velvenia.yueyouba.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyTalentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Six inputs: the two Weibo fields are optional, and the other four must be non-blank before a
     * submit is sent.
     */
    private EditText et_name, weixin_name, weibo_name, weixinhaoyoucount, weibofenscount, ziyouxingcount;

    private TextView tv_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_talent);
        initView();

    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("申请达人");
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        TextView rightTitle = findViewById(R.id.tv_right);
        rightTitle.setText("新增");
        rightTitle.setTextColor(getResources().getColor(R.color.main_color));

        et_name = findViewById(R.id.et_name);
        weixin_name = findViewById(R.id.weixin_name);
        weibo_name = findViewById(R.id.weibo_name);
        weixinhaoyoucount = findViewById(R.id.weixinhaoyoucount);
        weibofenscount = findViewById(R.id.weibofenscount);
        ziyouxingcount = findViewById(R.id.ziyouxingcount);
        tv_commit = findViewById(R.id.tv_commit);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_commit:
                // Each check trims first, so a field holding only spaces counts as blank. The
                // first blank field shows its toast and returns, so one tap gives at most one
                // message.
                if ("".equals(et_name.getText().toString().trim())){
                    ToastUtil.show(ApplyTalentActivity.this, "请输入姓名");
                    return;
                }
                if ("".equals(weixin_name.getText().toString().trim())){
                    ToastUtil.show(ApplyTalentActivity.this, "请输入微信号");
                    return;
                }
                if ("".equals(weixinhaoyoucount.getText().toString().trim())){
                    ToastUtil.show(ApplyTalentActivity.this, "微信好友数量");
                    return;
                }
                if ("".equals(ziyouxingcount.getText().toString().trim())){
                    ToastUtil.show(ApplyTalentActivity.this, "请输入1年自由行次数");
                    return;
                }
                // The token comes from the "Login" preferences and defaults to an empty string,
                // which is sent as is when no token is stored.
                String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token", "");
                HashMap<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("name", et_name.getText().toString().trim());
                map.put("wx_id", weixin_name.getText().toString().trim());
                // The Weibo values are sent even when blank, as empty strings, and all counts are
                // sent as the typed text with no numeric check.
                map.put("wb_id", weibo_name.getText().toString().trim());
                map.put("wx_count", weixinhaoyoucount.getText().toString().trim());
                map.put("wb_count", weibofenscount.getText().toString().trim());
                map.put("tour_count", ziyouxingcount.getText().toString().trim());
                VolleyUtils.getInstance().postJson(this, Constants.APPLYMASTER_PUT, map, new ResultCallBack() {
                    @Override
                    public void getStringData(String data) {
                        try {
                            JSONObject jsonAccount = new JSONObject(data);
                            // A resultstatus of "0" shows the server's reason and closes the
                            // screen, "1" shows the reason and keeps the form open for another
                            // try, and any other value shows nothing. A reply that is not JSON or
                            // lacks these keys is only printed to the log.
                            if ("0".equals(jsonAccount.getString("resultstatus"))) {
                                ToastUtil.show(ApplyTalentActivity.this, jsonAccount.getString("reason"));
                                finish();
                            }else if ("1".equals(jsonAccount.getString("resultstatus"))) {
                                ToastUtil.show(ApplyTalentActivity.this, jsonAccount.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getErrorData(VolleyError error) {
                        // Every Volley failure, not only a lost connection, shows the same
                        // network-settings toast.
                        ToastUtil.show(ApplyTalentActivity.this, "请检查网络设置");
                    }
                });
                break;
        }
    }
}
