// Part of the stand-in for the Yueyouba backend (see FakeServer): the endpoints of one part of the app.
package com.velvenia.yueyouba.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rendezvous (约游) endpoints: publish/edit, the rendezvous by id, sign-ups, favourites, products and
 * the product pay page (billing stand-in: it always shows unpaid, nothing marks a product paid).
 * Rows of "rendezvous" are what /api/rendezvous/put writes below; "signup" and "favourite" rows are
 * {rendezvous_id, member_id, signup_date | create_time}; "product" rows {product_id, product_name, member_id}
 * (an empty member_id: a product every member may attach).
 */
class RendezvousApi {
    /** Points (约游金) a new rendezvous earns. */
    static final int COINS_PER_RENDEZVOUS = 10;

    static void register(FakeServer server) {
        for (String name : new String[]{"三亚五日自由行", "丽江古城一日游"}) {
            server.table("product").add(new JSONObject(java.util.Map.of("product_id", server.newId(),
                    "product_name", name, "member_id", "")));
        }

        server.on("/api/product/list", call -> {
            JSONObject member = server.member(call.param("token"));
            if (member == null) {
                return FakeServer.fail("请先登录");
            }
            JSONArray result = new JSONArray();
            for (JSONObject product : server.table("product")) {
                String owner = product.optString("member_id");
                if (owner.isEmpty() || owner.equals(member.getString("member_id"))) {
                    result.put(new JSONObject().put("product_id", product.getString("product_id"))
                            .put("product_name", product.getString("product_name")));
                }
            }
            return FakeServer.ok(result);
        });

        server.on("/api/rendezvous/put", call -> {
            JSONObject member = server.member(call.param("token"));
            if (member == null) {
                return FakeServer.fail("请先登录");
            }
            String id = call.param("rendezvous_id");
            JSONObject row;
            if (id.isEmpty()) {
                row = new JSONObject();
                row.put("rendezvous_id", server.newId());
                row.put("member_id", member.getString("member_id"));
                row.put("create_time", now());
                row.put("browsing_amount", "0");
                row.put("entry_amount", "0");
                row.put("distance", "");
                row.put("product", new JSONObject().put("product_id", "").put("product_name", ""));
            } else {
                row = server.find("rendezvous", "rendezvous_id", id);
                if (row == null || !row.getString("member_id").equals(member.getString("member_id"))) {
                    return FakeServer.fail("只能修改自己的约游");
                }
            }
            for (String key : new String[]{"member_nickname", "member_pic", "member_sex", "member_age", "member_level", "member_property"}) {
                row.put(key, member.optString(key));
            }
            row.put("city_from", call.param("city_from"));
            row.put("city_to", call.param("city_to"));
            row.put("departure", cityName(server, call.param("city_from")));
            row.put("destination", cityName(server, call.param("city_to")));
            row.put("departure_date", call.param("depdate"));
            row.put("sex_range", call.param("sex"));
            row.put("age_range", call.param("age"));
            row.put("number_range", call.param("count"));
            row.put("cost_explain", call.param("costtype"));
            row.put("content", call.param("content"));
            row.put("longitude", call.param("longitude"));
            row.put("latitude", call.param("latitude"));
            JSONArray photos = new JSONArray();
            for (String name : call.param("images").split(",")) {
                if (!name.trim().isEmpty()) {
                    photos.put(server.base + "/files/" + name.trim());
                }
            }
            row.put("photos", photos);
            row.put("photos_thumbnail", photos);
            attachProduct(server, row, call.param("product_id"));
            JSONObject answer;
            if (id.isEmpty()) {
                server.table("rendezvous").add(0, row);
                int coins = Integer.parseInt(member.optString("consumable_coin", "0")) + COINS_PER_RENDEZVOUS;
                member.put("consumable_coin", String.valueOf(coins));
                answer = FakeServer.answer("0", "发布成功", row.getString("rendezvous_id"));
                answer.put("coinCount", String.valueOf(COINS_PER_RENDEZVOUS));
            } else {
                answer = FakeServer.answer("0", "修改成功", id);
                answer.put("coinCount", "0");
            }
            return answer;
        });

        server.on("/api/rendezvous/detail", call -> {
            JSONObject row = server.find("rendezvous", "rendezvous_id", call.param("rendezvous_id"));
            if (row == null) {
                return FakeServer.fail("约游不存在");
            }
            JSONObject viewer = server.member(call.param("token"));
            String viewerId = viewer == null ? "" : viewer.getString("member_id");
            row.put("browsing_amount", String.valueOf(row.optInt("browsing_amount") + 1));
            JSONObject detail = new JSONObject(row.toString());
            JSONArray signups = signups(server, row.getString("rendezvous_id"));
            detail.put("signup", signups);
            detail.put("btn_signup", has(server, "signup", row, viewerId) ? "1" : "0");
            detail.put("btn_favourite", has(server, "favourite", row, viewerId) ? "1" : "0");
            detail.put("btn_talk", viewerId.equals(row.getString("member_id")) ? "0" : "1");
            //相关约游：同一目的地的其他约游
            JSONArray related = new JSONArray();
            for (JSONObject other : server.table("rendezvous")) {
                if (!other.getString("rendezvous_id").equals(row.getString("rendezvous_id"))
                        && other.optString("city_to").equals(row.optString("city_to")) && related.length() < 5) {
                    related.put(other);
                }
            }
            detail.put("related", related);
            return FakeServer.ok(detail);
        });

        server.on("/api/signup/put", call -> relate(server, call, "signup", "signup_date", "已报名"));
        server.on("/api/favourite/put", call -> relate(server, call, "favourite", "create_time", "已收藏"));

        server.on("/api/signup/list", call -> FakeServer.ok(signups(server, call.param("rendezvous_id"))));

        server.page("/page/product/", (path, query) -> {
            String id = path.substring("/page/product/".length()).replace(".html", "");
            JSONObject product = server.find("product", "product_id", id);
            String name = product == null ? "商品不存在" : product.getString("product_name");
            return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                    + "</h3><p id=\"pay_status\">未支付</p></body></html>";
        });
    }

