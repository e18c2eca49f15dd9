/*
 * Plays the video at the intent's "url" in a CustomVideoView and restarts it each time it
 * completes, so it loops. The loading indicator appears before the URI is set and is dismissed in
 * onPrepared. Tapping rl_click or pressing back closes the screen with no transition animation.
 */
package com.velvenia.yueyouba.footmark.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.view.CustomVideoView;

public class VideoViewActivity extends BaseActivity implements View.OnClickListener {

    private CustomVideoView videoview;
    private String url;
    private RelativeLayout rl_click;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        url = getIntent().getStringExtra("url");
        rl_click = (RelativeLayout) findViewById(R.id.rl_click);
        initView();
    }

    private void initView() {
        videoview = (CustomVideoView) findViewById(R.id.videoview);
        showComLoading1();
        videoview.setVideoURI(Uri.parse(url));
        videoview.start();

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion is what makes playback loop.
                videoview.start();
            }
        });
        rl_click.setOnClickListener(this);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                cancelComLoading1();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_click:
                finish();
                // Passing 0, 0 right after finish suppresses the exit animation. onBackPressed
                // does the same for the back key.
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
