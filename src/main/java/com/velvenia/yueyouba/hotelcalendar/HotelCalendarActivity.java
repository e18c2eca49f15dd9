/*
 * Shows a date-range picker for choosing a departure range and reports the choice back to the
 * caller. initView reads startDate, endDate and in_outside_flg from the launching intent. If
 * either date is empty, it falls back to today through the end of the current year, and it never
 * starts the picker before today. When the picker reports a selected range or its default range,
 * the dates go out both as a broadcast with action "hotel" and as this activity's RESULT_OK result
 * intent. The confirm button only gets its finishing click listener from those callbacks.
 */
package com.velvenia.yueyouba.hotelcalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HotelCalendarActivity extends Activity implements
		HotelDatePickerController {

	private int position;
	private int count;
	private HotelDatePickerView dayPickerView;
	private String startDate;
	private String endDate;
	private String in_outside_flg;
	private String curDateStr;
	private SimpleDateFormat simpleDateFormat;

	TextView confirmView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_calendar);
		initView();

	}

	private void initView() {

		startDate = this.getIntent().getStringExtra("startDate");
		endDate = this.getIntent().getStringExtra("endDate");
		in_outside_flg = this.getIntent().getStringExtra("in_outside_flg");
		position = this.getIntent().getIntExtra("position", 0);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText("出发日期");

		findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HotelCalendarActivity.this.finish();
			}
		});

		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
		confirmView = (TextView) findViewById(R.id.tv_right);
		confirmView.setText("确定");
		confirmView.setTextColor(this.getResources()
				.getColor(R.color.main_color));

		LinearLayout overseas = (LinearLayout) findViewById(R.id.overseas);
		// The overseas section keeps its layout visibility unless the flag is "1".
		if (in_outside_flg.equals("1")) {
			overseas.setVisibility(View.VISIBLE);
		}

		dayPickerView = (HotelDatePickerView) findViewById(R.id.pickerView);

		// Today's date in the same yyyy-MM-dd form as the intent dates, so all three can be parsed
		// with one format below.
		curDateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
				.currentTimeMillis()));

		// If either date is empty, both are dropped and the range becomes today through December
		// 31 of the current year.
		if ("".equals(startDate) || "".equals(endDate)) {
			startDate = curDateStr;
			this.endDate = Calendar.getInstance().get(Calendar.YEAR) + "-12-31";
		}

		long start = DateUtils.strToDate1(startDate);
		Date date = new Date(start);
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendarOfStart = Calendar.getInstance();
		Calendar calendarOfCur = Calendar.getInstance();
		Calendar calendarOfEnd = Calendar.getInstance();
		try {
			calendarOfStart.setTime(sdf.parse(startDate));
			calendarOfCur.setTime(sdf.parse(curDateStr));
			calendarOfEnd.setTime(sdf.parse(this.endDate));
		} catch (ParseException e) {
		}

		// A start on or before today is moved up to today, so the picker never begins in the past;
		// the month count is taken from whichever start is used.
		if (calendarOfStart.compareTo(calendarOfCur) <= 0) {
			dayPickerView.setStartDate(curDateStr);
			count = DateUtils.countMonths(curDateStr, this.endDate,
					"yyyy-MM-dd");
		} else {
			dayPickerView.setStartDate(startDate);
			count = DateUtils.countMonths(startDate, this.endDate,
					"yyyy-MM-dd");
		}

		dayPickerView.setEndDate(this.endDate);
		// The picker gets one month more than DateUtils.countMonths reports between the chosen
		// start and endDate.
		dayPickerView.setCountMonths(count + 1);

		dayPickerView.setscreenWidth(width);
		dayPickerView.setController(HotelCalendarActivity.this);
	}

	@Override
	public int getMaxYear() {
		Calendar now = Calendar.getInstance();
		// Latest selectable year reported to the picker: the year after the current one.
		return now.get(Calendar.YEAR) + 1;
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {

	}

	@Override
	public void onDateRangeSelected(
			HotelMonthAdapter.SelectedDays<HotelMonthAdapter.CalendarDay> selectedDays) {

		// The confirm button gets its finishing listener only here and in onDefaultDate; the
		// result intent below is already set by the time it can be tapped.
		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HotelCalendarActivity.this.finish();
			}
		});

		Date firstDate = selectedDays.getFirst().getDate();
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String firstDayText = simpleDateFormat.format(firstDate);

		// The yyyy-MM-dd text is split at fixed offsets: year at 0-4, month at 5-7 and day at
		// 8-10.
		int firstYear = Integer.valueOf(firstDayText.substring(0, 4));
		int firstMonth = Integer.valueOf(firstDayText.substring(5, 7));
		int firstDay = Integer.valueOf(firstDayText.substring(8, 10));

		String selectedStart = firstDate(firstYear, firstMonth, firstDay);

		Date lastDate = selectedDays.getLast().getDate();
		String lastDayText = simpleDateFormat.format(lastDate);
		int lastYear = Integer.valueOf(lastDayText.substring(0, 4));
		int lastMonth = Integer.valueOf(lastDayText.substring(5, 7));
		int lastDay = Integer.valueOf(lastDayText.substring(8, 10));

		String selectedEnd = lastDate(lastYear, lastMonth, lastDay);

		Log.v("firstday---lastday", selectedStart + "---" + selectedEnd);
		Intent intent = new Intent();
		intent.setAction("hotel");
		intent.putExtra("startDate", selectedStart);
		intent.putExtra("endDate", selectedEnd);
		// The range goes out twice: as a broadcast with action "hotel" for any registered
		// receiver, and as the activity result once the activity finishes.
		sendBroadcast(intent);

		this.setResult(RESULT_OK, intent);
	}

	/**
	 * Builds yyyy-MM-dd from numbers, padding a month or day below 10 with a zero; for example,
	 * month 3 and day 7 give year-03-07.
	 */
	private String firstDate(int year, int month, int day) {
		String date = "";
		if (month < 10) {
			if (day < 10) {
				date = year + "-0" + month + "-0" + day;
			} else {
				date = year + "-0" + month + "-" + day;
			}
		} else {
			if (day < 10) {
				date = year + "-" + month + "-0" + day;
			} else {
				date = year + "-" + month + "-" + day;
			}
		}
		return date;
	}

	/**
	 * Same zero padding as firstDate, used for the last day of the range.
	 */
	private String lastDate(int year, int month, int day) {
		String date = "";
		if (month < 10) {
			if (day < 10) {
				date = year + "-0" + month + "-0" + day;
			} else {
				date = year + "-0" + month + "-" + day;
			}
		} else {
			if (day < 10) {
				date = year + "-" + month + "-0" + day;
			} else {
				date = year + "-" + month + "-" + day;
			}
		}
		return date;
	}

	@Override
	public void onShow() {
		// The select_leave_date view is hidden while the picker reports it is shown, and restored
		// in onDismiss.
		findViewById(R.id.select_leave_date).setVisibility(View.GONE);
	}

	@Override
	public void onDismiss() {
		findViewById(R.id.select_leave_date).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDefaultDate(String startDate, String endDate) {

		Log.v("startDate---endDate", startDate + "---" + endDate);

		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HotelCalendarActivity.this.finish();
			}
		});

		// 不点击直接返回日期
		Intent intent = new Intent();
		// Sent with the same action and extras as onDateRangeSelected, so receivers can't tell a
		// default range from one the user picked.
		intent.setAction("hotel");
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		sendBroadcast(intent);

		setResult(RESULT_OK, intent);
	}

}