    /**
     * Puts the product of that id on the row as {product_id, product_name}; an unknown or empty id keeps the
     * row's product (an edit that sends none).
     */
    static void attachProduct(FakeServer server, JSONObject row, String productId) throws Exception {
        JSONObject product = server.find("product", "product_id", productId);
        if (product != null) {
            row.put("product", new JSONObject().put("product_id", product.getString("product_id"))
                    .put("product_name", product.getString("product_name")));
        }
    }

    /** Signs the token's member up for, or keeps as favourite, a rendezvous of someone else. */
    private static JSONObject relate(FakeServer server, FakeServer.Call call, String table, String timeKey, String already) throws Exception {
        JSONObject member = server.member(call.param("token"));
        if (member == null) {
            return FakeServer.fail("请先登录");
        }
        JSONObject row = server.find("rendezvous", "rendezvous_id", call.param("rendezvous_id"));
        if (row == null) {
            return FakeServer.fail("约游不存在");
        }
        String memberId = member.getString("member_id");
        if (row.getString("member_id").equals(memberId)) {
            return FakeServer.fail("这是你自己的约游");
        }
        if (has(server, table, row, memberId)) {
            return FakeServer.fail(already);
        }
        server.table(table).add(new JSONObject().put("rendezvous_id", row.getString("rendezvous_id"))
                .put("member_id", memberId).put(timeKey, now()));
        if (table.equals("signup")) {
            row.put("entry_amount", String.valueOf(signups(server, row.getString("rendezvous_id")).length()));
        }
        return FakeServer.ok("");
    }

    private static boolean has(FakeServer server, String table, JSONObject rendezvous, String memberId) {
        return server.find(table, "rendezvous_id", rendezvous.optString("rendezvous_id"), "member_id", memberId) != null;
    }

    /** The members signed up for a rendezvous, with their signup_date. */
    private static JSONArray signups(FakeServer server, String rendezvousId) throws Exception {
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject signup : server.table("signup")) {
            JSONObject member = server.find("member", "member_id", signup.optString("member_id"));
            if (signup.optString("rendezvous_id").equals(rendezvousId) && member != null) {
                members.add(FakeServer.shown(member).put("signup_date", signup.getString("signup_date")));
            }
        }
        return new JSONArray(members);
    }

    private static String cityName(FakeServer server, String cityId) {
        JSONObject city = server.find("city", "city_id", cityId);
        return city == null ? cityId : city.optString("city_name", cityId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
