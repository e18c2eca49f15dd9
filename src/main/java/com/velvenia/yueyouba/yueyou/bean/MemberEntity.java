/*
 * Holds one member's profile as a serializable set of values: text fields such as nickname, level,
 * age and sign-up date, a follow status object, and three picture lists. Each field is reached
 * only through its own getter and setter pair. No validation or conversion happens in between, so
 * what a caller stores is exactly what later readers get. Every field starts non-null, so code can
 * read a fresh instance without null checks as long as no setter has been passed null.
 */
package com.velvenia.yueyouba.yueyou.bean;

import com.velvenia.yueyouba.author.bean.FollowStatus;
import com.velvenia.yueyouba.author.bean.FootmarkPic;
import com.velvenia.yueyouba.author.bean.HeadPic;
import com.velvenia.yueyouba.author.bean.RendezvousPic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the class is Serializable, every object reachable from an instance must itself be
 * serializable when written with ObjectOutputStream, or writing throws NotSerializableException.
 * That includes the FollowStatus and every element of the three picture lists.
 */
public class MemberEntity implements Serializable {

    /**
     * Fixed at 1L, so Java serialization accepts streams written before and after a field change.
     * Fields missing from an old stream come back as null, not the empty string, because field
     * initializers do not run during deserialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every String field starts as the empty string rather than null, so new
     * MemberEntity().getMember_nickname().length() returns 0 instead of throwing. A setter called
     * with null still replaces that default with null.
     */
    private String member_pic = "";
    private String product_image = "";
    private String member_nickname = "";
    private String member_id = "";
    private String member_level = "";
    private String member_constellation = "";
    private String member_hobby = "";
    private String member_regdate = "";
    private String member_occupation = "";
    private String member_hometown = "";
    private String member_age = "";
    private String member_property = "";
    private String member_sex = "";
    private String signup_date = "";
    /**
     * Starts as a fresh FollowStatus, so getStatus() on a new instance returns an object rather
     * than null.
     */
    private FollowStatus status = new FollowStatus();
    /**
     * The three lists start empty and mutable, so callers can add to them through the getters
     * without first calling a setter.
     */
    private List<HeadPic> photo_list = new ArrayList<HeadPic>();
    private List<RendezvousPic> rendezvous_list = new ArrayList<RendezvousPic>();
    private List<FootmarkPic> footmarks_list = new ArrayList<FootmarkPic>();
    /**
     * Counts and the coin balance are kept as Strings, so any arithmetic or comparison needs the
     * caller to parse them. An empty value makes Integer.parseInt throw NumberFormatException.
     */
    private String favourite_number = "";
    private String care_number = "";
    private String fans_number = "";
    private String member_birthday = "";
    private String consumable_coin = "";
    private String isFollow = "";

    public String getMember_pic() {
        return member_pic;
    }

    public void setMember_pic(String member_pic) {
        this.member_pic = member_pic;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getMember_nickname() {
        return member_nickname;
    }

    public void setMember_nickname(String member_nickname) {
        this.member_nickname = member_nickname;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_level() {
        return member_level;
    }

    public void setMember_level(String member_level) {
        this.member_level = member_level;
    }

    public String getMember_constellation() {
        return member_constellation;
    }

    public void setMember_constellation(String member_constellation) {
        this.member_constellation = member_constellation;
    }

    public String getMember_hobby() {
        return member_hobby;
    }

    public void setMember_hobby(String member_hobby) {
        this.member_hobby = member_hobby;
    }

    public String getMember_regdate() {
        return member_regdate;
    }

    public void setMember_regdate(String member_regdate) {
        this.member_regdate = member_regdate;
    }

    public String getMember_occupation() {
        return member_occupation;
    }

    public void setMember_occupation(String member_occupation) {
        this.member_occupation = member_occupation;
    }

    public String getMember_hometown() {
        return member_hometown;
    }

    public void setMember_hometown(String member_hometown) {
        this.member_hometown = member_hometown;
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

    public String getMember_sex() {
        return member_sex;
    }

    public void setMember_sex(String member_sex) {
        this.member_sex = member_sex;
    }

    public String getSignup_date() {
        return signup_date;
    }

    public void setSignup_date(String signup_date) {
        this.signup_date = signup_date;
    }

    public FollowStatus getStatus() {
        return status;
    }

    public void setStatus(FollowStatus status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * entity.
     */
    public List<HeadPic> getPhoto_list() {
        return photo_list;
    }

    /**
     * Keeps the reference it is given, so the caller and this entity share one list afterwards, as
     * with the other two list setters. Passing null makes later getPhoto_list() calls return null.
     */
    public void setPhoto_list(List<HeadPic> photo_list) {
        this.photo_list = photo_list;
    }

    public List<FootmarkPic> getFootmarks_list() {
        return footmarks_list;
    }

    public void setFootmarks_list(List<FootmarkPic> footmarks_list) {
        this.footmarks_list = footmarks_list;
    }

    public List<RendezvousPic> getRendezvous_list() {
        return rendezvous_list;
    }

    public void setRendezvous_list(List<RendezvousPic> rendezvous_list) {
        this.rendezvous_list = rendezvous_list;
    }

    public String getFavourite_number() {
        return favourite_number;
    }

    public void setFavourite_number(String favourite_number) {
        this.favourite_number = favourite_number;
    }

    public String getCare_number() {
        return care_number;
    }

    public void setCare_number(String care_number) {
        this.care_number = care_number;
    }

    public String getFans_number() {
        return fans_number;
    }

    public void setFans_number(String fans_number) {
        this.fans_number = fans_number;
    }

    public String getMember_birthday() {
        return member_birthday;
    }

    public void setMember_birthday(String member_birthday) {
        this.member_birthday = member_birthday;
    }

    public String getConsumable_coin() {
        return consumable_coin;
    }

    public void setConsumable_coin(String consumable_coin) {
        this.consumable_coin = consumable_coin;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }
}
