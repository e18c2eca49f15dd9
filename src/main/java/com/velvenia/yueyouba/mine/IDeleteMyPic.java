package com.velvenia.yueyouba.mine;

/**
 * 删除随拍接口
 *
 */

public interface IDeleteMyPic {

    /**
     * 删除
     *
     * @param rendezvous_id
     */
    void deleteItem(String rendezvous_id);

}
