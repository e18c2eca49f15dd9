// Part of the stand-in for the Yueyouba backend (see FakeServer): the endpoints of one part of the app.
package com.velvenia.yueyouba.server;

import com.velvenia.yueyouba.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Endpoints of the footmarks (足迹); see FakeServer. Rows of table "footmark": footmark_id, member_id, content,
 * photos (URLs), video (URL or ""), type ("0" photos, "1" video), city, longitude, latitude, create_time,
 * browsing_amount, like_amount, choice ("1" = featured, set by the editors, not by the app), product ({product_id,
 * product_name} of the product attached, as for rendezvous; absent when none).
 * Table "comment": comment_id, footmark_id, member_id, content, comment_time.
 */
class FootmarkApi {
    /** Points (约游金) a new footmark earns its author. */
    static final int COIN_PER_FOOTMARK = 5;
    static final int PAGE_SIZE = 10;

    static void register(FakeServer server) {
        server.on(Constants.FOOTMARK_LIST, call -> {
            String token = call.param("token");
            String memberId = call.param("member_id");
            if (!token.isEmpty()) {
                JSONObject me = server.member(token);
                memberId = me == null ? "-" : me.optString("member_id");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : server.table("footmark")) {
                if ((memberId.isEmpty() || memberId.equals(row.optString("member_id")))
                        && (!"1".equals(call.param("ifChoice")) || "1".equals(row.optString("choice")))
                        && row.optString("content").contains(call.param("content"))) {
                    rows.add(0, item(server, row, call));
                }
            }
            return FakeServer.ok(FakeServer.page(rows, call.intParam("page", 0), PAGE_SIZE));
        });
        server.on(Constants.FOOTMARK_DETAIL.substring(Constants.SERVER_IP.length()), call -> {
            JSONObject row = server.find("footmark", "footmark_id", call.param("footmark_id"));
            if (row == null) {
                return FakeServer.fail("足迹不存在");
            }
            row.put("browsing_amount", String.valueOf(row.optInt("browsing_amount") + 1));
            return FakeServer.ok(item(server, row, call));
        });
        server.on(Constants.FOOTMARK_PUT.substring(Constants.SERVER_IP.length()), call -> {
            JSONObject me = server.member(call.param("token"));
            if (me == null) {
                return FakeServer.fail("请先登录");
            }
            if (call.param("content").trim().isEmpty()) {
                return FakeServer.fail("请输入内容");
            }
            JSONArray photos = new JSONArray();
            for (String name : call.param("images").split(",")) {
                if (!name.trim().isEmpty()) {
                    photos.put(url(name.trim()));
                }
            }
            JSONObject row;
            int coin = 0;
            if (call.param("footmark_id").isEmpty()) {
                row = new JSONObject();
                row.put("footmark_id", server.newId());
                row.put("member_id", me.optString("member_id"));
                row.put("video", call.param("video").isEmpty() ? "" : url(call.param("video")));
                row.put("type", call.param("video").isEmpty() ? "0" : "1");
                row.put("city", "");
                row.put("longitude", call.param("longitude"));
                row.put("latitude", call.param("latitude"));
                row.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                row.put("browsing_amount", "0");
                row.put("like_amount", "0");
                row.put("choice", "0");
                server.table("footmark").add(row);
                coin = COIN_PER_FOOTMARK;
                me.put("consumable_coin", String.valueOf(me.optInt("consumable_coin") + coin));
            } else {
                row = server.find("footmark", "footmark_id", call.param("footmark_id"));
                if (row == null || !row.optString("member_id").equals(me.optString("member_id"))) {
                    return FakeServer.fail("只能修改自己的足迹");
                }
            }
            row.put("content", call.param("content").trim());
            row.put("photos", photos);
            RendezvousApi.attachProduct(server, row, call.param("product_id"));
            JSONObject answer = FakeServer.answer("0", coin > 0 ? "发布成功" : "修改成功", row.optString("footmark_id"));
            answer.put("coinCount", String.valueOf(coin));
            return answer;
        });
        server.on(Constants.FOOTMARK_DELETE.substring(Constants.SERVER_IP.length()), call -> {
            JSONObject me = server.member(call.param("token"));
            JSONObject row = server.find("footmark", "footmark_id", call.param("footmark_id"));
            if (me == null || row == null || !row.optString("member_id").equals(me.optString("member_id"))) {
                return FakeServer.fail("只能删除自己的足迹");
            }
            server.table("footmark").remove(row);
            server.table("comment").removeIf(c -> row.optString("footmark_id").equals(c.optString("footmark_id")));
            return FakeServer.ok("");
        });
        server.on(Constants.COMMENT_LIST.substring(Constants.SERVER_IP.length()), call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : server.table("comment")) {
                if (c.optString("footmark_id").equals(call.param("footmark_id"))) {
                    JSONObject shown = withMember(server, c);
                    shown.put("replay_head", "");
                    rows.add(shown);
                }
            }
            return FakeServer.ok(FakeServer.page(rows, call.intParam("page", 0), 100));
        });
        server.on(Constants.COMMENT_PUT.substring(Constants.SERVER_IP.length()), call -> {
            JSONObject me = server.member(call.param("token"));
            if (me == null) {
                return FakeServer.fail("请先登录");
            }
            if (server.find("footmark", "footmark_id", call.param("footmark_id")) == null) {
                return FakeServer.fail("足迹不存在");
            }
            if (call.param("content").trim().isEmpty()) {
                return FakeServer.fail("请输入评论内容");
            }
            JSONObject c = new JSONObject();
            c.put("comment_id", server.newId());
            c.put("footmark_id", call.param("footmark_id"));
            c.put("member_id", me.optString("member_id"));
            c.put("content", call.param("content").trim());
            c.put("comment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            server.table("comment").add(c);
            return FakeServer.ok(c.optString("comment_id"));
        });
    }

    /** A stored upload's URL from the file name the app sends back. */
    static String url(String name) {
        return Constants.SERVER_IP + "/files/" + name;
    }

    /** A copy of the row with its author's public fields. */
    static JSONObject withMember(FakeServer server, JSONObject row) throws Exception {
        JSONObject shown = new JSONObject(row.toString());
        JSONObject m = server.find("member", "member_id", row.optString("member_id"));
        for (String key : new String[]{"member_nickname", "member_pic", "member_sex", "member_age", "member_level",
                "member_property"}) {
            shown.put(key, m == null ? "" : m.optString(key));
        }
        return shown;
    }

    /** The footmark as the lists read it: the row with its member's fields, photos and the fields below. */
    static JSONObject item(FakeServer server, JSONObject row, FakeServer.Call call) throws Exception {
        JSONObject shown = withMember(server, row);
        JSONArray photos = row.optJSONArray("photos") == null ? new JSONArray() : row.optJSONArray("photos");
        shown.put("photos", photos);
        shown.put("photos_thumbnail", photos);
        for (String key : new String[]{"video", "city", "create_time", "browsing_amount", "like_amount"}) {
            shown.put(key, row.optString(key));
        }
        shown.put("type", row.optString("type", "0"));
        int comments = 0;
        for (JSONObject c : server.table("comment")) {
            if (c.optString("footmark_id").equals(row.optString("footmark_id"))) {
                comments++;
            }
        }
        shown.put("comment_amount", String.valueOf(comments));
        shown.put("distance", distance(call.param("longitude"), call.param("latitude"),
                row.optString("longitude"), row.optString("latitude")));
        return shown;
    }

    /** Kilometres between two points, "" when either has no location. */
    static String distance(String lng1, String lat1, String lng2, String lat2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1));
            double a2 = Math.toRadians(Double.parseDouble(lat2));
            double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double d = Math.acos(Math.min(1, Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dl)));
            return String.format(java.util.Locale.US, "%.1f", d * 6371);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }
}
