package com.velvenia.yueyouba.mine;

import android.content.Context;

import com.velvenia.yueyouba.server.FakeServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** A new member signed in on the app as login leaves it: token and member_id in the Login preferences. */
public class Mine {
    public static JSONObject signIn(FakeServer server, String nickname) throws Exception {
        JSONObject member = server.newMember(String.valueOf(System.nanoTime()), "pw1234", nickname, "1");
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("token", server.signIn(member)).putString("member_id", member.getString("member_id")).commit();
        return member;
    }
}
