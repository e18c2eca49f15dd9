/*
 * Data holder for a featured topic: fields start as empty strings and are exposed only through
 * getters.
 */
package com.velvenia.yueyouba.home.bean;

/**
 * 精选话题
 */
public class TopicEntity {
    private String topic_title = "";
    private String synopsis = "";
    private String picture = "";
    /*0 约游话题 1 足迹话题*/
    private String topic_type = "";

    public String getTopic_title() {
        return topic_title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getPicture() {
        return picture;
    }

    public String getTopic_type() {
        return topic_type;
    }
}
