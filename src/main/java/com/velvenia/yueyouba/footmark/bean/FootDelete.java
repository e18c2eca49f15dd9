package com.velvenia.yueyouba.footmark.bean;

/**
 * 足迹删除之后发出的事件，我的足迹页面收到后刷新
 */
public class FootDelete {
}
