package com.velvenia.yueyouba.hotelcalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenia.yueyouba.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历的月份列表：每行一个月，点第一天为出发日期，再点一天为返回日期
 */
public class HotelMonthAdapter extends BaseAdapter {
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	private final Context mContext;
	private final HotelDatePickerController controller;
	private final Calendar first = Calendar.getInstance();
	private final Date start;
	private final Date end;
	private final int count;
	private final int cellHeight;
	private final SelectedDays<CalendarDay> selectedDays = new SelectedDays<CalendarDay>();

	public HotelMonthAdapter(Context context, HotelDatePickerController controller, String startDate,
			String endDate, int countMonths, int screenWidth) {
		this.mContext = context;
		this.controller = controller;
		start = parse(startDate);
		end = parse(endDate);
		first.setTime(start);
		first.set(Calendar.DAY_OF_MONTH, 1);
		// 不超过最大年份的12月
		int months = (controller.getMaxYear() - first.get(Calendar.YEAR)) * 12 + 12 - first.get(Calendar.MONTH);
		count = Math.max(0, Math.min(countMonths, months));
		cellHeight = screenWidth > 0 ? screenWidth / 7 : LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	private static Date parse(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			return new Date();
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		Calendar month = (Calendar) first.clone();
		month.add(Calendar.MONTH, position);
		return month;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Calendar month = (Calendar) getItem(position);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(mContext);
		title.setGravity(Gravity.CENTER);
		title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		layout.addView(title);
		LinearLayout row = addRow(layout);
		for (String w : WEEK) {
			addCell(row, w, null);
		}
		int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < offset + days; i++) {
			if (i % 7 == 0) {
				row = addRow(layout);
			}
			if (i < offset) {
				addCell(row, "", null);
			} else {
				addCell(row, String.valueOf(i - offset + 1), new CalendarDay(month.get(Calendar.YEAR),
						month.get(Calendar.MONTH), i - offset + 1));
			}
		}
		while (row.getChildCount() < 7) {
			addCell(row, "", null);
		}
		return layout;
	}

	private LinearLayout addRow(LinearLayout layout) {
		LinearLayout row = new LinearLayout(mContext);
		layout.addView(row);
		return row;
	}

	private void addCell(LinearLayout row, String text, final CalendarDay day) {
		TextView cell = new TextView(mContext);
		cell.setGravity(Gravity.CENTER);
		cell.setText(text);
		row.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
		if (day == null) {
			return;
		}
		Date date = day.getDate();
		if (date.before(start) || date.after(end)) {
			cell.setTextColor(mContext.getResources().getColor(R.color.lightgray));
			return;
		}
		if (day.equals(selectedDays.getFirst()) || day.equals(selectedDays.getLast())) {
			cell.setBackgroundColor(mContext.getResources().getColor(R.color.main_color));
			cell.setTextColor(Color.WHITE);
		}
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDayClick(day);
			}
		});
	}

	/** 第一次点为出发日期，再点（不早于出发日期）为返回日期 */
	public void onDayClick(CalendarDay day) {
		CalendarDay firstDay = selectedDays.getFirst();
		if (firstDay == null || selectedDays.getLast() != null || day.getDate().before(firstDay.getDate())) {
			selectedDays.setFirst(day);
			selectedDays.setLast(null);
			controller.onDayOfMonthSelected(day.year, day.month, day.day);
			controller.onDismiss();
		} else {
			selectedDays.setLast(day);
			controller.onShow();
			controller.onDateRangeSelected(selectedDays);
		}
		notifyDataSetChanged();
	}

	public static class CalendarDay {
		public final int year;
		public final int month;// 0-11
		public final int day;

		public CalendarDay(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		public Date getDate() {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(year, month, day);
			return calendar.getTime();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof CalendarDay && ((CalendarDay) o).year == year && ((CalendarDay) o).month == month
					&& ((CalendarDay) o).day == day;
		}

		@Override
		public int hashCode() {
			return (year * 12 + month) * 31 + day;
		}

		@Override
		public String toString() {
			return new SimpleDateFormat("yyyy-MM-dd").format(getDate());
		}
	}

	public static class SelectedDays<K> {
		private K first;
		private K last;

		public K getFirst() {
			return first;
		}

		public void setFirst(K first) {
			this.first = first;
		}

		public K getLast() {
			return last;
		}

		public void setLast(K last) {
			this.last = last;
		}
	}
}
