// Stand-in for JChat's ChatActivity (the chat screen): no chat service is reached; it shows whom the chat is with.
package io.jchat.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("nikeName");
        TextView with = new TextView(this);
        with.setText(TextUtils.isEmpty(name) ? getIntent().getStringExtra("targetId") : name);
        setContentView(with);
    }
}
