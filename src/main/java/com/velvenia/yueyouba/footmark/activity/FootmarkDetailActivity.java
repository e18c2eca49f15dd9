/*
 * Shows one footmark, its comments and a comment box. onCreate registers on the event bus and
 * starts two independent requests: one for the detail, which showData draws, and one for page 0 of
 * the comments, which replaces the shared comments list. showData saves the entity and shows the
 * edit button only when the logged-in member wrote the footmark. Tapping edit hands that entity to
 * FootmarkEditActivity. Any Event that arrives later reloads the detail, and a successful comment
 * post reloads the comment list.
 */
package com.velvenia.yueyouba.footmark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.footmark.adapter.CommentListAdapter;
import com.velvenia.yueyouba.footmark.bean.Comment;
import com.velvenia.yueyouba.footmark.bean.Event;
import com.velvenia.yueyouba.login.LoginActivity;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.utils.ImageUtils;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.MyGridView;
import com.velvenia.yueyouba.yueyou.adapter.DesInlandAdapter;
import com.velvenia.yueyouba.yueyou.bean.ZujiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 足迹详情：足迹内容、评论列表、发表评论；自己的足迹可以修改
 * rendezvous_id 传的是足迹id，type 为列表的类型
 */
public class FootmarkDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the "rendezvous_id" extra, which holds a footmark id despite its name.
     */
    private String footmark_id;
    /**
     * Null until the detail request succeeds. The edit button that passes it on stays hidden until
     * then.
     */
    private ZujiItemEntity mZujiItemEntity;
    /**
     * The adapter keeps a reference to this list, so it is refilled in place rather than replaced.
     */
    private List<Comment> comments = new ArrayList<>();
    private CommentListAdapter adapter;
    private TextView tv_name, tv_time, tv_content, tv_location;
    private ImageView iv_heard;
    private MyGridView gv_yueyou;
    private EditText et_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footmark_detail);
        // Needed for onEventMainThread to be called; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        footmark_id = getIntent().getStringExtra("rendezvous_id");
        initView();
        initData();
        initComments();
    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("足迹详情");
        // Hidden until showData can compare the author with the logged-in member.
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_right)).setText("编辑");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_location = (TextView) findViewById(R.id.tv_location);
        iv_heard = (ImageView) findViewById(R.id.iv_heard);
        gv_yueyou = (MyGridView) findViewById(R.id.gv_yueyou);
        et_comment = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.tv_send).setOnClickListener(this);
        adapter = new CommentListAdapter(this, comments);
        ((ListView) findViewById(R.id.lv_comment)).setAdapter(adapter);
    }

    /** 足迹内容 */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("footmark_id", footmark_id);
        // A missing token or location is sent as an empty string.
        map.put("token", getSharedPreferences("Login", MODE_PRIVATE).getString("token", ""));
        map.put("longitude", getSharedPreferences("location", MODE_PRIVATE).getString("longitude", ""));
        map.put("latitude", getSharedPreferences("location", MODE_PRIVATE).getString("latitude", ""));
        VolleyUtils.getInstance().postJson(this, Constants.FOOTMARK_DETAIL, map, new ResultCallBack() {
            @Override
            public void getStringData(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only resultstatus "0" counts as success; any other value shows the server's
                    // reason and leaves the screen unchanged.
                    if (!"0".equals(object.getString("resultstatus"))) {
                        ToastUtil.show(FootmarkDetailActivity.this, object.getString("reason"));
                        return;
                    }
                    JSONObject jo = object.getJSONObject("result");
                    ZujiItemEntity entity = new ZujiItemEntity();
                    // Each getString/getJSONArray throws if its key is missing, which skips
                    // showData for the whole response.
                    entity.setFootmark_id(jo.getString("footmark_id"));
                    entity.setMember_id(jo.getString("member_id"));
                    entity.setMember_nickname(jo.getString("member_nickname"));
                    entity.setMember_pic(jo.getString("member_pic"));
                    entity.setContent(jo.getString("content"));
                    entity.setCreate_time(jo.getString("create_time"));
                    entity.setCity(jo.getString("city"));
                    entity.setType(jo.getString("type"));
                    entity.setVideo(jo.getString("video"));
                    entity.setPhotos(toList(jo.getJSONArray("photos")));
                    entity.setPhotos_thumbnail(toList(jo.getJSONArray("photos_thumbnail")));
                    showData(entity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorData(VolleyError error) {
            }
        });
    }

    private void showData(final ZujiItemEntity entity) {
        mZujiItemEntity = entity;
        tv_name.setText(entity.getMember_nickname());
        // The displayed time comes from DateUtils.dateGap applied to the current time and
        // create_time.
        tv_time.setText(DateUtils.dateGap(DateUtils.getCurrentTime(), entity.getCreate_time()));
        tv_content.setText(entity.getContent());
        tv_location.setText(entity.getCity());
        ImageLoader.getInstance().displayImage(entity.getMember_pic(), iv_heard, ImageUtils.configRoundHead(this, 135));
        // The grid shows the thumbnail URLs, not the full photos.
        gv_yueyou.setAdapter(new DesInlandAdapter(this, entity.getPhotos_thumbnail(), getWindowManager()));
        gv_yueyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only type "1" reacts to a tap, by playing entity's video; taps on other types do
                // nothing.
                if ("1".equals(entity.getType())) {
                    Intent intent = new Intent(FootmarkDetailActivity.this, VideoViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("url", entity.getVideo());
                    startActivity(intent);
                }
            }
        });
        //自己的足迹可以修改
        String me = getSharedPreferences("Login", MODE_PRIVATE).getString("member_id", "");
        // Both values must match and be non-empty. An empty stored member_id hides the button even
        // when the entity's member_id is also empty.
        findViewById(R.id.rl_right).setVisibility(!"".equals(me) && me.equals(entity.getMember_id()) ? View.VISIBLE : View.GONE);
    }

    /** 评论列表 */
    private void initComments() {
        Map<String, String> map = new HashMap<>();
        map.put("footmark_id", footmark_id);
        // Only page 0 is requested, and it replaces whatever was in the list before.
        map.put("page", "0");
        VolleyUtils.getInstance().postJson(this, Constants.COMMENT_LIST, map, new ResultCallBack() {
            @Override
            public void getStringData(String result) {
                try {
                    JSONArray array = new JSONObject(result).getJSONArray("result");
                    // Gson maps each element of the "result" array onto Comment fields.
                    List<Comment> list = new Gson().fromJson(array.toString(), new TypeToken<List<Comment>>() {
                    }.getType());
                    comments.clear();
                    comments.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorData(VolleyError error) {
            }
        });
    }

    /** 发表评论 */
    private void putComment() {
        String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token", "");
        // Without a token the user is sent to log in and the typed text is kept.
        if ("".equals(token)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String content = et_comment.getText().toString().trim();
        if ("".equals(content)) {
            ToastUtil.show(this, "请输入评论内容");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("footmark_id", footmark_id);
        map.put("content", content);
        map.put("token", token);
        VolleyUtils.getInstance().postJson(this, Constants.COMMENT_PUT, map, new ResultCallBack() {
            @Override
            public void getStringData(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if ("0".equals(object.getString("resultstatus"))) {
                        et_comment.setText("");
                        // On success the box is cleared and the whole first page is fetched again
                        // to show the new comment.
                        initComments();
                    } else {
                        ToastUtil.show(FootmarkDetailActivity.this, object.getString("reason"));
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
     * Copies a JSON array into a list of strings; JSONArray.getString converts non-string elements
     * to text, and an empty array gives an empty list.
     */
    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_right:
                Intent intent = new Intent(this, FootmarkEditActivity.class);
                // The button is visible only after showData, so mZujiItemEntity has already been
                // set here.
                intent.putExtra("mZujiItemEntity", mZujiItemEntity);
                startActivity(intent);
                break;
            case R.id.tv_send:
                putComment();
                break;
        }
    }

    /** 修改足迹之后刷新 */
    public void onEventMainThread(Event event) {
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
