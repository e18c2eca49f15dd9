/*
 * Wraps a response. Gson fills result, resultstatus and reason from the JSON keys named in each
 * @SerializedName, so renaming a field here does not change which key it reads.
 */
package com.velvenia.yueyouba.yueyou.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 足迹实体类
 */
public class ZujiEntity {
    /**
     * Stays null, not empty, when the key is absent.
     */
    @SerializedName("result")
    private List<ZujiItemEntity> result;
    @SerializedName("resultstatus")
    private String resultstatus;
    @SerializedName("reason")
    private String reason;

    public List<ZujiItemEntity> getResult() {
        return result;
    }

    public void setResult(List<ZujiItemEntity> result) {
        this.result = result;
    }

    public String getResultstatus() {
        return resultstatus;
    }

    public void setResultstatus(String resultstatus) {
        this.resultstatus = resultstatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
