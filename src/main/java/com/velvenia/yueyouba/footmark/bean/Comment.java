/*
 * Holds one comment attached to a footmark as a plain bean whose fields are all Strings, filled
 * from JSON by Gson through the @SerializedName keys, each matching its field name. Implementing
 * Serializable lets whole instances go through Java serialization, so every field type must stay
 * serializable.
 */
package com.velvenia.yueyouba.footmark.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No constructor is declared, so Gson and callers get the default one and every field starts null;
 * a key missing from the JSON leaves its field null.
 */
public class Comment implements Serializable {

    /**
     * The time is kept as the server's text; nothing here parses or checks its format.
     */
    @SerializedName("comment_time")
    private String comment_time;
    @SerializedName("content")
    private String content;
    @SerializedName("footmark_id")
    private String footmark_id;//（足迹ID）
    /**
     * Age, level, property and sex are text too, so callers must convert them before any numeric
     * use.
     */
    @SerializedName("member_age")
    private String member_age;
    @SerializedName("member_id")
    private String member_id;
    @SerializedName("member_level")
    private String member_level;
    @SerializedName("member_nickname")
    private String member_nickname;
    @SerializedName("member_pic")
    private String member_pic;
    @SerializedName("member_property")
    private String member_property;
    @SerializedName("member_sex")
    private String member_sex;
    /**
     * Stored exactly as received; this bean gives it no meaning beyond its JSON key.
     */
    @SerializedName("replay_head")
    private String replay_head;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMember_pic() {
        return member_pic;
    }

    public void setMember_pic(String member_pic) {
        this.member_pic = member_pic;
    }

    public String getMember_level() {
        return member_level;
    }

    public void setMember_level(String member_level) {
        this.member_level = member_level;
    }

    public String getMember_age() {
        return member_age;
    }

    public void setMember_age(String member_age) {
        this.member_age = member_age;
    }

    public String getMember_property() {
        return member_property;
    }

    public void setMember_property(String member_property) {
        this.member_property = member_property;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public void setMember_nickname(String member_nickname) {
        this.member_nickname = member_nickname;
    }

    public String getFootmark_id() {
        return footmark_id;
    }

    public void setFootmark_id(String footmark_id) {
        this.footmark_id = footmark_id;
    }

    public String getReplay_head() {
        return replay_head;
    }

    public void setReplay_head(String replay_head) {
        this.replay_head = replay_head;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public String getMember_sex() {
        return member_sex;
    }

    public void setMember_sex(String member_sex) {
        this.member_sex = member_sex;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }
}
