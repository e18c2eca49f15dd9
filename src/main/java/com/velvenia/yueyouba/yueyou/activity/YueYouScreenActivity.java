/*
 * Collects filter choices (origin city, destination city, a departure date range, sex and an age
 * bracket) and returns them to the calling activity as string extras. Taps go through onClick: the
 * city and date fields open other screens for a result, while sex and age open bottom popups that
 * store a row index in sex or ageCode. onActivityResult copies the returned dates and city ids
 * into fields. The confirm button reads every field, turns the indexes into strings, sets
 * RESULT_OK and finishes. popupWindow always holds the most recently opened popup.
 */
package com.velvenia.yueyouba.yueyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.base.BaseActivity;
import com.velvenia.yueyouba.hotelcalendar.HotelCalendarActivity;
import com.velvenia.yueyouba.utils.DateUtils;
import com.velvenia.yueyouba.yueyou.adapter.AgeListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 约游筛选
 */
public class YueYouScreenActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_queding;
    private TextView tv_date;
    /**
     * Departure date range from the calendar screen (request code 0). It stays an empty string
     * until a range is chosen and is sent unchanged on confirm.
     */
    private String depdate_from = "";
    private String depdate_to = "";
    /**
     * Row index picked in the sex popup: 0 no preference, 1 male, 2 female. onClick sends it as
     * the matching digit string.
     */
    private int sex = 0;
    /**
     * Row index picked in the age popup, from 0 to 5. It defaults to 0, which sends empty age
     * bounds.
     */
    private int ageCode;
    /**
     * Shared by every popup so that its row and button listeners can dismiss whichever one is
     * open.
     */
    private PopupWindow popupWindow;
    private TextView tv_city_from;
    private TextView tv_city_to;
    /**
     * City ids, not display names, from the city picker. The names go only to the TextViews.
     */
    private String city_from = "";
    private String city_to = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue_you_screen);
        initView();
    }

    private void initView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setVisibility(View.VISIBLE);
        title_name.setText("筛选");
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("新增");
        tv_right.setTextColor(getResources().getColor(R.color.main_color));
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_sex.setOnClickListener(this);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_age.setOnClickListener(this);
        tv_queding = (TextView) findViewById(R.id.tv_queding);
        tv_queding.setOnClickListener(this);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setOnClickListener(this);
        tv_city_from = (TextView) findViewById(R.id.tv_city_from);
        tv_city_from.setOnClickListener(this);
        tv_city_to = (TextView) findViewById(R.id.tv_city_to);
        tv_city_to.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch: it is the result payload for confirm and the launch
        // intent for the date and city pickers.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_queding:
                // Confirm packs all current selections as strings. Cities and dates that were
                // never chosen go out as empty strings.
                intent.putExtra("city_from", city_from);
                intent.putExtra("city_to", city_to);
                intent.putExtra("depdate_from", depdate_from);
                intent.putExtra("depdate_to", depdate_to);
                if (sex == 0) {
                    intent.putExtra("sex", "0");
                } else if (sex == 1) {
                    intent.putExtra("sex", "1");
                } else if (sex == 2) {
                    intent.putExtra("sex", "2");
                }
                // Maps ageCode to bounds. For example, ageCode 2 sends "25" and "30", ageCode 5
                // sends "40" with an empty upper bound (open-ended), and ageCode 0 leaves both
                // bounds empty.
                if (ageCode == 0) {
                    intent.putExtra("age_from", "");
                    intent.putExtra("age_to", "");
                } else if (ageCode == 1) {
                    intent.putExtra("age_from", "18");
                    intent.putExtra("age_to", "25");
                } else if (ageCode == 2) {
                    intent.putExtra("age_from", "25");
                    intent.putExtra("age_to", "30");
                } else if (ageCode == 3) {
                    intent.putExtra("age_from", "30");
                    intent.putExtra("age_to", "35");
                } else if (ageCode == 4) {
                    intent.putExtra("age_from", "35");
                    intent.putExtra("age_to", "40");
                } else if (ageCode == 5) {
                    intent.putExtra("age_from", "40");
                    intent.putExtra("age_to", "");
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_date:
                // The calendar opens with today as the start and getEndTime() (about three months
                // ahead) as the end. Request code 0 routes its result back to the date fields.
                intent.putExtra("startDate", DateUtils.getCurrentStandardTime());
                intent.putExtra("endDate", getEndTime());
                intent.putExtra("in_outside_flg", "0");
                intent.setClass(this, HotelCalendarActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_city_from:
                // Request codes 1 and 2 launch the same city picker, and onActivityResult tells
                // origin from destination by the code.
                intent.setClass(this, SelectCityAvtivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_city_to:
                intent.setClass(this, SelectCityAvtivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_sex:
                updateSex();
                break;
            case R.id.tv_age:
                updateAge();
                break;
        }
    }

    /**
     * 更新性别弹窗
     */
    private void updateSex(final String sex) {

        // Highlights the option matching the given label in dark gray and the other in light gray.
        // Tapping an option here changes only the tv_sex text and the colors, not the sex field.
        // The parameter sex shadows the field of the same name.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_sex, null);
        popupWindow = initPopuWindowFromBottom(view, tv_sex, false);
        final TextView menu_one = (TextView) view.findViewById(R.id.take_photo);
        final TextView menu_two = (TextView) view.findViewById(R.id.photo_folder);

        // If the label matches neither option, for example null, both options keep the colors from
        // the layout.
        if ("男".equals(sex)) {
            menu_one.setTextColor(getResources().getColor(R.color.darkgray));
            menu_two.setTextColor(getResources().getColor(R.color.lightgray));
        } else if ("女".equals(sex)) {
            menu_one.setTextColor(getResources().getColor(R.color.lightgray));
            menu_two.setTextColor(getResources().getColor(R.color.darkgray));
        }
        menu_one.setText("男");
        menu_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_one.setTextColor(getResources().getColor(R.color.darkgray));
                menu_two.setTextColor(getResources().getColor(R.color.lightgray));
                tv_sex.setText("男");
            }
        });
        menu_two.setText("女");
        menu_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_one.setTextColor(getResources().getColor(R.color.lightgray));
                menu_two.setTextColor(getResources().getColor(R.color.darkgray));
                tv_sex.setText("女");
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 更新性别弹窗
     */
    private void updateSex() {

        // Builds the sex popup from the age layout with a three-row list. Row positions become the
        // sex field, so the list order must match the 0/1/2 codes that onClick sends.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age, null);
        popupWindow = initPopuWindowFromBottom(view, tv_sex, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_age);
        List<String> strings = new ArrayList<>();
        strings.add("不限");
        strings.add("男");
        strings.add("女");

        AgeListAdapter ageListAdapter = new AgeListAdapter(this, strings);
        listView.setAdapter(ageListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap updates the label, closes the popup and stores the index. Cancel and
                // confirm only close the popup, so the last tapped choice is kept.
                switch (position) {
                    case 0:
                        tv_sex.setText("不限");
                        popupWindow.dismiss();
                        sex = 0;
                        break;
                    case 1:
                        tv_sex.setText("男");
                        popupWindow.dismiss();
                        sex = 1;
                        break;
                    case 2:
                        tv_sex.setText("女");
                        popupWindow.dismiss();
                        sex = 2;
                        break;
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 更新年龄弹窗
     */
    private void updateAge() {
        // Six rows whose positions become ageCode. Their order must match the bounds table in
        // onClick; for example, row 3 "30-35" becomes ageCode 3, which sends 30 and 35.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.select_tourist_age, null);
        popupWindow = initPopuWindowFromBottom(view, tv_sex, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_age);
        List<String> strings = new ArrayList<>();
        strings.add("不限");
        strings.add("18-25");
        strings.add("25-30");
        strings.add("30-35");
        strings.add("35-40");
        strings.add("40以上");

        AgeListAdapter ageListAdapter = new AgeListAdapter(this, strings);
        listView.setAdapter(ageListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row replaces any earlier choice. Dismissing without a pick leaves
                // ageCode and the label unchanged.
                switch (position) {
                    case 0:
                        tv_age.setText("不限");
                        popupWindow.dismiss();
                        ageCode = 0;
                        break;
                    case 1:
                        tv_age.setText("18-25");
                        popupWindow.dismiss();
                        ageCode = 1;
                        break;
                    case 2:
                        tv_age.setText("25-30");
                        popupWindow.dismiss();
                        ageCode = 2;

                        break;
                    case 3:
                        tv_age.setText("30-35");
                        popupWindow.dismiss();
                        ageCode = 3;
                        break;
                    case 4:
                        tv_age.setText("35-40");
                        popupWindow.dismiss();
                        ageCode = 4;
                        break;
                    case 5:
                        tv_age.setText("40以上");
                        popupWindow.dismiss();
                        ageCode = 5;
                        break;
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those used in onClick: 0 for the date range, 1 for origin, 2 for
        // destination. A non-OK result leaves the previous values and labels as they were.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    depdate_from = data.getStringExtra("startDate");
                    depdate_to = data.getStringExtra("endDate");
                    // The label shows the start and end strings joined by two dashes, exactly as
                    // the calendar returned them.
                    tv_date.setText(depdate_from + "--" + depdate_to);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The display name goes to the label, while the id under "cityId" is what
                    // confirm sends.
                    String city = data.getStringExtra("city");
                    tv_city_from.setText(city);
                    city_from = data.getStringExtra("cityId");
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    String city = data.getStringExtra("city");
                    tv_city_to.setText(city);
                    city_to = data.getStringExtra("cityId");
                }
                break;
        }
    }

    /**
     * 获取三个月后的日期文本（年-月-日）
     */
    public String getEndTime() {
        // Adds three to the 1-based current month and wraps past 12 into the next year, so month
        // 11 becomes month 2 of the following year. If that month is shorter than today's day of
        // month, it uses day 1 of the next month number. For example, day 30 of month 11 lands in
        // month 2, which has 28 or 29 days, so the result is year-3-1. Month and day are not
        // zero-padded.
        String str;
        Calendar lastDate = Calendar.getInstance();
        int mYear = lastDate.get(Calendar.YEAR);
        int mMonth = lastDate.get(Calendar.MONTH) + 1;
        int mDay = lastDate.get(Calendar.DAY_OF_MONTH);
        // beginDay holds the same value as mDay; it is used only to compare against the target
        // month's length.
        int beginDay = lastDate.get(Calendar.DAY_OF_MONTH);
        mMonth = mMonth + 3;
        // Wrapping happens before the length lookup, so getDaysOfMonth always receives a month
        // from 1 to 12.
        if (mMonth > 12) {
            mMonth = mMonth - 12;
            mYear += 1;
        }
        int days = getDaysOfMonth(mYear, mMonth);
        // When the target month is month 12 it has 31 days, so this branch never runs for it and
        // mMonth + 1 stays within 12.
        if (days < beginDay) {
            str = mYear + "-" + (mMonth + 1) + "-1";
        } else {
            str = mYear + "-" + mMonth + "-" + mDay;
        }
        return str;
    }

    /**
     * 获取指定月份的天数
     */
    public int getDaysOfMonth(int year, int month) {
        // Expects a 1-based month. February follows the Gregorian leap rule: a year divisible by 4
        // is a leap year unless it is divisible by 100, and years divisible by 400 are leap years
        // again.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            return 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            return 30;
        } else {
            // Any month value outside 1 to 12 also falls into this February branch.
            if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
                return 29;
            } else {
                return 28;
            }
        }
    }
}
