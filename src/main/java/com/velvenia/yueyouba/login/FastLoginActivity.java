/*
 * Runs a phone-number login by SMS code. Tapping tv_sms asks the server for a code and starts a
 * 60-second countdown on that same label. Tapping login_btn encrypts the phone, the code, a random
 * number and a timestamp into loginkey, and login() posts it. login() sends only the loginkey that
 * onClick has just set, so that order matters. A "0" resultstatus passes the lowercased member_id
 * to loginJMessage, which signs into JMessage and then stores token and member_id, caches chat
 * data, sends broadcasts and closes the screen.
 */
package com.velvenia.yueyouba.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.rsa.Rsa;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.NetworkUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;

import io.jchat.android.chatting.utils.SharePreferenceManager;
import io.jchat.android.database.UserEntry;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登陆
 */
public class FastLoginActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_sms; //发验证码的text

    /**
     * Private "Login" preferences. The editor writes token and member_id into them only after a
     * JMessage login succeeds.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private EditText et_phone,et_sms;
    /**
     * Set by mHandler from the result field of a successful SMS-code response.
     */
    private String sms_code;

    /**
     * Encrypted login payload. onClick rebuilds it on every valid tap, with a fresh random number
     * and time, just before login() reads it.
     */
    private String loginkey;
    private TextView login_btn;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity.
     * sendSmsCode sends it message 0 with the code as obj.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                sms_code = (String) msg.obj;
                // The task runs once after 1000 ms and cancels its own Timer, which ends that
                // Timer's thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                    }
                }, 1000);
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login);
        // Created here so the editor exists before any click can lead to loginJMessage writing
        // through it.
        sp = getSharedPreferences("Login", Context.MODE_PRIVATE);
        editor = sp.edit();
        initView();
    }


    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);

        tv_sms = (TextView) findViewById(R.id.tv_sms);
        tv_sms.setOnClickListener(this);//获取验证码

        et_phone = (EditText) findViewById(R.id.et_phone);
        login_btn = (TextView) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        et_sms = (EditText) findViewById(R.id.et_sms);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_sms: //获取验证码
                // Because of trim(), a phone field holding only spaces counts as empty. The return
                // stops before any network call.
                if ("".equals(et_phone.getText().toString().trim())){
                    ToastUtil.show(FastLoginActivity.this,"请输入手机号码");
                    return;
                }
                // Requests are allowed only while the label shows one of the two idle texts. For
                // example, with 42300 ms left the label reads "42秒后重发", matches neither text, and
                // the tap is ignored.
                if ("点击重新发送".equals(tv_sms.getText().toString().trim())
                        || "获取验证码".equals(tv_sms.getText().toString().trim())){
                    if (NetworkUtil.isNetworkAvailable(FastLoginActivity.this)){
                        sendSmsCode();
                    }else {
                        ToastUtil.show(FastLoginActivity.this,"请检查网络设置");
                    }
                }
                break;
            case R.id.login_btn: //登录
                if ("".equals(et_phone.getText().toString().trim())){
                    ToastUtil.show(FastLoginActivity.this,"请输入手机号码");
                    return;
                }
                if ("".equals(et_sms.getText().toString().trim())){
                    ToastUtil.show(FastLoginActivity.this,"请输入验证码");
                    return;
                }
                // nextInt(99999) yields 0 to 99998. Together with the millisecond time, this makes
                // the plaintext differ between attempts even when the phone and code are the same.
                Random random = new Random();
                int i = random.nextInt(99999);
                long currentTimeMillis = System.currentTimeMillis();
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("randNum",""+i);
                hashMap.put("currentTime",""+currentTimeMillis);
                hashMap.put("account",et_phone.getText().toString().trim());
                hashMap.put("code",et_sms.getText().toString().trim());
                Gson gson = new Gson();
                // Gson turns the map into a flat JSON object of four string fields. HashMap gives
                // no fixed key order.
                String result = gson.toJson(hashMap);
                // The JSON is passed to Rsa.encrypt with the embedded key string, and the result
                // is kept for login(), which is called right after.
                loginkey = Rsa.encrypt(result, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5PTUvQRbFkCSlE4IfOI/aTd/ooOox9+lFmfKav4iWJzIqRb5cf8ruM7VdU2PN7C1eRCX5jIaRpNGraZLhHr6DWOOrD7aNYo2Jv3rLnLj3Yt7IZV7POCoEn/SqLTk6sWgXZpgC//y9xKcgRkhnwdYOjzFX3hp9HRmdyyI4TFT+dQIDAQAB");
                login();
                break;
        }
    }


    class MyCountDownTimer extends CountDownTimer {
        /**
         * Started by sendSmsCode with 60000 ms and a 1000 ms interval, so the label updates about
         * once a second for a minute.
         */
        public MyCountDownTimer(long millisInFuture,long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }
        @Override
        public void onFinish() {
            // Restores an idle text that the tv_sms check in onClick accepts, which re-enables
            // requesting a code.
            tv_sms.setText("点击重新发送");
        }
        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("MainActivity",""+millisUntilFinished);
            // Integer division drops the remainder. For example, 59850 ms left shows "59秒后重发".
            tv_sms.setText(millisUntilFinished /1000+"秒后重发");
        }
    }

    //快速登录
    private void login(){
        HashMap<String, String> stringHashMap = new HashMap<>();
        // loginkey is the only field sent. The phone and code travel only inside its encrypted
        // JSON.
        stringHashMap.put("loginkey",loginkey);
        VolleyUtils.getInstance().postJson(FastLoginActivity.this, Constants.USER_QUICKLOGIN, stringHashMap, new ResultCallBack() {
            @Override
            public void getStringData(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any status other than "0" shows the server's reason. A missing key or
                    // unparsable body ends in the catch, with only a stack trace.
                    if ("0".equals(jsonObject.getString("resultstatus"))){
                        JSONObject resultJson = jsonObject.getJSONObject("result");
                        String member_id = resultJson.getString("member_id");
                        // Lowercases member_id to form the JMessage user name. resultJson is
                        // passed on so the token is stored only after the chat login succeeds.
                        loginJMessage(member_id.toLowerCase(),resultJson);
                    }else {
                        ToastUtil.show(FastLoginActivity.this,jsonObject.getString("reason"));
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

    //请求验证码
    private void sendSmsCode() {
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("mobile",et_phone.getText().toString().trim());
        VolleyUtils.getInstance().postStringRequest(FastLoginActivity.this, Constants.COMMON_SMSCODE, stringHashMap, new ResultCallBack() {
            @Override
            public void getStringData(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("0".equals(jsonObject.getString("resultstatus"))){
                        // The countdown and the handler message happen only on status "0".
                        // Otherwise the label keeps its idle text, so the user can tap again.
                        String smsCode = jsonObject.getString("result");
                        MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);
                        myCountDownTimer.start();
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = smsCode;
                        mHandler.sendMessage(message);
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
     * 登陆极光服务器
     */
    public void loginJMessage(String userName) {
        // Signs into JMessage with the given name and the same fixed password as the two-argument
        // overload. On success it caches the password, caches the avatar path and adds a
        // UserEntry, but writes no preferences, sends no broadcasts and leaves the screen open.
        JMessageClient.login(userName, "11111111", new BasicCallback() {
            @Override
            public void gotResult(int status, final String desc) {
                if(status == 0){
                    SharePreferenceManager.setCachedPsw("11111111"); //设置缓存密码
                    UserInfo myUserInfo = JMessageClient.getMyInfo();  //获取当前用户信息
                    File avatarFile = myUserInfo.getAvatarFile();  //获取用户头像
                    if (avatarFile != null){
                        SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    String userName = myUserInfo.getUserName();
                    String appKey = myUserInfo.getAppKey();
                    UserEntry user = UserEntry.getUser(userName, appKey);
                    if (null == user) { //将当前用户信息存入到本地数据库中
                        new UserEntry(userName,appKey).save();
                    }
                }
            }
        });
    }


    public void loginJMessage(final String userName, final JSONObject resultJson) {
        // Completes login after the server accepts the code. On status 0 it stores the session,
        // syncs local chat data, broadcasts and finishes. On any other status it shows a toast,
        // cancels loading and stays on the screen.
        JMessageClient.login(userName, "11111111", new BasicCallback() {
            @Override
            public void gotResult(int status, final String desc) {
                if(status == 0){
                    try {
                        // commit() writes synchronously. If token or member_id is missing, the
                        // catch logs it and the rest of the success path still runs.
                        editor.putString("token",resultJson.getString("token"));
                        editor.putString("member_id",resultJson.getString("member_id"));
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharePreferenceManager.setCachedPsw("11111111"); //设置缓存密码
                    UserInfo myUserInfo = JMessageClient.getMyInfo();  //获取当前用户信息
                    File avatarFile = myUserInfo.getAvatarFile();  //获取用户头像
                    // An absent avatar file stores a null path, so an avatar path cached by an
                    // earlier account does not remain.
                    if (avatarFile != null){
                        SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    // This userName comes back from JMessage's current user, shadowing the
                    // parameter.
                    String userName = myUserInfo.getUserName();
                    String appKey = myUserInfo.getAppKey();
                    UserEntry user = UserEntry.getUser(userName, appKey);
                    // Saving only when getUser finds no entry for this name and appKey pair keeps
                    // repeated logins from adding duplicate rows.
                    if (null == user) { //将当前用户信息存入到本地数据库中
                        new UserEntry(userName,appKey).save();
                    }

                    // The broadcasts are sent before finish(), so receivers hear about the login
                    // while this activity is still closing.
                    Intent intent = new Intent();
                    intent.setAction("login");
                    sendBroadcast(intent);
                    Intent chatIntent = new Intent();
                    chatIntent.setAction("updataChat"); //登陆成功更新所有聊天界面信息
                    sendBroadcast(chatIntent);

                    cancelComLoading();
                    finish();
                }else {
                    ToastUtil.show(FastLoginActivity.this,"登陆失败");
                    cancelComLoading();
                }
                Log.d("JMessage.Login：",status+"--"+desc);
            }
        });
    }
}
