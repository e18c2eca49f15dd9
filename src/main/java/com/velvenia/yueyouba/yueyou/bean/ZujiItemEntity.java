/*
 * Carries one item of the list held by ZujiEntity: member details, text, counts stored as Strings,
 * city, like state, photos, a video string, a type string and a deleted flag. It is a plain value
 * holder whose getters and setters store and return fields unchanged. Unlike MemberEntity and
 * YueYouEntity, its reference fields have no initial values, so each starts as null until set.
 */
package com.velvenia.yueyouba.yueyou.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable but declares no serialVersionUID, so the JVM derives one from the class
 * shape. Adding, removing or retyping a field changes that value, and previously serialized
 * instances then fail to read with InvalidClassException.
 */
public class ZujiItemEntity implements Serializable {
    /**
     * No initial values here. A new instance, or one Gson builds from JSON lacking a key, returns
     * null from these getters, so callers must null-check before, for example, calling length() on
     * content.
     */
    private String member_pic;
    private String footmark_id;
    private String member_property;
    private String member_id;
    private String like_amount;
    private String content;
    private String comment_amount;
    private String distance;
    private String browsing_amount;
    private String member_level;
    private String create_time;
    private String member_age;
    private String member_nickname;
    private String member_sex;
    /**
     * photos_thumbnail and photos are independent lists that may each be null, and nothing here
     * keeps them the same length.
     */
    private List<String> photos_thumbnail;
    private List<String> photos;
    private String city;
    private String isLike;
    private boolean is_delete;
    private String video;
    private String type;

    /**
     * Sets is_delete to false, the value a boolean field already holds by default, so a new item
     * reads as not deleted. Gson calls this no-argument constructor when it builds items.
     */
    public ZujiItemEntity() {
        is_delete = false;
    }

    public String getMember_pic() {
        return member_pic;
    }

    public void setMember_pic(String member_pic) {
        this.member_pic = member_pic;
    }

    public String getFootmark_id() {
        return footmark_id;
    }

    public void setFootmark_id(String footmark_id) {
        this.footmark_id = footmark_id;
    }

    public String getMember_property() {
        return member_property;
    }

    public void setMember_property(String member_property) {
        this.member_property = member_property;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getLike_amount() {
        return like_amount;
    }

    public void setLike_amount(String like_amount) {
        this.like_amount = like_amount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment_amount() {
        return comment_amount;
    }

    public void setComment_amount(String comment_amount) {
        this.comment_amount = comment_amount;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getBrowsing_amount() {
        return browsing_amount;
    }

    public void setBrowsing_amount(String browsing_amount) {
        this.browsing_amount = browsing_amount;
    }

    public String getMember_level() {
        return member_level;
    }

    public void setMember_level(String member_level) {
        this.member_level = member_level;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getMember_age() {
        return member_age;
    }

    public void setMember_age(String member_age) {
        this.member_age = member_age;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public void setMember_nickname(String member_nickname) {
        this.member_nickname = member_nickname;
    }

    public String getMember_sex() {
        return member_sex;
    }

    public void setMember_sex(String member_sex) {
        this.member_sex = member_sex;
    }

    public List<String> getPhotos_thumbnail() {
        return photos_thumbnail;
    }

    public void setPhotos_thumbnail(List<String> photos_thumbnail) {
        this.photos_thumbnail = photos_thumbnail;
    }

    public List<String> getPhotos() {
        return photos;
    }

    /**
     * Keeps the given reference, so the caller and this item share one list; passing null makes
     * getPhotos() return null.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public boolean isIs_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
