/*
 * ListView of months for choosing a start date and an end date. The setters only store values;
 * setController must be called last, because it builds HotelMonthAdapter from the stored dates and
 * month count and then reports the default range to the controller.
 */
package com.velvenia.yueyouba.hotelcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按月排列的日历，选择出发和返回两个日期
 */
public class HotelDatePickerView extends ListView {
	private String startDate;
	private String endDate;
	private int countMonths;

	public HotelDatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setCountMonths(int countMonths) {
		this.countMonths = countMonths;
	}

	/** 日期按月份列表的宽度排开，不需要屏幕宽度 */
	public void setscreenWidth(int screenWidth) {
	}

	/** 最后调用：建立月份列表，并把默认的起止日期交给controller */
	public void setController(HotelDatePickerController controller) {
		setAdapter(new HotelMonthAdapter(getContext(), controller, startDate, endDate, countMonths));
		// Runs after the adapter is set, so the controller hears about the default range once the
		// list exists.
		controller.onDefaultDate(startDate, endDate);
	}
}
