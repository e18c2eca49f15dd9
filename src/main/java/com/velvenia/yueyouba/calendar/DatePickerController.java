/*
 * Callbacks a date picker uses to learn its latest year and report a chosen day or range.
 */
package com.velvenia.yueyouba.calendar;

/**
 * 选择日期回调
 */
public interface DatePickerController {
    /**
     *返回最大年份
     */
    int getMaxYear();
    /**
     *返回选中的日期
     */
    void onDayOfMonthSelected(int year,int month,int day);

    void onDateRangeSelected(CalendarMonthAdapter.SelectedDays<CalendarMonthAdapter.CalendarDay> selectedDays);
}
