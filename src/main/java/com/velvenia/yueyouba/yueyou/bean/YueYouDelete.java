package com.velvenia.yueyouba.yueyou.bean;

/**
 * 删除约游后通过EventBus通知列表刷新
 */
public class YueYouDelete {
}
