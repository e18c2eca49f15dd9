/*
 * Shows a paged, pull-to-refresh list of ConvertHis records fetched from the server, and offers
 * two dialogs that post a gift id to a save endpoint. initData posts the page number and the
 * stored login token. On success, page 0 replaces the contents of the shared converts list and any
 * later page appends to it, after which the adapter is notified. The index field tracks the last
 * page requested: pull-down resets it to 0, pull-up increments it, and a failed request for a
 * later page rolls it back. upDialog sends only the gift id and token, while upDialog2 also sends
 * a contact name, phone and address after checking that none is blank.
 */
package com.velvenia.yueyouba.event.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.event.adapter.CovertHisListAdapter;
import com.velvenia.yueyouba.event.bean.Convert;
import com.velvenia.yueyouba.event.bean.ConvertHis;
import com.velvenia.yueyouba.refresh.PullToRefreshBase;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertHistoryListActivity extends BaseActivity implements
		OnClickListener {
	private PullToRefreshListView listView;
	private CovertHisListAdapter mCovertListAdapter;
	/**
	 * Backing list handed to the adapter. initData clears and appends to this same object and then
	 * calls notifyDataSetChanged, so the field is never reassigned after onCreate.
	 */
	private List<ConvertHis> converts;
	/**
	 * Zero-based page of the most recent list request. For example, after two pull-ups index is 2;
	 * if that request fails, getErrorData lowers it to 1, so the next pull-up asks for page 2
	 * again.
	 */
	private int index = 0;
	private WindowManager wm;
	/**
	 * Holds the dialog from the latest upDialog call. Its cancel and confirm handlers read this
	 * field when clicked, so they act on whichever dialog was created last.
	 */
	private CustomVersionUpDialog upDataVersionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convert_history_list);
		// Must be created before initView, which passes this list to the adapter.
		converts = new ArrayList<ConvertHis>();
		wm = this.getWindowManager();
		initView();
		initData(index);
	}

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		mCovertListAdapter = new CovertHisListAdapter(this, converts, wm);
		listView.setAdapter(mCovertListAdapter);
		// BOTH enables pull-down (reload from page 0) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// With no network no request is sent. A 500 ms delayed runnable on the list view
				// ends the refresh indicator and shows a network-settings toast.
				if (NetworkUtil.isNetworkAvailable(ConvertHistoryListActivity.this)) {
					index = 0;
					initData(index);
				} else {
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(ConvertHistoryListActivity.this,
									"请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}, 500);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (NetworkUtil.isNetworkAvailable(ConvertHistoryListActivity.this)) {
					// Incremented before the request; getErrorData undoes this if the page fails
					// to load.
					index++;
					initData(index);
				} else {
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(ConvertHistoryListActivity.this,
									"请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					}, 500);
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});

	}

	private void initData(final int page) {
		// Falls back to an empty token when none is stored in the "Login" preferences.
		String token = getSharedPreferences("Login", MODE_PRIVATE).getString(
				"token", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("token", token);
		VolleyUtils.getInstance().postJson(this, Constants.POST_LIST, map,
				new ResultCallBack() {

					@Override
					public void getStringData(String response) {

						// The clear happens only once a page-0 response arrives, so the old rows
						// stay visible while a pull-down refresh is in flight.
						if (page == 0) {
							converts.clear();
						}
						listView.setVisibility(View.VISIBLE);
						List<ConvertHis> list = new ArrayList<ConvertHis>();
						// If org.json cannot read a "result" array, the exception is printed and
						// list stays empty, so the response is handled like an empty page.
						try {
							list = JSON.parseArray(new JSONObject(response)
									.getJSONArray("result").toString(),
									ConvertHis.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An empty page 0 shows the empty placeholder and hides the list. An empty
						// later page, such as pulling up past the last page, keeps the existing
						// rows visible and hides the placeholder.
						if (list.size() == 0) {
							if (page == 0) {
								findViewById(R.id.rl_empty).setVisibility(
										View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								findViewById(R.id.rl_empty).setVisibility(
										View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						}
						converts.addAll(list);
						mCovertListAdapter.notifyDataSetChanged();
						// Called on every success path, so the spinner stops for both pull
						// directions.
						listView.onRefreshComplete();
					}

					@Override
					public void getErrorData(VolleyError error) {
						listView.onRefreshComplete();
						Toast.makeText(ConvertHistoryListActivity.this,
								"请检查网络设置", Toast.LENGTH_SHORT).show();
						// A failed page 0 leaves index at 0; only a failed later page undoes the
						// pull-up increment.
						if (page != 0) {
							index--;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_back) {
			this.finish();
		}
	}

	/**
	 * Inflates convert_dialog_item with the gift name, its coin cost suffixed with 约游金, and its
	 * explanation. Confirm posts gift_id and token to POST_SAVE.
	 */
	public void upDialog(final Convert mConvert) {
		View updateView = LayoutInflater.from(this).inflate(
				R.layout.convert_dialog_item, null);
		((TextView) updateView.findViewById(R.id.up_name)).setText(mConvert
				.getGift_name());
		((TextView) updateView.findViewById(R.id.tv_yueyoujin)).setText(
				mConvert.getNeed_coin() + "约游金");
		((TextView) updateView.findViewById(R.id.tv_up_message))
				.setText(mConvert.getGift_explain());
		updateView.findViewById(R.id.ll_dialog_cancel)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != upDataVersionDialog
								&& upDataVersionDialog.isShowing()) {
							upDataVersionDialog.dismiss();
						}
					}
				});
		updateView.findViewById(R.id.ll_dialog_confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String token = getSharedPreferences("Login",
								MODE_PRIVATE).getString("token", "");
						Map<String, String> map = new HashMap<String, String>();
						map.put("gift_id", mConvert.getGift_id());
						map.put("token", token);
						VolleyUtils.getInstance().postJson(
								ConvertHistoryListActivity.this,
								Constants.POST_SAVE, map,
								new ResultCallBack() {

									@Override
									public void getStringData(String response) {
										try {
											JSONObject object = new JSONObject(
													response);
											// Only a resultstatus of "0" shows the server's reason
											// and dismisses the dialog. Any other status leaves
											// the dialog open with no message, and network errors
											// are ignored.
											if ("0".equals(object
													.getString("resultstatus"))) {
												ToastUtil.show(
														ConvertHistoryListActivity.this,
														object.getString("reason"));
												upDataVersionDialog.dismiss();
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
				});
		// Assigned after the click listeners are attached; the listeners only dereference the
		// field at click time, by which point it holds this dialog.
		upDataVersionDialog = new CustomVersionUpDialog(this,
				R.style.Dialog_Fullscreen, "更新内容", updateView);
		upDataVersionDialog.show();
	}

	/**
	 * Same save flow as upDialog, but it uses convert_dialog_item2 with name, phone and address
	 * fields, and keeps the dialog in a local final variable instead of the shared field.
	 */
	public void upDialog2(final Convert mConvert) {
		View updateView = LayoutInflater.from(this).inflate(
				R.layout.convert_dialog_item2, null);
		final CustomDialog1 dialog = new CustomDialog1(this,
				R.style.MyAlertDialog, updateView);
		// Touching outside does not close the dialog, but the back key still cancels it because
		// setCancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		final EditText et_name = (EditText) updateView.findViewById(R.id.et_name);
		final EditText et_phone = (EditText) updateView.findViewById(R.id.et_phone);
		final EditText et_address = (EditText) updateView.findViewById(R.id.et_address);
		((TextView) updateView.findViewById(R.id.up_name)).setText(mConvert
				.getGift_name());
		((TextView) updateView.findViewById(R.id.up_name))
				.setText("填写信息");
		((TextView) updateView.findViewById(R.id.tv_yueyoujin)).setText(mConvert
				.getNeed_coin() + "约游金");
		((TextView) updateView.findViewById(R.id.tv_up_message)).setText(mConvert
				.getGift_explain());
		updateView.findViewById(R.id.iv_dialog_cancel)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		updateView.findViewById(R.id.ll_dialog_confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The fields are checked in the order name, phone, address. The first one
						// that is blank after trimming shows its own toast and stops the submit.
						// For example, a name of "  " counts as blank and no request is sent.
						if ("".equals(et_name.getText().toString().trim())) {
							ToastUtil.show(
									ConvertHistoryListActivity.this,"请填写联系人");
							return;
						}
						if ("".equals(et_phone.getText().toString().trim())) {
							ToastUtil.show(
									ConvertHistoryListActivity.this,"请填写联系电话");
							return;
						}
						if ("".equals(et_address.getText().toString().trim())) {
							ToastUtil.show(
									ConvertHistoryListActivity.this,"请填写邮寄地址");
							return;
						}
						String token = getSharedPreferences("Login",
								MODE_PRIVATE).getString("token", "");
						Map<String, String> map = new HashMap<String, String>();
						map.put("gift_id", mConvert.getGift_id());
						map.put("token", token);
						// Values are trimmed the same way as in the checks above, so the server
						// never receives leading or trailing spaces.
						map.put("linkman", et_name.getText().toString().trim());
						map.put("contactNumber", et_phone.getText().toString().trim());
						map.put("address", et_address.getText().toString().trim());
						VolleyUtils.getInstance().postJson(
								ConvertHistoryListActivity.this,
								Constants.POST_SAVE, map,
								new ResultCallBack() {

									@Override
									public void getStringData(String response) {
										try {
											JSONObject object = new JSONObject(
													response);
											// As in upDialog, the dialog closes only on
											// resultstatus "0". Failed requests leave it open so
											// the entries can be submitted again.
											if ("0".equals(object
													.getString("resultstatus"))) {
												ToastUtil.show(
														ConvertHistoryListActivity.this,
														object.getString("reason"));
												dialog.dismiss();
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
				});
	}
}
