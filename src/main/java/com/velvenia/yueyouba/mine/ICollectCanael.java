package com.velvenia.yueyouba.mine;

/**
 * 取消收藏的接口
 *
 */

public interface ICollectCanael {

    /**
     * 取消收藏
     *
     * @param rendezvous_id
     */
    void cancelCollect(String rendezvous_id);
}
