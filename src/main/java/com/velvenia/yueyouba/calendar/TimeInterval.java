package com.velvenia.yueyouba.calendar;

public interface TimeInterval {

    /** 起始时间类型 yyyy-MM-dd */
    String getStartDate();

    /** 结束时间类型 yyyy-MM-dd */
    String getEndDate();

}
