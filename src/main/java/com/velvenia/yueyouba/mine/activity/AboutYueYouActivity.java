/*
 * Shows the about screen: a title bar with a back button, the app version read through
 * VersionUtils, and two links to the privacy policy and the service agreement. Tapping a link
 * opens ProtocolActivity with the page address and title passed as intent extras, and the back
 * button closes the screen.
 */
package com.velvenia.yueyouba.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.VersionUtils;

public class AboutYueYouActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_version_name, tv_privacy, tv_protocol;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_yue_you_ba);
        initView();

    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        // The shared title bar is set up piece by piece: the back arrow is shown, the title text
        // is set, and the right-hand button is hidden with GONE even though its text and listener
        // are still set below.
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("关于约游吧");
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        TextView rightTitle = findViewById(R.id.tv_right);
        rightTitle.setText("新增");
        rightTitle.setTextColor(getResources().getColor(R.color.main_color));

        tv_version_name = findViewById(R.id.tv_version_name);
        // Prefixes the version name with "v", so a version name of 1.2 shows as v1.2.
        tv_version_name.setText("v"+VersionUtils.getVersionName(this));

        tv_privacy = findViewById(R.id.tv_privacy);
        tv_privacy.setText("《隐私策略》");
        tv_privacy.setOnClickListener(this);

        tv_protocol = findViewById(R.id.tv_protocol);
        tv_protocol.setText("《服务协议》");
        tv_protocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built before the switch; only the two link cases fill and start it.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_privacy:
                // The address is the server base from Constants plus a fixed page path, and
                // ProtocolActivity receives it in the "url" extra together with the "title" extra.
                intent.putExtra("url", Constants.SERVER_IP + "/page/yinsicelue.html");
                intent.putExtra("title", "隐私策略");
                intent.setClass(AboutYueYouActivity.this, ProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_protocol:
                intent.putExtra("url", Constants.SERVER_IP + "/page/fuwuxieyi.html");
                intent.putExtra("title", "服务协议");
                intent.setClass(AboutYueYouActivity.this, ProtocolActivity.class);
                startActivity(intent);
                break;
        }
    }
}
