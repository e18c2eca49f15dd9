/*
 * Shows a caller-built View as the dialog's whole content. The three-argument constructor stores
 * the view and onCreate installs it, while the one-argument constructor leaves mView null.
 */
package com.velvenia.yueyouba.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class CustomDialog1 extends Dialog {
    Context context;
    View mView;
    int layoutRes;

    public CustomDialog1(Context context) {
        super(context);
        this.context = context;
    }


    public CustomDialog1(Context context, int themeResId, View mView) {
        super(context, themeResId);
        this.context = context;
        this.mView = mView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs when the dialog is first shown, so mView must be set by then.
        setContentView(mView);
    }
}
