/*
 * Shows the gift catalogue that can be exchanged for coin, with the user's coin balance above it.
 * onCreate builds the pull-to-refresh list, requests page 0 and requests the balance. Pulling down
 * reloads page 0 and pulling up fetches the next page. Tapping a gift opens a detail dialog: a
 * type "0" gift goes straight to a confirmation dialog, while a type "1" gift first goes through a
 * form for contact name, phone and postal address. Confirming posts the exchange, then reloads the
 * balance and closes the open dialogs. Every request sends the token stored in the "Login"
 * preferences.
 */
package com.velvenia.yueyouba.event.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.event.adapter.CovertListAdapter;
import com.velvenia.yueyouba.event.bean.Convert;
import com.velvenia.yueyouba.refresh.PullToRefreshBase;
import com.velvenia.yueyouba.refresh.PullToRefreshBase.Mode;
import com.velvenia.yueyouba.refresh.PullToRefreshBase.OnRefreshListener2;
import com.velvenia.yueyouba.refresh.PullToRefreshListView;
import com.velvenia.yueyouba.utils.Constants;
import com.velvenia.yueyouba.utils.NetworkUtil;
import com.velvenia.yueyouba.utils.ResultCallBack;
import com.velvenia.yueyouba.utils.ToastUtil;
import com.velvenia.yueyouba.utils.VolleyUtils;
import com.velvenia.yueyouba.view.CustomDialog1;
import com.velvenia.yueyouba.view.CustomVersionUpDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertListActivity extends BaseActivity implements OnClickListener {
	/**
	 * Page number of the last page requested. Pull-down resets it to 0, pull-up increments it, and
	 * a failed pull-up request steps it back.
	 */
	private int index = 0;
	private WindowManager wm;
	private TextView tv_yueyoujin;
	private CovertListAdapter mCovertListAdapter;
	/**
	 * Backing list shared with the adapter. Requests change it in place and then notify the
	 * adapter, so it must keep being the same list object.
	 */
	private List<Convert> converts;
	private PullToRefreshListView listView;
	/**
	 * Each dialog field holds the most recently shown instance, so listeners in the other dialogs
	 * can close it.
	 */
	private CustomVersionUpDialog upDataVersionDialog;
	private CustomDialog1 delLoadlingDialog ;
	private CustomDialog1 dialogThing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convert_list);
		converts = new ArrayList<Convert>();
		wm = getWindowManager();
		initView();
		// The list request and the balance request run independently, and neither waits for the
		// other.
		initData(index);
		initYueYouJin();
	}
	/**
	 * Posts the token and writes result.consumable_coin into the balance view. A malformed reply
	 * only prints a stack trace and a network error is ignored, so the view keeps its previous
	 * text in both cases.
	 */
	private void initYueYouJin(){
		String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token","");
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.GIFT_GETCOIN, map, new ResultCallBack() {
			
			@Override
			public void getStringData(String json) {
				try {
					JSONObject object = new JSONObject(json);
					tv_yueyoujin.setText(object.getJSONObject("result").getString("consumable_coin"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void getErrorData(VolleyError e) {
				
			}
		});
	}
	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_right).setOnClickListener(this);
		tv_yueyoujin = (TextView) findViewById(R.id.tv_yueyoujin);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
			mCovertListAdapter = new CovertListAdapter(ConvertListActivity.this,converts,wm);
			listView.setAdapter(mCovertListAdapter);
			listView.setMode(Mode.BOTH);
			listView.setOnRefreshListener(new OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					// Without a network no request is made. The refresh indicator is still ended
					// after 500 ms with a toast about network settings, and index is left
					// unchanged.
					if(NetworkUtil.isNetworkAvailable(ConvertListActivity.this)){
					index = 0;
					initData(index);
					}else{
						listView.postDelayed(new Runnable() {

							@Override
							public void run() {
								listView.onRefreshComplete();
								Toast.makeText(ConvertListActivity.this,"请检查网络设置", Toast.LENGTH_SHORT).show();
							}
						}, 500);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					if(NetworkUtil.isNetworkAvailable(ConvertListActivity.this)){
					// index moves before the request and initData rolls it back on failure. For
					// example, index 2 becomes 3, the request fails, index returns to 2, and the
					// next pull-up asks for page 3 again.
					index++;
					initData(index);}else{
						listView.postDelayed(new Runnable() {

							@Override
							public void run() {
								listView.onRefreshComplete();
								Toast.makeText(ConvertListActivity.this,"请检查网络设置", Toast.LENGTH_SHORT).show();
							}
						}, 500);
					}
				}
			});
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position is one ahead of the data index, so position 1 maps to
					// converts[0].
					Convert mConvert = converts.get(position-1);
					upDialog(mConvert);
				}
			});

	}

	/**
	 * Requests one page of gifts. The page value is captured at call time, so the callbacks act on
	 * the page actually requested even if index changes meanwhile.
	 */
	private void initData(final int page) {
		String token = getSharedPreferences("Login", MODE_PRIVATE).getString("token","");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.GIFT_LIST,
				map,new ResultCallBack() {
					@Override
					public void getStringData(String string) {
						// The list is cleared only once the page-0 reply arrives, so the old rows
						// stay visible during a pull-down.
						if (page == 0) {
							converts.clear();
						}
						// If parsing fails, lConverts stays empty. Nothing is added, but the
						// adapter is still notified and the refresh indicator still ends.
						List<Convert> lConverts = new ArrayList<Convert>();
						JSONObject object;
						try {
							object = new JSONObject(string);
							lConverts = JSON.parseArray(object.getJSONArray("result").toString(),
									Convert.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						converts.addAll(lConverts);
						mCovertListAdapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
					
					@Override
					public void getErrorData(VolleyError error) {
						listView.onRefreshComplete();
						Toast.makeText(ConvertListActivity.this,"请检查网络设置", Toast.LENGTH_SHORT).show();
						// This checks the captured page rather than index, so only failed pull-up
						// requests undo their increment. A failed page 0 leaves index at 0.
						if (page != 0) {
							index--;
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		// Opens the exchange history screen.
		case R.id.rl_right:
			Intent intent = new Intent();
			intent.setClass(this, ConvertHistoryListActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}
	/**
	 * Shows the gift's name, cost in coin and explanation in a full-screen dialog.
	 */
	public void upDialog(final Convert mConvert) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.convert_dialog_item, null);
		TextView up_name = (TextView) view.findViewById(R.id.up_name);
		up_name.setText(mConvert.getGift_name());
		TextView tv_yueyoujin = (TextView) view.findViewById(R.id.tv_yueyoujin);
		tv_yueyoujin.setText(mConvert.getNeed_coin()+"约游金");
		TextView tv_up_message = (TextView) view.findViewById(R.id.tv_up_message);
		tv_up_message.setText(mConvert.getGift_explain());
		LinearLayout ll_dialog_cancel = (LinearLayout) view.findViewById(R.id.ll_dialog_cancel);
		ll_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (upDataVersionDialog != null && upDataVersionDialog.isShowing()) {
				upDataVersionDialog.dismiss();
				}
				
			}
		});
		View ll_dialog_confirm = view.findViewById(R.id.ll_dialog_confirm);
		ll_dialog_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A type "0" gift opens the confirmation dialog over this one with empty contact
				// fields. A type "1" gift replaces this dialog with the address form. Any other
				// type does nothing.
				if("0".equals(mConvert.getType())){
				dialog(mConvert,"","","");
				}else if("1".equals(mConvert.getType())){
					upDataVersionDialog.dismiss();
					upDialog2(mConvert);
				}
			}
		});
		upDataVersionDialog = new CustomVersionUpDialog(this,R.style.Dialog_Fullscreen,
				"更新内容", view);
		upDataVersionDialog.show();
	}
	
	/**
	 * Form dialog for delivery details. Its header is first set to the gift name and then
	 * overwritten with a fixed title.
	 */
	public void upDialog2(final Convert mConvert) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.convert_dialog_item2, null);
		dialogThing = new CustomDialog1(
				this, R.style.MyAlertDialog, view);
		dialogThing.setCanceledOnTouchOutside(false);
		dialogThing.setCancelable(true);
		dialogThing.show();
		final EditText et_name = (EditText) view.findViewById(R.id.et_name);
		final EditText et_phone = (EditText) view.findViewById(R.id.et_phone);
		final EditText et_address = (EditText) view.findViewById(R.id.et_address);
		TextView up_name = (TextView) view.findViewById(R.id.up_name);
		up_name.setText(mConvert.getGift_name());
		up_name.setText("填写信息");
		TextView tv_yueyoujin = (TextView) view.findViewById(R.id.tv_yueyoujin);
		tv_yueyoujin.setText(mConvert.getNeed_coin()+"约游金");
		TextView tv_up_message = (TextView) view.findViewById(R.id.tv_up_message);
		tv_up_message.setText(mConvert.getGift_explain());
		ImageView iv_dialog_cancel = (ImageView) view.findViewById(R.id.iv_dialog_cancel);
		iv_dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogThing != null && dialogThing.isShowing()) {
				dialogThing.dismiss();
				}
				// Closing the form reopens a new gift dialog, which replaces upDataVersionDialog.
				upDialog(mConvert);
			}
		});
		View ll_dialog_confirm = view.findViewById(R.id.ll_dialog_confirm);
		ll_dialog_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields are checked in the order name, phone, address. The first one that is
				// blank after trimming gets a toast and stops submission; for example, with a name
				// filled in and both phone and address blank, only the phone is reported.
				if("".equals(et_name.getText().toString().trim())){
					ToastUtil.show(ConvertListActivity.this, "请填写联系人");
					return;
				}else if("".equals(et_phone.getText().toString().trim())){
					ToastUtil.show(ConvertListActivity.this, "请填写联系电话");
					return;
				}else if("".equals(et_address.getText().toString().trim())){
					ToastUtil.show(ConvertListActivity.this, "请填写邮寄地址");
					return;
				}
				dialog(mConvert,et_name.getText().toString().trim(),et_phone.getText().toString().trim(),et_address.getText().toString().trim());
			}
		});
	}
	
	/**
	 * Asks the user to confirm the exchange. linkman, contactNumber and address are empty strings
	 * for type "0" gifts and the trimmed form values for type "1" gifts.
	 */
	public void dialog(final Convert mConvert,final String linkman,final String contactNumber,final String address) {
		LayoutInflater inflater = LayoutInflater
				.from(this);
		View view = inflater.inflate(R.layout.delete_loading_item, null);
		LinearLayout ll_dialog_confirm = (LinearLayout) view
				.findViewById(R.id.ll_dialog_confirm);
		LinearLayout ll_dialog_cancel = (LinearLayout) view
				.findViewById(R.id.ll_dialog_cancel);
		TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
		tv_dialog_content.setText("确定要兑换吗？");
		ll_dialog_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation dialog closes before the request is sent, so the server reply
				// alone decides what the user sees next.
				if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
				delLoadlingDialog.dismiss();
				}
				SharedPreferences sharedPreferences = getSharedPreferences(
						"Login", MODE_PRIVATE);
				String token = sharedPreferences.getString("token", "");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("gift_id", mConvert.getGift_id());
				map.put("token", token);
				map.put("linkman", linkman);
				map.put("contactNumber", contactNumber);
				map.put("address", address);
				VolleyUtils.getInstance().postJson(ConvertListActivity.this,
						Constants.POST_SAVE, map,
						new ResultCallBack() {
							@Override
							public void getStringData(String json) {
								try {
									JSONObject object = new JSONObject(json);
									// A resultstatus of "0" means success, which shows a toast and
									// reloads the balance. "1" shows the server's reason. Any
									// other value shows nothing.
									if ("0".equals(object
											.getString("resultstatus"))) {
										ToastUtil.show(
												ConvertListActivity.this, "兑换成功");
										initYueYouJin();
									} else if ("1".equals(object
											.getString("resultstatus"))) {
										ToastUtil.show(
												ConvertListActivity.this,
												object.getString("reason"));
									}
                                    // This runs for any reply that contains resultstatus,
                                    // successful or not, so the gift and form dialogs close either
                                    // way. A reply without resultstatus throws before this point
                                    // and leaves them open.
                                    if (upDataVersionDialog != null && upDataVersionDialog.isShowing()) {
                                        upDataVersionDialog.dismiss();
                                    }
                                    if (dialogThing != null && dialogThing.isShowing()) {
                                        dialogThing.dismiss();
                                    }
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							// A network failure is silent and leaves the gift and form dialogs
							// open.
							@Override
							public void getErrorData(VolleyError error) {

							}
						});
			}

		});
		ll_dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delLoadlingDialog != null && delLoadlingDialog.isShowing()) {
				delLoadlingDialog.dismiss();
				}
			}
		});
		// The dialog cannot be dismissed by touching outside it, but the back key still closes it.
		delLoadlingDialog = new CustomDialog1(
				this, R.style.customDialog, view);
		delLoadlingDialog.setCanceledOnTouchOutside(false);
		delLoadlingDialog.setCancelable(true);
		delLoadlingDialog.show();
	}
}
