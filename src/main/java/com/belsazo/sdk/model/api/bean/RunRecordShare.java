/*
 * Bean carrying a single share string, set and read through plain accessors.
 */
package com.belsazo.sdk.model.api.bean;

public class RunRecordShare extends BaseBean {
    private String share;

    public void setShare(String share) {
        this.share = share;
    }

    public String getShare(){
        return share;
    }
}
