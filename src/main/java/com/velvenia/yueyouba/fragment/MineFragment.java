/*
 * Shows the user's profile page and routes its rows to other screens. Each onResume reads the
 * token from the Login preferences and shows either the logged-out panel or the scrolling profile;
 * only the latter triggers initData, which posts the token to the user-info endpoint. A successful
 * reply is parsed from its result object into a MemberEntity, whose picture and nickname are
 * cached in the member preferences before assign fills the name, counters, avatar, level badge and
 * age label. onClick maps each row's id to the activity it opens.
 */
package com.velvenia.yueyouba.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.event.activity.InviteActivity;
import com.velvenia.yueyouba.footmark.activity.MyFootmarkListActivity;
import com.velvenia.yueyouba.imageload.ImageLoader;
import com.velvenia.yueyouba.login.LoginActivity;
import com.velvenia.yueyouba.login.RegisterActivity;
import com.velvenia.yueyouba.mine.activity.AboutYueYouActivity;
import com.velvenia.yueyouba.mine.activity.ApplyTalentActivity;
import com.velvenia.yueyouba.mine.activity.CollectListActivity;
import com.velvenia.yueyouba.mine.activity.FansListActivity;
import com.velvenia.yueyouba.mine.activity.FollowListActivity;
import com.velvenia.yueyouba.mine.activity.LoginSettingActivity;
import com.velvenia.yueyouba.mine.activity.MyYueYouActivity;
import com.velvenia.yueyouba.mine.activity.NoLoginSettingActivity;
import com.velvenia.yueyouba.mine.activity.PhotoActivity;
import com.velvenia.yueyouba.mine.activity.ProtocolActivity;
import com.velvenia.yueyouba.user.activity.UserInfoActivity;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.RoundImageView;
import com.velvenia.yueyouba.yueyou.bean.MemberEntity;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {

    private View            view;
    /**
     * Host activity from onAttach; onCreate needs it to open both preference files, and the
     * fragment lifecycle runs attach first.
     */
    private Activity        mActivity;
    private TextView        tv_name;
    private ImageView       iv_member_level;
    private TextView        tv_sex;
    private RoundImageView  iv_user_head;
    private TextView        tv_favourite_number;
    private TextView        tv_care_number;
    private TextView        tv_fans_number;
    private TextView        tv_yueyoujin;
    /**
     * Shown when no token is stored; sv_login is its counterpart, and onResume always makes
     * exactly one of the two visible.
     */
    private LinearLayout    ll_not_login;
    private ScrollView      sv_login;
    /**
     * Token copied from preferences on each onResume and sent by initData; the default "" stands
     * for logged out.
     */
    private String          token = "";
    private SharedPreferences sp;

    /**
     * Per-member cache written after every successful fetch; its keys are the member id followed
     * by url or nick.
     */
    private SharedPreferences          memberPrefs;
    /**
     * One editor created in onCreate and reused for every write; commit writes synchronously.
     */
    private SharedPreferences.Editor   memberEditor;


    @Override

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = mActivity.getSharedPreferences("Login", Context.MODE_PRIVATE);
        memberPrefs =mActivity.getSharedPreferences("member", Context.MODE_PRIVATE);
        memberEditor = memberPrefs.edit();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Both panels are looked up here, before initView, because onResume toggles them on every
        // return to the page.
        ll_not_login = (LinearLayout) view.findViewById(R.id.ll_not_login);
        sv_login = (ScrollView) view.findViewById(R.id.sv_login);
        initView();
        return view;
    }

    private void initView() {

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_member_level = (ImageView) view.findViewById(R.id.iv_member_level);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);

        iv_user_head = (RoundImageView) view.findViewById(R.id.iv_user_head);

        tv_favourite_number = (TextView) view.findViewById(R.id.tv_favourite_number);
        tv_care_number = (TextView) view.findViewById(R.id.tv_care_number);
        tv_fans_number = (TextView) view.findViewById(R.id.tv_fans_number);
        tv_yueyoujin = (TextView) view.findViewById(R.id.tv_yueyoujin);

        // Every clickable row shares this fragment as listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.tv_regist).setOnClickListener(this);
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        view.findViewById(R.id.ll_my_yue_you).setOnClickListener(this);
        view.findViewById(R.id.ll_my_footmark).setOnClickListener(this);
        view.findViewById(R.id.ll_photo).setOnClickListener(this);
        view.findViewById(R.id.ll_apply_talent).setOnClickListener(this);
        view.findViewById(R.id.ll_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_about_yueyou).setOnClickListener(this);
        view.findViewById(R.id.rl_head).setOnClickListener(this);

        view.findViewById(R.id.ll_collect).setOnClickListener(this);
        view.findViewById(R.id.ll_fans).setOnClickListener(this);
        view.findViewById(R.id.ll_follow).setOnClickListener(this);

        view.findViewById(R.id.rl_right).setOnClickListener(this);

        view.findViewById(R.id.ll_huoqu).setOnClickListener(this);
        view.findViewById(R.id.ll_yaoqing).setOnClickListener(this);

    }


    @Override
    public void onResume() {
        // The token is reread on every resume, so returning from login, register or a settings
        // screen switches panels and refreshes the data without recreating the fragment.
        super.onResume();            token = sp.getString("token", "");
        // Logged out: only the login/register panel shows and no request is sent, so the profile
        // views keep whatever they showed last.
        if ("".equals(token)){
            ll_not_login.setVisibility(View.VISIBLE);
            sv_login.setVisibility(View.GONE);
        }else {
            ll_not_login.setVisibility(View.GONE);
            sv_login.setVisibility(View.VISIBLE);
            initData();
        }

    }

    //加载用户信息
    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        // The token is the only parameter; the callback below receives the raw response text on
        // success and the VolleyError on failure.
        VolleyUtils.getInstance().postJson(mActivity, Constants.USER_GETINFO, params, new ResultCallBack() {

            @Override
            public void getStringData(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The member object sits under result; a missing result key throws
                    // JSONException, which is caught and leaves the views unchanged.
                    JSONObject result = jsonObject.getJSONObject("result");
                    // TypeToken yields the MemberEntity type for Gson; the result object is turned
                    // back into text and mapped onto the entity's fields.
                    Type type = new TypeToken<MemberEntity>(){}.getType();
                    MemberEntity memberEntity = new Gson().fromJson(result.toString(), type);

                    // Example: member id 42 stores its picture under 42url and its nickname under
                    // 42nick, so entries for different members never collide.
                    memberEditor.putString(memberEntity.getMember_id()+"url", memberEntity.getMember_pic());
                    memberEditor.putString(memberEntity.getMember_id()+"nick",memberEntity.getMember_nickname());
                    // The cache is committed before assign runs, so it is written even if filling
                    // the views then fails.
                    memberEditor.commit();
                    assign(memberEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Request errors are ignored, leaving the profile with its previous contents.
            @Override
            public void getErrorData(VolleyError error) {
            }
        });
    }

    /**
     * Copies MemberEntity fields into the profile views; called only from the success path of
     * initData.
     */
    private void assign(MemberEntity memberEntity) {

        tv_name.setText(memberEntity.getMember_nickname());
        tv_favourite_number.setText(memberEntity.getFavourite_number());
        tv_care_number.setText(memberEntity.getCare_number());
        tv_fans_number.setText(memberEntity.getFans_number());
        tv_yueyoujin.setText(memberEntity.getConsumable_coin());
        // A new ImageLoader is created on each call and given the picture address, the round
        // avatar view and the settings_other_logo drawable.
        new ImageLoader(mActivity).displayImage(
                memberEntity.getMember_pic(),
                iv_user_head,
                R.drawable.settings_other_logo
        );
        //会员等级
        if ("1".equals(memberEntity.getMember_property())){
            if ("1".equals(memberEntity.getMember_level())){
                iv_member_level.setImageResource(R.drawable.home_icon_travelers1);
            }else if ("2".equals(memberEntity.getMember_level())){
                iv_member_level.setImageResource(R.drawable.home_icon_travelers2);
            }else if ("3".equals(memberEntity.getMember_level())){
                iv_member_level.setImageResource(R.drawable.home_icon_travelers3);
            }else if ("4".equals(memberEntity.getMember_level())){
                iv_member_level.setImageResource(R.drawable.home_icon_travelers4);
            }else if ("5".equals(memberEntity.getMember_level())){
                iv_member_level.setImageResource(R.drawable.home_icon_travelers5);
            }else if ("6".equals(memberEntity.getMember_level())){
                iv_member_level.setImageResource(R.drawable.home_icon_travelers6);
            }
        }else if ("2".equals(memberEntity.getMember_property())){
            if ("1".equals(memberEntity.getMember_level())){
                iv_member_level.setImageResource(R.drawable.home_icon_show1);
            }else if ("2".equals(memberEntity.getMember_level())){
                iv_member_level.setImageResource(R.drawable.home_icon_show2);
            }else if ("3".equals(memberEntity.getMember_level())){
                iv_member_level.setImageResource(R.drawable.home_icon_show3);
            }
        }else if ("3".equals(memberEntity.getMember_property())){
            iv_member_level.setImageResource(R.drawable.home_icon_elchee1);
        }

        //年龄
        tv_sex.setText(memberEntity.getMember_age());
        // The sex label shows the age text; sex 1 and 2 add an icon and a background, and any
        // other value keeps the previous ones.
        if ("1".equals(memberEntity.getMember_sex())){
            Drawable nan = mActivity.getResources().getDrawable(R.drawable.home_icon_male);
            // setCompoundDrawables uses the drawable's own bounds, which start empty, so they are
            // set to its minimum size first or the icon would not show.
            nan.setBounds(0, 0, nan.getMinimumWidth(), nan.getMinimumHeight());
            tv_sex.setCompoundDrawables(nan,null,null,null);
            tv_sex.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.shap_bg_men));
        }else if ("2".equals(memberEntity.getMember_sex())){
            Drawable woman = mActivity.getResources().getDrawable(R.drawable.home_icon_woman);
            woman.setBounds(0, 0, woman.getMinimumWidth(), woman.getMinimumHeight());
            tv_sex.setCompoundDrawables(woman,null,null,null);
            tv_sex.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.shap_bg_wmen));
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is built before the switch and filled per case; an id with no case starts
        // nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            // The top-right button opens NoLoginSettingActivity, while the settings row inside the
            // profile opens LoginSettingActivity.
            case R.id.rl_right:
                 intent.setClass(mActivity,NoLoginSettingActivity.class);
                  startActivity(intent);
                  break;
            case R.id.rl_head:
                intent.setClass(mActivity,UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_regist:
                intent.setClass(mActivity, RegisterActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_login:
                intent.setClass(mActivity, LoginActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_collect:
                intent.setClass(mActivity, CollectListActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_follow:
                intent.setClass(mActivity, FollowListActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_fans:
                intent.setClass(mActivity, FansListActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_yue_you:
                intent.setClass(mActivity, MyYueYouActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_footmark:
                intent.setClass(mActivity, MyFootmarkListActivity.class);
                // The footmark list is opened with type "0" and an empty memberId.
                intent.putExtra("type", "0");
                intent.putExtra("memberId", "");
                startActivity(intent);
                break;

            case R.id.ll_photo:
                intent.setClass(mActivity, PhotoActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_apply_talent:
                intent.setClass(mActivity, ApplyTalentActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_huoqu:
                intent.setClass(mActivity, ProtocolActivity.class);
                // The help page address is the server base from Constants plus a fixed path, sent
                // with a title string.
                intent.putExtra("url", Constants.SERVER_IP + "/page/yyb_page/sign/more.html");
                intent.putExtra("title", "如何获取约游金");
                startActivity(intent);
                break;

            case R.id.ll_yaoqing:
                intent.setClass(mActivity, InviteActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_setting:
                intent.setClass(mActivity, LoginSettingActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_about_yueyou:
                intent.setClass(mActivity, AboutYueYouActivity.class);
                startActivity(intent);
                break;

        }
    }


}
