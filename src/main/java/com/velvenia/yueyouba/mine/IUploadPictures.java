package com.velvenia.yueyouba.mine;

/**
 * 上传图片接口
 *
 */

public interface IUploadPictures {

    /**
     * 上传图片
     */
    void uploadPictures();

}
