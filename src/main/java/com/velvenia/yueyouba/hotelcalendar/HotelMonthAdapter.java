/*
 * Month list adapter that turns day taps into a date range.
 */
package com.velvenia.yueyouba.hotelcalendar;

import android.content.Context;

import com.velvenia.yueyouba.calendar.CalendarMonthAdapter;

/**
 * 日历的月份列表：点第一天为出发日期，再点一天为返回日期
 */
public class HotelMonthAdapter extends CalendarMonthAdapter {
	private final HotelDatePickerController controller;

	public HotelMonthAdapter(Context context, HotelDatePickerController controller, String startDate,
			String endDate, int countMonths) {
		// The empty string and the controller's max year go straight to CalendarMonthAdapter.
		super(context, startDate, endDate, countMonths, "", controller.getMaxYear());
		this.controller = controller;
	}

	/** 第一次点为出发日期，再点（不早于出发日期）为返回日期 */
	@Override
	protected void onDayClick(CalendarDay day) {
		CalendarDay firstDay = selectedDays.getFirst();
		// A tap starts a new range when there is no start yet, when a range is already complete,
		// or when the tapped day is before the start. For example, with a start of the 10th and no
		// end, tapping the 8th makes the 8th the new start, and tapping the 12th sets the end.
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
		// Redraws every month so the selection highlight follows the new range.
		notifyDataSetChanged();
	}
}
