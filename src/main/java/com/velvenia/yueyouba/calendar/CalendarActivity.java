/*
 * Shows a month-by-month day picker for choosing a departure date, configured entirely from the
 * launching intent's extras. onCreate reads the date bounds, price, booking lead days and month
 * count, then hands them to DayPickerView and registers itself as its DatePickerController. When a
 * day is picked, the date is formatted as yyyy-MM-dd, sent both as an UPDATE_DATE broadcast and as
 * this activity's result, and the activity closes.
 */
package com.velvenia.yueyouba.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class CalendarActivity extends Activity implements DatePickerController {

    private DayPickerView dayPickerView;
    private int count;
    private int bookdays;
    /**
     * Either "1" or "2", choosing whether position or position2 is read from the intent and later
     * echoed back with the selected date.
     */
    private String tage;
    private String advanceBookingDays;
    private int position;
    private int position2;
    private String salesPrice;
    private String startDate; //起始时间
    private String endDate; //结束时间
    private String curDateStr;
    private int parent_position; //父亲的位置
    private String in_outside_flg; //判断是否是国外 1为国外地区

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        dayPickerView = (DayPickerView) findViewById(R.id.pickerView);

		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		salesPrice = getIntent().getStringExtra("salesPrice");
		advanceBookingDays = getIntent().getStringExtra("advanceBookingDays");
		// The advanceBookingDays extra is required and must be numeric, since Integer.parseInt
		// throws NumberFormatException on null or non-digit text.
		bookdays = Integer.parseInt(advanceBookingDays);

		count = getIntent().getIntExtra("count", 12);
		tage = getIntent().getStringExtra("tage");

		// tage must be present, or equals throws a NullPointerException; a missing position extra
		// falls back to 100.
		if (tage.equals("1")){
			position = getIntent().getIntExtra("position", 100);
		} else if (tage.equals("2")){
			position2 = getIntent().getIntExtra("position2", 100);
		}
		LinearLayout overseas_container = (LinearLayout) findViewById(R.id.overseas);
		in_outside_flg = getIntent().getStringExtra("in_outside_flg");

		// Only the value "1" reveals the overseas container; the extra must be supplied, since a
		// null value throws here.
		if (in_outside_flg.equals("1")){
			overseas_container.setVisibility(View.VISIBLE);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date now = new Date(System.currentTimeMillis());
		curDateStr = df.format(now);

		long startMillis = DateUtils.strToDate1(startDate);
		Date date=new Date(startMillis);

		DateFormat df1=new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendarOfStart=Calendar.getInstance();
		Calendar calendarOfCur=Calendar.getInstance();
		Calendar calendarOfEnd=Calendar.getInstance();
		// If any string fails to parse, the exception is swallowed and that calendar keeps the
		// current moment from getInstance.
		try
		{
			calendarOfStart.setTime(df1.parse(startDate));
			calendarOfCur.setTime(df1.parse(curDateStr));
			calendarOfEnd.setTime(df1.parse(endDate));

		}catch (ParseException e){}

		// Picks the later of the start date and today as the base for the selectable range; for
		// example, a start date of yesterday uses today instead. Both base dates are passed with
		// bookdays to getNextDayStr.
		if (calendarOfStart.compareTo(calendarOfCur)<0){

			dayPickerView.setStartDate(DateUtils.getNextDayStr(now, bookdays));
		} else {
			dayPickerView.setStartDate(DateUtils.getNextDayStr(date, bookdays));
		}
		dayPickerView.setEndDate(endDate);
		dayPickerView.setSalesPrice(salesPrice);
		dayPickerView.setCountMonths(count);
		dayPickerView.setController(this);

        TextView titleName = (TextView)findViewById(R.id.title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText("出发日期");
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.rl_right).setVisibility(View.GONE);
    }

    @Override
    public int getMaxYear() {

		// The picker may show dates up to the end of the next calendar year.
		Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + 1;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
		Intent action = new Intent();
		action.setAction("UPDATE_DATE");
		// month arrives zero-based, so it is shifted by one and zero-padded along with day; for
		// example, month 2 and day 5 produce year-03-05.
		if ((month + 1) < 10){

			if (day < 10){
				action.putExtra("selected_rq", year + "-0" + (month + 1) + "-0"	+ day);
			} else{
				action.putExtra("selected_rq", year + "-0" + (month + 1) + "-" + day);
			}
		}else {
			if (day < 10){
				action.putExtra("selected_rq", year +"-" +(month + 1) + "-0"+ day);
				}else {
				action.putExtra("selected_rq", year +"-" +(month + 1) + "-"+ day);
				}
			}
		action.putExtra("tage",tage);
		if (tage.equals("1")){
			action.putExtra("position", position);

		} else if (tage.equals("2")){
			action.putExtra("position2", position2);
		}
		action.putExtra("parent_position",parent_position);
		// The same intent goes to broadcast listeners and to the launching activity's result, so
		// both receive the date and position extras.
		sendBroadcast(action);
		setResult(RESULT_OK, action);
		finish();
    }

    @Override
    public void onDateRangeSelected(CalendarMonthAdapter.SelectedDays<CalendarMonthAdapter.CalendarDay> selectedDays) {
        // Range selection only logs the first and last days; nothing is returned to the caller.
        Log.e("Date range selected", selectedDays.getFirst().toString() + " --> " + selectedDays.getLast().toString());
    }

}
