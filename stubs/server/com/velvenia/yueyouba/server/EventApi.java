// Part of the stand-in for the Yueyouba backend (see FakeServer): the endpoints of one part of the app.
package com.velvenia.yueyouba.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Endpoints of one part of the app; see FakeServer. Profiles of other members, follow ("care" rows
 * {member_id: follower, care_id: followed}), blacklist ("follow" rows {member_id: owner, follow_id: blocked}), gifts and their exchange ("gift",
 * "post" rows; points are the member's consumable_coin) and the event pages that notices point to.
 */
class EventApi {
    static void register(FakeServer server) throws Exception {
        //礼品无法由 app 创建：预置两件
        if (server.table("gift").isEmpty()) {
            server.table("gift").add(gift(server, "约游吧旅行贴纸", "20", "电子贴纸，兑换后即时发放", "0"));
            server.table("gift").add(gift(server, "约游吧旅行背包", "300", "实物礼品，兑换后七日内寄出", "1"));
        }
        server.on("/api/user/detail", call -> {
            JSONObject member = server.find("member", "member_id", call.param("member_id"));
            if (member == null) {
                return FakeServer.fail("没有这个会员");
            }
            String id = member.optString("member_id");
            JSONObject viewer = server.member(call.param("token"));
            String viewerId = viewer == null ? "" : viewer.optString("member_id");
            JSONObject result = FakeServer.shown(member);
            JSONObject status = new JSONObject();
            status.put("btn_care", server.find("care", "member_id", viewerId, "care_id", id) == null ? "0" : "1");
            status.put("btn_talk", server.find("follow", "member_id", viewerId, "follow_id", id) == null ? "0" : "1");
            result.put("status", status);
            JSONArray photos = new JSONArray();
            for (JSONObject photo : server.table("photo")) {
                if (id.equals(photo.optString("member_id"))) {
                    photos.put(new JSONObject().put("photo_url", photo.optString("photo_url"))
                            .put("photo_thumbnail", photo.optString("photo_thumbnail")));
                }
            }
            result.put("photo_list", photos);
            result.put("rendezvous_list", pictures(server, "rendezvous", id, "rendezvous_id", "rendezvous_img"));
            result.put("footmarks_list", pictures(server, "footmark", id, "footmark_id", "footmarks_img"));
            return FakeServer.ok(result);
        });
        server.on("/api/care/put", call -> put(server, call, "care", "member_id", "care_id", "不能关注自己"));
        server.on("/api/care/delete", call -> {
            JSONObject viewer = server.member(call.param("token"));
            if (viewer == null) {
                return FakeServer.fail("请先登录");
            }
            server.table("care").remove(server.find("care", "member_id", viewer.optString("member_id"),
                    "care_id", call.param("member_id")));
            return FakeServer.ok("");
        });
        server.on("/api/follow/put", call -> put(server, call, "follow", "member_id", "follow_id", "不能屏蔽自己"));
        server.on("/api/gift/getcoin", call -> {
            JSONObject member = server.member(call.param("token"));
            return member == null ? FakeServer.fail("请先登录")
                    : FakeServer.ok(new JSONObject().put("consumable_coin", member.optString("consumable_coin", "0")));
        });
        server.on("/api/gift/list", call -> FakeServer.ok(FakeServer.page(server.table("gift"), call.intParam("page", 0), 10)));
        server.on("/api/post/save", call -> {
            JSONObject member = server.member(call.param("token"));
            JSONObject gift = server.find("gift", "gift_id", call.param("gift_id"));
            if (member == null) {
                return FakeServer.fail("请先登录");
            } else if (gift == null) {
                return FakeServer.fail("没有这个礼品");
            }
            int coin = Integer.parseInt(member.optString("consumable_coin", "0"));
            int need = Integer.parseInt(gift.optString("need_coin"));
            if (coin < need) {
                return FakeServer.fail("约游金不足");
            }
            if ("1".equals(gift.optString("type")) && (call.param("linkman").isEmpty()
                    || call.param("contactNumber").isEmpty() || call.param("address").isEmpty())) {
                return FakeServer.fail("请填写联系人、联系电话和邮寄地址");
            }
            member.put("consumable_coin", String.valueOf(coin - need));
            JSONObject post = new JSONObject(gift.toString());
            post.put("post_id", server.newId());
            post.put("member_id", member.optString("member_id"));
            post.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            post.put("linkman", call.param("linkman"));
            post.put("contactNumber", call.param("contactNumber"));
            post.put("address", call.param("address"));
            server.table("post").add(post);
            return FakeServer.ok("");
        });
        server.on("/api/post/list", call -> {
            JSONObject member = server.member(call.param("token"));
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject post : server.table("post")) {
                if (member != null && member.optString("member_id").equals(post.optString("member_id"))) {
                    posts.add(0, post);
                }
            }
            return FakeServer.ok(FakeServer.page(posts, call.intParam("page", 0), 10));
        });
        //通知指向的活动页：SERVER_IP + "/page/notice.html?id=" + notice_id
        server.page("/page/notice.html", (path, query) -> {
            String id = FakeServer.queryParam(query, "id");
            JSONObject notice = server.find("notice", "notice_id", id);
            return notice == null ? "<html><body><p>活动不存在</p></body></html>"
                    : "<html><head><meta charset=\"utf-8\"><title>" + notice.optString("notice_title")
                    + "</title></head><body><h3>" + notice.optString("notice_title") + "</h3><img width=\"100%\" src=\""
                    + notice.optString("notice_image") + "\"/></body></html>";
        });
    }

    private static JSONObject gift(FakeServer server, String name, String coin, String explain, String type) throws Exception {
        return new JSONObject().put("gift_id", server.newId()).put("gift_name", name).put("gift_image", "")
                .put("need_coin", coin).put("gift_explain", explain).put("type", type);
    }

    /** Adds the relation token member -> member_id once. */
    private static JSONObject put(FakeServer server, FakeServer.Call call, String table, String fromKey, String toKey,
                                  String self) throws Exception {
        JSONObject viewer = server.member(call.param("token"));
        JSONObject target = server.find("member", "member_id", call.param("member_id"));
        if (viewer == null) {
            return FakeServer.fail("请先登录");
        } else if (target == null) {
            return FakeServer.fail("没有这个会员");
        } else if (viewer == target) {
            return FakeServer.fail(self);
        }
        String from = viewer.optString("member_id");
        if (server.find(table, fromKey, from, toKey, target.optString("member_id")) == null) {
            server.table(table).add(new JSONObject().put(fromKey, from).put(toKey, target.optString("member_id")));
        }
        return FakeServer.ok("");
    }

    /** The member's rendezvous or footmarks, newest first, each with its first thumbnail or "". */
    private static JSONArray pictures(FakeServer server, String table, String memberId, String idKey, String imgKey)
            throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : server.table(table)) {
            if (memberId.equals(row.optString("member_id"))) {
                JSONArray thumbs = row.optJSONArray("photos_thumbnail");
                rows.add(new JSONObject().put(idKey, row.optString(idKey))
                        .put(imgKey, thumbs == null || thumbs.length() == 0 ? "" : thumbs.optString(0)));
            }
        }
        Collections.reverse(rows);
        return new JSONArray(rows);
    }
}
