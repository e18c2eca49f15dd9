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
	private int screenWidth;
	private HotelMonthAdapter adapter;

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

	public void setscreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	/** 最后调用：建立月份列表，并把默认的起止日期交给controller */
	public void setController(HotelDatePickerController controller) {
		adapter = new HotelMonthAdapter(getContext(), controller, startDate, endDate, countMonths, screenWidth);
		setAdapter(adapter);
		controller.onDefaultDate(startDate, endDate);
	}

	public HotelMonthAdapter getMonthAdapter() {
		return adapter;
	}
}
