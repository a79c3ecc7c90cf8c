/*
 * Plain data holder for one banner entry, with a no-argument constructor and a getter and setter
 * per field. Every field is a String that starts as null, so a value never set stays null rather
 * than empty, and callers must check before use.
 */
package com.belnebex.androidqushuiyin.util.entity;

/**
 * 首页轮播图
 */
public class BannerEntity {
    private String id;
    private String imgUrl;
    private String remarks;
    private String goContent;
    private String goType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getGoContent() {
        return goContent;
    }

    public void setGoContent(String goContent) {
        this.goContent = goContent;
    }

    public String getGoType() {
        return goType;
    }

    public void setGoType(String goType) {
        this.goType = goType;
    }
}
