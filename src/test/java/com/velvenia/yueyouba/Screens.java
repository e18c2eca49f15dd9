package com.velvenia.yueyouba;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvenia.yueyouba.refresh.PullToRefreshBase;
import com.velvenia.yueyouba.refresh.PullToRefreshScrollView;
import com.velvenia.yueyouba.server.FakeServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests do as a user would: wait for the server's answer and read what a screen shows. */
public class Screens {

    /** Signs the member in on the device as login leaves it: token and member_id in the Login preferences. */
    public static JSONObject signIn(FakeServer server, JSONObject member) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("token", server.signIn(member)).putString("member_id", member.getString("member_id")).commit();
        return member;
    }

    /** Lets the main looper run until the condition holds (the server answers on other threads). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts of the shown TextViews under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Scrolls to the end and drags upwards, as a finger pulling up for more. */
    public static void pullUp(PullToRefreshScrollView ptr) throws InterruptedException {
        ScrollView sv = ptr.getRefreshableView();
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        float[] ys = {800, 780, 600, 400, 200, 0};
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    /** Drags the list as a finger: up at its end for more, or down at its top to refresh. */
    public static void pull(PullToRefreshBase<ListView> ptr, boolean up) {
        ListView lv = ptr.getRefreshableView();
        lv.setSelection(up ? lv.getCount() - 1 : 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float[] ys = up ? new float[]{800, 780, 600, 400, 200, 0} : new float[]{0, 20, 200, 400, 600, 800};
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    /** Makes the server fail requests to url (HTTP 500); running the answer puts its endpoint back. */
    public static Runnable failing(FakeServer server, String url) {
        String path = URI.create(url).getPath();
        FakeServer.Endpoint was = server.on(path, call -> null);
        return () -> server.on(path, was);
    }
}
