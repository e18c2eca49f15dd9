// Part of the stand-in for the Yueyouba backend (see FakeServer): the endpoints of one part of the app.
package com.velvenia.yueyouba.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Home entries: members to travel with, the points ranking and the featured topics. */
class EntriesApi {
    static final int PAGE_SIZE = 10;

    static void register(FakeServer server) throws Exception {
        //话题由运营发布，应用里不能创建
        String[][] topics = {{"周末去爬山", "0", "约上同伴一起登山"}, {"海边的日落", "1", "记录看过的日落"}};
        for (String[] t : topics) {
            JSONObject topic = new JSONObject();
            topic.put("topic_id", server.newId());
            topic.put("topic_title", t[0]);
            topic.put("topic_type", t[1]);
            topic.put("synopsis", t[2]);
            topic.put("picture", "");
            server.table("topic").add(topic);
        }
        server.on("/api/user/memberlist", call -> {
            JSONObject me = server.member(call.param("token"));
            String sex = call.param("sex");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : server.table("member")) {
                if (me != null && me.getString("member_id").equals(m.getString("member_id"))
                        || !sex.isEmpty() && !"0".equals(sex) && !sex.equals(m.optString("member_sex"))) {
                    continue;
                }
                JSONObject shown = FakeServer.shown(m);
                shown.put("isFollow", me != null && HomeApi.follows(server, me.getString("member_id"), m.getString("member_id")) ? "1" : "0");
                rows.add(shown);
            }
            return FakeServer.ok(FakeServer.page(rows, call.intParam("page", 0), PAGE_SIZE));
        });
        server.on("/api/user/membercoinlist", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : server.table("member")) {
                rows.add(FakeServer.shown(m));
            }
            rows.sort((a, b) -> Integer.compare(coin(b), coin(a)));
            return FakeServer.ok(FakeServer.page(rows, call.intParam("page", 0), PAGE_SIZE));
        });
        server.on("/api/topic/list", call -> FakeServer.ok(
                FakeServer.page(server.table("topic"), call.intParam("page", 0), PAGE_SIZE)));
    }

    static int coin(JSONObject member) {
        try {
            return Integer.parseInt(member.optString("consumable_coin", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
