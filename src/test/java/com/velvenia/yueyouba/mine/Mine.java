package com.velvenia.yueyouba.mine;


import com.velvenia.yueyouba.Screens;
import com.velvenia.yueyouba.server.FakeServer;

import org.json.JSONObject;

/** A new member signed in on the app as login leaves it: token and member_id in the Login preferences. */
public class Mine {
    public static JSONObject signIn(FakeServer server, String nickname) throws Exception {
        JSONObject member = server.newMember(String.valueOf(System.nanoTime()), "pw1234", nickname, "1");
        Screens.signIn(server, member);
        return member;
    }
}
