/*
 * Callbacks a date picker uses to ask its host for a year limit and to report day and range picks,
 * show and dismiss, and a default range.
 */
package com.velvenia.yueyouba.hotelcalendar;

public interface HotelDatePickerController {

	int getMaxYear();
	
	void onDayOfMonthSelected(int year, int month, int day);
	
	void onDateRangeSelected(HotelMonthAdapter.SelectedDays<HotelMonthAdapter.CalendarDay> selectedDays);

	void onShow();

	void onDismiss();

	void onDefaultDate(String startDate, String endDate);
}
