/*
 * Describes one post as a serializable value object. It holds the poster's member fields directly,
 * departure and destination details, the post text and photo strings, sex, age and number ranges,
 * the members who signed up, a product and a deleted flag. Every field is read and written through
 * plain getters and setters that store and return exactly what they are given. All fields start
 * with a non-null value, so a new instance can be read before any setter runs.
 */
package com.velvenia.yueyouba.yueyou.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 约游帖实体类
 */
public class YueYouEntity implements Serializable {

    /**
     * Fixed at 1L. Writing a post also writes the MemberEntity objects in signup and the
     * ProductEntity in product, so each of those must be serializable for ObjectOutputStream to
     * succeed.
     */
    private static final long serialVersionUID = 1L;
    /**
     * String fields default to the empty string, so reading them on a new post never yields null.
     * A setter given null replaces that default.
     */
    private String member_pic = "";
    private String departure = "";
    private String member_property = "";
    private String member_id = "";
    private String destination = "";
    private String entry_amount = "";
    private String rendezvous_id = "";
    private String content = "";
    private String browsing_amount = "";
    private String member_level = "";
    private String create_time = "";
    private String member_age = "";
    private String member_nickname = "";
    private String departure_date = "";
    private String member_sex = "";
    /**
     * Nothing here ties photos_thumbnail to photos; their lengths and order are whatever callers
     * store. Code that pairs a thumbnail with a photo by index must check both sizes itself.
     */
    private List<String> photos_thumbnail = new ArrayList<String>();
    private List<String> photos = new ArrayList<String>();
    /**
     * Starts as an empty mutable list. getSignup() returns this same list, so adding a
     * MemberEntity through it changes the post directly.
     */
    private List<MemberEntity> signup = new ArrayList<MemberEntity>();
    /**
     * The range and cost fields are free text here; this class does no parsing or bounds checking
     * on them.
     */
    private String sex_range = "";
    private String age_range = "";
    private String number_range = "";
    private String cost_explain = "";
    /**
     * The three button fields are plain Strings with empty defaults; callers, not this class,
     * decide what their values mean.
     */
    private String btn_talk = "";
    private String btn_favourite = "";
    private String btn_signup = "";
    private String distance = "";
    /**
     * Starts as a fresh ProductEntity so getProduct() on a new post is non-null; setProduct(null)
     * removes that guarantee.
     */
    private ProductEntity product = new ProductEntity();
    private String city_to = "";
    private String city_from = "";
    /**
     * Primitive flag that starts false; unlike the reference fields it can never be null.
     */
    private boolean is_delete = false;

    public String getMember_pic() {
        return member_pic;
    }

    public void setMember_pic(String member_pic) {
        this.member_pic = member_pic;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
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

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getEntry_amount() {
        return entry_amount;
    }

    public void setEntry_amount(String entry_amount) {
        this.entry_amount = entry_amount;
    }

    public String getRendezvous_id() {
        return rendezvous_id;
    }

    public void setRendezvous_id(String rendezvous_id) {
        this.rendezvous_id = rendezvous_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getDeparture_date() {
        return departure_date;
    }

    public void setDeparture_date(String departure_date) {
        this.departure_date = departure_date;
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
     * Stores the caller's list reference, so the caller and the post share one list afterwards.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public List<MemberEntity> getSignup() {
        return signup;
    }

    public void setSignup(List<MemberEntity> signup) {
        this.signup = signup;
    }

    public String getSex_range() {
        return sex_range;
    }

    public void setSex_range(String sex_range) {
        this.sex_range = sex_range;
    }

    public String getAge_range() {
        return age_range;
    }

    public void setAge_range(String age_range) {
        this.age_range = age_range;
    }

    public String getNumber_range() {
        return number_range;
    }

    public void setNumber_range(String number_range) {
        this.number_range = number_range;
    }

    public String getCost_explain() {
        return cost_explain;
    }

    public void setCost_explain(String cost_explain) {
        this.cost_explain = cost_explain;
    }

    public String getBtn_talk() {
        return btn_talk;
    }

    public void setBtn_talk(String btn_talk) {
        this.btn_talk = btn_talk;
    }

    public String getBtn_favourite() {
        return btn_favourite;
    }

    public void setBtn_favourite(String btn_favourite) {
        this.btn_favourite = btn_favourite;
    }

    public String getBtn_signup() {
        return btn_signup;
    }

    public void setBtn_signup(String btn_signup) {
        this.btn_signup = btn_signup;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCity_to() {
        return city_to;
    }

    public void setCity_to(String city_to) {
        this.city_to = city_to;
    }

    public String getCity_from() {
        return city_from;
    }

    public void setCity_from(String city_from) {
        this.city_from = city_from;
    }

    public boolean isIs_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }
}
