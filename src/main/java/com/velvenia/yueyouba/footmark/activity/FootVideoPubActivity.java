/*
 * Lets the user record a video or pick one from the gallery, shows one frame of it as the only
 * grid cover, and hands the file path back to the caller. Camera and gallery results both go
 * through onActivityResult, which turns the returned URI into a file path, stores it in videoUrl
 * and saves a JPEG frame into the cache directory. The grid adapter reads the same pics list, and
 * deleteItem empties both that list and videoUrl. The next button finishes only when videoUrl is
 * non-empty.
 */
package com.velvenia.yueyouba.footmark.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.footmark.adapter.FootmarkVideoPubAdapter;
import com.velvenia.yueyouba.utils.BitmapUtil;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.view.MyGridView;
import com.velvenia.yueyouba.yueyou.IDeleteYueYouPic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄或选择一段视频，"下一步"以结果码300返回视频路径 videoUrl
 */
public class FootVideoPubActivity extends BaseActivity implements View.OnClickListener, IDeleteYueYouPic {
    /**
     * Request codes for the two pickers; onActivityResult does not tell them apart, because both
     * results are handled the same way.
     */
    private final int TAKE_VIDEO = 1;
    private final int CHOOSE_VIDEO = 2;
    /**
     * The empty string means nothing is selected; the next button and deleteItem both rely on
     * this.
     */
    private String videoUrl = "";
    /** 视频的第一帧，在表格里显示 */
    private List<String> pics = new ArrayList<>();
    private FootmarkVideoPubAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot_video_pub);
        findViewById(R.id.rl_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("视频");
        ((TextView) findViewById(R.id.tv_right)).setText("下一步");
        findViewById(R.id.rl_right).setOnClickListener(this);
        findViewById(R.id.rl_xiangji).setOnClickListener(this);
        findViewById(R.id.rl_xiangce).setOnClickListener(this);
        // The adapter holds this same pics list, so every change to it below is followed by
        // notifyDataSetChanged.
        adapter = new FootmarkVideoPubAdapter(this, pics, getWindowManager(), this);
        ((MyGridView) findViewById(R.id.gv_yueyou)).setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_xiangji:
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), TAKE_VIDEO);
                break;
            case R.id.rl_xiangce:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
                startActivityForResult(intent, CHOOSE_VIDEO);
                break;
            case R.id.rl_right:
                if ("".equals(videoUrl)) {
                    ToastUtil.show(this, "请先拍摄或选择视频");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("videoUrl", videoUrl);
                // The caller reads the path from the "videoUrl" extra and must check for result
                // code 300.
                setResult(300, data);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, or results without a data URI, leave the current selection unchanged.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = path(data.getData());
        // The path must point to an existing file because MediaMetadataRetriever opens it by path
        // below.
        if (path == null || !new File(path).exists()) {
            ToastUtil.show(this, "无法读取视频");
            return;
        }
        videoUrl = path;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // The timestamp gives each pick a new cover file name in the app cache directory.
        String cover = getCacheDir() + "/cover" + System.currentTimeMillis() + ".jpg";
        try {
            media.setDataSource(path);
            // getFrameAtTime() with no argument takes a frame the retriever chooses, not a frame
            // at a given time.
            BitmapUtil.saveBitmap2(media.getFrameAtTime(), cover);
        } catch (RuntimeException e) {
            ToastUtil.show(this, "无法读取视频");
            return;
        } finally {
            try {
                // release() is declared to throw IOException, so it needs its own catch inside
                // finally.
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Clearing before adding keeps at most one cover in the grid.
        pics.clear();
        pics.add("file://" + cover);
        adapter.notifyDataSetChanged();
    }

    /** 视频文件的路径：file:// 直接取，content:// 按 DATA 列查询 */
    private String path(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void deleteItem(int position) {
        // There is only ever one item, so position is ignored and the whole selection is cleared.
        pics.clear();
        videoUrl = "";
        adapter.notifyDataSetChanged();
    }
}
