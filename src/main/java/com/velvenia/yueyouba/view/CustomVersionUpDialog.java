/*
 * Shows a progress dialog whose body is a view supplied by the caller, and which can't be
 * dismissed by touching outside it or by pressing back.
 */
package com.velvenia.yueyouba.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class CustomVersionUpDialog extends ProgressDialog{
	private View view;
	public CustomVersionUpDialog(Context context, int theme, String text,View v) {
		super(context,theme);
		this.setCanceledOnTouchOutside(false);
		view = v;
		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the first back key event so that it never reaches the dialog's own key
				// handling.
				if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
					return true;
				}
				return false;
			}
		});
		this.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// Done in onCreate, so the caller's view replaces the default progress layout when the
		// dialog is first created.
		setContentView(view);
	}
}
