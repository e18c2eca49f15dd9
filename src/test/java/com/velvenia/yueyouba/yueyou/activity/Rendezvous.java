package com.velvenia.yueyouba.yueyou.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvenia.yueyouba.R;
import com.velvenia.yueyouba.Screens;
import com.velvenia.yueyouba.calendar.CalendarActivity;
import com.velvenia.yueyouba.calendar.CalendarMonthAdapter;
import com.velvenia.yueyouba.server.FakeServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps of the rendezvous forms as a user takes them. */
class Rendezvous {

    /** A new member, signed in on the device. */
    static JSONObject signIn(FakeServer server, String nickname) throws Exception {
        JSONObject member = server.newMember(String.valueOf(System.nanoTime()), "secret1", nickname, "1");
        Screens.signIn(server, member);
        return member;
    }

    /** The token of the member signed in on the device. */
    static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("token", "");
    }

    /** What a member's own app sends to the server: a JSON post as VolleyUtils.postJson makes it. */
    static JSONObject post(String url, String... keysAndValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(params.toString().getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** The member with this token publishes a rendezvous from Shanghai to Sanya; answers its id. */
    static String publish(String token, String content, String productId) throws Exception {
        return post(com.velvenia.yueyouba.utils.Constants.YUEYOU_PUT, "token", token, "rendezvous_id", "",
                "city_from", "310100", "city_to", "460200", "depdate", "2030-05-01", "sex", "0", "age", "0",
                "count", "3", "costtype", "2", "content", content, "images", "", "product_id", productId,
                "longitude", "", "latitude", "").getString("result");
    }

    /** Clicks the view, then answers the screen it started by running that screen as a user would. */
    static Intent startedBy(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a city in the city list the form opens. */
    static void pickCity(Activity form, int viewId, int row) {
        Intent started = startedBy(form, viewId);
        SelectCityAvtivity cities = Robolectric.buildActivity(SelectCityAvtivity.class, started).setup().get();
        ListView list = cities.findViewById(R.id.lv_city);
        list.performItemClick(null, row, row);
        answer(form, started, cities);
    }

    /** Picks the first day that can be picked in the calendar the form opens. */
    static void pickFirstDay(Activity form) {
        Intent started = startedBy(form, R.id.tv_date);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, started).setup().get();
        View day = firstDay(calendar.findViewById(R.id.pickerView));
        day.performClick();
        answer(form, started, calendar);
    }

    private static View firstDay(View view) {
        if (view.getTag() instanceof CalendarMonthAdapter.CalendarDay && view.isEnabled()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View day = firstDay(((ViewGroup) view).getChildAt(i));
            if (day != null) {
                return day;
            }
        }
        return null;
    }

    /** Picks a row of the bottom popup a form field opens. */
    static void pickInPopup(Activity form, int viewId, int row) {
        form.findViewById(viewId).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_age);
        list.performItemClick(null, row, row);
    }

    /** Picks the first product in the product list the form opens; answers its name. */
    static String pickProduct(Activity form) throws Exception {
        Intent started = startedBy(form, R.id.ll_product);
        SelectProductAvtivity products = Robolectric.buildActivity(SelectProductAvtivity.class, started).setup().get();
        ListView list = products.findViewById(R.id.lv_product);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > 0));
        String name = (String) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        answer(form, started, products);
        return name;
    }

    /** Takes a photo with the camera the form opens. */
    static void takePhoto(Activity form) {
        Intent started = startedBy(form, R.id.rl_xiangji);
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static void answer(Activity form, Intent started, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(form).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
